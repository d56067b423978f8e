/*
 * Shows today's missions as three fixed rows (sign-in, post and reply), filled from a network
 * fetch and acted on when a row is tapped. init must run first because it stores the fragment and
 * its activity, and bindView must run before show or any load because it finds the rows and the
 * pull-to-refresh layout. Each row carries a holder tag with its index, and onClick and setIcon
 * both choose their behaviour by that index. Whether a mission is done is read back from the
 * numbers shown in its row. An unauthorized error hands off to a token refresh, and the callback
 * retries the load at most once per reload.
 */
package com.nortafen.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.post.PostMainActivity;
import com.nortafen.user.mission.MissionApi;
import com.nortafen.user.mission.MissionItem;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class TodayMissionView implements View.OnClickListener, ChildPage {

    private View rootView;
    Fragment fragment;

    private Context context;
    private PageListener listener;
    /**
     * Row views in index order 0, 1, 2, matching the cases in onClick and setIcon and the position
     * stored in each holder.
     */
    private ArrayList<View> itemViews = new ArrayList<>();
    private ArrayList<MissionItem> missions;

    public SwipeRefreshLayout swipeRefresh;

    public void init(Bundle arguments, Fragment fragment) {
        this.fragment = fragment;
        context = this.fragment.getActivity();
        Analytics.trackScreen("今日任務頁");
    }

    public void bindView(View container, @IdRes int layoutId, ViewGroup pages) {
        rootView = container.findViewById(layoutId);
        // Clearing first means a second bindView rebuilds the three rows at indexes 0 to 2 instead
        // of appending rows at 3 to 5.
        itemViews.clear();

        View itemView;
        // itemViews.size() is 0, 1 and then 2 across these calls, so the order of the calls fixes
        // each row's position.
        itemView =  createItemView(R.id.item_mission_sign, itemViews.size());
        itemViews.add(itemView);
        itemView =  createItemView(R.id.item_mission_post, itemViews.size());
        itemViews.add(itemView);
        itemView =  createItemView(R.id.item_mission_reply, itemViews.size());
        itemViews.add(itemView);

        //下拉刷新Layout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
    }

    private View createItemView(int layoutId, int index) {
        View layout = rootView.findViewById(layoutId);
        // The holder is stored as the row's tag, so onClick, loadMissions and isCompleted can
        // reach the row's views and index from the row alone.
        MissionItemHolder holder = new MissionItemHolder();
        holder.container = (LinearLayout) layout;
        holder.container.setOnClickListener(this);
        holder.icon = (ImageView) layout.findViewById(R.id.imageview_mission_item);
        holder.name = (TextView) layout.findViewById(R.id.textview_mission_item_name);
        holder.score = (TextView) layout.findViewById(R.id.textview_mission_item_g_score);
        holder.limit = (TextView) layout.findViewById(R.id.textview_mission_item_limit);
        holder.times = (TextView) layout.findViewById(R.id.textview_mission_item_times);
        holder.position = index;
        layout.setOnClickListener(this);
        layout.setTag(holder);
        return layout;
    }
    

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only positions 0 to 2 are handled; the post row opens the editor without checking
        // whether the mission is already done.
        MissionItemHolder holder = (MissionItemHolder) view.getTag();
        switch (holder.position) {
            case 0:
                sign(0);
                break;

            case 1:
                fragment.getActivity().startActivity(new Intent(fragment.getActivity(), PostMainActivity.class));
                break;

            case 2:
                reply(2);
                break;
        }
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        // Each show fetches fresh mission data through reload, which also resets the retry
        // counter.
        reload();
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void reload() {
        // Resetting here allows one retry after a token refresh for each reload; calling
        // loadMissions directly keeps the current count.
        retryCount = 0;
        loadMissions();
    }

    //載入使用者的任務資料
    public void loadMissions() {
        Request r = MissionApi.fetchTodayMissions(new ResponseListener<ArrayList<MissionItem>>() {
            @Override
            public void onResponse(ArrayList<MissionItem> data) {
                missions = data;

                // Fills the three rows in order from the missions; a row without one is hidden.
                for (int i = 0; i < 3; i++) {
                    View itemView = itemViews.get(i);
                    if (i < data.size()) {
                        MissionItem item = data.get(i);
                        MissionItemHolder holder = (MissionItemHolder) itemView.getTag();
                        // The icon is picked by row index, not by the mission, so the first
                        // mission in the response always gets the sign-in icon.
                        setIcon(holder.icon, i);
                        holder.name.setText(item.missionName);
                        // Values are shown as decimal text, and isCompleted and sign parse them
                        // back, so they must stay plain integers.
                        holder.score.setText(String.valueOf(item.gscore));
                        holder.times.setText(String.valueOf(item.times));
                        holder.limit.setText(String.valueOf(item.limit));
                        itemView.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                }
                swipeRefresh.setRefreshing(false);

            }

            @Override
            public void onError(VolleyError error) {
                if (TokenHelper.isUnauthorized(error)) {
                    // The spinner is not stopped here; networkCallback stops it once the token
                    // refresh succeeds or fails.
                    TokenHelper.handleUnauthorized(error, networkCallback,fragment.getContext() );
                } else {
                    MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        MainApplication.instance.addToRequestQueue(r);
    }

    /**
     * 0 means the one retry after a token refresh has not been used yet.
     */
    int retryCount = 0;
    TokenRefreshCallback networkCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            // Example: the first refresh sets the count to 1 and reloads; if that load is
            // unauthorized again, this branch shows the retry message instead of looping.
            if (retryCount == 0) {
                retryCount = 1;
                loadMissions();
            } else {
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onRefreshFailed(Object error) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            // A VolleyError means the refresh request itself failed; any other error is treated as
            // a Map whose "status" entry is a String, where "0" and "1" both ask the user to log
            // in again and other values show a short toast.
            if (error instanceof VolleyError) {
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry, Toast.LENGTH_LONG);
            }  else {
                Map errorMap = (Map) error;
                String status = (String) errorMap.get("status");
                if (status.equals("0")) {
                    MessageDialog.show(fragment.getContext(), R.string.re_login, Toast.LENGTH_LONG);
                } else if (status.equals("1")) {
                    MessageDialog.show(fragment.getContext(), R.string.re_login, Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
                }
            }


        }
    };


    /**
     * Positions other than 0 to 2 leave the image unchanged.
     */
    private void setIcon(ImageView icon, int position) {
        switch (position) {
            case 0  :
                icon.setImageResource(R.drawable.icon_sign);
                break;

            case 1:
                icon.setImageResource(R.drawable.icon_post);
                break;

            case 2  :
                icon.setImageResource(R.drawable.icon_reply);
                break;
        }
    }

    /**
     * Only calls the server when times is below limit; on success the shown count goes up by one
     * locally, e.g. "0" becomes "1", so with a limit of 1 the next tap is blocked without a
     * reload.
     */
    private void sign(final int position) {
        if (!isCompleted(position)) {
            Request r = MissionApi.signIn(new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    MissionItemHolder holder = (MissionItemHolder) itemViews.get(position).getTag();
                    int times = Integer.parseInt(holder.times.getText().toString());
                    holder.times.setText(String.valueOf(times+1));
                    MessageDialog.showMessage(fragment.getActivity(), R.string.dialog_message_sign_success);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            MainApplication.instance.addToRequestQueue(r);
        }
    }

    private void reply(int position) {
        if (!isCompleted(position)) {
            // Event code 0 goes to the page listener, which decides where the reply task is done.
            listener.onPageEvent(this, 0, null);
        }
    }


    /**
     * Compares the numbers shown in the row, e.g. limit "3" and times "3" gives true;
     * Integer.parseInt throws NumberFormatException if either text is not an integer, as it may be
     * before the first load fills the row.
     */
    private boolean isCompleted(int position) {
        MissionItemHolder holder = (MissionItemHolder) itemViews.get(position).getTag();
        int limit = Integer.parseInt(holder.limit.getText().toString());
        int times = Integer.parseInt(holder.times.getText().toString());

        return times >= limit;
    }


    private class MissionItemHolder {
        LinearLayout container;
        ImageView icon;
        TextView name;
        TextView score;
        TextView limit;
        TextView times;
        int position;
    }

}
