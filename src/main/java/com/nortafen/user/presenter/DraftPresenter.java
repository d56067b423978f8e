/*
 * Pages the user's saved drafts into a DraftAdapter and deletes the draft picked through a row's
 * delete button. The listener field receives swipe state and delete clicks from the adapter. A
 * delete click stores the draft and asks the view to confirm, and deleteDraft then removes it by
 * id. fetchPage, guarded by loading, lastPage and nextPage, replaces the list for page 1 and
 * appends later pages; reset cancels requests tagged with this presenter and empties the adapter.
 * Unauthorized errors pass to TokenHelper with deleteCallback or loadCallback, and loadCallback
 * reloads at most once per loadNextPage.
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
import com.nortafen.post.helper.RequestFactory;
import com.nortafen.user.mytopic.MyTopicContracts;
import com.nortafen.user.mytopic.api.UserApiRequests;
import com.nortafen.user.adapter.BaseCardAdapter;
import com.nortafen.user.adapter.DraftAdapter;
import com.nortafen.user.model.DraftArticle;
import com.nortafen.user.model.DraftPage;
import com.nortafen.user.messagelist.SwipeRowListener;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.util.Map;

import org.json.JSONObject;

public class DraftPresenter implements MyTopicContracts.Presenter {
    private MyTopicContracts.DataView view;
    private DraftAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    private boolean loading = false;
    private int lastPage = 0;
    /**
     * The next page to request; 1 means the response replaces the list.
     */
    private int nextPage = 1;
    private boolean swiping = false;
    /**
     * Chosen by onDeleteClicked; deleteDraft reads its id, so deleteDraft must run after a delete
     * click.
     */
    private DraftArticle draft;

    /**
     * Raised by the adapter when a row closes and cleared by consumePendingClose.
     */
    private boolean pendingClose = false;

    /**
     * Given to DraftAdapter in the constructor, so swipes and delete clicks on draft rows land
     * here.
     */
    private SwipeRowListener listener = new SwipeRowListener() {
        @Override
        public void onDeleteClicked(int position, Object obj) {
            // The cast assumes DraftAdapter passes the DraftArticle of the clicked row.
            draft = (DraftArticle) obj;
            view.confirmDelete();
            // The screen is tracked on each delete click, not when the presenter is built.
            Analytics.trackScreen("個人中心頁-話題頁-草稿頁");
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

    // Returns the pending flag and clears it
    public boolean consumePendingClose() {
        // After one close, the first call returns true and every later call returns false until
        // the next close.
        if (pendingClose) {
            pendingClose = false;
            return true;
        } else {
            return pendingClose;
        }
    }

    /**
     * Handles unauthorized delete failures; after a refresh it asks the user to retry instead of
     * resending the delete.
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
                // Errors that are not a VolleyError must be string maps with a status entry; "0"
                // and "1" ask for a new login, and other values show the delete failure toast.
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
     * Limits token-refresh reloads to one until loadNextPage resets this to 0.
     */
    int retryCount = 0;

    /**
     * Given to TokenHelper by the onError of fetchPage when a page load is unauthorized.
     */
    TokenRefreshCallback loadCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // For example, loadNextPage sets retryCount to 0, an unauthorized page triggers a
            // refresh and one fetchPage with retryCount 1, and a second unauthorized page after
            // that only shows the retry message.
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

    public DraftPresenter(Context context, MyTopicContracts.DataView view) {
        this.context = context;
        this.adapter = new DraftAdapter(context, listener);
        this.view = view;
    }

    @Override
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void deleteDraft() {
        int draftId = this.draft.id;
        MainApplication.instance.addToRequestQueue(RequestFactory.createDeleteDraftRequest(draftId,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing status reads as 0, so only status 1 reloads from page 1 and
                        // shows the server's message; other statuses do nothing visible.
                        int status = response.optInt("status");
                        String message = response.optString("message");
                        if (status == 1) {
                            reset();
                            loadNextPage();
                            MessageDialog.show(context, message, Toast.LENGTH_LONG);
                        }
                        Log.i("", "");
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // Unauthorized errors go to the token refresh; any other error shows the
                        // delete failure message.
                        if (TokenHelper.isUnauthorized(e)) {
                            TokenHelper.handleUnauthorized(e, deleteCallback, context);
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
        // Cleared here since the cancelled request will not deliver the callback that would clear
        // it.
        loading = false;
        adapter.clearDrafts();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        // Restores the one reload that loadCallback may do after a token refresh.
        retryCount = 0;
        fetchPage();
    }

    public void fetchPage() {
        // Sends nothing while loading or once nextPage passes a known lastPage: lastPage 2 with
        // nextPage 3 stops here, and lastPage 0 does not.
        if (loading || (lastPage != 0 && lastPage < nextPage)) {
            return;
        }
        loading = true;
        MainApplication.instance.addToRequestQueue(UserApiRequests.fetchDraftList(nextPage, new ResponseListener<DraftPage>() {
            @Override
            public void onResponse(DraftPage response) {
                if (nextPage == 1) {
                    adapter.setDrafts(response.articles);
                } else {
                    adapter.addDrafts(response.articles);
                }
                lastPage = response.lastPage;
                // DraftPage.page is already an int, so page 2 gives nextPage 3 without parsing.
                nextPage = response.page + 1;
                view.onDataChanged();
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError e) {
                // Cleared first so that the reload loadCallback may start passes the guard in
                // fetchPage.
                loading = false;
                if (TokenHelper.isUnauthorized(e)) {
                    TokenHelper.handleUnauthorized(e, loadCallback, context);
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
