/*
 * Wraps one Android view and its optional label so code running off the UI thread can read and
 * write the control's value, text, selection, items, visibility and type-specific settings. Each
 * setter packs its work into a Runnable posted through the owning form's runOnUiThread, after
 * raising a shared pending counter that the Runnable lowers in a finally block. Each getter first
 * blocks in waitRunnables until that counter reaches zero, so reads see every earlier write.
 * Setters that can fire a change event also raise an invalidate flag when hasChangeEvent is set,
 * then block in waitValidState until validate or setInvalidate(false) clears it. Per-type behavior
 * is chosen by instanceof chains over the wrapped view, with neutral defaults for types that lack
 * the property.
 */
package cosmos.android.dataacess;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.scrim.ScrVar;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosChart;
import cosmos.android.ui.CosmosCombobox;
import cosmos.android.ui.CosmosCtrl;
import cosmos.android.ui.CosmosMemoOptions;
import cosmos.android.ui.CosmosSearchEdit;
import cosmos.android.ui.DateEditText;
import cosmos.android.ui.SpinNumber;

import java.util.Date;

public class CosmosControlObject extends CosmosNativeObject {

  /**
   * Label shown beside the control; it may be null, and setVisible checks for that before touching
   * it.
   */
  private TextView    FControlLabel;
  /**
   * The wrapped view. Every getter and setter dispatches on its runtime type, and its context is
   * cast to CosmosBaseForm to reach runOnUiThread.
   */
  private View        FControlObj;
  private int  previousInputType = 0;
  /**
   * Number of Runnables posted to the UI thread that have not finished yet. It changes only
   * through the synchronized increment and decrement methods and is read by waitRunnables.
   */
  Integer runnables = 0;
  /**
   * True while a change-producing write is outstanding; waitValidState keeps the writer blocked
   * for as long as it stays true.
   */
  private boolean invalidate = false;

   /**
    * When true, setValue, setSelection, setText and setOptionsFromDB raise the invalidate flag
    * before posting and wait for it to clear, so the caller does not resume until the flag is
    * cleared.
    */
   public boolean hasChangeEvent = false;
   public boolean hasGotFocusEvent = false;
   public boolean hasLostFocusEvent = false;
  public boolean hasClickEvent = false;

  public CosmosControlObject(View ctrlObj, TextView ctrlLabel) {
    super.setNativeObject(this);
    FControlLabel = ctrlLabel;
    FControlObj = ctrlObj;
    // Only EditText controls have an input type recorded here; other views keep 0.
    if (ctrlObj instanceof EditText)
        previousInputType = ((EditText) ctrlObj).getInputType();
  }

    public TextView getControlLabel() {
        return FControlLabel;
    }

    /**
     * Writes the control's state into outState under keys built from Name plus a suffix, running
     * directly on the caller's thread. The instanceof order matches restoreInstanceState, so each
     * control type writes exactly the key it later reads. Types not listed write nothing.
     */
    public void saveInstanceState(String Name, Bundle outState) {
        View ctrl = FControlObj;

        if (ctrl instanceof DateEditText)
            outState.putLong(Name + ".Value", ((DateEditText) ctrl).getValue().getTime());
        else if (ctrl instanceof Spinner)
            outState.putInt(Name + ".Selection", ((Spinner) ctrl).getSelectedItemPosition());
        else if (ctrl instanceof CheckBox)
            outState.putBoolean(Name + ".Checked", ((CheckBox) ctrl).isChecked());
        else if (ctrl instanceof DatePicker) {
            final DatePicker datePicker = (DatePicker) ctrl;
            // Date's deprecated constructor takes years since 1900, so 1900 is subtracted from the
            // picker's full year. The month stays zero-based as DatePicker reports it, and the
            // time is local midnight.
            final Date value = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
            outState.putLong(Name + ".Value", value.getTime());
        } else if (ctrl instanceof SpinNumber)
            outState.putDouble(Name + ".Value", ((SpinNumber) ctrl).getValue());
        else if (ctrl instanceof EditText)
            outState.putString(Name + ".Value", ((EditText) ctrl).getText().toString());


    }

    @SuppressWarnings("deprecation")
    public void restoreInstanceState(String Name, Bundle savedInstanceState) {
        View ctrl = FControlObj;

        if (ctrl instanceof DateEditText) {
            Date d = new Date();
            d.setTime(savedInstanceState.getLong(Name + ".Value"));
            ((DateEditText) ctrl).setValue(d);
        } else if (ctrl instanceof Spinner)
            ((Spinner) ctrl).setSelection(savedInstanceState.getInt(Name + ".Selection"));
        else if (ctrl instanceof CheckBox)
            ((CheckBox) ctrl).setChecked(savedInstanceState.getBoolean(Name + ".Checked"));
        else if (ctrl instanceof DatePicker) {
            Date d = new Date();
            d.setTime(savedInstanceState.getLong(Name + ".Value"));
            ((DatePicker) ctrl).updateDate(d.getYear() + 1900, d.getMonth(), d.getDate());
        } else if (ctrl instanceof SpinNumber)
            ((SpinNumber) ctrl).setValue(savedInstanceState.getDouble(Name + ".Value"));
        else if (ctrl instanceof EditText)
            ((EditText) ctrl).setText(savedInstanceState.getString(Name + ".Value"));
    }

    public void setControlLabel(TextView value) {
        FControlLabel = value;
    }

    public View getControlObj() {
        return FControlObj;
    }



    public Object getValue() {
        return getCtrlValue();
    }

    /**
     * Posts setCtrlValue to the UI thread, then blocks in waitValidState. With hasChangeEvent
     * false the flag is never raised here, so the call returns right after posting, without
     * waiting for the Runnable to run.
     */
    public void setValue(final Object val) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    setCtrlValue(val);
                } finally {
                    // Decrementing in finally means a setter that throws still releases threads
                    // blocked in waitRunnables.
                    decrementRunnables();
                }
            }
        };

        // The flag is raised before posting. If it were raised after, the Runnable could clear it
        // first and the late raise would leave the caller waiting.
        invalidateIf(hasChangeEvent);
        incrementRunnables();
        form.runOnUiThread(runnable);

        waitValidState();

    }

        public int getSelection() {
        return getCtrlSelection();
    }



    public String getLabel() {
        return FControlLabel.getText().toString();
    }

    /**
     * Posts the label change without waiting; only a later getter's waitRunnables orders reads
     * after it.
     */
    public void setLabel(final String fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    FControlLabel.setText(fvalue);
                } finally {
                    decrementRunnables();
                }
            }

        };

        incrementRunnables();
        form.runOnUiThread(runnable);
    }

    /**
     * The posted code calls setCtrlSelection, which posts a second Runnable. That inner post
     * raises the counter before the outer finally lowers it, so getters still wait for both.
     */
    public void setSelection(final int fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    setCtrlSelection(fvalue);
                } finally {
                    decrementRunnables();
                }
            }
        };

        invalidateIf(hasChangeEvent);

        incrementRunnables();
        form.runOnUiThread(runnable);

        waitValidState();
    }



    public String getItems() {
        return getCtrlItems();
    }


    /**
     * As with setSelection, setCtrlItems posts its own Runnable from inside this one, and the
     * counter stays above zero until both have run.
     */
    public void setItems(final String fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        incrementRunnables();
        form.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    setCtrlItems(fvalue);
                } finally {
                    decrementRunnables();
                }
            }
        });
    }

    /**
     * Hides the control directly on the calling thread, without posting or touching the counter,
     * and leaves the label as it is.
     */
    public void invalidateCmp() {
        FControlObj.setVisibility(View.GONE);
    }

    /**
     * Shows or hides both the control and its label; GONE also removes them from the layout space.
     * Exceptions inside are swallowed, but the finally block still lowers the counter.
     */
    public void setVisible(final boolean fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        incrementRunnables();
        form.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (FControlObj != null) {
                        if (fvalue) {
                            FControlObj.setVisibility(View.VISIBLE);
                        } else {
                            FControlObj.setVisibility(View.GONE);
                        }
                    }

                    if (FControlLabel != null) {
                        if (fvalue) {
                            FControlLabel.setVisibility(View.VISIBLE);
                        } else {
                            FControlLabel.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {

                } finally {
                    decrementRunnables();
                }
            }
        });

    }

    public boolean getVisible() {
        return isVisible();
    }

    /**
     * Waits for pending UI work so that a visibility change posted just before is reflected. A
     * null control counts as not visible.
     */
    public boolean isVisible() {
        waitRunnables();
        return (FControlObj != null && FControlObj.getVisibility() == View.VISIBLE);
    }


   /**
    * The returned type depends on the control: Date for date controls; String for spinners,
    * comboboxes and text views; Boolean for check boxes; the SpinNumber value; an empty string for
    * anything else. The first matching instanceof wins, so a subclass must be tested before its
    * parent to reach its own branch.
    */
   private Object getCtrlValue() {

        View ctrlObj = FControlObj;
        // The wait comes before any view is read, so any setter already posted has finished.
        waitRunnables();

        if (ctrlObj instanceof DateEditText) {
            return ((DateEditText) ctrlObj).getValue();
        } else if (ctrlObj instanceof Spinner) {
            return ((Spinner) ctrlObj).getSelectedItem().toString();
        } else if (ctrlObj instanceof CheckBox) {
            return ((CheckBox) ctrlObj).isChecked();
        } else if (ctrlObj instanceof DatePicker) {
            final DatePicker datePicker = (DatePicker) ctrlObj;
            final Date value = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
            return value;
        } else if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).getValue();
        } else if (ctrlObj instanceof TextView) {
            return ((TextView) ctrlObj).getText().toString();
        } else if (ctrlObj instanceof CosmosSearchEdit) {
            return ((CosmosSearchEdit) ctrlObj).getText();
        } else if (ctrlObj instanceof CosmosCombobox) {
            return ((CosmosCombobox) ctrlObj).getSelectedItem().toString();
        } else {
            return "";
        }
    }

      /**
       * Waits for pending UI work, then reports whether the wrapped view itself holds focus. For
       * composite controls, requestFocus targets an inner edit field, so this can be false right
       * after that call.
       */
      public boolean getIsFocused() {
        View ctrlObj = FControlObj;
        waitRunnables();
        return ctrlObj.isFocused();
    }

    /**
     * Runs on the UI thread for setValue. ScrVar converts the raw value to the date, boolean,
     * float or string each branch needs. Where the new value equals the current one, the control
     * is left alone and the flag is cleared here, because no change will happen to clear it. Where
     * the value differs, the flag stays raised for setValue's caller.
     */
    private void setCtrlValue(Object value) {
        ScrVar val = new ScrVar(value);
        View ctrlObj = FControlObj;
        Date date;

        if (ctrlObj instanceof DateEditText) {
            if (value instanceof String) {
                // A string that parseDateDef cannot read falls back to the current date and time.
                date = CosmosUtils.parseDateDef(value.toString(), new Date());
                ((DateEditText) ctrlObj).setValue(date);
            } else
                ((DateEditText) ctrlObj).setValue(val.getAsDate());
        } else if (ctrlObj instanceof CosmosCombobox) {
            CosmosCombobox spinner = (CosmosCombobox)ctrlObj;
            // Looks up the item index by its text, and setSelection is skipped when that index is
            // already selected.
            int idx = CosmosCtrl.getComboboxItemIndex(spinner, value.toString());
            if (spinner.getSelectedItemPosition() != idx) {
                spinner.setSelection(idx);
            }
            else {
                //Item de combobox não alterado.. resetar flag
                setInvalidate(false);
            }
        } else if (ctrlObj instanceof CheckBox) {
            boolean checked = val.getAsBoolean();
            CheckBox chkBox = (CheckBox) ctrlObj;
            if (chkBox.isChecked() != checked) {
                chkBox.setChecked(checked);
            }
            else{
                //Item de checkbox não alterado.. resetar flag
                setInvalidate(false);
            }
        } else if (ctrlObj instanceof DatePicker) {
            date = val.getAsDate();
            ((DatePicker) ctrlObj).updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
        } else if (ctrlObj instanceof SpinNumber) {
            // Exact double comparison: any difference in the converted float counts as a change
            // and keeps the flag raised.
            double fval = val.getAsFloat();
            SpinNumber spinNumber = (SpinNumber) ctrlObj;
            if (spinNumber.getValue() != fval)
                spinNumber.setValue(fval);
            else {
                //Item de spinNumber não alterado.. resetar flag
                setInvalidate(false);
            }

        } else if (ctrlObj instanceof TextView) {
            TextView tv = (TextView) ctrlObj;
            // value.equals is given the CharSequence that getText returns, so the text is
            // rewritten unless value itself equals that object.
            if (!value.equals(tv.getText()))
                tv.setText(value.toString());
            else{
                //Item de TVnão alterado.. resetar flag
                setInvalidate(false);
            }

        } else if (ctrlObj instanceof CosmosSearchEdit) {
            CosmosSearchEdit ce = (CosmosSearchEdit)ctrlObj;
            if (!value.equals(ce.getText()))
                ce.setText(value.toString());
            else{
                //Item de ce não alterado.. resetar flag
                setInvalidate(false);
            }

        } else if (ctrlObj instanceof ImageView) {
            ImageView imv = (ImageView) ctrlObj;
            // Image views load from the value's string form. Neither this branch nor the date
            // branches touch the flag.
            CosmosCtrl.loadImageFrom(imv, val.getAsString());
        }
    }

    /**
     * Uses the same dispatch as getCtrlValue but always returns a String. DateEditText gives its
     * displayed text rather than a Date, and unlisted types give an empty string.
     */
    public String getText() {
        View ctrlObj = FControlObj;
        waitRunnables();

        if (ctrlObj instanceof DateEditText) {
            return ((DateEditText) ctrlObj).getText().toString();
        } else if (ctrlObj instanceof TextView) {
            return ((TextView) ctrlObj).getText().toString();
        } else if (ctrlObj instanceof CosmosSearchEdit) {
            return ((CosmosSearchEdit) ctrlObj).getText();
        } else if (ctrlObj instanceof Spinner) {
            return  ((Spinner) ctrlObj).getSelectedItem().toString();
        } else if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).getText();
        }else if (ctrlObj instanceof Button) {
            return ((Button) ctrlObj).getText().toString();
        }else if (ctrlObj instanceof CosmosCombobox) {
            return ((CosmosCombobox) ctrlObj).getSelectedItem().toString();
        } else {
            return "";
        }
    }

    /**
     * Posts the text write, then blocks in waitValidState the same way setValue does.
     */
    public void setText(final String fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        Runnable r =  new Runnable(){
            @Override
            public void run() {
                View ctrlObj = FControlObj;

                try {
                    // The date, SpinNumber, TextView and CosmosSearchEdit branches do not clear
                    // the flag. With hasChangeEvent set, the caller stays in waitValidState until
                    // something else calls validate.
                    if (ctrlObj instanceof DateEditText) {
                        ((DateEditText) ctrlObj).setText(fvalue);
                    } else if (ctrlObj instanceof CosmosCombobox) {
                        CosmosCombobox spinner = (CosmosCombobox)ctrlObj;

                        // Four combobox cases. With no adapter, the text is set directly. With an
                        // adapter but no matching item, the text becomes the default option and -1
                        // clears the selection. With a matching item at another position, the
                        // selection moves and the flag stays raised. With that item already
                        // selected, nothing changes. Every case except the move clears the flag
                        // here.
                        int idx = CosmosCtrl.getComboboxItemIndex(spinner, fvalue);
                        if (spinner.getAdapter() == null) {
                            spinner.setText(fvalue);
                            validate();
                        } else if (idx < 0) {
                            spinner.setDefaultOption(fvalue);
                            spinner.setSelection(-1);
                            validate();
                        } else if (((CosmosCombobox) ctrlObj).getSelectedItemPosition() != idx) {
                            spinner.setSelection(idx);
                        } else {
                            validate();
                        }
                    } else if (ctrlObj instanceof SpinNumber) {
                        ((SpinNumber) ctrlObj).setText(fvalue);
                    }else if (ctrlObj instanceof TextView) {
                        ((TextView) ctrlObj).setText(fvalue);
                    } else if (ctrlObj instanceof CosmosSearchEdit) {
                        ((CosmosSearchEdit) ctrlObj).setText(fvalue);

                    } else if (ctrlObj instanceof Button) {
                        ((Button) ctrlObj).setText(fvalue);
                        validate();
                    }
                } finally {
                    decrementRunnables();
                }
            }
        };

        invalidateIf(hasChangeEvent);

        incrementRunnables();
        form.runOnUiThread(r);

        waitValidState();

    }

    /**
     * Posts its own Runnable, so through setSelection it runs one step removed from the caller.
     * Positions at or beyond the item count become -1: with 3 items, 5 maps to -1 while 2 stays 2.
     * Non-combobox controls only clear the flag.
     */
    private void setCtrlSelection(final int fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        incrementRunnables();
        form.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (FControlObj instanceof CosmosCombobox) {
                        CosmosCombobox spinner = (CosmosCombobox)FControlObj;
                        if (fvalue < spinner.getCount()) {
                            spinner.setSelection(fvalue);
                        }
                        else {
                            spinner.setSelection(-1);
                        }

                    } else {
                        validate();
                    }
                } finally {
                    decrementRunnables();
                }
            }
        });
    }

    /**
     * Like the other SpinNumber property getters, it waits for pending UI work and returns 0 when
     * the control is not a SpinNumber.
     */
    public int getAccuracy() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).getAccuracy();
        } else {
            return 0;
        }
    }

    /**
     * This and the other SpinNumber property setters do nothing when the control is another type;
     * they do not even count a Runnable.
     */
    public void setAccuracy(final int fvalue) {
        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        ((SpinNumber) FControlObj).setAccuracy(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }

     /**
      * Returns false for controls other than SpinNumber.
      */
     public boolean getShowCalcBtn() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).getShowCalcBtn();
        } else {
            return false;
        }
    }

    public void setShowCalcBtn(final boolean fvalue) {
        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        ((SpinNumber) FControlObj).setShowCalcBtn(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }


    /**
     * Reads only the enabled state; the focusability that setEditable also changes is not
     * considered.
     */
    public boolean getEditable() {
        waitRunnables();

        return FControlObj.isEnabled();
    }

    /**
     * EditText controls also lose or regain focusability, so a disabled edit cannot take focus by
     * touch or keyboard. Other views only change their enabled state.
     */
    public void setEditable(final boolean fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        incrementRunnables();
        form.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (FControlObj instanceof EditText) {
                        EditText edit = (EditText) FControlObj;
                        edit.setEnabled(fvalue);
                        edit.setFocusable(fvalue);
                        edit.setFocusableInTouchMode(fvalue);

                    } else {
                        FControlObj.setEnabled(fvalue);
                    }

                } finally {
                    decrementRunnables();
                }
            }
        });
    }

     public double getMaxValue() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).getMaxValue();
        } else {
            return 0;
        }
    }

    public void setMaxValue(final double fvalue) {
        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        ((SpinNumber) FControlObj).setMaxValue(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }

 /**
  * Returns false for controls other than SpinNumber, so a false result does not separate an
  * invalid value from an unsupported control.
  */
 public boolean getIsValidValue() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).isValidValue();
        } else {
            return false;
        }
    }

     public double getMinValue() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).getMinValue();
        } else {
            return 0;
        }
    }

    public void setMinValue(final double fvalue) {
        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        ((SpinNumber) FControlObj).setMinValue(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }


   public double getIncrement() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            return ((SpinNumber) ctrlObj).getIncrement();
        } else {
            return 0;
        }
    }

    public void setIncrement(final double fvalue) {
        View ctrlObj = FControlObj;
        if (ctrlObj instanceof SpinNumber) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        ((SpinNumber) FControlObj).setIncrement(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }

    /**
     * Buttons report their own text and search edits report their button's text; any other type
     * gives an empty string.
     */
    public String getButtonText() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof Button) {
            return ((Button)ctrlObj).getText().toString();
        } else if (ctrlObj instanceof CosmosSearchEdit) {
            return ((CosmosSearchEdit)ctrlObj).getButtonText();
        } else
            return "";

    }

    /**
     * Types other than Button and CosmosSearchEdit still count and run a Runnable that changes
     * nothing.
     */
    public void setButtonText(final String fvalue) {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        incrementRunnables();
        form.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (FControlObj instanceof Button) {
                        Button button = (Button)FControlObj;
                        button.setText(fvalue);
                    } else if (FControlObj instanceof CosmosSearchEdit) {
                        CosmosSearchEdit cse = (CosmosSearchEdit)FControlObj;
                        cse.setButtonText(fvalue);
                    }
                } finally {
                    decrementRunnables();
                }
            }
        });
    }

    /**
     * getControlObj returns the same field. Non-combobox controls return 0, the same number a
     * first-item selection gives.
     */
    private int getCtrlSelection() {
        waitRunnables();

        View ctrlObj = getControlObj();
        if (ctrlObj instanceof CosmosCombobox) {
            return ((CosmosCombobox) ctrlObj).getSelectedItemPosition();
        } else {
            return 0;
        }
    }



    /**
     * Runs inside setItems' Runnable and posts a further one, which converts the string into
     * combobox items through CosmosCtrl. Other control types ignore the string.
     */
    private void setCtrlItems(final String fvalue) {
        View ctrlObj = FControlObj;

        if (ctrlObj instanceof CosmosCombobox) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        CosmosCtrl.setComboboxItems((CosmosCombobox) getControlObj(), fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }

    /**
     * Returns the items as CosmosCtrl's string form, or an empty string for non-combobox controls.
     */
    private String getCtrlItems() {
        waitRunnables();

        View ctrlObj = getControlObj();
        if (ctrlObj instanceof CosmosCombobox) {

            return CosmosCtrl.getComboboxItemsStr((CosmosCombobox) ctrlObj);
        } else
            return "";
    }

    /**
     * Composite controls route focus to their inner edit field. Views that are none of the listed
     * types get no focus request, though a Runnable is still counted.
     */
    public void requestFocus() {
        CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

        incrementRunnables();
        form.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    View ctrlObj = getControlObj();
                    if (ctrlObj instanceof SpinNumber) {
                        ((SpinNumber) ctrlObj).getEditText().requestFocus();
                    } else if (ctrlObj instanceof CosmosSearchEdit) {
                        ((CosmosSearchEdit) ctrlObj).getSearchEdit().requestFocus();
                    } else if (ctrlObj instanceof EditText) {
                        ((EditText) ctrlObj).requestFocus();
                    }
                } finally {
                    decrementRunnables();
                }
            }
        });
    }


    /**
     * The named numeric, phone and email masks only change the input type and leave existing
     * filters in place. The two named regex masks and any other string install a single
     * RegexFilter that replaces all existing filters. Non-EditText controls are skipped without
     * counting a Runnable.
     */
    public void setInputMask(final String fvalue) {

        final View ctrl = getControlObj();
        if (ctrl instanceof EditText) {
            CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        if (fvalue.equals("number")) {
                            ((EditText) ctrl).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else if (fvalue.equals("integer")) {
                            ((EditText) ctrl).setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (fvalue.equals("phone")) {
                            ((EditText) ctrl).setInputType(InputType.TYPE_CLASS_PHONE);

                        } else if (fvalue.equals("email")) {
                            ((EditText) ctrl).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        } else if (fvalue.equals("cpf")) {
                            EditText ed = ((EditText) ctrl);
                            ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                            InputFilter[] FilterArray = new InputFilter[1];
                            // Accepts partial input while typing: up to three digits, then
                            // three-digit groups joined by optional dots, then an optional dash
                            // with up to two digits. Every prefix of a full entry passes. For
                            // example, 123.456 matches the second alternative and 123.456.789-0
                            // matches the last.
                            FilterArray[0] = new RegexFilter("^([0-9]{1,3}|([0-9]{3,3}\\.?[0-9]{0,3})|([0-9]{3,3}\\.?[0-9]{3,3}\\.?[0-9]{0,3})|([0-9]{3,3}\\.?[0-9]{3,3}\\.?[0-9]{3,3}\\-?[0-9]{0,2}))$",((EditText) ed));
                            ed.setFilters(FilterArray);
                        } else if (fvalue.equals("cnpj")) {
                            EditText ed = ((EditText) ctrl);
                            ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                            InputFilter[] FilterArray = new InputFilter[1];
                            // Uses the same prefix scheme with a two-digit start, three-digit
                            // groups, then an optional slash with up to four digits and an
                            // optional dash with up to two; for example, 12.345 matches the second
                            // alternative.
                            FilterArray[0] = new RegexFilter("^([0-9]{1,2}|([0-9]{2,2}\\.?[0-9]{0,3})|([0-9]{2,2}\\.?[0-9]{3,3}\\.?[0-9]{0,3})|([0-9]{2,2}\\.?[0-9]{3,3}\\.?[0-9]{3,3}\\/?[0-9]{0,4}\\-?[0-9]{0,2}))$",((EditText) ed));
                            ed.setFilters(FilterArray);
                        } else {
                            EditText ed = ((EditText) ctrl);

                            // A custom pattern is used as given. A failure while building the
                            // filter is swallowed, and the old filters stay in place.
                            try {
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new RegexFilter(fvalue, ((EditText) ed));
                                ed.setFilters(FilterArray);
                            } catch (Exception ex) {

                            }
                        }
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }


    }

    // Rejects input that would make the edit's whole text stop matching the regex.
    private class RegexFilter implements InputFilter {

        private String Regex;
        private EditText Edit;
        public RegexFilter(String fregex, EditText fedit) {
            Regex = fregex;
            Edit = fedit;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // An empty source means a deletion, which is always accepted.
            if (source.length()>0) {
                String txt = Edit.getText().toString();
                if (txt.length()>0) {
                    String txt1, txt2;
                    // Builds the text as it would be after the edit by replacing dest's range
                    // dstart to dend with source. Example: with the first named mask, text 123
                    // plus '.' at position 3 gives 123., which is accepted; typing 'a' gives 123a,
                    // which fails and is rejected.
                    txt1 = txt.substring(0, dstart);
                    txt2 = txt.substring(dend, txt.length());
                    txt = txt1 + source.toString() + txt2;
                    if (txt.matches(Regex)) {
                        // Returning null keeps the typed input unchanged, while returning an empty
                        // string drops it.
                        return null;
                    }
                    else
                        return "";
                }
                else {
                    // With no current text, the inserted text alone must match.
                    if (source.toString().matches(Regex)) {
                        return null;

                    } else {
                        return "";
                    }
                }
            }

            return null;
        }

    }

    /**
     * Only chart controls are affected; for other types nothing is posted or counted.
     */
    public void setChartType(final int fvalue) {
        View ctrlObj = FControlObj;
        if (ctrlObj instanceof CosmosChart) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        ((CosmosChart) FControlObj).setChartType(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }

    /**
     * Returns -1 when the control is not a chart.
     */
    public int getChartType() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof CosmosChart) {
            return ((CosmosChart) ctrlObj).getChartType();
        } else {
            return -1;
        }
    }

    public void setTitle(final String fvalue) {
        View ctrlObj = FControlObj;
        if (ctrlObj instanceof CosmosChart) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();

            incrementRunnables();
            form.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        ((CosmosChart) FControlObj).setTitle(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }
    }

    /**
     * Returns null when the control is not a chart.
     */
    public String getTitle() {
        waitRunnables();

        View ctrlObj = FControlObj;
        if (ctrlObj instanceof CosmosChart) {
            return ((CosmosChart) ctrlObj).getTitle();
        } else {
            return null;
        }
    }

    /**
     * For image views the height is in density-independent units and is truncated to whole pixels:
     * 100 at density 1.5 gives 150, and 33 at 1.33 gives 43. Zero or negative values are ignored
     * for images but passed unchanged to charts.
     */
    public void setHeight(final int fvalue) {
        View ctrlObj = FControlObj;

        if (ctrlObj instanceof ImageView) {
            if (fvalue > 0) {
                CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();
                final int h = (int) (fvalue * form.getResources().getDisplayMetrics().density);
                incrementRunnables();
                form.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageView imgView = (ImageView) FControlObj;
                            imgView.getLayoutParams().height = h;
                            imgView.requestLayout();
                        } finally {
                            decrementRunnables();
                        }
                    }
                });


            }
        } else if (ctrlObj instanceof CosmosChart) {
            CosmosBaseForm form = (CosmosBaseForm) ctrlObj.getContext();
            incrementRunnables();
            form.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        ((CosmosChart) FControlObj).setHeight(fvalue);
                    } finally {
                        decrementRunnables();
                    }
                }
            });
        }

    }

    /**
     * Reports only chart heights. Other controls return -1, including image views, whose height
     * setHeight can change.
     */
    public int getHeight(){
        waitRunnables();

        View ctrlObj = FControlObj;

        if (ctrlObj instanceof CosmosChart) {
             return ((CosmosChart) ctrlObj).getHeight();
        } else {
            return -1;
        }
    }

   /**
    * Must run before the post so that a getter on another thread cannot see zero while the
    * Runnable is still queued.
    */
   public synchronized  void incrementRunnables() {
       runnables += 1;
   }

    /**
     * notifyAll wakes every waiter so each can re-check the count.
     */
    public synchronized void decrementRunnables() {
        runnables -= 1;
        notifyAll();
    }

    public synchronized int getRunnables() {
        return runnables;
    }

    /**
     * Loops because a wakeup can come from any decrement while other Runnables are still pending.
     * An interrupt is swallowed and the wait resumes.
     */
    public synchronized void waitRunnables() {
         while (getRunnables()>0) {
             try {
                 synchronized (this) {
                     wait();
                 }
             } catch (InterruptedException e) {
             }
         }
    }

    public synchronized boolean isInvalidate() {
        return invalidate;
    }

    public synchronized void setInvalidate(boolean invalidate) {
        this.invalidate = invalidate;
        notifyAll();
    }

    /**
     * Polls with a 100 ms timeout, so the flag is re-checked even without a notify. An interrupt
     * ends the wait early because the catch sits outside the loop.
     */
    public synchronized void waitValidState() {
        try {
            while (isInvalidate())
                wait(100);
        } catch (Exception e) {
        }
    }

    /**
     * Fills a combobox or memo-options control from a dataset and returns a count. For a combobox
     * it is the record count plus one, even with no records; for memo options it is the record
     * count; for any other control it is 0.
     */
    public int setOptionsFromDB(final CosmosDataSet qry, String valuesKey) {

        final CosmosBaseForm form = (CosmosBaseForm) FControlObj.getContext();
        Runnable runnable = null;
        int ret = 0;
        final int valIdx;
        if (FControlObj instanceof CosmosCombobox) {
            if (valuesKey.equals("")){
                valIdx = 0;
            } else {
                // Combobox columns are looked up on the cursor, and an empty key uses index 0.
                valIdx = qry.getCursor().getColumnIndex(valuesKey);
            }

           final CosmosCombobox cbb = ((CosmosCombobox) FControlObj);

            runnable = new Runnable() {
                @Override
                public void run() {
                   try {

                       if (qry.getRecordCount()==0)
                           cbb.setAdapter((CosmosCombobox.CosmosComboboxAdapter) null);
                       else {
                           cbb.setAdapter(qry.getCursor(), valIdx);
                           cbb.setDefaultOption("Nenhum");
                       }
                   } finally {
                       // validate runs in finally before the decrement, so a failure while setting
                       // the adapter still releases the caller waiting in waitValidState.
                       validate();
                       decrementRunnables();
                   }
                }
            };
            ret = qry.getRecordCount() + 1;

        } else if (FControlObj instanceof CosmosMemoOptions) {
            final CosmosMemoOptions mop = (CosmosMemoOptions)FControlObj;
            int keyIdx;
            ret = qry.getRecordCount();

            String keyName;
            String valueName;

            // valuesKey is either empty (the first column for both), "key=value" split at the first
            // '=', or a single column used for both. A key starting with '=' is treated as a single
            // column name. Column numbers are 1-based, as getFieldValue reads them.
            if (valuesKey.equals("")) {
                keyIdx = 1;
                valIdx = 1;
            } else if (valuesKey.indexOf("=")>0) {
                keyName = valuesKey.substring(0, valuesKey.indexOf("="));
                valueName = valuesKey.substring(valuesKey.indexOf("=") + 1);
                keyIdx = qry.getColumnIndex(keyName);
                valIdx = qry.getColumnIndex(valueName);
            } else {
                keyIdx = qry.getColumnIndex(valuesKey);
                valIdx = keyIdx;
            }

            // The option strings are built on the calling thread by walking the dataset from its
            // first record. With 3 records the array holds 3 entries, each the key field, then
            // '=', then the value field.
            final String[] strOptions = new String[qry.getRecordCount()];

            // Any failure while reading leaves runnable null. Nothing is then posted and the
            // method returns the record count without changing the control.
            try {
                qry.first();
                for (int i = 0; i < ret; i++) {
                    strOptions[i] = qry.getFieldValue(keyIdx).toString() + "=" + qry.getFieldValue(valIdx).toString();
                    qry.next();
                }

                runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mop.setOptions(strOptions);
                            }  finally {
                                validate();
                                decrementRunnables();
                            }

                        }
                    };

            } catch (Exception ex) { }

        }

        // Only a prepared Runnable is posted and waited on, and the wait blocks only if
        // hasChangeEvent raised the flag.
        if (runnable != null) {
            invalidateIf(hasChangeEvent);
            incrementRunnables();
            form.runOnUiThread(runnable);
            waitValidState();
        }

        return ret;
    }

    public void validate() {
        setInvalidate(false);
    }

    public void invalidate() {
         setInvalidate(true);
    }

    /**
     * A false conditional leaves the flag untouched, so an earlier raise is not cleared.
     */
    public void invalidateIf(boolean conditional) {
        if (conditional)
            setInvalidate(true);
    }
}
