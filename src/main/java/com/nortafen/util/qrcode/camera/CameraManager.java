/*
 * Opens the device camera for portrait preview and hands single preview frames to a
 * PreviewFrameListener. open() picks the supported preview size nearest the screen and binds the
 * surface. startPreview() starts an autofocus cycle that reschedules itself through
 * autoFocusHandler while state is PREVIEW. Each requestPreviewFrame() yields one onPreviewFrame
 * call, which rotates the luminance plane 90° before passing it on, and toPreviewRect maps screen
 * rectangles into that rotated frame. Calls are expected in the order open, startPreview,
 * requestPreviewFrame as often as needed, stopPreview, close.
 */
package com.nortafen.util.qrcode.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

public class CameraManager implements Camera.AutoFocusCallback, Camera.PreviewCallback {

    // 照相机状态
    private enum CameraState {
        /**
         * Only PREVIEW keeps the autofocus cycle alive; OPEN means opened but not previewing.
         */
        CLOSED, OPEN, PREVIEW
    }

    // 照相机
    private Camera camera;
    // 照相机状态
    private CameraState state;
    // 预览的分辨率
    private Resolution previewResolution;
    // 屏幕的分辨率
    private Resolution screenResolution;
    // 帧回调
    private PreviewFrameListener previewCallback;

    public CameraManager(Context context) {
        // 获取屏幕尺寸
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Resolution takes height first, so height holds the display width and width holds the
        // display height; findBestPreviewSize and toPreviewRect depend on this pairing.
        screenResolution = new Resolution(display.getWidth(),
                display.getHeight());
        // 初始化成关闭状态
        state = CameraState.CLOSED;
    }

    /**
     * 打开照相机
     */
    public boolean open(SurfaceHolder surfaceHolder) {
        boolean success = false;
        // Camera.open() returns null when there is no back-facing camera, and then false is
        // returned with state still CLOSED.
        camera = Camera.open();
        if (camera != null) {
            state = CameraState.OPEN;
            success = true;

            // 调整初始角度
            camera.setDisplayOrientation(90);

            Camera.Parameters parameters = camera.getParameters();
            // 找出最佳预览大小
            previewResolution = findBestPreviewSize(parameters, screenResolution);
            parameters.setPreviewSize(previewResolution.width,
                    previewResolution.height);
            // 设置预览格式
            parameters.setPreviewFormat(PixelFormat.YCbCr_420_SP);

            // 设置参数
            camera.setParameters(parameters);

            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                // The camera stays held and state stays OPEN even though false is returned, so
                // close() still releases it.
                success = false;
            }
        }
        return success;
    }

    /**
     * The default Handler constructor binds to the Looper of the thread that builds this
     * CameraManager, so that thread must have one. The state check means a message still pending
     * after stopPreview or close does nothing.
     */
    private Handler autoFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // 自动聚焦，每1.5秒调用一次
                if (state == CameraState.PREVIEW && camera != null) {
                    camera.autoFocus(CameraManager.this);
                }
                break;
            }
        }
    };

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (state == CameraState.PREVIEW) {
            // The next focus is queued 1500 ms after this one ends, whether or not it succeeded;
            // leaving PREVIEW ends the cycle.
            autoFocusHandler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        if (camera != null) {
            state = CameraState.PREVIEW;
            camera.startPreview();
            camera.autoFocus(this);
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            state = CameraState.OPEN;
        }
    }

    /**
     * 关闭照相机
     */
    public void close() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.release();
            camera = null;
            state = CameraState.CLOSED;
        }
    }

    /**
     * 请求单帧
     */
    public void requestPreviewFrame() {
        // Does nothing unless open() has succeeded and close() has not run since. Delivers at
        // most one frame per call.
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void setPreviewCallback(PreviewFrameListener previewCallback) {
        this.previewCallback = previewCallback;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewCallback != null) {

            // After rotation the rows are previewResolution.height bytes long and there are
            // previewResolution.width of them, which is how CroppedLuminanceSource reads the
            // Resolution it is given.
            data = rotate90(data);
            // 回调一帧
            previewCallback.onFrame(data, previewResolution);
        }
    }

    private Resolution findBestPreviewSize(Camera.Parameters parameters,
            Resolution screenRes) {
        // Starts from a copy of the screen size, which is returned unchanged if the camera lists
        // no sizes.
        Resolution bestResolution = new Resolution(screenRes);
        int minDistance = Integer.MAX_VALUE;

        int distance;
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            // 计算两种不同尺寸之间的距离
            distance = (Math.abs(s.height - screenRes.height) * Math.abs(s.height
                            - screenRes.height))
                    + (Math.abs(s.width - screenRes.width) * Math.abs(s.width
                            - screenRes.width));

            if (distance == 0) {
                bestResolution.height = s.height;
                bestResolution.width = s.width;
                break;
            } else if (distance < minDistance) {
                bestResolution.height = s.height;
                bestResolution.width = s.width;
                minDistance = distance;
            }
        }
        return bestResolution;
    }

    public Rect toPreviewRect(Rect screenRect) {
        if (camera == null) {
            throw new IllegalStateException("Need call initCamera() before this.");
        }
        // 计算比例，将屏幕的矩形框转换为预览的矩形框
        Rect previewRect = new Rect();
        // Screen x scales through the height fields and screen y through the width fields,
        // matching the rotated frame. Screen 720x1280 and preview height 480, width 640: left 180
        // gives 180*480/720 = 120 and top 320 gives 320*640/1280 = 160, with integer division
        // truncating.
        previewRect.left = screenRect.left * previewResolution.height
                / screenResolution.height;
        previewRect.right = screenRect.right * previewResolution.height
                / screenResolution.height;
        previewRect.top = screenRect.top * previewResolution.width
                / screenResolution.width;
        previewRect.bottom = screenRect.bottom * previewResolution.width
                / screenResolution.width;
        return previewRect;
    }

    /**
     * Rotates clockwise: c columns by r rows become r columns by c rows, so rows [a b c][d e f]
     * become [d a][e b][f c]. Only the first c*r bytes, the luminance plane, are filled; the
     * chroma bytes after them stay zero.
     */
    private byte[] rotate90(byte[] data) {
        byte[] rotatedData = new byte[data.length];
        final int c = previewResolution.width;
        final int r = previewResolution.height;
        int current = 0;
        for (int x = 0; x < c; x++) {
            for (int y = r - 1; y >= 0; --y) {
                rotatedData[current++] = data[y * c + x];
            }
        }
        return rotatedData;
    }
}
