/*
 * Image helpers that turn a content URI into a file path and decode a file into a downscaled
 * bitmap, turned upright from its EXIF orientation. They also create and empty JPEG files in the
 * app's external Pictures directory and draw a WebView into a JPEG there. createImageFile names
 * each new file, both for the camera capture and for the WebView snapshot, and clearPictureDir
 * empties that same directory. decodeSampledBitmap and saveWebViewSnapshot print exceptions
 * instead of throwing them.
 */
package com.nortafen.post.helper;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     *  A way to get the path from uri.
     * @param activity
     * @param contentUri
     * @return path
     */
    public static String getPathFromUri(Activity activity, Uri contentUri) {
        // A null cursor falls back to the URI's own path. Otherwise the DATA column of the first
        // row is used; with no row or no such column the path is null.
        Cursor cursor = activity.getContentResolver()
                .query(contentUri, null, null, null, null);
        String path = null;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            int index=cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst() && index >= 0) path = cursor.getString(index);
            cursor.close();
        }
        return path;
    }

    /**
     * A null path gives null. Otherwise there are two passes: the first reads only the bounds, and
     * the second decodes with a power-of-two sample size that halves both sides until each is
     * under 1024. For example, 4000x3000 halves to 2000x1500 and then to 1000x750, so the sample
     * size is 4.
     */
    public static Bitmap decodeSampledBitmap(String imagePath) {
        Bitmap bitmap = null;
        if (imagePath != null) {
            File imageFile = new File(imagePath);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            int rotate = readExifRotation(imagePath);
            try {
                FileInputStream stream = new FileInputStream(imageFile);
                BitmapFactory.decodeStream(stream, null, options);
                stream.close();
                int sample = 1;
                int width = options.outWidth;
                int height = options.outHeight;
                while (width >= 1024 || height >= 1024) {
                    width /= 2;
                    height /= 2;
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
                // A fresh stream is needed because the bounds pass has already consumed the first
                // one.
                stream = new FileInputStream(imageFile);
                bitmap = BitmapFactory.decodeStream(stream, null, options);
                stream.close();
                // A 90, 180 or 270 reading is applied; 0 returns the bitmap as decoded.
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    // Builds a new, filtered bitmap; for 90 or 270 degrees its width and height
                    // are swapped relative to the decoded one.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    return bitmap;
                } else {
                    return bitmap;
                }
            } catch (Exception e) {
                // On any exception, such as a missing file, the result is whatever bitmap was
                // already assigned: null if the second decode never finished, or the unrotated
                // bitmap if only the rotation failed.
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * get the rotation of image
     * @param imagePath
     * @return
     */
    public static int readExifRotation(String imagePath) {
        ExifInterface exif = null;
        // An unreadable file stays normal and so ends up as 0 degrees.
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the three plain rotation values map to degrees; mirrored or transposed
        // orientations, as well as undefined and missing tags, all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            default:
                orientation = 0;
                break;
        }

        return orientation;
    }

    public static File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a unique part between this prefix and .jpg and creates the empty
        // file, so two calls in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";

        // The app-specific external Pictures directory, which is the one clearPictureDir empties.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return imageFile;
    }

    public static void clearPictureDir(Activity activity) {
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir.isDirectory())
        {
            String[] children = storageDir.list();
            // Deletes each direct entry, including every photo and snapshot made by
            // createImageFile; a failed delete is ignored.
            for (int i = 0; i < children.length; i++)
            {
                new File(storageDir, children[i]).delete();
            }
        }
    }

    public static String saveWebViewSnapshot(Activity activity, WebView webview) {
        Bitmap bitmap = null;
        String path = null;
        try {
            int width = webview.getWidth();
            // Full page height: the content height scaled by display density and rounded, so 1000
            // at density 2.5 gives 2500. The width is only the view's own.
            int height = (int) (webview.getResources().getDisplayMetrics().density * webview.getContentHeight() + 0.5);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webview.draw(canvas);

            try {
                File imageFile = ImageUtils.createImageFile(activity);
                FileOutputStream out = new FileOutputStream(imageFile);
                // Written as JPEG at quality 70; path is set only after the stream closes, so a
                // failed write returns null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
                path = imageFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            // Recycled in every case, since only the file path leaves this method.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return path;
    }
}
