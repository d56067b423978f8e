/*
 * Fills the navigation drawer's shortcut list with topic categories fetched from the server,
 * followed by fixed community and member link groups built from string resources. loadShortcuts
 * queues the request, and on success buildShortcuts turns each category into a header row plus one
 * row per subcategory, then appends the static groups. A click on a topic row closes the drawer,
 * switches to page 1 and scrolls the topic fragment. A row with a link opens a web view, and one
 * other row opens the score introduction screen.
 */
package com.nortafen.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.WebViewActivity;
import com.nortafen.main.pager.MainPagerAdapter;
import com.nortafen.network.ResponseListener;
import com.nortafen.shortcut.ShortcutAdapter;
import com.nortafen.shortcut.ShortcutVO;
import com.nortafen.topic.main.model.TopicCategory;
import com.nortafen.topic.main.model.TopicRequests;
import com.nortafen.user.view.GScoreIntroduction;

import java.util.ArrayList;

/**
 * Handle the shortcut
 */
public class ShortcutMenu {
    private Context context;
    private DrawerLayout drawerLayout;
    private ListView shortcutList;
    private MainPagerAdapter pagerAdapter;

    public ShortcutMenu(Context context, DrawerLayout drawerLayout, MainPagerAdapter adapter, ListView shortcutList) {
        this.context = context;
        this.drawerLayout = drawerLayout;
        this.pagerAdapter = adapter;
        this.shortcutList = shortcutList;
    }

    /**
     * Load shortcuts with categories from server
     */
    public void loadShortcuts() {
        // Nothing is built until this request succeeds; the list gets its adapter and click
        // listener only inside the success callback.
        MainApplication.instance.addToRequestQueue(TopicRequests.fetchTopicCategories(new ResponseListener<ArrayList<TopicCategory>>() {
            @Override
            public void onSuccess(ArrayList<TopicCategory> data) {
                buildShortcuts(data);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        }));
    }

    /**
     * Rows are ordered with server categories first, then the community group, then the member
     * group. Clicks are resolved by position in this same list, so the adapter and the listener
     * must share it.
     */
    private void buildShortcuts(ArrayList<TopicCategory> categories) {
        // Set the static shortcuts
        ArrayList<ShortcutVO> shortcuts = new ArrayList<>();

        // Import community links
        int[] community = new int[]{
                R.string.shortcut_community_title,
                R.string.shortcut_community_item1,
                R.string.shortcut_community_item2,
                R.string.shortcut_community_item3
        };

        int[] communityUrl = new int[]{
                R.string.url_community_title,
                R.string.url_community_item1,
                R.string.url_community_item2,
                R.string.url_community_item3
        };

        int[] member = new int[]{
                R.string.shortcut_member_title,
                R.string.shortcut_member_item1,
                R.string.shortcut_member_item2,
                R.string.shortcut_member_item3
        };

        // Pairs by index with member, so both arrays must keep the same length for buildItems.
        int[] memberUrl = new int[]{
                R.string.url_community_title,
                R.string.url_community_title,
                R.string.url_member_item2,
                R.string.url_member_item3
        };

        // Starts at index 1, so the first category is not listed. Each header's colorCode is its
        // index i; for example, three categories give headers with colorCode 1 and 2.
        for (int i = 1; i < categories.size(); i++) {
            TopicCategory category = categories.get(i);

            // Push main category
            switch (category.name) {
                // Only these three names get an English suffix, and the new name is written back
                // into the category object. Any other name is shown as the server sent it.
                case "流行":
                    category.name = "流行 Fashion";
                    break;
                case "美妝":
                    category.name = "美妝 Beauty";
                    break;
                case "生活":
                    category.name = "生活 Life";
                    break;
            }
            shortcuts.add(createCategoryItem(category.name, i, ""));

            // Push sub categories
            for (int j = 0; j < category.subCategories.size(); j++) {
                // Subcategory rows carry the parent category's id as colorCode and their index j
                // as order, and the click handler passes both to scrollMain.
                shortcuts.add(createEntryItem(category.subCategories.get(j).name, category.id, j, ""));
            }
        }

        // Push in community links
        shortcuts.addAll(buildItems(community, -1, communityUrl));
        // The community group above and this member group use the negative colors -1 and -2, which
        // keep them out of the topic-scroll branch of the click handler.
        shortcuts.addAll(buildItems(member, -2, memberUrl));

        ShortcutAdapter adapter = new ShortcutAdapter(context, shortcuts);
        shortcutList.setAdapter(adapter);
        shortcutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ShortcutVO vo = shortcuts.get(position);
                // Branches are tried in order. A positive colorCode means a topic row; otherwise a
                // non-empty link opens a web view; otherwise the title is compared with the first
                // member entry's text. A row that matches none of these does nothing and leaves
                // the drawer open.
                if (vo.colorCode > 0) {
                    drawerLayout.closeDrawers();
                    MainActivity.selectPage(1);
                    pagerAdapter.getTopicFragment().scrollMain(vo.colorCode, vo.order);
                } else if (!vo.link.equals("")) {
                    drawerLayout.closeDrawers();
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", vo.link).putExtra("title", vo.title));
                } else if (vo.title.equals(context.getString(member[1]))) {
                    drawerLayout.closeDrawers();
                    context.startActivity(new Intent(context, GScoreIntroduction.class));
                }
            }
        });
    }

    /**
     * Header rows are type 0, and the order field is not set here.
     */
    private ShortcutVO createCategoryItem(String title, int color, String url) {
        ShortcutVO vo = new ShortcutVO();
        vo.type = 0;
        vo.title = title;
        vo.colorCode = color;
        vo.link = url;

        return vo;
    }

    /**
     * Entry rows are type 1 and, unlike headers, carry an order index.
     */
    private ShortcutVO createEntryItem(String title, int color, int order, String url) {
        ShortcutVO vo = new ShortcutVO();
        vo.type = 1;
        vo.title = title;
        vo.order = order;
        vo.colorCode = color;
        vo.link = url;

        return vo;
    }

    /**
     * The first id becomes the header and the rest become entries with order i-1. For example, 4
     * ids give 1 header and entries with orders 0, 1 and 2. The urls array must be at least as
     * long as titles.
     */
    private ArrayList<ShortcutVO> buildItems(int[] titles, int color, int[] urls) {
        ArrayList<ShortcutVO> items = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            String title = context.getString(titles[i]);
            String url = context.getString(urls[i]);
            ShortcutVO vo;
            if (i == 0) {
                vo = createCategoryItem(title, color, url);
            } else {
                vo = createEntryItem(title, color, i - 1, url);
            }
            items.add(vo);
        }

        return items;
    }
}
