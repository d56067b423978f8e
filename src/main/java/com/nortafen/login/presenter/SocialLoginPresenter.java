/*
 * Submits a social-account login whose fields the caller supplies in params, and reports through
 * MergeView. On success it stores the profile, login type 2 and the "email", "facebook_id" and
 * "nickname" entries of params in MainApplication. It then refreshes MainActivity's badge and
 * finishes the view, which must therefore be an Activity. On error it parses the error message as
 * JSON in order to show a server status message.
 */
package com.nortafen.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.model.LoginCallbacks;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.main.MainActivity;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;
import com.nortafen.util.MessageDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginPresenter {

  private Context context;
  private LoginCallbacks.MergeView view;

  public SocialLoginPresenter(Context context, LoginCallbacks.MergeView view) {
    this.context = context;
    this.view = view;
  }

  /**
   * onSuccess reads "email", "facebook_id" and "nickname" from this same map.
   */
  public void submitLogin(Map<String, String> params) {
    RequestHelper.prepare();
    view.showProgress();
    Request mergeLoginRequest = UserRequests.mergeLogin(params, new ResponseListener<Profile>() {
      @Override
      public void onSuccess(Profile profile) {
        view.hideProgress();
        MainApplication.instance.setProfile(profile);
        // 2 marks a social login; LoginPresenter and RegisterPresenter store 1.
        MainApplication.instance.setLoginType(2);
        MainApplication.instance.setEmail(params.get("email"));
        MainApplication.instance.setId(params.get("facebook_id"));
        MainApplication.instance.setName(params.get("nickname"));
        MainActivity.refreshNotifyBadge();
        ((Activity) view).finish();
      }

      @Override
      public void onError(VolleyError error) {
        view.hideProgress();
        try {
          // A null message skips parsing, so nothing is shown beyond hiding the progress.
          if (error.getMessage() != null) {
            JSONObject jsonError = new JSONObject(error.getMessage());
            // optInt gives 0 when status_code is missing, so {"message":"x"} also shows x.
            int errorStatus = jsonError.optInt("status_code");
            if (errorStatus == 0) {
              view.showStatus(jsonError.optString("message"));
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // A message that is not JSON, such as plain error text, ends up here and shows the
          // network retry message.
          MessageDialog.show(context, R.string.no_network_retry_again, Toast.LENGTH_SHORT);
          Log.e("errorJSONException", error.toString());
        }
      }
    });
    MainApplication.instance.addToRequestQueue(mergeLoginRequest);

  }
}
