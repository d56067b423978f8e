/*
 * One line of a conversation: sender display fields, date text and content.
 */
package com.nortafen.user.message.model.vo;

public class PrivateMessageReplyVO {
    public int self;
    public String date;
    public String nickname;
    public String avatarUrl;
    public String content;
}
