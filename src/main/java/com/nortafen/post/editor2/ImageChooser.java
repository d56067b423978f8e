/*
 * Offers a dialog with two options, taking a photo or picking one from the gallery, and starts the
 * matching activity for a result under the caller's request code. Each option first goes through
 * Analytics.checkPermissions with its own permission and code, and the activity starts only when
 * that call returns true. The camera path writes the photo into a new file from
 * ImageUtils.createImageFile and keeps that file's URI in photoUri, where the caller can find the
 * picture once the result arrives.
 */
package com.nortafen.post.editor2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.nortafen.R;
import com.nortafen.post.helper.ImageUtils;
import com.nortafen.util.Analytics;

import java.io.File;
import java.io.IOException;

public class ImageChooser {
    /**
     * Codes handed to the permission check: readStoragePermissionCode for the gallery option,
     * cameraPermissionCode for the camera option.
     */
    public static int readStoragePermissionCode = 1;
    public static int cameraPermissionCode = 2;
    Activity activity;
    public Uri photoUri;
    private static ImageChooser instance = null;
    public ImageChooser(Activity activity) {
        this.activity = activity;
    }

    public void showChooser(final int takePictureRequestCode, final int galleryRequestCode) {
        final CharSequence options[] = new CharSequence[] {activity.getResources().getText(R.string.take_picture_txt), activity.getResources().getText(R.string.select_img_from_txt)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.select_img_from_txt);
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped option is identified by comparing its text with the string resource,
                // not by its index.
                if (options[which].equals(activity.getResources().getText(R.string.take_picture_txt))) {
                    if (Analytics.checkPermissions(activity, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode)) {
                        takePicture(takePictureRequestCode);
                    }

                } else if (options[which].equals(activity.getResources().getText(R.string.select_img_from_txt))) {
                    if (Analytics.checkPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readStoragePermissionCode)) {
                        pickFromGallery(galleryRequestCode);
                    }
                }
            }
        });
        builder.show();
    }

    public void pickFromGallery(int requestCode) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(pickPhoto , requestCode);
    }

    public void takePicture(int requestCode) {
        // take picture
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no installed app handles image capture, nothing starts and photoUri keeps its
        // previous value.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // An IOException leaves photoFile null, so the check below skips launching the camera.
            try {
                photoFile = ImageUtils.createImageFile(activity);
            } catch (IOException ex) {
                // Error occurred while creating the File

            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = Uri.fromFile(photoFile);
                // Set before the camera starts and replaced by every later successful call, so it
                // always refers to the most recent capture.
                this.photoUri = photoURI;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                activity.startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }

}
