/*
 * Pages through the friend list in the same way as the fans list. fetchPage queues one tagged
 * request at a time. On a response it replaces the adapter's items for page 1 and appends them for
 * later pages, then moves nextPage and lastPage on and notifies the view. reset cancels pending
 * tagged requests and clears the paging state and items. An unauthorized error goes to TokenHelper
 * with retryCallback, which refetches once. setRefreshLayout must be called before any response
 * arrives, because the handlers call setRefreshing on the layout.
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

public class FriendListPresenter implements FriendContract.Presenter {

    private Context context;
    private FriendContract.DataView view;
    private SwipeRefreshLayout refreshLayout;
    private FriendListAdapter adapter;
    /**
     * Page number that the next request asks for. It starts at 1 and becomes the returned page + 1
     * after each response.
     */
    private int nextPage = 1;
    /**
     * Server's last page number, where 0 means no page has loaded yet. It bounds how far fetchPage
     * keeps requesting.
     */
    private int lastPage = 0;
    /**
     * Set while a request is outstanding, so that scroll events arriving meanwhile add no
     * duplicate requests.
     */
    private boolean loading = false;
    /**
     * Allows one automatic refetch after a token refresh, and loadNextPage resets it.
     */
    int retryCount = 0;

    public FriendListPresenter(Context context, FriendContract.DataView view) {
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
        nextPage = 1;
        lastPage = 0;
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
     * Passed to TokenHelper when a request is rejected as unauthorized. It stops the spinner and
     * either retries the fetch or shows a message.
     */
    TokenRefreshCallback retryCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Only the first refresh after loadNextPage triggers a refetch. A second one in the
            // same cycle shows the retry message, so the fetch cannot repeat endlessly.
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
            // A Volley error during the refresh means the network failed. Otherwise the data is
            // read as a string map and its "status" chooses the message.
            if (data instanceof VolleyError) {
                MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
            } else {
                Map<String, String> map = (Map) data;
                String status = map.get("status");
                // Status "0" and "1" both lead to the re-login dialog, and any other status gets a
                // short retry toast.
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
        // Skips while a request is in flight or once nextPage passes lastPage. For example, after
        // page 3 of 3 loads, nextPage becomes 4 and nothing more is requested until reset
        // resets both values.
        if (!loading && (lastPage == 0 || lastPage >= nextPage)) {
            loading = true;
            // Tagged with this presenter through setTag at the end of this call, so reset's
            // cancelAll(this) drops the request.
            MainApplication.instance.addToRequestQueue(FriendApi.getFriendList(nextPage, new ResponseListener<FriendPage>() {
                @Override
                public void onResponse(FriendPage response) {
                    // nextPage still holds the requested page at this point, so a response for
                    // page 1 replaces the list and later pages are appended. Both paging fields
                    // are updated only after this check.
                    if (nextPage == 1) {
                        adapter.setItems(response.items);
                    } else {
                        adapter.addItems(response.items);
                    }
                    lastPage = response.lastPage;
                    nextPage = response.page + 1;
                    view.onDataChanged();
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(VolleyError error) {
                    // Cleared first, so that the fetchPage issued by retryCallback after a token
                    // refresh is not skipped.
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
