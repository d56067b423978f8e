/*
 * Mutable size pair whose constructor and toString take height first; equals compares both fields.
 */
package com.nortafen.util.qrcode.camera;

public class Resolution {

	public int height;
	public int width;

	/**
	 * CameraManager passes the display width as height here.
	 */
	public Resolution(int height, int width) {
		super();
		this.height = height;
		this.width = width;
	}

	public Resolution(Resolution size) {
		this.height = size.height;
		this.width = size.width;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof Resolution) {
			Resolution size = (Resolution) another;
			return height == size.height && width == size.width;
		}
		return false;
	}

	@Override
	public String toString() {
		return height + "x" + width;
	}
}
