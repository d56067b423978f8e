package com.nortafen.main.tag.model;

import android.view.View;

/**
 * Told which item of a FlowLayout was tapped.
 */
public interface FlowLayoutListener {
    void onItemClick(FlowLayout flowLayout, View clickedView, int position);
}
