/*
 * Lets the user choose between writing an article and starting a vote, and decide whether to post
 * under a nickname, then opens the matching editor. A nickname is first sent to the server through
 * the app's request queue, and the next screen opens only after the reply allows it. The nickname
 * choice and text go on to the next screen as the show_identity and nickname extras. The login
 * type read from MainApplication decides whether the nickname can be turned off.
 */
package com.nortafen.post;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.model.UserRequests;
import com.nortafen.network.ResponseCallback;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

public class PostMainActivity extends AppCompatActivity implements
        View.OnClickListener {
    private RadioButton voteRadio, articleRadio;
    private CheckBox nicknameCheckBox;
    private EditText nicknameEdit;
    private TextView startEditView;
    private ImageButton finishButton;
    /**
     * Created on the first showProgress call and reused after that; it stays null until then,
     * which is why hideProgress checks it.
     */
    ProgressDialog progressDialog;
    /**
     * Kept so the anonymous response callback below can reach the activity, because inside the
     * callback `this` is the callback itself.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_main);
        initViews();
        Analytics.trackScreen("發文頁-選擇發文類型頁");
    }

    private void initViews() {
        voteRadio = (RadioButton) findViewById(R.id.post_vote);
        articleRadio = (RadioButton) findViewById(R.id.post_article);
        nicknameCheckBox = (CheckBox) findViewById(R.id.nickname_checkbox);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        startEditView = (TextView) findViewById(R.id.start_edit);
        finishButton = (ImageButton) findViewById(R.id.btn_toolbar_finish);

        startEditView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        nicknameCheckBox.setOnClickListener(this);
        // Login type 0 starts with the nickname box ticked and the field shown, and
        // onNicknameCheckChanged keeps it that way.
        if (MainApplication.instance.getLoginType() == 0){
            nicknameCheckBox.setChecked(true);
            nicknameEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch anywhere first cancels the currently shown MessageDialog, then goes on to
        // normal dispatch.
        if(MessageDialog.getCurrent()!=null){MessageDialog.getCurrent().cancel();}
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_checkbox:
                onNicknameCheckChanged();
                break;
            case R.id.btn_toolbar_finish:
                finish();
                break;
            case R.id.start_edit:
                onStartEditClick();
                break;
        }
    }

    private void onNicknameCheckChanged() {
        if (MainApplication.instance.getLoginType() != 0) {
            // The CheckBox toggles itself before its click listener runs, so isChecked here
            // already gives the new state.
            if (nicknameCheckBox.isChecked()) {
                nicknameEdit.setVisibility(View.VISIBLE);
            } else {
                nicknameEdit.setVisibility(View.GONE);
            }
        }else {
            // For login type 0 the untick is undone at once and a message explains it, so the
            // nickname cannot be dropped.
            nicknameCheckBox.setChecked(true);
            MessageDialog.showMessage(this,R.string.post_dialog_alias_checkbox);
        }
    }

    private void onStartEditClick() {
        // Only an exactly empty nickname is refused here; a nickname made only of spaces goes on
        // to the server check.
        if (nicknameCheckBox.isChecked() && "".equals(nicknameEdit.getText().toString())) {
            MessageDialog.showMessage(this, R.string.post_dialog_alias_empty);
        } else if (nicknameCheckBox.isChecked()) {
            showProgress();
            Request request = UserRequests.checkNickname(nicknameEdit.getText().toString(), new ResponseCallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    // The reply is compared by equals with the strings "0" and "1": "0" opens the
                    // next page and "1" shows the alias-exists message. Any other value only hides
                    // the progress and leaves the screen as it is.
                    if(response.equals("0")){
                        goToNextPage();
                    }
                    else if(response.equals("1")) {
                        MessageDialog.showMessage(context, R.string.post_dialog_alias_exist);
                    }
                }

                @Override
                public void onError(Object response) {
                    hideProgress();
                    MessageDialog.showMessage(context, R.string.no_network_retry_again);
                }
            });
            // The request runs asynchronously; the callback above hides the progress on both
            // success and error.
            MainApplication.instance.addToRequestQueue(request);
        } else if (!nicknameCheckBox.isChecked()) {
            goToNextPage();
        }
    }
    private void goToNextPage(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // show_identity is 0 when posting under the nickname and 1 otherwise. The nickname text is
        // passed in both cases, even when it is empty.
        if (nicknameCheckBox.isChecked()) {
            bundle.putInt("show_identity", 0);
        } else {
            bundle.putInt("show_identity", 1);
        }
        bundle.putString("nickname", nicknameEdit.getText().toString());
        // Any state other than a checked article radio, including neither radio checked, opens the
        // vote editor.
        if (articleRadio.isChecked()) {
            intent.putExtras(bundle);
            intent.setClass(context, ArticleEditActivity.class);
        } else {
            intent.putExtras(bundle);
            intent.setClass(context, VoteActivity.class);
        }
        startActivity(intent);
    }
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "");
            // The dialog cannot be cancelled by the user, so only hideProgress closes it once the
            // request answers.
            progressDialog.setCancelable(false);
        } else {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
