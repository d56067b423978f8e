package com.nortafen.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortafen.MainApplication;

import java.util.UUID;

/**
 * Screen tracking and the small checks the screens share.
 */
public class Analytics {

    /**
     * Sends a screen view under the given name to the app's analytics tracker.
     */
    public static void trackScreen(String screenName) {
        Tracker tracker = MainApplication.instance.getTracker(MainApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * A new unique id, which ties a post's uploaded images (hash_id) to the post.
     */
    public static String createHashId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * True when every permission is granted; otherwise asks for them (the answer comes to the
     * activity's onRequestPermissionsResult with requestCode) and returns false.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static boolean isValidEmail(EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Whether the image view shows the given drawable now.
     */
    public static boolean hasImage(Context context, ImageView view, int drawableRes) {
        Drawable shown = view.getDrawable();
        return shown != null && shown.getConstantState().equals(ContextCompat.getDrawable(context, drawableRes).getConstantState());
    }
}
