/*
 * Loads private messages page by page into a PrivateMessageAdapter and opens a tapped message in
 * its own screen. loadNextPage fetches the current page, and each success gives the messages to
 * the adapter, moves page forward and notifies the view. reload only resets page to 1 and clears
 * the adapter. An unauthorized error is handed to TokenHelper, and its callback allows one retry
 * after the token refresh. The refresh layout must be set before responses arrive, as both success
 * and plain errors stop its spinner directly.
 */
package com.nortafen.user.message.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.message.MessageContract;
import com.nortafen.user.message.model.MessageApi;
import com.nortafen.user.message.model.adapter.BaseMessageAdapter;
import com.nortafen.user.message.model.adapter.PrivateMessageAdapter;
import com.nortafen.user.message.model.vo.PrivateMessageSubVO;
import com.nortafen.user.message.model.vo.PrivateMessageVO;
import com.nortafen.user.message.view.PrivateMessageContentView;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.util.Map;

public class PrivateMessagePresenter implements MessageContract.Presenter {

    private Context context;

    private PrivateMessageAdapter adapter;

    private MessageContract.DataView view;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Page to fetch next; starts at 1 and increases only when a response succeeds.
     */
    private int page = 1;

    public PrivateMessagePresenter(Context context, MessageContract.DataView view) {
        this.context = context;

        adapter = new PrivateMessageAdapter(context);

        this.view = view;

        Analytics.trackScreen("個人中心頁-訊息頁-私訊頁");
    }

    @Override
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {

        this.refreshLayout = refreshLayout;
    }

    @Override
    public void reload() {

        // Nothing is fetched here; the next loadNextPage requests page 1.
        page = 1;
        adapter.clearPrivateMessages();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {

        // Each load started by the caller may retry once after a token refresh.
        retryCount = 0;
        fetchPage();
    }

    public void fetchPage() {

        Request request = MessageApi.getPrivateMessages(page, new ResponseListener<PrivateMessageVO>() {
            @Override
            public void onResponse(PrivateMessageVO response) {

                adapter.setPrivateMessages(response.messages);

                // Because page only moves on success, a failed page is requested again next time.
                page++;

                view.onDataChanged();

                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(VolleyError error) {

                if (TokenHelper.isUnauthorized(error)) {

                    // networkCallback handles the refresh result and may call fetchPage once more.
                    TokenHelper.handleUnauthorized(error, networkCallback, context);

                } else {

                    MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);

                    refreshLayout.setRefreshing(false);
                }
            }
        });

        MainApplication.instance.addToRequestQueue(request);
    }

    @Override
    public void openItem(int position) {

        PrivateMessageSubVO subVO = (PrivateMessageSubVO) adapter.getItem(position);

        // Opens PrivateMessageContentView with the adapter item under the extra key
        // "PrivateMessageSubVO".
        Intent intent = new Intent(context, PrivateMessageContentView.class);

        intent.putExtra("PrivateMessageSubVO", subVO);

        context.startActivity(intent);

    }

    @Override
    public BaseMessageAdapter getAdapter() {
        return adapter;
    }

    /**
     * 0 means the retry after a refresh is still available; 1 means it was used.
     */
    int retryCount = 0;

    TokenRefreshCallback networkCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {

            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);

            // Example: a 401 triggers a refresh and a second fetch with retryCount 1. Another 401
            // then shows the retry message instead of fetching a third time.
            if (retryCount == 0) {

                retryCount = 1;
                fetchPage();

            } else
                MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);

        }

        @Override
        public void onRefreshFailed(Object response) {

            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);

            if (response instanceof VolleyError)
                MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);

            else {
                // A non-VolleyError payload is cast to a Map and its "status" to a String; "0" and
                // "1" ask the user to log in again, and other values show a short retry toast.
                String status = (String) ((Map) response).get("status");

                if (status.equals("0"))
                    MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);

                else if (status.equals("1"))
                    MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);

                else
                    Toast.makeText(context, context.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();

            }
        }
    };
}
