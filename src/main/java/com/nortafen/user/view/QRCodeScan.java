/*
 * Scans QR codes with a library scanner view and opens the decoded text as a URL in the web view
 * screen. The camera runs only between onResume and onPause. Above API 22 it also waits for the
 * camera permission, and if the user refuses, a message appears and the screen closes. A scan
 * result finishes the activity so that Back does not return to the scanner.
 */
package com.nortafen.user.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.nortafen.R;
import com.nortafen.login.WebViewActivity;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScan extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    /**
     * This request code links the permission prompt in onResume to its branch in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    private final int cameraPermissionRequest = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);

        setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set on every resume, before the camera starts.
        scannerView.setResultHandler(this);

        // runtime permission check is only needed above API 22
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(QRCodeScan.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without the permission the camera stays off here, and startCamera runs from the
                // permission callback instead.
                ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.CAMERA }, cameraPermissionRequest);
            } else {
                scannerView.startCamera();
            }
        } else {
            scannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping in onPause releases the camera whenever the screen leaves the foreground.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case cameraPermissionRequest:
                // An empty result array counts as a denial, just like an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scannerView.startCamera();
                } else {
                    Toast.makeText(QRCodeScan.this,
                            getString(R.string.qr_scan_permission_denied),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_qr_scan);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Guarded because getSupportActionBar may return null. When present, the title is cleared
        // and the arrow icon is shown for Up.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left);
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and reports the item as handled; all other items go to the
        // superclass.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void handleResult(Result result) {
        // The decoded text is passed unchanged as the "url" extra before the scanner finishes.
        Intent intent = new Intent(QRCodeScan.this, WebViewActivity.class)
                .putExtra("url", result.getText());
        startActivity(intent);
        finish();
    }
}
