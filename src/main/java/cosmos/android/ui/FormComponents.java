/*
 * Builds a scrolling table of labelled input controls from CosmosComponent descriptions and links
 * their events to scripts. addComponent adds a row holding a label and a control chosen by
 * component type, wraps the control in a CosmosControlObject, tags the view with its component and
 * publishes it to scripts under the component name. Change, focus and click listeners are attached
 * only when scripts define those events for the component id. Each callback reads the component
 * from the view tag and calls executeEvent with a processor that revalidates the control. Text
 * changes also restart a timer on the main-thread handler, so ComponentChangeTimeout fires only
 * after edits pause for changeTimeout milliseconds.
 */
package cosmos.android.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosComponent;
import cosmos.android.dataacess.CosmosComponentType;
import cosmos.android.dataacess.CosmosControlObject;
import cosmos.android.scrim.ScrVar;
import cosmos.android.scrim.ScriptResultProcessor;
import cosmos.android.scrim.SysParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FormComponents extends FormCommands implements View.OnFocusChangeListener, TextChangedListener, CompoundButton.OnCheckedChangeListener, CosmosCombobox.OnChangeSelectionListener {
	// privates
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted to handler after each text change; when it runs it fires ComponentChangeTimeout for
	 * the view in cmpChanging.
	 */
	private Runnable changeTimer;

	/**
	 * Delay in milliseconds between the last text change and the timeout event.
	 */
	private int changeTimeout = 1000;
	/**
	 * Last view whose text changed, read by changeTimer when it fires.
	 */
	private View cmpChanging = null;

	protected TableLayout panelComponents;
	protected ScrollView panelScroll;
	private android.os.Bundle instanceState;

	/**
	 * Components in the order added; getComponent indexes this list and getComponentById searches
	 * it.
	 */
	private ArrayList<CosmosComponent> comps;
	private OrientationEventListener orientationListener;

	public FormComponents() {
		this.comps = new ArrayList<CosmosComponent>();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsStaring(true);

		panelComponents = new TableLayout(this);
		panelScroll = new ScrollView(this);

		panelScroll.setBackgroundColor(Color.TRANSPARENT);
		panelComponents.setBackgroundColor(Color.TRANSPARENT);
		super.onCreate(savedInstanceState);

		panelScroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		panelScroll.setVerticalScrollBarEnabled(true);
		panelUseful.addView(panelScroll);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 48);

		// Column 1 holds the controls, so it stretches while the label column keeps its content
		// width.
		panelComponents.setColumnStretchable(1, true);
		panelComponents.setVerticalScrollBarEnabled(true);

		// The table sits inside the scroll view so that long forms scroll vertically.
		panelScroll.addView(panelComponents, param);
		instanceState = savedInstanceState;

		changeTimer = new Runnable() {
			public void run() {
				if (cmpChanging != null) {
					if (cmpChanging instanceof TextView)
						Log.d("COSMOS_DEBUG", "Usuário parou de digitar: " + ((TextView) cmpChanging).getText().toString());

					// The view tag must be the CosmosComponent set in addComponent; the event uses
					// that component's id.
					CosmosComponent cmp = (CosmosComponent) cmpChanging.getTag();
					executeEvent(CosmosEvent.ComponentChangeTimeout, cmp.getId(), new ValidateControlResultProcessor(cmp));
				}
			}
		};
	}

	/**
	 * The flag is stored on the control whether or not a listener is attached; a listener is
	 * attached only when a ComponentChange or ComponentChangeTimeout script exists for the id.
	 */
	private void registerComponentChangeEvent(CosmosComponent cmp, View cmpView) {
		cmp.getControl().hasChangeEvent = hasEvents(CosmosEvent.ComponentChange, cmp.getId()) ||
												  hasEvents(CosmosEvent.ComponentChangeTimeout, cmp.getId());

		if (cmp.getControl().hasChangeEvent) {
			// Types not listed here, such as StaticText, Image and Chart, get no change listener
			// even when the flag is set.
			switch (cmp.getCmpType()) {
				case CosmosComponentType.Button:
					Button button = (Button)cmpView;
					// Each watcher is given this form as its listener, which sends edits to
					// afterTextChanged and its companion methods.
					button.addTextChangedListener(new GenericViewTextWatcher(button, this));
					break;

				case CosmosComponentType.Checkbox:
					((CheckBox)cmpView).setOnCheckedChangeListener(this);
					break;

				case CosmosComponentType.PopupList:
					((CosmosCombobox)cmpView).setOnChangeSelectionListener(this);
					break;

				case CosmosComponentType.DateSelector:
					DateEditText b = (DateEditText)cmpView;
					b.addTextChangedListener(new GenericViewTextWatcher(b, this));
					break;

				case CosmosComponentType.SpinField:
					SpinNumber spin = (SpinNumber)cmpView;
					spin.addTextChangedListener(new GenericViewTextWatcher(spin, this));
					break;

				case CosmosComponentType.MemoField:
				case CosmosComponentType.Field:
					EditText v = (EditText)cmpView;
					v.addTextChangedListener(new GenericViewTextWatcher(v, this));
					break;

				case CosmosComponentType.SearchEdit:
					CosmosSearchEdit e = (CosmosSearchEdit)cmpView;
					e.addTextChangedListener(new GenericViewTextWatcher((EditText)cmpView, this));
					break;

				case CosmosComponentType.MemoOptions:
					CosmosMemoOptions m = (CosmosMemoOptions)cmpView;
					// The watcher is attached to the inner memo view, so callbacks report that
					// view rather than the outer CosmosMemoOptions.
					m.addTextChangedListener(new GenericViewTextWatcher(m.getMemo(), this));
				break;
			}
		}
	}

	/**
	 * Unknown component types leave cmpView null: the component is still kept in comps, but no row
	 * is added and no script variable is published.
	 */
	public void addComponent(CosmosComponent cmp) {
		comps.add(cmp);
		TableRow row = new TableRow(this);

		// The label goes into column 0, to the left of the control, filling the row height and
		// right-aligned toward it.
		TextView label = CosmosCtrl.createLabel(row, cmp.getLabel(), 0, 0);
		label.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		label.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		label.setPadding(0, 0, 5, 0);
		View cmpView = null;

		switch (cmp.getCmpType()) {
			case CosmosComponentType.Field: {
					EditText editText = CosmosCtrl.createEdit(row, 0, 0, LayoutParams.MATCH_PARENT);
					cmpView = editText;
					editText.setText(cmp.getInitVal());

					if (cmp.getInputMask() != null && !cmp.getInputMask().equals("")) {
						new CosmosControlObject(editText, label).setInputMask(cmp.getInputMask()); // mask applied through a temporary control object
					}
				}
			break;

			case CosmosComponentType.DateSelector: {
					DateEditText dateEditText = CosmosCtrl.createDateEditText(row, 0, 0, LayoutParams.MATCH_PARENT);
					cmpView = dateEditText;

					// A blank initial value leaves the date selector unset instead of parsing it.
					if (!cmp.getInitVal().trim().equals("")) {
						dateEditText.setValue(CosmosUtils.parseDate(cmp.getInitVal()));
					}
				}
			break;

			case CosmosComponentType.StaticText: {
					TextView texto = CosmosCtrl.createLabel(row, cmp.getInitVal(), 0, 0);
					cmpView = texto;
					texto.setTextSize(20);

					// Reads the theme's primary text color; if the attribute is missing, getColor
					// returns the default 0.
					TypedArray a = getTheme().obtainStyledAttributes(new int[] {
		                    android.R.attr.textColorPrimary });

					int color = a.getColor(0, 0);
					a.recycle();

					texto.setTextColor(color);
				}
			break;

			case CosmosComponentType.MemoField: {
					EditText mf = CosmosCtrl.createMemoField(row, 0, 0, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					cmpView = mf;
					mf.setText(cmp.getInitVal());

					if (cmp.getInputMask() != null && !cmp.getInputMask().equals("")) {
						new CosmosControlObject(mf, label).setInputMask(cmp.getInputMask()); // mask applied through a temporary control object
					}
				}
			break;

			case CosmosComponentType.Checkbox:
				cmpView = CosmosCtrl.createCheckbox(row, 0, 0);
			break;

			case CosmosComponentType.Button:
				cmpView = CosmosCtrl.createButton(row, cmp.getInitVal(), 0, 0, LayoutParams.MATCH_PARENT);
			break;

			case CosmosComponentType.PopupList: {
					String optionsStr = cmp.getOptions();
					// Both "#" and line breaks act as separators, e.g. "a#b\nc" becomes
					// ["a","b","c"]; a null options string passes null.
					String options[] =  (optionsStr != null ? optionsStr.replace("#", "\n").split("\n") : null);
					CosmosCombobox combo = CosmosCtrl.createCombobox(row, 0, 0, LayoutParams.MATCH_PARENT, options, cmp.getLabel());
					cmpView = combo;
					combo.setBtText(cmp.getLabel());
					combo.setPrompt(cmp.getLabel());
				}
			break;
			case CosmosComponentType.MemoOptions: {
					String optionsStr = cmp.getOptions();
					String options[] =  (optionsStr != null ? optionsStr.replace("#", "\n").split("\n") : null);
					cmpView = CosmosCtrl.createMemoOptions(row, 0, 0, LayoutParams.MATCH_PARENT, options);
				}
			break;
			
			case CosmosComponentType.Image: {
					// Images are 150 dp tall, scaled to fit from the top-left.
					ImageView imagem = CosmosCtrl.createImage(row, 0, 0, LayoutParams.MATCH_PARENT, CosmosUtils.dpToPixels(150));
					cmpView = imagem;
					imagem.setMaxHeight(CosmosUtils.dpToPixels(150));
					imagem.setScaleType(ImageView.ScaleType.FIT_START);

					// The image is loaded only when the initial value is non-empty.
					if (cmp.getInitVal().length() > 0)
						CosmosCtrl.loadImageFrom(imagem, cmp.getInitVal());
				}
			break;

			case CosmosComponentType.SpinField: {
					SpinNumber spinNumber = CosmosCtrl.createSpin(row, 0, 0, LayoutParams.MATCH_PARENT);
					cmpView = spinNumber;
					spinNumber.setAccuracy(cmp.getPrecNum());

					// A blank initial value counts as 0; a non-numeric value makes parseDouble
					// throw NumberFormatException.
					double initVal = Double.parseDouble(!cmp.getInitVal().trim().equals("") ? cmp.getInitVal() : "0");
					// Bounds are applied only when min is below max, so equal bounds such as 0 and
					// 0 leave the spin's own limits in place.
					if (cmp.getMinValue() < cmp.getMaxValue()) {
                		spinNumber.setMinValue(cmp.getMinValue());
                		spinNumber.setMaxValue(cmp.getMaxValue());
					}

					// Clamps the start value into range, e.g. with min 0 and max 10 an initial 15
					// becomes 10 and -3 becomes 0.
					if (initVal < spinNumber.getMinValue())
						spinNumber.setValue(spinNumber.getMinValue());
					else
						if (initVal > spinNumber.getMaxValue())
							spinNumber.setValue(spinNumber.getMaxValue());
						else
							spinNumber.setValue(initVal);

					spinNumber.setCalcTitle(cmp.getLabel());
					spinNumber.setShowCalcBtn(SysParams.getInstance().ShowCalcBtnInSpins);
				}
			break;

			case CosmosComponentType.SearchEdit: {
					CosmosSearchEdit searchEdit = CosmosCtrl.createSearchEdit(row, 0, 0, LayoutParams.MATCH_PARENT);
					cmpView = searchEdit;
					// For search edits the options string becomes the button text, not a list.
					searchEdit.setButtonText(cmp.getOptions());
					searchEdit.setText(cmp.getInitVal());
				}
			break;

			case CosmosComponentType.Chart:
				cmpView = CosmosCtrl.createChart(row, 0, 0, 0, LayoutParams.MATCH_PARENT, CosmosUtils.dpToPixels(150));
			break;
		}

		// The view tag set here is how every callback in this class finds the component again.
		if (cmpView != null) {
			CosmosControlObject co = new CosmosControlObject(cmpView, label);
			cmp.setControl(co);
			panelComponents.addView(row);
			cmpView.setTag(cmp);
			co.setEditable(cmp.getEditable());
			((TableRow.LayoutParams)cmpView.getLayoutParams()).weight = 1;
			registerComponentChangeEvent(cmp, cmpView);

			co.hasGotFocusEvent = hasEvents(CosmosEvent.ComponentGotFocus, cmp.getId());
			co.hasLostFocusEvent = hasEvents(CosmosEvent.ComponentLostFocus, cmp.getId());

			// One focus listener covers both events; onFocusChange runs the gained or lost event
			// depending on hasFocus.
			if (co.hasGotFocusEvent || co.hasLostFocusEvent)
				cmpView.setOnFocusChangeListener(this);

			co.hasClickEvent = hasEvents(CosmosEvent.ComponentClick, cmp.getId());

			// A click script takes priority; an image without one is made editable and opens a
			// full-screen viewer when tapped.
			if (co.hasClickEvent)
				cmpView.setOnClickListener(componentClickListener);
			else
				if (cmp.getCmpType() == CosmosComponentType.Image) {
					co.setEditable(true);
					cmpView.setOnClickListener(imageClickListener);
				}

			// Scripts reach the control through a variable named after the component.
			publishVar(cmp.getName(), new ScrVar(co));
		}
	}
	
	/**
	 * Only the list is cleared; rows already in panelComponents stay, and getComponentById then
	 * returns null for every id.
	 */
	public void compsClear(){
		this.comps.clear();
	}

	/**
	 * Revalidates the control once the event script has finished; the script's result value is
	 * ignored.
	 */
	private class ValidateControlResultProcessor implements ScriptResultProcessor {
		private CosmosComponent cmp;

		public ValidateControlResultProcessor(CosmosComponent cmp) {
			this.cmp = cmp;
		}

		@Override
		public void processResult(ScrVar result) {
			cmp.getControl().validate();
		}
	}

	private View.OnClickListener componentClickListener = new View.OnClickListener() {
																public void onClick(View v) {
																	// Views without a component tag are ignored.
																	if (v.getTag() != null) {
																		CosmosComponent cmp = (CosmosComponent) v.getTag();
																		executeEvent(CosmosEvent.ComponentClick, cmp.getId(), new ValidateControlResultProcessor(cmp));
																	}
																}
															};

	@Override
	public void onChangeSelection(CosmosCombobox cb, int pos, String valor) {
		CosmosComponent cmp = (CosmosComponent) cb.getTag();

		// A negative position with RunOnChangeOnSelectNothing off skips the script and calls
		// setInvalidate(false) on the control instead.
		if ((pos >= 0) || (SysParams.getInstance().RunOnChangeOnSelectNothing)) {
			executeEvent(CosmosEvent.ComponentChange, cmp.getId(), new ValidateControlResultProcessor(cmp));
		}
		else
			cmp.getControl().setInvalidate(false);
	}

	@Override
	public void afterTextChanged(View view) {
		CosmosComponent cmp = (CosmosComponent) view.getTag();
		// The change event runs at once on every edit; the timer below adds a second, delayed
		// event.
		executeEvent(CosmosEvent.ComponentChange, cmp.getId(), new ValidateControlResultProcessor(cmp));
		cmpChanging = view;
		// Removing the pending timer before posting it again restarts the countdown, so with a
		// 1000 ms timeout, edits at 0, 400 and 800 ms give one timeout event near 1800 ms.
		handler.removeCallbacks(changeTimer);
		handler.postDelayed(changeTimer, changeTimeout);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CosmosComponent cmp = (CosmosComponent) buttonView.getTag();
		// Checkbox changes fire only the immediate change event, with no delayed timeout.
		executeEvent(CosmosEvent.ComponentChange, cmp.getId(), new ValidateControlResultProcessor(cmp));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			CosmosComponent cmp = (CosmosComponent) v.getTag();
			executeEvent(CosmosEvent.ComponentGotFocus, cmp.getId(), new ValidateControlResultProcessor(cmp));
		}
		else {
			CosmosComponent cmp = (CosmosComponent) v.getTag();
			executeEvent(CosmosEvent.ComponentLostFocus, cmp.getId(), new ValidateControlResultProcessor(cmp));
		}
	}

	@Override
	public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(View view, CharSequence s, int start, int before, int count) {}

	private View.OnClickListener imageClickListener = new View.OnClickListener() {
														public void onClick(View v) {
															ImageView imagem = (ImageView) v;
															openImageView(imagem);
														}
													};

	private void openImageView(ImageView imagem) {
		// The cast expects a BitmapDrawable; an image with no drawable does nothing.
		android.graphics.drawable.BitmapDrawable drawable = (android.graphics.drawable.BitmapDrawable) imagem.getDrawable();
		if (drawable != null) {
			String path = CosmosUtils.getCosmosPath() + "/temp.jpg";
			File f = new File(path);

			// temp.jpg is reused, so each tap replaces the previous copy.
			if (f.exists())
				f.delete();

			try {
				FileOutputStream fos = new FileOutputStream(f);
				// Saves the bitmap as JPEG at quality 70 so the viewer can load it through a file
				// URI.
				drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.close();

				Intent myIntent = new Intent(this, FormImageView.class);
				myIntent.putExtra("extra_image_url", Uri.fromFile(f).toString());

				startActivity(myIntent);
			}
			catch (IOException e) {
				// A write failure is logged only in debug mode, and the viewer is not opened.
				if (SysParams.getInstance().DebugMode)
					Log.w("COSMOS_DEBUG", e.getClass().getName() + " carregando imagem " + path + ": " + e.getMessage());
			}
		}
	}

	public CosmosComponent getComponent(int i) {
		return comps.get(i);
	}

	/**
	 * Linear search that returns the first component with a matching id, or null if there is none.
	 */
	public CosmosComponent getComponentById(int id) {
		int c = comps.size();
		for (int i = 0; i < c; i++) {
			CosmosComponent comp = comps.get(i);
			if (comp.getId() == id)
				return comp;
		}
		return null;
	}

	@Override
	public void applyStyles() {
		super.applyStyles();

		CosmosStyleSheet styleSheet = getCosmosStyleSheet();
		if (styleSheet != null) {
			for (int i = 0; i < panelComponents.getChildCount(); i++) {
				View row = panelComponents.getChildAt(i);

				// Only TableRows with at least two children are styled, and child 1 is the control
				// from addComponent.
				if (row instanceof TableRow) {
					TableRow tr = (TableRow) row;

					if (tr.getChildCount() >= 2) {
						View v = tr.getChildAt(1);

						if (v.getTag() != null) {
							// Rules are matched by component name, e.g. a component named
							// "cliente" uses "#cliente", unlike command buttons, which use their
							// ids.
							String sId = ((CosmosComponent)v.getTag()).getName();
							styleSheet.apply(v, "#" + sId);
						}
					}
				}
			}
		}
	}

	/**
	 * @return time in milliseconds of the timeout for component change event.
	 * Default = 1000
	 */
	public int getChangeTimeout() {
		return changeTimeout;
	}

	/**
	 * @param changeTimeout - time in milliseconds of the timeout for component change event.
	 * Default = 1000
	 */
	public void setChangeTimeout(int changeTimeout) {
		// The new value applies from the next text change; a timer already posted keeps its old
		// delay.
		this.changeTimeout = changeTimeout;
	}
}
