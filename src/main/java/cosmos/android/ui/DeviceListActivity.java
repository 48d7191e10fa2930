/*
 * An activity that lets the user pick a Bluetooth device address and returns it to its caller.
 * onCreate sets a canceled result, builds the list adapter and its click handlers, registers a
 * receiver for discovery results, and on Android 12 and later asks for Bluetooth permissions
 * before listing paired devices. Devices found by a scan join the same list, and finishWith stops
 * any scan and sets the OK result. The receiver is registered only when a Bluetooth adapter
 * exists, and onDestroy checks for this through the list adapter.
 */
package cosmos.android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cosmos.android.R;
import cosmos.android.databinding.DeviceListBinding;
import cosmos.android.databinding.DeviceNodeBinding;

import java.util.ArrayList;

/**
 * Printer picker: lists the paired and the found Bluetooth devices, scans on "Procurar", takes a
 * typed address on "Conectar", and returns the chosen address in EXTRA_DEVICE_ADDRESS with
 * RESULT_OK (RESULT_CANCELED when left).
 */
@SuppressLint("MissingPermission")
public class DeviceListActivity extends AppCompatActivity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1;

	private DeviceListBinding binding;
	private BluetoothAdapter adapter;
	private ArrayAdapter<BluetoothDevice> devices;
	/**
	 * Paired devices are kept apart from the list so that getView can show the paired icon.
	 */
	private final ArrayList<BluetoothDevice> paired = new ArrayList<>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device already in the list, such as a paired one, is skipped, since
				// getPosition matches by equals.
				if (device != null && devices.getPosition(device) < 0) {
					devices.add(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// Discovery has ended, so the scan button is restored for another scan.
				binding.scan.setText(R.string.title_scan);
				binding.scan.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		binding = DeviceListBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setTitle(R.string.title_select_device);
		// Set first so that leaving by back or by the no-Bluetooth alert reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null) {
			new AlertDialog.Builder(this).setTitle(R.string.title_warning)
					.setMessage(R.string.msg_bluetooth_not_supported)
					.setPositiveButton("OK", (d, w) -> finish()).show();
			// Returns before devices is created and the receiver registered, which onDestroy
			// relies on.
			return;
		}

		// Resource 0 is never inflated, because getView builds each row from DeviceNodeBinding and
		// reuses convertView when one is given.
		devices = new ArrayAdapter<BluetoothDevice>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				DeviceNodeBinding node = convertView == null
						? DeviceNodeBinding.inflate(getLayoutInflater(), parent, false)
						: DeviceNodeBinding.bind(convertView);
				BluetoothDevice device = getItem(position);
				String name = device.getName();
				node.name.setText(name == null || name.equals("") ? getString(R.string.title_unknown_device) : name);
				node.address.setText(device.getAddress());
				node.icon.setImageResource(paired.contains(device) ? R.drawable.bluetooth_paired : R.drawable.bluetooth);
				return node.getRoot();
			}
		};
		binding.devicesList.setAdapter(devices);
		binding.devicesList.setOnItemClickListener((parent, view, position, id) -> finishWith(devices.getItem(position).getAddress()));
		binding.scan.setOnClickListener(v -> startDiscovery());
		binding.connect.setOnClickListener(v -> {
			// Upper-casing lets a typed address such as 00:11:22:aa:bb:cc pass
			// checkBluetoothAddress, which accepts only upper-case hex.
			String address = binding.deviceAddress.getText().toString().trim().toUpperCase();
			if (BluetoothAdapter.checkBluetoothAddress(address)) {
				finishWith(address);
			} else {
				binding.deviceAddress.setError(getString(R.string.title_address));
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			// Android 12 and later need BLUETOOTH_CONNECT to list bonded devices and
			// BLUETOOTH_SCAN to discover new ones; the list is then filled in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT,
					Manifest.permission.BLUETOOTH_SCAN}, REQUEST_BLUETOOTH_PERMISSIONS);
		} else {
			listPairedDevices();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The paired devices are listed whatever the request code or the answer.
		listPairedDevices();
	}

	private void listPairedDevices() {
		boolean enabled = adapter.isEnabled();
		// With Bluetooth off, the disabled notice shows, scanning is disabled and nothing is
		// listed.
		binding.titleDisabled.setVisibility(enabled ? View.GONE : View.VISIBLE);
		binding.scan.setEnabled(enabled);
		if (enabled) {
			paired.addAll(adapter.getBondedDevices());
			devices.addAll(paired);
		}
	}

	private void startDiscovery() {
		binding.scan.setText(R.string.title_scanning);
		binding.scan.setEnabled(false);
		adapter.startDiscovery();
	}

	private void finishWith(String address) {
		// Any running scan is stopped before the address is returned.
		adapter.cancelDiscovery();
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, address));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// devices is non-null only when onCreate got past the adapter check, which is also the
		// only case in which the receiver was registered.
		if (devices != null) {
			unregisterReceiver(receiver);
			adapter.cancelDiscovery();
		}
	}
}
