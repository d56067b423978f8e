package com.nortafen.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.nortafen.Await;
import com.nortafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

    /**
     * Nothing in the app starts this screen, so the test opens it itself. Done on the start page
     * finds no video; an intent link that no app opens is passed over; on a video page it returns the
     * page's id, URL and thumbnail (and the title when youtube.com answers the oEmbed call, which
     * these machines cannot reach).
     */
    @Test
    public void videoPageIsReturned() throws Exception {
        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        WebView page = youtube.findViewById(R.id.webView);
        assertEquals("https://www.youtube.com/", shadowOf(page).getLastLoadedUrl());
        youtube.findViewById(R.id.btn_toolbar_done).performClick();
        Await.until(() -> youtube.getString(R.string.youtube_videoId_null).equals(Posting.message()));
        assertFalse(youtube.isFinishing());

        shadowOf(youtube.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://watch?v=aBcDeFgHiJk#Intent;scheme=vnd.youtube;end");
        String video = "https://www.youtube.com/watch?v=aBcDeFgHiJk&t=42";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, video);
        youtube.findViewById(R.id.btn_toolbar_done).performClick();
        Await.until(youtube::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(youtube).getResultCode());
        Intent result = shadowOf(youtube).getResultIntent();
        assertEquals("aBcDeFgHiJk", result.getStringExtra("videoId"));
        assertEquals(video, result.getStringExtra("webUrl"));
        assertEquals("http://img.youtube.com/vi/aBcDeFgHiJk/default.jpg", result.getStringExtra("videoImgUrl"));
        assertNotNull(result.getStringExtra("title"));
    }
}
