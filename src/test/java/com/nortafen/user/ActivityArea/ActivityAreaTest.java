/*
 * Robolectric tests of the activity area reached from the Me tab: tapItemOfType opens its list,
 * waits for three rows and taps the ones among the first two with the asked type. A type 1 item
 * starts PostMainActivity; a type 2 item opens a detail page whose redeem button reports success
 * once and refusal after, and whose share choice starts an intent with the encoded share text.
 */
package com.nortafen.user.ActivityArea;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.post.PostMainActivity;
import com.nortafen.user.ActivityArea.model.ActivityItem;
import com.nortafen.util.MessageDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Me tab -> activity area (mission_special/1,2) -> an item by its type. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAreaTest {

    @Rule
    public final TestRule serving = Await.serving();

    private MainActivity main;

    /** Taps the activity area's item of this type, as listed by the server. */
    private void tapItemOfType(int type) throws Exception {
        // Await.meTab yields the activity with the Me tab showing; the list view is then found on
        // the activity itself.
        main = Await.meTab();
        main.findViewById(R.id.activity_area).performClick();
        ListView list = (ListView) main.findViewById(R.id.listView_activity_area);
        Await.until(() -> list.getAdapter().getCount() == 3);
        // Only positions 0 and 1 are checked, so the third row is never tapped; performItemClick
        // is given no view, so the item's view is not needed.
        for (int i = 0; i < 2; i++)
            if (((ActivityItem) list.getItemAtPosition(i)).type == type) list.performItemClick(null, i, i);
    }

    @Test
    public void postItemOpensThePostScreen() throws Exception {
        tapItemOfType(1);
        assertEquals(PostMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailIsRedeemedOnceThenRefusedAndShared() throws Exception {
        tapItemOfType(2);
        Button redeem = (Button) main.findViewById(R.id.btn_activity_item_content);
        // The button's text is filled when the detail arrives, so waiting on it also waits for the
        // title and description.
        Await.until(() -> "立即兌換".equals(redeem.getText().toString()));
        assertEquals("會員日好禮兌換", ((TextView) main.findViewById(R.id.activity_item_content_toolbar_title)).getText().toString());
        assertEquals("會員日當天可兌換一次好禮，數量有限，換完為止。",
                ((TextView) main.findViewById(R.id.textView_activity_item_content_desc)).getText().toString());

        // The first press redeems; the second, on the same item, is refused by the server, which
        // keeps a single completed entry.
        redeem.performClick();
        Await.until(() -> "兌換成功！".equals(redeem.getText().toString()));
        redeem.performClick();
        Await.until(() -> "已兌換過囉！".equals(redeem.getText().toString()));
        assertEquals(1, server().data.getJSONArray("completed").length());

        main.findViewById(R.id.btn_activity_item_content_share).performClick();
        // The dialog's second option shares the text; the started intent's data is the share URL
        // with that text URI-encoded.
        MessageDialog.getCurrent().getSecondOption().performClick();
        assertEquals("https://line.me/R/msg/text/?" + Uri.encode("一起來會員日換好禮：https://events.example/share/2"),
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
