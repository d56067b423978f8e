/*
 * Extends NestedScrollView so a registered listener is told when a scroll change leaves the end of
 * the content exactly at the view's bottom edge.
 */
package com.nortafen.topic.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class NestedScrollViewExt extends NestedScrollView {
    private ScrollDownListener scrollDownListener;

    public NestedScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NestedScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollViewExt(Context context) {
        super(context);
    }
    public interface ScrollDownListener{
        void onScrollToBottom();
    }

    public void setScrollDownListener(ScrollDownListener scrollDownListener){
        this.scrollDownListener = scrollDownListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The last child's bottom lines up with the visible bottom edge once scrolled to the end.
        View view = getChildAt(getChildCount() - 1);
        // For example, with the last child's bottom at 1500, a height of 600 and scrollY 900, diff
        // is 1500 - 1500 = 0; at scrollY 880 it is 20. Only an exact 0 calls the listener, once
        // for each scroll change that lands there.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff == 0) {
            scrollDownListener.onScrollToBottom();
        }
    }
}
