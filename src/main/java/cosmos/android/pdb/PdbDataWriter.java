/*
 * Encodes Palm database pieces onto a byte stream in the same big-endian order PdbDataReader
 * expects. writeInverted writes plain DataOutputStream values. The header, record entry, date and
 * string writers lay out the same bytes their matching reader methods consume.
 */
package cosmos.android.pdb;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class PdbDataWriter extends DataOutputStream
{
	BitConverter bitConverter = new BitConverter();
	
	public PdbDataWriter(OutputStream output) 
	{
		super(output);	      
	}
	
	/**
	 * Reverses the byte order of a 32-bit value; a null argument throws on unboxing.
	 */
	public Integer invertBytes(Integer value)
	{
		int result = ((value & 0xFF000000) >>> 24) | ((value & 0xFF0000) >> 8) | ((value & 0xFF00) << 8) | ((value & 0xFF) << 24);

		return result; 
	}

	public double invertBytes( Double value )
	{
		byte[] buffer = bitConverter.getBytes(value);
		return bitConverter.toDouble(buffer);
	}

	public float invertBytes( float value )
	{		
		byte[] buffer = bitConverter.getBytes(value);
		return bitConverter.toFloat(buffer);
	}
	
	public void writeInverted(short value) throws IOException
	{   
		super.writeShort(value);
	}

	public void writeInverted(int value) throws IOException
	{   
		super.writeInt(value);
	}

	public void writeInverted(double value) throws IOException
	{   
		super.writeDouble(value);
	}   

	public void writeInverted(float value) throws IOException
	{   
		super.writeFloat(value);
	}

	/**
	 * writeBytes keeps only the low byte of each char; a null value writes just the single zero
	 * terminator.
	 */
	public void writeNullTerminatedString( String value ) throws IOException
	{   		
		if (value != null)
			writeBytes(value);
		writeBytes("\00");
	}

	@SuppressWarnings("deprecation")
	public void writeDate( Date value ) throws IOException
	{
		int day = value.getDate();
		int month = value.getMonth()+1;
		// Palm years count from 1904, Date years from 1900
		int year = value.getYear() - 4;

		// 15 March 2020 gives day 15, month 3 and year 116, packed as 59503.
		int data = (day & 0x1F) | ((month & 0xF) << 5) | ((year & 0x7F) << 9);

		this.writeShort(data); 
	}

	public void writeTime( Date value ) throws IOException
	{
		// Writes hour, then minute, as one byte each: the two bytes readTime expects.
		Byte hour = (byte)value.getHours();
		Byte minutes = (byte)value.getMinutes();
		this.write(hour);
		this.write(minutes);
	}

	@SuppressWarnings("deprecation")
	public void writeDateTime( Date value ) throws IOException
	{		
		short second = (short)value.getSeconds();
		short minute = (short)value.getMinutes();
		short hour = (short)value.getHours();
		short day = (short)value.getDate();
		short month = (short)(value.getMonth() + 1);
		short year = (short)(value.getYear() + 1900);

		writeInverted(second);
		writeInverted(minute);
		writeInverted(hour);
		writeInverted(day);
		writeInverted(month);
		writeInverted(year);

		// Two zero padding bytes complete the 14 bytes readDateTime consumes.
		writeByte(0);
		writeByte(0);
	}

	/**
	 * Writes zero bytes rather than moving forward, so it pads the output.
	 */
	public void skip (int numBytes) throws IOException
	{      
		for ( int i=0; i<numBytes; i++ )
			this.writeByte(0);
	}

	public void write( PdbHeader header ) throws IOException
	{
		// A 4-character name is followed by 28 zeros; longer names are cut to 31 characters so
		// that byte 32 is always zero.
		writeBytes(header.name.length() > 31 ? header.name.substring(0, 31) : header.name);
		this.skip(32 - Math.min(header.name.length(), 31)); /* pad out the name to 32 bytes, at least one of them the terminator */

		writeInverted(header.attributes);
		writeInverted(header.version);

		writeInverted(header.creationDate);
		writeInverted(header.modificationDate);
		writeInverted(header.lastBackupDate);
		writeInverted(header.modificationNumber);

		writeInverted(header.appInfoOffset);
		writeInverted(header.sortInfoOffset);

		writeInverted(header.type);
		writeInverted(header.creator);
		writeInverted(header.uniqueIDSeed);

		this.skip(4); // Next Record List ID

		writeInverted(header.numRecords);

	}

	public void write( PdbRecord record ) throws IOException 
	{      
		// Inverse of readDataRecordHeader: attributes 5 and uniqueID 291 pack into 0x00012305.
		int attributesAndId = (record.attributes & 0xFF) | ((record.uniqueID << 8) & ~0xFF);

		writeInverted(record.dataOffset);
		writeInverted(attributesAndId);
	}
}
