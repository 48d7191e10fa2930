/*
 * Tracks, in one shared instance, the activity on screen and opens forms from it, with static
 * slots for the main activity and a context. Form ids are resolved to activity classes through
 * DBACore, and the id travels to the new activity in the "formId" extra. setCurrentActivity must
 * run before goToForm, goToInitForm or runOnUiThread, since each starts from the current activity.
 */
package cosmos.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.DBACore;
import cosmos.android.msync.FormMSyncConfig;

public class FormControl {
	/**
	 * Activity that new forms are started from; null until setCurrentActivity is called.
	 */
	private Activity currentActivity = null;
	
	//TODO: Tornar Thread-Safe
	private static FormControl instance = null;
	private static Context context;
	
	private static Activity mainActivity;
	
	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(Activity mainForm) {
		FormControl.mainActivity = mainForm;
	}

	private FormControl(){		
	}
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentForm) {
		// Also replaces the static context, so getContext follows the latest shown activity until
		// setContext is called again.
		FormControl.context = currentForm;
		this.currentActivity = currentForm;
	}
	
	public static void setContext(Context context){
		FormControl.context = context;
	}
	
	public static Context getContext(){
		return context;
	}
	
	public static FormControl getInstance(){
		// Created on first call; every later call returns the same object.
		if (instance == null){
			instance = new FormControl();
		}
		return instance;
	}
	
	public void goToForm(int formId){
		DBACore core = DBACore.getInstance();
		Class formClass = core.getFormClass(formId);
		// An id with no mapped class opens nothing and reports nothing.
		if (formClass != null){
			Intent newIntent = new Intent(currentActivity, formClass);
			newIntent.putExtra("formId", formId);
			currentActivity.startActivity(newIntent);
		}
	}

	public void goToInitForm(){
		DBACore core = DBACore.getInstance();
		int initFormID = core.getInitFormID();
		Class formClass = core.getFormClass(initFormID);
		// No class for the configured start id sends the user to the sync configuration form with
		// formId 0.
		if (formClass == null) {
			formClass = FormMSyncConfig.class;
			initFormID = 0; //Vai abrir a tela de configuração em vez do formulário inicial
		} else if (core.mayBeInconsistent()){
			// Option index 0 is "Sim", so only that answer swaps to the configuration form; "Não"
			// keeps the initial form.
			if (CosmosUtils.showDialog("Base inconsistente",
					 "A Base de dados parece inconsistente. Deseja abir a tela de configuração?",
					 new String[]{
							"Sim",
							"Não"
					}) == 0) {
				formClass = FormMSyncConfig.class;
				initFormID = 0;
			}
		}
		
		Intent newIntent = new Intent(currentActivity, formClass);
		newIntent.putExtra("formId", initFormID);
		currentActivity.startActivity(newIntent);
	}

	public static void runOnUiThread(Runnable runnable) {
		FormControl ctrl = FormControl.getInstance();
		Activity context = ctrl.getCurrentActivity();
		// With no current activity the runnable is dropped, not queued.
		if (context != null){
			context.runOnUiThread(runnable);
		}
	}
}
