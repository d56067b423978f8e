package com.nortafen.util;

/**
 * One of the pages a host fragment switches between; only one is shown at a time.
 */
public interface ChildPage {

    void show();

    void hide();

    /**
     * The host of a page: the page reports a user action (what) with its data (param).
     */
    interface PageListener {
        void onPageEvent(ChildPage page, int what, Object param);
    }
}
