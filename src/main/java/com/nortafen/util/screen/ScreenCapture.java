/*
 * Captures the current window as a Bitmap without the status bar, and shows a downscaled, blurred
 * copy of a bitmap in an ImageView.
 */
package com.nortafen.util.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

public class ScreenCapture {

	public static Bitmap screenshot;

	public static Bitmap captureScreen(Activity activity) {
		View v = activity.getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bmp = v.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is the status bar height, so the crop starts below it and is
		// that much shorter than the display.
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();

		Bitmap cropped = null;
		try {
			cropped = Bitmap.createBitmap(bmp, 0, statusBarHeight, width,
					height - statusBarHeight);
		} catch (Exception e) {
			return cropped;
		}
		v.destroyDrawingCache();
		return cropped;
	}
	
	public static void showBlurred(Bitmap image, ImageView view, final float blurRadiusPx) {
		// Scaling each side to an eighth, e.g. 1080x1920 to 135x240, leaves the blur 1/64 of the
		// pixels; a side under 8 px becomes 0, which createScaledBitmap rejects.
		Bitmap blurred = Bitmap.createScaledBitmap(image, image.getWidth()/8, image.getHeight()/8, false);
		blurred = new BlurEffect().blur(blurred, blurRadiusPx);
		view.setImageBitmap(blurred);
	}
}
