/*
 * Turns a PDB stream whose record payloads together form a raw deflate stream into a plain file,
 * in two passes. createSyncUnzipScratch concatenates the payloads into SYNCUNZIPSCRATCH.tmp under
 * the app data path. createSyncUnzippedFile then inflates that scratch file into UNZIPPEDFILE.tmp
 * and deletes the scratch. deleteUnzippedFile removes the result once the caller is done.
 * readDataRecordHeader overrides the base reader to decode a compact record header: a 32-bit word
 * that packs the ID and attributes, followed by a 16-bit size.
 */
package cosmos.android.pdb;

import cosmos.android.CosmosUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class SyncZipPdbDataReader extends PdbDataReader {
  private InflaterInputStream zipInputStream;

  public SyncZipPdbDataReader(InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Copies each record's payload into the scratch file, reading this layout: the skipped leading
   * bytes, a 4-byte count, the record list with 8 bytes per entry, 2 more bytes, and then for each
   * record a skipped 4-byte field and a 4-byte size followed by that many bytes. A size of 0 or
   * less, or a stream that ends in the middle of a payload, raises IOException. The file is
   * truncated and rewritten on every call.
   */
  private static File createSyncUnzipScratch(InputStream srcInputStream) throws IOException {
	    File targetFile = new File(CosmosUtils.getAppDataPath() + "/SYNCUNZIPSCRATCH.tmp");
	    if (!targetFile.exists()) 
	    	targetFile.createNewFile();
	    // Closing fos in the finally also releases the stream under bos, but bos is flushed only
	    // on the success path.
	    FileOutputStream fos = new FileOutputStream(targetFile);
	    try {
	    	DataInputStream dis = new DataInputStream(srcInputStream);
	    	BufferedOutputStream bos = new BufferedOutputStream(fos);
	    	
	    	// Skip 74 Bytes
	    	dis.skip(74L);
	    	
	    	// Read numRecords && Skip records data
	    	int numRecords = dis.readInt();
	    	// Each record-list entry is DATA_RECORD_SIZE (8) bytes, so 3 records skip 24 bytes.
	    	dis.skip(numRecords * PdbRecord.DATA_RECORD_SIZE);
	    	dis.skip(2);
	    	
	    	// Read Items
	    	byte []buffer = new byte[8192];
	    	int read = 0;
	    	for(int i = 0; i < numRecords; i++) {
	    		dis.skip(4);
	    		int recordSize = dis.readInt();
	    		if (recordSize > 0)
	    		{
	    			// Copies in chunks of at most 8192 bytes; a 20000-byte record takes reads of
	    			// 8192, 8192 and 3616 when each read fills its request.
	    			int remaining = recordSize;
	    			while (remaining > 0) {
	    				read = dis.read(buffer, 0, Math.min(buffer.length, remaining));
	    				if (read <= 0)
	    					throw new IOException("Cant create SYNCUNZIPSCRATCH.tmp: File maybe corrupted");
	    				bos.write(buffer, 0, read);
	    				remaining -= read;
	    			}
	    		}
	    		else
	    			throw new IOException("Cant create SYNCUNZIPSCRATCH.tmp: File has invalid end");
	    	}
	    	// Pushes the buffered tail into fos before the finally closes it; fos.close alone
	    	// would drop whatever is still held in bos.
	    	bos.flush();
	    } finally {
	    	fos.close();
	    }
		return targetFile;	    	
  }
	    	
  /**
   * Runs the scratch pass, then inflates the scratch into UNZIPPEDFILE.tmp and returns that file.
   * The scratch is deleted whether inflation succeeds or not. An IOException from the scratch pass
   * reaches the caller, while one from inflation is caught and the target file is deleted.
   */
  public static File createSyncUnzippedFile(InputStream srcInputStream) throws IOException {
	File srcScratch = createSyncUnzipScratch(srcInputStream);
    File targetFile = new File(CosmosUtils.getAppDataPath() + "/UNZIPPEDFILE.tmp");
    if (!targetFile.exists()) 
    	targetFile.createNewFile();
    FileOutputStream dstOutputStream = new FileOutputStream(targetFile);
    try {
    	// Inflate the scratch file into the target file
    	try {
	    	// Inflater(true) expects raw deflate data with no zlib header or checksum, so the
	    	// concatenated payloads must be in that form.
	    	InflaterInputStream inflaterStream = new InflaterInputStream(new FileInputStream(srcScratch), new Inflater(true));
	    	try {
	    		CosmosUtils.copyData(inflaterStream, dstOutputStream);
	    	}
	    	finally {
	    		inflaterStream.close();
	    		srcScratch.delete();
	    	}
    	}
    	catch(IOException e) {
    		targetFile.delete();
    	}
    } finally {
    	dstOutputStream.close();
    }
    return targetFile;
  }

  /**
   * Removes the file produced by createSyncUnzippedFile; File.delete simply returns false if the
   * file is already gone.
   */
  public static void deleteUnzippedFile() {
	  File targetFile = new File(CosmosUtils.getAppDataPath() + "/UNZIPPEDFILE.tmp");
	  targetFile.delete();
  }
  
  /**
   * The low 8 bits of the first 32-bit value become the attributes and the upper 24 bits the
   * unique ID, followed by a 16-bit size; dataOffset is left at 0. For 0x00012340, attributes is
   * 0x40 and uniqueID is 0x123.
   */
  @Override
  public PdbRecord readDataRecordHeader() throws IOException {
    PdbRecord result = new PdbRecord();
    result.dataOffset = 0;
    
    int field = readInvertedInt32();
    result.attributes = 0xFF & field;
    result.uniqueID = (field & 0xFFFFFF00) >> 8;
    result.size = readInvertedInt16();
    
    return result;
  }  
}
