/*
 * Holds one fetched page of friend items, with its page number and last page number.
 */
package com.nortafen.user.feed.model;

import java.util.ArrayList;

public class FriendPage {

    public int page;
    public int total;
    public int lastPage;
    public ArrayList<FriendItem> items = new ArrayList<FriendItem>();
}
