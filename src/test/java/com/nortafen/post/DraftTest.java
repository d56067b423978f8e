/*
 * Checks draft saving against the server's drafts array. A member with four drafts saves a fifth,
 * and a sixth is refused with the saveLimit message. The saved draft reopens from the Me tab's
 * draft list with its title, first text and extra block, and saving it again updates the same
 * entry. A second test shows that a draft whose photo upload fails stops without saving. count()
 * tallies one member's drafts, and write() opens a fresh editor with a title and first text.
 */
package com.nortafen.post;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.server.Server;
import com.nortafen.user.model.DraftArticle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Rule
    public final TestRule serving = Await.serving();

    /**
     * Counts by member_id only, so drafts of other members never change the totals.
     */
    private static int count(JSONArray drafts, int member) throws Exception {
        int count = 0;
        for (int i = 0; i < drafts.length(); i++) if (drafts.getJSONObject(i).getInt("member_id") == member) count++;
        return count;
    }

    private static ArticleEditActivity write(MainActivity main, String title, String content) {
        ArticleEditActivity editor = Posting.editor(main);
        ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        Posting.writeText(editor, editor.findViewById(R.id.content), content);
        return editor;
    }

    /** A draft saved (the member's fifth), a sixth refused, the draft reopened from the Me tab's drafts and saved again. */
    @Test
    public void draftIsSavedTheSixthRefusedAndItReopensInTheEditor() throws Exception {
        JSONArray drafts = server().data.getJSONArray("drafts");
        // Four seeded drafts bring member 1001 to one below the limit, so the next save lands at
        // index 4 as the fifth.
        for (int i = 1; i <= 4; i++)
            drafts.put(new JSONObject().put("draft_id", i).put("member_id", 1001).put("article_title", "舊草稿" + i)
                    .put("updated_at", "2026-11-0" + i + " 10:00:00")
                    .put("content", new JSONArray().put(new JSONObject().put("type", "content").put("content", "舊"))));
        MainActivity main = Await.loggedIn();

        ArticleEditActivity editor = write(main, "未完成的遊記", "第一天");
        Posting.writeText(editor, editor.findViewById(R.id.insertTxt), "第二天");
        editor.findViewById(R.id.store).performClick();
        // Saving is asynchronous, so the test waits for Posting.message to show the success
        // string.
        Await.until(() -> editor.getString(R.string.article_store_success).equals(Posting.message()));
        assertEquals(5, count(drafts, 1001));
        JSONObject saved = drafts.getJSONObject(4);
        assertEquals("未完成的遊記", saved.getString("article_title"));

        // A sixth draft from a new editor must be refused, leaving the count at 5.
        ArticleEditActivity sixth = write(main, "第六篇", "放不下了");
        sixth.findViewById(R.id.store).performClick();
        Await.until(() -> sixth.getString(R.string.saveLimit).equals(Posting.message()));
        assertEquals(5, count(drafts, 1001));

        ((TabLayout) main.findViewById(R.id.tab_base)).getTabAt(4).select();
        // The topic button opens the member's own topics, and page 2 of their pager is the draft
        // list.
        main.findViewById(R.id.topic).performClick();
        ViewPager tabs = main.findViewById(R.id.viewpager_mytopic);
        Fragment draftTab = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(2);
        // The fragment's view exists only once its page is shown, so the wait checks for it before
        // reading the list.
        Await.until(() -> draftTab.getView() != null
                && ((ListView) draftTab.getView().findViewById(R.id.listview_message)).getCount() > 5);
        ListView list = draftTab.getView().findViewById(R.id.listview_message);
        // Row 0 is the draft just saved.
        assertEquals("未完成的遊記", ((DraftArticle) list.getItemAtPosition(0)).title);
        list.performItemClick(null, 0, 0);
        ArticleEditActivity reopened = Await.next(main, ArticleEditActivity.class);
        Await.until(() -> "未完成的遊記".equals(((EditText) reopened.findViewById(R.id.edit_title)).getText().toString()));
        // The first text returns to the content field, and the second becomes block 0 of items.
        assertEquals("第一天", ((TextView) reopened.findViewById(R.id.content)).getText().toString());
        assertEquals("第二天", reopened.items.get(0).content);

        ((EditText) reopened.findViewById(R.id.edit_title)).setText("完成的遊記");
        // Saving the reopened draft updates the entry at index 4 in place: it keeps draft_id 5 and
        // the count stays 5.
        reopened.findViewById(R.id.store).performClick();
        Await.until(() -> "完成的遊記".equals(drafts.getJSONObject(4).getString("article_title")));
        assertEquals(5, drafts.getJSONObject(4).getInt("draft_id"));
        assertEquals(5, count(drafts, 1001));
    }

    /** A draft whose photo the image host refuses: the saving message goes and nothing is saved. */
    @Test
    public void refusedPhotoEndsTheSaving() throws Exception {
        // Every image upload is answered with a 500 error.
        server().route("POST", "/images", call -> {
            throw Server.error(500, 0, "disk full");
        });
        ArticleEditActivity editor = write(Await.loggedIn(), "遊記", "第一天");
        // An image block makes saving depend on an upload.
        editor.adapter.addItem(ArticleEditActivity.IMG_TYPE, null, Posting.picture(editor, null).getPath());
        editor.findViewById(R.id.store).performClick();
        Await.until(() -> server().log.stream().anyMatch(line -> line.startsWith("POST /images ")));
        // After the upload attempt shows in the log, quiet lets pending work finish before
        // checking that the dialog is gone and no draft was stored.
        Await.quiet();
        assertFalse(editor.progressDialog.isShowing());
        assertEquals(0, count(server().data.getJSONArray("drafts"), 1001));
    }
}
