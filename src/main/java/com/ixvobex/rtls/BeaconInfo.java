/*
 * Holds the fields decoded from a beacon advertisement, tagged as a BEACON device; toString prints
 * one field per line, then the parent's text.
 */
package com.ixvobex.rtls;

public class BeaconInfo extends ScannedDevice {

	public String uuid;
	public String address;
	public int major;
	public int minor;
	public int txPower;
	public int proximity;


	public BeaconInfo() {
		super(DeviceType.BEACON);
	}

	public String toString() {
		return "UUID: " + uuid + 
				"\nMajor: " + major + 
				"\nMinor: " + minor + 
				"\nTxPower: " + txPower + 
				"\nPromixity: " + proximity + "\n" +
				super.toString();
	}

}
