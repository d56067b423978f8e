package com.ixvobex.rtls;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.io.IOException;

/**
 * Scans BLE beacons and asks the locator server where the device is, from the last beacon seen.
 * Callbacks reach the listener on the main thread.
 */
public class ScanController implements BluetoothAdapter.LeScanCallback, ApiCallback {

	public static final int MODE_BLUETOOTH = 1;

	private final Context context;
	private final BluetoothAdapter adapter;
	private final Handler main = new Handler(Looper.getMainLooper());
	private BeaconListener listener;
	private ProgressDialog dialog;
	private String serverUrl;
	private BeaconInfo beacon;

	public ScanController(Context context, int mode) {
		this.context = context;
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public void setListener(BeaconListener listener) {
		this.listener = listener;
	}

	/** Whether the scanner can scan now: Bluetooth is on. */
	public boolean isScanning() {
		return adapter != null && adapter.isEnabled();
	}

	public void startScan(String serverUrl) {
		this.serverUrl = serverUrl;
		adapter.stopLeScan(this);
		if (!adapter.startLeScan(this))
			listener.onScanWarning("Bluetooth LE scan did not start");
	}

	/** Holds a dialog shown while the scan starts; it is dismissed when the first beacon is seen. */
	public void showDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	/** Dismisses the held dialog, holds the given one (or none) and asks the server where the device is. */
	public void dismissDialog(ProgressDialog next) {
		if (dialog != null)
			dialog.dismiss();
		dialog = next;
		ApiClient.requestLocation(context, serverUrl + "locate?uuid=" + beacon.uuid + "&major=" + beacon.major
				+ "&minor=" + beacon.minor + "&rssi=" + beacon.rssi, this);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		final BeaconInfo info = BeaconParser.parseBeacon(device, rssi, scanRecord);
		if (info != null)
			main.post(new Runnable() {
				@Override
				public void run() {
					boolean first = beacon == null;
					beacon = info;
					if (first) {
						if (dialog != null)
							dialog.dismiss();
						dialog = null;
						listener.onBeaconConnected();
					}
				}
			});
	}

	@Override
	public void onApiResult(int requestId, Object result) {
		ApDataResponse response;
		try {
			response = ApResponseParser.parseApResponseString(result.toString());
		} catch (IOException e) {
			listener.onScanError(e.getMessage());
			return;
		}
		if (!"0".equals(response.code)) {
			listener.onScanFailed(response.message);
			return;
		}
		LocationRecord record = new LocationRecord();
		record.macAddress = beacon.address;
		record.pointX = response.apData.pointX;
		record.pointY = response.apData.pointY;
		record.action = response.apData.hotzoneMessage;
		record.url = response.apData.hotzoneFile;
		listener.onLocationFound(record);
	}

	@Override
	public void onApiError(int requestId, VolleyError error) {
		listener.onScanError(String.valueOf(error.getCause()));
	}
}
