/*
 * A numeric input made of a text field with minus and plus buttons and an optional calculator
 * button, laid out in a horizontal row. The text itself holds the value. getValue parses it with a
 * DecimalFormat fixed to accuracy fraction digits and clamps it into [minValue, maxValue].
 * setValue clamps, formats and writes it back. Holding a +/- button posts a task on a Handler that
 * steps the value and re-posts itself every interval ms, with larger steps the longer it is held.
 * Each text change re-validates the field and colors the text.
 */
package cosmos.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class SpinNumber extends LinearLayout implements TextWatcher, OnTouchListener, OnLongClickListener, OnClickListener {
    Context context;
    private EditText editText;
    private Button buttonNegative;
    private Button buttonPositive;
    private ImageButton buttonCalc;
    /**
     * Created on the constructing thread, normally the UI thread; the repeat-step tasks are posted
     * to it and removed from it on release.
     */
    private Handler spinHandler = new Handler();
    /**
     * Delay in milliseconds between repeated steps while a +/- button is held.
     */
    private int interval = 200;
    private int accuracy; // количество знаков после запятой в числовом значении
    private double minValue = Double.NEGATIVE_INFINITY;
    private double maxValue = Double.POSITIVE_INFINITY;
    /**
     * False while a +/- button is pressed, so onClick does not add a step on top of the
     * touch-driven ones.
     */
    private boolean canProcessOnClick = true;
    /**
     * Base step size; when accuracy is 0 or less, increment and decrement raise it to at least 1
     * and round it.
     */
    private double incVal = 0.1;
    private boolean showCalcBtn = false;
    private String calcTitle;

    /**
     * The decimal separator is forced to '.' and the grouping separator to a space, so these
     * symbols in the text do not follow the device locale.
     */
    DecimalFormatSymbols dfsymbols = new DecimalFormatSymbols();
    DecimalFormat formatter = new DecimalFormat();

    public boolean getShowCalcBtn() {
        return showCalcBtn;
    }

    /**
     * Adds the calc button only when it has no parent and removes it only when this layout is its
     * parent, so repeated calls neither add it twice nor pull it out of another layout.
     */
    public void setShowCalcBtn(boolean show) {
        this.showCalcBtn = show;
        if (show) {
            if (buttonCalc.getParent() == null)
                addView(buttonCalc);
        } else if (buttonCalc.getParent() == this)
            removeView(buttonCalc);
    }

    // number of repeated steps while a button is held; drives the acceleration
    private long fireCount = 0;

    public SpinNumber(Context context, int accuracy) {
        super(context);
        this.context = context;
        dfsymbols.setDecimalSeparator('.');
        dfsymbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(dfsymbols);
        formatter.setMinimumFractionDigits(accuracy);
        formatter.setMaximumFractionDigits(accuracy);


        // Order matters: the views must exist before values, listeners and children are set.
        // setAccuracy runs last, so its input type replaces the one from setInputType, which still
        // sees accuracy as 0.
        this.initComponents();
        this.setComponentsValues();
        this.setInputType();
        this.setListeners();
        this.addComponents();
        this.setAccuracy(accuracy);
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The layout itself never takes focus; only the inner field is made focusable again, and
        // only when enabled.
        setFocusable(false);
        editText.setEnabled(enabled);
        if (enabled)
            editText.setFocusable(true);
        buttonNegative.setEnabled(enabled);
        buttonPositive.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        // The enabled state is read from the inner field, not from the layout.
        return editText.isEnabled();
    }

    public int getAccuracy() {
        return accuracy;
    }

    /**
     * Minimum and maximum fraction digits are kept equal, so every formatted value shows exactly
     * value digits; for example, 2 turns 3.5 into "3.50", and 0 turns 3.7 into "4".
     */
    public void setAccuracy(int value) {
        accuracy = value;
        formatter.setMinimumFractionDigits(value);
        formatter.setMaximumFractionDigits(value);
        // Null only when called before initComponents has created the field.
        if (editText != null) {
            if (value > 0) editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        // The clamp runs before the new bound is stored, so setValue here still applies the old
        // minimum and maximum.
        if (getValue() < minValue) {
            setValue(minValue);
        }
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        // Same order as setMinValue: clamp with the old bounds, then store the new maximum.
        if (getValue() > maxValue) {
            setValue(maxValue);
        }
        this.maxValue = maxValue;
    }

    /**
     * The listener goes to the inner field, which is the part that actually takes focus.
     */
    public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener _event) {
        editText.setOnFocusChangeListener(_event);
    }

    public void addTextChangedListener(TextWatcher _t) {
        editText.addTextChangedListener(_t);
    }

    /**
     * The value and both bounds are each rounded with CosmosUtils.round to accuracy digits before
     * comparing.
     */
    public boolean validate(double value) {
        return CosmosUtils.round(value, accuracy) >= CosmosUtils.round(minValue, accuracy) && CosmosUtils.round(value, accuracy) <= CosmosUtils.round(maxValue, accuracy);
    }

    /**
     * Any exception yields false. Since parse returns 0 on a ParseException, unparsable text is
     * judged as 0 rather than failing here.
     */
    public boolean validate() {
        try {
            if (!validate(parse(editText.getText().toString())))
                return false;
            else
                return true;
        } catch (Exception a) {
            return false;
        }
    }

    public String getCalcTitle() {
        return calcTitle;
    }

    public void setCalcTitle(String value) {
        calcTitle = value;
    }

    private void initComponents() {
        editText = new EditText(context);
        buttonNegative = new Button(context);
        buttonPositive = new Button(context);

        buttonCalc = new ImageButton(context);

        // Weight 1 lets the text field take all the width left after the fixed-width buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        editText.setLayoutParams(params);
        editText.setGravity(Gravity.RIGHT);

        // re-request focus when the field is focused but the keyboard is not shown
        editText.setOnTouchListener(new OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                  final int action = event.getAction();
                  if (action == MotionEvent.ACTION_DOWN) {
                      if (v.isFocused()) {
                          InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                          if (!keyboard.isActive(v)) {
                              v.clearFocus();
                              v.requestFocus();
                          }
                      }
                  }
                  // Returning false leaves the event to the EditText's own touch handling.
                  return false;
              }
          }
        );

        // 40 dp converted to pixels. The three buttons share one params object with weight 0, so
        // they keep this width.
        int width = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
        buttonNegative.setLayoutParams(paramsButton);
        buttonPositive.setLayoutParams(paramsButton);
        buttonCalc.setLayoutParams(paramsButton);
    }

    private void setComponentsValues() {
        // 10 dp in pixels, used as the calc button's minimum width.
        int width = (int) (10 * getResources().getDisplayMetrics().density);

        editText.setText("0");
        buttonNegative.setText("-");
        buttonPositive.setText("+");

        // The calculator icon is scaled to a square whose side is the + button's text size in
        // pixels, so it matches the text height; the cast requires the resource to be a bitmap
        // drawable.
        int bounds = (int) buttonPositive.getTextSize();
        Drawable d = getResources().getDrawable(R.drawable.ic_calc);
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, bounds, bounds, true);
        d = new BitmapDrawable(getResources(), bitmapResized);
        buttonCalc.setImageDrawable(d);
        buttonCalc.setMinimumWidth(width);

        buttonNegative.setTypeface(null, Typeface.BOLD);
        buttonPositive.setTypeface(null, Typeface.BOLD);
    }

    private void setInputType() {
        if (accuracy <= 0)
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (accuracy > 0)
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    private void setListeners() {
        // The +/- buttons respond to touch, which drives press-and-hold repetition; only the calc
        // button gets a click listener here.
        buttonNegative.setOnTouchListener(this);
        buttonPositive.setOnTouchListener(this);

        buttonCalc.setOnClickListener(this);

        editText.addTextChangedListener(this);
    }

    private void addComponents() {
        addView(editText);
        addView(buttonNegative);
        addView(buttonPositive);
        // showCalcBtn is still false during construction, so the calc button is attached later
        // through setShowCalcBtn.
        if (showCalcBtn) {
            addView(buttonCalc);
        }
    }

    /**
     * Runs on a separate thread started by showCalc and needs the context to be a CosmosBaseForm.
     * The value returned by showModal is applied through runOnUiThread, because setValue changes
     * the EditText, and Android allows that only on the UI thread.
     */
    private Runnable btCalcTask = new Runnable() {
        public void run() {
            final CosmosBaseForm currentForm = (CosmosBaseForm) getContext();
            CosmosCalc calc = CosmosCalc.createInUiThread(currentForm);
            double val = getValue();
            final double result = calc.showModal(calcTitle, val);
            currentForm.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setValue(result);
                }
            });
        }
    };

    /**
     * The step multiplier comes from the repeats so far: 0 to 5 gives 1, 6 to 10 gives 5, 11 to 15
     * gives 10, 16 to 20 gives 20, and above 20 gives 30. With the default 200 ms interval, steps
     * become 5 times larger after about 1.2 s of holding.
     */
    public double getIncrementMultiplier() {
        if (fireCount>20) return 30.0;
        else if (fireCount > 15) return 20.0;
        else if (fireCount > 10) return 10.0;
        else if (fireCount > 5) return 5.0;
        else return 1.0;
    }

    public void increment() {
        double value = getValue();

        // Whole-number fields use a step of at least 1, rounded: the default 0.1 becomes 1 and 2.6
        // becomes 3. When accuracy is above 0, the step is used as set.
        double incVal = accuracy<=0? Math.round(Math.max(this.incVal, 1.0)): this.incVal;

        double increment = getIncrementMultiplier();

        // Example: value 10 with accuracy 2, step 0.1 and fireCount 7 (multiplier 5) gives 10.5.
        // The result is capped at maxValue, and setValue also clamps to both bounds.
        value += increment*incVal;
        setValue(value > maxValue ? maxValue : value);
    }

    public void decrement() {
        double value = getValue();

        double incVal = accuracy<=0? Math.round(Math.max(this.incVal, 1.0)): this.incVal;

        double increment = getIncrementMultiplier();

        value -= increment*incVal;
        setValue(value < minValue ? minValue : value);
    }

    /**
     * Steps once per long click on either button and returns true to consume the event.
     */
    public boolean onLongClick(View v) {
        Button b = (Button)v;
        if (b == buttonNegative)
            decrement();
        else if (b == buttonPositive)
            increment();
        return true;
    }

    /**
     * Unparsable text reads as 0, and the result is clamped into [minValue, maxValue], so the
     * returned value can differ from the displayed text.
     */
    public double getValue() {
        double val = parse(editText.getText().toString());
        val = val<minValue? minValue: (val>maxValue? maxValue: val);
        return val;
    }

    /**
     * Unlike getValue, this does no clamping and no rounding: it reports whether the parsed text
     * itself lies within the bounds.
     */
    public boolean isValidValue() {
        double val = parse(editText.getText().toString());
        return val>=minValue && val<=maxValue;
    }

    /**
     * The value is clamped, formatted to accuracy digits and written. Writing it triggers
     * afterTextChanged and its color check.
     */
    public void setValue(double value) {
        value = value<minValue? minValue: (value>maxValue? maxValue: value);
        String values = format(value);
        editText.setText(values);
    }

    private String format(double number) {
        return formatter.format(number);
    }

    /**
     * Returns 0 instead of throwing when the text cannot be parsed, for example when it is empty.
     */
    private double parse(String number) {
        try {
            return formatter.parse(number).doubleValue();
        } catch (ParseException e) {
            return 0d;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Runnable r;
        // The cast holds because this listener is registered only on the two Button views.
        Button b = (Button)v;
        if (b == buttonNegative)
            r = btDecrementTask;
        else if (b == buttonPositive)
            r = btIncrementTask;
        else
            return false;

        int action = event.getAction();
        // ACTION_DOWN resets the repeat count and posts the task at once; the task applies the
        // first step and re-posts itself. UP or CANCEL removes the pending task, which ends the
        // repetition.
        if (action == MotionEvent.ACTION_DOWN) {
            fireCount = 0;
            canProcessOnClick = false;
            spinHandler.post(r);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            canProcessOnClick = true;
            spinHandler.removeCallbacks(r);
            fireCount = 0;
        }
        // Focus moves to the text field on every touch event of a button.
        editText.requestFocus();
        // Returning false lets the button still run its own press handling.
        return false;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every text change, whether typed or set by code, colors the text red when validate fails and
     * black otherwise.
     */
    public void afterTextChanged(Editable s) {
        if (!validate()) {
            int color = 0xFFFF0000;
            editText.setTextColor(color);
        }
        else {
            int color = 0xFF000000;
            editText.setTextColor(color);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String value) {
        editText.setText(value);
    }

    @Override
    public void setTag(final Object tag) {
        super.setTag(tag);
        editText.setTag(tag);
    }

    public void onClick(View v) {
        // Skipped while a +/- button is held, so a single press does not step twice.
        if (canProcessOnClick) {
            if (v == buttonNegative)
                decrement();
            else if (v == buttonPositive)
                increment();
            else if (v == buttonCalc)
                showCalc();
        }
    }

    private void showCalc() {
        // Starts a new thread on each calculator click.
        new Thread(btCalcTask).start();
    }

    private Runnable btIncrementTask = new Runnable() {

        // Steps once, counts the repeat and schedules itself interval ms later; only onTouch
        // removing it from the handler stops the cycle.
        public void run() {
            increment();

            fireCount++;

            spinHandler.postAtTime(this, SystemClock.uptimeMillis() + interval);
        }

    };

    private Runnable btDecrementTask = new Runnable() {

        public void run() {
            decrement();

            fireCount++;

            spinHandler.postAtTime(this, SystemClock.uptimeMillis() + interval);
        }

    };

    public boolean isFocused() {
        return editText.isFocused();
    }

    public TextView getEditText() {
        return editText;
    }

    public Button getButtonNegative() {
        return buttonNegative;
    }

    public Button getButtonPositive() {
        return buttonPositive;
    }

    public ImageButton getButtonCalc() {
        return buttonCalc;
    }

    public double getIncrement() {
        return incVal;
    }

    public void setIncrement(double value) {
        incVal = value;
    }

    public void setButtonsPadding(int value) {
        // The minus button's top and bottom padding are applied to all three buttons; only the
        // left and right padding change.
        int paddingTop = buttonNegative.getPaddingTop();
        int paddingBottom = buttonNegative.getPaddingBottom();
        buttonNegative.setPadding(value, paddingTop, value, paddingBottom);
        buttonPositive.setPadding(value, paddingTop, value, paddingBottom);
        buttonCalc.setPadding(value, paddingTop, value, paddingBottom);
    }
}
