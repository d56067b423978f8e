/*
 * Holds one page of article replies with its paging counters; replies starts empty.
 */
package com.nortafen.user.message.model.vo;

import java.util.ArrayList;

public class ArticleReplyVO {
    public int pageSize;
    public int pageNumber;
    public int totalPages;
    public int totalCount;
    public ArrayList<ArticleReplySubVO> replies = new ArrayList<>();
}
