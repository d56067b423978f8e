package com.nortafen.topic.api;

import java.util.ArrayList;

/**
 * One whole article, as ArticleParser reads it from article/{type}/{id}: its author (the "member"
 * object), the article fields, its content and, for a vote, the options.
 */
public class ArticleDetail {
    public int memberId;
    public String memberName;
    public String avatars;
    public String level;
    // The first of the member's identities; "1" marks a blogger.
    public String identity;

    public int articleId;
    public String articleType;
    public String articleTitle;
    public String linkUrl;
    public int categoryId;
    public String createDate;
    public String repliesCount;
    public String postCover;
    public int subCategoryId;
    public String subCategoryName;
    public String content;

    public int voteUser;
    public ArrayList<VoteOption> voteOptions = new ArrayList<>();
}
