/*
 * Integer codes for filter kinds: Implicit is 0 and Fast is 1.
 */
package cosmos.android.dataacess;

public class CosmosFilterType
{
	public static final int Implicit = 0;
	public static final int Fast     = 1;
}
