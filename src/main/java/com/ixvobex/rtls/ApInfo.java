/*
 * Plain record of public String fields with no behaviour of its own; every value is held as text,
 * numeric-looking or not.
 */
package com.ixvobex.rtls;

class ApInfo {
	public String apMessage;
	public String rssi;
	public String hotzoneFileExt;
	public String hotzoneMessage;
	public String hotzone;
	public String hotzoneFile;
	public String pointX;
	public String apno;
	public String pointY;
	public String hotzoneId;
	public String rssi0;
	public String seqNo;
	public String uodFlag;
	public String alpha;
}
