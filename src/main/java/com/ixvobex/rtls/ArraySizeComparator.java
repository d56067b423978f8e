/*
 * Orders byte arrays by length, shortest first; compare casts both arguments to byte[].
 */
package com.ixvobex.rtls;

import java.util.Comparator;

class ArraySizeComparator implements Comparator {
	public int compareSize(byte[] l, byte[] r) {
		return l.length - r.length;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareSize((byte[]) lhs, (byte[]) rhs);
	}
}
