/*
 * Lets the user choose a category and sub-category for a post, attach tags, and publish it.
 * Top-level categories from an asset JSON become radio buttons; tapping one opens a single-choice
 * dialog of its children. Confirming records the category and the child's index, while cancelling
 * re-checks the last confirmed category. The PostItem arrives in the intent extra "data"; on
 * publish fillPostItem writes the choices into it and PostController submits it according to login
 * type and vote flag. PostController also drives the progress dialog through the PostView methods
 * here.
 */
package com.nortafen.post;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.post.editor.PostController;
import com.nortafen.post.editor.PostView;
import com.nortafen.post.helper.JsonUtils;
import com.nortafen.post.item.CategoryNode;
import com.nortafen.post.item.CategoryTree;
import com.nortafen.post.item.PostItem;
import com.nortafen.post.view.CustomEditText;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ArticleCategory extends AppCompatActivity
        implements View.OnClickListener, PostView, CustomEditText.BackListener {
    Toolbar toolbar;
    RadioGroup categoryGroup;

    TextView publishView;
    TextView titleView;

    TextView insertTagView;
    RelativeLayout tagEditLayout;
    CustomEditText tagEditText;
    FlexboxLayout tagsLayout;
    Button addTagButton;

    /**
     * -1 means no category confirmed yet; publish refuses to continue while it is -1. It doubles
     * as a radio button view id, because each button's id is its category id.
     */
    int selectedCategoryId = -1;
    /**
     * Maps a category id to an index into that category's children list, not to a sub-category id.
     * Choices are kept per category, so reopening a category's dialog preselects its earlier
     * choice.
     */
    HashMap<Integer, Integer> subCategorySelections;
    /**
     * Tag strings in the order they were added; duplicates are kept as separate entries.
     */
    ArrayList<String> tags;

    PostItem postItem;

    ArrayList<CategoryNode> categories;

    private ProgressDialog progressDialog;
    private PostController submitter;

    /**
     * Tracks whether tagEditLayout is showing; only showTagInput and hideTagInput change it.
     */
    private boolean tagInputVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_category);
        subCategorySelections = new HashMap<>();
        tags = new ArrayList<>();

        initViews();
        setupToolbar();

        Analytics.trackScreen("發文頁-分類設定頁");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        categoryGroup = findViewById(R.id.radioGroup);
        toolbar = findViewById(R.id.toolbar_post);
        publishView = findViewById(R.id.publish);
        titleView = findViewById(R.id.category_title);

        insertTagView = findViewById(R.id.insertTag);

        tagEditLayout = findViewById(R.id.relativelayout_tag_edit);
        tagEditText = findViewById(R.id.edittext_tag);
        addTagButton = findViewById(R.id.btn_add_tag);
        tagsLayout = findViewById(R.id.flexbox_layout_tags);
        addTagButton.setOnClickListener(this);

        publishView.setOnClickListener(this);
        insertTagView.setOnClickListener(this);

        tagEditText.setBackListener(this);

        setupToolbar();
        // loadCategories must run before readIntentData, because restoring a selection looks up
        // children in categories and radio buttons by id.
        loadCategories();
        readIntentData();

        submitter = new PostController(this, this);
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Expects the "data" extra to be a PostItem; for posts from "article" it also reads
            // the first sub_category entry, so that list must be non-empty.
            postItem = (PostItem)bundle.getSerializable("data");
            if (postItem.vote == 1) {
                titleView.setText(R.string.article_category_vote_title);
            }

            if ("article".equals(postItem.come_from)) {
                selectedCategoryId = postItem.category_id;
                // Converts the stored sub-category id back to an index. For example, children with
                // ids [11, 12, 13] and sub id 12 give index 1; an id that is not found gives 0.
                int subIndex =
                        indexOfSubCategory(selectedCategoryId, postItem.sub_category.get(0).id);
                subCategorySelections.put(selectedCategoryId, subIndex);
                restoreCategorySelection();
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle("");

    }

    /**
     * Each top-level node becomes one radio button whose view id is the node id, which lets
     * restoreCategorySelection find it with findViewById. Children appear only in the dialog.
     */
    private void loadCategories() {
        CategoryTree categoryTree =
                JsonUtils.fromAsset(
                        "categories.json",
                        this,
                        CategoryTree.class);
        categories = categoryTree.nodes;
        for (CategoryNode category : categories) {
            RadioButton button =
                    (RadioButton)getLayoutInflater().inflate(
                            R.layout.article_radiobutton_template,
                            null);
            button.setText(category.name);
            button.setId(category.id);
            // A click listener is used instead of the group's check-change event, so the dialog
            // also opens when an already-checked button is tapped again.
            button.setOnClickListener(new CategoryClickListener(category));

            categoryGroup.addView(button);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch, the dialog MessageDialog reports as current is cancelled before the
        // touch is dispatched normally.
        if (MessageDialog.getCurrent() != null) {
            MessageDialog.getCurrent().cancel();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish:
                // Only the category is checked here; the sub-category index always exists because
                // each path that sets selectedCategoryId also stores an index.
                if (selectedCategoryId == -1) {
                    MessageDialog.showMessage(this, R.string.article_category_dialog_category_null);
                    break;
                }

                fillPostItem();
                logPostItem(postItem);

                // posts opened from an article are not submitted again
                if (!"article".equals(postItem.come_from)) {
                    // Login type 0 posts with postArticle; otherwise a post with vote 0 goes
                    // through submitPost and any other vote value through publishAndStay.
                    if (MainApplication.instance.getLoginType() != 0) {
                        if (postItem.vote == 0) {
                            submitter.submitPost(postItem, 0, -1);
                        } else {
                            submitter.publishAndStay(postItem);
                        }
                    } else {
                        submitter.postArticle(postItem);
                    }
                    break;
                }
                // Closes this activity and the posting screens below it when nothing was submitted.
                // A submitted post waits here for its answer: PostController closes the screens
                // once a logged-in article is sent, and a vote or guest post stays.
                finishAffinity();
                break;
            case R.id.btn_add_tag:
                addTag();
                break;
            case R.id.insertTag:
                toggleTagInput();
                break;
        }
    }

    /**
     * Mutates postItem in place; the return value is not used by onClick. For example, category 5
     * with stored index 2 puts children.get(2).id as the single entry of _sub_id. sub_category is
     * set to null because _sub_id replaces it, and non-vote posts get an empty options list.
     */
    private PostItem fillPostItem() {
        postItem.tags = tags;
        postItem.category_id = selectedCategoryId;

        int subId =
                getSubCategoryId(selectedCategoryId, subCategorySelections.get(selectedCategoryId));
        postItem._sub_id = new ArrayList<>();
        postItem._sub_id.add(subId);

        postItem.sub_category = null;

        postItem.display = 1;
        postItem.active_date = getActiveDate();
        postItem.hash_id = Analytics.createHashId();

        postItem.password = "";
        postItem.password_prompt = "";

        if (postItem.vote == 0) {
            postItem.options = new ArrayList<>();
        }

        return postItem;
    }

    private String getActiveDate() {
        // Uses device-local time in 24-hour form, for example "yyyy-MM-dd HH:mm:ss" filled with
        // the current date and clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public void logPostItem(PostItem postItem) {
        Log.d("printData", new Gson().toJson(postItem));
    }

    /**
     * The text is read from tagEditText three times: for the label, the view tag and the list.
     * hideTagInput clears the field, so it must stay last. The view tag lets TagRemoveListener
     * find the matching string later.
     */
    private void addTag() {
        Button btn = new Button(this);
        btn.setText(tagEditText.getText().toString());


        btn.setBackgroundResource(R.drawable.tag_button_bg);
        btn.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.btn_close_hover,0);

        // The setTextAppearance(int) overload exists only from API 23 (M); older devices need the
        // Context overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            btn.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
        } else {
            btn.setTextAppearance(this,android.R.style.TextAppearance_DeviceDefault_Medium);
        }

        btn.setTextColor(Color.WHITE);
        btn.setTag(tagEditText.getText().toString());
        btn.setOnClickListener(new TagRemoveListener());

        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10,10,10,10);
        btn.setLayoutParams(lp);
        tagsLayout.addView(btn);
        tags.add(tagEditText.getText().toString());

        hideTagInput();
    }

    private void removeTag(String tag) {
        // ArrayList.remove drops only the first equal string, so with duplicate tags each removed
        // button removes one entry.
        tags.remove(tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen hides the tag field and keyboard and discards any unfinished tag
        // text.
        hideTagInput();
    }

    private void toggleTagInput() {
        if (tagInputVisible) {
            hideTagInput();
        } else {
            showTagInput();
        }
    }

    @Override
    public void onBack() {
        // Called by CustomEditText when back is pressed in the tag field; it closes the input only
        // if it is open.
        if (tagInputVisible) {
            hideTagInput();
        }
    }

    /**
     * subIndex is a position in the category's children. An unknown categoryId yields 0.
     */
    private int getSubCategoryId(int categoryId, int subIndex) {
        for (CategoryNode category : categories) {
            if (category.id == categoryId) {
                return category.children.get(subIndex).id;
            }
        }
        return 0;
    }

    private int indexOfSubCategory(int categoryId, int subId) {
        for (CategoryNode category : categories) {
            if (category.id == categoryId) {
                for (int i = 0; i < category.children.size(); i++) {
                    if (category.children.get(i).id == subId) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    private void showSubCategoryDialog(String title, ArrayList itemList, final int categoryId) {
        // Preselects the stored index, or 0 the first time this category's dialog opens.
        int selected = subCategorySelections.get(categoryId) == null ?
                0 : subCategorySelections.get(categoryId);
        final MessageDialog dialog = new MessageDialog(
                ArticleCategory.this,
                title,
                itemList,
                selected,
                R.string.dialog_positive,
                R.string.dialog_negative);
        dialog.setChoiceMode(1);
        dialog.show(0);
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming is the only way, after startup, to change the selected category, and
                // it records the index at the same time.
                selectedCategoryId = categoryId;
                subCategorySelections.put(categoryId, dialog.getSelectedIndex());
                dialog.dismiss();
            }
        });
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a radio button has already checked it, so cancelling puts the check back
                // on the last confirmed category.
                restoreCategorySelection();
                dialog.dismiss();
            }
        });
    }

    private void restoreCategorySelection() {
        // Clears the group first, so with -1 no button stays checked.
        categoryGroup.clearCheck();
        if (selectedCategoryId >= 0) {
            ((RadioButton)findViewById(selectedCategoryId)).setChecked(true);
        }
    }

    private void showTagInput() {
        tagInputVisible = true;
        tagEditLayout.setVisibility(View.VISIBLE);
        tagEditText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up, so hideTagInput hides it explicitly.
        imm.showSoftInput(
                tagEditText,
                InputMethodManager.SHOW_FORCED);
    }

    private void hideTagInput() {
        tagInputVisible = false;
        tagEditText.setText("");
        tagEditLayout.setVisibility(View.GONE);
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tagEditText.getWindowToken(), 0);
    }

    @Override
    public void showProgress(int resId) {
        // The dialog is created once and is not cancelable; later calls reshow the same instance,
        // which keeps the message from the first resId.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getString(resId));
            progressDialog.setCancelable(false);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            // The instance is kept so that showProgress can show it again.
            progressDialog.cancel();
        }
    }

    /**
     * One listener per top-level category. Child names are listed in children order, so the
     * dialog's selected index matches the index getSubCategoryId reads.
     */
    class CategoryClickListener implements Button.OnClickListener {
        CategoryNode category;

        public CategoryClickListener(CategoryNode category) {
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            ArrayList itemList = new ArrayList();
            for (CategoryNode child : category.children) {
                itemList.add(child.name);
            }
            showSubCategoryDialog(category.name, itemList, category.id);
        }
    }

    class TagRemoveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The view tag holds the tag text that addTag set, so the list entry and the button
            // are removed together.
            removeTag(v.getTag().toString());
            tagsLayout.removeView(v);
        }
    }
}
