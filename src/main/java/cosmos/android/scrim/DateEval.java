/*
 * Implements the script date and time functions, each taking its arguments as raw expression text
 * that `baseProc` splits with `getParam` and evaluates into `ScrVar` values. Every function can be
 * reached two ways: by name through the registry filled in `registerFunctions`, or through the
 * string dispatch in `evaluateFunction`. Results are fresh `ScrVar` objects carrying dates, times,
 * strings, integers or epoch milliseconds. Calendar work uses `Calendar.getInstance()`, so it
 * follows the device's default time zone. Most functions return null when a required leading
 * argument is missing.
 */
package cosmos.android.scrim;

import android.text.format.DateFormat;

import cosmos.android.CosmosUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date function evaluator.
 */
public class DateEval implements FnEval {

    /**
     * Binds each script name to its evaluator. The names must stay identical to the strings tested
     * in `evaluateFunction`, or the two lookup paths will disagree.
     */
    @Override
    public void registerFunctions(FnRegistry registry) {
        registry.register("date", this::evaluateDate);
        registry.register("datetostr", this::evaluateDatetostr);
        registry.register("parsedate", this::evaluateParsedate);
        registry.register("now", this::evaluateNow);
        registry.register("time", this::evaluateTime);
        registry.register("timetostr", this::evaluateTimetostr);
        registry.register("today", this::evaluateToday);
        registry.register("weekday", this::evaluateWeekday);
        registry.register("datemillis", this::evaluateDatemillis);
    }

    /**
     * Dispatches by exact, case-sensitive name match. Any name not listed returns null, which lets
     * the caller try other evaluators or treat the function as unknown.
     */
    @Override
    public ScrVar evaluateFunction(ScrBaseProc baseProc, String oper, String params) {
        if (oper.equals("date")) {
            return this.evaluateDate(baseProc, params);
        } else if (oper.equals("datetostr")) {
            return this.evaluateDatetostr(baseProc, params);
        } else if (oper.equals("parsedate")) {
            return this.evaluateParsedate(baseProc, params);
        } else if (oper.equals("now")) {
            return this.evaluateNow(baseProc, params);
        } else if (oper.equals("time")) {
            return this.evaluateTime(baseProc, params);
        } else if (oper.equals("timetostr")) {
            return this.evaluateTimetostr(baseProc, params);
        } else if (oper.equals("today")) {
            return this.evaluateToday(baseProc, params);
        } else if (oper.equals("weekday")) {
            return this.evaluateWeekday(baseProc, params);
        } else if (oper.equals("datemillis")) {
            return this.evaluateDatemillis(baseProc, params);
        } else {
            return null;
        }
    }

    /**
     * Builds epoch milliseconds from a date plus optional hour, minute, second and millisecond
     * arguments. The year, month and day come from the date, and the clock fields are replaced.
     */
    private ScrVar evaluateDatemillis(ScrBaseProc baseProc, String params) {
        Date oDate;
        int iHour;
        int iMinute;
        int iSecond;
        int iMillis;

        ScrVar sResult = null;
        String oExpr0 = baseProc.getParam(params, 0);
        String oExpr1;
        String oExpr2;
        String oExpr3;
        String oExpr4;
        Calendar cRec;

        // Without a date argument nothing is computed, and the result stays null.
        if (!oExpr0.equals("")) {
            oDate = baseProc.evaluate(oExpr0).getAsDate();
            oExpr1 = baseProc.getParam(params, 1);
            // The arguments cascade: a missing argument zeroes itself and every later field, even
            // if a later argument was given. For example, `datemillis(d, 14)` gives 14:00:00.000
            // on the day of `d`.
            if (!oExpr1.equals("")) {
                iHour = baseProc.evaluate(oExpr1).getAsInteger();
                oExpr2 = baseProc.getParam(params, 2);
                if (!oExpr2.equals("")) {
                    iMinute = baseProc.evaluate(oExpr2).getAsInteger();
                    oExpr3 = baseProc.getParam(params, 3);
                    if (!oExpr3.equals("")) {
                        iSecond = baseProc.evaluate(oExpr3).getAsInteger();
                        oExpr4 = baseProc.getParam(params, 4);
                        if (!oExpr4.equals("")) {
                            iMillis = baseProc.evaluate(oExpr4).getAsInteger();
                        } else {
                            iMillis = 0;
                        }
                    } else {
                        iSecond = 0;
                        iMillis = 0;
                    }
                } else {
                    iMinute = 0;
                    iSecond = 0;
                    iMillis = 0;
                }
            } else {
                iHour = 0;
                iMinute = 0;
                iSecond = 0;
                iMillis = 0;
            }

            // A new Calendar starts at the current instant, so `setTime` must run before the field
            // overrides. Otherwise the overrides would apply to today instead of to `oDate`.
            cRec = Calendar.getInstance();
            cRec.setTime(oDate);	//The date we are converting
            cRec.set(Calendar.HOUR_OF_DAY, iHour);
            cRec.set(Calendar.MINUTE, iMinute);
            cRec.set(Calendar.SECOND, iSecond);
            cRec.set(Calendar.MILLISECOND, iMillis);

            // The result is the raw long millisecond count, not a date-typed `ScrVar`.
            sResult = new ScrVar(cRec.getTimeInMillis());
        }

        return sResult;
    }

    /**
     * Builds a date from year, month and day. All three arguments are required, and if any is
     * missing the result is null.
     */
    private ScrVar evaluateDate(ScrBaseProc baseProc, String params) {
        int iYear;
        int iMonth;
        int iDay;
        Date oDate;

        ScrVar sResult = null;
        String oExpr0 = baseProc.getParam(params, 0);
        String oExpr1;
        String oExpr2;
        Calendar cRec;

        if (!oExpr0.equals("")) {
            iYear = baseProc.evaluate(oExpr0).getAsInteger();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                iMonth = baseProc.evaluate(oExpr1).getAsInteger();
                oExpr2 = baseProc.getParam(params, 2);
                if (!oExpr2.equals("")) {
                    iDay = baseProc.evaluate(oExpr2).getAsInteger();

                    cRec = Calendar.getInstance();
                    // Script months are 1-based and `Calendar` months are 0-based, hence the
                    // subtraction; month 3 becomes index 2, which is March. Hour, minute and
                    // second are set to midnight.
                    cRec.set(iYear, iMonth - 1, iDay, 0, 0, 0);
                    oDate = cRec.getTime();

                    sResult = new ScrVar("");
                    sResult.setAsDate(oDate);
                }
            }
        }

        return sResult;
    }

    /**
     * Formats a date as text with `CosmosUtils.formatDate`. The pattern defaults to `dd/MM/yyyy`
     * when the second argument is absent. A missing first argument yields null.
     */
    private ScrVar evaluateDatetostr(ScrBaseProc baseProc, String params) {
        ScrVar sResult = null;
        String oExpr0 = baseProc.getParam(params, 0);
        String oExpr1;
        String sFormat = "dd/MM/yyyy";

        if (!oExpr0.equals("")) {
            Date dVal = baseProc.evaluate(oExpr0).getAsDate();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                sFormat = baseProc.evaluate(oExpr1).getAsString();
            }

            sResult = new ScrVar("");
            sResult.setAsString(CosmosUtils.formatDate(dVal, sFormat));
        }
        return sResult;
    }

    /**
     * Parses the evaluated string of the first argument with `CosmosUtils.parseDate` and wraps
     * whatever it returns. Without an argument the result is null.
     */
    private ScrVar evaluateParsedate(ScrBaseProc baseProc, String params) {
        ScrVar sResult = null;
        String oExpr0 = baseProc.getParam(params, 0);

        if (!oExpr0.equals("")) {
            Date dResult = CosmosUtils.parseDate(baseProc.evaluate(oExpr0).getAsString());
            sResult = new ScrVar(dResult);
        }
        return sResult;
    }

    /**
     * Ignores its parameters and returns the current instant marked as a time value (`setAsTime`),
     * unlike `today`, which marks it as a date.
     */
    @SuppressWarnings("unused")
	private ScrVar evaluateNow(ScrBaseProc baseProc, String params) {
        Date oDate;
        ScrVar sResult;

        oDate = new Date();
        sResult = new ScrVar("");
        sResult.setAsTime(oDate);

        return sResult;
    }

    /**
     * Builds a time-of-day value from hour, minute and second, all three required. The value is
     * stored with `setAsTime`.
     */
    private ScrVar evaluateTime(ScrBaseProc baseProc, String params) {
        int iHour;
        int iMinute;
        int iSecond;
        Date oDate;

        ScrVar sResult = null;
        String oExpr0 = baseProc.getParam(params, 0);
        String oExpr1;
        String oExpr2;
        Calendar cRec;

        if (!oExpr0.equals("")) {
            iHour = baseProc.evaluate(oExpr0).getAsInteger();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                iMinute = baseProc.evaluate(oExpr1).getAsInteger();
                oExpr2 = baseProc.getParam(params, 2);
                if (!oExpr2.equals("")) {
                    iSecond = baseProc.evaluate(oExpr2).getAsInteger();

                    // The calendar keeps today's date and current milliseconds; only hour, minute
                    // and second are overwritten.
                    cRec = Calendar.getInstance();
                    cRec.set(Calendar.HOUR_OF_DAY, iHour);
                    cRec.set(Calendar.MINUTE, iMinute);
                    cRec.set(Calendar.SECOND, iSecond);
                    oDate = cRec.getTime();

                    sResult = new ScrVar("");
                    sResult.setAsTime(oDate);
                }
            }
        }

        return sResult;
    }

    /**
     * Renders a time value with Android's `DateFormat` as two-digit hour, minute and second
     * separated by colons. A missing argument gives null.
     */
    private ScrVar evaluateTimetostr(ScrBaseProc baseProc, String params) {
        ScrVar sResult = null;
        String oExpr0 = baseProc.getParam(params, 0);

        if (!oExpr0.equals("")) {
            Date dVal = baseProc.evaluate(oExpr0).getAsTime();

            sResult = new ScrVar("");
            sResult.setAsString(DateFormat.format("kk:mm:ss", dVal).toString());
        }
        return sResult;
    }

    /**
     * Ignores its parameters and returns the current instant marked as a date.
     */
    @SuppressWarnings("unused")
	private ScrVar evaluateToday(ScrBaseProc baseProc, String params) {
        Date oDate;
        ScrVar sResult;

        oDate = new Date();
        sResult = new ScrVar("");
        sResult.setAsDate(oDate);

        return sResult;
    }

    /**
     * Returns the weekday of a date as a single bit flag, so callers can test it against a
     * combined mask of days.
     */
    private ScrVar evaluateWeekday(ScrBaseProc baseProc, String params) {
        ScrVar sResult = null;
        String oExpr0 = baseProc.getParam(params, 0);

        if (!oExpr0.equals("")) {
            Date dVal = baseProc.evaluate(oExpr0).getAsDate();

            sResult = new ScrVar("");
            Calendar c = Calendar.getInstance();

            c.setTime(dVal);	//The date we are converting

            // `Calendar.DAY_OF_WEEK` runs from 1 for Sunday to 7 for Saturday, and the chain below
            // maps each day d to 2^(d-1). Sunday gives 1, Monday 2, Tuesday 4, and so on up to
            // Saturday at 64. Masks like Monday|Friday = 2|32 = 34 can then be matched with a
            // bitwise AND.
            int iVal = c.get(Calendar.DAY_OF_WEEK);

            //Translate to internal format
            if (iVal == 1) {
                sResult.setAsInteger(1);
            } else if (iVal == 2) {
                sResult.setAsInteger(2);
            } else if (iVal == 3) {
                sResult.setAsInteger(4);
            } else if (iVal == 4) {
                sResult.setAsInteger(8);
            } else if (iVal == 5) {
                sResult.setAsInteger(16);
            } else if (iVal == 6) {
                sResult.setAsInteger(32);
            } else if (iVal == 7) {
                sResult.setAsInteger(64);
            }
        }

        return sResult;
    }

}
