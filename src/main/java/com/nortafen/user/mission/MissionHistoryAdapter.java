/*
 * Shows each HistoryDay as one list row holding the date, the total and a nested row per mission.
 * getView recycles day views through a DayHolder stored as the view's tag, which keeps one
 * MissionRowHolder per inflated mission row. A reused day view gains mission rows when a day needs
 * more and hides the extra rows when it needs fewer, so mission rows are only ever added. setItems
 * replaces the data and notifies the list.
 */
package com.nortafen.user.mission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortafen.R;

import java.util.ArrayList;

public class MissionHistoryAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * setItems copies the given list into this one instead of keeping the caller's list.
     */
    public ArrayList<HistoryDay> items = new ArrayList<>();

    public MissionHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<HistoryDay> dateList) {
        // Clearing and then adding replaces the contents in place, and the notify call makes the
        // list redraw with the new days.
        items.clear();
        items.addAll(dateList);
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids follow list order rather than the day.
        return position;
    }

    private static class MissionRowHolder {
        public TextView nameText;
        public TextView scoreText;
    }

    private static class DayHolder {
        public LinearLayout rowContainer;
        /**
         * Kept in step with rowContainer's children, because both are appended together, so
         * rows.get(i) holds the text views of child i.
         */
        public ArrayList<MissionRowHolder> rows = new ArrayList<>();
        public TextView dateText;
        public TextView totalText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DayHolder dayHolder;
        HistoryDay day = items.get(position);
        if (view == null) {
            dayHolder = new DayHolder();
            view = inflater.inflate(R.layout.listview_item_history, parent, false);
            dayHolder.dateText = (TextView) view.findViewById(R.id.textview_g_score_history_date);
            dayHolder.totalText = (TextView) view.findViewById(R.id.textview_g_score_total);
            dayHolder.rowContainer = (LinearLayout) view.findViewById(R.id.linearlayout_gscore_history);
            // Pre-inflates one row per mission of the first day this view shows, so the fill loop
            // below finds viewSize equal to missionSize.
            for (int i = 0; i < day.missions.size(); i++) {
                View row = inflater.inflate(R.layout.item_history_mission, parent, false);
                MissionRowHolder rowHolder = new MissionRowHolder();
                rowHolder.nameText = (TextView) row.findViewById(R.id.textview_mission_name);
                rowHolder.scoreText = (TextView) row.findViewById(R.id.textview_g_score);
                dayHolder.rows.add(rowHolder);
                dayHolder.rowContainer.addView(row);
            }
            view.setTag(dayHolder);
        } else {
            dayHolder = (DayHolder) view.getTag();
        }

        dayHolder.dateText.setText(day.date);
        dayHolder.totalText.setText(String.valueOf(day.total));
        int missionSize = day.missions.size();
        // Example: a recycled view with 3 rows showing a day with 5 missions reuses rows 0–2 and
        // inflates rows 3 and 4. Showing a day with 2 missions afterwards fills rows 0–1 and hides
        // rows 2–4.
        int viewSize = dayHolder.rowContainer.getChildCount();
        for (int i = 0; i < missionSize; i++) {
            MissionRowHolder rowHolder;
            if (i < viewSize) {
                rowHolder = dayHolder.rows.get(i);
            } else {
                View row = inflater.inflate(R.layout.item_history_mission, parent, false);
                rowHolder = new MissionRowHolder();
                rowHolder.nameText = (TextView) row.findViewById(R.id.textview_mission_name);
                rowHolder.scoreText = (TextView) row.findViewById(R.id.textview_g_score);
                dayHolder.rows.add(rowHolder);
                dayHolder.rowContainer.addView(row);
            }
            rowHolder.nameText.setText(day.missions.get(i).missionName);
            rowHolder.scoreText.setText(String.valueOf(day.missions.get(i).gscore));
        }
        // hide rows left over from a recycled view that showed more missions
        for (int i = 0; i < dayHolder.rowContainer.getChildCount(); i++) {
            // Every child's visibility is set here, so a row hidden for a short day becomes
            // visible again when a longer day reuses it.
            dayHolder.rowContainer.getChildAt(i).setVisibility(i < missionSize ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
