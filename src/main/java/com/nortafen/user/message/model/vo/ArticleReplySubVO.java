/*
 * Holds five int and three String public fields with no behaviour; callers set and read them
 * directly, and unset ints stay 0 and strings null.
 */
package com.nortafen.user.message.model.vo;

public class ArticleReplySubVO {
    public int from;
    public int articleId;
    public int repliesCount;
    public int pageViews;
    public int notification;
    public String articleType;
    public String articleTitle;
    public String editDate;
}
