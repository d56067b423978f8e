/*
 * One page of drafts with paging counters; DraftPresenter reads page, lastPage and articles.
 */
package com.nortafen.user.model;

import java.util.ArrayList;

public class DraftPage {
    public int page;
    public int total;
    public int lastPage;
    public int itemCount;
    public int pageSize;
    public ArrayList<DraftArticle> articles;
}
