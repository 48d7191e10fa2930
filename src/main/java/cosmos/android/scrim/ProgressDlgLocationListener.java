/*
 * Gets device location fixes for scripts in three ways: a single fix shown behind a progress
 * dialog, continuous fixes that each run a callback script, and a foreground CosmosLocationService
 * started by intent. The single-fix and continuous modes share this one listener and its
 * LocationManager registration, so starting either replaces the updates of the other. The flags
 * and the last fix are guarded by this object's monitor, while the dialog and the LocationManager
 * are touched only in runnables posted to the main thread. onLocationChanged stores each fix and
 * calls notifyAll, so a thread waiting on this object can then read getLocation.
 */
package cosmos.android.scrim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cosmos.android.dataacess.CosmosObject;
import cosmos.android.service.CosmosLocationService;

/**
 * Location fixes for scripts: one fix behind a progress dialog (gpsgetlocation, which waits on
 * this object until notified), continuous fixes that run a callback script (gpsstart / gpsstop),
 * and CosmosLocationService (gpsstartservice). Updates are registered on the main looper, since
 * scripts call this from their own threads.
 */
@SuppressLint("MissingPermission")
public class ProgressDlgLocationListener implements LocationListener {
	private static ProgressDlgLocationListener instance;

	/**
	 * All dialog and LocationManager work is posted through this handler, so those fields are used
	 * only on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private ProgressDialog progressDialog;
	/**
	 * location, waitingLocation, callbackProc and callbackCode are read and written under this
	 * object's monitor.
	 */
	private Location location;
	private boolean waitingLocation;
	private ScrBaseProc callbackProc;
	private String callbackCode;

	public ProgressDlgLocationListener() {
		super();
	}

	public static synchronized ProgressDlgLocationListener getInstance() {
		if (instance == null) {
			instance = new ProgressDlgLocationListener();
		}
		return instance;
	}

	/**
	 * The fields of a fix that scripts read.
	 */
	public static CosmosObject getLocationObject(Location location) {
		CosmosObject obj = new CosmosObject();
		obj.setValue("latitude", location.getLatitude());
		obj.setValue("longitude", location.getLongitude());
		obj.setValue("altitude", location.getAltitude());
		obj.setValue("accuracy", location.getAccuracy());
		obj.setValue("speed", location.getSpeed());
		obj.setValue("bearing", location.getBearing());
		obj.setValue("time", location.getTime());
		obj.setValue("provider", location.getProvider());
		return obj;
	}

	/**
	 * Asks for fixes from "gps", "network" or, for "auto", both, and shows a progress dialog until
	 * the first one arrives.
	 */
	public void startSimpleLocationDialog(final Activity activity, final int minPeriodMs, final String provider) {
		synchronized (this) {
			// State is reset before the runnable is posted, so a caller that checks
			// isWaitingLocation right after this returns already sees true.
			location = null;
			waitingLocation = true;
			// Clearing the callback keeps a single-fix request from running a leftover
			// continuous-mode script.
			callbackProc = null;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(activity, "Aguarde", "Obtendo a localização...", true);
				// A minimum distance of 0 lets every fix through, however close it is to the last
				// one.
				requestUpdates(activity, provider, minPeriodMs, 0);
			}
		});
	}

	public synchronized boolean isWaitingLocation() {
		return waitingLocation;
	}

	public synchronized Location getLocation() {
		return location;
	}

	/**
	 * Closes the dialog and ends the updates that startSimpleLocationDialog asked for.
	 */
	public void stopProgressDialog() {
		synchronized (this) {
			waitingLocation = false;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Runs after the dismiss on the main thread; updates from startMultipleLocations
				// end here too, because the two modes share one registration.
				removeUpdates();
			}
		});
	}

	/**
	 * Each fix sets the variable "location" of proc and runs callbackCode.
	 */
	public void startMultipleLocations(final Context context, final int minTime, final float minDistance, ScrBaseProc proc, String callbackCode, final boolean gpsEnabled) {
		synchronized (this) {
			this.callbackProc = proc;
			this.callbackCode = callbackCode;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				requestUpdates(context, gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, minTime, minDistance);
			}
		});
	}

	public void stopMultipleLocations() {
		synchronized (this) {
			callbackProc = null;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				removeUpdates();
			}
		});
	}

	public void startLocationService(Context context, int minTime, float minDistance, String servicePackage, String scriptName) {
		Intent intent = new Intent(context, CosmosLocationService.class);
		intent.setAction(CosmosLocationService.START_SERVICE);
		intent.putExtra(CosmosLocationService.MIN_TIME, (long) minTime);
		intent.putExtra(CosmosLocationService.MIN_DISTANCE, minDistance);
		intent.putExtra(CosmosLocationService.ON_LOCATION_CHANGED_SCRIPT_NAME, scriptName);
		context.startForegroundService(intent);
	}

	public void stopService(Context context) {
		Intent intent = new Intent(context, CosmosLocationService.class);
		intent.setAction(CosmosLocationService.STOP_SERVICE);
		// The stop is sent to the service as an action through startService, not by stopping the
		// service from here.
		context.startService(intent);
	}

	private void requestUpdates(Context context, String provider, long minTime, float minDistance) {
		// Any earlier registration of this listener is dropped first, so only one mode's updates
		// are active at a time.
		removeUpdates();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Provider selection: "gps" registers GPS only, "network" registers network only, and
		// "auto" or any other text registers both.
		if (!provider.equals(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this, Looper.getMainLooper());
		}
		if (!provider.equals(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this, Looper.getMainLooper());
		}
	}

	private void removeUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		final ScrBaseProc proc;
		final String code;
		synchronized (this) {
			// This runs on the main looper; notifyAll wakes the threads that wait on this object
			// for a fix.
			location = fix;
			waitingLocation = false;
			notifyAll();
			proc = callbackProc;
			code = callbackCode;
		}
		// The script runs outside the lock and on its own thread, so a slow callback blocks
		// neither the main thread nor later fixes.
		if (proc != null && code != null && !code.equals("")) {
			proc.setVarValue("location", new ScrVar(getLocationObject(fix)));
			proc.evaluateInNewThread(code);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
