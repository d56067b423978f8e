/*
 * Luminance source over a row-major greyscale array whose rows are getWidth() bytes long.
 * getMatrix returns that array itself, getRow copies one row out of it, and toBitmap expands each
 * byte into an opaque grey ARGB pixel.
 */
package com.nortafen.util.qrcode.decode;

import android.graphics.Bitmap;

public class PlanarLuminanceSource extends BitmapLuminanceSource {

    private byte[] data;

    @Override
    public byte[] getMatrix() {
        return data;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when it is long enough.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at width*y: with width 4, row 2 starts at byte 8.
        System.arraycopy(data, width * y, row, 0, width);
        return row;
    }

    @Override
    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int grey = data[y * width + x] & 0xff;
                pixels[y * width + x] = 0xFF000000 | (grey * 0x00010101);
            }
        }
        // createBitmap rejects zero dimensions, hence the floor of 1 on each side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Reports a 0x0 size, so getRow rejects every y and toBitmap has no pixels to copy: it returns
     * a blank 1x1 bitmap, the smallest one Android makes.
     */
    protected PlanarLuminanceSource() {
        super(0, 0);
    }
}
