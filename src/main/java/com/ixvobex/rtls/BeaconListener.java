/*
 * Receives scan outcomes: connection, warnings, failures, errors and a found location.
 */
package com.ixvobex.rtls;

public interface BeaconListener {
	void onBeaconConnected();

	void onScanWarning(String message);

	void onScanFailed(String message);

	void onLocationFound(LocationRecord locationRecord);

	void onScanError(String message);
}
