/*
 * Shows sub-category names in a RecyclerView, with the selected one in bold. Each row's view
 * carries its position as a tag. A click reads that tag, reports the index to the listener and
 * then moves the bold mark to it.
 */
package com.nortafen.topic.main.home;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.topic.main.model.TopicCategory;

import java.util.ArrayList;

/**
 * The adapter used when presenting the sub categories
 */
public class SubTitleAdapter extends RecyclerView.Adapter<SubTitleAdapter.ViewHolder> implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;
    private OnSubCategoryClickListener listener;
    /**
     * Starts at 0, so the first sub-category is bold before any click.
     */
    private int selectedIndex = 0;

    private ArrayList<TopicCategory.SubCategory> subCategories;

    public SubTitleAdapter(Context context, ArrayList<TopicCategory.SubCategory> subCategories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so items added to it appear after the next notify.
        this.subCategories = subCategories;
    }

    public void setListener(OnSubCategoryClickListener listener)   {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = this.inflater.inflate(R.layout.sub_title_textview, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleView.setText(subCategories.get(position).name);
        // The tag is reset on every bind, since recycled views move to new positions.
        holder.itemView.setTag(position);
        if (position == selectedIndex)
            holder.titleView.setTypeface(null, Typeface.BOLD);
        else
            holder.titleView.setTypeface(null, Typeface.NORMAL);
    }

    public void setSelectedIndex(int selectedIndex)  {
        this.selectedIndex = selectedIndex;
        // Rebinds every row so both the old and the new selection redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }


    @Override
    public void onClick(View view) {
        // With no listener set, a click changes nothing, not even the bold mark.
        if (listener != null)   {
            listener.onSubCategoryClick((Integer)view.getTag());
            setSelectedIndex((Integer)view.getTag());
        }
    }

    public interface OnSubCategoryClickListener {
        void onSubCategoryClick(int index);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ViewHolder(final View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.text_sub_title);
        }
    }
}
