/*
 * Lets the user browse YouTube in a WebView and pick the video on the page currently shown,
 * returning its id, title, page URL and thumbnail URL as the activity result. Tapping done starts
 * fetchVideoTitle, which looks up the title through YouTube's oEmbed endpoint on a background
 * thread. Whether or not that lookup works, it then calls returnVideoResult on the UI thread.
 * returnVideoResult reads the WebView's URL again and extracts the 11-character id, then either
 * finishes with RESULT_OK or shows a message and stays open.
 */
package com.nortafen.post;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.nortafen.R;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class YoutubeActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Written by the background thread in fetchVideoTitle and read by returnVideoResult; it stays
     * empty when the lookup fails.
     */
    String videoTitle = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        initWebView();
        ImageButton buttonDone = (ImageButton) findViewById(R.id.btn_toolbar_done);
        // The layout may lack the done button, and without it no result can be returned.
        if (buttonDone != null) {
            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = webView.getUrl();
                    fetchVideoTitle(url);
                }
            });
        }
        Analytics.trackScreen("發文頁-撰寫文章頁-選擇影片頁");
    }

    public void returnVideoResult() {
        String url = webView.getUrl();
        String videoId = extractVideoId(url);
        // extractVideoId returns an empty string rather than null when nothing matches, and the
        // user stays on the page with a message.
        if (videoId==null || videoId.equals("")) {
            MessageDialog.showMessage(this, R.string.youtube_videoId_null);
            return;
        }
        // The thumbnail address is built from the id alone, without any network call.
        String videoImgUrl = "http://img.youtube.com/vi/"+videoId+"/default.jpg";


        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("title", videoTitle);
        bundle.putString("webUrl", url);
        bundle.putString("videoImgUrl", videoImgUrl);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static String extractVideoId(String ytUrl) {
        String videoId = "";

        // Only non-blank strings starting with http are tried; anything else returns the empty
        // string.
        if(ytUrl != null && ytUrl.trim().length() > 0 && ytUrl.startsWith("http")) {

            String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)" +
                    "|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            Pattern compiledPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(ytUrl);
            if(matcher.matches()){
                String match = matcher.group(7);
                // An id must be exactly 11 characters; a longer or shorter capture is rejected.
                if (match!=null && match.length()==11)
                    videoId = match;
            }
        }
        return videoId;
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        if (webView != null) {

            WebSettings settings = webView.getSettings();
            // JavaScript is enabled for the site, and overview mode with a wide viewport fits the
            // page to the screen width.
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            webView.setWebViewClient(new IntentWebViewClient());
            webView.loadUrl("https://www.youtube.com/");
        }
    }


    private class IntentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL that contains "intent" anywhere, not only one using the intent: scheme,
            // takes this path.
            if (url.contains("intent")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // web content may only open browsable activities, not a chosen component
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Other links load in this same WebView; returning true stops the WebView from
                // also handling them.
                view.loadUrl(url);
            }
            return true;
        }
    }

    public void fetchVideoTitle (final String url){
        new Thread(new Runnable() {
            public void run() {
                // Reset first, so a failed lookup returns an empty title rather than one from an
                // earlier tap.
                videoTitle = "";
                try {
                    if (url != null) {
                        // The page URL is appended unchanged to the oEmbed query, and the title
                        // field of the JSON reply is taken.
                        String oembedUrl  = "https://www.youtube.com/oembed?url="+url+"&format=json";
                        String oembedResult = IOUtils.toString( new URL(oembedUrl).openStream() );
                        JSONObject videoJson = new JSONObject(oembedResult);
                        videoTitle = videoJson.getString("title");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block always posts the result step to the UI thread, so a
                    // network or parse failure still returns the video, only without a title.
                    YoutubeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            returnVideoResult();
                        }
                    });
                }

            }
        }).start();
    }
}
