package com.nortafen.user.feed.model;

import java.util.ArrayList;

/**
 * One entry in the list; identities starts as an empty list.
 */
public class FriendItem {

    public String memberId;
    public String nickname;
    public String avatar;
    public int level;
    public int unreadCount;
    public ArrayList<Integer> identities = new ArrayList<Integer>();

}
