/*
 * Backs a tag list whose items are either Tag objects or plain strings, drawing each one in a
 * single text view styled by the drawable passed to the constructor. Items change only through
 * addItems, setItems and clearItems, and each of these notifies observers so the view redraws.
 */
package com.nortafen.main.tag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.main.tag.model.Selectable;
import com.nortafen.main.tag.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter implements Selectable {
    private final Context context;
    private final List<T> items;
    /**
     * A drawable resource id. The solid style selects white text, and any other value selects dark
     * gray.
     */
    private int tagStyle;

    public TagAdapter(Context context, int tagStyle) {
        this.context = context;
        this.tagStyle = tagStyle;
        this.items = new ArrayList<>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        T item = items.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            // Background and text color are applied only when a row is inflated, and recycled rows
            // keep them. This works because tagStyle is never reassigned after construction.
            convertView = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.textView.setBackgroundResource(tagStyle);
            if(tagStyle == R.drawable.tag_solid){
                holder.textView.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                holder.textView.setTextColor(context.getResources().getColor(R.color.dark_gray));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items of any other type leave the recycled row's text unchanged.
        if (item instanceof Tag) {
            holder.textView.setText(((Tag) item).getName());
        }
        if (item instanceof String) {
            holder.textView.setText(((String) item));
        }
        return convertView;
    }

    public void addItems(List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Clearing first and then adding means observers are notified once, by addItems.
     */
    public void setItems(List<T> data) {
        items.clear();
        addItems(data);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * True for positions 0, 2, 4 and so on, counting from the first item.
     */
    @Override
    public boolean isEvenPosition(int position) {
        return position % 2 == 0;
    }

    private class ViewHolder {
        TextView textView;
    }
}
