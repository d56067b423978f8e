package com.nortafen.setting.model;

/**
 * The member's own profile as the member_info endpoint returns it and MemberInfoActivity edits it.
 */
public class Member {
    public int memberId;
    public String name;
    public String nickname;
    public boolean nicknameEditable;
    public String birthday;
    public String mobile;
    public String city;
    public String region;
    public String address;
    public String sex;
    public String career;
    public String marriage;
    public String child;
    public boolean epaper;
}
