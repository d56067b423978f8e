/*
 * Robolectric tests of the Topics tab, item 1 of MainActivity's pager, which holds its own
 * ViewPager of category pages, each with a new-article list, a hot-article list, a load-more view
 * and a sub-category strip. The start helper waits until there is one category tab for each entry
 * of the server's categories array. The topic and category helpers reach views of the tab and of
 * one category page, and titles keeps only type 0 rows. Server data is removed and put back
 * mid-test to force a failed request and then a retry.
 */
package com.nortafen.topic;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.topic.main.model.TopicContent;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Topics tab: its category tabs, a category's lists and sub-categories, the drawer's jump. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    /**
     * Gives each test the backend whose data these tests change through Await.server().
     */
    @Rule
    public final TestRule serving = Await.serving();

    private MainActivity activity;

    /** MainActivity, once the Topics tab has a tab for each of the server's categories. */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the tab count equals the server's category count, so later index lookups of
        // category pages are in range.
        Await.until(() -> ((TabLayout) topic(R.id.tabs)).getTabCount() == server().data.getJSONArray("categories").length());
    }

    private <T extends View> T topic(int id) {
        return (T) MainActivity.pagerAdapter.getItem(1).getView().findViewById(id);
    }

    /** A view of the category page at index. */
    private <T extends View> T category(int index, int id) {
        // A category page is the inner ViewPager adapter's fragment at that index; its view exists
        // only once that page has been created.
        Fragment page = ((FragmentPagerAdapter) ((ViewPager) topic(R.id.viewpager)).getAdapter()).getItem(index);
        return (T) page.getView().findViewById(id);
    }

    /** The titles of a category page's list, ad rows left out. */
    private List<String> titles(int index, int list) {
        // Only type 0 rows carry article titles; rows of any other type are skipped, so the sizes
        // below count articles alone.
        List<String> titles = new ArrayList<>();
        ListView view = category(index, list);
        for (int row = 0; row < view.getAdapter().getCount(); row++)
            if (((TopicContent) view.getItemAtPosition(row)).type == 0)
                titles.add(((TopicContent) view.getItemAtPosition(row)).article.title);
        return titles;
    }

    /**
     * The new-list titles of sub-category 彩妝 of category 2, expected by both the strip tap and the
     * drawer jump.
     */
    private static final List<String> MAKEUP = Arrays.asList("咖啡廳巡禮", "居家收納小技巧", "平價唇膏大評比");

    @Test
    public void categoryPageSubCategoriesAndLoadMore() throws Exception {
        start();
        ((TabLayout) activity.findViewById(R.id.tab_base)).getTabAt(1).select();
        // The first page of each list holds five articles.
        Await.until(() -> titles(0, R.id.listview_topic_new_article).size() == 5
                && titles(0, R.id.listview_topic_hot_article).size() == 5);
        assertEquals("咖啡廳巡禮", titles(0, R.id.listview_topic_new_article).get(0));
        assertEquals("秋冬流行色彩搭配", titles(0, R.id.listview_topic_hot_article).get(0));
        assertEquals(5, ((ListView) category(0, R.id.listview_topic_hot_article)).getCount()); // told as the rows come
        // The next page fails once; the next tap asks for it again.
        JSONArray articles = (JSONArray) server().data.remove("articles");
        category(0, R.id.textview_load_more).performClick();
        Await.quiet();
        server().data.put("articles", articles);
        category(0, R.id.textview_load_more).performClick();
        Await.until(() -> titles(0, R.id.listview_topic_new_article).size() == 10);

        ((TabLayout) topic(R.id.tabs)).getTabAt(2).select();
        // Selecting category 2 first shows its default sub-category's three new articles.
        Await.until(() -> titles(2, R.id.listview_topic_new_article).equals(Arrays.asList("手作甜點食譜", "通勤穿搭三原則", "保濕精華實測心得")));
        RecyclerView strip = category(2, R.id.recycler_topic_sub_cate);
        // Strip child 1 is 彩妝; child 0 is the sub-category already shown.
        assertEquals("彩妝", ((TextView) strip.getChildAt(1).findViewById(R.id.text_sub_title)).getText().toString());
        strip.getChildAt(0).performClick(); // 保養 again, then 彩妝 before 保養's pages are in: 彩妝's rows alone show
        strip.getChildAt(1).performClick();
        // Only 彩妝's rows may remain once both taps' loads settle: three new titles and three hot
        // rows.
        Await.until(() -> titles(2, R.id.listview_topic_new_article).equals(MAKEUP)
                && titles(2, R.id.listview_topic_hot_article).size() == 3);

        ListView list = category(2, R.id.listview_topic_new_article);
        // Tapping a row opens the article page inside the Topics tab's view, not the Home tab's.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View article = topic(R.id.switchview_article_content);
        Await.until(() -> ((TextView) article.findViewById(R.id.textview_article_title)).getText().toString().equals("咖啡廳巡禮"));
        assertEquals(View.VISIBLE, article.getVisibility());
    }

    @Test
    public void failedCategoriesAreAskedForAgain() throws Exception {
        // Taken away before the activity is built, so the first categories request fails and the
        // retry toast shows.
        JSONArray categories = (JSONArray) server().data.remove("categories");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.quiet();
        assertEquals(activity.getString(R.string.no_network_retry), ShadowToast.getTextOfLatestToast());
        server().data.put("categories", categories);
        // What the reply button of today's missions does: the Topics tab at its first category.
        MainActivity.selectPage(1);
        MainActivity.pagerAdapter.getTopicFragment().scrollMain(0, 0);
        Await.until(() -> ((TabLayout) topic(R.id.tabs)).getTabCount() == categories.length());
    }

    @Test
    public void drawerJumpSelectsCategoryAndSubCategory() throws Exception {
        start();
        // What the drawer's shortcut menu does for its entry of sub-category 1 of category 2.
        MainActivity.selectPage(1);
        // scrollMain(2, 1) selects category page 2 and its sub-category 1, which must load 彩妝's
        // lists.
        MainActivity.pagerAdapter.getTopicFragment().scrollMain(2, 1);
        Await.until(() -> ((ViewPager) topic(R.id.viewpager)).getCurrentItem() == 2
                && titles(2, R.id.listview_topic_new_article).equals(MAKEUP)
                && titles(2, R.id.listview_topic_hot_article).size() == 3);
        RecyclerView strip = category(2, R.id.recycler_topic_sub_cate);
        // The chosen sub-category's title is drawn bold, which marks it as selected in the strip.
        TextView selected = (TextView) strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_sub_title);
        assertEquals("彩妝", selected.getText().toString());
        assertEquals(Typeface.BOLD, selected.getTypeface().getStyle());
    }
}
