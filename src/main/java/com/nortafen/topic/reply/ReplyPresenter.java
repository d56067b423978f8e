/*
 * Pages the replies of one topic into a ReplyAdapter it owns, one Volley request at a time.
 * setTopic must come first: it cancels requests tagged with this presenter, clears the adapter and
 * restarts at page 1. loadMore then asks for nextPage and appends the result. The loading flag
 * drops calls while a request is out, and EndListener.showEnd marks the end of the list.
 */
package com.nortafen.topic.reply;

import android.content.Context;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.topic.reply2.ReplyThread;

public class ReplyPresenter implements ReplyContract.Presenter {

    /**
     * Page to ask for next, set from the last response's page plus one.
     */
    private int nextPage = 1;
    /**
     * 0 means no page has arrived yet for this topic, which lets the first request through.
     */
    private int totalPages = 0;
    private ArticleDetail topic;
    private ReplyAdapter adapter;
    private ReplyContract.EndListener view;
    private Context context;
    private boolean loading = false;

    public ReplyPresenter(ReplyContract.EndListener view, Context context){
        this.view = view;
        this.context = context;
        adapter = new ReplyAdapter(context);
    }

    @Override
    public void setActionListener(ReplyView.ReplyListener listener){
        adapter.setListener(listener);
    }

    @Override
    public void loadMore() {
        if(loading) return;

        // Example: with 3 pages, after page 3 arrives nextPage is 4, so 3 >= 4 fails and the end
        // is shown instead of fetching again.
        if(totalPages == 0 || totalPages >= nextPage){
            loading = true;
            // Tagged with this presenter so that setTopic can cancel it.
            MainApplication.instance.addToRequestQueue(ArticleRequests.fetchReplies(topic.articleType, topic.articleId, nextPage, new ResponseListener<ReplyThread>() {
                @Override
                public void onResponse(ReplyThread replyThread) {
                    totalPages = replyThread.totalPages;
                    nextPage = replyThread.page + 1;
                    adapter.addReplies(replyThread.replies);
                    adapter.notifyDataSetChanged();
                    if(totalPages == 1)
                        view.showEnd();
                    loading = false;
                }

                @Override
                public void onError(VolleyError error) {
                    loading = false;
                }
            }).setTag(this));
        } else {
            view.showEnd();
            loading = false;
        }
    }

    @Override
    public void setTopic(ArticleDetail topic) {
        // Must be called before loadMore, which reads this topic's type and id. A page still on its
        // way belongs to the previous topic, so it is cancelled and the first page can be asked.
        this.topic = topic;
        MainApplication.instance.getRequestQueue().cancelAll(this);
        loading = false;
        adapter.clear();
        adapter.notifyDataSetChanged();
        totalPages = 0;
        nextPage = 1;
    }

    @Override
    public ReplyAdapter getAdapter() {
        return adapter;
    }
}
