/*
 * Base activity for script-driven forms. It builds a toolbar, a content area and a button bar in
 * code, loads the form through DBACore using the "formId" extra, and runs the form's event scripts
 * through a per-form asynchronous script processor; every script sees the "local" namespace
 * FFormNS, where publishVar stores values. Barcode scans and camera photos end the same way: the
 * form publishes variables such as scan_result or imageFile, then fires an event or evaluates a
 * callback script. Bluetooth printing follows a fixed order: printJob(processor,...) opens
 * DeviceListActivity, onActivityResult connects, initPrinter wraps the socket in ProtocolAdapter,
 * and printJob() runs the stored print script.
 */
package cosmos.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.datecs.api.printer.ProtocolAdapter;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import cosmos.android.CosmosUtils;
import cosmos.android.R;
import cosmos.android.dataacess.CosmosComponent;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.DBACore;
import cosmos.android.msync.FormMSyncConfig;
import cosmos.android.print.BluetoothPrinterFactory;
import cosmos.android.print.ICosmosPrinter;
import cosmos.android.scrim.ASyncScriptProcessor;
import cosmos.android.scrim.CosmosScript;
import cosmos.android.scrim.ScrBaseProc;
import cosmos.android.scrim.ScrDebugger;
import cosmos.android.scrim.ScrLispProc;
import cosmos.android.scrim.ScrNamespace;
import cosmos.android.scrim.ScrVar;
import cosmos.android.scrim.ScriptResultProcessor;
import cosmos.android.scrim.SysParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class CosmosBaseForm extends AppCompatActivity {
	/**
	 * Request code for the camera intent started by startTakePictureIntent; onActivityResult
	 * routes it to onTakePictureResult.
	 */
	final int TAKE_PICTURE = 200;
	public static final int REQUEST_CODE_QR_SCAN = 49374;
	/**
	 * Values accepted by setLayout: 0 puts the button bar under the content, 1 puts it to the
	 * right.
	 */
	public static final int FORM_LAYOUT_BOTTOM_BUTTONS  = 0;
	public static final int FORM_LAYOUT_RIGHT_BUTTONS  = 1;
	private static final String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String cosmosPath = CosmosUtils.getCosmosPath();

	/**
	 * Form id used for every event-script lookup in DBACore; only setId assigns it.
	 */
	private int FId;
	/**
	 * Absolute path of the full-size capture file, set by createImageFile and read back by
	 * onTakePictureResult.
	 */
	private String currentPhotoPath;
	private Toolbar toolbar;
	/**
	 * The first title ever passed to setTitle, kept even after later calls change the toolbar
	 * text.
	 */
	private String originalTitle = null;
	private FormHandler msgHandler = null;

	private Button buttonToolbarMenu;
	private SubMenu submenu = null;

	protected LinearLayout panelContent;
	protected LinearLayout panelMain;
	protected LinearLayout panelUseful;
	protected CosmosCommandsLayout panelButtons;
	protected Button buttonExit;
	protected Button buttonDetails;
	protected OrientationEventListener orientationListener;
	/**
	 * Holds the requested state until buttonExit exists; onCreate passes it to setBtExit once the
	 * button has been created.
	 */
	private boolean btExit; // visibilidade para o button Exit
	private MenuItem menuTrocaBase;
	private MenuItem menuMobileSync;
	private MenuItem menuShowVersion;
	private int layout;
	/**
	 * True while a print run is in progress; error() reopens the device picker only while it is
	 * set, and printJob() clears it after printing.
	 */
	private boolean mRestart;
	private CosmosStyleSheet css;

	/**
	 * Must be filled through setFotosParam before a camera result arrives, because both photo
	 * result handlers read it.
	 */
	public FotosParam fotosParam;

	private MenuItem menuEnableDebugger = null;
	private MenuItem menuDisableDebugger = null;
	private MenuItem menuSendDataDebugger = null;
	private MenuItem menuSendAssetsToData = null;

	private String styles;
	private int formType;
	/**
	 * When set, the next onResume fires ScanRead once and then clears the flag.
	 */
	private boolean executeScanRead = false;
	/**
	 * True from onCreate until the FormShow result processor runs; it is read and written only
	 * through synchronized accessors.
	 */
	private boolean isStarting = false;
	private ProgressDialog progressDialog;
	/**
	 * Mirrors whether showWaitDialog or hideWaitDialog was called last, so ExecuteScriptTask shows
	 * the dialog only once per run.
	 */
	private boolean progressDialogShowing = false;
	/**
	 * Built as a field so the constructor can start it before onCreate; setId names its thread and
	 * onDestroy cancels it.
	 */
	private ASyncScriptProcessor asyncScriptProc = new ASyncScriptProcessor(this);

	/**
	 * Registered during construction, because AndroidX requires result launchers to be registered
	 * before the activity starts. Null contents means the user cancelled; otherwise the code and
	 * format name are published and ScanRead fires.
	 */
	private final ActivityResultLauncher<ScanOptions> barcodeLauncher =
			registerForActivityResult(new ScanContract(), result -> {
				if (result.getContents() == null) {
					Toast.makeText(this, "Leitura cancelada", Toast.LENGTH_SHORT).show();
				} else {
					publishVar("scan_result", new ScrVar(result.getContents()));
					publishVar("scan_format", new ScrVar(result.getFormatName()));
					executeEvent(CosmosEvent.ScanRead);
				}
			});

	// Five quick taps on the toolbar toggle debug mode
	private View.OnClickListener toolbarOnClickListener = new View.OnClickListener() {
		private int clickCount = 0;
		private long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			// A gap over 1000 ms restarts the count. A gap under 50 ms is ignored as a double-fire
			// and does not move lastClickTime. Example: taps at 0, 300, 600, 900 and 1200 ms give
			// counts 1 to 5, and the fifth tap toggles.
			long now = System.currentTimeMillis();
			if (now - lastClickTime > 1000) {
				clickCount = 0;
			}
			if (now - lastClickTime < 50) {
				return;
			}
			clickCount++;
			lastClickTime = now;
			if (clickCount == 5) {
				toggleDebug();
				clickCount = 0;
			}
		}

		// After flipping DebugEnabled, invalidateOptionsMenu makes onCreateOptionsMenu run again,
		// so the debug-only menu items appear or disappear.
		private void toggleDebug() {
			if (SysParams.getInstance().DebugEnabled) {
				SysParams.getInstance().DebugEnabled = false;
				Toast.makeText(CosmosBaseForm.this, "Modo de debug desativado", Toast.LENGTH_LONG).show();
			} else {
				SysParams.getInstance().DebugEnabled = true;
				Toast.makeText(CosmosBaseForm.this, "Modo de debug ativado", Toast.LENGTH_LONG).show();
			}
			invalidateOptionsMenu();
		}
	};

	private View.OnClickListener buttonExitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener reacts only to buttonExit; other views that share it do nothing.
			if (v == buttonExit) {
				finish();
			}
		}
	};

	/**
	 * Splits a comma list, trims the parts and drops empty ones; for example " QR_CODE, ,EAN_13"
	 * becomes [QR_CODE, EAN_13]. A null or empty string passes null as the format list. The scan
	 * result comes back through barcodeLauncher.
	 */
	public void initScanner(String formats) {
		List<String> filteredFormats = null;
		if (formats != null && !formats.isEmpty()) {
			filteredFormats = Arrays.stream(formats.split(","))
					.map(String::trim)
					.filter(s -> !s.isEmpty())
					.collect(Collectors.toList());
		}

		ScanOptions options = new ScanOptions();
		options.setDesiredBarcodeFormats(filteredFormats);
		options.setPrompt("Aponte a câmera para o código");
		options.setBeepEnabled(true);
		options.setOrientationLocked(false);
		options.setCameraId(0);
		barcodeLauncher.launch(options);
	}

	/**
	 * Field initializers run before this body, so FFormNS and asyncScriptProc already exist when
	 * "form" is published and the processor is started, all before onCreate.
	 */
	public CosmosBaseForm() {
		super();
		publishVar("form", new ScrVar(new CosmosNativeObject(this)));
		asyncScriptProc.start();
	}
	
	public Toolbar getToolbar() {
		return toolbar;
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
        // The theme must be set before super.onCreate. A NoActionBar theme is needed so that
        // setSupportActionBar can install the toolbar built below.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
		super.onCreate(icicle);
		
		// Only the FormShow result processor in onStart clears this flag, and executeEvent passes
		// that processor on only when FormShow scripts exist.
		setIsStaring(true);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		
        msgHandler = new FormHandler();
		int id;

		Intent intent = getIntent();
		// A form started without a "formId" extra loads form 1.
		id = intent.getIntExtra("formId", 1);

		panelContent = new LinearLayout(this);
		panelMain = new LinearLayout(this);
		panelUseful = new LinearLayout(this);
		panelButtons = new CosmosCommandsLayout(this);

		buttonExit = new Button(this);
		// Applies the stored exit-button visibility now that the button exists; the change is
		// posted through runOnUiThread.
		setBtExit(btExit);
		buttonDetails = new Button(this);

		// View tree: panelContent (vertical) holds the toolbar above panelMain; panelMain holds
		// panelUseful and panelButtons, arranged by setLayout.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		panelContent.setLayoutParams(p);
		panelContent.setOrientation(LinearLayout.VERTICAL);

		panelMain.setLayoutParams(p);
		panelMain.setOrientation(LinearLayout.VERTICAL);

		toolbar = new Toolbar(this);

		toolbar.setTitle(getTitle());
		toolbar.setBackgroundColor(Color.DKGRAY);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);

		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		toolbar.setLayoutParams(p);
		toolbar.setClickable(true);
		toolbar.setClickable(true);
		
		panelContent.addView(toolbar);
		panelContent.addView(panelMain);

		toolbar.setOnClickListener(toolbarOnClickListener);

		getSupportActionBar();

		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets panelUseful take all space left over, while setLayout gives panelButtons
		// weight 0 so it keeps its natural size.
		p.weight = 1.0f;
		panelUseful.setLayoutParams(p);
		panelUseful.setOrientation(LinearLayout.VERTICAL);

		panelMain.addView(panelUseful);
		panelMain.addView(panelButtons);
		panelButtons.setBackgroundColor(Color.DKGRAY);
		buttonExit.setText("Sair");
		buttonExit.setOnClickListener(buttonExitClickListener);
		buttonExit.setMinWidth(CosmosUtils.dpToPixels(60));
		panelButtons.addView(buttonExit);
		panelButtons.setBottomLeftView(buttonExit);
		
		// The current activity is registered again in onStart and onResume, so a form that returns
		// to the front becomes current again.
		FormControl.getInstance().setCurrentActivity(this);
		
		setContentView(panelContent);
		
		panelMain.measure(0, 0);
		// layout keeps its default of 0 (bottom buttons) unless setLayout was called before
		// onCreate, which only stores the value while panelMain is null.
		setLayout(layout);

		// Runs last, after the toolbar and all panels exist.
		DBACore.getInstance().loadForm(this, id, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The three debug items share group 1 and id 2, so onOptionsItemSelected matches them by
		// MenuItem reference, not by id.
		if(SysParams.getInstance().DebugEnabled) {
			// --------- TROCA DE BASE ---------------
			menuTrocaBase = menu.add(1, 2, 1, "Troca base");
			menuTrocaBase.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			// ---------------------------------------

			// --------- MOBILE SYNC ---------------
			menuMobileSync = menu.add(1, 2, 1, "MobileSync");
			menuMobileSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			// ---------------------------------------

			// --------- VERSÃO DO APP ---------------
			menuShowVersion = menu.add(1, 2, 1, "Sobre o Cosmos");
			menuShowVersion.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			// ---------------------------------------
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch compares item references, and the selection always falls through to the
		// superclass handler.
		if(item==menuDisableDebugger || item==menuEnableDebugger) {
			SysParams.getInstance().DebugEnabled = (item==menuEnableDebugger)?true:false;
		} else if(item==menuSendAssetsToData) {
			CosmosUtils.copyDataFromAssetsToAppDir();
		} else if(item == menuTrocaBase){
			gotoFormChangeDatabase();
		} else if(item == menuMobileSync) {
			Intent intent = new Intent(this, FormMSyncConfig.class);
			// The sync configuration form is started with formId 0.
			intent.putExtra("formId", 0);
			startActivity(intent);
		} else if(item == menuShowVersion) {
			Toast.makeText(getApplicationContext(), "Cosmos Android\nVersão: " + CosmosUtils.getAppVersion(), Toast.LENGTH_LONG).show();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void gotoFormChangeDatabase(){
		Intent i = new Intent(this, FormChangeDatabase.class);
		startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while the exit button is hidden; getBtExit reads the button's real
		// visibility.
		if(getBtExit()) {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FormControl.getInstance().setCurrentActivity(this);
		
		// Fires the deferred ScanRead once, then clears the flag so later resumes do not repeat
		// it.
		if (executeScanRead) {
			executeEvent(CosmosEvent.ScanRead);
			executeScanRead = false;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FormControl.getInstance().setCurrentActivity(this);
		// FormShow fires on every onStart, not only the first, and its result callback ends the
		// starting phase.
		executeEvent(CosmosEvent.FormShow, new ScriptResultProcessor () {

			@Override
			public void processResult(ScrVar result) {
				setIsStaring(false);
			}});
		applyStyles();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// FormClose is queued before the processor is cancelled, then DBACore releases memory.
		executeEvent(CosmosEvent.FormClose);
		asyncScriptProc.cancel();
		DBACore.getInstance().releaseMemory();
	}
	
	public void publishVar(String varName, ScrVar var) {
		// FFormNS is added to every processor that executeScript creates, so any script of this
		// form can read the published value.
		FFormNS.setVarValue(varName, var);
	}
	
	public boolean hasEvents(String eventType, int componentId) {
		// A null array means no scripts; componentId 0 means a form-level event.
		CosmosScript[] scripts = DBACore.getInstance().getEventScripts(FId, eventType, componentId);

		return (scripts != null);
	}

	public void executeEvent(String eventType) {
		executeEvent(eventType,0);
	}

	private void validateComponent(int componentId) {
		// Only forms that are FormComponents have components; the control's invalidate flag is
		// cleared after its event has been handled.
		if(this instanceof FormComponents){
			FormComponents formComponents = (FormComponents)this;
			CosmosComponent cosmosComponent = formComponents.getComponentById(componentId);
			if(cosmosComponent != null) {
				cosmosComponent.getControl().setInvalidate(false);
			}
		}
	}

	public void executeEvent(String eventType, int componentId) {
		// Form-level events (componentId 0) are queued and the call returns at once. Component
		// events block the caller until their scripts finish, and an interrupt ends that wait
		// early. Validation runs even when the component has no scripts.
		CosmosScript[] scripts = DBACore.getInstance().getEventScripts(FId, eventType, componentId);
		if(scripts != null) {
			asyncScriptProc.executeDependents(scripts);
			if(componentId != 0) {
				try {
					asyncScriptProc.waitFinish(scripts);
				} catch (InterruptedException e) {	}
			}
		}
		if(componentId != 0)
			validateComponent(componentId);
	}

	public void executeEvent(String eventType, ScriptResultProcessor processor) {
		executeEvent(eventType, 0, processor);
	}

	/**
	 * Same flow as executeEvent(String, int), but the processor goes to the async runner with the
	 * scripts; when no scripts exist it is never called.
	 */
	public void executeEvent(String eventType, int componentId, ScriptResultProcessor processor) {
		CosmosScript[] scripts = DBACore.getInstance().getEventScripts(FId, eventType, componentId);
		if(scripts != null) {
			asyncScriptProc.executeDependents(scripts, processor);
			if(componentId != 0) {
				try {
					asyncScriptProc.waitFinish(scripts);
				} catch (InterruptedException e) {	}
			}
		}
		if(componentId != 0)
			validateComponent(componentId);
	}
	
	public void executeAsyncScript(CosmosScript script, ScriptResultProcessor resultProcessor) {
		asyncScriptProc.execute(script, resultProcessor);
	}
	
	/**
	 * Runs the script on an AsyncTask and blocks until onPostExecute, which runs on the main
	 * thread, delivers the result to the processor.
	 */
	public ScrVar executeSyncScript(CosmosScript script) {
		ExecuteScriptTask task = new ExecuteScriptTask();
		SyncScriptResultProcessor processor = new SyncScriptResultProcessor();
		task.setResultProcessor(processor);
		task.execute(script);
		return processor.waitForResult();
	}
	
	public int executeSyncEvent(String eventType) {
		return executeSyncEvent(eventType, 0);
	}
	
	/**
	 * Scripts run one after another on the calling thread, and only the last script's integer is
	 * returned. For example, scripts returning 3 and then 7 give 7; no scripts give 0.
	 */
	public int executeSyncEvent(String eventType, int componentId) {
		CosmosScript[] scripts = DBACore.getInstance().getEventScripts(FId, eventType, componentId);
		int result = 0;
		
		if(scripts != null) {
			for(int i=0; i < scripts.length; i++) {
				result = executeScript(scripts[i]).getAsInteger();
			}
		}

		if(componentId != 0) {
			validateComponent(componentId);
		}

		return result;
	}
	
	/**
	 * Posts the constructor to the UI thread and waits on uca's monitor. The value is checked
	 * again under the lock before waiting, so a notify sent in between is not missed. On the UI
	 * thread, runOnUiThread runs the constructor at once and no wait happens. An interrupt returns
	 * null.
	 */
	public Object createInUiThread(UiConstructor co) {
		UiThreadConstructor uca = new UiThreadConstructor(co);
		runOnUiThread(uca);
		Object result = uca.getObj();
		while(result == null) {
			try {
				synchronized (uca) {
					if (uca.getObj() == null)
						uca.wait();
				}
				result = uca.getObj();
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		
		return result;
	}

	/**
	 * Each call builds a fresh ScrLispProc that sees only FFormNS. The debugger is used only when
	 * DebugMode and DebugEnabled are both set. An exception is reported through printException and
	 * the message handler. A null result becomes an integer 0, so callers can always call
	 * getAsInteger.
	 */
	public ScrVar executeScript(CosmosScript script) {
		long msInicio = System.currentTimeMillis();
		ScrBaseProc processor = new ScrLispProc();
		processor.addNamespace(FFormNS);
		
		ScrVar result = null;
		try {
			if(isDebuging())
				result = new ScrDebugger(processor, this).evaluate(script.getScript());
			else
				result = processor.evaluate(script.getScript());
			
			long msFim = System.currentTimeMillis();
			long diff = msFim - msInicio;
			if(SysParams.getInstance().DebugMode) {
				Log.i("COSMOS.TIMING", "Script " + script.getName() + " processdo em " + diff + " milisegundos");
			}
		} catch (Exception e) {
			long msFim = System.currentTimeMillis();
			long diff = msFim - msInicio;
			if(SysParams.getInstance().DebugMode) {
				Log.e("COSMOS.TIMING", "Erro " + e.getClass().getName() + " processando Script " + script.getName() + 
					" em " + diff + " milisegundos: " + e.getMessage());
			}
			CosmosUtils.printException(e, this, this.getMsgHandler());
		}
		
		return (result == null) ? new ScrVar(Integer.valueOf(0)) : result;
	}
	
	/**
	 * Nothing changes while the back image has no id. The bitmap is scaled down only when it is
	 * larger than a panel side that is already measured; a panel size of 0, as before layout,
	 * disables the scaling for that side.
	 */
	public void updateImage() {
		try {
	        if(getBackImage().getId() != null) {
	        	InputStream is = CosmosUtils.openImgPath(getBackImage().getImgPath());

	        	Bitmap bmp = BitmapFactory.decodeStream(is);
	        	
				int viewWidth = panelUseful.getWidth();
				int viewHeight = panelUseful.getHeight();
				int imageWidth = bmp.getWidth();
				int imageHeight = bmp.getHeight();
				
	            BitmapDrawable db;
	            
				// scale the image down to fit the panel, keeping its aspect ratio
				if( ((viewWidth > 0) && (imageWidth > viewWidth)) || 
					((viewHeight > 0) && (imageHeight > viewHeight)) ) {
					// Example with a 400x300 panel and a 600x900 image: the width fit gives
					// 400x600, and because 600 > 300 the height fit below gives 200x300. An
					// 800x400 image fits by width alone at 400x200.
					int newWidth = viewWidth;
					int newHeight;
					
					if((viewWidth > 0) && (imageWidth > viewWidth)) {
						newHeight = (int)(imageHeight * ((float)newWidth / imageWidth));
					} else {
						newHeight = viewHeight;
						newWidth = (int)(imageWidth * ((float)viewHeight / imageHeight));
					}
					if((newHeight > 0) && (newHeight > viewHeight)) {
						newWidth = (int)(imageWidth * ((float)viewHeight / imageHeight));
						newHeight = viewHeight;
					}

					Bitmap bitmap2 = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
		            db = new BitmapDrawable(getResources(), bitmap2);
				} else {
		        	db = new BitmapDrawable(getResources(), bmp);
				}
				// The drawable is centred and set to the display density so its pixels are not
				// scaled again.
				db.setGravity(Gravity.CENTER);
				db.setTargetDensity(CosmosUtils.getDisplayDensity());
	        	panelUseful.setBackground(db);
	        	panelUseful.invalidate();
	        	panelUseful.requestLayout();
	        }
        } catch(Exception e) {
        }
	}
	
	public int getId() {
		return FId;
	}
	
	public void setId(int id){
		FId = id;
		// The processor thread is named "ScriptProcessor." plus the id, for example
		// ScriptProcessor.12.
		asyncScriptProc.setName("ScriptProcessor." + id);
	}
	
	/**
	 * Uses the button's real visibility once it exists; before onCreate it returns the stored
	 * flag.
	 */
	public boolean getBtExit(){
		if(buttonExit != null)
			return (buttonExit.getVisibility() == View.VISIBLE);
		else {
			return btExit;
		}
	}
	
	/**
	 * INVISIBLE keeps the button's space in the bar, unlike GONE.
	 */
	public void setBtExit(boolean value){
		this.btExit = value;
		if(buttonExit != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					buttonExit.setVisibility(btExit ? View.VISIBLE : View.INVISIBLE);
				}
			});			
		}
	}
	
	public CosmosImage getBackImage() {
		return backImage;
	}
	
	public void setBackImage(CosmosImage backImage) {
		this.backImage = backImage;
	}
	
	/**
	 * The image is loaded on the calling thread; setting it and redrawing are posted to the UI
	 * thread.
	 */
	public void setBackImageId(int id){
		final CosmosImage img = DBACore.getInstance().loadImage(id);
		runOnUiThread(new Runnable() {	
			public void run() {
				setBackImage(img);
				updateImage();
			}
		});
	}
	
	public int getBackImageId() {
		// The image id is kept as a string; Integer.parseInt throws NumberFormatException when it
		// is not numeric.
		return Integer.parseInt(backImage.getId());
	}
	
	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}
	
	public LinearLayout getPanelMain() {
		return panelMain;
	}
	
	public CosmosCommandsLayout getPanelButtons() {
		return panelButtons;
	}
		
	public boolean hasEvents(String eventName) {
		return hasEvents(eventName, 0);
	}
	
	private boolean isDebuging() {
		return SysParams.getInstance().DebugMode && SysParams.getInstance().DebugEnabled;
	}
	
	/**
	 * Updates both the toolbar and the activity title on the UI thread; the first title is
	 * remembered in originalTitle.
	 */
	public void setTitle(final String title) {
		if(originalTitle == null)
			originalTitle = title;
		runOnUiThread(new Runnable() {
			public void run() {
				if(toolbar != null) {
					toolbar.setTitle(title);
				}
				CosmosBaseForm.super.setTitle(title);
			}
		});		
	}
	
	public Handler getMsgHandler() {
		return msgHandler;
	}
	
	public String getOriginalTitle() {
		return originalTitle;
	}

	/**
	 * Runs any Runnable carried in msg.obj and ignores every other message. It is built in
	 * onCreate, so it is bound to the main thread's looper.
	 */
	static class FormHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null && msg.obj instanceof Runnable)
				((Runnable)msg.obj).run();
		}
	}
	
	/**
	 * Runs the scripts on a background thread. A wait dialog is shown when progress is first
	 * reported, and the percentages themselves are not displayed. With 4 scripts the reported
	 * values are 0, then 0, 25, 50 and 75 after each script. Cancellation is checked after each
	 * script.
	 */
	private class ExecuteScriptTask extends AsyncTask<CosmosScript, Integer, ScrVar> {

		private ScriptResultProcessor resultProcessor = null;
		
		@Override
		protected ScrVar doInBackground(CosmosScript... scripts) {
			int qtd = scripts.length;
			ScrVar result = null;
			publishProgress(0);
			for(int i = 0; i < qtd; i++) {
				result = executeScript(scripts[i]);
				float prog = ((float)i / (float)qtd) * ((float)100);
				int p = (int)prog;
				publishProgress(p);
				if(isCancelled())
					break;
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(!waitDialogIsShowing()) {
				showWaitDialog("");
			}
		}
		
		@Override
		protected void onPostExecute(ScrVar result) {
			// The dialog is hidden before the result is handed on, so a processor may show its own
			// dialog.
			hideWaitDialog();
			
			if(resultProcessor != null)
				resultProcessor.processResult(result);
		}

		public ScriptResultProcessor getResultProcessor() {
			return resultProcessor;
		}

		public void setResultProcessor(ScriptResultProcessor resultProcessor) {
			this.resultProcessor = resultProcessor;
		}
	}
	
	/**
	 * The processing flag is guarded by this object's monitor. The waiter checks it again under
	 * the lock before calling wait, so a result that arrives first is not lost. An interrupt
	 * returns whatever result is present, possibly null.
	 */
	private class SyncScriptResultProcessor implements ScriptResultProcessor {

		private boolean processing = true;
		private ScrVar result = null;
		
		@Override
		public void processResult(ScrVar result) {
			this.result = result;
			setProcessing(false);
			synchronized (this) {
				this.notifyAll();
			}
		}
		
		private synchronized void setProcessing(boolean value) {
			processing = value;
		}
		
		private synchronized boolean isProcessing() {
			return processing;
		}
		
		public ScrVar waitForResult() {
			try {
				while(isProcessing()) {
					synchronized (this) {
						if (isProcessing())
							this.wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	/**
	 * obj is written and notifyAll is sent under the same monitor that getObj uses, which lets
	 * createInUiThread wait safely.
	 */
	class UiThreadConstructor implements Runnable {

		private UiConstructor constructor;
		
		Object obj = null;
		
		public UiThreadConstructor(UiConstructor c) {
			constructor = c;
		}
		
		@Override
		public void run() {
			synchronized (this) {
				obj = constructor.construct(CosmosBaseForm.this);
				notifyAll();
			}
		}
		
		synchronized Object getObj() {
			return obj;
		}
	}

	/**
	 * Bottom layout: the buttons form a full-width horizontal row. Right layout: they form a
	 * full-height vertical column. Before onCreate only the value is stored.
	 */
	public void setLayout(int layout) {
		this.layout = layout;

		if(panelMain != null) {
			if (layout == FORM_LAYOUT_BOTTOM_BUTTONS) {
				panelMain.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				p.weight = (float)0;
				panelButtons.setLayoutParams(p);
				panelButtons.setOrientation(LinearLayout.HORIZONTAL);
			} else if (layout == FORM_LAYOUT_RIGHT_BUTTONS) {
				panelMain.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
				p.weight = (float)0;
				panelButtons.setLayoutParams(p);
				panelButtons.setOrientation(LinearLayout.VERTICAL);
			}
		}
	}


	public void setStyles(String styles) {
		this.styles = styles;
	}

	public String getStyles() {
		return styles;
	}

	/**
	 * Built once, on first use, from the styles text. It stays null while styles is null, and
	 * calling setStyles after it is built does not rebuild it.
	 */
	public CosmosStyleSheet getCosmosStyleSheet() {
		if(css == null) {
			if(styles != null) {
				css = new CosmosStyleSheet(this, styles);
			}
		}
		return css;
	}

	/**
	 * Styles are applied to the main panel, then to the main panel under the "Form" name, the
	 * button bar under "PanelButtons", and finally the activity itself.
	 */
	public void applyStyles() {
		CosmosStyleSheet css = getCosmosStyleSheet();
		if(css != null) {
			css.apply(panelMain);
			css.apply(panelMain, "Form");
			css.apply(panelButtons, "PanelButtons");
			css.apply(this);
		}
	}

	/**
	 * Files go in the app's files/shared folder and are named by second, so two captures in the
	 * same second get the same name. The path is kept for onTakePictureResult.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "img" + timeStamp + ".jpg";
		File imagem = new File(this.getFilesDir(), "shared");
		if(!imagem.exists())
			imagem.mkdirs();
		File image = new File(imagem, imageFileName);
		currentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * If a camera app resolves, the output file is exposed through FileProvider under the
	 * "<package>.provider" authority and the capture starts with TAKE_PICTURE. If none resolves,
	 * the number of matching activities is shown in a toast, their packages are logged, and false
	 * is returned.
	 */
	public boolean startTakePictureIntent(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

			File photoFile = null;
			try {
				try {
					photoFile = createImageFile();
					photoFile.getParentFile().mkdirs();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				if (photoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile));
					startActivityForResult(takePictureIntent, TAKE_PICTURE);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
		int actSize = activities.size();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CosmosBaseForm.this, "Activities de camera disponiveis: " + actSize, Toast.LENGTH_SHORT).show();
			}
		});

		for (ResolveInfo info : activities) {
			Log.d("CameraActivity", "Found camera activity: " + info.activityInfo.packageName);
		}
		return false;
	}

	/**
	 * A cancelled capture ends silently, with no script run. On success the EXIF orientation is
	 * read and the temporary file deleted; the image is scaled so its longer side equals
	 * maiorLado, rotated upright and saved as JPEG at qualidadeCompressao. imageFile and
	 * imageFileName are published, then scriptOk runs on a new thread. A failure or any other
	 * result code runs scriptErro.
	 */
	private void onTakePictureResult(int resultCode, Intent intent) {
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (resultCode == RESULT_OK) {

			try {
				String caminho = fotosParam.pathFile;
				String nome = fotosParam.fileName;
				// These fields are Integer; a null value throws while being unboxed here, inside
				// the try, which sends the flow to scriptErro.
				int maiorLado = fotosParam.maiorLado;
				int escala = fotosParam.qualidadeCompressao;

				File filePhoto = new File(currentPhotoPath);
				ExifInterface exif = new ExifInterface(filePhoto.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				Bitmap bitmap = BitmapFactory.decodeFile(filePhoto.getAbsolutePath());

				// Only the temporary full-size capture is removed; the saved copy is written to
				// the folder from fotosParam.
				filePhoto.delete();

				// Cut to the longest side and saved at the JPEG quality that fotosParam holds.
				Bitmap bitmapResize = getResizedBitmap(bitmap, maiorLado);

				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String imageFileName = nome + timeStamp + ".jpg";

				File imagem = new File(CosmosUtils.getFullPath(caminho));
				if (!imagem.exists()) {
					imagem.mkdirs();
				}
				File photoFile = new File(imagem, imageFileName);
				FileOutputStream stream = new FileOutputStream(photoFile);
				RotateBitmap(bitmapResize, getOrientation(orientation)).compress(Bitmap.CompressFormat.JPEG, escala, stream);
				stream.close();
				publishVar("imageFile", new ScrVar(photoFile));
				publishVar("imageFileName", new ScrVar(imageFileName));

				new Thread(
						new Runnable() {
							@Override
							public void run() {
								fotosParam.mPhotoProcessor.evaluate(fotosParam.scriptOk);
							}
						}).start();
			} catch (Exception e) {
				e.printStackTrace();
				fotosParam.mPhotoProcessor.evaluateInNewThread(fotosParam.scriptErro);
			}
		} else {
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							fotosParam.mPhotoProcessor.evaluate(fotosParam.scriptErro);
						}
					}).start();
		}
	}

	/**
	 * Same pipeline as onTakePictureResult, but the image comes from the content URI in the
	 * "SAVED_URI" extra. The stream is opened twice because reading EXIF uses up the first stream.
	 */
	private void onTakePhotoResult(int resultCode, Intent intent) {
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (resultCode == RESULT_OK) {

			try {

				Uri imageUri = Uri.parse(intent.getStringExtra("SAVED_URI"));

				String caminho = fotosParam.pathFile;
				String nome = fotosParam.fileName;
				int maiorLado = fotosParam.maiorLado;
				int escala = fotosParam.qualidadeCompressao;

				InputStream in = getContentResolver().openInputStream(imageUri);
				ExifInterface exifInterface = new ExifInterface(in);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				in.close();
				InputStream image_stream = getContentResolver().openInputStream(imageUri);
				Bitmap bitmap = BitmapFactory.decodeStream(image_stream);
				image_stream.close();

				Bitmap bitmapResize = getResizedBitmap(bitmap, maiorLado);

				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String imageFileName = nome + timeStamp + ".jpg";

				File imagem = new File(CosmosUtils.getFullPath(caminho));
				if(!imagem.exists()) {
					imagem.mkdirs();
				}
				File photoFile = new File(imagem, imageFileName);
				Bitmap rotated = RotateBitmap(bitmapResize, getOrientation(orientation));
				FileOutputStream stream = new FileOutputStream(photoFile);
				rotated.compress(Bitmap.CompressFormat.JPEG, escala, stream);
				stream.close();
				publishVar("imageFile", new ScrVar(photoFile));
				publishVar("imageFileName", new ScrVar(imageFileName));
				fotosParam.mPhotoProcessor.evaluateInNewThread(fotosParam.scriptOk);
			} catch (Exception e) {
				e.printStackTrace();
				fotosParam.mPhotoProcessor.evaluateInNewThread(fotosParam.scriptErro);
			}
		} else {
			fotosParam.mPhotoProcessor.evaluateInNewThread(fotosParam.scriptErro);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A valid address from the picker starts the connection; a cancel or any other result runs
		// the print failure script with a message.
		if (requestCode == REQUEST_GET_PRINTER_DEVICE) {
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

				if (BluetoothAdapter.checkBluetoothAddress(address)) {
					establishBluetoothConnection(address);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Usuario cancelou
				onPrintExcept("Impressao cancelada pelo usuario");
			} else {
				onPrintExcept("Dispositivo nao reconhecido");
			}
		} else if (requestCode == REQUEST_CODE_QR_SCAN) {
			// Results that arrive under this request code are parsed by IntentIntegrator and lead
			// to the same variables and ScanRead event as barcodeLauncher.
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (result != null) {
				publishVar("scan_result", new ScrVar(result.getContents()));
				publishVar("scan_format", new ScrVar(result.getFormatName()));
				executeEvent(CosmosEvent.ScanRead);
			}
		} else if (requestCode == TAKE_PICTURE) {
			onTakePictureResult(resultCode, data);
		} else if( requestCode == 258){
			onTakePhotoResult(resultCode, data);
		}
	}

	public Bitmap RotateBitmap(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Filtering is on, so rotations other than multiples of 90 degrees are smoothed.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public Bitmap getResizedBitmap(Bitmap bm, float newMax) {
		// Scales both sides by newMax divided by the longer side, which also enlarges small
		// images. Example: 4000x3000 with 1024 gives a ratio of 0.256 and 1024x768; 800x600 gives
		// a ratio of 1.28 and also 1024x768.
		float origMax = bm.getWidth() >= bm.getHeight() ? bm.getWidth() : bm.getHeight();
		float ratio = newMax / origMax;
		float newWidth = bm.getWidth() * ratio;
		float newHeight = bm.getHeight() * ratio;

		float scaleWidth = newWidth / bm.getWidth();
		float scaleHeight = newHeight / bm.getHeight();

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0,
				bm.getWidth(), bm.getHeight(), matrix, false);
	}

	public void showWaitDialog(String message) {
		setWaitMessage(message);
		progressDialog.show();
		progressDialogShowing = true;
	}
	
	public void hideWaitDialog() {
		// hide keeps the dialog object so showWaitDialog can show it again.
		progressDialog.hide();
		progressDialogShowing = false;
	}
	
	public void setWaitMessage(String message) {
		progressDialog.setMessage(message);
	}
	
	public boolean waitDialogIsShowing() {
		return progressDialogShowing;
	}
	
	/**
	 * The runnable goes to handleMessage directly, so it runs at once on the calling thread.
	 */
	public void handleInUIThread(Runnable runnable){
		Message m = new Message();
		m.obj = runnable;
		msgHandler.handleMessage(m);
	}

	public synchronized boolean isStarting() {
		return isStarting;
	}

	public synchronized void setIsStaring(boolean isStarting) {
		this.isStarting = isStarting;
	}

	// onActivityResult request codes
	private static final int REQUEST_GET_PRINTER_DEVICE = 27332;

	/**
	 * Connection state shared by the connect, print and close methods; the close methods run under
	 * the activity's monitor.
	 */
	private BluetoothSocket mBluetoothSocket;
	private Socket mPrinterSocket;
	private ProtocolAdapter mProtocolAdapter;
	private ICosmosPrinter mPrinter;

	/**
	 * Set by printJob(processor,...) and read later: mPrintJob by printJob(), mPrintOnExcept by
	 * onPrintExcept, and both evaluated with mPrintProcessor.
	 */
	String mPrintJob;
	String mPrintOnExcept;
	ScrBaseProc mPrintProcessor;

	/**
	 * Returns true at once; printing happens only after a device is picked and connected, which
	 * ends in printJob().
	 */
	public boolean printJob(ScrBaseProc processor, String printName, String script, String scriptFail){
	   	mRestart = true;
	   	mPrintProcessor = processor;
	   	mPrintJob = script;
	   	mPrintOnExcept = scriptFail;
		waitForConnection();

		return true;
	}

	public void printJob(){
		// Runs on the doJob worker thread while mPrinter is connected. mRestart is cleared before
		// the connection closes, so later errors do not reopen the picker.
		doJob(new Runnable() {
			public void run() {
				mPrintProcessor.evaluate(mPrintJob);
				try {
					mPrinter.feedPaper(200);
					mPrinter.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mRestart = false;
				closeActiveConnection();
			}
		}, R.string.msg_printing);
	}

	/**
	 * Returns false when the printer throws an IOException.
	 */
	public boolean printWrite(String text) {
		try {
			mPrinter.printText(text);
		} catch (IOException e) {
			e.printStackTrace();
			return  false;
		}

		return true;
	}

	public boolean printCmd(String cmd) {
		return mPrinter.sendCommand(cmd);
	}

	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Skipped while the activity is finishing, when a toast would have no screen to
				// show on.
				if (!isFinishing()) {
					Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}
	private void dialog(final int icon, final String title, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(CosmosBaseForm.this);
				dialog.setIcon(icon);
				dialog.setTitle(title);
				dialog.setMessage(msg);
				dialog.create().show();
			}
		});
	}

	/**
	 * Only during a print run (mRestart true) does it show the message and reopen the device
	 * picker; otherwise the error is dropped.
	 */
	private void error(final String text, final boolean mRestart) {
		if(mRestart) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
			waitForConnection(); // wait again
		}
	}

	/**
	 * The dialog is created on the UI thread and the job runs on a new thread; the finally block
	 * dismisses the dialog even when the job throws.
	 */
	private void doJob(final Runnable job, final int resId) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Show progress dialog
				final ProgressDialog dialog = new ProgressDialog(CosmosBaseForm.this);
				dialog.setTitle(getString(R.string.title_please_wait));
				dialog.setMessage(getString(resId));
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				// Run this on different thread
				new Thread(new Runnable() {
					public void run() {
						try {
							job.run();
						} finally {
							dialog.dismiss();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * When the protocol is enabled, channel 1 gets the listener and a thread that pulls events
	 * every 50 ms until an IOException, which is reported through error(). Otherwise the printer
	 * uses the adapter's raw streams. The printer is initialized and then the stored job runs.
	 */
	protected void initPrinter(BluetoothDevice device, InputStream in, OutputStream out) throws IOException{
		// Setup protocol adapter
		mProtocolAdapter = new ProtocolAdapter(in, out);
		if (mProtocolAdapter.isProtocolEnabled()) {
			// Get protocol channel (printer channel)
			ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);
			channel.setListener(mChannelListener);

			// Create new event pulling thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true){
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							channel.pullEvent();
						} catch (IOException e) {
							e.printStackTrace();
							// In case of error, stop pulling events
							error(e.getMessage(), mRestart);
							break;
						}
					}
				}
			}).start();

			// Get printer for the channel
			mPrinter = BluetoothPrinterFactory.getInstance().createPrinter(device, channel.getInputStream(), channel.getOutputStream());
		} else {
			// Get printer for protocol adapter
			mPrinter = BluetoothPrinterFactory.getInstance().createPrinter(device, mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
		}
		// Initialize printer
		mPrinter.initialize();
		printJob();
	}

	public synchronized void waitForConnection() {
		// Any earlier printer and socket are released before a new device is requested.
		closeActiveConnection();

		// Show list of paired devices
		startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_GET_PRINTER_DEVICE);
	}
	
	private void establishBluetoothConnection(final String address) {
		doJob(new Runnable() {
			public void run() {
				// Setup bluetooth connection
				InputStream in = null;
				OutputStream out = null;
				// Discovery is cancelled before connecting because an active discovery slows
				// RFCOMM connections.
				final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				final BluetoothDevice device = adapter.getRemoteDevice(address);
				final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

				// Just in case
				adapter.cancelDiscovery();

				try {
					// Get input and output streams
					if(SysParams.getInstance().DebugMode)
						Log.d("Cosmos Print", "Connect to " + device.getName());
					// An RFCOMM socket is opened to the device's service record with the UUID
					// named SPP_UUID. A connect or init failure calls error(), which reopens the
					// picker during a print run.
					mBluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					mBluetoothSocket.connect();
					in = mBluetoothSocket.getInputStream();
					out = mBluetoothSocket.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
					error(getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), mRestart);
					return;
				}

				try {
					initPrinter(device, in, out);
				} catch (IOException e) {
					e.printStackTrace();
					error(getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), mRestart);
					return;
				}

			}
		}, R.string.msg_connecting);
	}
	
	private synchronized void closeBlutoothConnection() {
		// The field is cleared before closing, so other code sees null at once; a close failure is
		// only logged.
		BluetoothSocket s = mBluetoothSocket;
		mBluetoothSocket = null;

		if (s != null) {
			if(SysParams.getInstance().DebugMode)
				Log.d("Cosmos Print", "Close Blutooth socket");
			try {
				s.close();
			} catch (IOException e) {
				// Ignore
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void closePrinterConnection() {
		// Printer and protocol adapter are released, but the fields keep their references.
		if (mPrinter != null) {
			mPrinter.release();
		}
		if (mProtocolAdapter != null) {
			mProtocolAdapter.release();
		}
	}

	private synchronized void closeActiveConnection() {
		// Close old connections
		closePrinterConnection();
		closeBlutoothConnection();
	}

	/**
	 * Only paper, overheat and low-battery events produce toasts; the card and barcode callbacks
	 * do nothing.
	 */
	private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {

		@Override
		public void onPaperReady(boolean ready) {
			if (ready) {
				toast(getString(R.string.msg_paper_ready));
			} else {
				toast(getString(R.string.msg_no_paper));
			}
		}

		@Override
		public void onReadBarcode() {

		}

		@Override
		public void onReadCard() {

		}

		@Override
		public void onReadEncryptedCard() {

		}

		@Override
		public void onOverHeated(boolean overheated) {
			if (overheated) {
				toast("ATENCAO: A impressora esta super aquecida.");
			}
		}

		@Override
		public void onLowBattery(boolean lowBattery) {
			if (lowBattery) {
				toast("ATENCAO: A impressora esta com a bateria descarregada.");
			}
		}
	};
	
	private void printSelfTest() {
		doJob(new Runnable() {
			public void run() {
				try {
					if(SysParams.getInstance().DebugMode)
						Log.d("Cosmos Print", "Print Self Test");
					mPrinter.printSelfTest();
					mPrinter.flush();
				} catch (IOException e) {
					e.printStackTrace();
					error(getString(R.string.msg_failed_to_print_self_test) + ". " + e.getMessage(), mRestart);
				}
			}
		}, R.string.msg_printing_self_test);
	}

	public void onPrintExcept(final String fmsg){
		// Runs only when a failure script was given; printExceptionMsg is set on the print
		// processor before that script is evaluated on a new thread.
		if( (mPrintOnExcept != null) && !mPrintOnExcept.equals("") ) {
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							mPrintProcessor.setVarValue("printExceptionMsg", new ScrVar(fmsg));
							mPrintProcessor.evaluate(mPrintOnExcept);
						}
					}).start();
		}
	}

	public void setFotosParam(ScrBaseProc scrBaseProc, String scriptOk, String scriptErro, String pathFile, String nameFile, Integer maiorLado, Integer qualidadeCompressao) {
		// Replaces any earlier parameters; the photo result handlers read whatever was stored
		// last.
		fotosParam = new FotosParam(scrBaseProc, scriptOk, scriptErro, pathFile, nameFile, maiorLado, qualidadeCompressao);
	}

	/**
	 * The field defaults are always overwritten by the constructor, including with null.
	 */
	public class FotosParam {
		ScrBaseProc mPhotoProcessor;
		String scriptOk;
		String scriptErro;
		String pathFile = "";
		String fileName = "";
		Integer maiorLado = 1024;
		Integer qualidadeCompressao = 75;

		public FotosParam(ScrBaseProc scrBaseProc, String scriptOk, String scriptErro, String pathFile, String fileName, Integer maiorLado, Integer qualidadeCompressao) {
			this.mPhotoProcessor = scrBaseProc;
			this.scriptOk = scriptOk;
			this.scriptErro = scriptErro;
			this.pathFile = pathFile;
			this.fileName = fileName;
			this.maiorLado = maiorLado;
			this.qualidadeCompressao = qualidadeCompressao;
		}
	}

	private CosmosImage backImage = new CosmosImage();

	/**
	 * The namespace shared by every script this form runs, and the target of publishVar.
	 */
	private ScrNamespace FFormNS = new ScrNamespace("local");


	//padroniza a orientação da imagem
	private int getOrientation(int orientation) {
		// Converts the EXIF orientation tag into degrees for RotateBitmap; flipped or unknown
		// values give 0.
		switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return 0;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
		}
		return 0;
	}
}
