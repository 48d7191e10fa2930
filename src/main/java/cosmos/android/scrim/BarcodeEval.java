/*
 * Provides the barcode-scanning script functions, reachable through the FnRegistry method
 * references or by name through evaluateFunction. scandisable and scanenable return 0 and
 * scanispresent returns true, none of them touching a scanner. scanread and scanreadqrcode take a
 * form from their first argument, start its scanner and return null.
 */
package cosmos.android.scrim;

import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.ui.CosmosBaseForm;

public class BarcodeEval implements FnEval {
	  public void registerFunctions(FnRegistry registry) {
		  registry.register("scandisable", this::evaluateScandisable);
		  registry.register("scanenable", this::evaluateScanenable);
		  registry.register("scanispresent", this::evaluateScanispresent);
		  registry.register("scanread", this::evaluateScanread);
		  registry.register("scanreadqrcode", this::evaluateScanreadqrcode);
	  }

	  /**
	   * Dispatches on the function name; any name without a branch here gives null.
	   */
	  public ScrVar evaluateFunction(ScrBaseProc processor, String fnName, String params) {
		  if (fnName.equals("scandisable")) {
		      return evaluateScandisable(processor, params);
		    }
		    else if (fnName.equals("scanenable")) {
		      return evaluateScanenable(processor, params);
		    }
		    else if (fnName.equals("scanispresent")) {
		      return evaluateScanispresent(processor, params);
		    }

		    else if (fnName.equals("scanreadqrcode")) {
		        return evaluateScanreadqrcode(processor, params);
		    }
		    else
		    	return null;
	  }
  
  /**
   * Returns the constant 0 without evaluating params.
   */
  private ScrVar evaluateScandisable(ScrBaseProc processor, String params) {
    ScrVar result = new ScrVar(Integer.valueOf(0));
    
      return result;
  }
  
  private ScrVar evaluateScanenable(ScrBaseProc processor, String params) {
    ScrVar result = new ScrVar(Integer.valueOf(0));
    
      return result;
  }

  /**
   * Always reports that a scanner is present.
   */
  private ScrVar evaluateScanispresent(ScrBaseProc processor, String params) {
    ScrVar result = new ScrVar(Boolean.valueOf(true));
        
    return result; 
  }
  
  /**
   * The first argument must evaluate to a CosmosNativeObject wrapping a CosmosBaseForm, or the
   * casts throw ClassCastException. The optional second argument gives the code type passed to
   * initScanner, and "" is used when it is absent. Nothing is returned to the script, and a
   * missing first argument skips the scan.
   */
  private ScrVar evaluateScanread(ScrBaseProc processor, String params) 
    {
    String firstParam = processor.getParam(params, 0);
    if (!firstParam.equals("")) {
      CosmosNativeObject no = (CosmosNativeObject)processor.evaluate(firstParam).getAsObject();
      CosmosBaseForm form = (CosmosBaseForm)no.getNativeObject();
      String secondParam = processor.getParam(params, 1);
      String codeType = secondParam.equals("")?"":processor.evaluate(secondParam).getAsString(); 
      form.initScanner(codeType);
      return null;
    }
    else
      return null;
  }

  /**
   * Same as scanread, but the code type is fixed to "QR_CODE".
   */
  private ScrVar evaluateScanreadqrcode(ScrBaseProc processor, String params) 
  {
  String firstParam = processor.getParam(params, 0);
  if (!firstParam.equals("")) {
    CosmosNativeObject no = (CosmosNativeObject)processor.evaluate(firstParam).getAsObject();
    CosmosBaseForm form = (CosmosBaseForm)no.getNativeObject();
    form.initScanner("QR_CODE");
    return null;
  }
  else
    return null;
  }
}
