/*
 * Implements the control-flow and utility forms of the script language: conditionals, loops,
 * sequencing, assignment, exception handling and JSON conversion. Each form receives its raw
 * argument text and pulls out arguments with processor.getParam, treating "" as an absent
 * argument. Only the arguments a form needs are evaluated, so untaken branches and skipped bodies
 * never run. The forms are reachable through the registry method references or the name dispatch
 * in evaluateFunction.
 */
package cosmos.android.scrim;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosList;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.JSONParser;

public class BasicEval implements FnEval
{
	
  public void registerFunctions(FnRegistry registry) {
	  registry.register("cond", this::evaluateCond);
	  registry.register("if", this::evaluateIf);
	  registry.register("ifnull", this::evaluateIfnull);
	  registry.register("isnull", this::evaluateIsnull);
	  registry.register("jsonparse", this::evaluateJsonparse);
	  registry.register("jsontostr", this::evaluateJsontostr);
	  registry.register("progn", this::evaluateProgn);
	  registry.register("repeat", this::evaluateRepeat);
	  registry.register("setq", this::evaluateSetq);
	  registry.register("try", this::evaluateTry);
	  registry.register("while", this::evaluateWhile);
  }
  
  public ScrVar evaluateFunction(ScrBaseProc processor, String fnName, String params) {
    if (fnName.equals("cond")) {
      return evaluateCond(processor, params);
    }
    else  if (fnName.equals("if")) 
    	return evaluateIf(processor, params);
    else if (fnName.equals("ifnull")) {
      return evaluateIfnull(processor, params);
    }
    else if (fnName.equals("isnull")) {
      return evaluateIsnull(processor, params);
    }
    else if (fnName.equals("jsonparse")) {
        return evaluateJsonparse(processor, params);
    }
    else if (fnName.equals("jsontostr")) {
        return evaluateJsontostr(processor, params);
    }
    else if (fnName.equals("progn")) {
      return evaluateProgn(processor, params);
    }

    else if (fnName.equals("repeat")) {
      return evaluateRepeat(processor, params);
    }
    else if (fnName.equals("setq")) {
      return evaluateSetq(processor, params);
    }
    else if (fnName.equals("try")) {
      return evaluateTry(processor, params);
    }
    else if (fnName.equals("while")) {
      return evaluateWhile(processor, params);
    }
    else
    	return null;
  }  
 
 /**
  * Returns a boolean ScrVar that is true when the expression evaluates to null; with no argument,
  * the result itself is null.
  */
 private ScrVar evaluateIsnull(ScrBaseProc processor, String params) 
 {
	  ScrVar result = null;
	  String jsonExpression = processor.getParam(params, 0);
      if (!jsonExpression.equals("")) {    	  
    	  result = new ScrVar("");
    	  result.setAsBoolean(processor.evaluate(jsonExpression)==null);
      }
      return result;
  }
 
 /**
  * Returns the first value unless it is null, in which case it evaluates the second. With
  * arguments x and 5, the result is 5 when x evaluates to null. The result is null if both are
  * null or the fallback is missing.
  */
 private ScrVar evaluateIfnull(ScrBaseProc processor, String params) 
 {
	 ScrVar result = null;
	 String firstExpr = processor.getParam(params, 0);
     if (!firstExpr.equals("")) {
    	 result = processor.evaluate(firstExpr);
     	 if (result == null) {
     		 String secondExpr = processor.getParam(params, 1);
     		 if (!secondExpr.equals(""))
     		     result = processor.evaluate(secondExpr);
     	 }
     }
     return result;
 }
 
 /**
  * Parses the evaluated string. An object comes back wrapped directly in a ScrVar and a list comes
  * back wrapped in CosmosNativeObject; any other parse result, or null, gives null.
  */
 private ScrVar evaluateJsonparse(ScrBaseProc processor, String params) 
 {
 String jsonExpression = processor.getParam(params, 0);
     if (!jsonExpression.equals("")) {    	  
         String jsonStr = processor.evaluate(jsonExpression).getAsString();
         Object result = JSONParser.parse(jsonStr);
         if  (result != null) {
       	  if (result instanceof CosmosObject)
       		  return new ScrVar(result);
       	  else if (result instanceof CosmosList)
       		  return new ScrVar(new CosmosNativeObject(result));
         }
    	  return null;
     }
     else
       return null;
 }

 private ScrVar evaluateJsontostr(ScrBaseProc processor, String params) 
 {
 String objectParam = processor.getParam(params, 0);
     if (!objectParam.equals("")) {
         Object cosmosObj = processor.evaluate(objectParam).getAsObject();
         // The object's fields as JSON text.
         return new ScrVar(String.valueOf(cosmosObj));
     }
     else
       return null;
 }

 /**
  * Arguments alternate name and value: with a, 1, b, 2 it sets a to 1 and b to 2 and returns 2.
  * Names are not evaluated, a trailing name without a value is ignored, and no arguments gives
  * null.
  */
 private ScrVar evaluateSetq(ScrBaseProc processor, String params) 
    {
    ScrVar result = null;
    String varName = "";
    int varIndex = 0;
    String currParam = processor.getParam(params, varIndex);
    while(!currParam.equals("")) {
      if (varIndex % 2 == 0) //Var name
        varName = currParam; 
      else { //Var value
        result = processor.evaluate(currParam);
        processor.setVarValue(varName, result);
      }
      currParam = processor.getParam(params, ++varIndex);
    }
      return result;
    }    

 /**
  * Arguments alternate test and expression. The first expression whose test is non-null and true
  * is evaluated and returned, and later pairs are never touched. The result is null when no test
  * passes.
  */
 private ScrVar evaluateCond(ScrBaseProc processor, String params) 
    {
    ScrVar result = null;
    int varIndex = 0;
    String currParam = processor.getParam(params, varIndex);
    while(!currParam.equals("")) {
      if (varIndex % 2 == 0) //boolean expr
        result = processor.evaluate(currParam);
      else {
        if (result != null && result.getAsBoolean()) 
          return processor.evaluate(currParam);
      }
      currParam = processor.getParam(params, ++varIndex);
    }
      return null;
    }    
  
 /**
  * The count is evaluated once before the loop. The body runs that many times and the last value
  * is returned, so a count of 0 or less returns null without running the body.
  */
 private ScrVar evaluateRepeat(ScrBaseProc processor, String params) 
 {
	 ScrVar result = null;
	 String paramNumber = processor.getParam(params, 0);
	 String paramBody = processor.getParam(params, 1);
     if (!paramNumber.equals("") && !paramBody.equals("")) {    	  
    	 ScrVar repeatNumber = processor.evaluate(paramNumber);
    	 int counter = repeatNumber.getAsInteger();
    	 for(int i = 0; i < counter; i++) {
    		 result = processor.evaluate(paramBody);
    	 }
     }
     return result;
 }
 
    /**
     * Evaluates the body (argument 0). On any Throwable, it sets the variable except to an object
     * built from the exception and evaluates the handler (argument 1). A handler result that is
     * null or false rethrows the exception wrapped in RuntimeException; true, or no handler,
     * returns null. The finally expression (argument 2) runs on both paths, including during the
     * rethrow, because it sits in a Java finally.
     */
    private ScrVar evaluateTry(ScrBaseProc processor, String params) 
    {
      String body = processor.getParam(params, 0);
      if (!body.equals("")) {
        ScrVar result;
        try {
          result = processor.evaluate(body);
        }
        catch (Throwable ex) {
          try {
            String except = processor.getParam(params, 1);
            if (!except.equals("")) {
              processor.setVarValue("except", CosmosUtils.CreateExceptionObj(ex));
              ScrVar exResult = processor.evaluate(except);
              if (exResult == null || !exResult.getAsBoolean())
                throw new RuntimeException(ex);
            }
          }
          finally {
            String finallyParam = processor.getParam(params, 2);
            if (!finallyParam.equals(""))
              processor.evaluate(finallyParam);
          }
          return null;
        }
        // On the success path, the finally expression runs after the body and before the body's
        // value is returned.
        String finallyParam = processor.getParam(params, 2);
        if (!finallyParam.equals(""))
          processor.evaluate(finallyParam);
        return result;
      }
      else
        return null;
    }    
 
    /**
     * Evaluates each argument in order and returns the last value, or null when there are no
     * arguments.
     */
    private ScrVar evaluateProgn(ScrBaseProc processor, String params) 
    {
    ScrVar result = null;
    int evalIndex = 0;
    String currParam = processor.getParam(params, evalIndex);
    while(!currParam.equals("")) {
      result = processor.evaluate(currParam);      
      currParam = processor.getParam(params, ++evalIndex);
      }
      return result;
    }      

  /**
   * A null or false test selects the third argument, otherwise the second; a missing branch gives
   * null with nothing further evaluated.
   */
  private ScrVar evaluateIf(ScrBaseProc processor, String params) 
    {
    String testExpr = processor.getParam(params, 0);
    if (!testExpr.equals("")) {
      String ifExpr;
      ScrVar testResult = processor.evaluate(testExpr);
      if (testResult != null && testResult.getAsBoolean()) 
        ifExpr = processor.getParam(params, 1);
      else
        ifExpr = processor.getParam(params, 2);
      if (!ifExpr.equals(""))
        return processor.evaluate(ifExpr);
      else
          return null;
    }
    else
      return null;
  }  
  
  /**
   * The test is evaluated again before every pass. Returns the last body value, or null when the
   * body never ran or an argument is missing.
   */
  private ScrVar evaluateWhile(ScrBaseProc processor, String params) 
  {
	 String testParam = processor.getParam(params, 0);
	 String paramBody = processor.getParam(params, 1);
	 ScrVar result = null;
     if (!testParam.equals("") && !paramBody.equals("")) {
    	 while (processor.evaluate(testParam).getAsBoolean()) {
    		 result = processor.evaluate(paramBody);
    	 }
     }
     return result;
  }
  
}
