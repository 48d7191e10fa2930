/*
 * A non-cancelable spinner dialog that reports sync progress. It receives task text and progress
 * both as an IMSyncListener and as a ProgressListener, and it forwards every update to the UI
 * thread of the attached Activity. Until attachTo sets form, updates, showing and detach do
 * nothing. attachTo keeps the screen on, fixes the orientation and shows the dialog; detach hides
 * it.
 */
package cosmos.android.msync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import cosmos.android.ProgressListener;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.UiConstructor;

public class MSyncProgressPanel extends ProgressDialog implements IMSyncListener, ProgressListener{
	
	Activity form;
	
	public MSyncProgressPanel( Context context) {
		super(context);
		setTitle("MobileSync");
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
        setCancelable(false);
	}
	public void setTask(final String ftask) {
		if (form!=null) form.runOnUiThread(new Runnable(){            
            public void run() {
        		setMessage(ftask);
		    }});	
	}
	/**
	 * Shifts the range to start at zero: min 100, max 300 and position 150 give progress 50 of max
	 * 200. Inside the Runnable, setProgress(int) resolves to the dialog's own method, not to this
	 * one.
	 */
	public void setProgress(final int min, final int max, final int position) {
		if (form!=null) form.runOnUiThread(new Runnable(){            
            public void run() {
            	setProgress(position-min);
            	setMax(max-min);
		    }});
	}
	public void attachTo(Activity form){
		this.form=form;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		lockWindowOrientation(true);		
		showAsynchronous();
	
	}
	public void detach(){
		if (form!=null) form.runOnUiThread(new Runnable(){            
            public void run() {
    			hide();
		    }});
		
	}

	private void showAsynchronous() {
        if (form!=null) form.runOnUiThread(new Runnable(){            
            public void run() {
    			show();
		    }});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onMessage(String str) {		
		setTask(str);		
	}
	@Override
	public void onProgress(int position, int max) {
		setProgress(0, max, position);
	}
	/**
	 * Uses form directly, so it needs form to be set; attachTo sets form before calling it.
	 */
	public void lockWindowOrientation(boolean lock){
		if (lock){
			form.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}else{
			form.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	public void onFinish() {
	}
	
	
	
	/**
	 * Builds the panel through the form's createInUiThread and casts the returned object back to
	 * this type.
	 */
	public static MSyncProgressPanel createInUiThread(CosmosBaseForm form){
		return (MSyncProgressPanel)form.createInUiThread(new UiConstructor(){
			@Override
			public Object construct(Context context) {
				return new MSyncProgressPanel(context);
			} 
		});
	}
}
