/*
 * Feeds a ListView with unread article reply rows, one row per ArticleReplySubVO showing the
 * article title and edit date. setReplies replaces the adapter's own list and notifies the view.
 * getView inflates a row only when no recycled view is offered, and keeps its text views in a
 * ViewHolder stored as the view's tag.
 */
package com.nortafen.user.message.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.user.message.model.vo.ArticleReplySubVO;

import java.util.ArrayList;

public class ArticleReplyAdapter extends BaseMessageAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ArticleReplySubVO> replies = new ArrayList<>();

    public ArticleReplyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's list, so later changes to the caller's list are
     * not seen until setReplies is called again; a null argument throws NullPointerException from
     * addAll.
     */
    public void setReplies(ArrayList<ArticleReplySubVO> replies) {
        this.replies.clear();
        this.replies.addAll(replies);
        notifyDataSetChanged();
    }

    public void clearReplies() {
        this.replies.clear();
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
        // Ids are positions, so they are not stable across setReplies.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleReplySubVO replyVO = replies.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_article_reply, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.textview_title);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.textview_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(replyVO.articleTitle);
        viewHolder.dateView.setText(replyVO.editDate);

        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
