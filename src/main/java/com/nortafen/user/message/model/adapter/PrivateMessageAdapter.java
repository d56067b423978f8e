/*
 * Binds PrivateMessageSubVO items, one per conversation, to rows of a ListView. setPrivateMessages
 * copies the given list into the adapter and notifies the view. getView fills recycled or newly
 * inflated rows whose views are cached in a ViewHolder tag. Each bind loads the avatar with Glide
 * through CircleTransform and sets all four text views, so a recycled row's texts and avatar load
 * are all replaced.
 */
package com.nortafen.user.message.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.user.message.model.vo.PrivateMessageSubVO;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

/**
 * Private conversation list. Each row has an avatar, nickname, date, content and a badge showing
 * the newCount value.
 */
public class PrivateMessageAdapter extends BaseMessageAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PrivateMessageSubVO> privateMessages = new ArrayList<>();

    public PrivateMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a copy, so later changes to the caller's list are not shown until this is called
     * again.
     */
    public void setPrivateMessages(ArrayList<PrivateMessageSubVO> privateMessages) {
        this.privateMessages.clear();
        this.privateMessages.addAll(privateMessages);
        notifyDataSetChanged();
    }

    public void clearPrivateMessages() {
        this.privateMessages.clear();
    }

    @Override
    public int getCount() {
        return privateMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return privateMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and are not stable across list replacement.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivateMessageSubVO privateMessageVO = privateMessages.get(position);
        ViewHolder viewHolder;
        // Views are found once per inflated row; reused rows take them from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_private_message, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imageview_private_message_avast);
            viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.textview_nickname);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.textview_date);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.textview_content);
            viewHolder.newBadgeView = (TextView) convertView.findViewById(R.id.textview_private_message_new);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //設定頭像
        Glide.with(context)
                .load(privateMessageVO.avatarUrl)
                .bitmapTransform(new CircleTransform(context))
                .into(viewHolder.avatarView);

        viewHolder.nicknameView.setText(privateMessageVO.nickname);
        viewHolder.dateView.setText(privateMessageVO.date);
        viewHolder.contentView.setText(privateMessageVO.content);
        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id; e.g. newCount 3 shows "3", and a missing new field shows "0".
        viewHolder.newBadgeView.setText(String.valueOf(privateMessageVO.newCount));

        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        TextView dateView;
        TextView contentView;
        TextView newBadgeView;
    }
}
