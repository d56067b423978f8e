/*
 * Renders a read-only preview of the PostItem passed in the "data" extra, adding views one by one
 * to a container in the order of its content list. loadArticle sets the title and the vote or
 * article header. addContentItems turns each content entry into a text, image, article or product
 * block, and addVoteOptions appends the numbered options after them. The publish button passes the
 * same extras on to ArticleCategory, so the category screen receives the post unchanged.
 */
package com.nortafen.post;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.post.helper.PostBlock;
import com.nortafen.post.item.PostItem;
import com.nortafen.post.item.RecyclerItem;
import com.nortafen.util.Analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PreviewArticleActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton finishButton;
    TextView publishButton, dateView,  titleView;
    LinearLayout contentLayout,dateLayout;
    ImageView voteImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_article);
        initViews();
    }

    private void initViews() {
        titleView =(TextView)findViewById(R.id.article_title);
        contentLayout =(LinearLayout)findViewById(R.id.content);
        dateView = (TextView)findViewById(R.id.article_content_date);
        finishButton = (ImageButton)findViewById(R.id.btn_toolbar_finish);
        publishButton =(TextView)findViewById(R.id.publish);
        voteImage =(ImageView)findViewById(R.id.voteImg);
        dateLayout =(LinearLayout)findViewById(R.id.date);

        publishButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // The shown date is the device's local time when the preview opens, not a time stored in
        // the post.
        dateView.setText(currentDateString());

        loadArticle();

    }


    private void loadArticle(){
        Bundle bundle = getIntent().getExtras();
        // getExtras and the data entry are read without a null check, so this screen must be
        // started with a PostItem under data.
        PostItem postItem = (PostItem) bundle.getSerializable("data");

        titleView.setText(postItem.article_title);

        // A vote value of 1 marks a poll: the vote image replaces the date, and a divider plus the
        // vote-item label go in before the content. Any other value is shown as an article.
        if(postItem.vote == 1){
            voteImage.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.GONE);
            addDivider();
            addText(getResources().getString(R.string.vote_item));
            Analytics.trackScreen("發文頁-發起投票頁-預覽頁");
        } else {
            voteImage.setVisibility(View.GONE);
            dateLayout.setVisibility(View.VISIBLE);
            Analytics.trackScreen("發文頁-撰寫文章頁-預覽頁");
        }

        addContentItems(postItem);
        addVoteOptions(postItem);
    }

    private void addContentItems(PostItem postItem) {
        PostBlock block;
        String type;
        // Blocks are added in list order; a type not matched below adds nothing.
        for (RecyclerItem item: postItem.content) {
            block = new PostBlock(item);
            type  = item.type;
            if("img".equals(type)) {
                ImageView imageView = addImageItem(block.getText());
                // The image row is added to the layout first, and its ImageView is then passed to
                // PostBlock.bindImage along with this activity.
                block.bindImage(imageView, this);
            }  else if("article".equals(type)) {
                addArticleItem(item.cate_name,item.nickname,block.getTitle(),block.getText());
            } else if("content".equals(type)) {
                addText(block.getText());
            }  else if("product".equals(type)||"map".equals(type)||"video".equals(type)) {
                ImageView imageView = addProductItem(block.getTitle(), block.getText());
                block.bindImage(imageView, this);
            } else if("text".equals(type)) {
                // Unlike content entries, text entries get a divider above them.
                addDivider();
                addText(block.getText());
            }
        }
    }

    private void addVoteOptions(PostItem postItem) {
        // A missing option list counts as empty, so a post without options adds nothing here.
        ArrayList<String> options = postItem.options == null?
                new ArrayList<String>():postItem.options;
        String item;
        for (int i=0;i< options.size();i++) {
            addSpace(40);
            // Java evaluates this left to right, so i+1 is added as an int before the strings are
            // joined: index 0 with option Yes gives "1 Yes".
            item = i+1+" "+options.get(i);
            addRadioText(item, true);
        }
    }

    private void addText(String text) {
        addRadioText(text, false);
    }

    private void addRadioText(String text, boolean hasRadioButton) {
        TextView textView = new TextView(this);
        textView.setText(text);
        // From API 23 the setTextAppearance overload without a Context is used; older releases
        // need the overload that takes one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
        } else {
            textView.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        }

        if(hasRadioButton){
            // The third argument is the right-hand drawable, so the empty radio icon sits to the
            // right of the text.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_radio_off, 0);
        }
        contentLayout.addView(textView);
    }

    private void addSpace(int height) {
        Space space = new Space(this);
        // The height is in raw pixels, as LayoutParams takes it, so 40 means 40 px on any screen
        // density.
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        contentLayout.addView(space);
    }

    private void addDivider() {
        View view = new View(this);
        // This gives a 2 px gray line that fills the container width, with 20 px margins above and
        // below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, 20, 0, 20);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.gray);
        contentLayout.addView(view);
    }

    private String currentDateString() {
        // The pattern uses a 24-hour clock and is formatted in the device's default locale and
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish:
                openCategory();
                break;
            case R.id.btn_toolbar_finish:
                finish();
                break;
        }
    }

    private void openCategory() {
        Intent intent = new Intent();
        // Passes the incoming extras on unchanged, including the serialized PostItem under data.
        Bundle bundle = getIntent().getExtras();
        intent.putExtras(bundle);
        intent.setClass(this, ArticleCategory.class);
        startActivity(intent);
    }
    private void addArticleItem(String cateName,String nickName,String contentTitle,String txt) {
        // The layout is inflated without a parent, so its root's layout_ attributes are not
        // applied; addView gives it the container's default params.
        LinearLayout articleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.
                activity_preview_article_article, null, false);
        TextView articleTitle=(TextView)articleLayout.findViewById(R.id.contentTitle);
        TextView articleTag = (TextView)articleLayout.findViewById(R.id.tag);
        TextView articleNickName = (TextView)articleLayout.findViewById(R.id.nickName);
        TextView articleTxt = (TextView)articleLayout.findViewById(R.id.txt);
        articleTitle.setText(contentTitle);
        articleTag.setText(cateName);
        articleNickName.setText(nickName);
        articleTxt.setText(txt);
        contentLayout.addView(articleLayout);

    }
    /**
     * Returns the empty ImageView so the caller can bind the picture after the row is already in
     * the layout.
     */
    private ImageView addImageItem(String txt) {
        LinearLayout imageLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.
                activity_preview_article_img, null, false);
        TextView imgTxt=(TextView)imageLayout.findViewById(R.id.txt);
        ImageView articleImg = (ImageView)imageLayout.findViewById(R.id.img);
        imgTxt.setText(txt);
        contentLayout.addView(imageLayout);
        return articleImg;
    }
    private ImageView addProductItem(String contentTitle,String txt) {
        LinearLayout productLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.
                activity_preview_article_product, null, false);
        TextView articleProductTitle=(TextView)productLayout.findViewById(R.id.contentTitle);
        TextView articleTxt = (TextView)productLayout.findViewById(R.id.txt);
        ImageView articleProductImg = (ImageView)productLayout.findViewById(R.id.img);
        articleProductTitle.setText(contentTitle);
        articleTxt.setText(txt);
        contentLayout.addView(productLayout);
        return articleProductImg;
    }
}
