package com.nortafen.topic.reply2;

/**
 * Body of a new reply, written by ReplyView and sent by ReplyRequest. parentReplyId and from are 0
 * for a top-level reply; showIdentity is 0 for an anonymous one.
 */
public class ReplyBody {
    public int articleId;
    public String articleType;
    public int parentReplyId;
    public int from;
    public String content;
    public int memberId;
    public String nickname;
    public int uid;
    public int showIdentity;
    public String createDate;
}
