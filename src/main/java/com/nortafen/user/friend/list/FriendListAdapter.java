/*
 * Backs a ListView of friends with an in-memory list of FriendItem. setItems replaces the list,
 * addItems appends a page, and both notify the view so it redraws. Rows reuse their inflated views
 * through a ViewHolder kept in the view tag. Every field of a row is rewritten on each bind, so
 * recycled rows never keep the previous friend's values.
 */
package com.nortafen.user.friend.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.nortafen.R;
import com.nortafen.user.feed.model.FriendItem;
import com.nortafen.user.message.model.adapter.BaseMessageAdapter;
import com.nortafen.util.CircleTransform;

import java.util.ArrayList;

/**
 * Rows for the friend lists: avatar, nickname, identity and unread count.
 */
public class FriendListAdapter extends BaseMessageAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FriendItem> items = new ArrayList<FriendItem>();
    public FriendListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the list, then delegates to addItems, so a replace triggers one notifyDataSetChanged
     * rather than two.
     */
    public void setItems(ArrayList<FriendItem> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(ArrayList<FriendItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Unlike setItems and addItems, this does not call notifyDataSetChanged; the list view only
     * sees the empty list after the next notify.
     */
    public void clearItems() {
        this.items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its friend across setItems or
        // clearItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendItem item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_friend, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.imageview_avast);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.textview_nickname);
            holder.identityView = (TextView) convertView.findViewById(R.id.textview_identity);
            holder.unreadView = (TextView) convertView.findViewById(R.id.textview_private_message_new);
            holder.unreadBadge = (RelativeLayout) convertView.findViewById(R.id.circle_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Glide.with(context).load(item.avatar).bitmapTransform(new Transformation[] {new CircleTransform(context)}).into(holder.avatarView);
        holder.nicknameView.setText(item.nickname);

        // identity text
        int id = item.identities.isEmpty() ? 0 : item.identities.get(0);
        // Only the first identity code matters. Code 1 shows the bloger string; any other code, or
        // an empty list (read as 0), clears the text so a recycled row does not keep an old label.
        if (id == 1) {
            holder.identityView.setText(context.getString(R.string.bloger));
        } else {
            holder.identityView.setText("");
        }

        // Any non-zero count shows the badge with the number. Zero uses INVISIBLE rather than
        // GONE, so the badge keeps its space and the row layout does not shift.
        if (item.unreadCount != 0) {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            holder.unreadView.setText(String.valueOf(item.unreadCount));
        } else {
            holder.unreadBadge.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        TextView identityView;
        TextView unreadView;
        RelativeLayout unreadBadge;
    }
}
