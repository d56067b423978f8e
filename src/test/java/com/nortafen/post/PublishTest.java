/*
 * Publishes two articles and a vote end to end through the app's screens, against the test server
 * that the Await.serving rule provides, then checks what that server stored. Each test goes from
 * the editor to the preview to the category screen. The helpers pick a category and sub-category
 * from the MessageDialog list, add tags, and find the stored article by its title. The member test
 * feeds a rotated photo back as a picker result and checks that the uploaded bytes arrive upright.
 * The guest test checks the alias and the guest endpoint, and the vote test checks the two-option
 * rule.
 */
package com.nortafen.post;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.util.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Rule
    public final TestRule serving = Await.serving();


    /** The stored article with this title, or null. */
    private JSONObject stored(String title) throws Exception {
        // Scans the server's articles array in order and returns the first entry whose title
        // matches, so a duplicate title would return the earlier entry.
        JSONArray articles = server().data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++)
            if (articles.getJSONObject(i).getString("article_title").equals(title)) return articles.getJSONObject(i);
        return null;
    }

    /** Taps a category and confirms the sub-category at `index` in its dialog. */
    private static void chooseCategory(ArticleCategory category, int id, int index) {
        // The category buttons are found by using the category number as the view id. Passing 2
        // here leads to category_id 2 being stored.
        category.findViewById(id).performClick();
        MessageDialog dialog = MessageDialog.getCurrent();
        ListView subCategories = dialog.findViewById(R.id.list_alertdialog);
        // The list position is passed as the row id too, then the positive button confirms the
        // choice.
        subCategories.performItemClick(null, index, index);
        dialog.getPositiveButton().performClick();
    }

    /** Publishes the preview under category 3's first sub-category; the screen stays until the success answer. */
    private static void publishInCategoryThree(PreviewArticleActivity preview) throws Exception {
        preview.findViewById(R.id.publish).performClick();
        ArticleCategory category = Await.next(preview, ArticleCategory.class);
        chooseCategory(category, 3, 0);
        category.findViewById(R.id.publish).performClick();
        Await.until(() -> category.getString(R.string.article_post_success).equals(Posting.message()));

        // The member test ends with its category screen finishing. Here the screen is still open
        // after the success message has shown.
        assertFalse(category.isFinishing());
    }

    private static void addTag(ArticleCategory category, String tag) {
        category.findViewById(R.id.insertTag).performClick();
        ((EditText) category.findViewById(R.id.edittext_tag)).setText(tag);
        category.findViewById(R.id.btn_add_tag).performClick();
    }

    /** Preview, category, sub-category and tags, then a member's article whose photo is uploaded first, upright. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberArticleWithAPhotoIsPublished() throws Exception {
        // Await.loggedIn yields a main screen with a member session, so the stored member_id below
        // is that member's.
        MainActivity main = Await.loggedIn();
        ArticleEditActivity editor = Posting.editor(main);
        ((EditText) editor.findViewById(R.id.edit_title)).setText("秋日咖啡館巡禮");
        Posting.writeText(editor, editor.findViewById(R.id.content), "三家安靜的咖啡館");
        // The read-storage permission is granted before insert-image is tapped, so that flow runs
        // with storage access already held.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.insertImg).performClick();
        // Item 1 of the insert-image dialog starts an activity for a result. Its intent is
        // captured so the photo can be handed back as that activity's answer.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // a photo stored upside down, blue rows over red ones, whose EXIF says to turn it 180 degrees
        File photo = new File(editor.getExternalFilesDir(null), "turned.jpg");
        // The 64 pixels form an 8x8 image. Indices 0-31 fill rows 0-3 with blue and indices 32-63
        // fill rows 4-7 with red.
        int[] pixels = new int[64];
        Arrays.fill(pixels, 0, 32, Color.BLUE);
        Arrays.fill(pixels, 32, 64, Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        // The photo comes back as a file Uri with RESULT_OK, matched to the captured request.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        editor.findViewById(R.id.preview).performClick();
        PreviewArticleActivity preview = Await.next(editor, PreviewArticleActivity.class);
        assertEquals("秋日咖啡館巡禮", ((TextView) preview.findViewById(R.id.article_title)).getText().toString());
        LinearLayout blocks = preview.findViewById(R.id.content);
        // There are two blocks: the typed text and the picked photo.
        assertEquals(2, blocks.getChildCount());
        preview.findViewById(R.id.publish).performClick();
        ArticleCategory category = Await.next(preview, ArticleCategory.class);

        // Publishing with no category chosen is refused with the category-null message. The dialog
        // is cancelled so the next dialog on screen is the one chooseCategory opens.
        category.findViewById(R.id.publish).performClick();
        assertEquals(category.getString(R.string.article_category_dialog_category_null), Posting.message());
        MessageDialog.getCurrent().cancel();
        chooseCategory(category, 2, 1);
        addTag(category, "咖啡");
        addTag(category, "甜點");
        // The stored tags later hold only the first tag, so tapping child 1 of the tag layout
        // removed the second tag.
        category.tagsLayout.getChildAt(1).performClick();
        category.findViewById(R.id.publish).performClick();
        // Publishing completes after the tap, so the test waits until the server holds an article
        // with this title.
        Await.until(() -> stored("秋日咖啡館巡禮") != null);

        JSONObject article = stored("秋日咖啡館巡禮");
        assertEquals(1001, article.getInt("member_id"));
        assertEquals(2, article.getInt("category_id"));
        // Category 2 with list index 1 gives sub-category 22 here. Category 3 with index 0 gives
        // 31 in the other tests.
        assertEquals(22, article.getJSONArray("sub_category").getJSONObject(0).getInt("id"));
        assertEquals("[\"咖啡\"]", article.getJSONArray("tags").toString());
        assertEquals("三家安靜的咖啡館", article.getJSONArray("content").getJSONObject(0).getString("content"));
        String image = article.getJSONArray("images").getJSONObject(0).getString("img_url");
        // Content block 1 points at the same URL that the images list records, so the photo was
        // uploaded before the article referred to it.
        assertEquals(image, article.getJSONArray("content").getJSONObject(1).getString("src"));
        // The file name after the last slash keys the server's images object, which holds the
        // uploaded bytes in Base64.
        String name = image.substring(image.lastIndexOf('/') + 1);
        byte[] sent = Base64.getDecoder().decode(server().data.getJSONObject("images").getString(name));
        // Pixel (4, 1) lies in the top half. After a 180-degree turn, row 1 comes from original
        // row 6, which is red. If the photo were not turned, this pixel would still be blue.
        int top = BitmapFactory.decodeByteArray(sent, 0, sent.length).getPixel(4, 1);
        // The thresholds leave room for JPEG's lossy colours.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 50);
        // The new article is first in the server's home list.
        assertEquals("秋日咖啡館巡禮", server().data.getJSONArray("home").getJSONObject(0).getString("article_title"));
        Await.until(() -> category.getString(R.string.article_post_success).equals(Posting.message()));
        assertTrue(category.isFinishing());
    }

    /** A guest's article, under the alias, goes to the guest endpoint; the screen waits for the answer. */
    @Test
    public void guestArticleIsPublished() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_editor).performClick();
        PostMainActivity post = Await.next(main, PostMainActivity.class);
        post.findViewById(R.id.post_article).performClick();
        ((EditText) post.findViewById(R.id.nickname)).setText("路人甲");
        post.findViewById(R.id.start_edit).performClick();
        // The alias check answers after the tap, so the test waits until a screen has been
        // started.
        Await.until(() -> shadowOf(post).peekNextStartedActivity() != null);
        ArticleEditActivity editor = Await.next(post, ArticleEditActivity.class);
        ((EditText) editor.findViewById(R.id.edit_title)).setText("第一次來這裡");
        Posting.writeText(editor, editor.findViewById(R.id.content), "大家好");
        // The publish button on the editor also leads to the preview here, whereas the member test
        // taps preview.
        editor.findViewById(R.id.publish).performClick();
        PreviewArticleActivity preview = Await.next(editor, PreviewArticleActivity.class);
        publishInCategoryThree(preview);
        JSONObject article = stored("第一次來這裡");
        // A guest article is stored with member_id 0 and the alias as its nickname.
        assertEquals(0, article.getInt("member_id"));
        assertEquals("路人甲", article.getString("nickname"));
        assertEquals(31, article.getJSONArray("sub_category").getJSONObject(0).getInt("id"));
        // Log lines begin with the method and path followed by a space. The trailing space in the
        // prefix keeps longer paths from matching.
        assertTrue(server().log.stream().anyMatch(line -> line.startsWith("POST /ares/article_forum_guest ")));
    }

    /** A vote with one option is refused; with two it is previewed and published. */
    @Test
    public void voteNeedsTwoOptionsAndIsPublished() throws Exception {
        MainActivity main = Await.loggedIn();
        main.findViewById(R.id.btn_editor).performClick();
        PostMainActivity post = Await.next(main, PostMainActivity.class);
        post.findViewById(R.id.post_vote).performClick();
        post.findViewById(R.id.start_edit).performClick();
        VoteActivity vote = Await.next(post, VoteActivity.class);
        ((EditText) vote.findViewById(R.id.edit_title)).setText("週末去哪裡");
        ((EditText) vote.findViewById(R.id.content)).setText("選一個吧");
        RecyclerView options = vote.findViewById(R.id.voteList);
        // Idling the main looper lets the RecyclerView lay out its rows, so the view holders below
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vote_item_content)).setText("海邊");
        // With a single filled option the vote is refused with the fewer-than-two message, and no
        // preview starts.
        vote.findViewById(R.id.publish).performClick();
        assertEquals(vote.getString(R.string.vote_item_less_than_two), Posting.message());
        assertNull(shadowOf(vote).peekNextStartedActivity());

        ((EditText) options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vote_item_content)).setText("山上");
        vote.findViewById(R.id.singleChoice).performClick();
        vote.findViewById(R.id.publish).performClick();
        PreviewArticleActivity preview = Await.next(vote, PreviewArticleActivity.class);
        assertEquals("週末去哪裡", ((TextView) preview.findViewById(R.id.article_title)).getText().toString());
        publishInCategoryThree(preview);
        JSONObject article = stored("週末去哪裡");
        assertEquals(1, article.getInt("vote"));
        // Tapping singleChoice leads to vote_type 0 being stored.
        assertEquals(0, article.getInt("vote_type"));
        assertEquals("海邊", article.getJSONArray("options").getJSONObject(0).getString("content"));
        assertEquals("山上", article.getJSONArray("options").getJSONObject(1).getString("content"));
        assertEquals(2, article.getJSONArray("options").length());
    }
}
