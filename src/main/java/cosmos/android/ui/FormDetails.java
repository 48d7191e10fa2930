/*
 * Shows one record read-only. The intent extras name the details table and the record, which is
 * read by its __recordId either from that table or from the extra SQL wrapped as a subquery. Each
 * visible, labelled field then becomes a non-editable component passed to addComponent. Fields
 * with a lookup column show a display value fetched from the lookup table instead of the stored
 * value.
 */
package cosmos.android.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TableLayout;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosComponent;
import cosmos.android.dataacess.CosmosField;
import cosmos.android.dataacess.CosmosTable;
import cosmos.android.dataacess.DBACore;

import java.util.HashMap;

public class FormDetails extends FormComponents {
	
	private int formId;
	private int tableId;
	private int recordId;
	private String tableName;
	private CosmosTable detailsTable;
	private DBACore dbaCore;
	private HashMap<String, Object> dadosReg;
	private String dataSql;

	protected TableLayout panelComponents;
	protected ScrollView panelScroll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Expects the extras formId, tableId and recordId; a missing dataSql comes back as null
		// and selects the plain table below.
		Bundle extras = getIntent().getExtras();
		formId = extras.getInt("formId");
		tableId= extras.getInt("tableId");
		recordId = extras.getInt("recordId");
		dataSql = extras.getString("dataSql");
		
		super.setBtExit(true);
		
		getData(formId);
	}
	
	private void getData(int formId){
		dbaCore = DBACore.getInstance();
		detailsTable = dbaCore.loadFormDetails(tableId);

        // The parentheses let dataSql stand where a table name goes, e.g. "(SELECT ...)" filtered
        // by "__recordId = 7".
        if (dataSql == null || dataSql.equals("")) {
            dadosReg = dbaCore.getSingleResult(detailsTable.getName(), "__recordId = " + recordId);
        } else {
            dadosReg = dbaCore.getSingleResult("(" + dataSql + ")", "__recordId = " + recordId);
        }

		
		setTitle("Detalhes: " + detailsTable.getTitle());
		CosmosComponent cmp;
		// Sorting first makes the index loop below follow the details order.
		detailsTable.sortDetails();
		for (int i=0;i<detailsTable.getFieldCount();i++){
			CosmosField cFld = detailsTable.getFields(i);
			// A visible field with an empty label gets no component.
			if (cFld.getVisible() && cFld.getLabel().length() > 0){
				cmp = new CosmosComponent();
				cmp.setLabel(cFld.getLabel());
				cmp.setCmpType(cFld.getControlType());
				cmp.setName(cFld.getName());

				// Shown when the stored value is null or the lookup cannot be resolved.
				String decodedValue = "-";
				String lookupField = cFld.getLookupField();

				//campo com label alternativa
				if (lookupField != null && !cFld.getLookupField().isEmpty()) {
					try {
						lookupField = cFld.getLookupField();
						// The key is read from the column named by getLookupField; a null value
						// there, a failed query or a null result all end in the catch and leave
						// "-".
						Object lookupValue = dadosReg.get(lookupField);
						String lookupQry = "SELECT " + cFld.getLookupDisplay()
								+ " FROM " + cFld.getLookupTable()
								+ " WHERE " + cFld.getLookupKey() + " = "
								+ CosmosUtils.quotedStr(lookupValue.toString());
						Object decoded = dbaCore.execScalarSQL(lookupQry);
						decodedValue = decoded.toString();
					} catch (Exception e) {
						// mantém "-" quando o valor não pode ser decodificado
					}
				} else {
					Object fieldValue;
					if ((fieldValue = dadosReg.get(cFld.getName())) != null){
						decodedValue = fieldValue.toString();
					}
				}
				cmp.setInitVal(decodedValue);
				cmp.setEditable(false);

				addComponent(cmp);
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
