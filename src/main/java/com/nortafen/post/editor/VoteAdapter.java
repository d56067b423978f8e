/*
 * Lists vote options as numbered, editable rows backed by the caller's string list. Each holder
 * owns its own text watcher. Binding points the watcher at the row's position before setting the
 * text, and every keystroke writes the field's text back into the list at that position. New
 * options start empty and are appended at the end.
 */
package com.nortafen.post.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortafen.R;

import java.util.ArrayList;

public class VoteAdapter extends RecyclerView.Adapter{

    /**
     * Holds the holder from the most recent createHolder call.
     */
    VoteViewHolder holder;
    Context context;
    ArrayList<String> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindHolder((VoteViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public VoteAdapter(Context context, ArrayList<String> items)
    {
        this.items = items;
        this.context = context;
    }

    public VoteViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vote_item, parent, false);
        // Each holder gets a new watcher, so each row writes to its own position.
        holder = new VoteViewHolder(itemView, new VoteTextWatcher());
        return holder;
    }

    public void bindHolder(VoteViewHolder holder, int position)
    {
        // Numbering starts at 1 for the first row.
        holder.numberView.setText(String.valueOf(position + 1));
        // The position must be set before setText, because setText fires onTextChanged; in the
        // other order, the new text would be written over the row's previous position.
        holder.watcher.setPosition(position);
        holder.contentEdit.setText(items.get(position));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void addEmptyItem()
    {
        items.add("");
        // The inserted index is the last one, which is the size after adding minus 1.
        notifyItemInserted(items.size() - 1);
    }

    private class VoteTextWatcher implements TextWatcher{

        private int position;

        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Writes on every change, so the list follows the field with no separate save step.
            items.set(position, s.toString());
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    }

    public static class VoteViewHolder extends RecyclerView.ViewHolder
    {
        public TextView numberView;
        public EditText contentEdit;

        VoteTextWatcher watcher;

        public VoteViewHolder(View voteView, VoteTextWatcher watcher)
        {
            super(voteView);
            numberView = (TextView) voteView.findViewById(R.id.number);
            contentEdit = (EditText) voteView.findViewById(R.id.vote_item_content);
            this.watcher = watcher;
            contentEdit.addTextChangedListener(watcher);
        }
    }
}
