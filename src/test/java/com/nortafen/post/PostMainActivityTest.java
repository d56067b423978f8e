/*
 * Drives the post-type screen for someone not logged in, from the main screen's editor button
 * through the alias check that the start button runs, against the server that the Await.serving
 * rule provides. The nickname checkbox starts out ticked. A taken alias brings up the alias-exists
 * dialog and starts nothing. A free alias opens ArticleEditActivity with that alias passed along.
 */
package com.nortafen.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostMainActivityTest {

    @Rule
    public final TestRule serving = Await.serving();

    /** A guest must post under an alias; a taken one is refused, a free one opens the editor with it. */
    @Test
    public void takenAliasIsRefusedAndAFreeOneOpensTheEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_editor).performClick();
        PostMainActivity post = Await.next(main, PostMainActivity.class);
        assertTrue(((CheckBox) post.findViewById(R.id.nickname_checkbox)).isChecked());
        post.findViewById(R.id.post_article).performClick();
        EditText alias = post.findViewById(R.id.nickname);

        alias.setText("小華");
        post.findViewById(R.id.start_edit).performClick();
        // The answer arrives after the tap, so the test waits for the dialog text. The null peek
        // afterwards shows that the refusal started no screen.
        Await.until(() -> post.getString(R.string.post_dialog_alias_exist).equals(Posting.message()));
        assertNull(shadowOf(post).peekNextStartedActivity());

        alias.setText("路人甲");
        post.findViewById(R.id.start_edit).performClick();
        Await.until(() -> shadowOf(post).peekNextStartedActivity() != null);
        ArticleEditActivity editor = Await.next(post, ArticleEditActivity.class);
        assertEquals("路人甲", editor.getIntent().getStringExtra("nickname"));
        // The default of -1 is returned only when the extra is missing, so this proves the extra
        // is present and set to 0.
        assertEquals(0, editor.getIntent().getIntExtra("show_identity", -1));
    }
}
