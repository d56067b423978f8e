package com.nortafen.topic.reply2;

public class Reply {
    public int articleId;
    public String content;
    public String createDate;
    public String articleType;
    public String nickname;
    public int memberId;
    public int parentReplyId;
    public int from;

    /**
     * Only parentReplyId is set here; the other fields keep Java defaults (0 or null) until
     * assigned.
     */
    public Reply(int parentReplyId)   {
        this.parentReplyId = parentReplyId;
    }
}
