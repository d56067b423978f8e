/*
 * Holds one reply's author, text, source and parent reply id; only the parent id is set on
 * construction.
 */
package com.nortafen.topic.reply2;

public class Reply {
    public int memberId;
    public String content;
    public String createDate;
    public String avatar;
    public String nickname;
    public int from;
    public int parentReplyId;
    public int commentId;

    public Reply(int parentReplyId)   {
        this.parentReplyId = parentReplyId;
    }
}
