/*
 * Serializable holder for one block of post content: text, media, link and location strings, plus
 * article and product ids.
 */
package com.nortafen.post.item;

import java.io.Serializable;

public class RecyclerItem implements Serializable {
    public String simglink, youtube_url, link_url, type, desc, imgPath, title, src, preview_img_url;
    public String content, filename, upload_image, cate_name, article_type, article_title, nickname, product_name, latitude, longitude;
    public int article_id, product_id;
}
