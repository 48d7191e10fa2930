/*
 * Decodes the pieces of a Palm database from a byte stream. The readInverted methods read
 * big-endian values in DataInputStream order. PalmDatabase builds headers, record entries, dates
 * and text fields from them through the higher-level readers here. The invertBytes overloads only
 * reverse byte order in memory and read nothing.
 */
package cosmos.android.pdb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class PdbDataReader extends DataInputStream
{
	private BitConverter bitConverter = new BitConverter();
	
	public PdbDataReader(InputStream input) 
	{
		super(input);
	}

	/**
	 * Makes a single read call and throws IOException if that call delivers fewer than numBytes.
	 */
	public byte[] readBytes(int numBytes) throws IOException
	{
		byte[] bytes = new byte[numBytes];		
		if(read(bytes) < numBytes)
			throw new IOException("Can't read correct number of bytes");
		return bytes;
	}
	
	public double invertBytes( Double value )
	{
		byte[] buffer = bitConverter.getBytes(value.doubleValue());
		return bitConverter.invertDouble(buffer);
	}

    public float invertBytes( float value )
    {        
        byte[] buffer = bitConverter.getBytes(value);
        return bitConverter.invertFloat(buffer);
    }
    
    public short readInvertedInt16() throws IOException
    {
        return super.readShort();
    }

    public int readInvertedUInt16() throws IOException
    {
        return super.readUnsignedShort();
    }

    public int readInvertedInt32() throws IOException
    {
        return super.readInt();
    }

    /**
     * Returns the raw 32 bits as a signed int; callers that need the unsigned value mask it into a
     * long.
     */
    public int readInvertedUInt32() throws IOException
    {
        return super.readInt();
    }

    /**
     * Any read failure, including end of stream, yields 0 instead of throwing.
     */
    public double readInvertedDouble()
    {
    	try {
    		return super.readDouble();
    	} catch (Exception e) { }	
    	
    	return 0;
    }    
    
    public float readInvertedSingle() throws IOException
    {
        return super.readFloat();
    }

    /**
     * Each byte becomes the char with the same unsigned value, 0 to 255. The NUL is consumed but
     * not returned, and end of stream ends the string early.
     */
    public String readNullTerminatedString() throws IOException
    {    	
        StringBuffer tmp = new StringBuffer();        
        char ch = 0;
        
        try {
        	int c = readByte();
        	ch = (char)((c < 0)?(c+256):c); // convert byte to char interpreting a byte as unsigned        
        
        	while ( ch != 0 )
        	{
        		tmp.append(ch);
        		c = readByte();
            
        		ch = (char)((c < 0)?(c+256):c); // convert byte to char interpreting a byte as unsigned
        	}
        } catch (IOException e) { }        
        
        return tmp.toString();
    }

    public Date readDate() throws IOException
    {
        // The 16 bits pack year offset, month and day as 7, 4 and 5 bits: 59503 gives year offset
        // 116, month 3 and day 15, that is 15 March 2020.
        int rawDate = readInvertedUInt16();
        
        // Palm years count from 1904, Date years from 1900
        return new Date(((rawDate >> 9) & 0x7F) + 4, ((rawDate >> 5) & 0xF)-1, rawDate & 0x1F);
    }

    public Date readTime() throws IOException
    {
    	// Only hour and minute are stored; the date part Date(0,0,0) normalizes to the day before
    	// 1 January 1900.
    	Byte hour = readByte();
    	Byte minute = readByte();
        return new Date(0, 0, 0, hour, minute, 0);
    }

    public Date readDateTime() throws IOException
    {           	
    	// Fourteen bytes in all: six 16-bit fields with the year in full, then two padding bytes.
    	short seconds = readInvertedInt16();
    	short minutes = readInvertedInt16();
    	short hours = readInvertedInt16();
    	short day = readInvertedInt16();
    	short month = readInvertedInt16();
    	short year = readInvertedInt16();
        
        skip(2);
                
                
        return new Date(year-1900, month-1, day, hours, minutes, seconds);
    }

    public PdbHeader readPdbHeader() throws IOException 
    {
    	PdbHeader header = new PdbHeader();
    	
    	// Consumes 78 bytes. The name is the 32-byte field up to its first NUL, decoded with the
    	// default charset; a name without a NUL makes substring throw.
    	byte[] auxBuffer = new byte[32];
        read(auxBuffer);
        String s = new String(auxBuffer);
        header.name = s.substring(0, s.indexOf("\000"));        
        
        header.attributes = readInvertedInt16();
        header.version = readInvertedInt16();

        header.creationDate = readInvertedInt32();
        header.modificationDate = readInvertedInt32();
        header.lastBackupDate = readInvertedInt32();
        header.modificationNumber = readInvertedInt32();

        header.appInfoOffset = readInvertedUInt32();
        header.sortInfoOffset = readInvertedUInt32();

        header.type = readInvertedInt32();
        header.creator = readInvertedInt32();
        header.uniqueIDSeed = readInvertedUInt32();
        
        skip(4);

        header.numRecords = readInvertedInt16();               
        
        return header;
    }

    public PdbRecord readDataRecordHeader() throws IOException
    {
    	PdbRecord record = new PdbRecord();    	
    	long n;
        record.dataOffset = readInvertedUInt32();
        // The second word holds attributes in its low byte and uniqueID in the upper 24 bits:
        // 0x00012305 gives attributes 5 and uniqueID 291. size is left for the caller to set.
        n = readInvertedInt32();
                
        record.attributes = (int)(n & 0xFF);
        record.uniqueID = ((int)(n & ~0xFF) >> 8);

        return record;
    }
    
    /**
     * Reverses byte order: 0x11223344 becomes 0x44332211.
     */
    public int invertBytes( int value )
    {
        return  (((value & 0xFF) << 24) | 
        		((value & 0xFF00) << 8) | 
        		((value & 0xFF0000) >> 8) | 
        		((value & 0xFF000000) >>> 24));        
    }

    /**
     * Swaps the two bytes: 0x1234 becomes 0x3412.
     */
    public short invertBytes( short value )
    {
        return (short)(((value & 0xFF) << 8) | 
        				((value & 0xFF00) >> 8));
    }
    
}
