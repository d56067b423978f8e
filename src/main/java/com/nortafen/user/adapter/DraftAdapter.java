/*
 * Lists DraftArticle items as swipeable rows inflated from listview_item_draft, each bound to a
 * title and an update line. The edit and delete buttons of every row share this adapter as their
 * click listener and carry the row's position as their tag, which onClick reads to find the draft.
 * Swipe events from all rows go to one shared SwipeListener. It passes the open and closed state
 * on to the SwipeRowListener given at construction.
 */
package com.nortafen.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.nortafen.R;
import com.nortafen.post.ArticleEditActivity;
import com.nortafen.user.model.DraftArticle;
import com.nortafen.user.messagelist.SwipeRowListener;

import java.util.ArrayList;

/**
 * Draft rows with swipe-out edit and delete buttons. Edit opens the draft in ArticleEditActivity;
 * delete reports through SwipeRowListener.onDeleteClicked.
 */
public class DraftAdapter extends BaseCardAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private SwipeRowListener listener;

    public DraftAdapter(Context context, SwipeRowListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Backing list for the rows. Positions stored on the buttons index into it, so a click
     * resolves to whatever draft sits at that index when the click happens.
     */
    private ArrayList<DraftArticle> drafts = new ArrayList<>();

    public void setDrafts(ArrayList<DraftArticle> list) {
        drafts.clear();
        addDrafts(list);
    }

    public void addDrafts(ArrayList<DraftArticle> list) {
        drafts.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying observers. The rows change at the next setDrafts or
     * addDrafts.
     */
    public void clearDrafts() {
        drafts.clear();
    }

    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Object getItem(int position) {
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        DraftArticle draft = drafts.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_draft, parent, false);
            // The inflated root is cast to SwipeLayout, so listview_item_draft needs a SwipeLayout
            // as its root view. PullOut mode with a right drag edge pulls bottom_wrapper in from
            // the right as the row is swiped.
            SwipeLayout swipeLayout = (SwipeLayout) convertView;
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, convertView.findViewById(R.id.bottom_wrapper));

            swipeLayout.addSwipeListener(swipeListener);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));

            viewHolder.title = (TextView) convertView.findViewById(R.id.textview_draft_title);
            viewHolder.updateText = (TextView) convertView.findViewById(R.id.textview_draft_update);
            // Label from the layout, kept so that rebinding does not append the date again
            viewHolder.updateLabel = viewHolder.updateText.getText().toString();

            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.imageview_delete);
            viewHolder.deleteButton.setOnClickListener(this);

            viewHolder.editButton = (ImageView) convertView.findViewById(R.id.imageview_edit_draft);
            viewHolder.editButton.setOnClickListener(this);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(draft.title);
        // For example, label "Updated" and updatedAt "X" give "Updated X". Building from the saved
        // label keeps the text from growing on reuse.
        String fullText = viewHolder.updateLabel + " " + draft.updatedAt;

        viewHolder.updateText.setText(fullText);
        // Tags are set on every bind, so the buttons of a recycled row point at the position the
        // row now shows, not the one it was inflated for.
        viewHolder.deleteButton.setTag(position);
        viewHolder.editButton.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in getView, unboxed here. Any view other than the edit
        // button, which here can only be the delete button, is reported as a delete with its
        // position and draft.
        int position = (int) v.getTag();
        DraftArticle draft = drafts.get(position);
        if (v.getId() == R.id.imageview_edit_draft)
            context.startActivity(new Intent(context, ArticleEditActivity.class)
                    .putExtra("_id", draft.id).putExtra("comeFrom", "draft"));
        else
            listener.onDeleteClicked(position, draft);
    }

    /**
     * One listener serves all rows and is created together with the adapter, before any getView
     * can register it. Both the start and the end of an opening report swiping true. Only a
     * finished close reports swiping false and a pending close, and every call is skipped when no
     * listener was given.
     */
    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (listener != null) listener.setSwiping(true);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (listener != null) listener.setSwiping(true);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {}

        @Override
        public void onClose(SwipeLayout layout) {
            if (listener != null) {
                listener.setSwiping(false);
                listener.setPendingClose(true);
            }
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }

    };

    private static class ViewHolder {
        private ImageView editButton;
        private ImageView deleteButton;
        private TextView title;
        private TextView updateText;
        private String updateLabel;

    }
}
