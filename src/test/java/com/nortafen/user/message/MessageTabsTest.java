/*
 * Robolectric tests of the message page opened from the Me tab, a ViewPager whose tabs list
 * private talks, official messages and article replies. The open helper waits for a tab's list to
 * fill. Tapping a private talk starts PrivateMessageContentView, where a sent message is listed
 * and stored by the server. An official message starts OfficialMessageContentView. An article
 * reply shows the article page inside the Me tab's view and hides the message page. Stopping the
 * server before the talk loads must bring the retry toast.
 */
package com.nortafen.user.message;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.user.message.model.vo.PrivateMessageReplyVO;
import com.nortafen.user.message.view.OfficialMessageContentView;
import com.nortafen.user.message.view.PrivateMessageContentView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTabsTest {

    @Rule
    public final TestRule serving = Await.serving();

    /** A private message sent and shown, an official message opened, an article reply opening the article. */
    @Test
    public void sendsReadsAndOpens() throws Exception {
        MainActivity activity = Await.meTab();
        activity.findViewById(R.id.private_message).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.switchview_message).findViewById(R.id.viewpager);

        ListView talks = open(pager, 0);
        // Row 0 of the private tab opens the conversation as a new activity, which Await.next
        // returns.
        talks.performItemClick(talks.getChildAt(0), 0, 0);
        PrivateMessageContentView talk = Await.next(activity, PrivateMessageContentView.class);
        ListView replies = (ListView) talk.findViewById(R.id.listview_reply);
        // The conversation starts with three messages; the sent one becomes the fourth, at adapter
        // index 3.
        Await.until(() -> replies.getAdapter().getCount() == 3);
        ((EditText) talk.findViewById(R.id.edittext_reply)).setText("明天見");
        talk.findViewById(R.id.btn_send_reply).performClick();
        Await.until(() -> replies.getAdapter().getCount() == 4);
        PrivateMessageReplyVO sent = (PrivateMessageReplyVO) replies.getAdapter().getItem(3);
        assertEquals("明天見", sent.content);
        // self is 1 for a message the member sent, and the server stores it as entry 3 addressed
        // to member 1002.
        assertEquals(1, sent.self);
        assertEquals("訊息已送出", ShadowToast.getTextOfLatestToast());
        JSONObject stored = server().data.getJSONArray("messages").getJSONObject(3);
        assertEquals(1002, stored.getInt("to_member_id"));

        ListView official = open(pager, 1);
        official.performItemClick(official.getChildAt(0), 0, 0);
        OfficialMessageContentView notice = Await.next(activity, OfficialMessageContentView.class);
        assertEquals("官方小幫手", ((TextView) notice.findViewById(R.id.textview_nickname)).getText().toString());

        ListView articleReplies = open(pager, 2);
        articleReplies.performItemClick(articleReplies.getChildAt(0), 0, 0);
        // Item 4 of the main pager is the Me tab; the article page shows inside its view, and the
        // message page is hidden.
        View article = MainActivity.pagerAdapter.getItem(4).getView().findViewById(R.id.switchview_article_content);
        Await.until(() -> article.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.switchview_message).getVisibility());
    }

    /** A conversation that fails to load says so. */
    @Test
    public void conversationThatFailsToLoad() throws Exception {
        MainActivity activity = Await.meTab();
        activity.findViewById(R.id.private_message).performClick();
        ListView talks = open((ViewPager) activity.findViewById(R.id.switchview_message).findViewById(R.id.viewpager), 0);
        talks.performItemClick(talks.getChildAt(0), 0, 0);
        // Stopped after the tap but before the conversation's load, so its request fails and the
        // retry toast shows.
        server().stop();
        PrivateMessageContentView talk = Await.next(activity, PrivateMessageContentView.class);
        Await.until(() -> talk.getString(R.string.no_network_retry).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The tab's list, once its first page has arrived. */
    private static ListView open(ViewPager pager, int tab) throws Exception {
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        // More than one child must be laid out before the caller reads child 0; the view must
        // exist before its list is searched.
        Await.until(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.listview_message)).getChildCount() > 1);
        return (ListView) fragment.getView().findViewById(R.id.listview_message);
    }
}
