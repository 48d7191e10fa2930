/*
 * Checked exception PalmDatabase throws when its header or info sizes fail validation.
 */
package cosmos.android.pdb;

public class InvalidPdbFileException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public InvalidPdbFileException(String message)
	{
		super(message);		
	}
}
