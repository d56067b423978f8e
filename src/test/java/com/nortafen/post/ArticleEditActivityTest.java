/*
 * Exercises the post editor under Robolectric. It covers text blocks being added, reordered
 * through the ItemTouchHelper callback, edited and deleted; image blocks from a gallery pick and a
 * camera shot; a map block from the map screen; and the preview of an editor opened with no
 * extras. The @Before step opens a fresh editor from a logged-in main screen through Posting, and
 * the last test builds a second editor of its own. card() idles the main looper before finding a
 * holder, and texts() flattens editor.items into type:content strings for order checks.
 */
package com.nortafen.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.post.item.RecyclerItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * LoadedMapPage replaces the stock WebView shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleEditActivityTest.LoadedMapPage.class)
public class ArticleEditActivityTest {

    /**
     * A WebView laid out as on a device, whose page has loaded: the stock shadow's provider takes
     * no frame (its width stays 0) and gives a content height of 0, and the map's snapshot needs both.
     */
    @Implements(WebView.class)
    public static class LoadedMapPage extends ShadowWebView {
        /**
         * Robolectric injects the WebView being shadowed, so setFrame below writes that view's own
         * fields.
         */
        @RealObject
        WebView page;

        /**
         * Writes the four bounds into View's private fields and returns true as if the frame
         * changed, so getWidth and getHeight give the laid-out size. For example, bounds 0, 0,
         * 1080, 600 give a width of 1080.
         */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            ReflectionHelpers.setField(View.class, page, "mLeft", left);
            ReflectionHelpers.setField(View.class, page, "mTop", top);
            ReflectionHelpers.setField(View.class, page, "mRight", right);
            ReflectionHelpers.setField(View.class, page, "mBottom", bottom);
            return true;
        }

        /**
         * A fixed non-zero height, so the map screen's snapshot has content to capture.
         */
        @Implementation
        protected int getContentHeight() {
            return 200;
        }
    }

    @Rule
    public final TestRule serving = Await.serving();

    /**
     * Reopened before each test, so no blocks carry over between tests.
     */
    private ArticleEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        editor = Posting.editor(Await.loggedIn());
    }

    private RecyclerView.ViewHolder card(int position) {
        RecyclerView blocks = editor.findViewById(R.id.recyclerView);
        // Idling first runs the layout posted by the last change; before that, the holder for a
        // new position may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        return blocks.findViewHolderForAdapterPosition(position);
    }

    /**
     * Each entry reads type:content, for example text:一, which lets whole orders be compared as
     * one list.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (RecyclerItem item : editor.items) texts.add(item.type + ":" + item.content);
        return texts;
    }

    /** Text blocks added, moved by the drag callback (one step, and a jump over a block), edited and deleted. */
    @Test
    public void blocksAreAddedMovedEditedAndDeleted() throws Exception {
        // Each insertTxt tap adds a new text block at the end.
        for (String text : new String[]{"一", "二", "三"})
            Posting.writeText(editor, editor.findViewById(R.id.insertTxt), text);
        assertEquals(List.of("text:一", "text:二", "text:三"), texts());

        RecyclerView blocks = editor.findViewById(R.id.recyclerView);
        // mCallback is private in ItemTouchHelper, so it is read by reflection to call onMove
        // directly instead of simulating a drag gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // The drag helper is the list's first item decoration.
        ItemTouchHelper drag = (ItemTouchHelper) blocks.getItemDecorationAt(0);
        ((ItemTouchHelper.Callback) callback.get(drag)).onMove(blocks, card(0), card(1));
        // Moving block 0 onto block 1 swaps them: 一,二,三 becomes 二,一,三.
        assertEquals(List.of("text:二", "text:一", "text:三"), texts());
        ((ItemTouchHelper.Callback) callback.get(drag)).onMove(blocks, card(0), card(2));
        // Moving block 0 onto block 2 takes it to the end and pulls the others up: 二,一,三 becomes
        // 一,三,二. The next call moves block 2 back to the front, giving 二,一,三 again.
        assertEquals(List.of("text:一", "text:三", "text:二"), texts());
        ((ItemTouchHelper.Callback) callback.get(drag)).onMove(blocks, card(2), card(0));

        // Writing into the card at position 1 edits that block in place.
        Posting.writeText(editor, card(1).itemView.findViewById(R.id.card_view), "一改");
        assertEquals(List.of("text:二", "text:一改", "text:三"), texts());

        // The delete button removes the first block, 二.
        card(0).itemView.findViewById(R.id.delete).performClick();
        assertEquals(List.of("text:一改", "text:三"), texts());
    }

    /**
     * A gallery pick (shown turned as its EXIF says) and a camera shot become image blocks; the
     * map screen shows the default place without a fix, and returns the place picked.
     */
    @Test
    public void galleryCameraAndMapResultsBecomeBlocks() throws Exception {
        // Granting these up front lets the gallery, camera and map paths run without a permission
        // prompt.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Posting.picture returns a file, and the test overwrites it with its own image.
        File gallery = Posting.picture(editor, null);
        // An 8×8 white bitmap whose rows 0 to 3 are filled with the default black paint. Tagged
        // ROTATE_180, it must be shown with the dark half at the bottom.
        Bitmap upsideDown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        upsideDown.eraseColor(Color.WHITE);
        new Canvas(upsideDown).drawRect(0, 0, 8, 4, new Paint());
        try (FileOutputStream out = new FileOutputStream(gallery)) {
            upsideDown.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(gallery.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        // In the insert-image dialog, item 1 is the gallery pick and item 0 is the camera.
        editor.findViewById(R.id.insertImg).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery result is delivered as a file Uri in the result's data.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering an app for IMAGE_CAPTURE lets the capture intent resolve.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        editor.findViewById(R.id.insertImg).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        // The picture is written to the editor's own EXTRA_OUTPUT path, so the result carries no
        // data. The editor must read the shot from that path.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Posting.picture(editor, new File(output.getPath()));
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);

        editor.findViewById(R.id.insertMap).performClick();
        MapsActivity noFix = Await.next(editor, MapsActivity.class);
        assertEquals("file:///android_asset/map.html", shadowOf((WebView) noFix.findViewById(R.id.webview)).getLastLoadedUrl());
        // With no location fix, the map opens at the default latitude.
        assertEquals(25.0339031, noFix.getLat(), 0);
        noFix.finish();

        // A last known network location becomes the fix that the second map screen starts from.
        LocationManager locations = (LocationManager) editor.getSystemService(Activity.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(25.04);
        here.setLongitude(121.51);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        editor.findViewById(R.id.insertMap).performClick();
        MapsActivity map = Await.next(editor, MapsActivity.class);
        WebView page = map.findViewById(R.id.webview);
        assertEquals("file:///android_asset/map.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(25.04, map.getLat(), 0);
        // The width comes from the shadow's setFrame after layout, and searchView is set later by
        // the screen. Both must exist before searching.
        Await.until(() -> page.getWidth() > 0 && map.searchView != null);
        map.searchView.setQuery("台北車站", true);
        // A submitted query is passed to the page as a JavaScript goto call.
        assertEquals("javascript:goto('台北車站')", shadowOf(page).getLastLoadedUrl());
        ((MapsActivity) shadowOf(page).getJavascriptInterface("AndroidFunction")).setLocation(25.0478, 121.517);
        // Done ends the map screen, and Posting.returnResult passes its result to the editor.
        shadowOf(map).clickMenuItem(R.id.btn_toolbar_done);
        Posting.returnResult(editor, map);

        // The blocks are in insertion order: the gallery image, the camera image, then the map.
        assertEquals(3, editor.items.size());
        assertEquals("img", editor.items.get(0).type);
        assertEquals(gallery.getPath(), editor.items.get(0).imgPath);
        Bitmap shown = ((BitmapDrawable) ((ImageView) card(0).itemView.findViewById(R.id.img)).getDrawable()).getBitmap();
        // Pixel (4,7) is in the bottom row, where the dark half lies after the 180° turn. Its red
        // is below 128 there, while an unturned image would show white.
        assertTrue(Color.red(shown.getPixel(4, 7)) < 128);
        assertEquals("img", editor.items.get(1).type);
        assertEquals(output.getPath(), editor.items.get(1).imgPath);
        RecyclerItem place = editor.items.get(2);
        assertEquals("map", place.type);
        assertEquals("台北車站", place.title);
        assertEquals("25.0478", place.latitude);
        assertEquals("121.517", place.longitude);
        // The map block keeps the snapshot file, which must not be empty.
        assertNotNull(place.imgPath);
        assertTrue(new File(place.imgPath).length() > 0);
    }

    /** Opened with no extras, as a new post, the editor previews what was written. */
    @Test
    public void editorWithoutExtrasPreviewsANewPost() throws Exception {
        // Built with no intent extras, the editor starts as a new post.
        ArticleEditActivity blank = Robolectric.buildActivity(ArticleEditActivity.class).setup().get();
        ((EditText) blank.findViewById(R.id.edit_title)).setText("新的一篇");
        Posting.writeText(blank, blank.findViewById(R.id.content), "內文");
        blank.findViewById(R.id.preview).performClick();
        PreviewArticleActivity preview = Await.next(blank, PreviewArticleActivity.class);
        assertEquals("新的一篇", ((TextView) preview.findViewById(R.id.article_title)).getText().toString());
    }
}
