/*
 * Signs a user in with email and password and drives LoginView through the result. On success it
 * records login type 1, the profile and the credentials in MainApplication, starts UserInfoService
 * to keep the profile refreshed and finishes the activity. Failures are split into network errors
 * and server error maps, and the map's status chooses between showing a message and opening the
 * register screen.
 */
package com.nortafen.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.UserInfoService;
import com.nortafen.login.model.LoginCallbacks;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.network.ResponseCallback;
import com.nortafen.util.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {

  private Context context;
  private LoginCallbacks.LoginView view;
  /**
   * Stored as the login type for email logins; SocialLoginPresenter stores 2 for its logins.
   */
  private final int loginType = 1;

  public LoginPresenter(Context context, LoginCallbacks.LoginView loginCallback) {
    this.context = context;
    this.view = loginCallback;
  }

  public void login(final String email, final String password) {
    // Fetch user info from API
    Map<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("password", password);
    view.showProgress();
    Request loginRequest = UserRequests.loginNormal(params, new ResponseCallback<Object>() {
      @Override
      public void onSuccess(Object response) {
        view.hideProgress();
        Profile profile = (Profile) response;
        MainApplication.instance.setLoginType(loginType);
        MainApplication.instance.setProfile(profile);
        MainApplication.instance.setEmail(email);
        // The password is kept because UserInfoService logs in again with it when a token refresh
        // fails.
        MainApplication.instance.setPassword(password);
        // context must be an Activity, because it is cast to one to finish after the service
        // starts.
        context.startService(new Intent(context, UserInfoService.class));
        ((Activity) context).finish();
      }

      @Override
      @SuppressWarnings("unchecked")
      public void onError(Object errors) {
        view.hideProgress();
        // A VolleyError means the request itself failed, so the retry hint is shown; otherwise
        // errors is the server's error map.
        if (errors instanceof VolleyError) {
          MessageDialog.show(context, R.string.no_network_retry_again, Toast.LENGTH_SHORT);
        } else  {
          Map<String, String> error = (Map<String, String>) errors;
          String status = error.get("status");
          // Status "0" shows the server's message and "1" sends the user to registration; any
          // other value only hides the progress.
          if (status.equals("0")) {
            view.showMessage(error.get("message"));
          } else if (status.equals("1")) {
            view.showRegister();
          }
        }
      }
    });
    MainApplication.instance.addToRequestQueue(loginRequest);
  }


}
