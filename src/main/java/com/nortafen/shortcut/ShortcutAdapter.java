/*
 * Feeds a list of shortcut entries to an Android list view, inflating one row layout per entry and
 * reusing rows through a ViewHolder kept in the row's tag. An entry of type 0 is drawn as a
 * category header filled with its color. Any other type is drawn as a sub-category line on white,
 * with its color on the arrow. The list is held by reference, so the adapter shows later changes
 * to it once the view is notified.
 */
package com.nortafen.shortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortafen.R;

import java.util.ArrayList;

public class ShortcutAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared with the caller, not copied; positions index straight into it.
     */
    private ArrayList<ShortcutVO> shortcuts;

    public ShortcutAdapter(Context context, ArrayList<ShortcutVO> shortcuts) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.shortcuts = shortcuts;
    }

    @Override
    public int getCount() {
        return this.shortcuts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shortcuts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortcutVO shortcut = this.shortcuts.get(position);
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder from their tag and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.listview_item_shortcut_category, parent, false);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.relativelayout_shortcut_category);
            holder.categoryText = (TextView) convertView.findViewById(R.id.textview_shortcut_category);
            holder.subCategoryText = (TextView) convertView.findViewById(R.id.textview_shortcut_sub_category);
            holder.arrowText = (TextView) convertView.findViewById(R.id.textview_shortcut_right_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // colorCode picks the category background and a sub-category's arrow. Both -1 and any
        // unknown code use topicContentID6, and -2 uses the membership color.
        int bgColor = 0;
        switch (shortcut.colorCode) {
            case 1:
                bgColor = context.getResources().getColor(R.color.topicContentID1);
                break;
            case 2:
                bgColor = context.getResources().getColor(R.color.topicContentID2);
                break;
            case 3:
                bgColor = context.getResources().getColor(R.color.topicContentID3);
                break;
            case -1:
                bgColor = context.getResources().getColor(R.color.topicContentID6);
                break;
            case -2:
                bgColor = context.getResources().getColor(R.color.membership);
                break;
            default:
                bgColor = context.getResources().getColor(R.color.topicContentID6);
                break;
        }

        // Titles are upper-cased with the default locale, and a two-letter title is spread out, so
        // "ab" becomes "A B". The title must be non-null.
        String title = shortcut.title.toUpperCase();
        if (title.length() == 2) {
            title = new StringBuilder(title).insert(1, " ").toString();
        }

        // Both the show and the hide call are needed because a recycled row may have been a row of
        // the other type, with its views still visible.
        if (shortcut.type == 0) {
            holder.showCategory();
            holder.hideSubCategory();
            holder.categoryText.setText(title);
            holder.container.setBackgroundColor(bgColor);
        } else {
            holder.showSubCategory();
            holder.hideCategory();
            holder.subCategoryText.setText(title);
            // Sub-category rows always get white, even when the recycled row was last a colored
            // header.
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.arrowText.setTextColor(bgColor);
        }

        return convertView;
    }

    /**
     * Caches one row's views; the show and hide pairs switch which text is visible, and the arrow
     * always follows the sub-category text.
     */
    public static class ViewHolder {
        RelativeLayout container;
        TextView categoryText;
        TextView subCategoryText;
        TextView arrowText;

        public void showCategory() {
            this.categoryText.setVisibility(View.VISIBLE);
        }

        public void hideCategory() {
            this.categoryText.setVisibility(View.GONE);
        }

        public void showSubCategory() {
            this.subCategoryText.setVisibility(View.VISIBLE);
            this.arrowText.setVisibility(View.VISIBLE);
        }

        public void hideSubCategory() {
            this.subCategoryText.setVisibility(View.GONE);
            this.arrowText.setVisibility(View.GONE);
        }
    }
}
