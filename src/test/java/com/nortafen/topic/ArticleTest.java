/*
 * Robolectric tests of the article page: each builds MainActivity, as a guest or logged in through
 * Await, against the server that the Await.serving rule provides, then taps views and polls with
 * Await.until until the screen or the server's JSON data shows the result. The helpers view, text
 * and comment read views from the Home pager page, open reaches an article through its home row,
 * and back sends a back key to the activity. Tests check outcomes on both sides: what the page
 * shows, and what the server stored in server().data or logged as request lines in server().log.
 */
package com.nortafen.topic;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.home.model.HomeContent;
import com.nortafen.main.MainActivity;
import com.nortafen.topic.reply2.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The article page opened from a home row: its parts, read more, back, collect, report, replies. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Wraps each test in the served backend; the tests read and change its data and request log
     * through Await.server(), sometimes before the activity is built so that the first loads
     * already see the change.
     */
    @Rule
    public final TestRule serving = Await.serving();

    /**
     * Set at the start of each test before any helper runs, since open and back call methods on
     * it.
     */
    private MainActivity activity;

    /** A view of the Home tab, where the article, reply and blog pages of these tests show. */
    private <T extends View> T view(int id) {
        // The Home page is item 0 of MainActivity's static pager adapter, so this needs a set-up
        // activity whose page view exists; the unchecked cast fails only where the caller assigns
        // a view of another type.
        return (T) MainActivity.pagerAdapter.getItem(0).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the home row of the article and waits for its page and its reply previews. */
    private void open(String articleId, String title) throws Exception {
        // More than one adapter row is awaited because the loop below never looks at the last
        // position, so at least one HomeContent row must be there to match.
        ListView home = view(R.id.listView_home);
        Await.until(() -> home.getAdapter().getCount() > 1);
        // The loop does not stop at a match; every row carrying this article id is clicked.
        for (int row = 0; row < home.getAdapter().getCount() - 1; row++)
            if (articleId.equals(((HomeContent) home.getItemAtPosition(row)).article.articleId))
                home.performItemClick(home.getAdapter().getView(row, null, home), row, row);
        // The title alone could match before the previews arrive; the load-more text stops reading
        // the reply string only once they have come in, per the helper's own contract.
        Await.until(() -> text(R.id.textview_article_title).equals(title)
                && !text(R.id.textview_load_more).equals(activity.getString(R.string.reply)));
        assertEquals(View.VISIBLE, view(R.id.switchview_article_content).getVisibility());
    }

    private void back() {
        // Goes through the activity's own key handling, so each call steps back one page of
        // whatever stack the Home tab holds.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Preview ids name the included reply layouts on the article page; each holds its own
     * textview_reply_comment.
     */
    private String comment(int preview) {
        return ((TextView) view(preview).findViewById(R.id.textview_reply_comment)).getText().toString();
    }

    /**
     * Guest run: a plain activity, with no login.
     */
    @Test
    public void articleWithNeighboursRepliesReadMoreAndBack() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open("100", "秋冬流行色彩搭配");
        assertEquals("小明", text(R.id.textview_article_content_member_name));
        assertEquals("顏色好好看！", comment(R.id.article_content_response1));
        // The first preview shows its left image and the second its right one; the third preview
        // is hidden because only two replies exist.
        assertEquals(View.VISIBLE, view(R.id.article_content_response1).findViewById(R.id.imageview_reply_avast_left).getVisibility());
        assertEquals("謝謝你～", comment(R.id.article_content_response2));
        assertEquals(View.VISIBLE, view(R.id.article_content_response2).findViewById(R.id.imageview_reply_avast_right).getVisibility());
        assertEquals(View.GONE, view(R.id.article_content_response3).getVisibility());
        // The next-article link and the related list fill in after the title, so they get their
        // own wait; two related rows are expected.
        Await.until(() -> text(R.id.textview_article_content_next).equals("小資族的旅行清單")
                && ((ListView) view(R.id.listview_article_content_relative)).getAdapter().getCount() == 2);

        // Tapping next replaces the page's article in place, so the same title view then shows the
        // second article.
        view(R.id.textview_article_content_next).performClick();
        Await.until(() -> text(R.id.textview_article_title).equals("小資族的旅行清單"));
        assertEquals(View.VISIBLE, view(R.id.relativelayout_article_content_readmore).getVisibility());
        view(R.id.relativelayout_article_content_readmore).performClick();
        assertEquals(View.VISIBLE, view(R.id.switchview_blog).getVisibility());
        // The blog page gets the article's HTML through loadDataWithBaseURL, which the WebView
        // shadow records as its last data.
        assertEquals("<p>小資族的旅行清單</p>", shadowOf((WebView) view(R.id.webview_blog)).getLastLoadDataWithBaseURL().data);

        back();
        assertEquals(View.VISIBLE, view(R.id.switchview_article_content).getVisibility());
        // Its thread is asked for, and before it comes the reader goes back to the first article's.
        view(R.id.textview_load_more).performClick();
        // Two back presses lead from there to the first article's page; the next lines check that
        // the thread asked for earlier did not replace what is shown.
        back();
        back();
        assertEquals("秋冬流行色彩搭配", text(R.id.textview_article_title));
        view(R.id.textview_load_more).performClick();
        // Two replies and the first one's text match article 100's thread, not the second
        // article's.
        Await.until(() -> replies() == 2);
        assertEquals("顏色好好看！", ((Reply) ((ListView) view(R.id.listview_reply)).getItemAtPosition(0)).content);
        // Two more presses step from the reply page through the article page back to the home
        // list, which is left hidden behind nothing.
        back();
        back();
        assertEquals(View.VISIBLE, view(R.id.switchview_home_main).getVisibility());
        assertEquals(View.GONE, view(R.id.switchview_article_content).getVisibility());
    }

    @Test
    public void memberCollectsUncollectsAndReports() throws Exception {
        // Logged in as the member whose id, 1001, the collect row must carry.
        activity = Await.loggedIn();
        open("100", "秋冬流行色彩搭配");
        Await.quiet(); // the collect state is shown before the star is tapped
        // The trailing space in the prefix keeps article 100 from matching ids such as 1000.
        assertTrue(server().log.stream().anyMatch(line -> line.startsWith("GET /ares/user/collect_check/forum/100 ")));
        ImageView star = view(R.id.imageview_collect);
        // The server changes this same JSONArray instance, which is why the waits below can poll
        // its length.
        JSONArray collects = server().data.getJSONArray("collects");

        // First tap collects: one row with member 1001 and article 100, then the success toast.
        star.performClick();
        Await.until(() -> collects.length() == 1);
        Await.until(() -> activity.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1001, collects.getJSONObject(0).getInt("member_id"));
        assertEquals(100, collects.getJSONObject(0).getInt("article_id"));

        // Second tap on the same star removes the row; the toast arrives after the delete, so the
        // length is asserted without a wait.
        star.performClick();
        Await.until(() -> activity.getString(R.string.collect_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, collects.length());

        // Report asks for confirmation in an AlertDialog; only the positive button sends the
        // report, which the server stores with the article's id.
        view(R.id.imageview_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> server().data.getJSONArray("reports").length() == 1);
        assertEquals(100, server().data.getJSONArray("reports").getJSONObject(0).getInt("article_id"));
    }

    @Test
    public void articleWithoutAuthorOpens() throws Exception {
        // As a guest's post lands: no member behind it.
        JSONObject guest = new JSONObject(server().data.getJSONArray("articles").getJSONObject(0).toString())
                .put("article_id", 120).put("article_title", "訪客的文章").put("create_date", "2026-12-01 10:00:00");
        guest.remove("member_id");
        server().data.getJSONArray("articles").put(guest);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_base)).getTabAt(1).select();
        View topics = MainActivity.pagerAdapter.getItem(1).getView();
        ListView latest = (ListView) topics.findViewById(R.id.listview_topic_new_article);
        Await.until(() -> latest.getAdapter().getCount() > 0);
        latest.performItemClick(latest.getAdapter().getView(0, null, latest), 0, 0);
        View page = topics.findViewById(R.id.switchview_article_content);
        Await.until(() -> ((TextView) page.findViewById(R.id.textview_article_title)).getText().toString().equals("訪客的文章"));
        // With no member, the member type line is left empty instead of failing.
        assertEquals("", ((TextView) page.findViewById(R.id.textview_article_content_member_type)).getText().toString());
    }

    /** The reply page's replies, the footer left out. */
    private int replies() {
        // The reply list wraps its adapter with a footer; unwrapping counts replies only, for
        // example 2 replies with a footer give 3 rows but 2 here.
        return ((HeaderViewListAdapter) ((ListView) view(R.id.listview_reply)).getAdapter()).getWrappedAdapter().getCount();
    }

    private JSONObject lastReply() throws Exception {
        // The newest stored reply is the array's last element; an empty array would make index -1
        // and throw a JSONException.
        JSONArray replies = server().data.getJSONArray("replies");
        return replies.getJSONObject(replies.length() - 1);
    }

    @Test
    public void memberRepliesAndRepliesToAReply() throws Exception {
        activity = Await.loggedIn();
        open("100", "秋冬流行色彩搭配");
        // The reply icon opens the reply page directly, without the load-more tap.
        view(R.id.imageview_reply).performClick();
        assertEquals(View.VISIBLE, view(R.id.switchview_reply).getVisibility());
        Await.until(() -> replies() == 2);

        view(R.id.btn_check_reply).performClick();
        // Send with the field still empty; only the send after the text is set may post.
        view(R.id.btn_send_reply).performClick();
        ((EditText) view(R.id.edittext_reply)).setText("我也喜歡");
        view(R.id.btn_send_reply).performClick();
        Await.until(() -> replies() == 3);
        // The empty reply was refused: only the second send reached the server.
        assertEquals(1, server().log.stream().filter(line -> line.startsWith("POST /ares/reply ")).count());
        assertEquals("我也喜歡", ((Reply) ((ListView) view(R.id.listview_reply)).getItemAtPosition(2)).content);
        // A top-level reply has parent 0, and with the anonymous box left unchecked show_identity
        // is 1.
        assertEquals(0, lastReply().getInt("parent_reply_id"));
        assertEquals(1, lastReply().getInt("show_identity"));

        ListView list = view(R.id.listview_reply);
        // Scroll back to the top and wait for rows to be laid out, so child 0 is the first reply's
        // row.
        list.setSelection(0);
        Await.until(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1);
        // The sub-reply area of reply 1 makes the next send a reply to it.
        list.getChildAt(0).findViewById(R.id.linearlayout_sub_reply).performClick();
        ((CheckBox) view(R.id.checkbox_anonymous)).setChecked(true);
        ((EditText) view(R.id.edittext_reply)).setText("同感");
        view(R.id.btn_send_reply).performClick();
        Await.until(() -> replies() == 4);
        // The nested reply is listed at position 2, below the two original replies, with the
        // anonymous name in place of the member's.
        Reply nested = (Reply) list.getItemAtPosition(2);
        assertEquals("同感", nested.content);
        assertEquals(activity.getString(R.string.anonymous_name), nested.nickname);
        // Parent is reply 1, and the checked anonymous box turns show_identity to 0.
        assertEquals(1, lastReply().getInt("parent_reply_id"));
        assertEquals(0, lastReply().getInt("show_identity"));
    }

    @Test
    public void guestReadsTheThreadButIsAskedToLogInToReply() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open("100", "秋冬流行色彩搭配");
        view(R.id.textview_load_more).performClick();
        Await.until(() -> replies() == 2);
        // A guest can open the thread and type, but the send is stopped by the login dialog and no
        // reply request is logged.
        view(R.id.btn_check_reply).performClick();
        ((EditText) view(R.id.edittext_reply)).setText("我也喜歡");
        view(R.id.btn_send_reply).performClick();
        assertEquals(activity.getString(R.string.dialog_no_authorized), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_alertdialog_message)).getText().toString());
        assertFalse(server().log.stream().anyMatch(line -> line.startsWith("POST /ares/reply ")));
    }
}
