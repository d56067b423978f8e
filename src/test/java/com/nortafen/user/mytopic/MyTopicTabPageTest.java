/*
 * Robolectric tests of the Me tab's topic page, a ViewPager whose tab 0 lists collects, tab 1 the
 * member's posts and tab 2 drafts, each in a list with a footer row. The list helper waits until a
 * tab's list holds an exact number of rows plus that footer. The tests add data to the server,
 * open the page, then check row contents, swipe-delete with confirmation, paging on scroll, a
 * reload while page 2 is loading, and picture slots cleared when a row is reused for another
 * article.
 */
package com.nortafen.user.mytopic;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.post.ArticleEditActivity;
import com.nortafen.server.Server;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.user.messagelist.MyTopicListFragment;
import com.nortafen.util.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyTopicTabPageTest {

    @Rule
    public final TestRule serving = Await.serving();

    /**
     * The member's posts, one opened and collected on the article page; the collect listed and
     * swiped away; a draft opened in the editor and deleted.
     */
    @Test
    public void postsCollectsAndDrafts() throws Exception {
        // The draft must be added before the page opens so that the first drafts load lists it.
        JSONArray drafts = server().data.getJSONArray("drafts");
        drafts.put(new JSONObject().put("draft_id", 1).put("member_id", 1001).put("article_title", "未完成的遊記")
                .put("updated_at", "2026-11-01 10:00:00")
                .put("content", new JSONArray().put(new JSONObject().put("type", "content").put("content", "第一天"))));
        MainActivity activity = Await.meTab();
        activity.findViewById(R.id.topic).performClick();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewpager_mytopic);

        // Six posts, so the list counts seven with its footer.
        ListView posts = list(tabs, 1, 6);
        assertEquals("冬季保養重點", ((ArticleCard) posts.getItemAtPosition(0)).title);

        ListView draftList = list(tabs, 2, 1);
        // The edit icon of the draft row starts ArticleEditActivity, which loads the draft's title
        // into its field.
        draftList.getChildAt(0).findViewById(R.id.imageview_edit_draft).performClick();
        ArticleEditActivity editor = Await.next(activity, ArticleEditActivity.class);
        Await.until(() -> "未完成的遊記".equals(((EditText) editor.findViewById(R.id.edit_title)).getText().toString()));
        ((SwipeLayout) draftList.getChildAt(0)).open(false);
        draftList.getChildAt(0).findViewById(R.id.imageview_delete).performClick();
        MessageDialog.getCurrent().getPositiveButton().performClick();
        Await.until(() -> drafts.length() == 0 && draftList.getAdapter().getCount() == 1);

        // Opening post 0 shows the article page in the Me tab's view; collecting it adds one row
        // on the server.
        posts.performItemClick(posts.getChildAt(0), 0, 0);
        View article = MainActivity.pagerAdapter.getItem(4).getView().findViewById(R.id.switchview_article_content);
        Await.until(() -> article.getVisibility() == View.VISIBLE);
        article.findViewById(R.id.imageview_collect).performClick();
        JSONArray collects = server().data.getJSONArray("collects");
        Await.until(() -> collects.length() == 1);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After back, the collects tab lists the new collect, article 110; deleting it follows the
        // same swipe, tap and confirm order as the draft.
        ListView collected = list(tabs, 0, 1);
        assertEquals(110, ((ArticleCard) collected.getItemAtPosition(0)).articleId);
        ((SwipeLayout) collected.getChildAt(0)).open(false);
        collected.getChildAt(0).findViewById(R.id.imageview_delete).performClick();
        MessageDialog.getCurrent().getPositiveButton().performClick();
        Await.until(() -> collects.length() == 0 && collected.getAdapter().getCount() == 1);
    }

    /** Scrolling to the end of the member's posts loads their next page. */
    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        JSONArray articles = server().data.getJSONArray("articles");
        // Five copies of post 0 with ids 120 to 124 make 11 posts, one more than a first page of
        // 10.
        for (int id = 120; id < 125; id++)
            articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("article_id", id));
        MainActivity activity = Await.meTab();
        activity.findViewById(R.id.topic).performClick();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewpager_mytopic);
        tabs.setCurrentItem(1);
        ListView posts = list(tabs, 1, 10);
        // getCount includes the footer, so getCount() minus 2 is the last post row; reaching it
        // asks for page 2, which brings the count to 11.
        posts.setSelection(posts.getCount() - 2);
        list(tabs, 1, 11);
    }

    /** A pull to refresh while the next page is on its way shows page 1 again, on each tab. */
    @Test
    public void refreshWhileTheNextPageLoads() throws Exception {
        JSONArray articles = server().data.getJSONArray("articles"), collects = server().data.getJSONArray("collects");
        // one row more than each list's first page: 11 posts, 6 collects, 11 drafts
        collects.put(Server.json("member_id", 1001, "article_id", 100, "article_type", "forum"));
        for (int id = 120; id < 131; id++) {
            if (id < 125) {
                articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("article_id", id));
                collects.put(Server.json("member_id", 1001, "article_id", id, "article_type", "forum"));
            }
            server().data.getJSONArray("drafts").put(Server.json("draft_id", id, "member_id", 1001,
                    "article_title", "草稿", "updated_at", "2026-11-01 10:00:00"));
        }
        MainActivity activity = Await.meTab();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewpager_mytopic);
        // The request path texts of each tab's page 2, in tab order: collects, posts, drafts.
        String[] nextPages = {"user/collect/2", "member_article_list_include_nick/2", "draft_list/2"};
        Set<Integer> pulled = new HashSet<>();
        for (int tab = 0; tab < 3; tab++) {
            int pulledTab = tab;
            // Each hook reloads its tab while that tab's page 2 request is in flight.
            Await.onRequest(nextPages[tab], () -> {
                pulled.add(pulledTab);
                ((MyTopicListFragment) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(pulledTab)).reload();
            });
        }
        activity.findViewById(R.id.topic).performClick();
        // First-page row counts per tab; for collects, 5 rows plus the footer give 6, and the
        // selection at 4 is the last collect row.
        int[] firstPage = {5, 10, 10};
        for (int tab = 0; tab < 3; tab++) {
            int shownTab = tab;
            tabs.setCurrentItem(tab);
            ListView rows = list(tabs, tab, firstPage[tab]);
            int shown = rows.getCount();
            rows.setSelection(shown - 2);
            // Waiting for the hook, then for quiet, lets both the reload and the late page 2
            // finish before the count is compared.
            Await.until(() -> pulled.contains(shownTab));
            Await.quiet();
            // page 1 alone is back: the late page 2 would be alone (one row and the footer) or added to it
            assertEquals(shown, rows.getCount());
        }
    }

    /** A collect's or post's row that showed four pictures, bound again to an article with one, keeps none of the others. */
    @Test
    public void reusedRowShowsOnlyItsArticlesPictures() throws Exception {
        // The picture URL points at the served backend, whose base the nortafen.server system
        // property gives.
        JSONObject picture = new JSONObject().put("img_url", System.getProperty("nortafen.server") + "/shake/zone2.png");
        JSONArray articles = server().data.getJSONArray("articles"), collects = server().data.getJSONArray("collects");
        // Article 120 with four pictures, also collected, so both the collects tab and the posts
        // tab show a row with a fourth picture.
        articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("article_id", 120)
                .put("images", new JSONArray().put(picture).put(picture).put(picture).put(picture)));
        collects.put(Server.json("member_id", 1001, "article_id", 120, "article_type", "forum"));
        MainActivity activity = Await.meTab();
        activity.findViewById(R.id.topic).performClick();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewpager_mytopic);
        ImageView[] fourth = new ImageView[2];
        for (int tab = 0; tab < 2; tab++) {
            // Collects show 1 row and posts 7, six posts and article 120; row 0's fourth slot is
            // kept for the check after the reload.
            ImageView slot = fourth[tab] = (ImageView) list(tabs, tab, tab == 0 ? 1 : 7).getChildAt(0).findViewById(R.id.imageview_content4);
            Await.until(() -> slot.getDrawable() != null);
        }
        // a newer post, and the collect moved to it
        articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("article_id", 121)
                .put("images", new JSONArray().put(picture)));
        // Moving the collect to article 121 makes row 0 of both tabs become the one-picture
        // article, while posts grows to 8.
        collects.getJSONObject(0).put("article_id", 121);
        for (int tab = 0; tab < 2; tab++) {
            ((MyTopicListFragment) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab)).reload();
            Await.quiet();
            assertEquals(121, ((ArticleCard) list(tabs, tab, tab == 0 ? 1 : 8).getItemAtPosition(0)).articleId);
            // The same slot view, reused for article 121, must have had its picture cleared.
            assertNull(fourth[tab].getDrawable());
        }
    }

    /** The tab's list once it holds the given number of rows (its footer besides). */
    private static ListView list(ViewPager tabs, int tab, int rows) throws Exception {
        Fragment fragment = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab);
        // The tab's view must exist first; the count is compared with rows plus 1 for the footer.
        Await.until(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.listview_message)).getCount() == rows + 1);
        return (ListView) fragment.getView().findViewById(R.id.listview_message);
    }
}
