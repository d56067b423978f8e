/*
 * Keeps the signed-in profile in MainApplication fresh while the service runs. Starting the
 * service schedules refreshTask one second later. Each run fetches the profile with the current
 * token, stores the result, refreshes MainActivity's badge and then posts itself again. When a
 * token fetch fails, fetchUserInfo logs in again with the saved email and password and stores that
 * profile instead. onDestroy removes the pending runs, which ends the loop.
 */
package com.nortafen.login;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseCallback;
import com.nortafen.network.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class UserInfoService extends Service {
  private Handler handler = new Handler();
  /**
   * Schedules itself again on every run, whatever the request outcome, because the repost happens
   * right after queuing and not inside a callback.
   */
  private Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      Request fetchProfileRequest = UserRequests.fetchProfile(new ResponseListener<Profile>() {
        @Override
        public void onSuccess(Profile profile) {
          MainApplication.instance.setProfile(profile);
          MainActivity.refreshNotifyBadge();
        }

        @Override
        public void onError(VolleyError error) {
          fetchUserInfo();
          Log.d("USER_INFO", String.valueOf(error.getMessage()));
        }
      }, MainApplication.instance.getProfile().token);
      MainApplication.instance.addToRequestQueue(fetchProfileRequest);

      // 7 * 60 * 1000 = 420000 ms, so refreshes run every seven minutes.
      handler.postDelayed(this, 7 * 60 * 1000);
    }
  };

  @Override
  public IBinder onBind(Intent i) {
    return null;
  }

  @Override
  public int onStartCommand(Intent i, int flags, int startId) {
    // The first refresh runs one second after the start.
    handler.postDelayed(refreshTask, 1000);
    super.onStartCommand(i, flags, startId);
    // START_NOT_STICKY means that if the system kills the process, the service is not recreated
    // until something starts it again.
    return Service.START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    handler.removeCallbacks(refreshTask); // stop posting tasks
    super.onDestroy();
  }

  public void fetchUserInfo() {
    Map<String, String> params = new HashMap<>();
    params.put("email", MainApplication.instance.getEmail());
    params.put("password", MainApplication.instance.getPassword());
    Request loginRequest = UserRequests.loginNormal(params, new ResponseCallback<Object>() {
      @Override
      public void onSuccess(Object response) {
        Profile profile = (Profile) response;
        MainApplication.instance.setProfile(profile);
        MainActivity.refreshNotifyBadge();
      }

      @Override
      public void onError(Object errors) {
        Log.d("debug", errors.toString());
      }
    });
    MainApplication.instance.addToRequestQueue(loginRequest);
  }
}
