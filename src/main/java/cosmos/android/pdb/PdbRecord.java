/*
 * Plain holder for one record-list entry, with DATA_RECORD_SIZE giving that entry's length of 8
 * bytes.
 */
package cosmos.android.pdb;

public class PdbRecord {
	  public int uniqueID;
	  public int dataOffset;
	  public int size = 0;
	  public int attributes;
	  
	  public static int DATA_RECORD_SIZE = 8;
}
