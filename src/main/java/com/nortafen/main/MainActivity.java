/*
 * Hosts the tabbed main screen: a pager whose pages all stay loaded, a drawer with a shortcut menu
 * and tags, a toggleable shortcut panel and an unread badge on the fifth tab. When online,
 * onCreate re-logs in from the stored login type, then builds the toolbar, views, drawer, tab
 * icons, tab listener and tags in that order. Several views and the pager adapter live in static
 * fields so that static helpers such as refreshNotifyBadge, selectPage and hideShortcutPanel can
 * be called from other classes. Those helpers work only after onCreate has bound the views.
 */
package com.nortafen.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.LoginActivity;
import com.nortafen.login.UserInfoService;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.main.pager.MainPagerAdapter;
import com.nortafen.main.tag.adapter.TagPresenter;
import com.nortafen.main.tag.model.FlowLayout;
import com.nortafen.network.ResponseCallback;
import com.nortafen.network.ResponseListener;
import com.nortafen.post.PostMainActivity;
import com.nortafen.setting.SettingActivity;
import com.nortafen.user.UserFragment;
import com.nortafen.user.view.CaptureActivity;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.Refreshable;
import com.nortafen.util.screen.ScreenCapture;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so that static helpers and other classes can reach the pager, adapter and tab views
     * (UserRequests calls refreshNotifyBadge). They stay null until bindViews and setupTabIcons
     * run, and each new instance overwrites them.
     */
    public static NonSwipeViewPager viewPager;
    public static MainPagerAdapter pagerAdapter;
    public static View toolbarView, notifyTabView;
    public ProgressDialog progressDialog;
    private static RelativeLayout shortcutLayout;
    private RelativeLayout toolbarLayout;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TabLayout tabLayout;
    private TagPresenter tagPresenter;
    private ImageButton editorButton, settingButton, shortcutButton;
    private ListView naviListView;
    /**
     * Handed to MainPagerAdapter in bindViews so pages can hide or show the toolbar, shortcut
     * button and tabs; showAll and hideAll just combine the two pairs.
     */
    private VisibilityListener visibilityListener = new VisibilityListener() {
        @Override
        public void hideToolbarAndShortcut() {
            toolbarLayout.setVisibility(View.GONE);
            shortcutButton.setVisibility(View.GONE);
        }

        @Override
        public void showToolbarAndShortcut() {
            toolbarLayout.setVisibility(View.VISIBLE);
            shortcutButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideTabs() {
            tabLayout.setVisibility(View.GONE);
        }

        @Override
        public void showTabs() {
            tabLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void showAll() {
            showToolbarAndShortcut();
            showTabs();
        }

        @Override
        public void hideAll() {
            hideToolbarAndShortcut();
            hideTabs();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only the online path binds views. Offline, only the toolbar is set up and a dialog whose
        // button finishes the activity is shown, so drawerLayout, the pager fields and the tab
        // views stay unset.
        if (Analytics.isNetworkAvailable(this)) {
            // restoreSession only queues requests; their success callbacks refresh the badge
            // through notifyTabView, which setupTabIcons assigns further down.
            restoreSession();
            // setupToolbar comes first because setupDrawer attaches the drawer toggle to this
            // toolbar.
            setupToolbar();
            // bindViews must precede setupDrawer, which passes pagerAdapter and naviListView to
            // ShortcutMenu. It must also precede setupTabIcons, whose tabs come from
            // setupWithViewPager.
            bindViews();
            setupDrawer();
            setupTabIcons();
            setupTabListener();
            setupTags();
        } else {
            setupToolbar();
            final MessageDialog messageDialog = new MessageDialog(this, R.string.no_network, R.string.dialog_positive);
            messageDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            messageDialog.show(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void restoreSession() {
        // Any login type other than 1 or 2, such as 0 after a failed login, starts no request and
        // leaves the user logged out.
        if (MainApplication.instance.getLoginType() == 1) { //email
            login(MainApplication.instance.getEmail(), MainApplication.instance.getPassword());
        } else if (MainApplication.instance.getLoginType() == 2) //facebook
            loginWithFacebook();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);

        //set drawer width
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        LinearLayout drawerView = (LinearLayout) findViewById(R.id.drawer_view);
        ViewGroup.LayoutParams layoutParams = drawerView.getLayoutParams();
        // On a 1080 px wide screen the drawer is 756 px; the int cast drops any fraction, so a
        // 1081 px screen also gives 756.
        layoutParams.width = width;
        drawerView.setLayoutParams(layoutParams);

        ShortcutMenu shortcutMenu = new ShortcutMenu(this, drawerLayout, pagerAdapter, naviListView);
        shortcutMenu.loadShortcuts();
    }

    private void bindViews() {
        toolbarView = findViewById(R.id.toolbar);
        shortcutLayout = (RelativeLayout) findViewById(R.id.layout_shortcut);
        editorButton = (ImageButton) findViewById(R.id.btn_editor);
        settingButton = (ImageButton) findViewById(R.id.btn_setting);
        shortcutButton = (ImageButton) findViewById(R.id.btn_shortcut);
        naviListView = (ListView) findViewById(R.id.listView_navi_list);
        editorButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        shortcutButton.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_base);
        viewPager = (NonSwipeViewPager) findViewById(R.id.viewpager_container);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), viewPager, visibilityListener);
        viewPager.setAdapter(pagerAdapter);
        // A limit of getCount() - 1 keeps every page alive: with five pages the limit is 4, so no
        // page is dropped when switching tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupTabIcons() {
        // One icon per tab, indexed by tab position, so the adapter must supply no more than five
        // pages or the loop below reads past the array.
        int[] tabIcons = {
                R.drawable.icon_tab1,
                R.drawable.icon_tab2,
                R.drawable.icon_tab3,
                R.drawable.icon_tab4,
                R.drawable.icon_tab5
        };

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = getLayoutInflater().inflate(R.layout.custom_tab_view, null);
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
            icon.setImageResource(tabIcons[i]);
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                tab.setCustomView(tabView);
                // Tab 0 is the initial selection, so its custom view is marked selected by hand;
                // tab 4's view is kept in notifyTabView for the badge.
                switch (i) {
                    case 0:
                        tab.getCustomView().setSelected(true);
                        break;
                    case 4:
                        notifyTabView = tabView;
                        break;
                }
            }
        }
    }

    /**
     * Sums the four unread counts of the stored profile. For example, messages "3", had replies
     * "1", friends "90" and topics "5" give 99, a two-character label that gets bg_tab_notify1;
     * 100 or more has three characters and gets bg_tab_notify2. A zero total, or no profile,
     * clears the text and background. Each count goes through Integer.parseInt, so a null or
     * non-numeric value throws NumberFormatException, and notifyTabView must already be set.
     */
    public static void refreshNotifyBadge() {
        TextView notifyTextView = (TextView) notifyTabView.findViewById(R.id.tab_notify);
        if (MainApplication.instance.getProfile() != null) {
            Profile profile = MainApplication.instance.getProfile();
            int count = Integer.parseInt(profile.messages) + Integer.parseInt(profile.hadReplies) + Integer.parseInt(profile.friends);
            count += Integer.parseInt(profile.topics);
            if (count != 0) {
                notifyTextView.setText(String.valueOf(count));
                if (notifyTextView.getText().length() < 3)
                    notifyTextView.setBackgroundResource(R.drawable.bg_tab_notify1);
                else
                    notifyTextView.setBackgroundResource(R.drawable.bg_tab_notify2);
            } else {
                notifyTextView.setText("");
                notifyTextView.setBackgroundResource(0);
            }
        } else {
            notifyTextView.setText("");
            notifyTextView.setBackgroundResource(0);
        }
    }

    private void setupTabListener() {
        tabLayout.clearOnTabSelectedListeners(); // this listener alone moves the pager (showPage)
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab selection first closes the shortcut panel.
                hideShortcutPanel();
                switch (tab.getPosition()) {
                    case 0:
                        showPage(tab.getPosition());
                        Analytics.trackScreen("首頁");
                        break;
                    case 1:
                        showPage(tab.getPosition());
                        Analytics.trackScreen("頻道頁");
                        break;
                    case 2:
                        showPage(tab.getPosition());
                        Analytics.trackScreen("市調大隊頁");
                        break;
                    case 3:
                        showPage(tab.getPosition());
                        Analytics.trackScreen("搜尋頁");
                        break;
                    case 4:
                        // Without a login (type 0) or a stored profile, the fifth tab opens
                        // LoginActivity instead of its page, after capturing the screen into
                        // ScreenCapture.screenshot. The tab of the page still shown in the pager
                        // is then reselected, so the tab strip goes back to where the user was.
                        if (MainApplication.instance.getLoginType() == 0 || MainApplication.instance.getProfile() == null) {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            ScreenCapture.screenshot = ScreenCapture.captureScreen(MainActivity.this);
                            intent.putExtra("bitmap", "notLogin");
                            startActivity(intent);

                            TabLayout.Tab selectedTab = tabLayout.getTabAt(viewPager.getCurrentItem());
                            if (selectedTab != null) {
                                selectedTab.select();
                                showPage(selectedTab.getPosition());
                            }

                        } else {
                            showPage(tab.getPosition());
                            Analytics.trackScreen("個人中心頁");
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public static void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }

    private void setupTags() {
        tagPresenter = new TagPresenter(this, R.drawable.tag_solid);
        // Loads the tags under "index/shortcut"; choosing one passes it to the search fragment's
        // search view, closes the drawer and the panel, and switches the pager to page 3.
        tagPresenter.searchTags("index/shortcut");
        tagPresenter.setListener(new TagPresenter.TagListener() {
            @Override
            public void onTagSelected(String tag) {
                pagerAdapter.getSearchFragment().getSearchView().onTagSelected(tag);
                closeDrawer();
                hideShortcutPanel();
                selectPage(3);
            }
        });

        FlowLayout flowLayout = (FlowLayout) findViewById(R.id.tag_shortcut);
        // findViewById returns null when the layout has no such view, so the adapter and click
        // listener are attached only when it is found.
        if (flowLayout != null) {
            flowLayout.setAdapter(tagPresenter.getAdapter());
            flowLayout.setOnTagClickListener(tagPresenter);
        }
    }


    @Override
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.btn_editor:
                closeDrawer();
                intent = new Intent(this, PostMainActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_setting:
                closeDrawer();
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_shortcut:
                // Toggles the shortcut panel; only opening it is tracked and closes the drawer.
                if (shortcutLayout.getVisibility() == View.VISIBLE) {
                    shortcutLayout.setVisibility(View.GONE);
                } else {
                    Analytics.trackScreen("好用捷徑點擊LOGO");
                    shortcutLayout.setVisibility(View.VISIBLE);
                    closeDrawer();
                }
                break;
        }
    }

    public static void hideShortcutPanel() {
        if (shortcutLayout.getVisibility() == View.VISIBLE)
            shortcutLayout.setVisibility(View.GONE);
    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press is always consumed: it closes an open drawer, otherwise the current
        // page handles it through pagerAdapter.handleBack, so the activity is never finished from
        // here. Held-key repeats and all other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
                return true;
            } else
                pagerAdapter.handleBack(viewPager.getCurrentItem());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves the pager, then lets a Refreshable page refresh itself; any other page gets the
     * toolbar, shortcut button and tabs shown again, since a page may have hidden them. On page 4
     * the settings button replaces the editor button.
     */
    private void showPage(int position) {
        viewPager.setCurrentItem(position);
        Fragment fragment = ((MainPagerAdapter) viewPager.getAdapter()).getItem(position);
        if (fragment instanceof Refreshable)
            ((Refreshable) fragment).refresh();
        else
            visibilityListener.showAll();

        if (position == 4) {
            editorButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
        } else {
            editorButton.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.GONE);
        }
    }

    public static void refreshUserFragment() {
        // Assumes the adapter's page 4 is a UserFragment; any other type throws
        // ClassCastException.
        UserFragment userFragment = (UserFragment) pagerAdapter.getItem(4);
        userFragment.refreshShakeEvent();
    }

    public interface VisibilityListener {
        public void hideToolbarAndShortcut();

        public void showToolbarAndShortcut();

        public void hideTabs();

        public void showTabs();

        public void showAll();

        public void hideAll();
    }

    public void login(String email, String password) {
        // This map becomes the JSON body in UserRequests.loginNormal.
        Map params = new HashMap();
        params.put("email", email);
        params.put("password", password);
        showProgress();
        MainApplication.instance.addToRequestQueue(
                UserRequests.loginNormal(params, new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        Profile profile = (Profile) response;
                        MainApplication.instance.setProfile(profile);
                        MainActivity.refreshNotifyBadge();
                        startService(new Intent(MainActivity.this, UserInfoService.class));
                        hideProgress();
                    }

                    @Override
                    public void onError(Object error) {
                        hideProgress();
                        Log.d("debug", error.toString());
                    }
                }));
    }

    public void loginWithFacebook() {
        // Rebuilds the Facebook login from the email, id and name kept in MainApplication, sending
        // an empty cover.
        Map params = new HashMap();
        params.put("email", MainApplication.instance.getEmail());
        params.put("facebook_id", MainApplication.instance.getId());
        params.put("nickname", MainApplication.instance.getName());
        params.put("cover", "");
        showProgress();
        MainApplication.instance.addToRequestQueue(
                UserRequests.loginFacebook(params, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        Profile profile = (Profile) response;
                        MainApplication.instance.setProfile(profile);
                        MainActivity.refreshNotifyBadge();
                        hideProgress();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                        Log.d("debug", error.toString());
                    }
                }));
    }

    /**
     * Creates the non-cancelable dialog once and reuses it. hideProgress only cancels it, so later
     * calls show the same instance again.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.prgressdialog_content));
            progressDialog.setCancelable(false);
        } else
            progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.cancel();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled: a granted first permission opens CaptureActivity, while
        // a denial or an empty result shows a toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivity(intent);
                } else
                    Toast.makeText(MainActivity.this, R.string.qr_scan_openpermission, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
