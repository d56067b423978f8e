package com.nortafen.topic.reply2;

import java.util.ArrayList;

/**
 * One page of replies with its page number, page size and overall total. The reply list starts
 * empty, not null.
 */
public class ReplyThread {
    public int total;
    public int size;
    public int page;
    public String title;
    public ArrayList<Reply> replies = new ArrayList<>();
}
