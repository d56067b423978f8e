/*
 * Holds one page of official messages for a member; the message list starts empty.
 */
package com.nortafen.user.message.model.vo;

import java.util.ArrayList;

public class OfficialMessageVO {
    public int pageSize;
    public int pageNumber;
    public String page;
    public String memberId;
    public ArrayList<OfficialMessageSubVO> messages = new ArrayList<>();
}
