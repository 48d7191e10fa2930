/*
 * Provides two diagnostic script functions: assertif shows a dialog when its condition evaluates
 * true or cannot be evaluated, and log writes a line at error or info level. Both take a leading
 * condition expression, an optional message expression, and any number of further expressions
 * whose source text and values are appended. Parameters are read by position until the first empty
 * one, and both functions return null.
 */
package cosmos.android.scrim;

import cosmos.android.CosmosUtils;
import cosmos.android.ui.CosmosDialog;
import cosmos.android.ui.FormControl;

public class TestEval implements FnEval {
    @Override
    public void registerFunctions(FnRegistry reg) {
        reg.register("assertif", this::evaluateAssertif);
        reg.register("log",      this::evaluateLog);
    }

    @Override
    public ScrVar evaluateFunction(ScrBaseProc P, String NomeFn, String Params){
        if (NomeFn.equals("assertif")) {
            return evaluateAssertif(P,Params);
        }
        if (NomeFn.equals("log")) {
            return evaluateLog(P,Params);
        }
        return null;
    }

    /**
     * The dialog fires when the condition is true, not when it is false. An evaluation exception
     * also forces it, with the exception message in place of the value.
     */
    private ScrVar evaluateAssertif(ScrBaseProc P, String Params){
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            boolean doAssert = true;
            ScrVar var = null;
            String msg = "";
            try {
                var = P.evaluate(tmp);
                if(var != null){
                    doAssert = var.getAsBoolean();
                    msg = tmp+": "+var.getAsString();
                }else{
                    msg = tmp+": (null)";
                }
            }catch(Exception e){
                msg = tmp+": "+e.getMessage();
                doAssert = true;
            }
            if(doAssert){
                String errMessage = "";
                tmp = P.getParam(Params, 1);
                if(!tmp.equals("")){
                    // Unlike the listed expressions, the message expression is evaluated outside a
                    // try block, so an exception here reaches the caller.
                    errMessage = P.evaluate(tmp).getAsString();
                }
                int varPos = 0;
                tmp = P.getParam(Params, 2);
                if(!tmp.equals("")){
                    // Each extra expression goes on its own line as source: value, with (object)
                    // for object values and the exception class and message when evaluation
                    // throws. For example, x holding 3 and y evaluating to null give the lines x:
                    // 3 and y: (null).
                    do {
                        String varMsg = tmp + ": ";
                        try{
                            var = P.evaluate(tmp);
                            if(var != null) {
                                if (var.getIsObject()) {
                                    varMsg += "(object)";
                                } else {
                                    varMsg += var.getAsString();
                                }
                            }else{
                                varMsg += "(null)";
                            }
                        }catch(Exception e){
                            varMsg += e.getClass().getName()+": "+e.getMessage();
                        }
                        errMessage += "\n"+varMsg;
                        varPos = varPos + 1;
                        // varPos + 2 walks slots 3, 4 and onward after slot 2 was read before the
                        // loop; the do-while runs its first pass only because slot 2 was already
                        // checked non-empty.
                        tmp = P.getParam(Params, varPos + 2);
                    }while(!tmp.equals(""));
                }
                CosmosDialog.showMessage(FormControl.getInstance().getCurrentActivity(),"Cosmos Assert",msg+"\n"+errMessage, new String[]{"OK"});
            }
        }
        return null;
    }

    /**
     * Logs at error level when the first value is true, null, or throws, and at info level
     * otherwise. The line is the condition part, a dash, then the message followed by each extra
     * expression joined with a bar. For example, a false condition ok, message saved and n holding
     * 5 give ok: false - saved | n: 5.
     */
    private ScrVar evaluateLog(ScrBaseProc P, String Params){
        String tmp = P.getParam(Params, 0);
        int varPos = 0;
        if(!tmp.equals("")){
            boolean doLogErr = false;
            ScrVar var = null;
            String msg = "";
            try {
                var = P.evaluate(tmp);
                if(var != null){
                    doLogErr = var.getAsBoolean();
                    msg = tmp+": "+var.getAsString();
                }else{
                    doLogErr = true;
                    msg = tmp+": (null)";
                }
            }catch(Exception e){
                doLogErr = true;
                msg = tmp+": "+e.getMessage();
            }
            String varMsg = "";
            tmp = P.getParam(Params, 1);
            // Extra expressions are read only inside this check, so without a message in slot 1,
            // slot 2 onward is ignored; the message evaluation here is not guarded and its
            // exception reaches the caller.
            if(!tmp.equals("")){
                varMsg = P.evaluate(tmp).getAsString();
                tmp = P.getParam(Params, 2);
                while (!tmp.equals("")) {
                    String itemMsg = tmp + ": ";
                    try {
                        var = P.evaluate(tmp);
                        if (var != null) {
                            if (var.getIsObject()) {
                                itemMsg += "(object)";
                            } else {
                                itemMsg += var.getAsString();
                            }
                        } else {
                            itemMsg += "(null)";
                        }
                    } catch (Exception e) {
                        itemMsg += e.getClass().getName() + ": " + e.getMessage();
                    }
                    varMsg += " | " + itemMsg;
                    varPos = varPos + 1;
                    tmp = P.getParam(Params, varPos + 2);
                }
            }
            if (doLogErr) {
                CosmosUtils.logE("TEST", msg+ " - "+varMsg);
            } else {
                CosmosUtils.logI("TEST", msg+ " - "+varMsg);
            }
        }
        return null;
    }
}
