/*
 * Holds one related article's title, id, type and cover as parsed.
 */
package com.nortafen.topic.api;

public class RelatedArticle {
    public String title;
    public int id;
    public String type;
    public String cover;

    public RelatedArticle(){
    }
}
