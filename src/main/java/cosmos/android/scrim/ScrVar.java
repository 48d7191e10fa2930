/*
 * Wraps one script value, held either as a CosmosObject reference or as a string that each typed
 * getter parses on demand. Typed setters write a canonical string: numbers through a shared
 * English-locale formatter, booleans as "true" or "false", dates as a day count and times as
 * seconds since midnight. The Object constructor picks the setter by runtime type.
 */
package cosmos.android.scrim;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosObject;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScrVar {
    /**
     * English locale keeps '.' as the decimal separator and grouping is off, so Double.parseDouble
     * can read the text back; 3.0 becomes "3" and 1234.5 becomes "1234.5".
     */
    private static NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
    static {
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        format.setGroupingUsed(false);
    }

    private String fvalue;
    private CosmosObject fobject;
    private String fname;

    public String getName() {
        return fname;
    }

    public void setName(String value) {
        fname = value;
    }

    public boolean getIsObject() {
        return fobject != null;
    }

    public String getAsString() {
        return fvalue;
    }

    public void setAsString(String value) {
        fvalue = value;
    }

    public double getAsFloat() {
        return Double.parseDouble(fvalue);
    }

    public void setAsFloat(Double value) {
        fvalue = format.format(value);
    }

    public int getAsInteger() {
        // Parses as a double and then casts, so "3.7" gives 3 and "-2.5" gives -2.
        return (int) Double.parseDouble(fvalue);
    }

    public void setAsInteger(int value) {
        fvalue = value + "";
    }

    public boolean getAsBoolean() {
        // Only the exact lowercase "true" counts; "True" or "1" give false.
        return fvalue.equals("true");
    }

    public void setAsBoolean(boolean value) {
        fvalue = value ? "true" : "false";
    }

    public CosmosObject getAsObject() {
        return fobject;
    }

    public ScrVar(CosmosObject value) {
        fvalue = "";
        fobject = value;
    }

    public boolean isObject() {
        return fobject != null;
    }

    public ScrVar(Object value) {
        fobject = null;
        fvalue = "";
        // A null value falls through to the last branch and is stored as the text "null".
        if (value instanceof String)
            fvalue = (String) value;
        else if (value instanceof Integer)
            setAsInteger((Integer) value);
        else if (value instanceof Double)
            setAsFloat((Double) value);
        else if (value instanceof Date)
            setAsDate((Date) value);
        else if (value instanceof Boolean)
            setAsBoolean((Boolean) value);
        else if (value instanceof CosmosObject)
            setAsObject((CosmosObject) value);
        else
            setAsString("" + value);
    }

    public Date getAsDate() {
        return CosmosUtils.daysToDate(Integer.parseInt(fvalue));
    }

    // Dates are stored as the number of days since 1904-01-01
    public void setAsDate(Date value) {
        Calendar start = Calendar.getInstance();
        start.set(1904, 0, 1, 0, 0, 0);
        fvalue = CosmosUtils.daysBetween(start.getTime(), value) + "";
    }

    // Times are stored as the number of seconds since midnight
    public Date getAsTime() {
        int total = Integer.parseInt(fvalue);
        int h = total / 3600;
        int m = (total / 60) % 60;
        int s = total % 60;
        // Year 4 and month 0 mean 1 January 1904 in this Date constructor; 3725 seconds gives
        // 01:02:05 on that day.
        return new Date(4, 0, 1, h, m, s);
    }

    public void setAsTime(Date value) {
        // Uses the local-time clock fields and drops the date, so 01:02:05 on any day stores
        // "3725".
        fvalue = ((value.getHours() * 60 + value.getMinutes()) * 60 + value.getSeconds()) + "";
    }

    private void setAsObject(CosmosObject value) {
        fobject = value;
        fvalue = "";
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ScrVar)) {
            return false;
        }
        ScrVar sobj = (ScrVar) obj;
        // An object value never equals a plain value, even when the string sides match.
        if (getIsObject() && sobj.getIsObject()) {
            return fobject.equals(sobj.fobject);
        }
        if (!getIsObject() && !sobj.getIsObject()) {
            return fvalue.equals(sobj.fvalue);
        }
        return false;
    }
}
