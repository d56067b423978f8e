/*
 * Shows related articles in a list, each row a cover thumbnail loaded with Glide and a title.
 * setArticles copies the given items into the adapter's own list and asks the view to redraw.
 * getView then binds rows by position from that list, reusing recycled row views through a
 * ViewHolder kept in each view's tag.
 */
package com.nortafen.topic.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortafen.R;

import java.util.ArrayList;

public class RelatedArticleAdapter extends BaseAdapter {

    private ArrayList<RelatedArticle> articles;
    private LayoutInflater inflater;
    private Context context;

    public RelatedArticleAdapter(Context context){
        this.articles = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The adapter keeps its own list, so later changes to the caller's list do not show until
     * setArticles is called again.
     */
    public void setArticles(ArrayList<RelatedArticle> articles){
        this.articles.clear();
        this.articles.addAll(articles);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int i) {
        return articles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are list positions, so they change when the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.relative_article, viewGroup, false);
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageview_relative_article_image);
            holder.title = (TextView) view.findViewById(R.id.textview_relative_article_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both image and title are set on every bind, because a recycled view still shows its
        // previous row.
        Glide.with(context).load(articles.get(i).cover).into(holder.thumbnail);
        holder.title.setText(articles.get(i).title);
        return view;
    }

    protected static class ViewHolder {
        ImageView thumbnail;
        TextView title;
    }
}
