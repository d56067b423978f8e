/*
 * Starts the ArticleInsertText activity for a result and passes it a type string, a toolbar title
 * string resource, and optional text, image path and image source as bundle extras. Each shorter
 * launch overload fills in the missing arguments with defaults and forwards to the seven-argument
 * one. That method also stores the given resultType on this launcher, where the caller can read it
 * when the result for requestCode arrives.
 */
package com.nortafen.post.editor2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortafen.post.ArticleInsertText;

public class ArticleInsertLauncher {
    Activity activity;
    public int resultType = -1;
    public ArticleInsertLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch(String type, int requestCode, int textRes) {
        // Passes -1 as resultType, while the one-text overload passes -2, so the stored value
        // tells the two calls apart.
        launch(type, requestCode, textRes, null, -1, null);
    }

    public void launch(String type, int requestCode, int textRes, String text) {
        launch(type, requestCode, textRes, text, -2, null);
    }

    public void launch(String type, int requestCode, int textRes, String text, int resultType) {
        launch(type, requestCode, textRes, text, resultType, null);
    }

    public void launch(String type, int requestCode, int textRes, String text, int resultType, String imgPath) {
        launch(type, requestCode, textRes, text, resultType, imgPath, null);
    }

    public void launch(String type, int requestCode, int textRes, String text, int resultType, String imgPath, String imgSrc) {
        Intent launchIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("toolbar_Title_ResID", textRes);
        bundle.putString("text", text);
        bundle.putString("imgPath", imgPath);
        bundle.putString("imgSrc", imgSrc);
        bundle.putString("type", type);
        this.resultType = resultType;
        launchIntent.putExtras(bundle);
        launchIntent.setClass(activity, ArticleInsertText.class);
        activity.startActivityForResult(launchIntent, requestCode);
    }
}
