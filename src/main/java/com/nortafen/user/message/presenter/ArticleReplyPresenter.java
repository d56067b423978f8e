/*
 * Loads article replies page by page into an ArticleReplyAdapter and opens the article behind a
 * tapped reply. reload resets to page 1 and empties the adapter without fetching. loadNextPage
 * requests the current page, and each success passes its replies to the adapter, advances page and
 * notifies the view. An unauthorized error goes to TokenHelper, whose callback retries the fetch
 * at most once after a token refresh. setRefreshLayout must run before a response arrives, because
 * success and plain errors stop the spinner on refreshLayout directly.
 */
package com.nortafen.user.message.presenter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.user.message.MessageContract;
import com.nortafen.user.message.model.MessageApi;
import com.nortafen.user.message.model.adapter.ArticleReplyAdapter;
import com.nortafen.user.message.model.adapter.BaseMessageAdapter;
import com.nortafen.user.message.model.vo.ArticleReplySubVO;
import com.nortafen.user.message.model.vo.ArticleReplyVO;
import com.nortafen.user.view.TopicSelectListener;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.util.Map;

public class ArticleReplyPresenter implements MessageContract.Presenter {

    private Context context;

    private ArticleReplyAdapter adapter;

    private MessageContract.DataView view;

    private TopicSelectListener listener;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Next page to request; starts at 1 and only grows after a successful response.
     */
    private int page = 1;

    public ArticleReplyPresenter(Context context, MessageContract.DataView view) {
        this.context = context;

        adapter = new ArticleReplyAdapter(context);

        this.view = view;

        Analytics.trackScreen("個人中心頁-訊息頁-回應頁");
    }

    @Override
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {

        this.refreshLayout = refreshLayout;
    }

    @Override
    public void reload() {

        // Only resets state; the next loadNextPage then requests page 1 again.
        page = 1;
        adapter.clearReplies();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {

        // Each user-driven load gets a fresh allowance of one retry after a token refresh.
        retryCount = 0;
        fetchPage();
    }

    public void fetchPage() {

        Request request = MessageApi.getArticleReplies(page, new ResponseListener<ArticleReplyVO>() {
            @Override
            public void onResponse(ArticleReplyVO response) {

                adapter.setReplies(response.replies);

                // The page advances only on success, so a failed page is requested again on the
                // next load.
                page++;

                view.onDataChanged();

                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(VolleyError error) {

                if (TokenHelper.isUnauthorized(error)) {

                    // networkCallback decides between one retry and an error message once the
                    // refresh finishes.
                    TokenHelper.handleUnauthorized(error, networkCallback, context);

                } else {

                    MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);

                    refreshLayout.setRefreshing(false);
                }
            }
        });

        MainApplication.instance.addToRequestQueue(request);
    }

    public void setListener(TopicSelectListener listener) {

        this.listener = listener;

    }

    @Override
    public void openItem(int position) {

        ArticleReplySubVO subVO = (ArticleReplySubVO) adapter.getItem(position);

        // The reply's articleType and articleId identify the article to fetch.
        Request request = ArticleRequests.fetchArticle(subVO.articleType, subVO.articleId, new ResponseListener<ArticleDetail>() {
            @Override
            public void onResponse(ArticleDetail response) {
                // Requires setListener to have run; a failed fetch is ignored, so nothing opens.
                listener.onTopicSelected(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        MainApplication.instance.addToRequestQueue(request);

    }

    @Override
    public BaseMessageAdapter getAdapter() {
        return adapter;
    }

    /**
     * 0 means a retry after token refresh is still allowed; 1 means it has been used.
     */
    int retryCount = 0;

    TokenRefreshCallback networkCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {

            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);

            // Example: a 401 error leads to a refresh, retryCount becomes 1 and fetchPage runs
            // again. A second 401 leads to another refresh, which finds retryCount 1 and shows the
            // retry message instead of making a third request.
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
                // A non-VolleyError failure is treated as a Map with a String "status"; "0" and
                // "1" both show the re-login message, and any other value shows a short retry
                // toast.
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
