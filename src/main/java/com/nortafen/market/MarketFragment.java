/*
 * Shows one fixed web page in a WebView with JavaScript on, loading it each time the view is
 * created. handleBack lets the host route the back key: it steps back through page history and,
 * once none is left, switches MainActivity to page 0. handleBack dereferences webView, so it needs
 * onCreateView to have run.
 */
package com.nortafen.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortafen.R;
import com.nortafen.main.MainActivity;

public class MarketFragment extends Fragment {

    private WebView             webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup mainViewGroup, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_market, null);

        webView = (WebView) view.findViewById(R.id.webView_market);

        loadPage("http://report.example/topic_list_app.php");

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void loadPage(String url){

        if (webView != null){
            // A plain WebViewClient keeps followed links inside this WebView instead of opening
            // them elsewhere.
            webView.setWebViewClient(new WebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Together with the wide viewport setting, this zooms the page out to fit the screen
            // width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.loadUrl(url);
        }
    }

    public void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            MainActivity.selectPage(0);
        }
    }
}
