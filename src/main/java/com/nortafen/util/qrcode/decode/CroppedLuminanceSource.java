/*
 * Exposes a rectangle of a rotated preview frame to ZXing as luminance data and can render that
 * rectangle as a grey Bitmap. The array is read as imageSize.width rows of imageSize.height bytes
 * each, the layout CameraManager.rotate90 produces. cropRect uses those coordinates, as
 * toPreviewRect returns them.
 */
package com.nortafen.util.qrcode.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.nortafen.util.qrcode.camera.Resolution;

public class CroppedLuminanceSource extends BitmapLuminanceSource {
    private byte[] data;
    private Resolution imageSize;
    private Rect cropRect;

    public CroppedLuminanceSource(byte[] data, Resolution imageSize, Rect cropRect) {
        super(cropRect.width(), cropRect.height());

        // Example: rows 480 bytes long and 640 rows; a crop with left 120, width 240, top 160,
        // height 320 gives 360 ≤ 480 and 480 ≤ 640, so it fits.
        if (cropRect.left + cropRect.width() > imageSize.height
                || cropRect.top + cropRect.height() > imageSize.width) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }

        this.data = data;
        this.imageSize = imageSize;
        this.cropRect = cropRect;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when it is long enough; otherwise a new array is returned.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        int offset = (cropRect.top + y) * imageSize.height + cropRect.left;
        System.arraycopy(data, offset, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();

        // The backing array itself is returned, not a copy.
        if (width == imageSize.height && height == imageSize.width) {
            // Caller wants the whole image.
            return data;
        }

        byte[] matrix = new byte[width * height];
        int inputOffset = cropRect.top * imageSize.height + cropRect.left;

        // Because the crop must fit, a full-width crop has left 0, so its rows are contiguous and
        // one copy is enough.
        if (width == imageSize.height) {
            // Caller wants are entire horizontal line.
            System.arraycopy(data, inputOffset, matrix, 0, width * height);
        } else {
            // Caller wants a subset of each line.
            byte[] yuv = data;
            int outputOffset = 0;
            for (int y = 0; y < height; y++) {
                System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
                inputOffset += imageSize.height;
                outputOffset += width;
            }
        }
        return matrix;
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    @Override
    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        byte[] yuv = data;
        int inputOffset = cropRect.top * imageSize.height + cropRect.left;

        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                int grey = yuv[inputOffset + x] & 0xff;
                // Multiplying by 0x010101 copies the grey byte into red, green and blue, and
                // 0xFF000000 makes the pixel opaque: grey 0x80 gives 0xFF808080.
                pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            inputOffset += imageSize.height;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
