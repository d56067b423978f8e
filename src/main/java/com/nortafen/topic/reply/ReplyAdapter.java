/*
 * Backs the reply ListView. It holds the loaded replies in order and builds or recycles each row
 * through a ViewHolder. A row is laid out on the left, with a sub-reply control, when its
 * parentReplyId is 0, and on the right otherwise. Taps on a row's avatar or sub-reply area come
 * back to onClick, which finds the row's position in the ListView and passes that Reply to the
 * ReplyListener given to setListener. Replies are appended by addReplies, and the caller must then
 * call notifyDataSetChanged.
 */
package com.nortafen.topic.reply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.topic.reply2.Reply;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter implements View.OnClickListener{

    private LayoutInflater inflater;
    /**
     * Rows in display order; position i in the list is element i here.
     */
    private ArrayList<Reply> replies = new ArrayList<>();
    /**
     * May stay null, in which case row taps do nothing.
     */
    private ReplyView.ReplyListener listener;
    private Context context;


    public ReplyAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ReplyView.ReplyListener listener){
        this.listener = listener;
    }

    public void clear(){
        replies.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying the list, so the caller must follow with notifyDataSetChanged, as
     * the presenter does after each page.
     */
    public void addReplies(ArrayList<Reply> replies){
        this.replies.addAll(replies);
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return replies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids change after clear and reload.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is nothing to recycle: inflate a row and keep its child views in
        // a holder tag, so recycled rows skip the lookups.
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listview_item_reply, parent, false);
            holder.avatarLeft = (ImageView)view.findViewById(R.id.imageview_reply_avast_left);
            holder.avatarRight = (ImageView)view.findViewById(R.id.imageview_reply_avast_right);
            holder.nickname = (TextView)view.findViewById(R.id.textview_reply_nickname);
            holder.comment = (TextView)view.findViewById(R.id.textview_reply_comment);
            holder.createTime = (TextView)view.findViewById(R.id.textview_reply_createtime);
            holder.arrowLeft = (RelativeLayout)view.findViewById(R.id.relativelayout_reply_arrow_left);
            holder.arrowRight = (RelativeLayout)view.findViewById(R.id.relativelayout_reply_arrow_right);
            holder.subReply = (LinearLayout)view.findViewById(R.id.linearlayout_sub_reply);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // A parentReplyId of 0 marks a top-level reply: avatar and arrow go on the left, and its
        // sub-reply area can be tapped to answer it.
        if(replies.get(position).parentReplyId == 0) {
            Glide
                    .with(context)
                    .load(replies.get(position).avatar)
                    .transform(new CircleTransform(context))
                    .into(holder.avatarLeft);
            holder.avatarLeft.setVisibility(View.VISIBLE);
            holder.arrowLeft.setVisibility(View.VISIBLE);
            holder.avatarRight.setVisibility(View.GONE);
            holder.arrowRight.setVisibility(View.GONE);
            holder.subReply.setVisibility(View.VISIBLE);

            holder.subReply.setOnClickListener(this);
            holder.avatarLeft.setOnClickListener(this);
            // Rows are recycled, so a listener left on the right avatar by a nested reply is
            // cleared here; the other branch does the reverse for the left avatar and the
            // sub-reply area.
            holder.avatarRight.setOnClickListener(null);
        } else {
            Glide
                    .with(context)
                    .load(replies.get(position).avatar)
                    .transform(new CircleTransform(context))
                    .into(holder.avatarRight);
            // INVISIBLE rather than GONE keeps the left avatar's space, so nested replies stay
            // indented.
            holder.avatarLeft.setVisibility(View.INVISIBLE);
            holder.arrowLeft.setVisibility(View.GONE);
            holder.avatarRight.setVisibility(View.VISIBLE);
            holder.arrowRight.setVisibility(View.VISIBLE);
            holder.subReply.setVisibility(View.GONE);

            holder.avatarRight.setOnClickListener(this);
            holder.avatarLeft.setOnClickListener(null);
            holder.subReply.setOnClickListener(null);
        }

        holder.nickname.setText(replies.get(position).nickname);
        holder.comment.setText(replies.get(position).content);
        holder.createTime.setText(replies.get(position).createDate);
        return view;
    }

    @Override
    public void onClick(View view) {
        if(listener != null){
            // The tapped view must be a direct child of the row, and the row a direct child of the
            // ListView; getPositionForView on the row gives the index into replies.
            View parent = (View)view.getParent();
            int position = ((ListView)parent.getParent()).getPositionForView(parent);
            Reply reply = replies.get(position);
            // The checks compare the view id against distinct ids, so one tap gives at most one
            // callback.
            if(view.getId() == R.id.linearlayout_sub_reply){
                listener.onSubReplyClick(reply);
            }
            if(view.getId() == R.id.imageview_reply_avast_right || view.getId() == R.id.imageview_reply_avast_left){
                listener.onAvatarClick(reply);
            }
        }
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    public static class ViewHolder {
        public ImageView avatarLeft;
        public ImageView avatarRight;
        public TextView nickname;
        public TextView comment;
        public TextView createTime;
        public RelativeLayout arrowLeft;
        public RelativeLayout arrowRight;
        public LinearLayout subReply;
    }
}
