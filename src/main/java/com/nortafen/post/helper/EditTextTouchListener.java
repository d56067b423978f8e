/*
 * Stops the parent from intercepting touches while the EditText's text is taller than the view, so
 * the field can scroll; returning false leaves the event to the EditText.
 */
package com.nortafen.post.helper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextTouchListener implements View.OnTouchListener {
    int viewId;

    public EditTextTouchListener(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != this.viewId) {
            return false;
        }
        EditText view = (EditText) v;
        // For example, 10 lines of 40 px with 4 px extra spacing, plus 16 px compound padding top
        // and bottom, give 472, which is taller than a 300 px field.
        int vertPadding = Math.round((view.getLineHeight() + view.getLineSpacingExtra()) * view.getLineCount())
                + view.getCompoundPaddingBottom() + view.getCompoundPaddingTop();
        if (vertPadding > view.getMeasuredHeight()) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_UP:
                    // Released on ACTION_UP so the parent can intercept later gestures again.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return false;
    }
}
