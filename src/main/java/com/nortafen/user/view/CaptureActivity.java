/*
 * Shows a camera preview under a framing overlay, decodes preview frames for a QR code, and opens
 * the decoded text in WebViewActivity. Once the surface exists, its callback opens the camera and
 * asks for a frame. Each frame is cropped to the overlay's rectangle and passed to a DecodeTask
 * that answers through the DecodeCallback methods. Frames are requested again only after surface
 * creation or a failed decode, while a success launches the web view and finishes. The callbacks
 * share the isDecoding flag, the current task and the cached crop rectangle; toolbar and status
 * bar heights are published in static fields.
 */
package com.nortafen.user.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.nortafen.R;
import com.nortafen.login.WebViewActivity;
import com.nortafen.util.qrcode.camera.CameraManager;
import com.nortafen.util.qrcode.camera.PreviewFrameListener;
import com.nortafen.util.qrcode.camera.Resolution;
import com.nortafen.util.qrcode.decode.BitmapLuminanceSource;
import com.nortafen.util.qrcode.decode.CroppedLuminanceSource;
import com.nortafen.util.qrcode.decode.DecodeCallback;
import com.nortafen.util.qrcode.decode.DecodeTask;
import com.nortafen.util.qrcode.decode.PlanarLuminanceSource;
import com.nortafen.util.qrcode.view.CaptureView;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class CaptureActivity extends AppCompatActivity implements DecodeCallback {
    private CameraManager cameraManager;
    private DecodeTask decodeTask;
    private Rect frameRect = null;
    private CaptureView captureView;
    private SurfaceView surfaceView;
    private boolean isDecoding = false;
    private Toolbar toolbar;

    /**
     * The system status_bar_height dimension is looked up by name. The method returns 0 when the
     * platform has no such resource, because getIdentifier reports 0 for unknown names.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_capture);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        captureView = (CaptureView) findViewById(R.id.cv_capture);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cameraManager = new CameraManager(this);

        // The toolbar's height is known only after layout, so it is read in a global-layout
        // listener. That listener stays registered and rewrites the static field on every layout
        // pass.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbarHeight = CaptureActivity.this.toolbar.getMeasuredHeight();
                Log.e("toolbar",""+toolbarHeight);
            }
        });
        statusBarHeight = getStatusBarHeight();
        //setempty toolbarTitle
        setSupportActionBar(toolbar);
        // The result is non-null here because setSupportActionBar was just given the layout's
        // toolbar.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera can be opened only once the surface exists, so opening and starting
                // the preview happen here rather than in onCreate. A frame is requested only when
                // no decode is marked as running.
                cameraManager.open(holder);
                cameraManager.startPreview();
                if (!isDecoding) {
                    cameraManager.requestPreviewFrame();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Teardown reverses setup: it stops the preview, cancels any pending decode, then
                // closes the camera.
                cameraManager.stopPreview();
                if (decodeTask != null) {
                    decodeTask.cancelDecode();
                }
                cameraManager.close();
            }
        });
        cameraManager.setPreviewCallback(new PreviewFrameListener() {
            @Override
            public void onFrame(byte[] data, Resolution r) {
                // Only one decode is kept: each new frame cancels the previous task before
                // starting its own.
                if (decodeTask != null) {
                    decodeTask.cancelDecode();
                }

                // The overlay rectangle is converted to preview coordinates on the first frame and
                // reused for every later frame.
                if (frameRect == null) {
                    frameRect = cameraManager.toPreviewRect(captureView.getFrameRect());
                }
                CroppedLuminanceSource source = new CroppedLuminanceSource(data, r, frameRect);

                decodeTask = new DecodeTask(source, CaptureActivity.this);
                // The flag stays true until onDecodeSuccess or onDecodeFailed clears it.
                isDecoding = true;
                decodeTask.execute();
            }
        });

    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {

    }

    @Override
    public void onDecodeSuccess(Result result, BitmapLuminanceSource source, Bitmap bitmap) {
        this.isDecoding = false;
        if (bitmap.getWidth() > 100 || bitmap.getHeight() > 100) {
            int thumbnailHeight = 100;
            int thumbnailWidth = 100;
            Matrix matrix = new Matrix();
            float scaleX = (float) thumbnailWidth / bitmap.getWidth();
            float scaleY = (float) thumbnailHeight / bitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
            Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        }

        // The decoded text is passed unchanged as the "url" extra. Finishing takes the scanner off
        // the back stack, so Back skips it.
        Intent intent = new Intent(CaptureActivity.this, WebViewActivity.class)
                .putExtra("url", result.getText());
        startActivity(intent);
        finish();
    }

    @Override
    public void onDecodeFailed(BitmapLuminanceSource source) {
        // The toast appears only for planar sources. For any other source type the failure is
        // silent, and scanning continues with the next requested frame.
        if (source instanceof PlanarLuminanceSource) {
            Toast.makeText(this, "No QRCode found", Toast.LENGTH_SHORT).show();
        }
        this.isDecoding = false;
        cameraManager.requestPreviewFrame();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the scanner, but the superclass result is still returned for every
        // item, Up included.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Static, so other code can read the last measured toolbar height; it stays 0 until the first
     * layout pass.
     */
    public static int toolbarHeight;
    public static int statusBarHeight;

}
