/*
 * Holds a table's descriptive properties and its list of CosmosField definitions, with lookups by
 * id or name and a sort by each field's column order.
 */
package cosmos.android.dataacess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CosmosTable {
	private int id;
	private String title;
	private String name;
	private String creator;
	private List<CosmosField> fields = new ArrayList<CosmosField>();

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	public CosmosField getFields(int i){
		return fields.get(i);
	}
	/**
	 * Linear search returning the first field with that id, or null when none matches; fieldById
	 * gives the same result by index.
	 */
	public CosmosField getFieldById(int fieldId){
		CosmosField ret = null;
		for (CosmosField field : this.fields) {
			if (field.getId() == fieldId) {
				ret = field;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Matching is case-sensitive, and a field whose getName() returns null throws a
	 * NullPointerException here.
	 */
	public CosmosField getFieldByName(String fieldName){
		CosmosField ret = null;
		for (CosmosField field : this.fields) {
			if (field.getName().equals(fieldName)) {
				ret = field;
				break;
			}
		}
		return ret;
	}

	public int FieldCount;

	public CosmosField fieldById(int i) {
		CosmosField result = null;
		
		for (int k = 0; k<this.getFieldCount(); k++) {
			if (this.fields.get(k).getId()==i) {
				result = this.fields.get(k);
				break;
			}
		}
		
		return (result);
	}
	
	public int getFieldCount(){
		return fields.size();
	}
	
	public void fieldsClear() {
		fields.clear();
	}
	
	public void addFields(CosmosField cosmosField) {
		fields.add(cosmosField);
	}
	private class CustomComparator implements Comparator<CosmosField> {
		@Override
		public int compare(CosmosField arg0, CosmosField arg1) {
			// Sorts ascending by column order: a field with orderCol 2 comes before one with 5
			// because 2 - 5 is negative.
			return arg0.getOrderCol() - arg1.getOrderCol();
		}
	}

	public void sortDetails() {
		CustomComparator c = new CustomComparator();		
		// Collections.sort is stable, so fields with equal orderCol keep their insertion order.
		Collections.sort(this.fields,c);
	}
	
}
