/*
 * Adapts OfficialMessageSubVO items for a ListView of official messages, one row per item with a
 * circular avatar, nickname, date and the message brief. setOfficialMessages replaces the
 * adapter's own copy and clearOfficialMessages empties it, and both notify the view. getView
 * reuses recycled rows through a ViewHolder kept as the view's tag.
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
import com.nortafen.user.message.model.vo.OfficialMessageSubVO;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

public class OfficialMessageAdapter extends BaseMessageAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<OfficialMessageSubVO> officialMessages = new ArrayList<>();

    public OfficialMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the caller's list rather than keeping it; passing null throws NullPointerException
     * from addAll.
     */
    public void setOfficialMessages(ArrayList<OfficialMessageSubVO> officialMessages) {
        this.officialMessages.clear();
        this.officialMessages.addAll(officialMessages);
        notifyDataSetChanged();
    }

    /**
     * Notifies after clearing, so the list view drops its rows at once.
     */
    public void clearOfficialMessages() {
        this.officialMessages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return officialMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return officialMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfficialMessageSubVO officialMessageVO = officialMessages.get(position);
        ViewHolder viewHolder;
        // On a row's first use, inflate it and cache its four views in a holder; later binds read
        // the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_official_reply, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imageview_private_message_avast);
            viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.textview_nickname);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.textview_date);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.textview_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //設定頭像
        Glide.with(context)
                .load(officialMessageVO.avatarUrl)
                .bitmapTransform(new CircleTransform(context))
                .into(viewHolder.avatarView);

        // Text is set on every bind, as the avatar is above, where Glide's into() replaces any
        // earlier load on the recycled ImageView.
        viewHolder.nicknameView.setText(officialMessageVO.nickname);
        viewHolder.dateView.setText(officialMessageVO.date);
        // The content view shows brief, not the full content field parsed for each item.
        viewHolder.contentView.setText(officialMessageVO.brief);

        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        TextView dateView;
        TextView contentView;
    }
}
