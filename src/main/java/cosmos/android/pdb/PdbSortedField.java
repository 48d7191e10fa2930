/*
 * Pairs a PdbField with a sort direction; getDescendant negates the stored flag, so a null flag
 * makes it throw on unboxing.
 */
package cosmos.android.pdb;

public class PdbSortedField {
	private PdbField field;
	private Boolean ascendant;
	
	public PdbSortedField(PdbField field, Boolean ascendant) {
		this.field = field;
		this.ascendant = ascendant;
	}
	
	public PdbField getField() {
		return this.field;
	}
	
	public Boolean getAscendant() {
		return this.ascendant;
	}
	
	public Boolean getDescendant() {
		return !this.ascendant;
	}
}
