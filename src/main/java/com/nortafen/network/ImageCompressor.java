/*
 * Turns an image file into JPEG bytes, aiming at no more than 1000 KB: it decodes the file,
 * rotates by the EXIF angle, then re-encodes at falling quality until the size fits.
 */
package com.nortafen.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.nortafen.post.helper.ImageUtils;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {

    public static byte[] compressToJpegBytes(String filePath) {

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        int rotateDegree = ImageUtils.readExifRotation(filePath);
        // Only right-angle values are applied; any other value from readExifRotation leaves the
        // bitmap as decoded.
        if (rotateDegree == 90 || rotateDegree == 180 || rotateDegree == 270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateDegree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        }
        // Quality goes 100, 90, and down to 0, so there are at most ten re-encodes. The size test
        // uses integer KB, so 1,024,999 bytes (1000 KB) passes while 1,025,024 bytes (1001 KB) is
        // compressed again; at quality 0 the loop stops even if still too large.
        int step = 10;
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // initial
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 100

        // lower the JPEG quality until the size is at most 1000 KB, or the quality is 0
        while (baos.toByteArray().length / 1024 > 1000 && quality > 0) {
            baos.reset();
            quality -= step;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        return baos.toByteArray();
    }
}
