/*
 * Pages through the fans list. loadNextPage, or a retry after a token refresh, calls fetchPage,
 * which queues one request tagged with this presenter. On a response it appends the items to the
 * adapter, moves nextPage and lastPage on, and tells the view. The loading flag keeps a single
 * request in flight, and reset cancels tagged requests and clears the paging state. An
 * unauthorized error goes to TokenHelper with retryCallback, while other errors show a retry
 * message. setRefreshLayout must be called before a response or error arrives, because both
 * handlers call setRefreshing on the layout.
 */
package com.nortafen.user.feed.presenter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.friend.FriendContract;
import com.nortafen.user.friend.list.FriendApi;
import com.nortafen.user.friend.list.FriendListAdapter;
import com.nortafen.user.feed.model.FriendPage;
import com.nortafen.util.MessageDialog;

import java.util.Map;

/**
 * Loads the fans list through FriendApi.getFansList. Every page is appended, so a reload depends
 * on reset clearing the adapter first.
 */
public class FansListPresenter implements FriendContract.Presenter {

    private Context context;
    private FriendContract.DataView view;
    private SwipeRefreshLayout refreshLayout;
    private FriendListAdapter adapter;
    /**
     * Page number that the next fetchPage asks for. It starts at 1 and becomes the returned page +
     * 1 after each load.
     */
    private int nextPage = 1;
    /**
     * Last page reported by the server. A value of 0 means nothing has loaded yet, and fetchPage
     * then requests no matter what nextPage is.
     */
    private int lastPage = 0;
    /**
     * True from the moment a request is queued until its response or error arrives, and fetchPage
     * skips while it is set.
     */
    private boolean loading = false;
    /**
     * Allows one automatic refetch after a token refresh, and loadNextPage resets it.
     */
    int retryCount = 0;

    public FansListPresenter(Context context, FriendContract.DataView view) {
        this.context = context;
        adapter = new FriendListAdapter(context);
        this.view = view;
    }

    @Override
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void reset() {
        lastPage = 0;
        nextPage = 1;
        // A later page still on its way is cancelled, so the fetch that follows asks for page 1 and
        // the late page is dropped.
        MainApplication.instance.getRequestQueue().cancelAll(this);
        loading = false;
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        retryCount = 0;
        fetchPage();
    }

    @Override
    public void openItem(int position) {
    }

    @Override
    public FriendListAdapter getListAdapter() {
        return adapter;
    }


    /**
     * Receives the outcome of TokenHelper.handleUnauthorized. It stops the spinner when a layout
     * is set, because the unauthorized branch of onError leaves it running.
     */
    TokenRefreshCallback retryCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // The first successful refresh after loadNextPage refetches the same nextPage. A
            // second refresh in the same cycle shows the retry message instead of looping.
            if (retryCount == 0) {
                retryCount += 1;
                fetchPage();
            } else {
                MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onRefreshFailed(Object data) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // A network error during the refresh gets the retry message. Any other data is read as
            // a string map whose "status" value picks the message.
            if (data instanceof VolleyError) {
                MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
            } else {
                Map<String, String> map = (Map) data;
                String status = map.get("status");
                // Status "0" and "1" both ask the user to log in again, and any other status gets
                // a short toast.
                switch (status) {
                    case "0":
                        MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);
                        break;
                    case "1":
                        MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);
                        break;
                    default:
                        Toast.makeText(context, context.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    public void fetchPage() {
        // Requests only when idle and either nothing has loaded or pages remain. For example, with
        // lastPage 2 and nextPage 3, nothing is sent.
        if (!loading && (lastPage == 0 || lastPage >= nextPage)) {
            loading = true;
            // The setTag(this) at the end of this call is what lets reset cancel the request
            // through cancelAll(this).
            MainApplication.instance.addToRequestQueue(FriendApi.getFansList(nextPage, new ResponseListener<FriendPage>() {
                @Override
                public void onResponse(FriendPage response) {
                    lastPage = response.lastPage;
                    // nextPage follows the page number the server returned, not the number that
                    // was requested.
                    nextPage = response.page + 1;
                    // Items are appended even for page 1, which relies on reset having
                    // cleared the adapter.
                    adapter.addItems(response.items);
                    view.onDataChanged();
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(VolleyError error) {
                    // Cleared before the token path, so that the retry's fetchPage is not blocked
                    // by the loading check.
                    loading = false;
                    if (TokenHelper.isUnauthorized(error)) {
                        TokenHelper.handleUnauthorized(error, retryCallback, context);
                    } else {
                        MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
                        refreshLayout.setRefreshing(false);
                    }
                }
            }).setTag(this));
        }
    }


}
