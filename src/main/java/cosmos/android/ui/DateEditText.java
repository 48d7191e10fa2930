/*
 * Date field that shows its Calendar value as dd/MM/yyyy and opens a DatePickerDialog when clicked
 * or when it gains focus; the chosen date is written back into the Calendar and the text.
 */
package cosmos.android.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateEditText extends EditText implements View.OnClickListener {
    private Calendar calendar;
    private Context context;

    /**
     * Starts at the current date and time and shows it at once.
     */
    public DateEditText(Context context) {
        super(context);
        this.context = context;
        calendar = Calendar.getInstance();
        this.setOnClickListener(this);
        updateEditText();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Long timet = System.currentTimeMillis();

        boolean starting = false;
        if (context instanceof CosmosBaseForm) {
            starting = ((CosmosBaseForm) context).isStarting();
        }

        // Focus gained while a CosmosBaseForm is still starting opens no dialog, so the form's
        // initial focus shows no picker.
        if (focused && !starting) {
            createDateDialog();
        }


    }

    public void createDateDialog() {
        // The dialog opens on the stored date. Calendar and DatePicker both count months from 0,
        // so the values pass through unchanged, and the time of day is kept.
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                updateEditText();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * updateEditText()
     * Esta funcao altera a informacao que esta sendo exibida no EditText
     */
    public void updateEditText() {

        String dateFormat = "dd/MM/yyyy";
        // SimpleDateFormat uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        this.setText(sdf.format(calendar.getTime()));
    }

    /**
     * devolve a data como objeto DATE
     */
    public Date getValue() {
        return calendar.getTime();
    }

    /**
     * atribui uma data ao campo
     */
    public void setValue(Date val) {
        // A null date makes Calendar.setTime throw NullPointerException.
        calendar.setTime(val);
        updateEditText();
    }

    @Override
    public void onClick(View v) {
        createDateDialog();

    }
}
