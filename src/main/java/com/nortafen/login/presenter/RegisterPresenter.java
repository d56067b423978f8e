/*
 * Checks whether a nickname is available and then registers an account, reporting through
 * RegisterView. checkNickname sets the view state from a plain response, and the view's showResult
 * calls register when the nickname is free. A successful register stores the profile, login type 1
 * and the credentials in MainApplication, refreshes MainActivity's badge and shows a success
 * message. A failed register shows a failure message.
 */
package com.nortafen.login.presenter;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.model.LoginCallbacks;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.main.MainActivity;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseCallback;
import com.nortafen.util.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter {

  private Context context;
  private LoginCallbacks.RegisterView view;

  public RegisterPresenter(Context context, LoginCallbacks.RegisterView view) {
    this.context = context;
    this.view = view;
  }

  public void checkNickname(String nickname) {
    RequestHelper.prepare();
    view.showProgress();
    Request checkNicknameRequest = UserRequests.checkNickname(nickname, new ResponseCallback<Object>() {
      @Override
      public void onSuccess(Object response) {
        // "1" means the nickname is taken, so the view gets the taken text with enable false. "0"
        // means it is free, giving showResult("", true), which leads the view to call register.
        // Only these two values are handled.
        if (response.equals("1")) {
          view.hideProgress();
          view.showResult(context.getString(R.string.text_notify_nickname2), false);
        } else if (response.equals("0")) {
          view.hideProgress();
          view.showResult("", true);
        }
      }

      @Override
      public void onError(Object errors) {
        view.hideProgress();
        // Every error path shows the same retry message.
        MessageDialog.show(context, R.string.no_network_retry_again, Toast.LENGTH_SHORT);
      }
    });
    MainApplication.instance.addToRequestQueue(checkNicknameRequest);
  }

  public void register(String email, String password, String nickname) {
    RequestHelper.prepare();
    Map<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("password", password);
    params.put("nickname", nickname);
    Request registerRequest = UserRequests.register(params, new ResponseCallback<Object>() {
      @Override
      public void onSuccess(Object response) {
        view.hideProgress();
        Profile profile = (Profile) response;
        MainApplication.instance.setProfile(profile);
        // Login type 1 marks the account the same way as an email login from LoginPresenter.
        MainApplication.instance.setLoginType(1);
        MainApplication.instance.setEmail(email);
        // Stored as LoginPresenter stores them; UserInfoService reads them when it logs in again.
        MainApplication.instance.setPassword(password);
        MainActivity.refreshNotifyBadge();
        view.showMessage(context.getString(R.string.text_dialog_register_success));
      }

      @Override
      public void onError(Object errors) {
        view.hideProgress();
        // RegisterActivity's dialog returns to login after this failure message, just as it does
        // after success.
        view.showMessage(context.getString(R.string.text_dialog_register_fail));
      }
    });
    MainApplication.instance.addToRequestQueue(registerRequest);
  }
}
