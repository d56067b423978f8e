/*
 * Hosts a set of child pages inside one fragment view and shows one at a time, starting with the
 * user information page. onCreate builds every page, registers this fragment as its listener and
 * adds it to the pages list. onCreateView binds each page to its container in the inflated layout,
 * and onActivityCreated then wires the pull-to-refresh layouts. Pages report user actions through
 * onPageEvent, which routes them to a per-page handler; most handlers load data into a target page
 * and call switchPage. switchPage, goBack and updatePageState share currentPage and previousPage,
 * and tell the main activity which toolbar, shortcut and tab bars to show.
 */
package com.nortafen.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseListener;
import com.nortafen.post.PostMainActivity;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.article.ArticleContentView;
import com.nortafen.topic.article.BlogContentView;
import com.nortafen.topic.reply.ReplyView;
import com.nortafen.user.ActivityArea.ActivityAreaFragment;
import com.nortafen.user.ActivityArea.detail.DetailPresenter;
import com.nortafen.user.ActivityArea.model.ActivityItem;
import com.nortafen.user.favorite.FavoriteProductsView;
import com.nortafen.user.friend.FriendTabsView;
import com.nortafen.user.message.MessageTabs;
import com.nortafen.user.mytopic.MyTopicTabPage;
import com.nortafen.user.product.model.ProductSummary;
import com.nortafen.user.product.view.ProductDetailView;
import com.nortafen.user.shake.ShakeListFragment;
import com.nortafen.user.shake.page.ShakeDetailView;
import com.nortafen.user.shake.page.ShakeSensorView;
import com.nortafen.user.shake.model.ShakeEvent;
import com.nortafen.user.view.GscoreHistoryView;
import com.nortafen.user.view.TodayMissionView;
import com.nortafen.user.view.UserInfoView;
import com.nortafen.util.ChildPage;
import com.nortafen.util.Refreshable;

import java.util.ArrayList;

/**
 * Each child page gets this fragment as its PageListener, so every page event arrives in
 * onPageEvent.
 */
public class UserFragment extends Fragment
        implements Refreshable, ChildPage.PageListener {


    public interface UserFragmentListener {
        void onTopicsTabRequested();
    }

    /**
     * Holds every page created in onCreate, in creation order. switchPage walks this list to show
     * one page and hide the rest, so a page left out of it would never be shown or hidden.
     */
    private ArrayList<ChildPage> pages = new ArrayList<>();
    /**
     * This is the page to return to when leaving the article page. switchPage only updates it when
     * leaving a page other than the article, reply or blog page, so opening a blog or reply from
     * an article keeps the page that opened the article.
     */
    private ChildPage previousPage;
    /**
     * Holds the page last shown by switchPage. It is null until onCreateView first switches to the
     * user information page.
     */
    private ChildPage currentPage;

    /**
     * Each page is kept in its own field so onPageEvent, updatePageState and goBack can compare
     * pages by identity.
     */
    private ProductDetailView productDetailPage;

    private UserInfoView userInformationPage;
    private TodayMissionView missionTodayPage;
    private GscoreHistoryView gscoreHistoryPage;

    private ShakeListFragment shakeEventPage;
    private ShakeDetailView shakeEventContentPage;
    private ShakeSensorView shakeEventActionPage;

    private ActivityAreaFragment activityAreaPage;
    private DetailPresenter activityAreaContentPage;

    private MessageTabs messagePage;
    private ArticleContentView articleContentPage;
    private ReplyView replyPage;
    private BlogContentView blogPage;

    private FriendTabsView friendPage;

    private FavoriteProductsView favProductPage;
    private MyTopicTabPage myTopicPage;

    /**
     * While this is null, updatePageState changes no toolbar, shortcut or tab visibility.
     */
    private MainActivity.VisibilityListener mainActivityCallback;

    private UserFragmentListener userListener;

    /**
     * Pages must exist here, before onCreateView binds their views and onActivityCreated reads
     * their refresh layouts. The article, reply, blog and product detail pages take the saved
     * state and this fragment through differently named calls at the same point in the sequence.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userInformationPage = new UserInfoView();
        userInformationPage.setListener(this);
        userInformationPage.init(savedInstanceState, this);
        pages.add(userInformationPage);

        missionTodayPage = new TodayMissionView();
        missionTodayPage.setListener(this);
        missionTodayPage.init(savedInstanceState, this);
        pages.add(missionTodayPage);

        gscoreHistoryPage = new GscoreHistoryView();
        gscoreHistoryPage.setListener(this);
        gscoreHistoryPage.init(savedInstanceState, this);
        pages.add(gscoreHistoryPage);

        shakeEventPage = new ShakeListFragment();
        shakeEventPage.setListener(this);
        shakeEventPage.init(savedInstanceState, this);
        pages.add(shakeEventPage);

        shakeEventContentPage = new ShakeDetailView();
        shakeEventContentPage.setListener(this);
        shakeEventContentPage.init(savedInstanceState, this);
        pages.add(shakeEventContentPage);

        shakeEventActionPage = new ShakeSensorView();
        shakeEventActionPage.setListener(this);
        shakeEventActionPage.init(savedInstanceState, this);
        pages.add(shakeEventActionPage);

        activityAreaPage = new ActivityAreaFragment();
        activityAreaPage.setListener(this);
        activityAreaPage.init(savedInstanceState, this);
        pages.add(activityAreaPage);

        activityAreaContentPage = new DetailPresenter();
        activityAreaContentPage.setListener(this);
        activityAreaContentPage.init(savedInstanceState, this);
        pages.add(activityAreaContentPage);

        messagePage = new MessageTabs();
        messagePage.setListener(this);
        messagePage.init(savedInstanceState, this);
        pages.add(messagePage);

        articleContentPage = new ArticleContentView();
        articleContentPage.setListener(this);
        articleContentPage.setFragment(savedInstanceState, this);
        pages.add(articleContentPage);

        replyPage = new ReplyView();
        replyPage.setListener(this);
        replyPage.attach(savedInstanceState, this);
        pages.add(replyPage);

        blogPage = new BlogContentView();
        blogPage.setListener(this);
        blogPage.setFragment(savedInstanceState, this);
        pages.add(blogPage);

        friendPage = new FriendTabsView();
        friendPage.setListener(this);
        friendPage.init(savedInstanceState, this);
        pages.add(friendPage);

        favProductPage = new FavoriteProductsView();
        favProductPage.setListener(this);
        favProductPage.init(savedInstanceState, this);
        pages.add(favProductPage);

        productDetailPage = new ProductDetailView();
        productDetailPage.setCallback(this);
        productDetailPage.bindFragment(savedInstanceState, this);
        pages.add(productDetailPage);

        myTopicPage = new MyTopicTabPage();
        myTopicPage.setListener(this);
        myTopicPage.init(savedInstanceState, this);
        pages.add(myTopicPage);
    }

    /**
     * Reloads the shake event list without switching to it. The list's pull-to-refresh listener
     * makes the same call.
     */
    public void refreshShakeEvent() {
        shakeEventPage.refresh();
    }

    /**
     * Returns null if called before onCreate.
     */
    public ShakeListFragment getShakeEventPage() {
        return shakeEventPage;
    }

    /**
     * Binds each page to its own container id in view_user_main, then shows the user information
     * page, which also sets currentPage and pushes that page's bar state to the main activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.view_user_main, container, false);

        // Every container id passed here must exist in view_user_main. gscoreHistoryPage and
        // myTopicPage take the same arguments through differently named methods.
        userInformationPage.bindView(rootView, R.id.switchview_user_information, container);
        missionTodayPage.bindView(rootView, R.id.switchview_mission_today, container);
        gscoreHistoryPage.bindViews(rootView, R.id.switchview_gscore_history, container);

        shakeEventPage.bindView(rootView, R.id.switchview_shake_event, container);
        shakeEventContentPage.bindView(rootView, R.id.switchview_shake_event_content, container);
        shakeEventActionPage.bindView(rootView, R.id.switchview_shake_event_action, container);

        activityAreaPage.bindView(rootView, R.id.switchview_activity_area, container);
        activityAreaContentPage.bindView(rootView, R.id.switchview_activity_area_content, container);

        messagePage.bindView(rootView,R.id.switchview_message, container);
        articleContentPage.bindView(rootView, R.id.switchview_article_content, container);

        replyPage.bindView(rootView, R.id.switchview_reply, container);
        blogPage.bindView(rootView, R.id.switchview_blog, container);

        friendPage.bindView(rootView,R.id.switchview_friend, container);
        favProductPage.bindView(rootView,R.id.switchview_fav_product, container);
        productDetailPage.bindView(rootView, R.id.switchview_product_detail, container);
        myTopicPage.setupViews(rootView,R.id.switchview_my_topic, container);

        // On this first call currentPage is still null, so previousPage becomes null too.
        switchPage(userInformationPage);

        return rootView;


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The refresh layouts come from bindView, so this setup has to run after onCreateView. All
        // five share one look, with the default spinner size.
        missionTodayPage.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                missionTodayPage.reload();
            }
        });
        missionTodayPage.swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright);
        missionTodayPage.swipeRefresh.setDistanceToTriggerSync(200);
        missionTodayPage.swipeRefresh.setProgressBackgroundColor(R.color.colorPrimary);
        missionTodayPage.swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        gscoreHistoryPage.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                gscoreHistoryPage.reload();
            }
        });
        gscoreHistoryPage.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        gscoreHistoryPage.refreshLayout.setDistanceToTriggerSync(200);
        gscoreHistoryPage.refreshLayout.setProgressBackgroundColor(R.color.colorPrimary);
        gscoreHistoryPage.refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        shakeEventPage.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This is the same refresh() that refreshShakeEvent calls.
                shakeEventPage.refresh();
            }
        });
        shakeEventPage.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        shakeEventPage.swipeRefreshLayout.setDistanceToTriggerSync(200);
        shakeEventPage.swipeRefreshLayout.setProgressBackgroundColor(R.color.colorPrimary);
        shakeEventPage.swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        activityAreaPage.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On every pull, reload is passed the fixed string "1,2".
                activityAreaPage.reload("1,2");
            }
        });
        activityAreaPage.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        activityAreaPage.refreshLayout.setDistanceToTriggerSync(200);
        activityAreaPage.refreshLayout.setProgressBackgroundColor(R.color.colorPrimary);
        activityAreaPage.refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        favProductPage.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                favProductPage.reload();
            }
        });
        favProductPage.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        favProductPage.refreshLayout.setDistanceToTriggerSync(200);
        favProductPage.refreshLayout.setProgressBackgroundColor(R.color.colorPrimary);
        favProductPage.refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

    }

    /**
     * Routes events by the identity of the reporting page; the meaning of what and param depends
     * on that page. The page fields are distinct objects, so at most one branch runs. Events from
     * the gscore history, shake action, activity detail, blog and friend pages match no branch and
     * are not handled here.
     */
    @Override
    public void onPageEvent(ChildPage page, int what, Object param) {
        if(page == userInformationPage){
            onUserInformationEvent(what, param);
        }
        if(page == missionTodayPage){
            onMissionTodayEvent(what, param);
        }
        if(page == messagePage){
            onMessageEvent(what, param);
        }
        if(page == articleContentPage){
            onArticleContentEvent(what, param);
        }
        if(page == replyPage){
            onReplyEvent(what, param);
        }
        if(page == favProductPage){
            onFavProductEvent(what, param);
        }
        if(page == productDetailPage){
            onProductDetailEvent(what, param);
        }
        if(page == myTopicPage){
            onMyTopicEvent(what, param);
        }
        if(page == shakeEventPage){
            onShakeEvent(what, param);
        }
        // Events from the shake detail page go to onShakeEventAction, which opens the shake action
        // page.
        if(page == shakeEventContentPage){
            onShakeEventAction(what, param);
        }
        if(page == activityAreaPage){
            onActivityAreaEvent(what, param);
        }
    }

    /**
     * The setter does not apply the current page's state. The next switchPage or refresh pushes it
     * to the callback.
     */
    public void setMainActivityCallback(MainActivity.VisibilityListener callback) {
        mainActivityCallback = callback;
    }

    public void setUserListener(UserFragmentListener userListener) {
        this.userListener = userListener;
    }

    /**
     * Shows newPage, hides every other page in pages, updates currentPage and then applies the bar
     * state. Trace for message, then article, then reply: opening the article stores message in
     * previousPage. Opening reply from the article leaves previousPage alone. So going back from
     * reply reaches the article, and going back again returns to message.
     */
    private void switchPage(ChildPage newPage) {
        // Article, reply and blog pages are opened from other pages; remember where to return to.
        if (currentPage != articleContentPage &&
                currentPage != replyPage &&
                currentPage != blogPage) {
            previousPage = currentPage;
        }
        // currentPage is set only when newPage is found in pages.
        for (ChildPage page : pages) {
            if (page == newPage) {
                page.show();
                currentPage = page;
            } else {
                page.hide();
            }
        }

        updatePageState(newPage);
    }

    /**
     * Maps each page to the main activity's bar visibility. The user information page shows
     * everything and the reply page hides everything. The shake action page hides the toolbar,
     * shortcut and tabs. The other pages, except the mission page, hide the toolbar and shortcut
     * and show the tabs.
     */
    private void updatePageState(ChildPage page) {
        if (mainActivityCallback != null) {
            if (page == userInformationPage) {
                mainActivityCallback.showAll();
            }
            // The mission page ends with the toolbar and shortcut hidden and makes no tab call, so
            // the tabs stay as the previous page left them.
            if (page == missionTodayPage) {
                mainActivityCallback.showToolbarAndShortcut();
                mainActivityCallback.hideToolbarAndShortcut();
            }
            if (page == gscoreHistoryPage) {
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if (page == shakeEventPage) {
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if (page == shakeEventContentPage) {
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if (page == shakeEventActionPage) {
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.hideTabs();
            }
            if (page == activityAreaPage) {
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if (page == activityAreaContentPage) {
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if(page == messagePage){
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if(page == friendPage){
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if(page == myTopicPage){
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if(page == favProductPage){
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if(page == productDetailPage){
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if(page == articleContentPage){
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }
            if(page == replyPage){
                mainActivityCallback.hideAll();
            }
            if(page == blogPage){
                mainActivityCallback.hideToolbarAndShortcut();
                mainActivityCallback.showTabs();
            }

        }
    }

    /**
     * Each page goes back to a fixed parent. Top-level pages return to the user information page,
     * and detail pages return to their list. The reply and blog pages return to the article page,
     * and the article page returns to previousPage. From the user information page it calls
     * MainActivity.selectPage(0). If currentPage matches no branch, for example null before
     * onCreateView, nothing happens.
     */
    public void goBack() {
        if (currentPage == userInformationPage) {
            MainActivity.selectPage(0);

        } else if (currentPage == missionTodayPage) {
            switchPage(userInformationPage);

        } else if (currentPage == gscoreHistoryPage) {
            switchPage(userInformationPage);

        } else if (currentPage == shakeEventPage) {
            switchPage(userInformationPage);

        } else if (currentPage == shakeEventContentPage) {
            switchPage(shakeEventPage);

        } else if (currentPage == shakeEventActionPage) {
            switchPage(shakeEventContentPage);

        } else if (currentPage == activityAreaPage) {
            switchPage(userInformationPage);

        } else if (currentPage == activityAreaContentPage) {
            switchPage(activityAreaPage);

        } else if (currentPage == messagePage) {
            switchPage(userInformationPage);

        }else if (currentPage == friendPage) {
            switchPage(userInformationPage);

        }else if (currentPage == myTopicPage) {
            switchPage(userInformationPage);

        }else if (currentPage == favProductPage) {
            switchPage(userInformationPage);

        }else if (currentPage == articleContentPage) {
            // previousPage was fixed when the article page was opened, for example from the
            // message, product detail or my topic page.
            switchPage(previousPage);

        }else if (currentPage == replyPage) {
            switchPage(articleContentPage);

        }else if (currentPage == blogPage) {
            switchPage(articleContentPage);

        }else if (currentPage == productDetailPage) {
            switchPage(favProductPage);

        }

    }

    /**
     * Opens the page chosen by type: 0 mission, 2 gscore history, 3 activity area, 4 shake list, 5
     * messages, 6 my topics, 7 friends, 8 favourite products. Type 1 and any other value do
     * nothing.
     */
    public void onUserInformationEvent(int type, Object param) {
        if (type == 0) {
            switchPage(missionTodayPage);
            updatePageState(missionTodayPage);

        } else if (type == 2) {
            switchPage(gscoreHistoryPage);
            updatePageState(gscoreHistoryPage);

        } else if (type == 4) {
            switchPage(shakeEventPage);
            updatePageState(shakeEventPage);

        } else if (type == 3) {
            switchPage(activityAreaPage);

        } else if (type == 5) {
            switchPage(messagePage);
            updatePageState(messagePage);

        } else if (type == 7) {
            switchPage(friendPage);
            updatePageState(friendPage);

        } else if (type == 8) {
            switchPage(favProductPage);
            updatePageState(favProductPage);

        } else if (type == 6) {
            switchPage(myTopicPage);
            updatePageState(myTopicPage);
        }
    }

    /**
     * Event 0 from the mission page asks the owner for the Topics tab. setUserListener must
     * have been called before this happens.
     */
    public void onMissionTodayEvent(int event, Object param) {
        if (event == 0) {
            userListener.onTopicsTabRequested();
        }
    }

    /**
     * Event 0 carries an ArticleDetail, and any other param type throws ClassCastException. The
     * detail is loaded into the article page before the switch, and the message page becomes
     * previousPage, so back returns here.
     */
    public void onMessageEvent(int event, Object param) {
        if (event == 0) {
            articleContentPage.loadArticle((ArticleDetail) param);
            switchPage(articleContentPage);
            updatePageState(articleContentPage);
        }
    }

    /**
     * With the same ArticleDetail, what 1 opens the blog page and what 2 opens the reply page.
     * Neither switch changes previousPage, and back from either returns to the article page.
     */
    private void onArticleContentEvent(int what, Object param) {
        switch (what) {
            case 1:
                ArticleDetail blogDetail = (ArticleDetail) param;
                blogPage.loadArticle(blogDetail);
                switchPage(blogPage);
                break;

            case 2:
                ArticleDetail replyTopic = (ArticleDetail) param;
                replyPage.setTopic(replyTopic);
                switchPage(replyPage);
                break;
        }
    }

    private void onReplyEvent(int what, Object param) {
        switch (what) {
            case 1:
                break;
        }
    }

    /**
     * Event 0 hands the chosen ProductSummary to the product detail page; back from there returns
     * to favProductPage.
     */
    private void onFavProductEvent(int what, Object param) {
        switch (what) {
            case 0:
                ProductSummary summary = (ProductSummary) param;
                productDetailPage.setProduct(summary);
                switchPage(productDetailPage);
                break;
        }
    }

    /**
     * Works like onMessageEvent, except the product detail page becomes the page that back returns
     * to from the article.
     */
    public void onProductDetailEvent(int event, Object param){
        if (event == 0) {
            articleContentPage.loadArticle((ArticleDetail) param);
            switchPage(articleContentPage);
            updatePageState(articleContentPage);
        }
    }

    /**
     * Works like onMessageEvent, except the my topic page becomes the page that back returns to
     * from the article.
     */
    public void onMyTopicEvent(int event, Object param){
        if (event == 0) {
            articleContentPage.loadArticle((ArticleDetail) param);
            switchPage(articleContentPage);
            updatePageState(articleContentPage);
        }
    }

    /**
     * Event 0 from the shake list passes its ShakeEvent to the shake detail page; back from there
     * returns to the list.
     */
    public void onShakeEvent(int event, Object param){
        if (event == 0) {
            ShakeEvent data = (ShakeEvent)param;
            shakeEventContentPage.setEvent(data);
            switchPage(shakeEventContentPage);
        }
    }

    /**
     * Receives the shake detail page's events (see onPageEvent). Event 0 passes the ShakeEvent on
     * to the shake action page, whose bar state also hides the tabs.
     */
    public void onShakeEventAction(int event, Object param){
        if (event == 0) {
            ShakeEvent shakeEvent = (ShakeEvent)param;
            shakeEventActionPage.setEvent(shakeEvent);
            switchPage(shakeEventActionPage);
        }
    }

    /**
     * item.type picks the target. 1 starts PostMainActivity as a separate activity and leaves the
     * pages as they are. 2 loads the item into the activity detail page. Any other type is
     * ignored.
     */
    public void onActivityAreaEvent(int event, Object param){
        if (event == 0) {
            ActivityItem item = (ActivityItem)param;
            switch (item.type) {
                case 1:
                    // The intent carries no extras, so the item itself is not passed to
                    // PostMainActivity.
                    Intent intent = new Intent(getActivity(), PostMainActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    activityAreaContentPage.loadDetail(item);
                    switchPage(activityAreaContentPage);
                    break;
            }
        }
    }

    /**
     * Re-applies the current page's bar state first. The profile step runs only when
     * getLoginType() is not 0, the user information page is showing and a profile is cached. It
     * shows the cached profile at once, then fetches a fresh one with the cached token.
     */
    @Override
    public void refresh() {
        updatePageState(currentPage);
        if (MainApplication.instance.getLoginType()!= 0) {
            if(currentPage == userInformationPage) {

                if (MainApplication.instance.getProfile() != null) {
                    userInformationPage.showProfile(MainApplication.instance.getProfile());
                    UserRequests.fetchProfile(new ResponseListener<Profile>() {
                        @Override
                        public void onSuccess(Profile profile) {
                            // The fetched profile is only stored in MainApplication; the page
                            // shows it the next time refresh passes these checks.
                            MainApplication.instance.setProfile(profile);
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    }, MainApplication.instance.getProfile().token);
                }
            }
        }
    }
}
