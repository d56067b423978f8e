/*
 * One page of article cards; page is a string that callers parse as an int.
 */
package com.nortafen.user.product.model;

import com.nortafen.topic.main.model.ArticleCard;

import java.util.ArrayList;

public class ArticleList {
    public int total;
    public int totalPage;
    public String page;
    public ArrayList<ArticleCard> items = new ArrayList<>();
}
