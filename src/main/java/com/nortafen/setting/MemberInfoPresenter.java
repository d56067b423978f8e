/*
 * Sends the member profile screen's requests through the application's shared request queue and
 * hands the results back to a SettingListener. Each method calls showProgress before queuing and
 * hideProgress on both success and error. A failed load only closes the progress dialog, while a
 * failed save also shows a failure message. Member info is fetched with the stored profile token.
 */
package com.nortafen.setting;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.setting.model.Member;
import com.nortafen.setting.model.RegionVO;
import com.nortafen.setting.model.SettingApi;
import com.nortafen.setting.model.SettingListener;
import com.nortafen.setting.model.City;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MemberInfoPresenter {

    /**
     * Receives the loaded data and the progress calls; MemberInfoActivity passes itself here.
     */
    private SettingListener view;
    /**
     * Used only to show the messages after a save.
     */
    private Context context;

    public MemberInfoPresenter(Context context, SettingListener view) {

        this.context = context;
        this.view = view;
    }

    /**
     * Sends the stored profile token. On success the member is passed on before the progress
     * dialog is closed.
     */
    public void loadMemberInfo() {
        view.showProgress();
        MainApplication.instance.addToRequestQueue(SettingApi.getMemberInfo(new ResponseListener<Member>() {

            @Override
            public void onResponse(Member response) {
                view.onMemberLoaded(response);
                view.hideProgress();

            }

            @Override
            public void onError(VolleyError error) {
                view.hideProgress();

            }
        }, MainApplication.instance.getProfile().token));
    }

    /**
     * The reply goes to onCityLoaded, which appends the names to the activity's list.
     */
    public void loadCities() {
        view.showProgress();
        MainApplication.instance.addToRequestQueue(SettingApi.getCityList(new ResponseListener<ArrayList<City>>() {

            @Override
            public void onResponse(ArrayList<City> response) {
                view.onCityLoaded(response);
                view.hideProgress();
            }

            @Override
            public void onError(VolleyError error) {
                view.hideProgress();
            }
        }));
    }

    /**
     * cityId is the id of the City confirmed in the city dialog; the reply replaces the activity's
     * region choices.
     */
    public void loadRegions(int cityId) {
        view.showProgress();
        MainApplication.instance.addToRequestQueue(SettingApi.getRegionList(cityId, new ResponseListener<ArrayList<RegionVO>>() {

            @Override
            public void onResponse(ArrayList<RegionVO> response) {
                view.onRegionLoaded(response);
                view.hideProgress();
            }

            @Override
            public void onError(VolleyError error) {
                view.hideProgress();
            }
        }));
    }

    /**
     * Sends the map as built by the activity, without checking or changing it.
     */
    public void saveMemberInfo(Map map) {
        view.showProgress();
        MainApplication.instance.addToRequestQueue(SettingApi.updateMemberInfo(map, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                view.hideProgress();
                // Only a status of 1 shows the server's message; any other status is only logged
                // with the rest of the reply.
                if (response.optInt("status") == 1) {
                    MessageDialog.show(context, response.optString("message"), Toast.LENGTH_SHORT);
                }
                Log.d("save", response.toString());


            }

            @Override
            public void onError(VolleyError error) {
                view.hideProgress();
                MessageDialog.show(context, R.string.response_fail, Toast.LENGTH_SHORT);
                Log.d("save", String.valueOf(error.getMessage()));

            }
        }));
    }

}
