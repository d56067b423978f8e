/*
 * Binds a list of ActivityItem rows to list-item views, showing a fixed gift icon, the mission
 * name, the limit and the times count for each row.
 */
package com.nortafen.user.ActivityArea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.user.ActivityArea.model.ActivityItem;

import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter {
    private ArrayList<ActivityItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    private Context context;

    public ActivityAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen, then tells the list view to redraw.
     */
    public void setItems(ArrayList<ActivityItem> tmpItems){
        this.items.clear();
        this.items.addAll(tmpItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row position doubles as the id, so ids are not stable across setItems calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row and caches its view lookups in a ViewHolder tag only when no recycled view is
     * given; a recycled row reuses its holder. All four views are set on every call so a recycled
     * row never keeps an earlier row's values; for example limit 3 shows as "3".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ActivityItem item = items.get(position);
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_shake_event, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.imageview_shake_event_item);
            holder.name = (TextView) convertView.findViewById(R.id.textview_shake_event_item_name);
            holder.limit = (TextView) convertView.findViewById(R.id.textview_shake_event_item_limit);
            holder.times = (TextView) convertView.findViewById(R.id.textview_shake_event_item_times);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageResource(R.drawable.icon_gift);
        holder.name.setText(item.missionName);
        holder.limit.setText(String.valueOf(item.limit));
        holder.times.setText(String.valueOf(item.times));

        return convertView;
    }

    private static class ViewHolder{
        ImageView image;
        TextView name;
        TextView limit;
        TextView times;

    }
}
