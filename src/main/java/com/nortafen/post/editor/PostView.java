/*
 * Progress display that the controller shows with a message resource and then hides.
 */
package com.nortafen.post.editor;

public interface PostView
{
    void showProgress(int strRes);
    void hideProgress();
}
