/*
 * Runs DecodeTask synchronously on plain luminance buffers. A frame with a QR code inside the crop
 * must reach onDecodeSuccess with its text. A frame without one must reach onDecodeFailed, unless
 * the task was cancelled first. The callback only records what it gets in decoded and failed.
 */
package com.nortafen.util.qrcode.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortafen.util.qrcode.camera.Resolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodeTaskTest {

    /**
     * JUnit makes a new test instance per test, so these start null and false each time.
     */
    private Result decoded;
    private boolean failed;

    private final DecodeCallback callback = new DecodeCallback() {
        @Override
        public void onDecodeSuccess(Result result, BitmapLuminanceSource source, Bitmap bitmap) {
            decoded = result;
        }

        @Override
        public void onDecodeFailed(BitmapLuminanceSource source) {
            failed = true;
        }

        @Override
        public void foundPossibleResultPoint(ResultPoint point) {
        }
    };

    /** A camera frame: rows of imageSize.height bytes, imageSize.width rows, QR code at (x, y). */
    private static byte[] frame(String text, int rowLength, int rows, int x, int y) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // One luminance byte per pixel, no chroma plane, all white before the code is drawn.
        byte[] data = new byte[rowLength * rows];
        java.util.Arrays.fill(data, (byte) 0xff);
        for (int j = 0; j < code.getHeight(); j++)
            for (int i = 0; i < code.getWidth(); i++)
                if (code.get(i, j)) data[(y + j) * rowLength + x + i] = 0;
        return data;
    }

    @Test
    public void decodesQrCodeInCroppedFrame() throws Exception {
        // The 200x200 code spans columns 240 to 439 and rows 60 to 259, inside the crop
        // (220,40)-(460,280).
        byte[] data = frame("https://example.com/qr?id=7", 480, 320, 240, 60);
        DecodeTask task = new DecodeTask(new CroppedLuminanceSource(data, new Resolution(480, 320),
                new Rect(220, 40, 460, 280)), callback);
        task.deliverResult(task.decode());
        assertEquals("https://example.com/qr?id=7", decoded.getText());
    }

    @Test
    public void reportsFailureForFrameWithoutCodeUnlessCancelled() {
        CroppedLuminanceSource blank = new CroppedLuminanceSource(new byte[480 * 320],
                new Resolution(480, 320), new Rect(0, 0, 240, 240));
        DecodeTask cancelled = new DecodeTask(blank, callback);
        // Cancelling before delivery must keep onDecodeFailed from being called.
        cancelled.cancelDecode();
        cancelled.deliverResult(cancelled.decode());
        assertEquals(false, failed);
        DecodeTask task = new DecodeTask(blank, callback);
        // No code in the frame gives a null result, which delivery reports as a failure.
        Result result = task.decode();
        assertNull(result);
        task.deliverResult(result);
        assertEquals(true, failed);
    }
}
