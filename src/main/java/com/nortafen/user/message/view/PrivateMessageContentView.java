/*
 * Shows one private conversation and lets the user reply. onCreate reads the PrivateMessageSubVO
 * extra and calls loadReplies, which fetches the thread by the message's userId and fills the
 * adapter. The returned thread also supplies the two member ids that sending needs. A send posts
 * the typed text, and on status 1 shows the server's message, clears the input and fetches the
 * thread again so the new reply appears. Any failure just shows a toast.
 */
package com.nortafen.user.message.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.user.message.model.MessageApi;
import com.nortafen.user.message.model.adapter.MessageReplyAdapter;
import com.nortafen.user.message.model.vo.MessageThreadVO;
import com.nortafen.user.message.model.vo.PrivateMessageSubVO;

import org.json.JSONObject;

public class PrivateMessageContentView extends AppCompatActivity implements View.OnClickListener {
    private PrivateMessageSubVO message;
    private ListView replyList;
    private MessageReplyAdapter adapter;
    private Button sendButton;
    private EditText replyInput;
    /**
     * Replaced on each successful loadReplies response and read for its ids when sending.
     */
    private MessageThreadVO thread;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.private_message_detail_view);

        sendButton = (Button) findViewById(R.id.btn_send_reply);
        sendButton.setOnClickListener(this);
        replyList = (ListView) findViewById(R.id.listview_reply);
        replyInput = (EditText) findViewById(R.id.edittext_reply);

        adapter = new MessageReplyAdapter(PrivateMessageContentView.this);
        replyList.setAdapter(adapter);

        message = getIntent().getParcelableExtra("PrivateMessageSubVO");

        loadReplies();
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered, but the check keeps any other view from sending.
        if (v == sendButton) {
            String content = replyInput.getText().toString();
            // the thread is only known once the replies have loaded
            if (!content.equals("") && thread != null) {
                // Both ids are strings in the thread; a non-numeric value makes Integer.parseInt
                // throw on the click.
                String userId = thread.userId;
                String otherMemberId = thread.otherMemberId;

                // Volley delivers these callbacks on the main thread, so they can update views
                // directly.
                MainApplication.instance.addToRequestQueue(MessageApi.sendPrivateMessage(Integer.parseInt(userId), Integer.parseInt(otherMemberId), content, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int status = response.optInt("status");
                        if (status == 1) {
                            // This local String shadows the message field inside the callback.
                            String message = response.optString("message");
                            Toast.makeText(PrivateMessageContentView.this, message, Toast.LENGTH_SHORT).show();
                            replyInput.setText("");
                            // Reloading after a send fetches the whole thread again rather than
                            // appending the sent text locally.
                            loadReplies();
                        } else {
                            Toast.makeText(PrivateMessageContentView.this, getString(R.string.response_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PrivateMessageContentView.this, getString(R.string.response_fail), Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        }
    }

    private void loadReplies() {
        // Each call issues a new request, so if responses arrive out of order, the last one to
        // return is what the adapter and thread keep.
        MainApplication.instance.addToRequestQueue(MessageApi.getPrivateMessageContent(message.userId, 1, new ResponseListener<MessageThreadVO>() {
            @Override
            public void onResponse(MessageThreadVO vo) {
                // The adapter and thread are filled from the same response, keeping the shown
                // replies and the ids in step.
                adapter.setReplies(vo.replies);
                thread = vo;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previous replies and thread are left as they were.
                Toast.makeText(PrivateMessageContentView.this, getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
