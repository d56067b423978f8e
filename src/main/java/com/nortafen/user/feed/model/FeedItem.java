package com.nortafen.user.feed.model;

import java.util.ArrayList;

/**
 * One entry in the list; tagIds starts as an empty list.
 */
public class FeedItem {

    public String title;
    public String author;
    public String imageUrl;
    public int likeCount;
    public int commentCount;
    public ArrayList<Integer> tagIds = new ArrayList<Integer>();

}
