/*
 * Reduces one RecyclerItem to what an editor row shows: a title, a body text, a media URL and a
 * hint string resource, with the item's fields chosen by its type. bindImage then fills an
 * ImageView from the remote media URL through Glide, or else from the item's local image path, or
 * else clears it.
 */
package com.nortafen.post.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortafen.R;
import com.nortafen.post.item.RecyclerItem;

public class PostBlock {
    RecyclerItem item;
    String type = null;
    String title = null;
    String text = null;
    String mediaUrl = null;
    int hintRes;

    public PostBlock(RecyclerItem item) {
        this.item = item;

        type = item.type;
        title = item.title;
        // type must not be null, because switching on a null String throws NullPointerException.
        // Unknown types keep item.title, null text and media, and a hint of 0.
        switch(type) {
            case "text":
                text = item.content;
                hintRes = R.string.article_edit_adapter_text_hint;
                break;
            case "content":
                text = item.content;
                hintRes = R.string.article_edit_adapter_text_hint;
                break;
            case "img":
                // Image blocks take their text from desc; every other listed type uses content.
                text = item.desc;
                mediaUrl = item.src;
                hintRes = R.string.article_edit_adapter_image_hint;
                break;
            case "video":
                text = item.content;
                mediaUrl = item.preview_img_url;
                hintRes = R.string.article_edit_adapter_video_hint;
                break;
            case "product":
                text = item.content;
                // Product and article blocks replace the item.title set above with their own name
                // field.
                title = item.product_name;
                hintRes = R.string.article_edit_adapter_product_hint;
                mediaUrl = item.simglink;
                break;
            case "article":
                title = item.article_title;
                text = item.content;
                hintRes = R.string.article_edit_adapter_article_hint;
                break;
            case "map":
                title = item.title;
                text = item.content;
                mediaUrl = item.upload_image;
                hintRes = R.string.article_edit_adapter_map_hint;
                break;
            default:
                break;
        }
    }


    public int getHintRes() {
        return hintRes;
    }

    public String getText() {
        return text;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public void bindImage(ImageView target, Context context) {
        if (mediaUrl != null && !("".equals(mediaUrl))) {
            Glide.with(context).load(mediaUrl).into(target);
        } else if (item.imgPath != null && !("".equals(item.imgPath))) {
            // Clearing first cancels any pending Glide load into this view that could later
            // overwrite the local bitmap.
            Glide.clear(target);
            // Decoded synchronously here, and downscaled and rotated by decodeSampledBitmap; a
            // failed decode sets a null bitmap.
            target.setImageBitmap(ImageUtils.decodeSampledBitmap(item.imgPath));
        } else {
            // Cleared, and any pending Glide load cancelled, so a recycled view shows no stale image.
            Glide.clear(target);
            target.setImageBitmap(null);
        }
    }
}
