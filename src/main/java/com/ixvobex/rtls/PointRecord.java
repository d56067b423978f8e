/*
 * Plain record of public String fields with no behaviour; numbers are kept as text.
 */
package com.ixvobex.rtls;

class PointRecord {
	public String rssiMax;
	public String rssi0;
	public String pointX;
	public String flag;
	public String pointY;
	public String floor;
	public String ssid;
	public String alpha;
	public String macAddress;
	public String rssiMin;
}
