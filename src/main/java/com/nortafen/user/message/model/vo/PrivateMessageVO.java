package com.nortafen.user.message.model.vo;

import java.util.ArrayList;

public class PrivateMessageVO {
    public int unreadCount;
    public String nickname;
    public String title;
    public ArrayList<PrivateMessageSubVO> messages = new ArrayList<>();
}
