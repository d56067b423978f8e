/*
 * Adapts a list of shake events to list rows that show a fixed gift icon, the mission name, the
 * limit and the times count. updateEvents replaces the whole backing list and notifies the list.
 * getView reuses recycled rows through a holder kept in each row's tag.
 */
package com.nortafen.user.shake.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.user.shake.model.ShakeEvent;

import java.util.ArrayList;

public class ShakeEventAdapter extends BaseAdapter
{
    /**
     * Caches a row's child views, so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder
    {

        ImageView iconView;
        TextView limitView;
        TextView nameView;
        TextView timesView;

        private ViewHolder()
        {
        }

    }


    public ShakeEventAdapter(Context context)
    {
        events = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void updateEvents(ArrayList<ShakeEvent> arraylist)
    {
        // Items are copied into the adapter's own list, so later changes to the caller's list
        // don't reach the rows until the next update.
        events.clear();
        events.addAll(arraylist);
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return events.size();
    }

    public Object getItem(int position)
    {
        return events.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are just positions, so they are not stable across updates.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        ShakeEvent shakeevent = events.get(position);
        ViewHolder viewholder;
        if(view == null)
        {
            viewholder = new ViewHolder();
            // Inflating with the parent and attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            view = inflater.inflate(R.layout.listview_item_shake_event, parent, false);
            viewholder.iconView = (ImageView)view.findViewById(R.id.imageview_shake_event_item);
            viewholder.nameView = (TextView)view.findViewById(R.id.textview_shake_event_item_name);
            viewholder.limitView = (TextView)view.findViewById(R.id.textview_shake_event_item_limit);
            viewholder.timesView = (TextView)view.findViewById(R.id.textview_shake_event_item_times);
            view.setTag(viewholder);
        } else
        {
            viewholder = (ViewHolder)view.getTag();
        }
        viewholder.iconView.setImageResource(R.drawable.icon_gift);
        viewholder.nameView.setText(shakeevent.getMissionName());
        // String.valueOf makes setText show the number as text; an int passed directly would be
        // read as a string resource id.
        viewholder.limitView.setText(String.valueOf(shakeevent.getLimit()));
        viewholder.timesView.setText(String.valueOf(shakeevent.getTimes()));
        return view;
    }

    private ArrayList<ShakeEvent> events;
    private Context context;
    public LayoutInflater inflater;
}
