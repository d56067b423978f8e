/*
 * Pairs a fixed device type with a mutable RSSI; toString prints both.
 */
package com.ixvobex.rtls;

public class ScannedDevice {

	public final DeviceType type;
	public int rssi;

	public ScannedDevice(DeviceType type) {
		this.type = type;
	}

	public String toString() {
		return "Type: " + type + "\nRSSI: " + rssi;
	}
}
