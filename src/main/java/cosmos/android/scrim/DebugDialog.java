/*
 * Builds a modal debugger dialog with three parts: the current script text, the last evaluated
 * result, and an editable table of watch expressions, plus buttons to step, run or exit.
 * createInUiThread creates it on the UI thread and fills in the script, result and watch list.
 * onCreate then builds the view tree, which reads that watch list, so setWatches must come before
 * the dialog is created. Each watch row pairs an expression field with a disabled result field,
 * linked in fieldsWatches and evaluated through the debugger's rawEvaluate. showModalInt turns the
 * pressed button into a RESULT_ code, and onClick records whether execution should pause at the
 * next step.
 */
package cosmos.android.scrim;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cosmos.android.dataacess.CosmosObject;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosDialog;
import cosmos.android.ui.GenericViewTextWatcher;
import cosmos.android.ui.TextChangedListener;
import cosmos.android.ui.UiConstructor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements TextChangedListener so that each watch expression field reports its edits back here
 * through a GenericViewTextWatcher.
 */
public class DebugDialog extends CosmosDialog implements TextChangedListener {
	
	public static final int RESULT_INVALID = 0;	
	/**
	 * Codes returned by showModalInt; RESULT_EXIT covers any outcome that is neither the step nor
	 * the run button.
	 */
	public static final int RESULT_STEP = 1;
	public static final int RESULT_RUN = 2;
	public static final int RESULT_EXIT = 3;	

	private ScrDebugger debugger;

	private LinearLayout linearLayoutMain;	
	private ScrollView scrollMain;
	private LinearLayout linearLayoutButtons;
	private TextView labelScript;
	private EditText fieldScript;
	private TextView labelResult;
	private TextView fieldResult;
	private TextView labelWatches;	
	private ScrollView scrollWatches;	
	private Button btStep;
	private Button btRun;
	private Button btExit;
	private TableLayout gridLayoutWatches;
	/**
	 * Maps each watch expression field to the result field in the same row; only fields found in
	 * this map get evaluated.
	 */
	private HashMap<EditText, EditText> fieldsWatches;	
	private String script;
	private String result;
	/**
	 * Starts true, so execution pauses at the next step until Run is pressed; Step sets it back to
	 * true.
	 */
	private boolean stopInNextStep = true;
	/**
	 * Caller-supplied list of watch expressions, read when the watch table is built and refilled
	 * in place by getWatches.
	 */
	private ArrayList<String> watches;
	/**
	 * Expression field of the trailing row; typing into it is what adds another blank row.
	 */
	private EditText lastWatchEdit = null;

	public DebugDialog(ScrDebugger debugger, Context context) 
	{
		super(context);
		// Created before anything else because addWatchRow stores into it while onCreate builds
		// the table.
		fieldsWatches = new HashMap<EditText, EditText>();
		setDebugger(debugger);
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setTitle("Cosmos Debugger");
	    
		linearLayoutMain = initLinearLayoutMain();	    

		setContentView(linearLayoutMain);
	}
	
	private LinearLayout initLinearLayoutMain() {
		
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		LinearLayout result = new LinearLayout(this.getContext());
		result.setLayoutParams(layoutParams);
		result.setOrientation(LinearLayout.VERTICAL);
		
		scrollMain = initSrollMain();
		linearLayoutButtons = initLinearLayoutButtons();
		
		result.addView(scrollMain);
		result.addView(linearLayoutButtons);		
		
		return result;
	}		

	private ScrollView initSrollMain() {
		
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets this scroll area take all the height left over by the weight-0 button bar,
		// which keeps the buttons at the bottom.
		layoutParams.weight = 1;
				
		ScrollView result = new ScrollView(this.getContext());
		result.setLayoutParams(layoutParams);		
		result.setVerticalScrollBarEnabled(true);
		
		labelScript = initLabelScript();
		
		fieldScript = initFieldScript();

		labelResult = initLabelResult();
		
		fieldResult = initFieldResult();

		labelWatches = initLabelWatches();

		scrollWatches = initSrollWatches();
		
		LinearLayout inner = new LinearLayout(this.getContext());
		inner.setOrientation(LinearLayout.VERTICAL);
		
		inner.addView(labelScript);
		inner.addView(fieldScript);

		inner.addView(labelResult);
		inner.addView(fieldResult);
				
		inner.addView(labelWatches);
		inner.addView(scrollWatches);
		
		result.addView(inner);
		
		return result;
	}
	
	private ScrollView initSrollWatches() {
		
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
		ScrollView result = new ScrollView(this.getContext());
		result.setLayoutParams(layoutParams);		
		result.setVerticalScrollBarEnabled(true);
		
		gridLayoutWatches = initGridLayoutWatches(); 
		
		// watches must already be set here, since a null list makes this loop throw; each saved
		// expression gets its own row.
		for (String item : watches) {
			
			addWatchRow(item);
		}
		
		// Evaluates the restored expressions before the blank row is added; blank rows would be
		// skipped by updateWatchResult anyway.
		updateWatches();
		
		// Trailing empty row where the user types a new expression.
		addWatchRow();
		
		result.addView(gridLayoutWatches);
		
		return result;
	}
		
	private TableLayout initGridLayoutWatches() {
		
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
		TableLayout result = new TableLayout(this.getContext());
		result.setLayoutParams(layoutParams);	
		// Column 1 holds the result fields, so it stretches to fill the row width.
		result.setColumnStretchable(1, true);

		return result;
	}	
	
	private void addWatchRow() {
		String item = "";
		addWatchRow(item);
	}

	private void addWatchRow(String item) {
		
		TableRow row = new TableRow(this.getContext());
		
		EditText fieldWatch = new EditText(this.getContext());
		EditText fieldWatchResult = new EditText(this.getContext());
		fieldWatchResult.setEnabled(false);
		fieldWatch.setMinWidth(100);
		// The listener is attached before setText, but this field is neither in fieldsWatches nor
		// lastWatchEdit until further down, so an afterTextChanged caused by that setText neither
		// evaluates nor adds a row.
		fieldWatch.addTextChangedListener(new GenericViewTextWatcher(fieldWatch, this));
		
		fieldWatch.setText(item);
		
		fieldWatch.setTextSize(14);
		fieldWatchResult.setTextSize(14);
		
		fieldWatch.setSingleLine();
		fieldWatchResult.setSingleLine();
		
		row.addView(fieldWatch);
		row.addView(fieldWatchResult);
			
		fieldsWatches.put(fieldWatch, fieldWatchResult);

		// Each new row becomes the trailing one, so only the newest row can grow the table.
		lastWatchEdit = fieldWatch;
		
		gridLayoutWatches.addView(row);
	}
	
	private LinearLayout initLinearLayoutButtons() {
		
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0;
		
		LinearLayout result = new LinearLayout(this.getContext());
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setLayoutParams(layoutParams);
		
		btStep = initBtStep();
		btRun = initBtRun();
		btExit = initBtExit();
		
		result.addView(btStep);
		result.addView(btRun);
		result.addView(btExit);
		
		return result;
	}
	
	private TextView initLabelScript() {
		TextView result = new TextView(this.getContext());
		result.setText("Script:");
		return result;
	}
	
	private EditText initFieldScript() {
		EditText result = new EditText(this.getContext());
		result.setText(this.script);
		
		result.setTextSize(14);
		result.setMaxLines(6);
		result.setVerticalScrollBarEnabled(true);

		return result;
	}
	
	private TextView initLabelResult() {
		TextView result = new TextView(this.getContext());
		result.setText("Resultado:");
		return result;
	}
	
	private TextView initFieldResult() {
		TextView result = new TextView(this.getContext());
		result.setText(this.result);
		result.setSingleLine();
		result.setTextColor(Color.YELLOW);	
		return result;
	}
	
	private TextView initLabelWatches() {
		TextView result = new TextView(this.getContext());
		result.setText("Watches:");
		return result;
	}
	
	private Button initBtStep() {
		Button result = new Button(this.getContext());
		result.setText("Próximo");
		// The dialog itself handles all three buttons in onClick.
		result.setOnClickListener(this);
		return result;
	}	

	private Button initBtRun() {
		Button result = new Button(this.getContext());
		result.setText("Executar"); 
		result.setOnClickListener(this);
		return result;
	}	
	
	private Button initBtExit() {
		Button result = new Button(this.getContext());
		result.setText("Sair");
		result.setOnClickListener(this);
		return result;
	}		
	
	@Override
	public void onClick(View v) {

		// Run clears the pause flag and Step sets it; Exit leaves it as it is, and the base class
		// handling runs for every button.
		if (v == btRun) {
			stopInNextStep = false;
		} else
			if (v == btStep) {
				stopInNextStep = true;
			}
		super.onClick(v);
	}
	
	public void updateWatches() {
		
		// Column 0 of each row is the expression field; its result field is looked up through
		// fieldsWatches.
		int count = gridLayoutWatches.getChildCount();
		for(int i = 0; i < count; i++) {
			
			TableRow row = (TableRow) gridLayoutWatches.getChildAt(i);
			EditText edit = (EditText) row.getChildAt(0);
			updateWatchResult(edit);
		}
	}
	
	public void updateWatchResult(EditText edit) {

		String watch = edit.getText().toString();
		// Empty expressions are skipped and keep their old result text; a field not registered in
		// fieldsWatches is ignored too.
		if (!watch.equals("")) {
			EditText field = fieldsWatches.get(edit);
			if (field != null) {
				String xresult = this.getResultAsString(debugger.rawEvaluate(edit.getText().toString()));
				field.setText(xresult);
			}
		}	
	}
	
	@Override
	public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {
		;
	}

	@Override
	public void onTextChanged(View view, CharSequence s, int start, int before, int count) {
		;
	}

	@Override
	public void afterTextChanged(View view) {

		// Only watch expression fields carry this listener, so the cast holds.
		EditText edit = (EditText) view;

		updateWatchResult(edit);
		
		// Typing into the trailing row appends a fresh blank row. For example, entering x in the
		// last row evaluates x and adds an empty row that becomes lastWatchEdit. Clearing the last
		// row adds nothing.
		if (view == lastWatchEdit) {
			if (!(edit.getText().toString().equals(""))) {
				addWatchRow();
			}
		}
	}
	
	public void setDebugger(ScrDebugger debugger) {
		this.debugger = debugger;
	}

	public boolean isStopInNextStep() {
		return stopInNextStep;
	}

	public void setStopInNextStep(boolean stopInNextStep) {
		this.stopInNextStep = stopInNextStep;
	}

	public void setScript(String script) {
		this.script = script;
		// Before onCreate the field does not exist yet; initFieldScript later copies the stored
		// value into it.
		if (this.fieldScript != null) {
			this.fieldScript.setText(script);
		}
	}

	private String getResultAsString(ScrVar var) {
		// A null var shows as the text null; an object value uses its toString, and anything else
		// uses its string form.
		if (var == null) {
			return "null";
		}
		
		CosmosObject cosmosObject = var.getAsObject();
		if (cosmosObject != null) {
			return cosmosObject.toString();
		} else {
			return var.getAsString();
		}
	}
	
	public void setResult(ScrVar var) {
		this.result = getResultAsString(var);
		if (this.fieldResult != null) {
			this.fieldResult.setText(this.result);
		}
	}
	
	public void clearResult() {
		this.result = "";
		if (this.fieldResult != null) {
			this.fieldResult.setText("");
		}
	}

	public ArrayList<String> getWatches() {
		// Reuses the list given to setWatches, clearing it and refilling it in place from the rows
		// while skipping blank ones. For example, rows a, blank, b, blank give [a, b]. Both
		// setWatches and onCreate must have run first.
		watches.clear();
		int count = gridLayoutWatches.getChildCount();
		for(int i = 0; i < count; i++) {
			
			TableRow row = (TableRow) gridLayoutWatches.getChildAt(i);
			EditText edit = (EditText) row.getChildAt(0);
			if (!edit.getText().toString().equals("")) {
				watches.add(edit.getText().toString());
			}
		}
		return watches;
	}

	public void setWatches(ArrayList<String> watches) {
		this.watches = watches;
	}
	
	public int showModalInt() {

		// Anything other than the step or run button, including null, yields RESULT_EXIT.
		Button button = (Button) this.showModal();
		
		if (button == btStep) {
			return RESULT_STEP;
		} else 
			if (button == btRun) {
				return RESULT_RUN;
			} else {
				return RESULT_EXIT;
			}
	}
	
	public static DebugDialog createInUiThread(CosmosBaseForm creator, final ScrDebugger fdebugger, final String fexpr, final ScrVar fresult, final ArrayList<String> fwatches) {
		
		// Construction runs through the creator's createInUiThread with a UiConstructor, and the
		// returned object is cast back to DebugDialog.
		return (DebugDialog) creator.createInUiThread(new UiConstructor() {
			
			@Override
			public Object construct(Context context) {
				
				DebugDialog result = new DebugDialog(fdebugger, context);

				result.setScript(fexpr);
				
				// A null result clears the result text rather than showing null.
				if (fresult == null) {
					result.clearResult();
				} else {
					result.setResult(fresult);
				}
	
				// Set before the dialog is shown because onCreate reads the watch list.
				result.setWatches(fwatches);				
								
				return result;
			}
		});				
	}

}
