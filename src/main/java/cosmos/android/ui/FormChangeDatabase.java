/*
 * Lets the user pick which database file the app should switch to. onCreate lists the available
 * ".db" files, sorts them and puts a copy entry at the head of the list. Tapping a row records the
 * choice in selectedDatabase. OK passes that choice and the rename text to
 * CosmosUtils.changeDatabase and closes the task's activities. Cancel only closes this screen.
 */
package cosmos.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cosmos.android.CosmosUtils;
import cosmos.android.R;

import java.util.ArrayList;

public class FormChangeDatabase extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listViewDatabases;
	private EditText editTextRenameTo;
	private Button buttonOK;
	private Button buttonCancel;

	/**
	 * Stays null until a row is tapped; an empty string stands for the leading copy entry, and any
	 * other value is a file name taken from options.
	 */
	private String selectedDatabase = null;
	private ArrayList<String> options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_form_change_database);
		String[] dbs = CosmosUtils.listAvailableDatabases();
		
		options = new ArrayList<String>();
		for (String string : dbs) {
			// Keeps only names ending in ".db" and drops "data.db" itself, e.g. "a.db" is kept
			// while "data.db" and "a.txt" are not.
			if (string.endsWith(".db"))
				if (!string.equals("data.db"))
					options.add(string);
		}

		// Sorting happens before the header is inserted, so the header stays at index 0 and list
		// positions match indices in options.
		options.sort((str1, str2) -> str1.compareTo(str2));
		options.add(0, "-- Copiar de cosmos/db ou assets --");

		listViewDatabases = findViewById(R.id.listDatabases);
		ArrayAdapter<String> aaOptions = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_single_choice, options);
		listViewDatabases.setAdapter(aaOptions);
		listViewDatabases.setOnItemClickListener(this);

		editTextRenameTo = findViewById(R.id.editTextRenameTo);
		editTextRenameTo.setText("old.data.db");
		editTextRenameTo.requestFocus();
		// Selects the first three characters, "old", so typing replaces that prefix and keeps
		// ".data.db".
		editTextRenameTo.setSelection(0, 3);

		buttonOK = findViewById(R.id.buttonOk);
		buttonOK.setOnClickListener(this);

		buttonCancel = findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Position 0 is the copy entry, which is passed on as an empty name rather than as its
		// display text.
		if (position > 0)
			selectedDatabase = options.get(position);
		else
			selectedDatabase = "";
		
		listViewDatabases.setItemChecked(position, true);
	}

	@Override
	public void onClick(View v) {
		if (v == buttonOK) {
			Toast.makeText(this, "Alterando para " + selectedDatabase, Toast.LENGTH_LONG).show();
			CosmosUtils.changeDatabase(selectedDatabase, editTextRenameTo.getText().toString());
			// finishAffinity closes this activity and the ones below it in the same task, not just
			// this screen.
			finishAffinity();
		}
		else if (v == buttonCancel)
			this.finish();
	}
}
