package com.ixvobex.rtls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
	/** The buffer pool, arranged both by last use and by buffer size */
	private List buffers = new LinkedList();
	private List sizedBuffers = new ArrayList(64);

	/** The total size of the buffers in the pool */
	private int totalSize = 0;

	/**
	 * The size of the buffer pool, in bytes.
	 */
	private final int maxSize;

	/**
	 * Creates a new buffer pool with a hard size limit.
	 *
	 * @param maxSizeInBytes
	 *            the maximum size that the pool is allowed to occupy, in bytes
	 */
	public ByteArrayPool(int maxSizeInBytes) {
		maxSize = maxSizeInBytes;
	}

	private synchronized void trim() {
		while (totalSize > maxSize) {
			byte[] buf = (byte[]) buffers.remove(0);
			sizedBuffers.remove(buf);
			totalSize -= buf.length;
		}
	}

	/**
	 * Returns a buffer to the pool, throwing away old buffers if the pool would
	 * exceed its allotted size.
	 *
	 * @param buf
	 *            the buffer to return to the pool
	 */
	public synchronized void recycle(byte[] buf) {
		if (buf == null) {
			return;
		}

		if (buf.length > maxSize) {
			return;
		}

		buffers.add(buf);
		int pos = Collections.binarySearch(sizedBuffers, buf, sizeComparator);

		if (pos < 0) {
			pos = -pos - 1;
		}

		sizedBuffers.add(pos, buf);
		totalSize += buf.length;

		trim();
	}

	/**
	 * Returns the smallest byte buffer that is at least the requested size. If
	 * no buffer of the requested size is available, a new one is created.
	 *
	 * @param minSizeInBytes
	 *            the minimum size of the returned buffer
	 * @return the byte buffer
	 */
	public synchronized byte[] obtain(int minSizeInBytes) {

		for (int i = 0; i < sizedBuffers.size(); i++) {

			byte[] buf = (byte[]) sizedBuffers.get(i);
			if (buf.length >= minSizeInBytes) {

				totalSize -= buf.length;

				sizedBuffers.remove(i);
				buffers.remove(buf);

				return buf;
			}
		}

		return new byte[minSizeInBytes];
	}

	/**
	 * Compares Byte Arrays on their sizes.
	 */
	protected static final Comparator sizeComparator = new ArraySizeComparator();
}
