package cosmos.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cosmos.android.CosmosUtils;

import java.util.concurrent.CountDownLatch;

public class FormWeb  extends FormComponents {
	protected WebView webBrowser;
	private String url = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // WebView config web
        webBrowser = new WebView(this);
        // Loading the link here and returning true keeps clicks in this WebView instead of another
        // app.
        webBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webBrowser.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Componente web no panelUseful
        setURL(url);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 48f);
        // A weight of 1 replaces the 48 given to the constructor.
        params.weight = 1.0f;
        
        panelUseful.addView(webBrowser, 0, params);
        
        panelUseful.clearFocus();
    }
    	
	public boolean refresh(){
        webBrowser.reload();
		return true;
	}

	public String getURL() {
		if (webBrowser != null){
			// The latch makes the caller wait for the UI thread's read; on the UI thread itself
			// runOnUiThread runs the block at once, so await returns immediately.
			final CountDownLatch latch = new CountDownLatch(1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					url = webBrowser.getUrl();
					latch.countDown();
				}
			});
			try {
				latch.await();
			} catch (InterruptedException e) {
				Log.e("COSMOS", "Nao foi possivel recuperar a URL do WebForm");
			}
		}
		
		return url;
	}

	public void setURL(String URL) {
        this.url = URL;
        
        if (URL != null && URL.startsWith("file://") && !URL.substring(7, 8).equals("/")){
        	this.url = "file://" + CosmosUtils.getFullPath(URL.substring(7));
        } 
        // Before onCreate the address is only stored; a null or empty address is never loaded.
        if (webBrowser != null && this.url != null && !this.url.equals("")){
        	final String final_url = this.url;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					webBrowser.loadUrl(final_url);					
				}
			});
        }
	}
}
