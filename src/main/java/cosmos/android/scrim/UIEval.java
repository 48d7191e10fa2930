/*
 * Exposes the script functions that drive the Android user interface: forms, charts, combo boxes,
 * text fields, canvases, dialogs and progress windows. registerFunctions binds 35 lowercase names
 * to private handlers, and evaluateFunction reaches the same handlers through a chain of name
 * comparisons. Each handler reads positional arguments as source text with p.getParam(fParams, i),
 * treats an empty string as an absent argument, evaluates the arguments that are present with
 * p.evaluate, and unwraps CosmosNativeObject or CosmosControlObject values to get the Android view
 * or activity. Most view changes are posted with runOnUiThread, so the script thread returns
 * before the change is applied. The current activity held by the FormControl singleton is state
 * shared between setactiveform, activeform, showcalc and showpopuplist.
 */
package cosmos.android.scrim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosControlObject;
import cosmos.android.dataacess.CosmosDataSet;
import cosmos.android.dataacess.CosmosList;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.service.CosmosPullService;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosCalc;
import cosmos.android.ui.CosmosChart;
import cosmos.android.ui.CosmosCombobox;
import cosmos.android.ui.CosmosCtrl;
import cosmos.android.ui.CosmosMemoOptions;
import cosmos.android.ui.CosmosPopupList;
import cosmos.android.ui.CosmosProgress;
import cosmos.android.ui.CosmosStyleSheet;
import cosmos.android.ui.FormCanvas;
import cosmos.android.ui.FormCommands;
import cosmos.android.ui.FormControl;
import cosmos.android.ui.FormList;

import java.io.File;
import java.util.ArrayList;

public class UIEval implements FnEval {
    @Override
    public void registerFunctions(FnRegistry f) {
        // The names registered here are the same 35 names tested in evaluateFunction, in the same
        // order. A function added to one list must also be added to the other, or the two lookup
        // paths will behave differently.
        f.register("activeform", this::evaluateActiveform);
        f.register("applystyles", this::evaluateApplystyles);
        f.register("chartaddseq", this::evaluateChartaddseq);
        f.register("chartclear", this::evaluateChartclear);
        f.register("chartsetdata", this::evaluateChartsetdata);
        f.register("chartsetdatafromdb", this::evaluateChartsetdatafromdb);
        f.register("chartsetlabel", this::evaluateChartsetlabel);
        f.register("chartsetxvalues", this::evaluateChartsetxvalues);
        f.register("clearcanvas", this::evaluateClearcanvas);
        f.register("closeform", this::evaluateCloseform);
        f.register("disableobj", this::evaluateDisableobj);
        f.register("enableobj", this::evaluateEnableobj);
        f.register("fillcombo", this::evaluateFillcombo);
        f.register("fillcombofromdb", this::evaluateFillcombofromdb);
        f.register("getobjvalue", this::evaluateGetobjvalue);
        f.register("getselcombobox", this::evaluateGetselcombobox);
        f.register("gotoform", this::evaluateGotoform);
        f.register("inputdialog", this::evaluateInputdialog);
        f.register("inserttext", this::evaluateInserttext);
        f.register("refreshgrid", this::evaluateRefreshgrid);
        f.register("savecanvas", this::evaluateSavecanvas);
        f.register("setactiveform", this::evaluateSetactiveform);
        f.register("setfocus", this::evaluateSetfocus);
        f.register("setobjvalue", this::evaluateSetobjvalue);
        f.register("setselcombobox", this::evaluateSetselcombobox);
        f.register("settextselection", this::evaluateSettextselection);
        f.register("showcalc", this::evaluateShowcalc);
        f.register("showdialog", this::evaluateShowdialog);
        f.register("showhideobj", this::evaluateShowhideobj);
        f.register("showpopuplist", this::evaluateShowpopuplist);
        f.register("taskexec", this::evaluateTaskexec);
        f.register("updatecommands", this::evaluateUpdatecommands);
        f.register("updaterow", this::evaluateUpdaterow);
        f.register("waitclose", this::evaluateWaitclose);
        f.register("waitshow", this::evaluateWaitshow);
    }    

    @Override
    public ScrVar evaluateFunction(ScrBaseProc p, String fName, String fParams) {
        // Each call compares the name against every entry in turn until one matches, so names are
        // case-sensitive and must arrive in lowercase.
        if (fName.equals("activeform"))
            return (evaluateActiveform(p, fParams));
        if (fName.equals("applystyles"))
            return (evaluateApplystyles(p, fParams));
        if (fName.equals("chartaddseq"))
            return (evaluateChartaddseq(p, fParams));
        if (fName.equals("chartclear"))
            return (evaluateChartclear(p, fParams));
        if (fName.equals("chartsetdata"))
            return (evaluateChartsetdata(p, fParams));
        if (fName.equals("chartsetdatafromdb"))
            return (evaluateChartsetdatafromdb(p, fParams));
        if (fName.equals("chartsetlabel"))
            return (evaluateChartsetlabel(p, fParams));
        if (fName.equals("chartsetxvalues"))
            return (evaluateChartsetxvalues(p, fParams));
        if (fName.equals("clearcanvas"))
            return (evaluateClearcanvas(p, fParams));
        if (fName.equals("closeform"))
            return (evaluateCloseform(p, fParams));
        if (fName.equals("disableobj"))
            return (evaluateDisableobj(p, fParams));
        if (fName.equals("enableobj"))
            return (evaluateEnableobj(p, fParams));
        if (fName.equals("fillcombo"))
            return (evaluateFillcombo(p, fParams));
        if (fName.equals("fillcombofromdb"))
            return (evaluateFillcombofromdb(p, fParams));
        if (fName.equals("getobjvalue"))
            return (evaluateGetobjvalue(p, fParams));
        if (fName.equals("getselcombobox"))
            return (evaluateGetselcombobox(p, fParams));
        if (fName.equals("gotoform"))
            return (evaluateGotoform(p, fParams));
        if (fName.equals("inputdialog"))
            return (evaluateInputdialog(p, fParams));
        if (fName.equals("inserttext"))
            return (evaluateInserttext(p, fParams));
        if (fName.equals("refreshgrid"))
            return (evaluateRefreshgrid(p, fParams));
        if (fName.equals("savecanvas"))
            return (evaluateSavecanvas(p, fParams));
        if (fName.equals("setactiveform"))
            return (evaluateSetactiveform(p, fParams));
        if (fName.equals("setfocus"))
            return (evaluateSetfocus(p, fParams));
        if (fName.equals("setobjvalue"))
            return (evaluateSetobjvalue(p, fParams));
        if (fName.equals("setselcombobox"))
            return (evaluateSetselcombobox(p, fParams));
        if (fName.equals("settextselection"))
            return (evaluateSettextselection(p, fParams));
        if (fName.equals("showcalc"))
            return (evaluateShowcalc(p, fParams));
        if (fName.equals("showdialog"))
            return (evaluateShowdialog(p, fParams));
        if (fName.equals("showhideobj"))
            return (evaluateShowhideobj(p, fParams));
        if (fName.equals("showpopuplist"))
            return (evaluateShowpopuplist(p, fParams));
        if (fName.equals("taskexec"))
            return (evaluateTaskexec(p, fParams));
        if (fName.equals("updatecommands"))
            return (evaluateUpdatecommands(p, fParams));
        if (fName.equals("updaterow"))
            return (evaluateUpdaterow(p, fParams));
        if (fName.equals("waitclose"))
            return (evaluateWaitclose(p, fParams));
        if (fName.equals("waitshow"))
            return (evaluateWaitshow(p, fParams));
        // Null here means the name is not one of this evaluator's functions. Several handlers also
        // return null when arguments are missing, so a null result alone does not show which case
        // occurred.
        return null;
    }
    
    /*
     *   ================= As funções de avaliação começam aqui .... ====================
     */
    
    // setactiveform(form)
    private ScrVar evaluateSetactiveform(ScrBaseProc p, String fParams) {
        // The result is always 0, whether or not a form was given.
        ScrVar ret = new ScrVar(0);
        Activity form;
        String sForm = p.getParam(fParams, 0);
        // With no argument nothing changes and the previous current activity stays in place.
        if (!sForm.equals("")) {
            // The argument must evaluate to a CosmosNativeObject wrapping an Activity. Any other
            // value fails the casts with ClassCastException.
            CosmosNativeObject cnaForm = (CosmosNativeObject) p.evaluate(sForm).getAsObject();
            form = (Activity) cnaForm.getNativeObject();
            // This runs directly on the script thread, not on the UI thread. Later activeform,
            // showcalc and showpopuplist calls read this activity.
            FormControl.getInstance().setCurrentActivity(form);
        }
        return ret;
    }

    // activeform()
    private ScrVar evaluateActiveform(ScrBaseProc p, String fParams) {
        Activity form;
        // Returns whatever activity FormControl currently holds, wrapped so scripts can pass it
        // back to other functions such as closeform.
        form = FormControl.getInstance().getCurrentActivity();
        return new ScrVar(new CosmosNativeObject(form));
    }

    // applystyles(obj, stylename)
    private ScrVar evaluateApplystyles(ScrBaseProc p, String fParams) {
        final View v;
        final String cssName;
        CosmosNativeObject cnaCtrl;

        // Returns null unless the control and the style name are both given, the control lives in
        // a CosmosBaseForm, and that form has a style sheet. In that case it returns true.
        String sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            cnaCtrl = (CosmosNativeObject) p.evaluate(sCtrl).getAsObject();
            String sCss = p.getParam(fParams, 1);
            if (!sCss.equals("")) {
                cssName = p.evaluate(sCss).getAsString();
                v = ((CosmosControlObject) cnaCtrl.getNativeObject()).getControlObj();
                // The form is found through the view's context, so the view must have been created
                // with its activity as context for the cast to succeed.
                Activity form = (Activity) v.getContext();
                if (form instanceof CosmosBaseForm) {
                    CosmosBaseForm frm = (CosmosBaseForm) form;
                    final CosmosStyleSheet css = frm.getCosmosStyleSheet();
                    if (css != null) {
                        // Styling is queued on the UI thread. A true result means the request was
                        // queued, not that the style has been applied.
                        frm.runOnUiThread(new Runnable() {
                            public void run() {
                                css.apply(v, cssName);
                            }
                        });
                        return new ScrVar(true);
                    }
                }
            }
        }
        return null;
    }

    // chartaddseq(chart, firstcolaslabel, values)
    private ScrVar evaluateChartaddseq(ScrBaseProc p, String fParams) {
        // Starts as false and becomes true only once all three arguments are present and the
        // update is queued.
        ScrVar ret = new ScrVar(false);
        CosmosControlObject cco;
        String sChart = p.getParam(fParams, 0);
        if (!sChart.equals("")) {
            // Unlike most handlers, the chart argument is cast straight to CosmosControlObject
            // without unwrapping a CosmosNativeObject.
            cco = (CosmosControlObject) p.evaluate(sChart).getAsObject();
            final CosmosChart chart = (CosmosChart) cco.getControlObj();
            String s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                final boolean firstColAsLabel = p.evaluate(s).getAsBoolean();
                s = p.getParam(fParams, 2);
                if (!s.equals("")) {
                    // The third argument must wrap a CosmosList. The runnable reads this list when
                    // it runs on the UI thread, not at the moment of this call.
                    final CosmosList lvals = (CosmosList) ((CosmosNativeObject) p.evaluate(s).getAsObject()).getNativeObject();
                    ((CosmosBaseForm) chart.getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            chart.addValues(firstColAsLabel, lvals);
                        }
                    });
                    ret.setAsBoolean(true);
                }
            }
        }
        return ret;
    }

    // chartclear(chart)
    private ScrVar evaluateChartclear(ScrBaseProc p, String fParams) {
        // Returns true as soon as the clear is queued, and false only when the chart argument is
        // missing.
        ScrVar ret = new ScrVar(false);
        CosmosControlObject cco;
        String sChart = p.getParam(fParams, 0);
        if (!sChart.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sChart).getAsObject();
            final CosmosChart chart = (CosmosChart) cco.getControlObj();
            ((CosmosBaseForm) chart.getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    chart.clear();
                }
            });
            ret.setAsBoolean(true);
        }
        return ret;
    }

    // chartsetdata(chart, firstColAsLabel, firstRowAsXVals, values)
    private ScrVar evaluateChartsetdata(ScrBaseProc p, String fParams) {
        // All four arguments are required. Leaving any of them empty skips the update and keeps
        // the false result.
        ScrVar ret = new ScrVar(false);
        CosmosControlObject cco;
        String sChart = p.getParam(fParams, 0);
        if (!sChart.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sChart).getAsObject();
            final CosmosChart chart = (CosmosChart) cco.getControlObj();
            String s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                final boolean firstColAsLabel = p.evaluate(s).getAsBoolean();
                s = p.getParam(fParams, 2);
                if (!s.equals("")) {
                    final boolean firstRowAsXVals = p.evaluate(s).getAsBoolean();
                    s = p.getParam(fParams, 3);
                    if (!s.equals("")) {
                        final CosmosList lvals = (CosmosList) ((CosmosNativeObject) p.evaluate(s).getAsObject()).getNativeObject();
                        ((CosmosBaseForm) chart.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                chart.setData(firstColAsLabel, firstRowAsXVals, lvals);
                            }
                        });
                        ret.setAsBoolean(true);
                    }
                }
            }
        }
        return ret;
    }

    // chartsetdatafromdb(chart, firstColAsLabel, lxs, ds)
    private ScrVar evaluateChartsetdatafromdb(ScrBaseProc p, String fParams) {
        // Reads rows from a dataset into the chart on the UI thread. It returns true once that
        // work is queued, and false if any argument text is missing.
        ScrVar ret = new ScrVar(false);
        CosmosControlObject cco;
        String sChart = p.getParam(fParams, 0);
        if (!sChart.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sChart).getAsObject();
            final CosmosChart chart = (CosmosChart) cco.getControlObj();
            String s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                final boolean firstColAsLabel = p.evaluate(s).getAsBoolean();
                s = p.getParam(fParams, 2);
                // The x-values argument must be present as text, but it may evaluate to a null
                // object. In that case column names are used as x values instead.
                if (!s.equals("")) {
                    CosmosList lx;
                    CosmosNativeObject cnaCds;
                    ScrVar varCds = p.evaluate(s);
                    // Both the evaluation result and its object are checked for null, so either
                    // case leads to the column-name fallback.
                    if ((varCds != null) && (varCds.getAsObject() != null)) {
                        cnaCds = (CosmosNativeObject) varCds.getAsObject();
                        lx = (CosmosList) cnaCds.getNativeObject();
                    } else
                        lx = null;
                    // The chosen list is copied into a final variable so the anonymous runnable
                    // can capture it.
                    final CosmosList lxs = lx;
                    s = p.getParam(fParams, 3);
                    if (!s.equals("")) {
                        CosmosNativeObject cna = (CosmosNativeObject) p.evaluate(s).getAsObject();
                        // The fourth argument must wrap a CosmosDataSet. Its cursor position is
                        // consumed by the runnable.
                        final CosmosDataSet dataset = (CosmosDataSet) cna.getNativeObject();
                        ((CosmosBaseForm) chart.getContext()).runOnUiThread(new Runnable() {
                            // The whole dataset walk happens on the UI thread, inside this
                            // runnable, after the handler has already returned true.
                            public void run() {
                                // The chart is emptied first, so the dataset's rows replace any
                                // sequences it already holds.
                                chart.clear();
                                CosmosList lvals = new CosmosList();
                                int iCol;
                                // Iteration starts at the dataset's current position, not at the
                                // first row, and stops at end of data. The dataset is left at its
                                // end afterwards.
                                while (!dataset.isEof()) {
                                    // The same list object is cleared and refilled for each row
                                    // before it is handed to addValues.
                                    lvals.clear();
                                    // Field values use 1-based indexes while the loop counter is
                                    // 0-based. For a cursor with three columns, iCol 0, 1, 2 reads
                                    // fields 1, 2, 3.
                                    for (iCol = 0; iCol < dataset.getCursor().getColumnCount(); iCol++) {
                                        Object dbValue = dataset.getFieldValue(iCol + 1);
                                        // A null database value becomes an empty string, so each
                                        // row keeps one entry per column.
                                        if (dbValue == null)
                                            lvals.insert(new ScrVar(""));
                                        else
                                            lvals.insert(new ScrVar(dbValue));
                                    }
                                    // Each dataset row becomes one chart sequence. When
                                    // firstColAsLabel is true, the first entry serves as its
                                    // label.
                                    chart.addValues(firstColAsLabel, lvals);
                                    dataset.next();
                                }
                                // An explicit x-values list takes priority over the column-name
                                // fallback.
                                if (lxs != null) {
                                    chart.setXValues(lxs);
                                } else {
                                    // The row list is reused to build x values from the column
                                    // names. Column 0 is skipped when it holds labels. For
                                    // example, with columns name, jan, feb and firstColAsLabel
                                    // true, the x values are jan, feb; with it false, they are
                                    // name, jan, feb.
                                    lvals.clear();
                                    for (iCol = 0; iCol < dataset.getCursor().getColumnCount(); iCol++) {
                                        if ((iCol > 0) || (!firstColAsLabel))
                                            lvals.insert(new ScrVar(dataset.getCursor().getColumnName(iCol)));
                                    }
                                    chart.setXValues(lvals);
                                }
                            }
                        });
                        // True means the work was queued. Errors raised inside the runnable do not
                        // reach this result.
                        ret.setAsBoolean(true);
                    }
                }
            }
        }
        return ret;
    }

    // chartsetlabel(chart, i, s)
    private ScrVar evaluateChartsetlabel(ScrBaseProc p, String fParams) {
        // Returns the label text on success and null when any argument is missing.
        CosmosControlObject cco;
        String sChart = p.getParam(fParams, 0);
        if (!sChart.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sChart).getAsObject();
            final CosmosChart chart = (CosmosChart) cco.getControlObj();
            String si = p.getParam(fParams, 1);
            if (!si.equals("")) {
                // The index selects which sequence receives the label through setSeqLabel.
                final int i = (int) p.evaluate(si).getAsInteger();
                String ss = p.getParam(fParams, 2);
                if (!ss.equals("")) {
                    final String s = p.evaluate(ss).getAsString();
                    ((CosmosBaseForm) chart.getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            chart.setSeqLabel(i, s);
                        }
                    });
                    // The evaluated label is echoed back to the script, while the chart update is
                    // still pending on the UI thread.
                    return new ScrVar(s);
                }
            }
        }
        return null;
    }

    // chartsetxvalues(chart, values)
    private ScrVar evaluateChartsetxvalues(ScrBaseProc p, String fParams) {
        // Returns true once the x-values update is queued, and false if either argument is
        // missing.
        ScrVar ret = new ScrVar(false);
        CosmosControlObject cco;
        String sChart = p.getParam(fParams, 0);
        if (!sChart.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sChart).getAsObject();
            final CosmosChart chart = (CosmosChart) cco.getControlObj();
            String s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                // The second argument must wrap a CosmosList. It is read when the runnable
                // executes.
                final CosmosList lxvals = (CosmosList) ((CosmosNativeObject) p.evaluate(s).getAsObject()).getNativeObject();
                ((CosmosBaseForm) chart.getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        chart.setXValues(lxvals);
                    }
                });
                ret.setAsBoolean(true);
            }
        }
        return ret;
    }

    // clearcanvas(canvas)
    private ScrVar evaluateClearcanvas(ScrBaseProc p, String fParams) {
        final FormCanvas ffrm;
        // The result is true even when no canvas argument is given, so scripts cannot use it to
        // tell whether anything was cleared.
        ScrVar ret = new ScrVar(true);
        String s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            ScrVar var = p.evaluate(s);
            CosmosNativeObject cnaFrm = (CosmosNativeObject) var.getAsObject();
            // The native object must be a FormCanvas. That same form is used as the activity whose
            // UI thread performs the clear.
            ffrm = (FormCanvas) cnaFrm.getNativeObject();
            ffrm.runOnUiThread(new Runnable() {
                public void run() {
                    ffrm.clearCanvas();
                }
            });
        }
        return ret;
    }

    // CloseForm(form)
    private ScrVar evaluateCloseform(ScrBaseProc p, String fParams) {
        final Activity form;
        // Always returns 0. Finishing the activity is posted to its own UI thread, so the form is
        // still open when this handler returns.
        ScrVar ret = new ScrVar(0);
        String sForm = p.getParam(fParams, 0);
        if (!sForm.equals("")) {
            CosmosNativeObject cnaFrmToClose = (CosmosNativeObject) p.evaluate(sForm).getAsObject();
            form = (Activity) cnaFrmToClose.getNativeObject();
            form.runOnUiThread(new Runnable() {
                public void run() {
                    form.finish();
                }
            });
        }
        return ret;
    }

    // disableobj(obj)
    private ScrVar evaluateDisableobj(ScrBaseProc p, String fParams) {
        // Turns off editing for a control. Always returns 0, and does nothing when the argument is
        // missing.
        final CosmosObject ctrl;
        ScrVar ret = new ScrVar(0);
        String sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            // The evaluated object is treated as a CosmosControlObject whose view context is a
            // CosmosBaseForm. Other values fail the casts.
            ctrl = p.evaluate(sCtrl).getAsObject();
            ((CosmosBaseForm) ((CosmosControlObject) ctrl).getControlObj().getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    ((CosmosControlObject) ctrl).setEditable(false);
                }
            });
        }
        return ret;
    }

    // enableobj(obj)
    private ScrVar evaluateEnableobj(ScrBaseProc p, String fParams) {
        // Mirrors disableobj with setEditable(true). The change is queued on the control's form UI
        // thread.
        final CosmosObject ctrl;
        ScrVar ret = new ScrVar(0);
        String sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            // The same cast rules apply as in disableobj: a CosmosControlObject whose view context
            // is a CosmosBaseForm.
            ctrl = p.evaluate(sCtrl).getAsObject();
            ((CosmosBaseForm) ((CosmosControlObject) ctrl).getControlObj().getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    ((CosmosControlObject) ctrl).setEditable(true);
                }
            });
        }
        return ret;
    }

    // fillcombo(combo, items, delim)
    private ScrVar evaluateFillcombo(ScrBaseProc p, String fParams) {
        // Replaces a control's choices with items split from one string. Always returns 0, and
        // does nothing if the control or items argument is missing.
        String items;
        final String fsep;
        ScrVar ret = new ScrVar(0);
        String sCombo = p.getParam(fParams, 0);
        if (!sCombo.equals("")) {
            final CosmosControlObject combobox = (CosmosControlObject) p.evaluate(sCombo).getAsObject();
            // Verifica se existe o parâmetro items
            String tmp = p.getParam(fParams, 1);
            if (!tmp.equals("")) {
                items = p.evaluate(tmp).getAsString();
                // Verifica se existe o parâmetro delim
                tmp = p.getParam(fParams, 2);
                if (!tmp.equals("")) {
                    fsep = p.evaluate(tmp).getAsString();
                } else {
                    // Without a delimiter argument, items are separated by newlines.
                    fsep = "\n";
                }
                // Altera os items do combobox na UI thread
                ((CosmosBaseForm) combobox.getControlObj().getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // Only CosmosCombobox and CosmosMemoOptions controls are filled; other
                        // control types are silently left unchanged. For the memo branch the
                        // delimiter is first replaced literally with newlines, so items "a;b" with
                        // delimiter ";" give options a and b.
                        if (combobox.getControlObj() instanceof CosmosCombobox) {
                            // String.split treats fsep as a regular expression, so the delimiter
                            // the script passes is matched as a pattern, not as literal text.
                            CosmosCtrl.setComboboxItems((CosmosCombobox) combobox.getControlObj(), items.split(fsep));
                        } else if (combobox.getControlObj() instanceof CosmosMemoOptions) {
                            ((CosmosMemoOptions) combobox.getControlObj()).setOptions(items.replace(fsep, "\n").split("\n"));
                        }
                    }
                });
            }
        }
        return ret;
    }

    // fillcombofromdb(obj, db, col_key)
    private ScrVar evaluateFillcombofromdb(ScrBaseProc p, String fParams) {
        // Fills a control's options from a dataset and returns how many records were added, or 0
        // when the control or dataset argument is missing.
        String s;
        ScrVar ret = new ScrVar(0);
        s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            final CosmosControlObject ctrl = (CosmosControlObject) p.evaluate(s).getAsObject();
            String sb = p.getParam(fParams, 1);
            if (!sb.equals("")) {
                // The second argument must wrap a CosmosDataSet. The cast at the CosmosDataSet
                // line enforces this.
                CosmosObject bb = p.evaluate(sb).getAsObject();
                String sCol = p.getParam(fParams, 2);
                String colKey;
                // An absent column argument passes an empty key to setOptionsFromDB.
                if (!sCol.equals("")) {
                    colKey = p.evaluate(sCol).getAsString();
                } else {
                    colKey = "";
                }
                CosmosDataSet cds = (CosmosDataSet) ((CosmosNativeObject) bb).getNativeObject();
                CosmosBaseForm frm = (CosmosBaseForm) ctrl.getControlObj().getContext();
                // This call runs directly on the script thread rather than being posted to the UI
                // thread, unlike most control updates in this class.
                int rr = ctrl.setOptionsFromDB(cds, colKey);
                // Seta na variável de retorno a quantidade de registros adicionados
                ret.setAsInteger(rr);
            }
        }
        return ret;
    }

    // getobjvalue(obj)
    private ScrVar evaluateGetobjvalue(ScrBaseProc p, String fParams) {
        // Returns null when no control argument is given.
        CosmosControlObject cco;
        String sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sCtrl).getAsObject();
            // The control's current value is read synchronously on the script thread and wrapped
            // as a script value.
            return (new ScrVar(cco.getValue()));
        }
        return null;
    }

    // getselcombobox(combo)
    private ScrVar evaluateGetselcombobox(ScrBaseProc p, String fParams) {
        // Returns the control's selection wrapped as a script value, or null when no control
        // argument is given.
        CosmosControlObject cco;
        String sCombo = p.getParam(fParams, 0);
        if (!sCombo.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sCombo).getAsObject();
            return (new ScrVar(cco.getSelection()));
        }
        return null;
    }

    // GoToForm(iform)
    private ScrVar evaluateGotoform(ScrBaseProc p, String fParams) {
        // Always returns 0.
        int i;
        ScrVar varIform, ret = new ScrVar(0);
        String sIform = p.getParam(fParams, 0);
        if (!sIform.equals("")) {
            varIform = p.evaluate(sIform);
            // The evaluated value is used as a form index and passed to FormControl.goToForm
            // directly on the script thread.
            i = varIform.getAsInteger();
            FormControl.getInstance().goToForm(i);
        }
        return ret;
    }

    // InputDialog(title,prompt,valtype,multiline,defvalue):string
    private ScrVar evaluateInputdialog(ScrBaseProc p, String fParams) {
        // Stays null when the title, prompt or value type is missing, when the dialog returns
        // null, or when it throws. Scripts therefore get null in all these cases.
        ScrVar ret = null;
        String sMsg, sCap, sTitle, defValue;
        boolean multiLine = false;
        int valType;
        String s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            // Verifica o title
            sTitle = p.evaluate(s).getAsString();
            s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                // Verifica o prompt
                sCap = p.evaluate(s).getAsString();
                s = p.getParam(fParams, 2);
                if (!s.equals("")) {
                    // Verifica o tipo de conteúdo
                    valType = p.evaluate(s).getAsInteger();
                    s = p.getParam(fParams, 3);
                    // The multiline flag is optional and keeps its default of false when absent.
                    if (!s.equals(""))
                        // Verifica se a mensagem tem ou não várias linhas
                        multiLine = p.evaluate(s).getAsBoolean();
                    s = p.getParam(fParams, 4);
                    if (!s.equals(""))
                        // Verifica o valor default do prompt
                        defValue = p.evaluate(s).getAsString();
                    else
                        defValue = "";
                    try {
                        // Mostra o input dialog
                        sMsg = CosmosUtils.showInputDialog(sTitle, sCap, valType, multiLine, defValue);
                        if (sMsg != null)
                            ret = new ScrVar(sMsg);
                    } catch (Exception e) {
                        // Exceptions from the dialog are swallowed. They are logged with the
                        // argument text only when SysParams DebugMode is set, so in normal mode a
                        // failure looks the same as a null result.
                        if (SysParams.getInstance().DebugMode) {
                            Log.e("COSMOS.SCRIPT", e.getClass().getName() + " - " + 
                                e.getMessage() + ": executando " + fParams);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return ret;
    }

    // Inserttext(ctrl, text, selini, selfin)
    private ScrVar evaluateInserttext(ScrBaseProc p, String fParams) {
        // Replaces a range of an EditText's text with new text, or inserts the text when the range
        // is empty. Always returns null.
        String s;
        final String ftextToInsert;
        int selIni, selFin;
        String sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            // The control's view must be an EditText, otherwise the cast fails.
            final EditText edit = (EditText) (((CosmosControlObject) p.evaluate(sCtrl).getAsObject()).getControlObj());
            s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                ftextToInsert = p.evaluate(s).getAsString();
                // By default the range is the current selection. It is read here on the script
                // thread, not when the replacement runs.
                selIni = edit.getSelectionStart();
                selFin = edit.getSelectionEnd();
                s = p.getParam(fParams, 2);
                // A third argument collapses the range to that single position. inserttext(e, "x",
                // 2) becomes replace(2, 2, "x"), inserting at offset 2.
                if (!s.equals("")) {
                    selFin = p.evaluate(s).getAsInteger();
                    selIni = selFin;
                }
                s = p.getParam(fParams, 3);
                // A fourth argument sets the end of the range. inserttext(e, "x", 2, 5) replaces
                // the characters at offsets 2 through 4 with "x".
                if (!s.equals(""))
                    selFin = p.evaluate(s).getAsInteger();
                final int fselIni = selIni;
                final int fselFin = selFin;
                ((CosmosBaseForm) edit.getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        Editable ebl = edit.getEditableText();
                        // Editable.replace needs valid offsets within the text. Positions given by
                        // the script are not clamped here.
                        ebl.replace(fselIni, fselFin, ftextToInsert);
                    }
                });
            }
        }
        return null;
    }

    // RefreshGrid(list, keeppos)
    private ScrVar evaluateRefreshgrid(ScrBaseProc p, String fParams) {
        // Always returns 0. The native object must be a FormList, which is also the activity used
        // for posting.
        CosmosNativeObject cnaFrm;
        final FormList frm;
        ScrVar ret = new ScrVar(0);
        String sFrm = p.getParam(fParams, 0);
        if (!sFrm.equals("")) {
            cnaFrm = (CosmosNativeObject) p.evaluate(sFrm).getAsObject();
            frm = (FormList) cnaFrm.getNativeObject();
            String sTmp = p.getParam(fParams, 1);
            // When keeppos is given it is passed on as the keep-scroll flag. Otherwise the
            // no-argument refreshGrid overload is used.
            if (!sTmp.equals("")) {
                final boolean keepScroll = p.evaluate(sTmp).getAsBoolean();
                frm.runOnUiThread(new Runnable() {
                    public void run() {
                        frm.refreshGrid(keepScroll);
                    }
                });
            } else {
                frm.runOnUiThread(new Runnable() {
                    public void run() {
                        frm.refreshGrid();
                    }
                });
            }
        }
        return ret;
    }

    // savecanvas(canvas, filename, format, quality)
    private ScrVar evaluateSavecanvas(ScrBaseProc p, String fParams) {
        // The result is always null, even after a successful save.
        Bitmap.CompressFormat formatBmp;
        String s, sFrm, sFilename, sFormat;
        FormCanvas cnv;
        // Quality defaults to 100 when the fourth argument is absent.
        int quality = 100;
        CosmosNativeObject cnaFrm;
        ScrVar ret = null;
        s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            cnaFrm = (CosmosNativeObject) p.evaluate(s).getAsObject();
            // The first argument must wrap a FormCanvas.
            cnv = (FormCanvas) cnaFrm.getNativeObject();
            sFrm = p.evaluate(s).getAsString();
            s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                sFilename = p.evaluate(s).getAsString();
                // JPEG is the default format. Only the exact text "PNG" selects PNG, so "png"
                // still saves as JPEG.
                formatBmp = Bitmap.CompressFormat.JPEG;
                s = p.getParam(fParams, 2);
                if (!s.equals("")) {
                    sFormat = p.evaluate(s).getAsString();
                    if (sFormat.equals("PNG"))
                        formatBmp = Bitmap.CompressFormat.PNG;
                }
                s = p.getParam(fParams, 3);
                if (!s.equals(""))
                    quality = p.evaluate(s).getAsInteger();
                // The filename is turned into a full path by CosmosUtils.getFullPath. Missing
                // parent directories are created before saving, and the result of mkdirs is not
                // checked.
                File fName = new File(CosmosUtils.getFullPath(sFilename));
                fName.getParentFile().mkdirs();
                // The save runs synchronously on the script thread rather than being posted to the
                // UI thread.
                cnv.saveCanvas(fName.getPath(), formatBmp, quality);
            }
        }
        return ret;
    }

    // setfocus(ctrl)
    private ScrVar evaluateSetfocus(ScrBaseProc p, String fParams) {
        // Always returns 0. The focus request is posted to the UI thread of the form that owns the
        // control.
        String sCtrl;
        ScrVar ret = new ScrVar(0);
        sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            final CosmosControlObject component = (CosmosControlObject) p.evaluate(sCtrl).getAsObject();
            ((CosmosBaseForm) component.getControlObj().getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    component.requestFocus();
                }
            });
        }
        return ret;
    }

    // setobjvalue(obj, value)
    private ScrVar evaluateSetobjvalue(ScrBaseProc p, String fParams) {
        // Always returns 0, and does nothing when the control or value argument is missing.
        CosmosControlObject cco;
        ScrVar ret = new ScrVar(0);
        String sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            // Obtém o objeto de controle específico
            cco = (CosmosControlObject) p.evaluate(sCtrl).getAsObject();
            String sValue = p.getParam(fParams, 1);
            if (!sValue.equals("")) {
                // Define o valor (tanto faz o tipo do parâmetro)
                ScrVar var = p.evaluate(sValue);
                // Whatever type the value has, it is converted to a string before being set. The
                // call runs on the script thread, not the UI thread.
                cco.setValue(var.getAsString());
            }
        }
        return ret;
    }

    // setselcombobox(combo, idx)
    private ScrVar evaluateSetselcombobox(ScrBaseProc p, String fParams) {
        CosmosControlObject cco;
        int idx;
        // Always returns 0, whether or not the selection changed.
        ScrVar ret = new ScrVar(0);
        String sCombo = p.getParam(fParams, 0);
        if (!sCombo.equals("")) {
            // Obtém o combobox
            cco = (CosmosControlObject) p.evaluate(sCombo).getAsObject();
            String sIdx = p.getParam(fParams, 1);
            if (!sIdx.equals("")) {
                // Obtém o índice a ser selecionado
                idx = (int) p.evaluate(sIdx).getAsFloat();
                // Altera o item selecionado
                if (cco.getEditable()) {
                    // The selection changes only when getEditable() reports true, so a control
                    // made non-editable with disableobj is not changed by this function.
                    cco.setSelection(idx);
                }
            }
        }
        return ret;
    }

    // settextselection(ctrl, selini, selfin)
    private ScrVar evaluateSettextselection(ScrBaseProc p, String fParams) {
        CosmosControlObject cco;
        String s;
        final View ctrl;
        // Without arguments the range runs from 0 to the length of the control's current value as
        // text, so a value "hello" gets selection 0 to 5, selecting all of it.
        int selIni = 0, selFin;
        ScrVar ret = new ScrVar(0);
        String sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            cco = (CosmosControlObject) p.evaluate(sCtrl).getAsObject();
            s = p.getParam(fParams, 1);
            if (!s.equals(""))
                selIni = p.evaluate(s).getAsInteger();
            s = p.getParam(fParams, 2);
            if (!s.equals(""))
                selFin = p.evaluate(s).getAsInteger();
            else
                selFin = cco.getValue().toString().length();
            ctrl = cco.getControlObj();
            // Controls whose view is not an EditText are ignored, and the result is still 0.
            if (ctrl instanceof EditText) {
                final int fselIni = selIni;
                final int fselFin = selFin;
                ((CosmosBaseForm) ctrl.getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // Focus is requested before the selection is set, in the same UI-thread
                        // task.
                        ctrl.requestFocus();
                        ((EditText) ctrl).setSelection(fselIni, fselFin);
                    }
                });
            }
        }
        return ret;
    }

    // ShowDialog(message, caption, optCount, opt1, opt2, ...)
    private ScrVar evaluateShowdialog(ScrBaseProc p, String fParams) {
        String[] options;
        String sMsg, sCap, tmp;
        int optCuont, count = 0;
        // The message, caption and option count are all required. Missing any of them returns
        // null.
        String s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            sMsg = p.evaluate(s).getAsString();
            s = p.getParam(fParams, 1);
            if (!s.equals("")) {
                sCap = p.evaluate(s).getAsString();
                s = p.getParam(fParams, 2);
                if (!s.equals("")) {
                    optCuont = p.evaluate(s).getAsInteger();
                    if (optCuont > 0) {
                        // The array is sized by optCount, and the options are read from argument 3
                        // onward until the first empty argument or optCount options. If fewer
                        // options than optCount are given, the trailing entries stay null. An
                        // optCount of 0 or less returns null without showing anything.
                        options = new String[optCuont];
                        int idxOpt = 3;
                        tmp = p.getParam(fParams, idxOpt);
                        while (!tmp.equals("") && count < optCuont) {
                            options[count] = p.evaluate(tmp).getAsString();
                            idxOpt++;
                            tmp = p.getParam(fParams, idxOpt);
                            count++;
                        }
                        // Whatever CosmosUtils.showDialog returns is wrapped unchanged as the
                        // result.
                        return (new ScrVar(CosmosUtils.showDialog(sMsg, sCap, options)));
                    }
                }
            }
        }
        return null;
    }

    // showhideobj(obj, show)
    private ScrVar evaluateShowhideobj(ScrBaseProc p, String fParams) {
        // Always returns 0. A missing visibility argument leaves the control as it is.
        final CosmosControlObject component;
        boolean visible;
        String sCtrl, sVisible;
        ScrVar ret = new ScrVar(0);
        sCtrl = p.getParam(fParams, 0);
        if (!sCtrl.equals("")) {
            component = (CosmosControlObject) p.evaluate(sCtrl).getAsObject();
            sVisible = p.getParam(fParams, 1);
            if (!sVisible.equals("")) {
                visible = p.evaluate(sVisible).getAsBoolean();
                ((CosmosBaseForm) component.getControlObj().getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // The visibility change is posted to the UI thread of the form that owns
                        // the control.
                        component.setVisible(visible);
                    }
                });
            }
        }
        return ret;
    }

    // showcalc(header, value)
    private ScrVar evaluateShowcalc(ScrBaseProc p, String fParams) {
        String sMsg;
        // The starting value defaults to 0 when no second argument is given.
        double curValue = 0f;
        // Stays 0 when the header argument is missing, because no calculator is shown in that
        // case.
        ScrVar ret = new ScrVar(0);
        // Obtém o prompt
        String s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            sMsg = p.evaluate(s).getAsString();
            // Obtém o valor default
            s = p.getParam(fParams, 1);
            if (!s.equals(""))
                curValue = CosmosUtils.parseDoubleDef(p.evaluate(s).getAsString(), 0.0);
            // Mostra o dialog
            CosmosCalc cc = CosmosCalc.createInUiThread((CosmosBaseForm) FormControl.getInstance().getCurrentActivity());
            // showModal returns the value the calculator ends with, and that value replaces the
            // starting value as the result.
            curValue = cc.showModal(sMsg, curValue);
            // Seta a variável de retorno com o valor
            ret.setAsFloat(curValue);
        }
        return ret;
    }

    // ShowPopupList(caption, values)
    private ScrVar evaluateShowpopuplist(ScrBaseProc p, String fParams) {
        String[] options;
        String tmp, sCap;
        int count = 0;
        // Se cancelou, retorna -1
        ScrVar ret = new ScrVar(-1);
        // Obtém o caption do formulário
        String s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            sCap = p.evaluate(s).getAsString();
            ArrayList<String> list = new ArrayList<String>();
            int idxOpt = 1;
            // Pega os items
            tmp = p.getParam(fParams, idxOpt);
            if (!tmp.equals("")) {
                ScrVar varItem = p.evaluate(tmp);
                // A value that holds an object is taken as a CosmosList of items. Otherwise the
                // second and later arguments are the items themselves.
                if (varItem.getAsObject() != null) {
                    // Temos um objeto (lista)
                    CosmosList items = (CosmosList) ((CosmosNativeObject) p.evaluate(tmp).getAsObject()).getNativeObject();
                    count = 0;
                    for (int i = 0; i < items.getSize(); i++) {
                        list.add(items.get(i).getAsString());
                        count++;
                    }
                } else {
                    // Itens passados como parâmetros
                    while (varItem != null) {
                        list.add(varItem.getAsString());
                        idxOpt++;
                        tmp = p.getParam(fParams, idxOpt);
                        if (!tmp.equals(""))
                            varItem = p.evaluate(tmp);
                        else
                            varItem = null;
                        count++;
                    }
                }
                // count equals the number of items gathered, so an empty CosmosList shows no popup
                // and keeps -1.
                if (count > 0) {
                    options = new String[list.size()];
                    list.toArray(options);
                    // The popup is built on FormControl's current activity, and the value from
                    // showPopup becomes the result.
                    ret.setAsInteger(new CosmosPopupList(FormControl.getInstance().getCurrentActivity(), sCap, options)
                        .showPopup());
                }
            }
        }
        return ret;
    }

    // taskexec(scriptname)
    private ScrVar evaluateTaskexec(ScrBaseProc p, String fParams) {
        String sScriptFile;
        // Always returns 0 immediately; the script runs later in the service, not in this call.
        ScrVar ret = new ScrVar(0);
        String s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            sScriptFile = p.evaluate(s).getAsString();
            // CosmosPullService is started with the main activity as context and receives the
            // script name under the extra key "script_name".
            Intent it = new Intent(FormControl.getMainActivity(), CosmosPullService.class);
            it.putExtra("script_name", sScriptFile);
            FormControl.getMainActivity().startService(it);
        }
        return ret;
    }

    // updatecommands(commands)
    private ScrVar evaluateUpdatecommands(ScrBaseProc p, String fParams) {
        CosmosNativeObject cnaFrm;
        // Always returns 0.
        ScrVar ret = new ScrVar(0);
        String sFrm = p.getParam(fParams, 0);
        if (!sFrm.equals("")) {
            cnaFrm = (CosmosNativeObject) p.evaluate(sFrm).getAsObject();
            final FormCommands frm = (FormCommands) cnaFrm.getNativeObject();
            // The commands are refreshed directly on the script thread. Nothing is posted to the
            // UI thread here.
            frm.updateCommands();
        }
        return ret;
    }

    // updaterow(list, row)
    private ScrVar evaluateUpdaterow(ScrBaseProc p, String fParams) {
        CosmosNativeObject cnaFrm;
        // Always returns 0, and does nothing when either argument is missing.
        ScrVar ret = new ScrVar(0);
        String sFrm = p.getParam(fParams, 0);
        if (!sFrm.equals("")) {
            cnaFrm = (CosmosNativeObject) p.evaluate(sFrm).getAsObject();
            final FormList frm = (FormList) cnaFrm.getNativeObject();
            String sRow = p.getParam(fParams, 1);
            if (!sRow.equals("")) {
                ScrVar varRow = p.evaluate(sRow);
                // The row value is passed to updateRow as-is, on the list form's UI thread.
                final CosmosObject row = varRow.getAsObject();
                frm.runOnUiThread(new Runnable() {
                    public void run() {
                        frm.updateRow(row);
                    }
                });
            }
        }
        return ret;
    }

    // waitclose(progress)
    private ScrVar evaluateWaitclose(ScrBaseProc p, String fParams) {
        CosmosNativeObject cnaProgress;
        // The result is always null.
        ScrVar ret = null;
        String s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            ScrVar progress = p.evaluate(s);
            cnaProgress = (CosmosNativeObject) progress.getAsObject();
            final CosmosProgress pFrm = (CosmosProgress) cnaProgress.getNativeObject();
            // The dismissal is posted through FormControl's static runOnUiThread, not through an
            // activity. The progress object must be the one returned by waitshow.
            FormControl.runOnUiThread(new Runnable() {
                public void run() {
                    pFrm.dismiss();
                }
            });
        }
        return ret;
    }

    // waitshow(title, [message, max, min, position])
    private ScrVar evaluateWaitshow(ScrBaseProc p, String fParams) {
        String s;
        // Stays null when no title is given. Otherwise it holds the progress dialog handle.
        ScrVar ret = null;
        int max, min, pos;
        String sTitle;
        s = p.getParam(fParams, 0);
        if (!s.equals("")) {
            // Obtém o título
            sTitle = p.evaluate(s).getAsString();
            // Obtém a mensagem
            String sMessage = "''";
            s = p.getParam(fParams, 1);
            if (!s.equals(""))
                sMessage = p.evaluate(s).getAsString();
            // Obtém o máximo
            max = 0;
            s = p.getParam(fParams, 2);
            if (!s.equals(""))
                max = p.evaluate(s).getAsInteger();
            // Obtém o mínimo
            min = 0;
            s = p.getParam(fParams, 3);
            if (!s.equals(""))
                min = p.evaluate(s).getAsInteger();
            // Obtém a posição inicial da barra de progresso
            pos = 0;
            s = p.getParam(fParams, 4);
            if (!s.equals(""))
                pos = p.evaluate(s).getAsInteger();
            // Inicializa o dialog de progresso
            CosmosProgress pFrm = new CosmosProgress(FormControl.getContext());
            // Arguments are read in the order max, min, position, but set takes them as position,
            // min, max.
            pFrm.set(sTitle, sMessage, pos, min, max);
            // Define a variável de retorno
            CosmosNativeObject cno = new CosmosNativeObject(pFrm);
            // The wrapped dialog is the handle a script passes to waitclose to dismiss it.
            ret = new ScrVar(cno);
            // Mostra o dialog
            FormControl.runOnUiThread(new Runnable() {
                public void run() {
                    pFrm.show();
                }
            });
        }
        return ret;
    }

}
