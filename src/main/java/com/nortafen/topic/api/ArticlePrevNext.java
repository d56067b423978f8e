/*
 * Holds summaries of the previous and next articles, both created up front so the parser fills
 * them in place.
 */
package com.nortafen.topic.api;

public class ArticlePrevNext {

    public ArticleSummary next;
    public ArticleSummary prev;

    public ArticlePrevNext(){
        next = new ArticleSummary();
        prev = new ArticleSummary();
    }

    public class ArticleSummary {
        public String title;
        public String type;
        public int id;
    }
}
