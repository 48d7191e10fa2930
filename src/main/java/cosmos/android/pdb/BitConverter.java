/*
 * Converts primitive values to and from their big-endian byte form by running them through
 * DataOutputStream and DataInputStream. Writes go to one reused ByteArrayOutputStream that is
 * reset before each value, so each getBytes result holds only that value's bytes. Reads copy the
 * input into a fixed 32-byte buffer and re-read it from the start. The invert methods reverse the
 * bytes first, which turns little-endian input into the value. All calls on one instance share
 * that buffer and those streams, so they must not run at the same time.
 */
package cosmos.android.pdb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BitConverter
{
	
	private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	
	private byte[] buffer;
	private ByteArrayInputStream byteIn;
	private DataInputStream dataIn;
	
	public BitConverter() 
	{
		byteOut = new ByteArrayOutputStream();
		dataOut = new DataOutputStream(byteOut);
		
		// Sized above the 8 bytes a double needs; only the first 2, 4 or 8 bytes are read, and
		// bytes a shorter input does not overwrite keep what an earlier call left there.
		buffer = new byte[32] ;
		byteIn = new ByteArrayInputStream(buffer);
		dataIn = new DataInputStream(byteIn);		
	}
	
	//*ToBytes*//
	public byte[] getBytes(short value) 
	{				
		try 
		{					
			byteOut.reset();
			dataOut.writeShort(value);
		} catch (Exception e) { }
	   				
		// toByteArray returns a new array, so the caller may keep it while later calls reuse the
		// stream.
		return byteOut.toByteArray();
	}
	
	public byte[] getBytes(int value) 
	{				
		try 
		{			
			byteOut.reset();
			dataOut.writeInt(value);
		} catch (Exception e) { }
	   				
		return byteOut.toByteArray();
	}
	
	public byte[] getBytes(float value) 
	{				
		try 
		{			
			byteOut.reset();
			dataOut.writeFloat(value);
		} catch (Exception e) { }
	   				
		return byteOut.toByteArray();
	}
	
	public byte[] getBytes(double value) 
	{				
		try 
		{			
			byteOut.reset();
			dataOut.writeDouble(value);
		} catch (IOException e) { }
	   				
		return byteOut.toByteArray();
	}
	
	
	
	//*To*//
	
	
	public short toShort(byte[] value) 
	{		
		// Copies at most 2 bytes and accepts null or short input; {0x12,0x34} reads back as
		// 0x1234, that is 4660.
		for (int i = 0; value != null && i < value.length && i < 2; i++) 
			buffer[i] = value[i];	
			
		try 
		{
			// With no mark set, reset rewinds to index 0, so every read starts at the beginning of
			// the buffer.
			byteIn.reset();
			return dataIn.readShort();
		} catch (Exception e) { }
	   				
		return 0;
	}
	
	public int toInt(byte[] value) 
	{		
		// Unlike toShort and toFloat, value must hold at least 4 bytes; a null or shorter array
		// throws here before any read.
		for (int i = 0; i < 4; i++) 
			buffer[i] = value[i];	
			
		try 
		{	
			byteIn.reset();
			return dataIn.readInt();
		} catch (Exception e) { }
	   				
		return 0;
	}
	
	public float toFloat(byte[] value) 
	{				
		for (int i = 0; value != null && i < value.length && i < 4; i++) 
			buffer[i] = value[i];	
			
		try 
		{
			byteIn.reset();
			return dataIn.readFloat();
		} catch (Exception e) { }
	   				
		return 0;
	}
	
	public double toDouble(byte[] value) 
	{		
		// value must hold at least 8 bytes; a null or shorter array throws here.
		for (int i = 0; i < 8; i++) 
			buffer[i] = value[i];	
			
		try 
		{	
			byteIn.reset();
			return dataIn.readDouble();
		} catch (IOException e) { }
	   				
		return 0;
	}
	
	/**
	 * Returns a reversed copy and leaves the input as it is: {1,2,3} gives {3,2,1}.
	 */
	public byte[] invertBytes(byte[] value)
	{
		byte[] invertedBytes = new byte[value.length];
		for (int i = 0; i < value.length; i++)
			invertedBytes[i] = value[value.length - 1 - i];
		
		return invertedBytes;
	}

	/**
	 * Reverses, then decodes, so the little-endian pair {0x34,0x12} becomes 0x1234.
	 */
	public short invertShort(byte[] value) 
	{
		byte[] invertedBytes = new byte[value.length];
		for (int i = 0; i < value.length; i++)
			invertedBytes[i] = value[value.length - 1 - i];

		return toShort(invertedBytes);
	}

	/**
	 * All bytes are reversed before toInt reads the first 4, so a 4-byte little-endian input is
	 * decoded; fewer than 4 bytes throws.
	 */
	public int invertInt(byte[] value) 
	{
		byte[] invertedBytes = new byte[value.length];
		for (int i = 0; i < value.length; i++)
			invertedBytes[i] = value[value.length - 1 - i];

		return toInt(invertedBytes);
	}

	public float invertFloat(byte[] value) 
	{
		byte[] invertedBytes = new byte[value.length];
		for (int i = 0; i < value.length; i++)
			invertedBytes[i] = value[value.length - 1 - i];

		return toFloat(invertedBytes);
	}

	public double invertDouble(byte[] value) 
	{
		byte[] invertedBytes = new byte[value.length];
		for (int i = 0; i < value.length; i++)
			invertedBytes[i] = value[value.length - 1 - i];

		return toDouble(invertedBytes);
	}

}
