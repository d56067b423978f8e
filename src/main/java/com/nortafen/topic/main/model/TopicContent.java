package com.nortafen.topic.main.model;

/**
 * One row of a topic or search list: an article (type 0) or an ad slot (type 1).
 */
public class TopicContent {
    public int type;
    public ArticleCard article = new ArticleCard();
    // Ad slots: the string resource naming the ad unit, and the ad's size in pixels.
    public int adResId;
    public int adHeight;
    public int adWidth;
}
