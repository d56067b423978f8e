/*
 * Runs a topic's replies tab. It shows a list of replies with a footer for loading state and an
 * editor for posting a reply or answering one. The hosting code calls attach, then bindView, then
 * setListener and setTopic. attach creates the ReplyPresenter, which owns the list's adapter and
 * fetches the next page when onScroll reaches the bottom. Taps in the list come back through
 * replyListener, which opens the editor for a sub-reply or forwards avatar taps to the page
 * listener. Sending builds a ReplyBody from the input, posts it, and on success reloads the topic
 * from its first page.
 */
package com.nortafen.topic.reply;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.reply2.Reply;
import com.nortafen.topic.reply2.ReplyBody;
import com.nortafen.topic.reply2.ReplyRequest;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;

import java.util.Calendar;

import org.json.JSONObject;

public class ReplyView implements
        View.OnClickListener,
        AbsListView.OnScrollListener,
        CompoundButton.OnCheckedChangeListener,
        ReplyContract.EndListener,
        ChildPage {

    private Button checkReplyButton;
    private EditText input;
    private Button sendButton;
    private CheckBox anonymousBox;
    private LinearLayout editLayout;
    private ListView list;
    private TextView footText;
    private View footView;
    private View root;
    private Fragment fragment;
    private ReplyContract.Presenter presenter;
    private LayoutInflater inflater;
    private ChildPage.PageListener listener;
    private ArticleDetail topic;
    /**
     * The reply being answered; it is read only when hasParent is true.
     */
    private Reply selectedReply;
    /**
     * True while the edit bar is shown; touches on the list and avatar taps close it.
     */
    private boolean editing = false;
    /**
     * Set by a sub-reply tap and cleared by hideReplyEdit, so a later plain reply goes out with
     * parentReplyId 0.
     */
    private boolean hasParent = false;
    private ReplyListener replyListener = new ReplyListener() {
        @Override
        public void onAvatarClick(Reply reply) {
            if(editing)
                hideReplyEdit();
            // setListener must have been called before any avatar click.
            listener.onPageEvent(ReplyView.this, 1, reply);
        }

        @Override
        public void onSubReplyClick(Reply reply) {
            Log.i("","");
            showReplyEdit(reply.nickname);
            // showReplyEdit leaves hasParent alone, so setting it afterwards keeps it true until
            // the editor closes.
            hasParent = true;
            selectedReply = reply;
        }
    };


    /**
     * Must run before bindView, which needs the inflater and the presenter's adapter made here.
     */
    public void attach(Bundle args, Fragment fragment) {

        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
        presenter = new ReplyPresenter(this, this.fragment.getContext());
        presenter.setActionListener(replyListener);
    }

    public void bindView(View root, int tabContentId, ViewGroup container) {
        // All later lookups search only inside this tab content view, not the whole root.
        this.root = root.findViewById(tabContentId);

        checkReplyButton = (Button) this.root.findViewById(R.id.btn_check_reply);
        checkReplyButton.setOnClickListener(this);

        sendButton = (Button)this.root.findViewById(R.id.btn_send_reply);
        sendButton.setOnClickListener(this);
        input = (EditText) this.root.findViewById(R.id.edittext_reply);
        anonymousBox = (CheckBox)this.root.findViewById(R.id.checkbox_anonymous);

        editLayout = (LinearLayout)this.root.findViewById(R.id.linearlayout_reply_edit);
        editLayout.setVisibility(View.GONE);

        list = (ListView)this.root.findViewById(R.id.listview_reply);
        // Returning false lets the list still receive the touch and scroll after the editor
        // closes.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(editing)
                    hideReplyEdit();
                return false;
            }
        });

        // The footer counts as the last item in totalItemCount, which onScroll relies on.
        footView = inflater.inflate(R.layout.reply_list_foot, null);
        footText = (TextView) footView.findViewById(R.id.foot);
        list.addFooterView(footView);
        list.setOnScrollListener(this);
        list.setAdapter(presenter.getAdapter());

    }

    public void reset() {

    }

    public void setListener(ChildPage.PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        root.setVisibility(View.GONE);
    }

    /**
     * Needs bindView first for footText. It resets the footer text, and the presenter clears the
     * list and fetches page 1.
     */
    public void setTopic(ArticleDetail topic){
        this.topic = topic;
        this.footText.setText(R.string.foot_title);

        presenter.setTopic(topic);
        presenter.loadMore();
    }

    @Override
    public void onClick(View view) {
        if(view == checkReplyButton){
            // hasParent is already false here, because this button is visible only when the editor
            // is closed.
            showReplyEdit(fragment.getString(R.string.reply_up));

        }else if(view == sendButton){
            // Guests reach this page through the article's "load more"; only members send.
            if (MainApplication.instance.getProfile() == null) {
                MessageDialog.showMessage(fragment.getContext(), R.string.dialog_no_authorized);
                return;
            }
            String comment = input.getText().toString();
            // An empty input sends nothing and shows no message.
            if(!comment.equals("")) {
                final ProgressDialog dialog = ProgressDialog.show(fragment.getContext(), "", fragment.getString(R.string.response_sending));
                ReplyBody request = buildRequest(comment, topic, selectedReply);
                MainApplication.instance.addToRequestQueue(ReplyRequest.createReplyRequest(request, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        hasParent = false;
                        // optInt gives 0 when status_code is absent, so only an explicit 1 counts
                        // as success.
                        if (result.optInt("status_code") == 1) {
                            input.setText("");
                            anonymousBox.setChecked(false);
                            String message = result.optString("message");
                            Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                            // Reloads from page 1 so that the new reply shows up in the list.
                            setTopic(topic);
                        } else {
                            Toast.makeText(fragment.getContext(), fragment.getString(R.string.reponse_error), Toast.LENGTH_SHORT).show();
                        }
                        // The editor closes and the dialog goes away on both outcomes.
                        hideReplyEdit();
                        dialog.cancel();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        TokenHelper.handleUnauthorized(error, null, fragment.getActivity());
                        hideReplyEdit();
                        dialog.cancel();
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.reponse_error), Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        }
    }

    private ReplyBody buildRequest(String comment, ArticleDetail topic, Reply parent){
        ReplyBody request = new ReplyBody();
        request.articleId = topic.articleId;
        request.articleType = topic.articleType;
        // When hasParent is false, parent is not read, so selectedReply may be null then. The
        // profile must be non-null, which onClick checks before calling.
        request.parentReplyId = hasParent ? parent.commentId : 0;
        request.from = hasParent ? parent.from : 0;
        request.memberId = MainApplication.instance.getProfile().memberId;
        request.uid = MainApplication.instance.getUid();
        // Anonymous posts send a fixed name and showIdentity 0.
        request.nickname = anonymousBox.isChecked() ? fragment.getString(R.string.anonymous_name) : MainApplication.instance.getProfile().name;
        request.showIdentity = anonymousBox.isChecked() ? 0 : 1;
        request.content = comment;
        request.createDate = currentTime();
        return request;
    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss. Calendar.MONTH counts from 0, so March gives 2, plus 1
     * makes 3, padded to 03.
     */
    private String currentTime(){
        Calendar calendar = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append("-");
        int month = calendar.get(Calendar.MONTH) + 1;
        builder.append(pad(month)).append("-");
        builder.append(pad(calendar.get(Calendar.DAY_OF_MONTH))).append(" ");
        builder.append(pad(calendar.get(Calendar.HOUR_OF_DAY))).append(":");
        builder.append(pad(calendar.get(Calendar.MINUTE))).append(":");
        builder.append(pad(calendar.get(Calendar.SECOND)));
        return builder.toString();
    }

    /**
     * Adds a leading zero only for 0 to 9: 7 becomes 07, while 12 stays 12.
     */
    private String pad(int number){
        if(number < 10 && number >= 0)
            return "0"+number;

        return String.valueOf(number);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    /**
     * The hint is either the default reply text or the nickname of the reply being answered.
     */
    private void showReplyEdit(String hint){
        editing = true;
        checkReplyButton.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        input.setHint(hint);
        InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forced, so the keyboard stays up until hideReplyEdit hides it.
        imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
    }

    private void hideReplyEdit(){
        editing = false;
        hasParent = false;
        checkReplyButton.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        // Restores the default hint after a sub-reply set it to a nickname.
        input.setHint(fragment.getString(R.string.reply_up));
        InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this fires when the footer is the last visible
        // row and the last child's bottom reaches the list's bottom. It can fire on many scroll
        // events in a row, and the presenter's loading flag drops the repeats.
        if(totalItemCount > 0)
            if(listView.getLastVisiblePosition() == totalItemCount -1 && listView.getBottom() <= listView.getChildAt(listView.getChildCount() -1).getBottom()){
                //article fetch replies
                presenter.loadMore();
            }
    }

    @Override
    public void showEnd() {
        // Switches the footer to its done text; setTopic sets it back.
        footText.setText(R.string.foot_done);
    }

    /**
     * Callbacks from the adapter's row taps, each given the Reply of the tapped row.
     */
    public interface ReplyListener {
        void onAvatarClick(Reply entity);
        void onSubReplyClick(Reply entity);
    }
}
