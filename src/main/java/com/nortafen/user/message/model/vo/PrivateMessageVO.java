/*
 * Holds a member's private message list with an unread count; the list starts empty.
 */
package com.nortafen.user.message.model.vo;

import java.util.ArrayList;

public class PrivateMessageVO {
    public int unreadCount;
    public String page;
    public String memberId;
    public ArrayList<PrivateMessageSubVO> messages = new ArrayList<>();
}
