package com.nortafen.topic.main.model;

import java.util.ArrayList;

/**
 * One article row of the topic, search, collect, my-post and product lists, as the list JSON
 * gives it (article_id, article_type, article_title, link_url, nickname, avatars, category_id,
 * edit_date, replies_count, the first sub_category's name and the images' img_url).
 */
public class ArticleCard {
    public int articleId;
    public String articleType;
    public String title;
    public String linkUrl;
    public String nickname;
    public String avatars;
    public int categoryId;
    public String editDate;
    // Kept as the server's text, since it goes straight to TextView.setText.
    public String replyCount;
    // Empty for an item the server sends without a sub-category.
    public String subCategoryName = "";
    public ArrayList<String> imageUrls = new ArrayList<>();
}
