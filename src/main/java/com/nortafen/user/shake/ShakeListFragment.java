/*
 * Shows a swipe-refreshable list of shake events as one child page of a host fragment, and passes
 * a tapped event to the page listener. The host must call init before bindView, because bindView
 * attaches the adapter made in init and inflates the footer with the stored fragment's context.
 * show and refresh reset the retry counter and call loadData, which queues a network request
 * carrying the profile token. On success the adapter is filled or the empty text is shown. An
 * unauthorized error hands networkCallback to TokenHelper, which either reloads once or shows a
 * message.
 */
package com.nortafen.user.shake;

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

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.shake.adapter.ShakeEventAdapter;
import com.nortafen.user.shake.model.QuestionRequest;
import com.nortafen.user.shake.model.ShakeEvent;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.Map;

public class ShakeListFragment
    implements AdapterView.OnItemClickListener, ChildPage
{

    public ShakeListFragment()
    {
        // retryCount limits how often a token refresh can reload: refresh resets it to 0, and
        // networkCallback sets it to 1 on the first reload, so a second unauthorized failure in
        // the same cycle ends in a dialog instead of a loop.
        retryCount = 0;
        // Handed to TokenHelper when a load fails as unauthorized. Both outcomes stop the spinner
        // first; the null check covers a call made before bindView has set swipeRefreshLayout.
        networkCallback = new TokenRefreshCallback() {

            @Override
            public void onRefreshed()
            {
                if(swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                // Retry the load once after the token was refreshed
                if(retryCount == 0)
                {
                    retryCount = 1;
                    loadData();
                } else
                {
                    // Reached when this cycle has already reloaded once; only refresh or show
                    // resets the counter for another attempt.
                    MessageDialog.show(fragment.getContext(), R.string.no_network_retry, 1);
                }
            }

            @Override
            public void onRefreshFailed(Object obj)
            {
                if(swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                // A VolleyError from the refresh becomes a network-retry dialog. Any other value
                // is cast to a Map, and its status entry chooses the message.
                if(obj instanceof VolleyError)
                {
                    MessageDialog.show(fragment.getContext(), R.string.no_network_retry, 1);
                    return;
                }
                // Status "0" and "1" both ask for a new login in a dialog; any other status gets
                // only a short toast.
                String s = (String)((Map)obj).get("status");
                if(s.equals("0"))
                {
                    MessageDialog.show(fragment.getContext(), R.string.re_login, 1);
                    return;
                }
                if(s.equals("1"))
                {
                    MessageDialog.show(fragment.getContext(), R.string.re_login, 1);
                    return;
                } else
                {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
;
    }

    public void init(Bundle bundle, Fragment host)
    {
        fragment = host;
        // The adapter and the context both come from the host's activity, which is null until the
        // fragment is attached, so init must run after attachment.
        adapter = new ShakeEventAdapter(fragment.getActivity());
        context = fragment.getActivity();
    }

    public void bindView(View view, int layoutId, ViewGroup parent)
    {
        // layoutId names this page's container inside view; every later lookup searches only that
        // container.
        rootView = view.findViewById(layoutId);
        emptyView = (TextView)rootView.findViewById(R.id.textview_no_shake_event);
        listView = (ListView)rootView.findViewById(R.id.listView_shake_event);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The view parameter is reused to hold the inflated footer. Its click listener is cleared,
        // and it shows the done text after a non-empty load.
        view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.reply_list_foot, null);
        footView = (TextView)view.findViewById(R.id.foot);
        footView.setOnClickListener(null);
        listView.addFooterView(view);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
    }

    public ShakeEventAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * The tapped event goes to the listener with code 0, so setListener must have been called
     * before any click.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ShakeEvent shakeevent = (ShakeEvent)parent.getItemAtPosition(position);
        listener.onPageEvent(this, 0, shakeevent);
    }

    public void setListener(com.nortafen.util.ChildPage.PageListener pagelistener)
    {
        listener = pagelistener;
    }

    @Override
    public void show()
    {
        // Every show starts a fresh load with the retry counter reset.
        rootView.setVisibility(View.VISIBLE);
        refresh();
    }

    @Override
    public void hide()
    {
        rootView.setVisibility(View.GONE);
    }

    public void refresh()
    {
        retryCount = 0;
        loadData();
    }

    public void loadData()
    {
        // The token is read from the profile each time loadData runs, not stored in this class.
        MainApplication.instance.addToRequestQueue(QuestionRequest.newEventListRequest(new ResponseListener<ArrayList<ShakeEvent>>() {

            @Override
            public void onSuccess(ArrayList<ShakeEvent> arraylist)
            {
                // A non-empty list replaces the adapter contents and marks the footer done. An
                // empty list hides the list view and leaves the adapter's previous data as it was.
                if(arraylist.size() > 0)
                {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.updateEvents(arraylist);
                    footView.setText(R.string.foot_done);
                } else
                {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // Unlike networkCallback, this uses swipeRefreshLayout without a null check, so
                // bindView must have run before a response arrives.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError volleyerror)
            {
                // On an unauthorized error the spinner keeps running here; networkCallback stops
                // it once the token refresh finishes.
                if(TokenHelper.isUnauthorized(volleyerror))
                {
                    TokenHelper.handleUnauthorized(volleyerror, networkCallback, fragment.getContext());
                    return;
                } else
                {
                    MessageDialog.show(context, R.string.no_network_retry, 1);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
            }
        }
, MainApplication.instance.getProfile().token));
    }

    private ChildPage.PageListener listener;
    private Context context;
    private View rootView;
    private ListView listView;
    private ShakeEventAdapter adapter;
    private TextView emptyView;
    Fragment fragment;
    private TextView footView;
    int retryCount;
    public SwipeRefreshLayout swipeRefreshLayout;
    TokenRefreshCallback networkCallback;
}
