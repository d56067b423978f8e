/*
 * Hosts the article editor: a title field, a main content text shown on its own, and a reorderable
 * RecyclerView of text, image and map blocks kept in items and shown by PostItemAdapter. A draft
 * or an existing article is fetched by the id in the launching intent and split into the main
 * content and the block list. The text editor, gallery or camera picker and map screen send their
 * results back through onActivityResult, which adds or updates blocks. buildPostItem joins the
 * pieces again in the shared postItem field, which preview passes to PreviewArticleActivity and
 * submit hands to PostController.
 */
package com.nortafen.post;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.post.helper.CounterTextWatcher;
import com.nortafen.post.helper.ImageUtils;
import com.nortafen.post.helper.PostBlock;
import com.nortafen.post.helper.RequestFactory;
import com.nortafen.post.editor.ItemEditListener;
import com.nortafen.post.editor.ItemTouchCallback;
import com.nortafen.post.editor.PostController;
import com.nortafen.post.editor.PostItemAdapter;
import com.nortafen.post.editor.PostView;
import com.nortafen.post.editor2.ArticleInsertLauncher;
import com.nortafen.post.editor2.ImageChooser;
import com.nortafen.post.item.PostItem;
import com.nortafen.post.item.RecyclerItem;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticleEditActivity extends AppCompatActivity implements View.OnClickListener, PostView{

    /**
     * Type tags passed to adapter.addItem; ItemClickHandler compares item types against the same
     * values as plain string literals.
     */
    public static String TEXT_TYPE = "text";
    public static String IMG_TYPE = "img";
    public static String MAP_TYPE = "map";
    RecyclerView recyclerView;
    ImageView insertMapView;
    ImageView insertTextView;
    ImageView insertImgView;
    TextView counterView;
    EditText titleEdit;
    TextView contentView;
    TextView cancelView;
    TextView storeView;
    TextView publishView;
    TextView previewView;

    ProgressDialog progressDialog;
    ArticleInsertLauncher insertLauncher;
    ImageChooser imagePicker;
    /**
     * Holds "draft", "article" or nothing for a new post; it picks the loader in loadFromIntent,
     * the HTTP method in submit and whether buildPostItem fills the author fields.
     */
    String comeFrom;
    String articleType;
    /**
     * Server id of the draft or article being edited; it stays 0 when the intent has no extras or
     * no "_id".
     */
    int articleId = 0;

    /**
     * Holds the loaded post and is reused by buildPostItem, so any field the server filled that
     * buildPostItem does not overwrite is carried into preview and submit.
     */
    PostItem postItem;
    /**
     * Blocks that follow the main content; this same list is given to the adapter, so fillDraft
     * adds to it directly and then notifies the adapter.
     */
    ArrayList<RecyclerItem> items;
    PostItemAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private PostController submitter;

    String tag = "ArticleEditActivity";
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_edit);
        insertLauncher = new ArticleInsertLauncher(this);
        imagePicker = new ImageChooser(this);
        postItem = new PostItem();
        items = new ArrayList<>();
        // initViews must run before loadFromIntent because the load callbacks write into titleEdit
        // and contentView, and initRecycler must create the adapter before fillDraft notifies it.
        initViews();
        initRecycler();
        loadFromIntent();
        Analytics.trackScreen("發文頁-撰寫文章頁");
    }

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        insertTextView = (ImageView) findViewById(R.id.insertTxt);
        insertImgView = (ImageView) findViewById(R.id.insertImg);
        insertMapView = (ImageView) findViewById(R.id.insertMap);
        counterView = (TextView) findViewById(R.id.counter);
        titleEdit = (EditText) findViewById(R.id.edit_title);
        contentView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.cancel);
        storeView = (TextView) findViewById(R.id.store);
        publishView = (TextView) findViewById(R.id.publish);
        previewView = (TextView) findViewById(R.id.preview);

        cancelView.setOnClickListener(this);
        storeView.setOnClickListener(this);
        publishView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        contentView.setOnClickListener(this);

        insertImgView.setOnClickListener(this);
        insertTextView.setOnClickListener(this);
        insertMapView.setOnClickListener(this);

        titleEdit.addTextChangedListener(new CounterTextWatcher(counterView,20));
        submitter = new PostController(this,this);
    }

    private void initRecycler(){
        adapter = new PostItemAdapter(context,items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Drag and swipe gestures on rows are handled by ItemTouchCallback against the adapter.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Tapping a block goes to ItemClickHandler, which reopens the block in the insert editor.
        adapter.setListener(new ItemClickHandler());
    }

    /**
     * With no extras the screen starts blank as a new post; an unknown comeFrom loads nothing but
     * is still kept for buildPostItem and submit.
     */
    private void loadFromIntent(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            comeFrom = bundle.getString("comeFrom");
            articleId = bundle.getInt("_id");
            if("draft".equals(comeFrom)){
                loadDraft();
            }else if("article".equals(comeFrom)){
                articleType = bundle.getString("article_type");
                loadArticle();
            }
        }
    }

    /**
     * Element 0 must have type "content" and becomes the main text; the rest become blocks. For
     * example, [content, img, text] puts the content in contentView and adds [img, text] to items.
     * An empty list, or one that does not start with a content item, sets only the title.
     */
    private void fillDraft(){
        ArrayList<RecyclerItem> content = postItem.content;
        titleEdit.setText(postItem.article_title);
        if(content.size()>0 && "content".equals(content.get(0).type)){
            contentView.setText(content.get(0).content);
            // A shallow clone is trimmed so postItem.content keeps its content item for
            // buildPostItem to replace later.
            ArrayList clone = (ArrayList) content.clone();
            clone.remove(0);
            items.addAll(clone);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches a published article of articleType by articleId and fills the editor the same way
     * loadDraft does.
     */
    private void loadArticle(){
        showLoading();
        Request request = RequestFactory.createArticleEditRequest(articleType, articleId, new ResponseListener<PostItem>() {
            @Override
            public void onResponse(PostItem response) {
                hideProgress();
                postItem = response;
                fillDraft();
            }

            @Override
            public void onError(VolleyError e) {
                hideProgress();
                // handleUnauthorized sees the error first; then a dialog with a single button
                // closes the editor, because there is nothing to edit.
                TokenHelper.handleUnauthorized(e,null,context);
                final MessageDialog dialog = new MessageDialog(context, R.string.get_data_error, R.string.dialog_positive);
                dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show(0);
            }
        });
        MainApplication.instance.addToRequestQueue(request);
    }

    /**
     * Fetches a saved draft by articleId; the blocking progress dialog stays up until either
     * callback hides it.
     */
    private void loadDraft(){
        showLoading();
        Request request = RequestFactory.createDraftRequest(articleId, new ResponseListener<PostItem>() {
            @Override
            public void onResponse(PostItem response) {
                hideProgress();
                postItem = response;
                fillDraft();
            }

            @Override
            public void onError(VolleyError e) {
                hideProgress();
                TokenHelper.handleUnauthorized(e,null,context);
                final MessageDialog dialog = new MessageDialog(context,R.string.get_data_error,R.string.dialog_positive);

                dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show(0);
            }
        });
        MainApplication.instance.addToRequestQueue(request);
    }

    /**
     * Request codes are 0 for text from the insert editor, 1 for gallery, 2 for camera and 3 for
     * map. Any result other than RESULT_OK, including a cancel, is logged and dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            Log.e(tag,"onActivityResult error:"+resultCode);
            return;
        }

        switch (requestCode){
            case 0:
                if(data != null) handleTextResult(data);
                break;
            case 1:
                if(data != null) handleImageResult(data);
                break;
            case 2:
                // The camera result is read from the photoUri the picker prepared, not from data.
                if(imagePicker.photoUri != null){
                    adapter.addItem(IMG_TYPE,null,ImageUtils.getPathFromUri(this,imagePicker.photoUri));
                }
                break;
            case 3:
                if(data != null) handleMapResult(data);
                break;
            default:
        }
    }

    /**
     * A single pick arrives in getData and returns early. Several picks arrive as ClipData, and
     * each is added as its own image block in selection order.
     */
    private void handleImageResult(Intent data){
        if(data.getData() != null){
            Uri uri = data.getData();
            if (uri != null) {
                adapter.addItem(IMG_TYPE, null, ImageUtils.getPathFromUri(this,uri));
            }
            return;
        }

        ClipData clip = data.getClipData();
        if(clip != null){
            int count  = clip.getItemCount();
            if(count > 0){
                for (int i =0; i < count; i ++){
                    Uri uri = clip.getItemAt(i).getUri();
                    adapter.addItem(IMG_TYPE, null, ImageUtils.getPathFromUri(this,uri));
                }
            }
        }
    }

    /**
     * A missing bundle or "text" extra leaves the editor unchanged, and a resultType below -2
     * matches no branch.
     */
    private void handleTextResult(Intent data){
        Bundle bundle = data.getExtras();
        if(bundle != null){
            String text = bundle.getString("text");
            if (text != null){
                // -2: main content, -1: new text item, >= 0: position of the edited item
                if(insertLauncher.resultType == -2){
                    contentView.setText(text);
                }else if(insertLauncher.resultType == -1){
                    adapter.addItem(TEXT_TYPE,text);
                }else if(insertLauncher.resultType >= 0){
                    adapter.updateItemText(insertLauncher.resultType,text);
                }
            }
        }
    }

    /**
     * A map block is added only when a snapshot path came back. Missing lat or lng read as 0.0
     * through Bundle.getDouble, and the title may be null.
     */
    private void handleMapResult(Intent data){
        Bundle bundle = data.getExtras();
        if(bundle != null){
            String mapPath = bundle.getString("mapImgPath");
            String mapTitle = bundle.getString("mapTitle");
            Double lat = bundle.getDouble("lat");
            Double lng = bundle.getDouble("lng");

            if(mapPath != null){
                adapter.addItem(MAP_TYPE,mapTitle, mapPath,lat,lng);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if(requestCode==ImageChooser.readStoragePermissionCode){
                imagePicker.pickFromGallery(1);
            }else if(requestCode==ImageChooser.cameraPermissionCode){
                imagePicker.takePicture(2);
            }
        }else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the post from the current editor state and opens PreviewArticleActivity with it as
     * the serializable "data" extra; nothing is sent from here.
     */
    private void preview(){
        PostItem item = buildPostItem();
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("data",item);
        intent.putExtras(extras);
        intent.setClass(this,PreviewArticleActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds content as the main content item followed by every block, the same shape fillDraft
     * expects. The postItem field itself is changed and returned, and each call sets a new hash id
     * and the current time. Nickname, show_identity, uid and member data (when a profile exists)
     * are filled only for a new post, where comeFrom is null or empty.
     */
    private PostItem buildPostItem(){
        Intent intent = getIntent();
        ArrayList<RecyclerItem> content = new ArrayList<>();
        RecyclerItem contentRecyclerItem = new RecyclerItem();
        contentRecyclerItem.type = "content";
        contentRecyclerItem.content = contentView.getText().toString();
        content.add(contentRecyclerItem);
        content.addAll(items);
        postItem.hash_id = Analytics.createHashId();
        postItem.active_date = currentDate();
        postItem.come_from = comeFrom;
        postItem.content = content;
        postItem.article_title = titleEdit.getText().toString();

        postItem.password = "";
        postItem.password_prompt = "";
        postItem.tags = new ArrayList<>();

        if(postItem.come_from == null || "".equals(postItem.come_from)  ) {
            postItem.vote = 0;
            postItem.nickname = intent.getStringExtra("nickname");
            postItem.show_identity = intent.getIntExtra("show_identity", 0);
            postItem.uid = MainApplication.instance.getUid();
            if (MainApplication.instance.getProfile() != null) {
                postItem.member_id = Long.valueOf(MainApplication.instance.getProfile().memberId);
                postItem.member_identity = MainApplication.instance.getProfile().identity;
            }
        }
        return postItem;
    }

    /**
     * Both title and content must be non-empty. A draft is saved again with PUT and a new post is
     * saved with POST. Already published articles are not sent; only a dialog is shown.
     */
    private void submit(){
        if(!"".equals(contentView.getText().toString()) && !"".equals(titleEdit.getText().toString())){
            // The returned object is the postItem field, so this.postItem below is the same
            // freshly built post.
            PostItem postItem = buildPostItem();
            logPostItem(postItem);
            if("draft".equals(comeFrom)){
                submitter.submitPost(this.postItem,1,Request.Method.PUT);
            }else if("article".equals(comeFrom)){
                MessageDialog.showMessage(this,R.string.article_edit_dialog_has_posted);
            }else{
                submitter.submitPost(this.postItem,1,Request.Method.POST);
            }
        }else{
            MessageDialog.showMessage(this,R.string.article_edit_dialog_content_null);
        }
    }

    /**
     * Formats the device's current local time as year-month-day and 24-hour hour:minute:second for
     * active_date.
     */
    private String currentDate(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Serializes the post with Gson only to write it to the debug log.
     */
    public void logPostItem(PostItem postItem){
        String printData = new Gson().toJson(postItem);
        android.util.Log.d("printData",printData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks ImageUtils to clear its picture directory when this editor is destroyed.
        ImageUtils.clearPictureDir(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the screen first cancels the current MessageDialog, then dispatches as
        // usual.
        if(MessageDialog.getCurrent() != null){
            MessageDialog.getCurrent().cancel();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Preview and publish both only open the preview, after the same non-empty title and
        // content check as submit. Saving and inserting blocks need a login type other than 0.
        switch (v.getId()){
            case R.id.preview:
            case R.id.publish:
                if(!"".equals(contentView.getText().toString()) && !"".equals(titleEdit.getText().toString())){
                    preview();
                }else{
                    MessageDialog.showMessage(this,R.string.article_edit_dialog_content_null);
                }
                break;
            case R.id.cancel:
                showExitDialog();
                break;
            case R.id.store:
                if(MainApplication.instance.getLoginType() != 0){
                    submit();
                }else{
                    MessageDialog.showMessage(this,R.string.article_edit_dialog_no_authorized);
                }
                break;
            case R.id.insertTxt:
            case R.id.insertImg:
            case R.id.insertMap:
                if(MainApplication.instance.getLoginType() != 0){
                    onInsertClicked(v.getId());
                }else{
                    MessageDialog.showMessage(this,R.string.article_edit_dialog_no_authorized);
                }
                break;
            case R.id.content:
                // Tapping the main content reopens it in the text editor; the edited text comes
                // back through handleTextResult.
                insertLauncher.launch("content",
                        0,R.string.article_insert_toolbar_content_title,contentView.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Picker codes 2 (camera) and 1 (gallery) match the cases in onActivityResult and
     * onRequestPermissionsResult, and the map screen uses code 3.
     */
    private void onInsertClicked(int viewId){
                switch (viewId){
            case R.id.insertTxt:
                insertLauncher.launch("text", 0,R.string.article_insert_toolbar_text_title);
                break;
            case R.id.insertImg:
                Analytics.trackScreen("發文頁-撰寫文章頁-選擇圖片頁");
                imagePicker.showChooser(2,1);
                break;
            case R.id.insertMap:
                Intent intent = new Intent();
                intent.setClass(this,MapsActivity.class);
                startActivityForResult(intent,3);
                break;
        }
    }

    /**
     * Once created, the dialog is reused and shown again with the message it was first built with.
     */
    public void showLoading(){
        if(progressDialog == null){
            progressDialog = ProgressDialog.show(this,"",getString(R.string.prgressdialog_content));
            progressDialog.setCancelable(false);
        } else {
            progressDialog.show();
        }
    }

    /**
     * The message is used only when the dialog is first created, so a call after showLoading keeps
     * the loading text.
     */
    @Override
    public void showProgress(int message) {
        if(progressDialog == null){
            progressDialog = ProgressDialog.show(this,"",getString(message));
            progressDialog.setCancelable(false);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing before the dialog has been created.
        if(progressDialog != null ) progressDialog.cancel();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The positive button closes the editor without saving; the negative one only closes the
     * dialog.
     */
    public void showExitDialog(){
        final MessageDialog dialog = new MessageDialog(this, R.string.article_edit_dialog_back_pressed, R.string.dialog_positive, R.string.dialog_negative);
        dialog.show(0);
        dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss();
            }
        });
        dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reopens a tapped block in the insert editor together with its position, so the returned text
     * replaces that block's text. Text and article blocks show only their text. Other blocks also
     * pass the local image path and PostBlock's media URL; image blocks edit their desc, and the
     * others edit their content.
     */
    class ItemClickHandler implements ItemEditListener {
        @Override
        public void onItemEdit(int position, RecyclerItem recyclerItem) {
            PostBlock block = new PostBlock(recyclerItem);
            if("text".equals(recyclerItem.type) || "article".equals(recyclerItem.type)){
                insertLauncher.launch(recyclerItem.type,
                        0,R.string.article_insert_toolbar_text_title,recyclerItem.content,position);
            }else{
                String imgDesc = "img".equals(recyclerItem.type) ? recyclerItem.desc : recyclerItem.content;
                insertLauncher.launch(recyclerItem.type,
                        0,R.string.article_insert_toolbar_image_title,imgDesc,position,recyclerItem.imgPath,block.getMediaUrl());
            }
        }
    }


}
