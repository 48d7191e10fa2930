/*
 * Holds process-wide runtime settings for the script engine in one instance, created lazily on the
 * first getInstance call. Callers read its public flags directly, such as the debug-mode check in
 * the function evaluators.
 */
package cosmos.android.scrim;

import cosmos.android.CosmosUtils;

public class SysParams {
    private static SysParams instance = null;
    private String repositoryUrl = "http://repo.example/res/";
    public boolean DbCacheEvents = true;
    public boolean DbCacheScripts = true;
    public boolean RunOnChangeOnSelectNothing = false;
    /**
     * Captured once when the instance is built, while getDebugMode asks CosmosUtils again on every
     * call, so the two can differ.
     */
    public boolean DebugMode = CosmosUtils.inDebugMode();
    public boolean DebugEnabled = false;
    public boolean ShowCalcBtnInSpins = false;
    public String DefaultPDFApplication = "com.pdfapp.pdfreader.pdfeditor.pdfscanner";

    private SysParams(){}

    public static SysParams getInstance(){
        if(instance == null)instance = new SysParams();
        return instance;
    }

    public String getCorePlataform(){
        return "Android";
    }

    public boolean getDebugMode(){
        return CosmosUtils.inDebugMode();
    }

    public String getDbPath(){
        return CosmosUtils.getCosmosDataDBPath();
    }

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }
}
