/*
 * A ZXing luminance source that can also render its pixels as an Android Bitmap.
 */
package com.nortafen.util.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public abstract class BitmapLuminanceSource extends LuminanceSource {

	protected BitmapLuminanceSource(int width, int height) {
		super(width, height);
	}

	public abstract Bitmap toBitmap();
}
