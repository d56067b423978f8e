/*
 * Edits one piece of text for the article editor, optionally shown below a preview of the block's
 * image. The caller's extras supply the toolbar title resource, the starting text and an image
 * source. The done button and the back key both finish with RESULT_OK and the current text in the
 * "text" extra, so leaving this screen never cancels.
 */
package com.nortafen.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.post.helper.ImageUtils;
import com.nortafen.util.Analytics;

public class ArticleInsertText extends AppCompatActivity implements View.OnClickListener {

    ImageButton doneButton;
    EditText textEdit;
    ImageView imageView;
    TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_insert_text);
        bindViews();
    }

    private void bindViews(){
        textEdit = (EditText) findViewById(R.id.txt);
        imageView = (ImageView) findViewById(R.id.img);
        doneButton = (ImageButton) findViewById(R.id.btn_toolbar_done);
        titleView = (TextView) findViewById(R.id.title);
        doneButton.setOnClickListener(this);
        loadData();
    }

    /**
     * A non-empty remote imgSrc is loaded with Glide before any local imgPath is decoded. With
     * neither, the image is hidden and the text field gets a layout weight of 2 to fill the freed
     * space.
     */
    private void loadData(){
        Bundle bundle = getIntent().getExtras();
        String path = bundle.getString("imgPath");
        String src = bundle.getString("imgSrc");
        String text = bundle.getString("text");

        Analytics.trackScreen("發文頁-撰寫文章頁-選擇" + bundle.getString("type") + "頁");

        if (bundle != null){
            titleView.setText(bundle.getInt("toolbar_Title_ResID"));

            // show the remote image, else the local image, else give the text field the space
            if(src != null && !"".equals(src)){
                Glide.with(this).load(src).into(imageView);
            }else if(path != null){
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(path);
                imageView.setImageBitmap(bitmap);
            }else{
                imageView.setVisibility(View.GONE);
                textEdit.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0,2.0F));
            }

            if(text != null){
                textEdit.setText(text);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_done:
                onBackPressed();
                break;
        }
    }

    /**
     * Back acts as save: whatever the field holds, even empty text, is returned as the result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("text",textEdit.getText().toString());
        intent.putExtras(extras);
        setResult(RESULT_OK,intent);
        finish();
    }

}
