/*
 * Plain holder for one location point; alpha is numeric and every other field is text.
 */
package com.ixvobex.rtls;

public class LocationRecord {
    public int alpha;
    public String floor;
    public String macAddress;
    public String ssid;
    public String pointX;
    public String pointY;
    public String flag;
    public String action;
    public String url;
}
