/*
 * Shows the replies of one private conversation in a ListView. setReplies copies the thread's
 * PrivateMessageReplyVO items and notifies the view. getView fills a reused or newly inflated row,
 * choosing the left or right avatar from each reply's self value and loading it with Glide through
 * CircleTransform. Unlike the list adapters in this package, it extends BaseAdapter directly.
 */
package com.nortafen.user.message.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.user.message.model.vo.PrivateMessageReplyVO;
import com.nortafen.util.CircleTransform;
import com.nortafen.util.HtmlUtils;

import java.util.ArrayList;

public class MessageReplyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PrivateMessageReplyVO> replies = new ArrayList<>();

    public MessageReplyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The adapter keeps its own copy, so the caller's list can change afterwards without affecting
     * the rows; a null list throws NullPointerException.
     */
    public void setReplies(ArrayList<PrivateMessageReplyVO> replies) {
        this.replies.clear();
        this.replies.addAll(replies);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions and change when the reply list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivateMessageReplyVO replyVO = replies.get(position);
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; the holder is stored as the tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_message, parent, false);
            viewHolder.avatarLeftView = (ImageView) convertView.findViewById(R.id.imageview_reply_avast_left);
            viewHolder.avatarRightView = (ImageView) convertView.findViewById(R.id.imageview_reply_avast_right);
            viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.textview_reply_nickname);
            viewHolder.commentView = (TextView) convertView.findViewById(R.id.textview_reply_comment);
            viewHolder.createTimeView = (TextView) convertView.findViewById(R.id.textview_reply_createtime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //判斷留言是否為會員自己的
        if (replyVO.self == 0) {
            // Self 0 puts the avatar on the left; any other value puts it on the right. Both
            // views' visibility is set on every bind. Otherwise a recycled row could keep the
            // other side visible with an earlier item's avatar.
            Glide.with(context)
                    .load(replyVO.avatarUrl)
                    .bitmapTransform(new CircleTransform(context))
                    .into(viewHolder.avatarLeftView);
            viewHolder.avatarLeftView.setVisibility(View.VISIBLE);
            viewHolder.avatarRightView.setVisibility(View.GONE);
        } else {
            // Glide's into() replaces any earlier load on the same ImageView, so a recycled row
            // does not later receive a previous item's avatar.
            Glide.with(context)
                    .load(replyVO.avatarUrl)
                    .bitmapTransform(new CircleTransform(context))
                    .into(viewHolder.avatarRightView);
            viewHolder.avatarLeftView.setVisibility(View.GONE);
            viewHolder.avatarRightView.setVisibility(View.VISIBLE);
        }

        // Only the comment passes through HtmlUtils.stripHtml; nickname and date are shown as
        // received.
        String comment = HtmlUtils.stripHtml(replyVO.content);
        viewHolder.nicknameView.setText(replyVO.nickname);
        viewHolder.commentView.setText(comment);
        viewHolder.createTimeView.setText(replyVO.date);

        return convertView;
    }

    /**
     * Public and static, unlike the private holders in the other adapters here.
     */
    public static class ViewHolder {
        public ImageView avatarLeftView;
        public ImageView avatarRightView;
        public TextView nicknameView;
        public TextView commentView;
        public TextView createTimeView;
    }
}
