package com.nortafen.post;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.util.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;

/** What the posting tests share: the way into the editor, a screen's result handed back, the message shown. */
final class Posting {

    private Posting() {
    }

    /** The editor button, the article radio and start, as a member (no alias) would tap them. */
    static ArticleEditActivity editor(MainActivity main) {
        main.findViewById(R.id.btn_editor).performClick();
        PostMainActivity post = Await.next(main, PostMainActivity.class);
        post.findViewById(R.id.post_article).performClick();
        post.findViewById(R.id.start_edit).performClick();
        return Await.next(post, ArticleEditActivity.class);
    }

    /** Hands the result of `started` back to `from`, which started it for a result. */
    static void returnResult(Activity from, Activity started) {
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Opens the text screen with `view` (insert text, main content, a block's card), types the text and taps done. */
    static void writeText(ArticleEditActivity editor, android.view.View view, String text) {
        view.performClick();
        ArticleInsertText insert = Await.next(editor, ArticleInsertText.class);
        ((EditText) insert.findViewById(R.id.txt)).setText(text);
        insert.findViewById(R.id.btn_toolbar_done).performClick();
        returnResult(editor, insert);
    }

    /** The text of the message dialog on screen, or null. */
    static String message() {
        MessageDialog dialog = MessageDialog.getCurrent();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.text_alertdialog_message)).getText().toString();
    }

    /** A small JPEG in the app's pictures folder, as a gallery or camera leaves one. */
    static File picture(Activity activity, File file) throws Exception {
        if (file == null) file = new File(activity.getExternalFilesDir(null), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
