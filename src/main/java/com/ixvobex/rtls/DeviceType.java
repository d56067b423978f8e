/*
 * Kinds of scanned device; BEACON is the only constant.
 */
package com.ixvobex.rtls;

public enum DeviceType {
	BEACON
}
