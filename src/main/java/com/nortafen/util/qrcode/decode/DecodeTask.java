/*
 * Decodes one luminance source off the UI thread with ZXing and reports back on the UI thread.
 * doInBackground binarizes the source with HybridBinarizer and runs MultiFormatReader with UTF-8
 * and the callback as point listener. A Bitmap of the source is rendered only on success.
 * onPostExecute passes success or failure to the callback unless cancelDecode ran.
 */
package com.nortafen.util.qrcode.decode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

public class DecodeTask extends AsyncTask<Void, Void, Result> {

	private BitmapLuminanceSource source;
	private DecodeCallback callback;
	private Bitmap bitmap;
	private boolean cancelled = false;

	public DecodeTask(BitmapLuminanceSource source, DecodeCallback callback) {
		this.source = source;
		this.callback = callback;
	}

	protected Result decode(Void... params) {
		// This local shadows the field; the rendered image goes into this.bitmap.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(
				3);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);

		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		long start = System.currentTimeMillis();
		Result result = null;
		try {
			// When no code is found a ReaderException is thrown, and the null result later becomes
			// onDecodeFailed.
			result = reader.decodeWithState(bitmap);
			this.bitmap = source.toBitmap();
			Log.d("DecodeThread",
					"Decode use " + (System.currentTimeMillis() - start) + "ms");
		} catch (ReaderException e) {
		} finally {
			reader.reset();
		}

		return result;
	}

	protected void deliverResult(Result result) {
		if (callback != null && !cancelled) {
			if (result == null) {
				callback.onDecodeFailed(source);
			} else {
				callback.onDecodeSuccess(result, source, bitmap);
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		deliverResult(result);
	}

	@Override
	protected Result doInBackground(Void... params) {
		return decode(params);
	}

	public void cancelDecode() {
		// deliverResult checks this flag as well as relying on the task's cancellation.
		cancelled = true;
		cancel(true);
	}
}
