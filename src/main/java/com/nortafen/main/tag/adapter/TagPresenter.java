/*
 * Drives a tag list. It owns a TagAdapter and fills it from a server search or from the tag
 * history, which the application stores as a JSON array string. saveHistory adds a tag to that
 * stored array without duplicates and reloads the list, while clearHistory empties both the store
 * and the list. Clicks on the flow layouts are turned into the selected tag's text and passed to
 * the TagListener, if one is set.
 */
package com.nortafen.main.tag.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.main.tag.model.FlowLayout;
import com.nortafen.main.tag.model.FlowLayoutListener;
import com.nortafen.main.tag.model.Tag;
import com.nortafen.main.tag.model.TagRequest;
import com.nortafen.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TagPresenter implements FlowLayoutListener {
    TagListener listener;

    public interface TagListener {
        void onTagSelected(String data);
    }

    private String logTag = "TagPresenter";

    private Context context;
    private TagAdapter adapter;

    public TagPresenter(Context context, int tagStyle) {
        this.context = context;
        this.adapter = new TagAdapter(context, tagStyle);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }
    /**
     * Search the server for hot tag list by given keyword
     */
    public void searchTags(String keyword) {
        // Results are appended to what the adapter already shows; the list is not cleared before a
        // new search.
        MainApplication.instance.addToRequestQueue(TagRequest.createSearchRequest(new ResponseListener<ArrayList<Tag>>() {
            @Override
            public void onSuccess(ArrayList<Tag> data) {
                adapter.addItems(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.d(logTag, volleyError.toString());
            }
        }, keyword));
    }

    /**
     * Load the tag history
     */
    private ArrayList<String> loadHistory() {
        String history = MainApplication.instance.getTagHistory();

        ArrayList<String> tags = new ArrayList<>();
        try {
            // If the stored text is not a valid JSON array, parsing fails before any tag is added
            // and an empty list is returned.
            JSONArray array = new JSONArray(history);
            if (array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    tags.add(array.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Show history tags
     */
    public void showHistory() {
        // Appends to the current items, so calling it twice lists each history tag twice.
        adapter.addItems(loadHistory());
    }

    /**
     * Save the tag to the history and reload the history tags
     *
     * @param tag selected tag
     */
    public void saveHistory(String tag) {
        String data = MainApplication.instance.getTagHistory();

        try {
            JSONArray array = new JSONArray(data);
            boolean exists = false;
            // A linear check for an exact match. A tag already present keeps its place, and a new
            // one goes to the end.
            for (int i = 0; i < array.length(); i++) {
                if (tag.equals(array.optString(i))) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                array.put(tag);
            }
            // The array is written back even when nothing was added. The reload below runs even if
            // parsing failed, and it replaces the shown items rather than appending to them.
            MainApplication.instance.setTagHistory(array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // reload the tags
        adapter.setItems(loadHistory());
    }

    public void clearHistory() {
        JSONArray array = new JSONArray();
        MainApplication.instance.setTagHistory(array.toString());
        adapter.clearItems();
    }

    public void setListener(TagListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(FlowLayout flowLayout, View clickedView, int position) {
        // The layout's view id decides how the item is read. The shortcut and hot layouts hold Tag
        // objects, while the history layout holds strings; a click on any other layout is ignored.
        switch (flowLayout.getId()) {
            case R.id.tag_shortcut:
                Tag tag = (Tag) flowLayout.getAdapter().getItem(position);
                if (tag != null && listener != null) {
                    listener.onTagSelected(tag.getName());
                }
                break;
            case R.id.tag_hot:
                Tag hotTag = (Tag) flowLayout.getAdapter().getItem(position);
                if (hotTag != null && listener != null) {
                    listener.onTagSelected(hotTag.getName());
                }
                break;
            case R.id.tag_history:
                // History items are strings, so toString gives the tag text itself.
                String historyTag = flowLayout.getAdapter().getItem(position).toString();
                if (historyTag != null && listener != null) {
                    listener.onTagSelected(historyTag);
                }
                break;
        }
    }
}
