/*
 * Holds the settings of one command as plain fields: numeric ids for itself, its form and a form
 * to go to, a priority, names and a description, a type code, three script strings, an image id
 * and a parameter string. Each getter returns exactly what its matching setter last stored, with
 * no checks or conversion. Unset int fields read as 0 and unset String fields read as null. The
 * class has no logic of its own, so any meaning of these values comes from the code that fills and
 * reads them.
 */
package cosmos.android.ui;

public class CosmosCommand {
	private int FId;
	private int FIdForm;
	private int FPriority;
	private String FName;
	private String FShortName;
	private String FDescription;
	private int FTipo;
	private String FBeforeScript;
	private String FAfterScript;
	private String FOnScript;
	private int FIdFormToGo;
	private int FImageId;
	private String FParams;
	
	public int getId(){
		return this.FId;
	}
	public void setId(int id){
		this.FId = id;
	}
	public int getIdForm(){
		return this.FIdForm;
	}
	public void setIdForm(int id){
		this.FIdForm = id;
	}
	public int getPriority(){
		return this.FPriority;
	}
	public void setPriority(int priority){
		this.FPriority = priority;
	}
	public String getName(){
		return this.FName;
	}
	public void setName(String name){
		this.FName = name;
	}
	public String getShortName(){
		return this.FShortName;
	}
	public void setShortName(String shortName){
		this.FShortName = shortName;
	}
	public String getDescription(){
		return this.FDescription;
	}
	public void setDescription(String description){
		this.FDescription = description;
	}
	public int getTipo(){
		return this.FTipo;
	}
	public void setTipo(int tipo){
		this.FTipo = tipo;
	}
	public String getBeforeScript(){
		return this.FBeforeScript;
	}
	public void setBeforeScript(String script){
		this.FBeforeScript = script;
	}
	public String getAfterScript(){
		return this.FAfterScript;
	}
	public void setAfterScript(String script){
		this.FAfterScript = script;
	}
	public String getOnScript(){
		return this.FOnScript;
	}
	public void setOnScript(String script){
		this.FOnScript = script;
	}
	public int getIdFormToGo(){
		return this.FIdFormToGo;
	}
	public void setIdFormToGo(int idFormToGo){
		this.FIdFormToGo = idFormToGo;
	}
	
	public int getImageId(){
		return this.FImageId;
	}
	public void setImageId(int imageId){
		this.FImageId = imageId;
	}
	public String getParams(){
		return this.FParams;
	}
	public void setParams(String params){
		this.FParams = params;
	}
}
