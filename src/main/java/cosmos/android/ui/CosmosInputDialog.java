/*
 * A text-input dialog, built in code, that a worker thread can block on until OK or Cancel is
 * pressed. createInUiThread builds it and its views on the UI thread through the form. showModal
 * posts show() to that thread and then waits in waitForResultButton. A click records the button
 * through the synchronized setResultButton, whose notifyAll wakes the waiting thread. The typed
 * text is stored only on OK. setContent must run before setMaxChars or setPassword, because they
 * use the EditText it creates.
 */
package cosmos.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CosmosInputDialog extends Dialog implements View.OnClickListener {
    private EditText edt;
    private Button resultButton = null;
    private Button buttonOk = null;
    private Button buttonCancel = null;
    private LinearLayout layoutButtons = null;
    private String result = null;
    /**
     * True while no button has been recorded; the constructor starts it true through
     * setResultButton(null).
     */
    private boolean waiting = false;
    private CosmosBaseForm form = null;

    public CosmosInputDialog(Context context) {
        super(context);
        // The form stays null unless the context is a CosmosBaseForm, and showModal needs it.
        setForm(context);
        setResultButton(null);
        setCancelable(false);
    }

    public void setContent(String title, String message, int maxChars, boolean isNumeric, String initVal) {
        LinearLayout layoutVertical = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutVertical.setLayoutParams(params);
        layoutVertical.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(getContext());
        tv.setText(message);
        layoutVertical.addView(tv);

        setTitle(title);

        edt = new EditText(getContext());
        // initVal must not be null; an empty string leaves the field blank.
        if (!initVal.equals("")) edt.setText(initVal);

        // Numeric fields accept a decimal point and a minus sign.
        if (isNumeric) edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        if (maxChars > 0) setMaxChars(maxChars);

        layoutVertical.addView(edt);

        layoutButtons = new LinearLayout(getContext());
        layoutButtons.setOrientation(LinearLayout.HORIZONTAL);

        buttonOk = new Button(getContext());
        buttonOk.setText("OK");
        buttonOk.setOnClickListener(this);
        layoutButtons.addView(buttonOk);

        buttonCancel = new Button(getContext());
        buttonCancel.setText("Cancelar");
        buttonCancel.setOnClickListener(this);
        layoutButtons.addView(buttonCancel);

        layoutVertical.addView(layoutButtons);

        setContentView(layoutVertical);
    }

    /**
     * Replaces an existing LengthFilter in place and keeps all other filters. If none exists, it
     * appends one, so filters [A] become [A, LengthFilter(maxChars)].
     */
    public void setMaxChars(int maxChars) {
        InputFilter[] filters = edt.getFilters();
        int length = filters.length;
        for (int i = 0; i < length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) {
                filters[i] = new InputFilter.LengthFilter(maxChars);
                edt.setFilters(filters);
                return;
            }
        }
        InputFilter[] newFilters = new InputFilter[length + 1];
        for (int i = 0; i < length; i++) {
            newFilters[i] = filters[i];
        }
        newFilters[length] = new InputFilter.LengthFilter(maxChars);
        edt.setFilters(newFilters);
    }

    /**
     * Hides the typed text. Call before the dialog is shown.
     */
    public void setPassword() {
        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Width of the letter H in the text view's current paint.
     */
    public float getDefaultCharSize(TextView textView) {
        TextPaint paint = textView.getPaint();
        float w = paint.measureText("H");
        return w;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void onClick(View view) {
        // Cancel leaves result unchanged, which is null on a fresh dialog.
        if (view == buttonOk) {
            result = edt.getText().toString();
        }
        setResultButton((Button) view);
        // hide() keeps the dialog object and its views, so getResult still works after the click.
        hide();
    }

    public synchronized Button getResultButton() {
        return resultButton;
    }

    private synchronized void setResultButton(Button b) {
        resultButton = b;
        waiting = (resultButton == null);
        notifyAll();
    }

    private synchronized boolean isWaiting() {
        return waiting;
    }

    /**
     * Blocks until a button is recorded, so it must not run on the UI thread, where the click is
     * handled. isWaiting is checked again inside the synchronized block before wait(), so a
     * notifyAll between the two checks is not lost. An interrupt is printed and waiting goes on.
     */
    public Button waitForResultButton() {
        while (isWaiting()) {
            try {
                synchronized (this) {
                    if (isWaiting())
                        wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Breve espera antes de devolver o botão clicado
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        ;

        return getResultButton();
    }

    /**
     * Returns the clicked button (OK or Cancel) once the user chooses.
     */
    public Button showModal() {
        final CosmosInputDialog dlg = this;
        getForm().runOnUiThread(new Runnable() {
            public void run() {
                dlg.show();
            }
        });
        return waitForResultButton();
    }

    /**
     * Builds the dialog and its content on the UI thread and returns it to the calling thread.
     */
    public static CosmosInputDialog createInUiThread(CosmosBaseForm form, final String ftitle, final String fmsg, final int fmaxChars, final boolean fisNumeric, final String finitVal) {
        return (CosmosInputDialog) form.createInUiThread(new UiConstructor() {
            @Override
            public Object construct(Context context) {
                CosmosInputDialog d = new CosmosInputDialog(context);
                d.setContent(ftitle, fmsg, fmaxChars, fisNumeric, finitVal);
                return d;
            }
        });
    }

    public CosmosBaseForm getForm() {
        return form;
    }

    public void setForm(Context context) {
        if (context instanceof CosmosBaseForm) this.form = (CosmosBaseForm) context;
        else this.form = null;
    }
}
