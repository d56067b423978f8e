/*
 * Displays one official message passed in the intent under the key OfficialMessageSubVO. The
 * avatar is loaded with Glide and cropped to a circle, the nickname and date fill two text views,
 * and the HTML body is rendered in a WebView.
 */
package com.nortafen.user.message.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.nortafen.R;
import com.nortafen.user.message.model.vo.OfficialMessageSubVO;
import com.nortafen.util.CircleTransform;

public class OfficialMessageContentView extends AppCompatActivity {
    private OfficialMessageSubVO message;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView dateView;
    private WebView contentView;

    @Override
    public void onCreate (Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.view_official_detail);
        // The extra must be present, since message is used below without a check.
        message = getIntent().getParcelableExtra("OfficialMessageSubVO");

        avatarView = (ImageView) findViewById(R.id.imageview_avatar);
        nicknameView = (TextView) findViewById(R.id.textview_nickname);
        dateView = (TextView) findViewById(R.id.textview_date);
        contentView = (WebView) findViewById(R.id.webView);

        Glide.with(OfficialMessageContentView.this).load(message.avatarUrl)
                .bitmapTransform(new Transformation[] {new CircleTransform(OfficialMessageContentView.this)})
                .into(avatarView);
        nicknameView.setText(message.nickname);
        dateView.setText(message.date);
        // JavaScript is enabled so scripts in the message HTML run; with a null base URL the page
        // loads as about:blank, so relative links in the content do not resolve.
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.loadDataWithBaseURL(null, message.content, "text/html", "UTF-8", null);
    }
}
