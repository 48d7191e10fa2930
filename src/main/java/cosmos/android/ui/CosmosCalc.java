/*
 * Builds a calculator keypad as a TableLayout and evaluates entries strictly left to right. Digit
 * keys edit the display text, while operator keys call performCalc, which folds the displayed
 * number into the running result in number2 and then records the new pending operator. The
 * needClean flag links the two paths, making the next digit replace a just-shown result instead of
 * appending to it. showModal puts the keypad in a dialog whose title view becomes the display, and
 * returns the final number.
 */
package cosmos.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.scrim.SysParams;

public class CosmosCalc extends TableLayout {
	private double number1 = 0, number2 = 0;
	private char operator = (char) 0;
	private TextView editField;
	private Button buttonLimpar, buttonZerar, buttonOk, buttonCancel;
	private boolean needClean = false;

	View.OnClickListener commandListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == buttonLimpar) {
				String texto = editField.getText().toString();
				// Limpar drops the last character, and clearing needClean lets digits append to
				// the edited result. A one-character display becomes 0 rather than empty, and an
				// empty display is left alone.
				if (texto != null && texto.length() > 1) {
					editField.setText(texto.substring(0, texto.length() - 1));
					needClean = false;
				} else if (texto.length() == 1) {
					editField.setText("0");
				}
			} else if (v == buttonZerar) {
				cleanCalc();
				editField.setText("0");
			} else if (v == buttonOk) {
				performPendingCalc();
			}
		}
	};

	View.OnClickListener keyButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View e) {
			if (e instanceof Button) {
				Button button = (Button) e;
				char charKey = button.getText().toString().charAt(0);
				// needClean is cleared before performCalc because setValue sets it again, so the
				// next digit starts a fresh number.
				if (charKey == '+' || charKey == '-' || charKey == '*' || charKey == '/' || charKey == '=') {
					needClean = false;
					performCalc();
					operator = charKey;
				} else {
					String editText = button.getText().toString();
					String currentText = editField.getText().toString();
					// A fresh number replaces the display, and a leading dot becomes 0. A second
					// dot in the same number is ignored.
					if (currentText.equals("0") || needClean) {
						needClean = false;
						if (charKey == '.')
							editField.setText("0.");
						else
							editField.setText(editText);
					} else if (charKey != '.' || currentText.indexOf('.') < 0)
						editField.append(editText);
				}
			}
		}
	};

	public CosmosCalc(Context context) {
		super(context);
		createChilds(context);
	}

	public CosmosCalc(Context context, AttributeSet attrs) {
		super(context, attrs);
		createChilds(context);
	}

	private void cleanCalc() {
		number1 = 0;
		number2 = 0;
		operator = (char) 0;
		needClean = false;
	}

	/**
	 * Applies the pending operator to the previous result and the displayed number. Example: for 2
	 * + 3 * 4 =, pressing * computes 2 + 3 = 5, and pressing = computes 5 * 4 = 20. With operator
	 * 0 or '=' no case matches, so the displayed number becomes the result. Division by zero
	 * follows double rules and gives Infinity or NaN.
	 */
	private void performCalc() {
		number1 = number2;
		number2 = getValue();
		if (SysParams.getInstance().DebugMode)
			Log.i("COSMOS.CALC", number1 + " " + operator + " " + number2);
		switch (operator) {
		case '+':
			number2 = number1 + number2;
			break;
		case '*':
			number2 = number1 * number2;
			break;
		case '-':
			number2 = number1 - number2;
			break;
		case '/':
			number2 = number1 / number2;
			break;
		}
		// A throwing setValue is tried once more after 100 ms, and a second failure propagates to
		// the click listener.
		try {
			setValue(number2);
		} catch (Exception e) {
			if (SysParams.getInstance().DebugMode)
				Log.e("COSMOS.CALC", "Can't set value to " + number2 + ". Trying again...");
			try {
				Thread.sleep(100);
			} catch (Exception er) {
				// do nothing
			}
			setValue(number2);
		}
		if (SysParams.getInstance().DebugMode)
			Log.i("COSMOS.CALC", "= " + number2);
	}

	private Button createKeyButton(Context ctx, String label, TableRow row) {
		TableRow.LayoutParams lp;
		Button rv;

		// Each key is 50 dp wide with weight 1. The first character of its label decides whether
		// keyButtonListener treats it as an operator or a digit.
		lp = new TableRow.LayoutParams(CosmosUtils.dpToPixels(50), LayoutParams.MATCH_PARENT, 1f);
		rv = new Button(ctx);
		rv.setText(label);
		rv.setOnClickListener(keyButtonListener);
		row.addView(rv, lp);

		return rv;
	}

	/**
	 * A non-null view becomes the display, and if all five rows are present the built-in display
	 * row 0 is removed. Null rebuilds a local display row at index 0 when only the four key rows
	 * remain.
	 */
	public void setEditText(TextView edit) {
		if (edit != null) {
			if (getChildCount() > 4) {
				removeViewAt(0);
			}
			editField = edit;
		} else if (getChildCount() < 5) {
			TableLayout.LayoutParams tlp;
			TableRow.LayoutParams lp;
			TableRow row;

			row = new TableRow(getContext());

			editField = new EditText(getContext());
			editField.setGravity(Gravity.RIGHT);

			lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
			lp.span = 4;
			row.addView(editField, lp);
			tlp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(row, 0, tlp);
		}
	}

	/**
	 * Row 0 is the display, followed by four rows of four keys plus one command button each.
	 * setEditText depends on this count of five rows.
	 */
	private void createChilds(Context context) {
		TableRow.LayoutParams lp;
		TableLayout.LayoutParams tlp;
		TableRow row;

		row = new TableRow(context);

		editField = new EditText(context);
		editField.setGravity(Gravity.RIGHT);

		lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		lp.span = 5;
		row.addView(editField, lp);
		tlp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(row, tlp);

		row = new TableRow(context);
		createKeyButton(context, "7", row);
		createKeyButton(context, "8", row);
		createKeyButton(context, "9", row);
		createKeyButton(context, "/", row);
		lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		buttonLimpar = new Button(context);
		buttonLimpar.setText("Limpar");
		buttonLimpar.setOnClickListener(commandListener);
		row.addView(buttonLimpar, lp);
		addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		row = new TableRow(context);
		createKeyButton(context, "4", row);
		createKeyButton(context, "5", row);
		createKeyButton(context, "6", row);
		createKeyButton(context, "*", row);
		lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		buttonZerar = new Button(context);
		buttonZerar.setText("Zerar");
		buttonZerar.setOnClickListener(commandListener);
		row.addView(buttonZerar, lp);
		addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		row = new TableRow(context);
		createKeyButton(context, "1", row);
		createKeyButton(context, "2", row);
		createKeyButton(context, "3", row);
		createKeyButton(context, "-", row);
		lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		buttonCancel = new Button(context);
		buttonCancel.setText("Cancelar");
		row.addView(buttonCancel, lp);
		addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		row = new TableRow(context);
		createKeyButton(context, ".", row);
		createKeyButton(context, "0", row);
		createKeyButton(context, "=", row);
		createKeyButton(context, "+", row);
		lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		buttonOk = new Button(context);
		buttonOk.setText("OK");
		row.addView(buttonOk, lp);
		addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public double getValue() {
		return CosmosUtils.parseDoubleDef(editField.getText().toString(), 0.0d);
	}

	/**
	 * Whole numbers print without a decimal part, so 10.0 shows as 10 while 2.5 stays 2.5. Values
	 * beyond the long range fail the equality test and use Double.toString, for example 1.0E20.
	 */
	public void setValue(double value) {
		long valInt = (long) value;
		if (value == valInt)
			editField.setText(Long.toString(valInt));
		else
			editField.setText(Double.toString(value));
		needClean = true;
	}

	/**
	 * Finishes a pending arithmetic operation and sets operator to '=', so a second OK leaves the
	 * display unchanged.
	 */
	public void performPendingCalc() {
		switch (operator) {
		case '+':
		case '*':
		case '-':
		case '/':
			performCalc();
			operator = '=';
			break;
		}
	}

	/**
	 * Requires the view's context to be a CosmosBaseForm, and calculator state carries over
	 * between calls. Example: with start value 10, pressing +, 5 and OK makes the OK click finish
	 * 10 + 5 and return 15. Any other dialog result returns finitValue.
	 */
	public double showModal(final String modalTittle, final double finitValue) {
		final CosmosBaseForm cbf = (CosmosBaseForm) getContext();
		CosmosDialog modal;

		modal = (CosmosDialog) cbf.createInUiThread(new UiConstructor() {
			@Override
			public Object construct(Context ctx) {
				CosmosDialog dlg;

				dlg = new CosmosDialog(cbf);
				dlg.setContentView(CosmosCalc.this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				TextView title = (TextView) dlg.getTitleView();
				title.setGravity(Gravity.RIGHT);
				setEditText(title);
				setValue(finitValue);
				dlg.setCancelable(true);

				// Create an anonymous implementation of OnClickListener
				View.OnClickListener sharedListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						commandListener.onClick(v);
						dlg.onClick(v);
					}
				};
				// Both buttons run commandListener before the dialog's handler, so a pending
				// operation completes before OK closes the dialog.
				buttonOk.setOnClickListener(sharedListener);
				buttonCancel.setOnClickListener(sharedListener);

				return dlg;
			}
		});
		if (modal.showModal() == buttonOk)
			return getValue();
		else
			return finitValue;
	}

	public static CosmosCalc createInUiThread(CosmosBaseForm parent) {
		return (CosmosCalc) parent.createInUiThread(new UiConstructor() {
			@Override
			public Object construct(Context ctx) {
				return new CosmosCalc(ctx);
			}
		});
	}

}
