/*
 * Shows an article's HTML body in a JavaScript-enabled WebView inside a fragment page; setFragment
 * and bindView must run before loadArticle, which reads the bound WebView.
 */
package com.nortafen.topic.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortafen.R;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.util.ChildPage;

public class BlogContentView implements ChildPage {

    Fragment fragment;
    View rootView;
    WebView blogWebView;
    PageListener listener;

    public void setFragment(Bundle state, Fragment fragment) {
        this.fragment = fragment;
    }

    public void bindView(final View v, int id, ViewGroup container) {
        rootView = v.findViewById(id);

        blogWebView = (WebView) rootView.findViewById(R.id.webview_blog);
        blogWebView.getSettings().setJavaScriptEnabled(true);
    }

    public void clearState() {

    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever the WebView showed; only the content field is read, loaded with a null
     * base URL as UTF-8 HTML.
     */
    public void loadArticle(ArticleDetail article) {
        blogWebView.loadDataWithBaseURL(null, article.content, "text/html", "UTF-8", null);
    }
}
