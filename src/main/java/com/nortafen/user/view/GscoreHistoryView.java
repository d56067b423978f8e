/*
 * Controls one page inside a host fragment that lists GScore history by day, with an empty-state
 * text, a footer and a button to the introduction screen. The host must call init, then bindViews,
 * before show. show makes the page visible and reloads; hide only sets it to gone. Loading queues
 * a fetch whose result either fills the adapter or shows the empty text. An unauthorized error
 * goes to the token helper, whose callback retries the load once after a refresh; retryCount
 * tracks this and reload resets it.
 */
package com.nortafen.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.mission.HistoryDay;
import com.nortafen.user.mission.MissionApi;
import com.nortafen.user.mission.MissionHistoryAdapter;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.Map;

public class GscoreHistoryView  implements View.OnClickListener, ChildPage {
    Fragment fragment;
    private Context context;
    private PageListener listener;
    private View rootView;
    private TextView emptyView;
    private MissionHistoryAdapter adapter;
    private ListView listView;
    private TextView footerText;
    private ImageView introButton;

    /**
     * Assigned in bindViews. The load listener uses it without a null check, so bindViews must run
     * before any load.
     */
    public SwipeRefreshLayout refreshLayout;

    /**
     * Must run before bindViews, because the adapter created here is attached to the list there.
     * arguments is never read; the call also records a screen view.
     */
    public void init(Bundle arguments, Fragment fragment) {
        this.fragment =fragment;
        this.adapter = new MissionHistoryAdapter(this.fragment.getActivity());
        context= this.fragment.getActivity();
        Analytics.trackScreen("Ｇ分頁");
    }

    /**
     * Finds the page's views under mainLayoutId inside parentView; container is not used.
     */
    public void bindViews(View parentView, int mainLayoutId, ViewGroup container) {
        rootView = parentView.findViewById(mainLayoutId);

        this.emptyView = (TextView) rootView.findViewById(R.id.textview_no_gscore);
        this.introButton = (ImageView) rootView.findViewById(R.id.imageview_gscore_introduction);
        this.introButton.setOnClickListener(this);

        this.listView = (ListView) rootView.findViewById(R.id.listview_gscore_history);
        this.listView.setAdapter(this.adapter);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        // Inflated with a null parent because ListView attaches footers itself. Its text changes
        // to the done message once a non-empty result arrives.
        final View footer = inflater.inflate(R.layout.reply_list_foot, null);
        footerText = (TextView)footer.findViewById(R.id.foot);
        footer.setOnClickListener(null);

        this.listView.addFooterView(footer);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        this.rootView.setVisibility(View.VISIBLE);
        // Every show starts a fresh load through reload, so the retry budget starts again at zero.
        this.reload();
    }

    @Override
    public void hide() {
        // Hiding does not cancel a load already in flight, and its result still updates the hidden
        // views.
        this.rootView.setVisibility(View.GONE);
    }

    public void reload() {
        this.retryCount = 0;

        this.loadData();
    }

    /**
     * 0 until the first token refresh of a load, then 1. reload sets it back to 0, but loadData
     * alone does not.
     */
    int retryCount = 0;
    TokenRefreshCallback errorListener = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // retry the load once after the token was refreshed
            if (retryCount == 0) {
                retryCount = 1;
                loadData();
            } else {
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onRefreshFailed(Object response) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // A network-level failure of the refresh gets the retry dialog. Any other response is
            // cast to a string map and read for its status field.
            if(response instanceof VolleyError) {
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry, Toast.LENGTH_LONG);
            }
            else {
                Map<String,String> map = (Map<String,String>)response;
                String  status=map.get("status");

                // Status "0" and "1" both ask the user to log in again; any other status only gets
                // a short retry toast.
                if(status.equals("0"))
                {
                    MessageDialog.show(fragment.getContext(), R.string.re_login, Toast.LENGTH_LONG);
                }else if(status.equals("1"))
                {
                    MessageDialog.show(fragment.getContext(), R.string.re_login, Toast.LENGTH_LONG);
                }
                else{
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();

                }
            }
        }
    };

    public void loadData() {
        MainApplication.instance.addToRequestQueue(
                MissionApi.fetchGScoreHistory(
                        new ResponseListener<ArrayList<HistoryDay>>() {
                            @Override
                            public void onResponse(ArrayList<HistoryDay> days) {
                                // A non-empty list replaces the empty text with the list and marks
                                // the footer done. An empty list shows only the empty text and
                                // leaves the adapter's previous items in place.
                                if (days.size() > 0) {
                                    GscoreHistoryView.this.emptyView.setVisibility(View.GONE);
                                    GscoreHistoryView.this.listView.setVisibility(View.VISIBLE);
                                    adapter.setItems(days);
                                    footerText.setText(R.string.foot_done);
                                } else {
                                    GscoreHistoryView.this.emptyView.setVisibility(View.VISIBLE);
                                    GscoreHistoryView.this.listView.setVisibility(View.GONE);
                                }
                                refreshLayout.setRefreshing(false);
                            }
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The spinner is left running on this branch; the token callbacks
                                // stop it after the refresh completes or fails.
                                if (TokenHelper.isUnauthorized(error)) {
                                    TokenHelper.handleUnauthorized(error, GscoreHistoryView.this.errorListener, fragment.getContext());
                                }
                                else {
                                    MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        }));
    }

    @Override
    public void onClick(View v) {
        // Only the introduction button is handled; the screen is started from the fragment's
        // activity.
        if(v == this.introButton) {
            Intent intent = new Intent(fragment.getContext(), GScoreIntroduction.class);
            fragment.getActivity().startActivity(intent);
        }
    }
}
