/*
 * Holds the fields of a PDB database header as public fields and converts some of them into easier
 * forms. Type and creator codes are stored as 32-bit ints and exposed as four-character strings
 * through a pair of conversions that pack one character per byte, most significant first. Bit 0 of
 * attributes is read as the resource-database flag.
 */
package cosmos.android.pdb;

import java.util.Date;

public class PdbHeader {
	
	public String name;
	public short attributes;
	public short version;
	public int creationDate;
	public int modificationDate;
	public int lastBackupDate;
	public int modificationNumber;
	public int appInfoOffset;
	public int sortInfoOffset;
	public int type;
	public int creator;
	public int uniqueIDSeed;
	public short numRecords;
	
	/**
	 * Header length in bytes, as used by the PDB readers.
	 */
	public static int PDB_HEADER_SIZE = 78;
	
	public int getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(int creationDate) {
		this.creationDate = creationDate;
	}
	
	public int getModificationDate() {
		return modificationDate;
	}
	
	public void setModificationDate(int modificationDate) {
		this.modificationDate = modificationDate;
	}
	
	public static int DateTimeToInt(Date date) {
		return (int)date.getTime();	
	}
	
	/**
	 * Tests only bit 0 of attributes, so an attributes value of 3 gives true and 2 gives false.
	 */
	public boolean getResourceDatabase() {
		return (attributes & 1) != 0; 
	}
	
	public void setResourceDatabase(boolean value) {
		attributes |= (value?1:0);
	}
	
	public String getCreator() {
		return FourBytesToString(creator);
	}
	
	public void setCreator(String value) {
		creator = StringToFourBytes(value);
	}
	
	public String getType() {
		return FourBytesToString(type);
	}
	
	public void setType(String value) {
		type = StringToFourBytes(value);
	}
	
	/**
	 * Splits value into its four bytes, most significant first, and turns each byte into one char;
	 * for example 0x41424344 becomes "ABCD".
	 */
	public String FourBytesToString(int value) {		
		char[] result = new char[4];
		result[0] = (char)((0xFF000000 & value) >> 24);
		result[1] = (char)((0x00FF0000 & value) >> 16);
		result[2] = (char)((0x0000FF00 & value) >> 8);
		result[3] = (char)((0x000000FF & value));
		return new String(result);
	}
	
	/**
	 * Inverse of FourBytesToString: packs the first four chars with the first one in the top byte,
	 * so "ABCD" gives 0x41424344. The string needs at least four chars or charAt throws
	 * StringIndexOutOfBoundsException, and any chars after the fourth are ignored.
	 */
	public Integer StringToFourBytes(String value) {
		int result = value.charAt(0) << 24 | value.charAt(1) << 16 | value.charAt(2) << 8;
		return result | value.charAt(3);
	}		
}
