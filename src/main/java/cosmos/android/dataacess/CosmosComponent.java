/*
 * Plain data holder describing one form component: its id, owning form id, position, type code,
 * label, initial value and input limits such as maximum characters, mask, numeric precision and
 * minimum and maximum values. It also holds the checked and editable flags, an options string and
 * a name. Each attribute has a getter and setter with no validation or conversion, so callers must
 * keep values consistent themselves. A CosmosControlObject can be attached through setControl,
 * linking this description to whatever object represents it at run time.
 */
package cosmos.android.dataacess;

public class CosmosComponent
{
    /**
     * Numeric attributes default to 0 until set, so an unset type code reads as the Button code
     * and unset limits read as zero.
     */
    private int FId,
                FFormId,
                FPos,
                FCmpType,
                FMaxChars,
                FPrecNum,
                FMinValue,
                FMaxValue;

    private boolean FChecked,
                    FEditable;
    
    /**
     * String attributes stay null until set; no getter replaces null with an empty string.
     */
    private String FLabel,
                   FInitVal,
                   FInputMask,
                   FOptions,
                   FName;
    
    /**
     * Stored as given and returned by getControl without copying; it is null until setControl is
     * called.
     */
    private CosmosControlObject control;
    
    /**
     * Private copies of the first eight codes in CosmosComponentType, with the same names and
     * values 0 to 7; nothing outside this class can read them.
     */
    private static final int Button     = 0,
                             Field      = 1,
                             DateSelector   = 2,
                             Checkbox       = 3,
                             PopupList      = 4,
                             SpinField      = 5,
                             MemoField      = 6,
                             Image          = 7;    

    public int getId(){return FId;}
    public void setId(int Value){FId = Value;}
    
    public int getFormId(){return FFormId;}
    public void setFormId(int Value){FFormId = Value;}
    
    public int getPos(){return FPos;}
    public void setPos(int Value){FPos = Value;}
    
    public int getCmpType(){return FCmpType;}
    public void setCmpType(int Value){FCmpType = Value;}
    
    public String getLabel(){return FLabel;}
    public void setLabel(String Value){FLabel = Value;}
    
    public String getInitVal(){return FInitVal;}
    public void setInitVal(String Value){FInitVal = Value;}
    
    public int getMaxChars(){return FMaxChars;}
    public void setMaxChars(int Value){FMaxChars = Value;}
    
    public String getInputMask(){return FInputMask;}
    public void setInputMask(String Value){FInputMask = Value;}

    public int getPrecNum(){return FPrecNum;}
    public void setPrecNum(int Value){FPrecNum = Value;}
    
    public int getMinValue(){return FMinValue;}
    public void setMinValue(int Value){FMinValue = Value;}
    
    public int getMaxValue(){return FMaxValue;}
    public void setMaxValue(int Value){FMaxValue = Value;}

    public boolean getChecked(){return FChecked;}
    public void setChecked(boolean Value){FChecked = Value;}
    
    public String getOptions(){return FOptions;}
    public void setOptions(String Value){FOptions = Value;}
    
    public boolean getEditable(){return FEditable;}
    public void setEditable(boolean Value){FEditable = Value;}
    
    public String getName(){return FName;}
    public void setName(String Value){FName = Value;}
    
    public CosmosControlObject getControl() {
		return control;
	}
	public void setControl(CosmosControlObject control) {
		this.control = control;
	}
}
