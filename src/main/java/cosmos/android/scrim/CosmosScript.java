/*
 * Plain bean for one stored script: numeric id, name, language tag and source text.
 * ASyncScriptProcessor queues instances and matches them by reference, so separate objects with
 * equal contents count as different scripts.
 */
package cosmos.android.scrim;

public class CosmosScript {

  private int FId;
  private String FName;
  private String FLanguage;
  private String FScript;
  
  public int getId() {
    return this.FId;
  }
  
  public void setId(int value) {
    this.FId = value;
  }
  
  public String getName() {
    return this.FName;
  }
  
  public void setName(String value) {
    this.FName = value;
  }
  
  public String getLanguage() {
    return this.FLanguage;
  }
  
  public void setLanguage(String value) {
    this.FLanguage = value;
  }
  
  public String getScript() {
    return this.FScript;
  }
  
  public void setScript(String value) {
    this.FScript = value;
  }
  
}
