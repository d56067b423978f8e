/*
 * Sends a password-reset request for an email and reports the outcome through ForgotPasswordView.
 * The view's progress is shown before the request is queued and hidden in both callbacks. A
 * success body of "1", and each kind of error, map to different string resources.
 */
package com.nortafen.login.presenter;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.model.LoginCallbacks;
import com.nortafen.login.model.UserRequests;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;
import com.nortafen.util.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordPresenter {

  private Context context;
  private LoginCallbacks.ForgotPasswordView view;

  public ForgotPasswordPresenter(Context context, LoginCallbacks.ForgotPasswordView view) {
    this.context = context;
    this.view = view;
  }

  public void sendResetEmail(String email) {
    RequestHelper.prepare();
    Map<String, String> params = new HashMap<>();
    params.put("email", email);
    view.showProgress();
    Request forgotPasswordRequest = UserRequests.forgotPassword(params, new ResponseListener<String>() {
      @Override
      public void onSuccess(String response) {
        view.hideProgress();
        // Any other success body only hides the progress, and no text is shown.
        if (response.equals("1")) {
          view.showText(context.getResources().getString(R.string.text_dialog_forget_pass_success));
        }
      }

      @Override
      public void onError(VolleyError error) {
        view.hideProgress();
        NetworkResponse networkResponse = error.networkResponse;
        // Checked first, so a missing connection gives a short MessageDialog notice and no view
        // text.
        if (error instanceof NoConnectionError) {
          MessageDialog.show(context, R.string.no_network_retry_again, Toast.LENGTH_SHORT);
        } else if (networkResponse != null && networkResponse.data != null && networkResponse.statusCode == 401) {
          view.showText(context.getResources().getString(R.string.text_dialog_forget_pass_email_fail));
        } else {
          view.showText(context.getResources().getString(R.string.text_dialog_forget_pass_fail));
        }
      }
    });
    MainApplication.instance.addToRequestQueue(forgotPasswordRequest);
  }
}
