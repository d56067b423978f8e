/*
 * Measuring and layout share one walk, place, so the rows that are measured are the rows that are
 * laid out. onMeasure runs it without placing anything to get the size, and onLayout runs it again
 * to position the children. The observer is registered only in setAdapter, so reload only ever
 * runs with an adapter set. Each adapter change recreates every child.
 */
package com.nortafen.main.tag.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Lays the views of its adapter out left to right in rows that wrap, rebuilds them whenever the
 * adapter changes, and reports taps to its FlowLayoutListener.
 */
public class FlowLayout extends ViewGroup {
    private Adapter adapter;
    private FlowLayoutListener listener;
    private int widest;
    /**
     * Both a content change and an invalidation rebuild all children from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this layout; a null
        // argument throws at registerDataSetObserver.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        reload();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(FlowLayoutListener listener) {
        this.listener = listener;
    }

    private void reload() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own index, e.g. the third
            // child reports position 2.
            final int position = i;
            // No convertView is passed, so the adapter builds a fresh view for every item.
            View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(FlowLayout.this, v, position);
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the wrap edge is Integer.MAX_VALUE, so all children sit in one row.
        int right = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        // Children must be measured first, because place reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int bottom = place(right, false);
        // widest already includes the left padding, so adding the right padding gives the full
        // width; resolveSize then fits it to the parent's spec.
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
                resolveSize(bottom + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps at the final width the parent gave, minus the right padding.
        place(r - l - getPaddingRight(), true);
    }

    /**
     * Walks the children in rows that end before right, laying them out if asked; keeps the right
     * end of the widest row and returns the bottom of the last row.
     */
    private int place(int right, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        widest = x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and never start a new row.
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A row always takes its first child even if that child is too wide, so an oversized
            // child overflows instead of being skipped. Example: right 100, children 60 and 50
            // wide, so the second starts a new row at the left padding.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                // Each row starts below the tallest child of the row above; no spacing is added.
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            x += w;
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row's height; with no visible children the result is just the top padding.
        return y + rowHeight;
    }
}
