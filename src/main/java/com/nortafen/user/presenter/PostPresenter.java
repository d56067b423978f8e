/*
 * Pages the articles the user has posted into an ArticleCardAdapter, with no swipe or delete
 * handling. fetchPage requests nextPage unless a request is in flight or the known last page has
 * been passed. It replaces the list on page 1, appends later pages, and moves nextPage past the
 * page the server returns. reset cancels requests tagged with this presenter and empties the
 * adapter, and loadNextPage is the entry point that restores the single token-refresh reload done
 * by loadCallback.
 */
package com.nortafen.user.presenter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.mytopic.MyTopicContracts;
import com.nortafen.user.mytopic.api.UserApiRequests;
import com.nortafen.user.adapter.ArticleCardAdapter;
import com.nortafen.user.adapter.BaseCardAdapter;
import com.nortafen.user.model.ArticlePage;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.util.Map;

public class PostPresenter implements MyTopicContracts.Presenter {
    private MyTopicContracts.DataView view;
    private ArticleCardAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    /**
     * Blocks a second fetchPage while a request is out; cleared by the response, the error or
     * reset.
     */
    private boolean loading = false;
    /**
     * Zero until the first response, which keeps the end check in fetchPage off.
     */
    private int lastPage = 0;
    private int nextPage = 1;

    /**
     * This is the page-load retry handler that fetchPage passes on an unauthorized error. After
     * a refresh it reloads at most once per loadNextPage.
     */
    TokenRefreshCallback loadCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            // Stops the spinner before any reload.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (retryCount == 0) {
                retryCount = 1;
                fetchPage();
            } else {
                MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onRefreshFailed(Object error) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (error instanceof VolleyError) {
                MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
            } else {
                String status = ((Map<String, String>) error).get("status");
                if (status.equals("0")) {
                    MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);
                } else if (status.equals("1")) {
                    MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(context, context.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Set to 1 after the first reload. loadNextPage resets it to 0.
     */
    int retryCount = 0;

    public PostPresenter(Context context, MyTopicContracts.DataView view) {
        this.context = context;
        // Built without a row listener, unlike the collect and draft adapters.
        this.adapter = new ArticleCardAdapter(context);
        this.view = view;
        Analytics.trackScreen("個人中心頁-話題頁-發表頁");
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
        // Cleared because the cancelled request will not run the callbacks that would clear it.
        loading = false;
        adapter.clearCards();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        retryCount = 0;
        fetchPage();
    }

    @Override
    public BaseCardAdapter getListAdapter() {
        return adapter;
    }

    public void fetchPage() {
        // With lastPage 5 and nextPage 6 nothing is sent; lastPage 0 skips this check.
        if (loading || (lastPage != 0 && lastPage < nextPage)) {
            return;
        }
        loading = true;
        MainApplication.instance.addToRequestQueue(UserApiRequests.fetchMemberArticleList(nextPage, new ResponseListener<ArticlePage>() {
            @Override
            public void onResponse(ArticlePage response) {
                // nextPage still names the requested page, so page 1 replaces the cards and later
                // pages append.
                if (nextPage == 1) {
                    adapter.setCards(response.articles);
                } else {
                    adapter.addCards(response.articles);
                }
                lastPage = response.lastPage;
                // The server's page text becomes a number, so "4" gives nextPage 5; text that is
                // not a number makes parseInt throw.
                nextPage = Integer.parseInt(response.page) + 1;
                view.onDataChanged();
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                // Cleared before the token refresh so that a reload from loadCallback is not
                // blocked by the guard.
                loading = false;
                if (TokenHelper.isUnauthorized(error)) {
                    TokenHelper.handleUnauthorized(error, loadCallback, context);
                } else {
                    MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
                    refreshLayout.setRefreshing(false);
                }
            }
        }).setTag(this));
    }
}
