/*
 * One page of article cards with its paging counters; the presenters parse the text page as an
 * integer.
 */
package com.nortafen.user.model;

import com.nortafen.topic.main.model.ArticleCard;

import java.util.ArrayList;

public class ArticlePage {
    public String page;
    public int lastPage;
    public int total;
    public ArrayList<ArticleCard> articles = new ArrayList<>();
}
