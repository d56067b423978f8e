/*
 * Callback that receives the ArticleDetail of an article picked from a list.
 */
package com.nortafen.user.view;

import com.nortafen.topic.api.ArticleDetail;

/**
 * 點選文章列表時的行為
 */
public interface TopicSelectListener {

    void onTopicSelected(ArticleDetail article);
}
