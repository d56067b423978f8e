/*
 * Holds one private conversation: two member ids, parsed as integers when sending, plus replies.
 */
package com.nortafen.user.message.model.vo;

import java.util.ArrayList;

public class MessageThreadVO {
    public String userId;
    public String otherMemberId;
    public ArrayList<PrivateMessageReplyVO> replies = new ArrayList<>();
}
