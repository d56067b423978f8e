/*
 * Pages the user's collected articles into a CollectArticleAdapter and deletes one the user picks.
 * A row's delete button reaches the listener field, which stores the card in selectedArticle and
 * asks the view to confirm. deleteArticle then removes that card on the server and, on success,
 * reloads from page 1. fetchPage sends nothing while a request is in flight or once the known last
 * page is passed, and each response advances nextPage. Unauthorized errors go to TokenHelper with
 * deleteCallback or loadCallback, and page requests are tagged with this presenter so reset can
 * cancel them.
 */
package com.nortafen.user.presenter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.user.mytopic.MyTopicContracts;
import com.nortafen.user.mytopic.api.UserApiRequests;
import com.nortafen.user.adapter.BaseCardAdapter;
import com.nortafen.user.adapter.CollectArticleAdapter;
import com.nortafen.user.model.ArticlePage;
import com.nortafen.user.messagelist.SwipeRowListener;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.util.Map;

import org.json.JSONObject;

public class CollectPresenter implements MyTopicContracts.Presenter {
    private MyTopicContracts.DataView view;
    private CollectArticleAdapter adapter;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True from sending a page request until its response or error, so overlapping fetchPage calls
     * send only one request.
     */
    private boolean loading = false;
    /**
     * Zero means the last page is not yet known, which turns off the end-of-list check in
     * fetchPage.
     */
    private int lastPage = 0;
    /**
     * The page to request next; a value of 1 also makes onResponse replace the list instead of
     * appending.
     */
    private int nextPage = 1;
    /**
     * Set by the listener's onDeleteClicked and read by deleteArticle, so deleteArticle must be
     * called only after a delete click.
     */
    private ArticleCard selectedArticle;
    private boolean swiping = false;

    /**
     * Handed to the adapter in the constructor; these callbacks are how swipes and delete clicks
     * reach this presenter.
     */
    private SwipeRowListener listener = new SwipeRowListener() {
        @Override
        public void onDeleteClicked(int position, Object o) {
            // The cast relies on CollectArticleAdapter passing the ArticleCard of the clicked row.
            selectedArticle = (ArticleCard) o;
            view.confirmDelete();
        }

        @Override
        public void setSwiping(boolean isSwiping) {
            swiping = isSwiping;
        }

        @Override
        public void setPendingClose(boolean isPendingClose) {
            pendingClose = isPendingClose;
        }
    };

    public boolean isSwiping() {
        return swiping;
    }

    /**
     * Set true by the adapter when a row finishes closing.
     */
    private boolean pendingClose = false;

    // Returns the pending flag and clears it
    public boolean consumePendingClose() {
        // For example, after one row close the first call returns true and the next returns false.
        if (pendingClose) {
            pendingClose = false;
            return true;
        } else {
            return pendingClose;
        }
    }

    /**
     * Used when the delete request fails as unauthorized; after a token refresh it does not resend
     * the delete, it only stops the spinner and asks the user to try again.
     */
    TokenRefreshCallback deleteCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            MessageDialog.show(context, R.string.no_network_retry_again, Toast.LENGTH_LONG);
        }

        @Override
        public void onRefreshFailed(Object error) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (error instanceof VolleyError) {
                MessageDialog.show(context, R.string.no_network_delete, Toast.LENGTH_LONG);
            } else {
                // The map must carry a status entry; "0" and "1" both ask the user to log in
                // again, and other values show the delete failure toast.
                String status = ((Map<String, String>) error).get("status");
                if (status.equals("0")) {
                    MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);
                } else if (status.equals("1")) {
                    MessageDialog.show(context, R.string.re_login, Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(context, context.getString(R.string.no_network_delete), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Allows one token-refresh retry of a page load per loadNextPage call, which resets it to 0.
     */
    int retryCount = 0;

    /**
     * Passed to TokenHelper by the onError of fetchPage; it may reload the page after a token
     * refresh.
     */
    TokenRefreshCallback loadCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // The first refresh retries the load. A later refresh before the next loadNextPage only
            // shows a message, which prevents a refresh-and-reload loop.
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

    public CollectPresenter(Context context, MyTopicContracts.DataView view) {
        this.context = context;
        this.adapter = new CollectArticleAdapter(context, listener);
        this.view = view;
        Analytics.trackScreen("個人中心頁-話題頁-收藏頁");
    }

    @Override
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void deleteArticle() {
        int userId = MainApplication.instance.getProfile().memberId;
        MainApplication.instance.addToRequestQueue(UserApiRequests.deleteCollect(userId, selectedArticle.articleId, selectedArticle.articleType,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt gives 0 when status is absent, so only an explicit 1 counts as
                        // success; any other status leaves the list as it is and shows nothing.
                        int status = response.optInt("status");
                        // On success, reset followed by loadNextPage resets paging and
                        // reloads page 1, so the removed article drops out of the list.
                        if (status == 1) {
                            reset();
                            loadNextPage();
                        }
                        Log.i("", "");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.i("", "");
                        // An unauthorized error goes to the token refresh with deleteCallback;
                        // anything else shows the delete failure message.
                        if (TokenHelper.isUnauthorized(error)) {
                            TokenHelper.handleUnauthorized(error, deleteCallback, context);
                        } else {
                            MessageDialog.show(context, R.string.no_network_delete, Toast.LENGTH_LONG);
                        }
                    }
                }
        ));
    }

    @Override
    public void reset() {
        lastPage = 0;
        nextPage = 1;
        // A later page still on its way is cancelled, so the fetch that follows asks for page 1 and
        // the late page is dropped.
        MainApplication.instance.getRequestQueue().cancelAll(this);
        // Cleared here because the cancelled request will no longer deliver the response or error
        // that would clear it.
        loading = false;
        // clearArticles does not notify, so the emptied list is redrawn by the next call.
        adapter.clearArticles();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        // Each outside call restores the single token-refresh retry that loadCallback may use.
        retryCount = 0;
        fetchPage();
    }

    public void fetchPage() {
        // Stops while a request is in flight or past the end: with lastPage 3 and nextPage 4
        // nothing is sent, while lastPage 0 never stops here.
        if (loading || (lastPage != 0 && lastPage < nextPage)) {
            return;
        }
        loading = true;
        MainApplication.instance.addToRequestQueue(UserApiRequests.fetchCollectList(nextPage, new ResponseListener<ArticlePage>() {
            @Override
            public void onResponse(ArticlePage response) {
                // nextPage is still the requested page here, so page 1 replaces the list and later
                // pages append.
                if (nextPage == 1) {
                    adapter.setArticles(response.articles);
                } else {
                    adapter.addArticles(response.articles);
                }
                lastPage = response.lastPage;
                // Continues from the page number the server echoes, so "2" gives nextPage 3; a
                // page text that is not a whole number makes parseInt throw.
                nextPage = Integer.parseInt(response.page) + 1;
                view.onDataChanged();
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                // Cleared before the token refresh so that loadCallback's retry passes the guard
                // in fetchPage.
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

    @Override
    public BaseCardAdapter getListAdapter() {
        return adapter;
    }
}
