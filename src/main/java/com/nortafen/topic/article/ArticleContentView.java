/*
 * Shows one article inside a fragment-hosted page. bindView caches the views and starts two ad
 * loads. loadArticle then fills the header and the blog or forum WebView from an ArticleDetail,
 * and fires parallel requests for the collect state, the first replies, the previous/next
 * neighbours and the related articles. Call setFragment before bindView, and bindView before
 * loadArticle, because the later steps read the fragment and the cached views. Every article shown
 * is appended to history, which reloadCurrent rewinds, and clicks go through onClick, which passes
 * reply, read-more and load-more to the PageListener as numbered page events.
 */
package com.nortafen.topic.article;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticlePrevNext;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.topic.api.RelatedArticle;
import com.nortafen.topic.api.RelatedArticleAdapter;
import com.nortafen.topic.reply.ReplyAdapter;
import com.nortafen.topic.reply2.ReplyThread;
import com.nortafen.user.mytopic.api.UserApiRequests;
import com.nortafen.util.AdSizeHelper;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;
import com.nortafen.util.CircleTransform;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.ShareHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleContentView implements View.OnClickListener, ChildPage {

    private Fragment fragment;
    private PageListener listener;
    private View rootView;
    private TextView titleView;
    private ImageView memberAvatar;
    private TextView memberLevelView;
    private TextView memberNameView;
    private TextView memberTypeView;
    private TextView dateView;
    private TextView dateView2;
    private TextView replyCountView;
    private TextView replyCountView2;
    private TextView contentTitleView;
    private WebView blogWebView;
    private WebView forumWebView;
    private LinearLayout blogContainer;
    private RelativeLayout forumContainer;
    private RelativeLayout readMoreLayout;
    private PublisherAdView adView1;
    private PublisherAdView adView2;
    private TextView previousView;
    private TextView nextView;
    private String sourceUrl;
    private ListView relatedList;
    private RelatedArticleAdapter relatedAdapter;
    private ImageView collectButton;
    private ImageView replyButton;
    private ImageView shareButton;
    private ImageView reportButton;
    private TextView loadMoreView;
    /**
     * Five reply row views bound in bindView; loadArticle fills them by index 0 to 4, so it must
     * run after bindView.
     */
    private ArrayList<View> replyViews = new ArrayList<>();
    /**
     * Last previous/next result; onClick ignores previous/next taps until it is set and the
     * matching side is non-null.
     */
    private ArticlePrevNext neighbors;
    private ScrollView scrollView;
    /**
     * Any message scrolls the content back to the top; loadArticle posts one 1500 ms after replies
     * arrive, so a newly loaded article ends up at its top.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    };

    /**
     * Article currently shown; the collect, report, reply and read-more actions all act on it.
     */
    private ArticleDetail article;
    /**
     * Every article passed to loadArticle, in order, including those re-added by reloadCurrent.
     */
    public ArrayList<ArticleDetail> history = new ArrayList<>();

    /**
     * The saved-state bundle is ignored; the fragment must be set before bindView, which reads its
     * activity for ad sizes and the related-article adapter.
     */
    public void setFragment(Bundle state, Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Finds the page root by id inside v and caches each child view this class updates; container
     * is not used.
     */
    public void bindView(final View v, int id, ViewGroup container) {
        rootView = v.findViewById(id);
        titleView = (TextView) rootView.findViewById(R.id.textview_article_title);
        collectButton = (ImageView) rootView.findViewById(R.id.imageview_collect);
        collectButton.setOnClickListener(this);
        replyButton = (ImageView) rootView.findViewById(R.id.imageview_reply);
        replyButton.setOnClickListener(this);
        reportButton = (ImageView) rootView.findViewById(R.id.imageview_report);
        reportButton.setOnClickListener(this);
        shareButton = (ImageView) rootView.findViewById(R.id.imageview_share);
        shareButton.setOnClickListener(this);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_article_content);
        memberAvatar = (ImageView) rootView.findViewById(R.id.imageview_article_content_member);
        memberLevelView = (TextView) rootView.findViewById(R.id.textview_article_content_member_level);
        memberNameView = (TextView) rootView.findViewById(R.id.textview_article_content_member_name);
        memberTypeView = (TextView) rootView.findViewById(R.id.textview_article_content_member_type);
        dateView = (TextView) rootView.findViewById(R.id.textview_article_content_date);
        dateView2 = (TextView) rootView.findViewById(R.id.textview_article_content_date_2);
        replyCountView = (TextView) rootView.findViewById(R.id.textview_reply_count);
        replyCountView2 = (TextView) rootView.findViewById(R.id.textview_reply_count_2);
        contentTitleView = (TextView) rootView.findViewById(R.id.textview_article_content_title);

        memberAvatar.setOnClickListener(this);

        blogWebView = (WebView) rootView.findViewById(R.id.webview_article_content_blog);
        blogWebView.getSettings().setJavaScriptEnabled(true);
        forumWebView = (WebView) rootView.findViewById(R.id.webview_article_content_forum);
        forumWebView.getSettings().setJavaScriptEnabled(true);

        blogContainer = (LinearLayout) rootView.findViewById(R.id.relativelayout_article_content_blog);
        forumContainer = (RelativeLayout) rootView.findViewById(R.id.relativelayout_article_content_forum);

        // Move events are consumed before they reach the blog WebView, so it does not scroll or
        // drag its own content, while taps and other events still pass through; the forum WebView
        // has no such listener.
        blogWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        readMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout_article_content_readmore);
        readMoreLayout.setOnClickListener(this);

        loadMoreView = (TextView) rootView.findViewById(R.id.textview_load_more);
        loadMoreView.setOnClickListener(this);

        adView1 = (PublisherAdView) rootView.findViewById(R.id.article_content_publisherAdView_1);
        adView2 = (PublisherAdView) rootView.findViewById(R.id.article_content_publisherAdView_2);

        // One request per ad slot, each slot sized by AdSizeHelper for the current activity.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();

        adView1.setAdSizes(AdSizeHelper.getAdSizes(fragment.getActivity()));
        adView2.setAdSizes(AdSizeHelper.getAdSizes(fragment.getActivity()));
        adView1.loadAd(adRequest);
        adView2.loadAd(adRequest2);

        previousView = (TextView) rootView.findViewById(R.id.textview_article_content_previous);
        nextView = (TextView) rootView.findViewById(R.id.textview_article_content_next);
        previousView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        relatedList = (ListView) rootView.findViewById(R.id.listview_article_content_relative);
        relatedAdapter = new RelatedArticleAdapter(fragment.getActivity());
        relatedList.setAdapter(relatedAdapter);

        // Order matters: index i in replyViews is the slot that receives reply i in loadArticle.
        replyViews.add(bindReplyView(R.id.article_content_response1));
        replyViews.add(bindReplyView(R.id.article_content_response2));
        replyViews.add(bindReplyView(R.id.article_content_response3));
        replyViews.add(bindReplyView(R.id.article_content_response4));
        replyViews.add(bindReplyView(R.id.article_content_response5));
    }

    /**
     * Sets the star icon from the server's collected flag: 1 shows the filled star, while any
     * other value or an error shows the empty one. Skipped when no profile is logged in or no
     * article is loaded yet, which leaves the icon as it was.
     */
    private void loadCollectState() {
        // not login
        if (MainApplication.instance.getProfile() == null) {
            return;
        }

        // not ready
        if (article == null) {
            return;
        }

        MainApplication.instance.addToRequestQueue(ArticleRequests.checkCollected(article.articleType, article.articleId, new ResponseListener<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                // is collected
                if (response == 1) {
                    collectButton.setImageResource(R.drawable.btn_star_feedback);
                } else {
                    collectButton.setImageResource(R.drawable.btn_star);
                }
            }

            @Override
            public void onError(VolleyError error) {
                collectButton.setImageResource(R.drawable.btn_star);

            }
        }));
    }

    /**
     * Caches the row's child views in a ReplyAdapter.ViewHolder stored as the row's tag, which
     * loadArticle reads back instead of searching the row again.
     */
    private View bindReplyView(int id) {
        View v = rootView.findViewById(id);
        ReplyAdapter.ViewHolder holder = new ReplyAdapter.ViewHolder();
        holder.avatarLeft = (ImageView) v.findViewById(R.id.imageview_reply_avast_left);
        holder.avatarRight = (ImageView) v.findViewById(R.id.imageview_reply_avast_right);
        holder.nickname = (TextView) v.findViewById(R.id.textview_reply_nickname);
        holder.comment = (TextView) v.findViewById(R.id.textview_reply_comment);
        holder.createTime = (TextView) v.findViewById(R.id.textview_reply_createtime);
        holder.arrowLeft = (RelativeLayout) v.findViewById(R.id.relativelayout_reply_arrow_left);
        holder.arrowRight = (RelativeLayout) v.findViewById(R.id.relativelayout_reply_arrow_right);

        // Left avatar clicks reach onClick, which only logs them.
        holder.avatarLeft.setOnClickListener(this);

        v.setTag(holder);
        return v;
    }

    /**
     * Nothing here is reset.
     */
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
        // GONE removes the page from layout entirely rather than just hiding it.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Makes the article current, binds it, appends it to history, then refreshes the star and
     * issues three independent requests whose replies may arrive in any order; their error
     * handlers do nothing, so a failed request leaves those views unchanged.
     */
    public void loadArticle(ArticleDetail article) {
        this.article = article;
        bindArticle(article);
        history.add(article);

        loadCollectState();

        MainApplication.instance.addToRequestQueue(ArticleRequests.fetchReplies(article.articleType, article.articleId, 1, new ResponseListener<ReplyThread>() {
            @Override
            public void onSuccess(ReplyThread response) {
                // Fills exactly five slots from page 1: slot i shows reply i when it exists and is
                // hidden otherwise. With 3 replies, slots 0 to 2 are shown and slots 3 and 4 are
                // gone; replies past the fifth are not shown here.
                for (int i = 0; i < 5; i++) {
                    View v = replyViews.get(i);
                    if (i < response.replies.size()) {
                        v.setVisibility(View.VISIBLE);
                        ReplyAdapter.ViewHolder holder = (ReplyAdapter.ViewHolder) v.getTag();

                        // A parentReplyId of 0 puts the avatar and arrow on the left; any other
                        // value uses the right side and makes the left avatar INVISIBLE, so it
                        // still takes its space and the reply appears indented.
                        if (response.replies.get(i).parentReplyId == 0) {
                            Glide.with(fragment.getContext()).load(response.replies.get(i).avatar).transform(new CircleTransform(fragment.getContext())).into(holder.avatarLeft);
                            holder.avatarRight.setVisibility(View.GONE);
                            holder.arrowRight.setVisibility(View.GONE);
                            holder.avatarLeft.setVisibility(View.VISIBLE);
                            holder.arrowLeft.setVisibility(View.VISIBLE);
                        } else {
                            Glide.with(fragment.getContext()).load(response.replies.get(i).avatar).transform(new CircleTransform(fragment.getContext())).into(holder.avatarRight);
                            holder.avatarLeft.setVisibility(View.INVISIBLE);
                            holder.arrowLeft.setVisibility(View.GONE);
                            holder.avatarRight.setVisibility(View.VISIBLE);
                            holder.arrowRight.setVisibility(View.VISIBLE);
                        }
                        holder.nickname.setText(response.replies.get(i).nickname);
                        holder.comment.setText(response.replies.get(i).content);
                        holder.createTime.setText(response.replies.get(i).createDate);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }

                // With any reply the link offers to load more, otherwise it prompts a reply; both
                // texts lead to the same page event 2.
                if (response.replies.size() > 0) {
                    loadMoreView.setText(fragment.getString(R.string.load_more));
                } else {
                    loadMoreView.setText(fragment.getString(R.string.reply));
                }

                scrollHandler.sendEmptyMessageDelayed(0, 1500);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }));

        MainApplication.instance.addToRequestQueue(ArticleRequests.fetchNextPrev(article.articleType, article.articleId, article.categoryId,
                new ResponseListener<ArticlePrevNext>() {
            @Override
            public void onSuccess(ArticlePrevNext response) {
                // Kept so the previous/next taps know which type and id to fetch.
                neighbors = response;
                // A missing neighbour empties its label, so no earlier article's title stays.
                if (response.prev != null) {
                    previousView.setText(response.prev.title);
                } else {
                    previousView.setText("");
                }
                if (response.next != null) {
                    nextView.setText(response.next.title);
                } else {
                    nextView.setText("");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }));

        MainApplication.instance.addToRequestQueue(ArticleRequests.fetchRelation(article.articleType, article.articleId, new ResponseListener<ArrayList<RelatedArticle>>() {
            @Override
            public void onSuccess(ArrayList<RelatedArticle> response) {
                // The list sits inside a scroll view, so its height is recomputed from the new
                // items right after they are set.
                relatedAdapter.setArticles(response);
                setListViewHeight(relatedList);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }));
    }

    // Function to handle the measurement of list view height for scrollview support.
    private void setListViewHeight(ListView listView) {
        // Measures each item unconstrained and sets the list's height to their sum plus the
        // dividers between them, so the whole list shows without scrolling on its own. Example: 3
        // items of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
        ListAdapter listAdapter =  listView.getAdapter();
        int totalHeight = 0;
        // total height of the dividers
        final int DIVIDER_HEIGHT = listView.getDividerHeight() * (listAdapter.getCount() - 1);
        // calculate total height
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A fresh view per item, with no recycled view, is built only to be measured.
            View itemView = listAdapter.getView(i, null, listView);
            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += itemView.getMeasuredHeight();
        }
        // get list view layout params
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // set height
        params.height = totalHeight + DIVIDER_HEIGHT;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Fills the header, author, date and reply-count views, with each date and count shown in two
     * places, and remembers the article's link for sharing.
     */
    private void bindArticle(ArticleDetail article) {
        titleView.setText(article.articleTitle);
        Glide.with(fragment.getActivity()).load(article.avatars).transform(new CircleTransform(fragment.getActivity())).into(memberAvatar);
        memberLevelView.setText(article.level);
        memberNameView.setText(article.memberName);
        // Only an identity of exactly "1" shows the blogger label; any other value, null included,
        // clears it.
        if ("1".equals(article.identity)) {
            memberTypeView.setText(fragment.getString(R.string.bloger));
        }
        else {
            memberTypeView.setText("");
        }

        this.sourceUrl = article.linkUrl;

        dateView.setText(article.createDate);
        replyCountView.setText(article.repliesCount);
        dateView2.setText(article.createDate);
        replyCountView2.setText(article.repliesCount);
        contentTitleView.setText(article.articleTitle);

        // "forum" shows only the forum WebView, and "blog" shows the blog WebView plus the
        // read-more row; any other type changes no visibility and loads no content, so the
        // previous body stays.
        if (article.articleType.equals("forum")) {
            blogContainer.setVisibility(View.GONE);
            readMoreLayout.setVisibility(View.GONE);
            forumContainer.setVisibility(View.VISIBLE);
            forumWebView.loadDataWithBaseURL(null, article.content, "text/html", "UTF-8", null);
        } else if (article.articleType.equals("blog")) {
            blogContainer.setVisibility(View.VISIBLE);
            readMoreLayout.setVisibility(View.VISIBLE);
            forumContainer.setVisibility(View.GONE);
            blogWebView.loadDataWithBaseURL(null, article.content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onClick(View view) {
        // Collect, reply and report share a login check; share, read-more, load-more and
        // previous/next do not.
        switch (view.getId()) {
            case R.id.imageview_collect:
            case R.id.imageview_reply:
            case R.id.imageview_report:
                // A login type of 0 blocks the action with a not-authorized message.
                if (MainApplication.instance.getLoginType() == 0) {
                    MessageDialog.showMessage(fragment.getContext(), R.string.dialog_no_authorized);
                    return;
                }

                if (view.getId() == R.id.imageview_reply) {
                    // Reply raises page event 2, the same event as the load-more link.
                    listener.onPageEvent(this, 2, article);
                } else if (view.getId() == R.id.imageview_collect) {
                    onCollectClick(view);
                } else if (view.getId() == R.id.imageview_report) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                    dialogBuilder.setTitle(fragment.getString(R.string.report_article));

                    // Cancel does nothing beyond the dialog's own dismissal.
                    dialogBuilder.setNegativeButton(R.string.report_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialogBuilder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses the dialog before sending. A status_code of 1 reports
                            // success, while any other code or a network error reports failure,
                            // and an error is first passed to TokenHelper.
                            dialog.cancel();
                            MainApplication.instance.addToRequestQueue(ArticleRequests.reportArticle(article, new ResponseListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    if (response.optInt("status_code") == 1) {
                                        MessageDialog.showMessage(fragment.getActivity(), R.string.report_success);
                                    } else {
                                        MessageDialog.showMessage(fragment.getActivity(), R.string.report_fail);
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    TokenHelper.handleUnauthorized(error, null, fragment.getActivity());
                                    MessageDialog.showMessage(fragment.getActivity(), R.string.report_fail);
                                }
                            }));
                        }
                    });
                    dialogBuilder.create().show();
                }
                break;
            case R.id.imageview_share:
                // The two share options map to ShareHelper channels 0 and 1, both sharing the
                // sourceUrl set by the last bindArticle.
                MessageDialog dialog = new MessageDialog(fragment.getContext());
                dialog.getFirstOption().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper.share(fragment.getActivity(), 0, sourceUrl);
                    }
                });
                dialog.getSecondOption().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper.share(fragment.getActivity(), 1, sourceUrl);
                    }
                });
                dialog.show(1);
                break;
            case R.id.relativelayout_article_content_readmore:
                // Read-more raises page event 1 with the current article.
                listener.onPageEvent(this, 1, article);
                break;
            case R.id.textview_load_more:
                listener.onPageEvent(this, 2, article);
                break;
            case R.id.textview_article_content_previous:
                // The neighbour is fetched by type and id and, on success, shown through
                // loadArticle, which appends it to history.
                if (neighbors != null && neighbors.prev != null) {
                    loadArticleById(neighbors.prev.type, neighbors.prev.id);
                }
                break;
            case R.id.textview_article_content_next:
                if (neighbors != null && neighbors.next != null) {
                    loadArticleById(neighbors.next.type, neighbors.next.id);
                }
                break;
            case R.id.imageview_reply_avast_left:
                Log.d("Avatar", "go member info");
                break;
        }
    }

    public void reloadCurrent() {
        // Steps back one article: it takes the second-to-last entry, drops the last two entries,
        // and loadArticle appends it again. Example: history [A, B, C] gives current B; removing
        // index 1 leaves [A, C], removing the last leaves [A], and loading B yields [A, B]. Needs
        // at least two entries.
        ArticleDetail current = history.get(history.size()-2);
        history.remove(history.size()-2);
        history.remove(history.size()-1);
        loadArticle(current);
    }

    public void loadArticleById(String type, int articleId) {
        // Fetch failures are ignored, so the current article stays on screen.
        MainApplication.instance.addToRequestQueue(ArticleRequests.fetchArticle(type, articleId, new ResponseListener<ArticleDetail>() {
            @Override
            public void onSuccess(ArticleDetail response) {
                loadArticle(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }));
    }

    public void onCollectClick(final View v) {
        // Decides by the button's current icon: the filled star means collected, so the tap
        // removes it; otherwise the tap collects. Only a success reply swaps the icon.
        boolean remove = Analytics.hasImage(fragment.getContext(), (ImageView) v, R.drawable.btn_star_feedback);
        if (remove) {
            // delete
            int memberId = MainApplication.instance.getProfile().memberId;
            MainApplication.instance.addToRequestQueue(UserApiRequests.deleteCollect(memberId, article.articleId, article.articleType, new ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A status of 1 means removed; any other value keeps the filled star and
                    // reports failure.
                    if (response.optInt("status") == 1) {
                        ((ImageView) v).setImageResource(R.drawable.btn_star);
                        MessageDialog.show(fragment.getActivity(), R.string.collect_delete_success, Toast.LENGTH_SHORT);
                    } else {
                        MessageDialog.show(fragment.getActivity(), R.string.collect_delete_fail, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    TokenHelper.handleUnauthorized(error, null, fragment.getActivity());
                    MessageDialog.show(fragment.getActivity(), R.string.collect_delete_fail, Toast.LENGTH_SHORT);
                }
            }));
        } else {
            // collect
            MainApplication.instance.addToRequestQueue(ArticleRequests.collectArticle(article, new ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    int code = response.optInt("status");
                    // A status of 1 means collected and fills the star, 2 means it was already
                    // collected and leaves the icon unchanged, and anything else is a failure.
                    if (code == 1) {
                        ((ImageView) v).setImageResource(R.drawable.btn_star_feedback);
                        MessageDialog.show(fragment.getActivity(), R.string.collect_success, Toast.LENGTH_SHORT);
                    }
                    else if (code == 2) {
                        MessageDialog.show(fragment.getActivity(), R.string.collected, Toast.LENGTH_SHORT);
                    }
                    else {
                        MessageDialog.show(fragment.getActivity(), R.string.collect_fail, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // TokenHelper receives the error first, then a failure message is shown.
                    TokenHelper.handleUnauthorized(error, null, fragment.getActivity());
                    MessageDialog.show(fragment.getActivity(), fragment.getString(R.string.collect_fail), Toast.LENGTH_SHORT);
                }
            }));
        }
    }
}
