package com.nortafen.other_member.info;

/**
 * Another member's public info as other_member_info returns it.
 */
public class MemberInfo {
    public int memberId;
    public String nickname;
    public int identity;
    public int level;
    public int seniority;
    public int fan;
    public int tracking;
    public String coverPhoto;
    public String avatars;
}
