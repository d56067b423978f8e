package com.nortafen.topic.reply2;

import java.util.ArrayList;

/**
 * One page of replies with its article, page number and page count. The reply list starts
 * empty, not null.
 */
public class ReplyThread {
    public int articleId;
    public int totalPages;
    public int page;
    public String articleType;
    public ArrayList<Reply> replies = new ArrayList<>();
}
