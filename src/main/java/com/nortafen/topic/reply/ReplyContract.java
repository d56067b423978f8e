/*
 * Declares what the reply page needs from its presenter, and the callback the presenter uses when
 * no more pages remain.
 */
package com.nortafen.topic.reply;

import com.nortafen.topic.api.ArticleDetail;

public interface ReplyContract {

    interface Presenter {
        void setActionListener(ReplyView.ReplyListener listener);
        void loadMore();
        void setTopic(ArticleDetail topic);
        ReplyAdapter getAdapter();
    }

    interface EndListener {
        void showEnd();
    }
}
