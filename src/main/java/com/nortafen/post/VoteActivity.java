/*
 * Edits a poll made of a title, a description and answer options, and opens the preview with it.
 * The option strings live in the options list given to VoteAdapter, which the RecyclerView
 * displays. buildPostItem copies the options, drops blank ones, and packs them into the PostItem
 * created in onCreate, together with the nickname extras from the previous screen and the
 * logged-in user's ids. Publish and preview both lead to PreviewArticleActivity, and leaving by
 * back or cancel always asks for confirmation first.
 */
package com.nortafen.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.post.helper.CounterTextWatcher;
import com.nortafen.post.helper.EditTextTouchListener;
import com.nortafen.post.editor.VoteAdapter;
import com.nortafen.post.item.PostItem;
import com.nortafen.post.item.RecyclerItem;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class VoteActivity extends AppCompatActivity implements View.OnClickListener {
    EditText contentEdit, titleEdit;
    RecyclerView voteList;
    ImageButton addItemButton;
    RadioButton singleChoiceRadio;
    TextView previewButton, publishButton, cancelButton, counterView;
    VoteAdapter optionAdapter;
    Context context = this;
    ArrayList<String> options;
    /**
     * Created once in onCreate and refilled by each buildPostItem call, so a second preview
     * overwrites the fields of the first.
     */
    PostItem postItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        initViews();
        initOptionList();
        postItem = new PostItem();
        Analytics.trackScreen("發文頁-發起投票頁");
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.content);
        counterView = (TextView) findViewById(R.id.counter);
        titleEdit = (EditText) findViewById(R.id.edit_title);
        voteList = (RecyclerView) findViewById(R.id.voteList);
        addItemButton = (ImageButton) findViewById(R.id.vote_item_add);
        singleChoiceRadio = (RadioButton) findViewById(R.id.singleChoice);
        previewButton = (TextView) findViewById(R.id.preview);
        publishButton = (TextView) findViewById(R.id.publish);
        cancelButton = (TextView) findViewById(R.id.cancel);

        cancelButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        addItemButton.setOnClickListener(this);
        titleEdit.addTextChangedListener(new CounterTextWatcher(counterView,20));
        contentEdit.setOnTouchListener(new EditTextTouchListener(R.id.content));
    }

    private void initOptionList() {
        // Starts with three empty options; empty ones are dropped later, so the user must fill at
        // least two to preview.
        options = new ArrayList<>();
        options.add("");
        options.add("");
        options.add("");
        // The adapter receives this same list object, and the size check in onClick reads it.
        optionAdapter = new VoteAdapter(context, options);
        voteList.setAdapter(optionAdapter);
        voteList.setLayoutManager(new LinearLayoutManager(this));
    }

    private PostItem buildPostItem() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<RecyclerItem> content = new ArrayList<>();
        RecyclerItem contentItem = new RecyclerItem();
        contentItem.type = "content";
        contentItem.content = contentEdit.getText().toString();
        content.add(contentItem);
        postItem.content = content;
        // PreviewArticleActivity checks for vote 1 to show the poll layout.
        postItem.vote = 1;
        // vote_type is 0 for single choice and 1 otherwise.
        if (singleChoiceRadio.isChecked()) {
            postItem.vote_type = 0;
        } else {
            postItem.vote_type = 1;
        }
        // Works on a copy so the adapter's list keeps its empty rows. removeAll drops every null
        // and exactly empty entry, so [Yes, "", No] becomes [Yes, No], while a string of spaces
        // stays.
        ArrayList<String> clone = (ArrayList<String>) options.clone();
        clone.removeAll(Arrays.asList(new String[]{null, ""}));
        postItem.options = clone;
        // These extras come from PostMainActivity; getExtras is used here without a null check.
        postItem.nickname = bundle.getString("nickname");
        postItem.show_identity = bundle.getInt("show_identity");
        postItem.article_title = titleEdit.getText().toString();
        postItem.uid = MainApplication.instance.getUid();
        // Without a profile, the member fields keep whatever the PostItem already holds.
        if(MainApplication.instance.getProfile() != null) {
            postItem.member_id = Long.valueOf(MainApplication.instance.getProfile().memberId);
            postItem.member_identity = MainApplication.instance.getProfile().identity;
        }
        return postItem;
    }

    private void goToPreview() {
        PostItem postItem = buildPostItem();

        // With fewer than two non-empty options the user stays here and sees a message.
        if (postItem.options!=null && postItem.options.size() >= 2) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", postItem);
            intent.putExtras(bundle);
            intent.setClass(this, PreviewArticleActivity.class);
            startActivity(intent);
        } else {
            MessageDialog.showMessage(this, R.string.vote_item_less_than_two);
        }
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; the exit dialog decides.
        showExitDialog();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch first cancels the currently shown MessageDialog before normal dispatch.
        if(MessageDialog.getCurrent()!=null){MessageDialog.getCurrent().cancel();}
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish:
            // Publish and preview do the same thing: both need a non-empty title and description,
            // then go to the preview.
            case R.id.preview:
                if ("".equals(contentEdit.getText().toString()) || "".equals(titleEdit.getText().toString())) {
                    MessageDialog.showMessage(this, R.string.article_edit_dialog_content_null);
                } else {
                    goToPreview();
                }
                break;
            case R.id.cancel:
                showExitDialog();
                break;
            case R.id.vote_item_add:
                int listSize = options.size();
                // Reads options.size() before asking the adapter for a new row; at ten or more, a
                // limit message is shown instead.
                if (listSize >= 10) {
                    MessageDialog.showMessage(this, R.string.vote_item_limit_has_been_reached);
                } else {
                    optionAdapter.addEmptyItem();
                }
        }
    }
    public void showExitDialog(){
        final MessageDialog dialog =  new MessageDialog(this,R.string.article_edit_dialog_back_pressed,
                R.string.dialog_positive,R.string.dialog_negative);
        dialog.show(0);
        // The negative button only closes the dialog; the positive button finishes the activity,
        // and the draft is not kept.
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteActivity.this.finish();
            }
        });
    }
}
