/*
 * Checks the shake-event list and one event's detail in a single test. One completion of event 3
 * is seeded for member 1001, and the event rows are read through the adapter. The second event's
 * detail is then opened and shared through the dialog's second option. The check is the data URI
 * of the activity that main starts for the share.
 */
package com.nortafen.user.shake;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.server.Server;
import com.nortafen.util.MessageDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Me tab -> shake events (mission_special/3) -> an event's detail -> share. */
@RunWith(RobolectricTestRunner.class)
public class ShakeListTest {

    @Rule
    public final TestRule serving = Await.serving();

    @Test
    public void listsTheShakeEventsAndSharesADetail() throws Exception {
        // Event 3 is the sign event, so the first row's times shows 1 and the others show 0.
        server().data.getJSONArray("completed").put(Server.json("member_id", 1001, "event_id", 3));
        MainActivity main = Await.meTab();
        main.findViewById(R.id.shake_event).performClick();
        ListView list = (ListView) main.findViewById(R.id.listView_shake_event);
        Await.until(() -> list.getAdapter().getCount() > 1);
        List<String> rows = new ArrayList<>();
        // The last row is skipped; only event rows are read.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            // A null convertView makes the adapter build a fresh row, so rows off screen are read
            // too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textview_shake_event_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textview_shake_event_item_times)).getText());
        }
        assertEquals(Arrays.asList("搖一搖簽到 1", "搖一搖抽獎 0", "搖一搖問卷 0", "搖一搖看影片 0", "搖一搖看圖 0"), rows);

        // Position 1 is the lottery event.
        list.performItemClick(null, 1, 1);
        assertEquals("搖一搖抽獎", ((TextView) main.findViewById(R.id.shake_event_content_toolbar_title)).getText().toString());
        assertEquals("在抽獎區搖一搖，試試手氣。", ((TextView) main.findViewById(R.id.textView_shake_event_content_desc)).getText().toString());
        main.findViewById(R.id.btn_shake_event_content_share).performClick();
        MessageDialog.getCurrent().getSecondOption().performClick();
        // The event's share link is Uri-encoded into the query of the started activity's data.
        assertEquals("https://line.me/R/msg/text/?" + Uri.encode("https://events.example/share/4"),
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
