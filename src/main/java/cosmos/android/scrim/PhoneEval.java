/*
 * Exposes phone features to the script interpreter as named functions: calls, network and location
 * checks, GPS fixes and tracking, camera capture, mail, settings screens and file sharing. Each
 * function receives the calling ScrBaseProc and the raw parameter text. It reads positional
 * parameters with getParam, evaluates each one as a script expression, and returns a ScrVar or
 * null. Names are reachable through registerFunctions' method references and through
 * evaluateFunction's string dispatch. Most functions act on the activity FormControl reports as
 * current. The GPS tracking functions share the ProgressDlgLocationListener singleton, which
 * gpsstop halts in both its modes.
 */
package cosmos.android.scrim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosCamera;
import cosmos.android.ui.FormControl;
import cosmos.android.ui.UiConstructor;

import java.util.concurrent.TimeUnit;

public class PhoneEval implements FnEval {
	/**
	 * Mean Earth radius in kilometres, used by gdist; gdist converts its result to metres before
	 * returning it.
	 */
	final static double EARTH_RADIUS = 6371.01;

	/**
	 * Binds each script name to its method. The same names appear in evaluateFunction's chain, so
	 * a new function has to be added in both places to be reachable by both paths.
	 */
	@Override
	public void registerFunctions(FnRegistry reg) {
		reg.register("callphone",      this::evaluateCallphone);
		reg.register("cancallphone",   this::evaluateCancallphone);
		reg.register("cansendmail",    this::evaluateCansendmail);
		reg.register("cansendsms",     this::evaluateCansendsms);
		reg.register("checknetwork",   this::evaluateChecknetwork);
		reg.register("gdist",          this::evaluateGdist);
		reg.register("gpscheckenabled",this::evaluateGpscheckenabled);
		reg.register("gpsgetlocation", this::evaluateGpsgetlocation);
		reg.register("gpsstart",       this::evaluateGpsstart);
		reg.register("gpsstartservice",this::evaluateGpsstartservice);
		reg.register("gpsstop",        this::evaluateGpsstop);
		reg.register("openconfig",     this::evaluateOpenconfig);
		reg.register("photo",          this::evaluatePhoto);
		reg.register("sendmail",       this::evaluateSendmail);
		reg.register("sendsms",        this::evaluateSendsms);
		reg.register("sharefile",      this::evaluateSharefile);
	}

	/**
	 * Dispatches by exact, case-sensitive name comparison. An unknown name returns null, which is
	 * also what several known functions return, so the result alone does not show whether the name
	 * matched.
	 */
	@Override
	public ScrVar evaluateFunction(ScrBaseProc scrproc, String code_name, String code_params) {
		ScrVar result = null;

		if (code_name.equals("callphone")) {
			result = evaluateCallphone(scrproc, code_params);
		}

		else if (code_name.equals("cancallphone")) {
			result = evaluateCancallphone(scrproc, code_params);
		}

		else if (code_name.equals("cansendmail")) {
			result = evaluateCansendmail(scrproc, code_params);
		}

		else if (code_name.equals("cansendsms")) {
			result = evaluateCansendsms(scrproc, code_params);
		}

		else if (code_name.equals("checknetwork")) {
			result = evaluateChecknetwork(scrproc, code_params);
		}

		else if (code_name.equals("gdist")) {
			result = evaluateGdist(scrproc, code_params);
		}

		else if (code_name.equals("gpscheckenabled")) {
			result = evaluateGpscheckenabled(scrproc, code_params);
		}

		else if (code_name.equals("gpsgetlocation")) {
			result = evaluateGpsgetlocation(scrproc, code_params);
		}

		else if (code_name.equals("gpsstart")) {
			result = evaluateGpsstart(scrproc, code_params);
		}

		else if (code_name.equals("gpsstartservice")) {
			result = evaluateGpsstartservice(scrproc, code_params);
		}

		else if (code_name.equals("gpsstop")) {
			result = evaluateGpsstop(scrproc, code_params);
		}

		else if (code_name.equals("photo")) {
			result = evaluatePhoto(scrproc, code_params);
		}

		else if (code_name.equals("openconfig")) {
			result = evaluateOpenconfig(scrproc, code_params);
		}

		else if (code_name.equals("sendmail")) {
			result = evaluateSendmail(scrproc, code_params);
		}

		else if (code_name.equals("sendsms")) {
			result = evaluateSendsms(scrproc, code_params);
		}

		else if (code_name.equals("sharefile")) {
			result = evaluateSharefile(scrproc, code_params);
		}

		return result;
	}

	/**
	 * An empty first parameter makes the call do nothing. Otherwise the evaluated number is
	 * appended to "tel:" and sent with ACTION_CALL, which on Android dials directly rather than
	 * opening the dialer and needs the CALL_PHONE permission. The result is always null.
	 */
	private ScrVar evaluateCallphone(ScrBaseProc scrproc, String code_params) {
		String phone_number;

		phone_number = scrproc.getParam(code_params, 0);
		if (!phone_number.equals("")) {
			phone_number = scrproc.evaluate(phone_number).getAsString();

			Activity activity;
			activity = FormControl.getInstance().getCurrentActivity();

			Uri call;
			call = Uri.parse("tel:" + phone_number);

			Intent callIntent;
			callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(call);

			activity.startActivity(callIntent);
		}
		return null;
	}

	/**
	 * Returns true without inspecting the device or the parameters.
	 */
	private ScrVar evaluateCancallphone(ScrBaseProc scrproc, String code_params) {

		return new ScrVar(true);
	}

	/**
	 * Returns true without inspecting the device or the parameters.
	 */
	private ScrVar evaluateCansendmail(ScrBaseProc scrproc, String code_params) {

		return new ScrVar(true);
	}

	/**
	 * Returns false without inspecting the device or the parameters.
	 */
	private ScrVar evaluateCansendsms(ScrBaseProc scrproc, String code_params) {
		return new ScrVar(false);
	}

	/**
	 * Reports true only when the Wi-Fi or mobile network is connected. An optional first parameter
	 * that evaluates to true shows a dialog offering the wireless settings when neither is
	 * connected. The current activity is cast to CosmosBaseForm because alertConfig needs one; any
	 * other activity type throws ClassCastException here.
	 */
	private ScrVar evaluateChecknetwork(ScrBaseProc scrproc, String code_params) {
		CosmosBaseForm activity;
		activity = (CosmosBaseForm) FormControl.getInstance().getCurrentActivity();

		ScrVar result;
		result = new ScrVar(Boolean.FALSE);

		String param;
		boolean alert_config= false;

		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			alert_config = scrproc.evaluate(param).getAsBoolean();
		}

		ConnectivityManager connManager;
		connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile;
		mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo wifi;
		wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// getNetworkInfo returns null for network types the device does not have
		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			result.setAsBoolean(true);
		} else {
			if (alert_config) {
				alertConfig(activity, "Você não possui conexão com a internet, Deseja abrir as configurações?",
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			}
		}

		return result;
	}

	/**
	 * Great-circle distance in metres between two points given in degrees, using the haversine
	 * formula. All four parameters (lat1, lng1, lat2, lng2) are required; if any is missing the
	 * function returns null. Example: (0,0) to (0,1) gives dLng = 0.017453 rad, a = 7.615e-5, c ≈
	 * 0.017453, dist ≈ 111.195 km, returned as about 111195.
	 */
	private ScrVar evaluateGdist(ScrBaseProc scrproc, String code_params) {
		String param;
		double lat1;
		double lng1;
		double lat2;
		double lng2;


		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			lat1 = scrproc.evaluate(param).getAsFloat();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 1);
		if (!param.equals("")) {
			lng1 = scrproc.evaluate(param).getAsFloat();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 2);
		if (!param.equals("")) {
			lat2 = scrproc.evaluate(param).getAsFloat();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 3);
		if (!param.equals("")) {
			lng2 = scrproc.evaluate(param).getAsFloat();
		} else {
			return null;
		}

	    double earthRadius = EARTH_RADIUS;
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    // c is the central angle between the points in radians; multiplying it by the radius gives
	    // the arc length in kilometres.
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    double dist = earthRadius * c;

	    // Kilometres to metres.
	    return new ScrVar(dist * 1000.0 );
	}

	/**
	 * The first parameter selects the provider. "gps" or "network" checks that provider alone; any
	 * other value, including the default "auto", succeeds when either one is enabled. The dialog
	 * message is chosen in the same branch. The dialog opens the location settings and is shown
	 * only when the second parameter is true and the check failed.
	 */
	private ScrVar evaluateGpscheckenabled(ScrBaseProc scrproc, String code_params) {
		CosmosBaseForm activity;
		activity = (CosmosBaseForm) FormControl.getInstance().getCurrentActivity();

		LocationManager locManager;
		ScrVar result;
		result = new ScrVar(Boolean.FALSE);

		String message;
		String param;
		String location_provider;
		boolean alert_config= false;

		param= scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			location_provider= scrproc.evaluate(param).getAsString();
		} else {
			location_provider= "auto";
		}

		param = scrproc.getParam(code_params, 1);
		if (!param.equals("")) {
			alert_config = scrproc.evaluate(param).getAsBoolean();
		}

		locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (location_provider.equals(LocationManager.GPS_PROVIDER)) {
			result.setAsBoolean(locManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
			message = "Seu GPS está desativado, Deseja ativa-lo?";
		} else if (location_provider.equals(LocationManager.NETWORK_PROVIDER)) {
			result.setAsBoolean(locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
			message = "Permissão de captura de localização desabilitada, Deseja habilitá-la ?";
		} else {
			result.setAsBoolean(locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
			message = "Permissões de captura de localização desabilitadas, Deseja habilitá-las ?";
		}

		if (alert_config && !result.getAsBoolean()) {
			alertConfig(activity, message, android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		}

		return result;
	}

	/**
	 * Blocking one-shot fix. Parameters are minimum period in ms (default 2000), provider (default
	 * "auto") and timeout in seconds (default 120, which becomes 120000 ms; a value of 30 becomes
	 * 30000). The function returns a CosmosObject built from the location, or null when the
	 * provider is off or no fix arrived before the timeout.
	 */
	private ScrVar evaluateGpsgetlocation(ScrBaseProc scrproc, String code_params) {
		Activity activity;
		activity = FormControl.getInstance().getCurrentActivity();

		ProgressDlgLocationListener listener;
		listener = new ProgressDlgLocationListener();

		int min_period=2000;
		String location_provider= "auto";
		int timeout= (int) TimeUnit.SECONDS.toMillis(120);
		String param;

		boolean provider_enabled= false;

		ScrVar result;
		result = null;

		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			min_period = scrproc.evaluate(param).getAsInteger();
		}

		param = scrproc.getParam(code_params, 1);
		if (!param.equals("")) {
			location_provider = scrproc.evaluate(param).getAsString();
		}

		param = scrproc.getParam(code_params, 2);
		if (!param.equals("")) {
			timeout = (int) TimeUnit.SECONDS.toMillis(scrproc.evaluate(param).getAsInteger());
		}

		LocationManager locManager;
		locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (location_provider.equals(LocationManager.GPS_PROVIDER)) {
			provider_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} else if (location_provider.equals(LocationManager.NETWORK_PROVIDER)) {
			provider_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} else {
			// In auto mode the GPS provider is preferred when it is on; otherwise "auto" is passed
			// on for the listener to handle. The enabled check still accepts either provider.
			if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location_provider = LocationManager.GPS_PROVIDER;
			} else {
				location_provider = "auto";
			}
			provider_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		// With no enabled provider no dialog starts, and the function returns null right away.
		if (provider_enabled) {
			listener.startSimpleLocationDialog(activity, min_period, location_provider);
			try {
				try {
					// The wait happens only while the listener still reports it is waiting, so a
					// fix that has already arrived does not cost the full timeout.
					// Object.wait must hold the listener's monitor, or it throws
					// IllegalMonitorStateException; the check is made under it too, so a fix
					// that arrives just before the wait is not missed.
					synchronized (listener) {
						if (listener.isWaitingLocation()) {
							listener.wait(timeout);
						}
					}
				} catch (InterruptedException e) {
				}

				Location location;
				location = listener.getLocation();
				if (location != null) {
					CosmosObject js_location;
					js_location= ProgressDlgLocationListener.getLocationObject(location);
					result= new ScrVar(js_location);
				}

			} finally {
				listener.stopProgressDialog();
			}
		}

		return result;
	}


	/**
	 * Starts continuous updates on the shared listener. Parameters are minimum time (default 0),
	 * minimum distance as a float (default 0) and the name of the script method to call, default
	 * empty. Whether the GPS provider is currently on is passed along for the listener to act on.
	 * The listener is returned wrapped as a native object so scripts can keep a handle to it. It
	 * uses FormControl.getContext rather than the current activity.
	 */
	private ScrVar evaluateGpsstart(ScrBaseProc scrproc, String code_params) {

		Context activity;
		activity= FormControl.getContext();

		ProgressDlgLocationListener locationListener;
		locationListener= ProgressDlgLocationListener.getInstance();

		String param;

		param = scrproc.getParam(code_params, 0);
		int minTime;
		if (!param.equals("")) {
			minTime = scrproc.evaluate(param).getAsInteger();
		} else {
			minTime = 0;
		}

		param = scrproc.getParam(code_params, 1);
		float minTrack;
		if (!param.equals("")) {
			minTrack = (float) scrproc.evaluate(param).getAsFloat();
		} else {
			minTrack = 0;
		}

		String methodToCall;
		param = scrproc.getParam(code_params, 2);
		if (!param.equals("")) {
			methodToCall = scrproc.evaluate(param).getAsString();
		} else {
			methodToCall = "";
		}

		boolean gpsActivated;
		LocationManager gpsManager;
		gpsManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	    gpsActivated  =gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		locationListener.startMultipleLocations(activity, minTime, minTrack, scrproc, methodToCall, gpsActivated);

		return new ScrVar(new CosmosNativeObject(locationListener));
	}

	/**
	 * Starts location updates through a service on the shared listener. Minimum time, minimum
	 * distance and the service package are required, and a missing one returns null before
	 * anything starts. The callback method name is optional and defaults to empty. The listener is
	 * returned wrapped like gpsstart's.
	 */
	private ScrVar evaluateGpsstartservice(ScrBaseProc scrproc, String code_params) {

		Context activity;
		activity= FormControl.getContext();

		ProgressDlgLocationListener locationListener;
		locationListener= ProgressDlgLocationListener.getInstance();

		int minTime;
		float minTrack;
		String servicePackage;
		String methodToCall;

		String param;

		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			minTime = scrproc.evaluate(param).getAsInteger();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 1);
		if (!param.equals("")) {
			minTrack = (float) scrproc.evaluate(param).getAsFloat();
		} else {
			return null;
		}
		param = scrproc.getParam(code_params, 2);
		if (!param.equals("")) {
			servicePackage = scrproc.evaluate(param).getAsString();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 3);
		if (!param.equals("")) {
			methodToCall = scrproc.evaluate(param).getAsString();
		} else {
			methodToCall = "";
		}


		locationListener.startLocationService(activity, minTime, minTrack, servicePackage, methodToCall);

		return new ScrVar(new CosmosNativeObject(locationListener));
	}

	/**
	 * Stops both the multiple-location updates and the service on the singleton listener. Any
	 * exception is printed and swallowed, and 0 is always returned, so scripts can call this even
	 * when nothing was started.
	 */
	private ScrVar evaluateGpsstop(ScrBaseProc scrproc, String code_params) {
    	Log.d("PhoneEval","PhoneEval.evaluateGpsstop");

    	ScrVar result;
    	result= new ScrVar(0);

		try {
	    	ProgressDlgLocationListener locationListener;
	    	locationListener= ProgressDlgLocationListener.getInstance();

			locationListener.stopMultipleLocations();
			locationListener.stopService(FormControl.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The OK and error scripts are required. Without them no capture starts and null is returned.
	 * Defaults are basename "img", max size 1024 and quality 75.
	 */
	private ScrVar evaluatePhoto(ScrBaseProc scrproc, String code_params) {
		String scriptOk;
		String scriptErro;
		String photo_directory;
		String photo_basename;
		int quality;
		int max_size;
		String param;

		// Parameter order: OK script, error script, directory (default empty), basename, max size,
		// quality.
		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			scriptOk = scrproc.evaluate(param).getAsString();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 1);
		if (!param.equals("")) {
			scriptErro = scrproc.evaluate(param).getAsString();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 2);
		if (!param.equals("")) {
			photo_directory = scrproc.evaluate(param).getAsString();
		} else {
			photo_directory= "";
		}

		param = scrproc.getParam(code_params, 3);
		if (!param.equals("")) {
			photo_basename = scrproc.evaluate(param).getAsString();
		} else {
			photo_basename = "img";
		}

		param = scrproc.getParam(code_params, 4);
		if (!param.equals("")) {
			max_size = scrproc.evaluate(param).getAsInteger();
		} else {
			max_size = 1024;
		}

		param = scrproc.getParam(code_params, 5);
		if (!param.equals("")) {
			quality = scrproc.evaluate(param).getAsInteger();
		} else {
			quality = 75;
		}

		CosmosBaseForm activity;
		activity= (CosmosBaseForm) FormControl.getInstance().getCurrentActivity();

		// Both variables are reset before the camera starts, so a value from an earlier capture is
		// not left visible to scripts while this one runs.
		activity.publishVar("imageFile", new ScrVar(null));
		activity.publishVar("imageFileName", new ScrVar(""));

		CosmosCamera.startPhotoCapture(activity, scrproc, scriptOk, scriptErro, photo_basename, photo_directory, max_size, quality);

		return null;
	}

	/**
	 * Opens a system settings screen. The short names "location", "network", "manageapplications",
	 * "applications" and "airplanemode" map to Settings actions; any other value is used unchanged
	 * as the intent action. A missing parameter opens nothing. The result is true in every
	 * returning path.
	 */
	private ScrVar evaluateOpenconfig(ScrBaseProc scrproc, String code_params) {
		Activity activity;
		activity = FormControl.getInstance().getCurrentActivity();

		ScrVar result;
		result = new ScrVar(true);

		String config_option;
		String param;

		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			config_option = scrproc.evaluate(param).getAsString();
		} else {
			return result;
		}

		if (config_option.equals("location")) {
			config_option = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
		} else if (config_option.equals("network")) {
			config_option = Settings.ACTION_WIRELESS_SETTINGS;
		} else if (config_option.equals("manageapplications")) {
			config_option = Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS;
		} else if (config_option.equals("applications")) {
			config_option = Settings.ACTION_APPLICATION_SETTINGS;
		} else if (config_option.equals("airplanemode")) {
			config_option = Settings.ACTION_AIRPLANE_MODE_SETTINGS;
		}
		// An action that no activity handles makes startActivity throw ActivityNotFoundException,
		// which this method does not catch.
		activity.startActivity(new Intent(config_option));

		return result;
	}

	/**
	 * Recipients, subject and body are required, and a missing one returns null before any intent
	 * is built. CC and BCC are optional, in the fourth and fifth positions. The function always
	 * returns null.
	 */
	private ScrVar evaluateSendmail(ScrBaseProc scrproc, String code_params) {
		String recipients;
		String subject;
		String body;
		String param;

		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			recipients = scrproc.evaluate(param).getAsString();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 1);
		if (!param.equals("")) {
			subject = scrproc.evaluate(param).getAsString();
		} else {
			return null;
		}

		param = scrproc.getParam(code_params, 2);
		if (!param.equals("")) {
			body = scrproc.evaluate(param).getAsString();
		} else {
			return null;
		}

		try {
			Activity activity;
			activity = FormControl.getInstance().getCurrentActivity();

			Intent mailIntent;
			mailIntent = new Intent(Intent.ACTION_SEND);

			String[] to;
			to = recipients.split("\\s*,\\s*");

			mailIntent.setType("text/html");
			mailIntent.putExtra(Intent.EXTRA_EMAIL, to);
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The body is parsed as HTML, so markup in it becomes styled text rather than literal
			// tags.
			mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

			param = scrproc.getParam(code_params, 3);
			if (!param.equals("")) {
				mailIntent.putExtra(Intent.EXTRA_CC, scrproc.evaluate(param).getAsString().split(",\\s*"));
			}

			param = scrproc.getParam(code_params, 4);
			if (!param.equals("")) {
				mailIntent.putExtra(Intent.EXTRA_BCC, scrproc.evaluate(param).getAsString().split(",\\s*"));
			}

			// A chooser is shown so the user picks the mail app rather than the system using a
			// default.
			activity.startActivity(Intent.createChooser(mailIntent, "Send mail..."));
		} catch (Exception e) {
			// Failures are not reported to the script; they are logged only when debug mode is on.
			if (SysParams.getInstance().DebugMode) {
				Log.e("COSMOS.DEBUG", e.getMessage());
			}
		}

		return null;
	}

	/**
	 * Returns 0 for any input; the parameters are not read.
	 */
	private ScrVar evaluateSendsms(ScrBaseProc scrproc, String code_params) {
		return new ScrVar(0);
	}

	/**
	 * Shows a yes/no dialog that can only be closed with its buttons. "Sim" starts the given
	 * settings action, and "Não" cancels the dialog. It is built through createInUiThread because
	 * Android dialogs must be created on the UI thread, while the script functions that call this
	 * may run elsewhere.
	 */
	public static void alertConfig(final CosmosBaseForm form, final String message, final String action) {
		form.createInUiThread( new UiConstructor() {
			@Override
			public Object construct(Context context) {

				AlertDialog alert;
				AlertDialog.Builder dialogBuilder;
				dialogBuilder= new AlertDialog.Builder(form);

				// setCancelable(false) stops the back button and outside taps from dismissing the
				// dialog, so the user has to answer.
				dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								form.startActivity(new Intent(action));
							}
						}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				alert = dialogBuilder.create();
				alert.show();

				return alert;
			}
		});
	}

	private ScrVar evaluateSharefile(ScrBaseProc scrproc, String code_params) {
		Activity activity = FormControl.getInstance().getCurrentActivity();

		ScrVar result = new ScrVar(Boolean.FALSE);
		String param;

		String src;
		param = scrproc.getParam(code_params, 0);
		if (!param.equals("")) {
			src = scrproc.evaluate(param).getAsString();
		} else {
			return result;
		}

		String mimeType = "*/*";
		param = scrproc.getParam(code_params, 1);
		if (!param.equals("")) {
			mimeType = scrproc.evaluate(param).getAsString();
		}

		String subject = "";
		String text = "";
		String chooserTitle = "";

		param = scrproc.getParam(code_params, 2);
		if (!param.equals("")) {
			subject = scrproc.evaluate(param).getAsString();
		}

		param = scrproc.getParam(code_params, 3);
		if (!param.equals("")) {
			text = scrproc.evaluate(param).getAsString();
		}

		param = scrproc.getParam(code_params, 4);
		if (!param.equals("")) {
			chooserTitle = scrproc.evaluate(param).getAsString();
		}

		result.setAsBoolean(CosmosUtils.shareFile(activity, src, mimeType, subject, text, chooserTitle));

		return result;
	}
}
