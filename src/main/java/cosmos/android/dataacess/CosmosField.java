/*
 * Plain data holder for one table field's metadata: table and field ids and names, labels, grid
 * and column order, item and control type codes, column length, visibility and editability. It
 * also holds lookup settings naming a table, a field, a key and a display value. The style string
 * holds "name:value" pairs separated by semicolons, and getCmpStyleProperty reads one value out of
 * it. The other accessors store and return values unchanged.
 */
package cosmos.android.dataacess;

public class CosmosField
{
  private String  FTableName,
                  FName,
                  FLabel,
                  FLookupTable,
                  FLookupField,
                  FLookupKey,
                  FLookupDisplay,
                  FLabelShort,
                  FCmpStyle;
  private int     FId,
                  FTableId,
                  FOrderGrid,
                  FOrderCol,
                  FItemType,
                  FControlType,
                  FColLength;
  private boolean FEditable,
                  FVisible;
  
  public int getId() {return FId;}
  public void setId(int Value) {FId = Value;}
  
  public int getTableId() {return FTableId;}
  public void setTableId(int Value) {FTableId = Value;}
  
  public String getName() {return FName;}
  public void setName(String Value) {FName = Value;}
  
  public String getTableName() {return FTableName;}
  public void setTableName(String Value) {FTableName = Value;}
  
  public String getLabel() {return FLabel;}
  public void setLabel(String Value) {FLabel = Value;}
  
  public boolean getVisible() {return FVisible;}
  public void setVisible(boolean Value) {FVisible = Value;}
  
  public int getOrderGrid() {return FOrderGrid;}
  public void setOrderGrid(int Value) {FOrderGrid = Value;}
  
  public int getOrderCol() {return FOrderCol;}
  public void setOrderCol(int Value) {FOrderCol = Value;}
  
  public int getItemType() {return FItemType;}
  public void setItemType(int Value) {FItemType = Value;}
  
  public int getControlType() {return FControlType;}
  public void setControlType(int Value) {FControlType = Value;}
  
  public boolean getEditable() {return FEditable;}
  public void setEditable(boolean Value) {FEditable = Value;}
  
  public String getLookupTable() {return FLookupTable;}
  public void setLookupTable(String Value) {FLookupTable = Value;}
  
  public String getLookupField() {return FLookupField;}
  public void setLookupField(String Value) {FLookupField = Value;}
  
  public String getLookupKey() {return FLookupKey;}
  public void setLookupKey(String Value) {FLookupKey = Value;}
  
  public String getLookupDisplay() {return FLookupDisplay;}
  public void setLookupDisplay(String Value) {FLookupDisplay = Value;}
  
  public String getLabelShort() {return FLabelShort;}
  public void setLabelShort(String Value) {FLabelShort = Value;}
  
  public int getColLength() {return FColLength;}
  public void setColLength(int Value) {FColLength = Value;}
  
  public String getCmpStyle() {return FCmpStyle;}
  public void setCmpStyle(String Value) {FCmpStyle = Value;}
  
  /**
   * Returns the value of the first style entry whose trimmed name equals Name, or "" if there is
   * none. FCmpStyle must be set before calling, since it is trimmed directly. Example: "color:
   * red; width:10" with Name "width" splits into "color: red" and " width:10"; in the second entry
   * the colon is at index 6, the name " width" trims to "width" and matches, so "10" is returned.
   */
  public String getCmpStyleProperty(String Name)
  {
    // A blank style string skips parsing and falls through to "".
    if (!FCmpStyle.trim().equals(""))
    {
      String[] styles = FCmpStyle.split(";");
      int p;

      for (int i = 0; i < styles.length; i++)
      {
        String style = styles[i];
        
        // Only the first colon splits an entry, so a value may itself contain colons.
        p = style.indexOf(':');
        
        // Entries without a colon, or starting with one, have no name and are skipped.
        if (p > 0)
        {
          String Prop = style.substring(0, p);
          
          if (Prop.trim().equals(Name))
          {
            // The value is trimmed, but the name comparison is case-sensitive.
            return style.substring(p + 1).trim();
          }
        }
      }
    }
    
    return "";
  }
}
