/*
 * Shows one web page whose url and title arrive as intent extras, with a toolbar button that
 * closes the screen. Links followed inside the page go through UrlLoadingClient. URLs containing
 * "intent" are parsed into Android intents and launched, and other URLs load in the same view.
 * Before each load in the view, applyFontSize picks a minimum font size from the target URL, so
 * the settings object from setupWebView must already exist.
 */
package com.nortafen.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortafen.R;

import java.net.URISyntaxException;

public class WebViewActivity extends AppCompatActivity {

  private WebView webView;
  private TextView titleView;
  /**
   * Set only in setupWebView, and only when the WebView is found; applyFontSize reads it.
   */
  private WebSettings webSettings;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);

    Bundle bundle = getIntent().getExtras();
    String url = bundle.getString("url");
    String title = bundle.getString("title");

    setupWebView(url);
    showTitle(title);

    ImageButton finishButton = (ImageButton) findViewById(R.id.btn_toolbar_finish);
    // The listener is attached only when the layout provides this button.
    if (finishButton != null) finishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  private void showTitle(String title) {
    titleView = (TextView) findViewById(R.id.webView_toolbar_title);
    titleView.setText(title);
  }

  private void setupWebView(String url) {
    webView = (WebView) findViewById(R.id.webView);

    if (webView != null) {
      webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      // Overview mode together with the wide viewport fits the page width to the screen.
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);

      // Runs before loadUrl so that the first page already gets its font size.
      applyFontSize(url);

      webView.setWebViewClient(new UrlLoadingClient());
      webView.loadUrl(url);
    }
  }

  private class UrlLoadingClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      // contains matches the substring anywhere, so an ordinary link with "intent" in its path
      // also takes this branch.
      if (url.contains("intent")) {
        try {
          Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          // Web content may only open browsable activities, never a fixed component
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.setComponent(null);
          intent.setSelector(null);
          startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
          // A malformed intent URI, or an intent with no matching activity, is only logged, and
          // the page stays as it is.
          e.printStackTrace();
        }
      } else {
        applyFontSize(url);
        webView.loadUrl(url);
      }
      // Returning true tells WebView not to load the URL itself, because both branches have
      // handled it here.
      return true;
    }
  }

  private void applyFontSize(String url) {
    // Both URLs compared come from string resources. For either of them text never renders below
    // 40, so a page asking for 12 shows 40. Every other URL uses the default fixed font size as
    // its floor.
    if (url.equals(getString(R.string.url_member_item2)) || url.equals(getString(R.string.url_member_item3))) {
      webSettings.setMinimumFontSize(40);
    } else {
      webSettings.setMinimumFontSize(webSettings.getDefaultFixedFontSize());
    }
  }
}
