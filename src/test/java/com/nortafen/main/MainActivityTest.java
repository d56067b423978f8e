package com.nortafen.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.widget.Adapter;
import android.widget.ListView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.home.model.HomeContent;
import com.nortafen.post.PostMainActivity;
import com.nortafen.server.Server;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithFiveTabsAndTheServersHomeFeed() throws Exception {
        Server server = Server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView home = (ListView) activity.findViewById(R.id.listView_home);
            List<String> titles = new ArrayList<>();
            Await.until(() -> {
                Adapter rows = home.getAdapter();
                for (int row = 0; row < rows.getCount(); row++)
                    if (rows.getItem(row) instanceof HomeContent && ((HomeContent) rows.getItem(row)).kind == 0)
                        titles.add(((HomeContent) rows.getItem(row)).article.title);
                return !titles.isEmpty();
            });
            assertEquals(5, ((TabLayout) activity.findViewById(R.id.tab_base)).getTabCount());
            JSONArray seed = server.data.getJSONArray("home");
            assertEquals(10, titles.size());
            for (int i = 0; i < titles.size(); i++)
                assertEquals(seed.getJSONObject(i).getString("article_title"), titles.get(i));

            activity.findViewById(R.id.btn_editor).performClick();
            assertEquals(PostMainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
