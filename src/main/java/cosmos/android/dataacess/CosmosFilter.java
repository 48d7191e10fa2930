/*
 * Plain data holder for one filter on a form: its id, form id, target field id, filter type,
 * component type and position. It also keeps the component's label, initial value, options string
 * and comparison operator text. The option helpers read FOptions through CosmosUtils, so the
 * option layout is whatever those utilities parse; this class only supplies the string.
 */
package cosmos.android.dataacess;

import cosmos.android.CosmosUtils;

public class CosmosFilter
{
	private int	FId,
					    FFormId,
					    FFieldId,
					    FFilterType,
					    FCmpType,
					    FPos;
  /**
   * All strings stay null until set and are passed on unchanged, including to the CosmosUtils
   * helpers.
   */
  private String  FCmpLabel,
                  FInitVal,
                  FOptions,
                  FOpCompare;
	
	/**
	 * Private codes that no accessor reads or returns; setFilterType accepts any int.
	 */
	private static final int Implicit = 0,
						  				 Explicit = 1;
  
  
  public int getId() {return FId;}
  public void setId(int Value) {FId = Value;}
  
  public int getFormId() {return FFormId;}
  public void setFormId(int Value) {FFormId = Value;}
  
  public int getFieldId() {return FFieldId;}
  public void setFieldId(int Value) {FFieldId = Value;}
  
  public int getFilterType() {return FFilterType;}
  public void setFilterType(int Value) {FFilterType = Value;}
  
  public int getCmpType() {return FCmpType;}
  public void setCmpType(int Value) {FCmpType = Value;}
  
  public String getCmpLabel() {return FCmpLabel;}
  public void setCmpLabel(String Value) {FCmpLabel = Value;}
  
  public String getInitVal() {return FInitVal;}
  public void setInitVal(String Value) {FInitVal = Value;}

  public String getOptions() {return FOptions;}
  public void setOptions(String Value) {FOptions = Value;}
  
  public int getPos() {return FPos;}
  public void setPos(int Value) {FPos = Value;}
  
  public String getOpCompare() {return FOpCompare;}
  public void setOpCompare(String Value) {FOpCompare = Value;}

  /**
   * Each option helper reparses FOptions on every call, with no caching.
   */
  public String[] getOptionsKeys()                {return CosmosUtils.getOptionsKeys(FOptions);                   }
  public String   getOptionKey(int index)         {return CosmosUtils.getOptionKey(FOptions, index);              }
  public String[] getOptionsValues()              {return CosmosUtils.getOptionsValues(FOptions);                 }
  public String   getOptionValue(int index)       {return CosmosUtils.getOptionValue(FOptions, index);            }
  public String   getOptionKeyByValue(String Value) {return CosmosUtils.getOptionKeyByValue(FOptions, Value);     }
}
