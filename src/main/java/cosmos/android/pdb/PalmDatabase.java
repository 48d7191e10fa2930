/*
 * Reads a Palm database file and walks its records with a cursor. Open picks the plain or the
 * sync-zipped layout from the file name and reads the header, record list and app and sort info.
 * It builds a CnntDatabaseInfo from them and moves to the first record. Moving to a record seeks
 * the shared input stream to its data and decodes each field into the PdbField objects held by
 * info. Close releases the stream and any unzipped copy.
 */
package cosmos.android.pdb;

import cosmos.android.msync.RandomFileInputStream;

import java.io.File;
import java.io.IOException;

public class PalmDatabase 
{	
	private PdbHeader header;
	public PdbField[] fields;
	public CnntDatabaseInfo info = null;
	private File fileStream;
	private RandomFileInputStream inputStream;
	private PdbDataReader reader;
	private boolean isZippedStream;
	private String fileName;
	
	public byte[] appInfo;
	public byte[] sortInfo;
	public PdbRecord[] recordList;
	/**
	 * -1 means no record is selected yet; eof treats it as outside the list.
	 */
	private int currentRecord = -1;
	
	public int appInfoSize = 0;
	public int sortInfoSize = 0;
	
	public PdbHeader getHeader()
	{
		return this.header;
	}
	
	public void setHeader(PdbHeader theHeader)
	{
		this.header = theHeader;
	}
	 
	public PdbField[] getFields()
	{
		if (this.info == null)
			return null;
		else
			return this.info.getPdbFields();
	}
	
	/**
	 * Returns 0 both when there are no records and when the cursor is outside them.
	 */
	public int getRecordId()
	{
		if (this.recordList == null)
			return 0;
		
		if (eof())
			return 0;
		
		return this.recordList[this.currentRecord].uniqueID;
	}
	
	public short getRecordCount()
	{
		if (header != null)
			return header.numRecords;
		else
			return 0;
	}
	
	/**
	 * Replaces recordList with an empty array of the new size, dropping any records read before.
	 */
	public void setRecordCount(short count)
	{
		if (header != null)
		{
			header.numRecords = count;
			this.recordList = new PdbRecord[header.numRecords];
		}
	}
	
	public String getName()
	{
		if (header != null)
			return header.name;
		else
			return null;
	}
	
	public void setName(String value)
	{
		if (header != null)
			header.name = value;
	}
	
	public boolean isValidPdbFile()
	{
		if (header == null) 
			return false;

		if (header.numRecords > Short.MAX_VALUE)
			return false;

		if (header.getResourceDatabase()) 
			return false;

		return true;
		
	}
	
	/**
	 * The whole name must end in .z, optional digits, then .pdb: data.z1.pdb and data.z.pdb match,
	 * data.pdb does not.
	 */
	public boolean isZipped()
	{			
		return fileName.matches("((.)*\\.z[0-9]*\\.pdb)");
	}
	
	public PalmDatabase(String fileName)
	{		
		this.fileName = fileName;		
	}
	
	/**
	 * The stream stays open after parsing because goToRecord seeks it. In the zipped case the
	 * original stream is closed first and replaced by one over the unzipped copy.
	 */
	public void Open() throws IOException, InvalidPdbFileException
	{
		this.fileStream = new File(this.fileName);	
		this.inputStream = new RandomFileInputStream(this.fileStream);
		this.isZippedStream = isZipped();
		
		if (isZippedStream) 
		{
			File unzippedFile = SyncZipPdbDataReader.createSyncUnzippedFile(this.inputStream);
			this.inputStream.close();
			this.inputStream = new RandomFileInputStream(unzippedFile);
			this.reader = new SyncZipPdbDataReader(this.inputStream);
			readFromZipStream();
			this.first();
		} else {
			this.reader = new PdbDataReader(this.inputStream);
			this.readFromStream( (int)fileStream.length());
			this.first();
		}
	}
	
	/**
	 * Must follow a successful Open; for a zipped file it also deletes the unzipped copy.
	 */
	public void Close() throws IOException
	{
		this.inputStream.close();
		if (isZippedStream) {
			SyncZipPdbDataReader.deleteUnzippedFile();
		}	
	}
	
	/**
	 * ARRAY, BITMAP_PTR, END_STRC and unknown types read no bytes, so the next field starts at the
	 * same position. COORD, ERR, LOCAL_ID and W_CHAR are read as 16-bit values.
	 */
	@SuppressWarnings("deprecation")
	private void readFieldValue( int index ) throws IOException
	{
		switch (this.info.getPdbField( index ).getType()) 
		{
			case PdbFieldType.ARRAY:
				break;
			
			case PdbFieldType.BITMAP_PTR:
				break;
			
			case PdbFieldType.BOOLEAN:
				this.info.getPdbField( index ).setValue(reader.readBoolean());
				break;
			
			case PdbFieldType.CHAR:
				this.info.getPdbField( index ).setValue((char) reader.readUnsignedByte());
				break;
			
			case PdbFieldType.CHAR_PTR:
				this.info.getPdbField( index ).setValue(reader.readNullTerminatedString());
				break;
			
			case PdbFieldType.COORD:
				this.info.getPdbField( index ).setValue(reader.readInvertedInt16());
				break;
			
			case PdbFieldType.DATE_TIME_TYPE:
				this.info.getPdbField( index ).setValue(reader.readDateTime());
				break;
			
			case PdbFieldType.DATE_TYPE:
				this.info.getPdbField( index ).setValue(reader.readDate());
				break;
			
			case PdbFieldType.END_STRC:
				break;
			
			case PdbFieldType.ERR:
				this.info.getPdbField( index ).setValue(reader.readInvertedUInt16());
				break;
			
			case PdbFieldType.FLP_DOUBLE:
				this.info.getPdbField( index ).setValue(reader.readInvertedDouble());
				break;
			
			case PdbFieldType.FLP_FLOAT:
				this.info.getPdbField( index ).setValue(reader.readInvertedSingle());
				break;
			
			case PdbFieldType.INT16:
				this.info.getPdbField( index ).setValue(reader.readInvertedInt16());
				break;
			
			case PdbFieldType.INT32:
				this.info.getPdbField( index ).setValue(reader.readInvertedInt32());
				break;
			
			case PdbFieldType.INT8:
				this.info.getPdbField( index ).setValue(reader.readByte());
				break;
			
			case PdbFieldType.LOCAL_ID:
				this.info.getPdbField( index ).setValue(reader.readInvertedUInt16());
				break;
			
			case PdbFieldType.TIME_TYPE:
				this.info.getPdbField( index ).setValue(reader.readTime());
				break;
			
			case PdbFieldType.U_INT16:
				this.info.getPdbField( index ).setValue(reader.readInvertedUInt16());
				break;
			
			case PdbFieldType.U_INT32:
				// The reader returns a signed int; masking it into a long restores the unsigned
				// value, so 0xFFFFFFFF becomes 4294967295, not -1.
				this.info.getPdbField( index ).setValue(reader.readInvertedUInt32() & 0xFFFFFFFFL);
				break;
			
			case PdbFieldType.U_INT8:
				this.info.getPdbField( index ).setValue(reader.readUnsignedByte());
				break;
			
			case PdbFieldType.W_CHAR:
				this.info.getPdbField( index ).setValue(reader.readInvertedUInt16());
				break;
			
			default:
				break;      
        }           
    }	
	
	/**
	 * The cursor is set before the range check, so an out-of-range index leaves eof true while the
	 * fields still hold the previous record's values.
	 */
	public void goToRecord(int index) throws IOException
	{
		this.currentRecord = index;
		
		if (this.eof())
			return;
		
		PdbRecord record = this.recordList[index];
		this.inputStream.seek(record.dataOffset);
		
		for(int i=0; i<this.info.getFieldCount(); i++)
			this.readFieldValue(i);                    
	}
	
	public Boolean eof()
	{
		return (this.currentRecord >= this.getRecordCount()) || (this.currentRecord < 0);
	}
	
	public void first() throws IOException
	{
		if (this.getRecordCount() > 0)
			this.goToRecord(0);
	}
	
	public void last() throws IOException
	{		
		this.goToRecord(this.getRecordCount() - 1);
	}
	
	/**
	 * Past the last record eof turns true, so calling first() and then next() until eof() visits
	 * every record.
	 */
	public void next() throws IOException
	{
		this.goToRecord( this.currentRecord + 1 );
	}
	
	public void previous() throws IOException
	{
		this.goToRecord( this.currentRecord - 1 );
	}
	
	/**
	 * Plain layout: header, fixed-size record entries, two gap bytes, then app info, sort info and
	 * record data. Each record's size is the next offset minus its own, and the last runs to the
	 * file end: offsets 100 and 140 in a 200-byte file give sizes 40 and 60.
	 */
	private void readFromStream(int fileLength) throws IOException, InvalidPdbFileException
	{
		this.header = reader.readPdbHeader();

		if (!this.isValidPdbFile())
			throw new InvalidPdbFileException("Invalid Pdb File");

		int numRecords = this.header.numRecords;
		int numBytesRead = PdbHeader.PDB_HEADER_SIZE;
		if (numRecords > 0) 
		{
			this.recordList = new PdbRecord[numRecords];
			for (int i = 0; i < numRecords; i++) 
			{
				this.recordList[i] = reader.readDataRecordHeader();
				numBytesRead += PdbRecord.DATA_RECORD_SIZE;
				if(i > 0)
					this.recordList[i-1].size = this.recordList[i].dataOffset - this.recordList[i-1].dataOffset;
			}
			
			this.recordList[numRecords-1].size = fileLength - this.recordList[numRecords-1].dataOffset;
		}
		
		numBytesRead += 2;
		if(numBytesRead <= fileLength) 
		try {
			reader.skip(2);
		} catch (Exception e) {}

		// The info blocks end where the first record starts, or at the file end. Sort info fills
		// up to there and app info up to the sort info. With the first record at 300,
		// sortInfoOffset 280 and appInfoOffset 200, the sizes are 20 and 80.
		int appInfoOffset = fileLength;
		
		if (this.getRecordCount() > 0)		
			appInfoOffset = recordList[0].dataOffset;
		
		int sortInfoOffset = appInfoOffset;
		
		if (this.header.sortInfoOffset > 0)
		{
			appInfoOffset = this.header.sortInfoOffset;
			this.sortInfoSize = sortInfoOffset - this.header.sortInfoOffset;
			sortInfoOffset = this.header.sortInfoOffset;
		}
		
		if (this.header.appInfoOffset > 0)
		{			
			this.appInfoSize = appInfoOffset - this.header.appInfoOffset;
			appInfoOffset = this.header.appInfoOffset; 
		}
		
		if (this.appInfoSize > fileLength || this.sortInfoSize > fileLength)
			throw new InvalidPdbFileException("Invalid Pdb File");
		
		// Blocks are read from the current position, not from their offsets, so they must directly
		// follow the gap bytes, app info first.
		if (this.appInfoSize > 0)
			this.appInfo = reader.readBytes(this.appInfoSize);

		if (this.sortInfoSize > 0)
			this.sortInfo = reader.readBytes(this.sortInfoSize);	
		
		// With neither block, info has no fields and goToRecord decodes nothing.
		this.info = new CnntDatabaseInfo();			
		this.info.setInfo(this.appInfo, this.sortInfo);
	}
	
	/**
	 * Zipped layout: header, then a 2-byte app info size and its bytes, the same for sort info,
	 * then each record's entry followed directly by its data. Offsets are therefore counted as
	 * bytes are read rather than taken from the file.
	 */
	private void readFromZipStream() throws IOException, InvalidPdbFileException 
	{
		this.header = reader.readPdbHeader();

		if (!this.isValidPdbFile())
			throw new InvalidPdbFileException("Invalid Pdb File");

		int numBytesRead = PdbHeader.PDB_HEADER_SIZE;

		short appInfoSize = reader.readInvertedInt16();
		this.appInfoSize = appInfoSize;
		numBytesRead += 2;
		if (appInfoSize > 0) 
		{
			this.appInfo = reader.readBytes(appInfoSize);
			numBytesRead += appInfoSize;
		}

		short sortInfoSize = reader.readInvertedInt16();
		this.sortInfoSize = sortInfoSize;
		numBytesRead += 2;
		if (sortInfoSize > 0) 
		{
			this.sortInfo = reader.readBytes(sortInfoSize);
			numBytesRead += sortInfoSize;
		}

		int numRecords = this.header.numRecords;
		if (numRecords > 0) 
		{
			this.recordList = new PdbRecord[numRecords];
			for (int i = 0; i < numRecords; i++) 
			{
				this.recordList[i] = reader.readDataRecordHeader();
				// Each entry counts as 6 bytes here, so dataOffset lands on the record's data. The
				// reader must fill in size, since that many bytes are skipped to reach the next
				// entry.
				numBytesRead += 6;
				this.recordList[i].dataOffset = numBytesRead;
				reader.skip(this.recordList[i].size);
				numBytesRead += this.recordList[i].size;
			}
		}
		
		this.info = new CnntDatabaseInfo();			
		this.info.setInfo(this.appInfo, this.sortInfo);
	}
	
	/**
	 * Lays out a plain file: header, record entries, two gap bytes, app info, sort info, then the
	 * records in order. With header size H, entry size E, two records and 10 bytes of app info,
	 * appInfoOffset is H+2E+2 and record 0 starts at H+2E+12. A missing block keeps its old header
	 * offset.
	 */
	public void recalculateOffsets() 
	{
		if(!isZippedStream) 
		{
			int currentOffset = 0;
			currentOffset += this.getRecordCount() * PdbRecord.DATA_RECORD_SIZE;
			currentOffset += PdbHeader.PDB_HEADER_SIZE;
			currentOffset += 2;
			
			if(appInfo != null) 
			{
				this.header.appInfoOffset = currentOffset;
				currentOffset += appInfo.length;
			}
			if(sortInfo != null) 
			{
				this.header.sortInfoOffset = currentOffset;
				currentOffset += sortInfo.length;
			}
			
			for(int i=0; i < this.getRecordCount(); i++) 
			{
				this.recordList[i].dataOffset = currentOffset;
				currentOffset += this.recordList[i].size;
			}
		}
	}	
}
