/*
 * Checks both ways a scanned QR code reaches WebViewActivity. The first goes from the Me tab
 * through the camera: the test creates the preview surface by hand and feeds the camera a
 * synthetic NV21 frame. The second hands a ready ZXing Result to QRCodeScan. Each test requires
 * the scanner to finish and the WebView to load exactly the encoded URL.
 */
package com.nortafen.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.login.WebViewActivity;
import com.nortafen.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Me tab -> QR row -> the camera's frames decoded -> the code's URL in WebViewActivity; QRCodeScan. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Rule
    public final TestRule serving = Await.serving();

    @Before
    public void cameraGranted() {
        // Robolectric's shadow application records CAMERA as granted, so permission checks report
        // it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A preview frame (NV21) of the camera looking at a QR code of the text, in the middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // ZXing returns a matrix of at least 80x80 with the quiet zone included, so the preview
        // must be at least that large in both directions or the writes below run past the
        // luminance plane.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 80, 80);
        // NV21 is a full Y plane followed by half as many chroma bytes; a 640x480 preview gives
        // 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, 0, width * height, (byte) 0xff);
        // Centres the code: for a 640x480 preview and an 80x80 matrix, left is 280 and top is 200.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) data[(top + y) * width + left + x] = 0;
        return data;
    }

    @Test
    public void frameWithQrCodeOpensItsUrl() throws Exception {
        MainActivity main = Await.meTab();
        main.findViewById(R.id.qr_scan).performClick();
        CaptureActivity capture = Await.next(main, CaptureActivity.class);
        SurfaceView surface = (SurfaceView) capture.findViewById(R.id.surfaceView);
        // Robolectric never creates the surface itself, so each registered callback is told
        // surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());

        // Reflection reaches the Camera inside the activity's private cameraManager, so the frame
        // can match its preview size.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("https://events.example/qr/7", size.width, size.height));
        // Waits until the capture screen has started another activity before checking it.
        Await.until(() -> shadowOf(capture).peekNextStartedActivity() != null);
        assertTrue(capture.isFinishing());
        WebViewActivity page = Await.next(capture, WebViewActivity.class);
        assertEquals("https://events.example/qr/7", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void scannerScreenHandsItsResultOn() {
        // Skips the camera: the Result carries no raw bytes or result points.
        QRCodeScan scan = Robolectric.buildActivity(QRCodeScan.class).setup().get();
        scan.handleResult(new Result("https://events.example/qr/8", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        WebViewActivity page = Await.next(scan, WebViewActivity.class);
        assertEquals("https://events.example/qr/8", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
