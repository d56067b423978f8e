/*
 * Drives the main screen under Robolectric against the server run by the Await rule. It covers the
 * five-tab layout, the home feed built from the server's seed data, the no-network dialog,
 * restored logins with the Me tab's unread badge, the guest login screen, the navigation drawer,
 * the shortcut tag panel and back-key routing. Each test builds its own activity and waits with
 * Await.until for asynchronous results before asserting. Tabs are switched through tap and back
 * presses are sent through back. Several checks read the static MainActivity.viewPager, which
 * reflects whichever activity instance last moved it.
 */
package com.nortafen.main;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.home.model.HomeContent;
import com.nortafen.login.LoginActivity;
import com.nortafen.login.WebViewActivity;
import com.nortafen.main.tag.model.FlowLayout;
import com.nortafen.post.PostMainActivity;
import com.nortafen.shortcut.ShortcutVO;
import com.nortafen.user.view.GScoreIntroduction;
import com.nortafen.util.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric runs activities, views, dialogs and system services on the JVM, so no device is
 * needed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tests reach this rule's server through the static server() import, reading its seed data
     * and its log of received requests.
     */
    @Rule
    public final TestRule serving = Await.serving();

    @Test
    public void startsWithFiveTabsAndTheServersHomeFeed() throws Exception {
        // setup() takes the activity through create, start and resume to visible, so its views
        // exist and its first loads have begun.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) activity.findViewById(R.id.listView_home);
        List<String> titles = new ArrayList<>();
        // The feed arrives asynchronously, so the adapter is scanned inside the wait, and only
        // HomeContent rows of kind 0 are taken as articles. The lambda returns as soon as one scan
        // finds any article, so titles holds exactly one scan's rows. An empty scan adds nothing,
        // so repeated scans cannot duplicate entries.
        Await.until(() -> {
            Adapter rows = home.getAdapter();
            for (int row = 0; row < rows.getCount(); row++)
                if (rows.getItem(row) instanceof HomeContent && ((HomeContent) rows.getItem(row)).kind == 0)
                    titles.add(((HomeContent) rows.getItem(row)).article.title);
            return !titles.isEmpty();
        });
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tab_base)).getTabCount());
        // The seed's home array is compared position by position, so the feed must show exactly
        // ten articles in the server's order. For example, titles.get(0) must equal the first seed
        // entry's article_title.
        JSONArray seed = server().data.getJSONArray("home");
        assertEquals(10, titles.size());
        for (int i = 0; i < titles.size(); i++)
            assertEquals(seed.getJSONObject(i).getString("article_title"), titles.get(i));

        // getNextStartedActivity reads the intent that Robolectric recorded for the editor button,
        // rather than launching the post screen.
        activity.findViewById(R.id.btn_editor).performClick();
        assertEquals(PostMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheDialogsButtonClosesTheApp() throws Exception {
        // The active network is cleared before the activity is built, so its start-up check
        // already sees no connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getCurrent gives the dialog now showing, and its message must be the no_network string.
        MessageDialog dialog = MessageDialog.getCurrent();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_network),
                ((TextView) dialog.findViewById(R.id.text_alertdialog_message)).getText().toString());

        // An empty log shows that no request reached the server while offline.
        assertTrue(server().log.isEmpty());

        // The positive button finishes the activity instead of retrying.
        dialog.getPositiveButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedLoginIsRestoredAndTheMeTabShowsTheUnreadSum() throws Exception {
        // Tab 4 is the Me tab, and its custom view carries the tab_notify badge.
        MainActivity activity = Await.loggedIn();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_base);
        TextView badge = (TextView) tabs.getTabAt(4).getCustomView().findViewById(R.id.tab_notify);
        assertEquals(1001, MainApplication.instance.getProfile().memberId);
        // the seed member has 2 messages, 3 replies, 1 friend request and 0 topics
        assertEquals("6", badge.getText().toString());
        // A non-zero sum also gives the badge a background.
        assertNotNull(badge.getBackground());

        // The counts are changed in the server's first account, then login is repeated with the
        // saved e-mail and password so the profile is fetched again. The wait ends once the
        // profile's messages reads "0".
        JSONObject counts = server().data.getJSONArray("accounts").getJSONObject(0).getJSONObject("notification");
        for (String key : new String[]{"messages", "had_replies", "friends"}) counts.put(key, "0");
        activity.login(MainApplication.instance.getEmail(), MainApplication.instance.getPassword());
        Await.until(() -> MainApplication.instance.getProfile().messages.equals("0"));
        // With every count at 0, the badge shows empty text and no background rather than "0".
        assertEquals("", badge.getText().toString());
        assertNull(badge.getBackground());
    }

    @Test
    public void savedFacebookLoginIsRestoredAtStart() throws Exception {
        // The first account gets a facebook_id, and the app is given login type 2 with that id
        // before the activity is built, so start-up restores this login rather than an e-mail one.
        server().data.getJSONArray("accounts").getJSONObject(0).put("facebook_id", "fb-1001");
        MainApplication app = MainApplication.instance;
        app.setLoginType(2);
        app.setEmail("member@example.com");
        app.setId("fb-1001");
        app.setName("小明");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile is null until the restored login's response arrives.
        Await.until(() -> app.getProfile() != null);
        assertEquals(1001, app.getProfile().memberId);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_base);
        // The badge shows the same seed sum of 6 as an e-mail login does.
        assertEquals("6", ((TextView) tabs.getTabAt(4).getCustomView().findViewById(R.id.tab_notify)).getText().toString());
    }

    @Test
    public void guestTappingMeGetsTheLoginOverTheBlurredScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_base);
        // Tab 2 is chosen first so that a guest tapping Me (tab 4) can be shown to leave both the
        // pager and the tab strip on 2.
        tap(tabs, 2);
        tap(tabs, 4);
        // Await.next gives the LoginActivity started from the main screen, and its blurimage must
        // hold a bitmap.
        LoginActivity login = Await.next(activity, LoginActivity.class);
        assertTrue(((ImageView) login.findViewById(R.id.blurimage)).getDrawable() instanceof BitmapDrawable);
        // Nothing else was started after the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void drawerJumpsToTopicsAndOpensLinksAndTheGScorePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.navigation_drawer);
        ListView menu = (ListView) activity.findViewById(R.id.listView_navi_list);
        // The drawer's menu adapter is set asynchronously.
        Await.until(() -> menu.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            titles.add(((ShortcutVO) menu.getAdapter().getItem(i)).title);
        // The full list of menu titles in order. The indexOf lookups below depend on these titles.
        assertEquals(Arrays.asList("流行 Fashion", "穿搭", "配件", "美妝 Beauty", "保養", "彩妝", "生活 Life", "旅遊", "美食",
                "社群", "論壇", "粉絲專頁", "部落格", "會員", "G點數說明", "隱私權政策", "使用條款"), titles);

        // Passing false opens the drawer at once, without animation.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Picking this entry must close the drawer, move the main pager to tab 1 and move the
        // topic screen's inner pager to page 2.
        shadowOf(menu).performItemClick(titles.indexOf("彩妝"));
        ViewPager categories = (ViewPager) activity.findViewById(R.id.switchview_topic_main).findViewById(R.id.viewpager);
        Await.until(() -> {
            drawer.computeScroll(); // as each drawn frame does, moving the closing drawer on
            return !drawer.isDrawerOpen(Gravity.START) && categories.getCurrentItem() == 2;
        });
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_base)).getSelectedTabPosition());

        // The forum entry opens a WebViewActivity that loads url_community_item1.
        shadowOf(menu).performItemClick(titles.indexOf("論壇"));
        WebViewActivity forum = Await.next(activity, WebViewActivity.class);
        assertEquals(activity.getString(R.string.url_community_item1),
                shadowOf((WebView) forum.findViewById(R.id.webView)).getLastLoadedUrl());
        // This entry must start GScoreIntroduction.
        shadowOf(menu).performItemClick(titles.indexOf("G點數說明"));
        Await.next(activity, GScoreIntroduction.class);
    }

    @Test
    public void shortcutTagSearchesOnTheSearchTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shortcut button shows the tag panel.
        activity.findViewById(R.id.btn_shortcut).performClick();
        View panel = activity.findViewById(R.id.layout_shortcut);
        assertEquals(View.VISIBLE, panel.getVisibility());
        FlowLayout tags = (FlowLayout) activity.findViewById(R.id.tag_shortcut);
        // The wait ends when there is one chip per entry in the seed's index/shortcut tag list.
        JSONArray seed = server().data.getJSONObject("tags").getJSONArray("index/shortcut");
        Await.until(() -> tags.getChildCount() == seed.length());
        // The third chip shows the third seed name, so the chips keep the seed's order.
        String tag = seed.getJSONObject(2).getString("name");
        assertEquals(tag, ((TextView) tags.getChildAt(2).findViewById(R.id.tv_tag)).getText().toString());

        // Tapping a chip must hide the panel, switch to tab 3, put the tag in the search box and
        // request page 1 for it.
        tags.getChildAt(2).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_base)).getSelectedTabPosition());
        assertEquals(tag, ((EditText) activity.findViewById(R.id.edit_search)).getText().toString());
        // Log lines start with the method and path followed by a space. The space after /1
        // therefore pins the match to page 1 of exactly this keyword.
        Await.until(() -> server().log.contains("GET /ares/search/keyword/" + tag + "/1 "));
    }

    @Test
    public void backKeyGoesToTheTabsOwnHandlingAndMarketLoadsItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_base);
        // Showing tab 2 loads the market page, and the shadow reports the last URL given to the
        // WebView.
        tap(tabs, 2);
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        WebView market = (WebView) activity.findViewById(R.id.webView_market);
        assertEquals("http://report.example/topic_list_app.php", shadowOf(market).getLastLoadedUrl());
        // On tab 2, back returns to tab 0 instead of leaving the app.
        back(activity);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());

        tap(tabs, 3);
        EditText keyword = (EditText) activity.findViewById(R.id.edit_search);
        keyword.setText("保濕");
        // The IME search action runs the search, and the results view becomes visible once the
        // results arrive.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = activity.findViewById(R.id.switchView_search_result_view);
        Await.until(() -> results.getVisibility() == View.VISIBLE);
        // The first back only hides the results and stays on tab 3. The next back returns to tab
        // 0.
        back(activity);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        back(activity);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());

        // On tab 0, back finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyStillRoutesAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap((TabLayout) controller.get().findViewById(R.id.tab_base), 2);
        // recreate() destroys and rebuilds the activity. The static pager still points at 2, and
        // back must reach the tab's handling in the new instance.
        MainActivity activity = controller.recreate().get();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        back(activity);
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
    }

    /**
     * The custom view's parent is the tab's own view, so clicking it runs the tab strip's click
     * handling as a touch would.
     */
    private static void tap(TabLayout tabs, int position) {
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
    }

    /**
     * Only an ACTION_DOWN is dispatched and no ACTION_UP follows, so these tests rely on the
     * activity reacting to key down.
     */
    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
