/*
 * Gets DecodeTask's outcome on the UI thread; as a ResultPointCallback it also gets points ZXing
 * finds while decoding.
 */
package com.nortafen.util.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

public interface DecodeCallback extends ResultPointCallback {

	void onDecodeSuccess(Result result, BitmapLuminanceSource source, Bitmap bitmap);

	void onDecodeFailed(BitmapLuminanceSource source);
}
