/*
 * Settings screen: opens the member info screen, the app's store page, a feedback dialog that
 * posts text to the server, and a logout confirmation, and shows the app version. Dialogs are
 * built from inflated layouts and can't be cancelled from outside, so only their own buttons close
 * them. Logout clears the saved profile and login type, stops UserInfoService, resets
 * MainActivity, and opens LoginActivity in place of this screen.
 */
package com.nortafen.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.LoginActivity;
import com.nortafen.login.UserInfoService;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseListener;
import com.nortafen.setting.model.SettingApi;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.screen.ScreenCapture;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set so the Facebook LoginManager used by logout is ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_setting);
        initViews();
        Analytics.trackScreen("個人中心頁-設定頁");
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        // Making the toolbar the action bar routes its up arrow to onOptionsItemSelected as
        // android.R.id.home.
        this.setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.toolbar_setting_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Button btnMemberInfo = (Button) findViewById(R.id.btn_member_info);
        Button btnGooglePlayFeedback = (Button) findViewById(R.id.btn_google_play_feedback);
        Button btnFeedback = (Button) findViewById(R.id.btn_feedback);
        Button btnLogout = (Button) findViewById(R.id.btn_logout);

        btnMemberInfo.setOnClickListener(this);
        btnGooglePlayFeedback.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        TextView versionText = (TextView) findViewById(R.id.txt_app_version);
        try {
            // Appends the version name after the label's existing text; if the package lookup
            // fails, the label keeps only that text.
            versionText.append(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_member_info:
                startActivity(new Intent().setClass(this, MemberInfoActivity.class));
                break;
            case R.id.btn_google_play_feedback:
                try {
                    // The market scheme opens the installed store app on this app's page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.nortafen" + "&hl=zh_TW")));
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed; open the store page in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.nortafen" + "&hl=zh_HK")));
                }
                break;
            case R.id.btn_feedback:
                LayoutInflater inflaterFeedback = this.getLayoutInflater();
                View dialogViewFeedback = inflaterFeedback.inflate(R.layout.dialog_feedback, null);
                final EditText feedbackInput = (EditText) dialogViewFeedback.findViewById(R.id.edit_feedback);
                final Button positiveBtnFeedback = (Button) dialogViewFeedback.findViewById(R.id.btn_feedback_positive);
                Button negativeBtnFeedback = (Button) dialogViewFeedback.findViewById(R.id.btn_feedback_negative);
                // Not cancelable, so back presses and outside taps leave it open; only the two
                // buttons close it.
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogViewFeedback).setCancelable(false).create();
                dialog.show();

                positiveBtnFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends only when Analytics.isEmpty reports the input as not empty;
                        // otherwise the dialog stays open with a hint.
                        if (!Analytics.isEmpty(feedbackInput)) {
                            Map<String, Object> infoMap = new HashMap<String, Object>();
                            // The post carries the member id and uid from the application along
                            // with the text, and the request also gets the profile token.
                            infoMap.put("member_id", MainApplication.instance.getProfile().memberId);
                            infoMap.put("uid", MainApplication.instance.getUid());
                            infoMap.put("content", feedbackInput.getText().toString());
                            // The dialog is closed before the request is sent; a failed send shows it
                            // again, with the text, under the failure message.
                            dialog.dismiss();
                            MainApplication.instance.addToRequestQueue(SettingApi.sendFeedback(infoMap, MainApplication.instance.getProfile().token, new ResponseListener() {

                                @Override
                                public void onResponse(Object response) {
                                    // The screen may have been left while the request ran; a dialog
                                    // on a closed screen crashes.
                                    if (!isFinishing()) MessageDialog.showMessage(SettingActivity.this, R.string.feedback_success);

                                }

                                @Override
                                public void onError(VolleyError error) {
                                    if (!isFinishing()) {
                                        dialog.show();
                                        MessageDialog.showMessage(SettingActivity.this, R.string.response_fail);
                                    }
                                }
                            }));
                        } else {
                            // The dialog is still showing here, so the user can type and try
                            // again.
                            MessageDialog.showMessage(SettingActivity.this, R.string.feedback_null);
                        }
                    }
                });
                negativeBtnFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing discards the typed text, because the next tap builds a new
                        // dialog.
                        dialog.cancel();
                    }
                });
                break;

            case R.id.btn_logout:
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_logout, null);
                final Button positiveBtn = (Button) dialogView.findViewById(R.id.btn_logout_positive);
                Button negativeBtn = (Button) dialogView.findViewById(R.id.btn_logout_negative);
                // Not cancelable, so logout happens only through its confirm button.
                final AlertDialog dialogLogout = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
                dialogLogout.show();

                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Signed in through Facebook: sign out there too
                        if(MainApplication.instance.getLoginType() == 2){
                            com.facebook.login.LoginManager.getInstance().logOut();
                        }
                        // Clearing the profile and setting login type 0 marks the app as signed
                        // out, and stopping UserInfoService ends its background work.
                        MainApplication.instance.setProfile(null);
                        MainApplication.instance.setLoginType(0);
                        stopService(new Intent(SettingActivity.this, UserInfoService.class));

                        dialogLogout.cancel();
                        // Static calls into MainActivity move it to its first page and refresh its
                        // badge for the signed-out state.
                        MainActivity.selectPage(0);
                        MainActivity.refreshNotifyBadge();
                        Intent intentLogin = new Intent(SettingActivity.this, LoginActivity.class);
                        // The screenshot is taken while this screen is still showing and kept in
                        // the static ScreenCapture.screenshot; the extra tells LoginActivity it
                        // was opened after logout.
                        ScreenCapture.screenshot = ScreenCapture.captureScreen(SettingActivity.this);
                        intentLogin.putExtra("bitmap", "notLogin");

                        startActivity(intentLogin);
                        // Finishing removes this screen so Back from the login screen doesn't
                        // return to settings.
                        SettingActivity.this.finish();

                    }
                });
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogLogout.cancel();

                    }
                });

                break;
        }
    }

    /**
     * The up arrow closes this screen; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
