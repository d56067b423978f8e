/*
 * Drives a list page of activity missions inside a host fragment. It fetches items for a group
 * through ActivityApi, shows them through ActivityAdapter or an empty-state text, and forwards a
 * tapped item to the page listener. Calls must come in order: init keeps the host fragment and
 * builds the adapter, bindView finds the views inside the given root and attaches that adapter,
 * and show makes the page visible and starts a reload. Every load ends by stopping the
 * swipe-refresh spinner, and an unauthorized failure goes to TokenHelper, whose callback may
 * repeat the load.
 */
package com.nortafen.user.ActivityArea;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.ActivityArea.adapter.ActivityAdapter;
import com.nortafen.user.ActivityArea.model.ActivityApi;
import com.nortafen.user.ActivityArea.model.ActivityItem;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.Map;

public class ActivityAreaFragment implements AdapterView.OnItemClickListener, ChildPage {
    private Context context;
    private View rootView;
    private ListView listView;
    private ActivityAdapter adapter;
    private PageListener listener;
    private TextView emptyText;

    /**
     * Assigned in bindView; both load callbacks call setRefreshing(false) on it without a null
     * check, so a load is expected to finish only after binding.
     */
    public SwipeRefreshLayout refreshLayout;

    private TextView footerText;

    Fragment fragment;

    /**
     * Must run before bindView: it creates the adapter that bindView attaches and keeps the host
     * fragment, whose activity serves as context for the adapter and the error dialogs.
     */
    public void init(Bundle arguments, Fragment f) {
        fragment = f;
        adapter = new ActivityAdapter(fragment.getActivity());
        context = fragment.getActivity();
    }

    /**
     * Looks up the page container by layoutId inside root, then finds every other view inside that
     * container. The footer is inflated without a parent and gets a null click listener; its text
     * changes to the done string only after a non-empty load.
     */
    public void bindView(View root, int layoutId, ViewGroup parent) {
        rootView = root.findViewById(layoutId);

        emptyText = (TextView) rootView.findViewById(R.id.textview_no_activity_area);
        listView = (ListView) rootView.findViewById(R.id.listView_activity_area);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        View footer = inflater.inflate(R.layout.reply_list_foot, null);
        footerText = (TextView) footer.findViewById(R.id.foot);
        footerText.setOnClickListener(null);
        listView.addFooterView(footer);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
    }

    public void setListener(PageListener pageListener) {
        this.listener = pageListener;
    }

    /**
     * Starts a fresh load: clearing retryCount re-arms the single retry that retryCallback may
     * make after a token refresh.
     */
    public void reload(String group){
        retryCount = 0;
        loadActivities(group);
    }
    /**
     * Builds the request for the group and adds it to the application's queue; results come back
     * through the listener below.
     */
    public void loadActivities(String group) {
        Request request = ActivityApi
                .getActivityItems(group, new ResponseListener<ArrayList<ActivityItem>>() {
                    @Override
                    public void onResponse(ArrayList<ActivityItem> response) {
                        // A non-empty list hides the empty text and replaces the adapter's items;
                        // an empty list shows only the empty-state text and hides the list.
                        if (response.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.setItems(response);
                            footerText.setText(R.string.foot_done);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // An unauthorized error leaves the spinner running until retryCallback
                        // stops it; any other error shows the retry dialog and stops the spinner
                        // here.
                        if (TokenHelper.isUnauthorized(error)) {
                            TokenHelper.handleUnauthorized(error, retryCallback, fragment.getContext());
                        } else{
                            MessageDialog.show(context, R.string.no_network_retry, 1);
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
        MainApplication.instance.addToRequestQueue(request);
    }

    // After a token refresh the list is loaded again, but only once per reload.
    TokenRefreshCallback retryCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            // refreshLayout is null until bindView runs, hence the check.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            // Trace: reload sets retryCount to 0, the first refresh moves it to 1 and loads group
            // "1,2" again; if that load also needs a refresh, retryCount is already 1 and only the
            // dialog is shown.
            if (retryCount == 0) {
                retryCount = 1;
                loadActivities("1,2");
            } else {
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry,1);
            }
        }

        @Override
        public void onRefreshFailed(Object response) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // A VolleyError means the refresh request itself failed; any other response is read as
            // a map whose status "0" or "1" asks the user to log in again, while other statuses
            // show a short retry toast.
            if (response instanceof VolleyError) {
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry,1);
            } else {
                Map<String, String> data = (Map<String, String>) response;
                String status = data.get("status");
                if (status.equals("0")) {
                    MessageDialog.show(fragment.getContext(), R.string.re_login,1);
                } else if (status.equals("1")) {
                    MessageDialog.show(fragment.getContext(), R.string.re_login,1);
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Each show reloads the group "1,2" with a fresh retry allowance.
     */
    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        reload("1,2");
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Retries made after a token refresh since the last reload, either 0 or 1.
     */
    int retryCount = 0;


    /**
     * Sends event code 0 with the tapped ActivityItem; setListener must have been called by then.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityItem item = (ActivityItem) parent.getItemAtPosition(position);
        listener.onPageEvent(this, 0, item);
    }
}
