/*
 * Plain data holder with no behaviour; only memberId and identity are ints, and every other field,
 * gcoin and friends included, is a String.
 */
package com.nortafen.login.model;

/** The signed-in member, as UserRequests.parseProfile reads it from the server. */
public class Profile {
    public String token;
    public int memberId;
    public String name;
    public int identity;
    public String level;
    public String gcoin;
    public String gscore;
    public String seniority;
    public String phoneVerification;
    public String avatars;
    public String coverPhoto;
    public String percent;
    public String messages;
    public String friends;
    public String topics;
    public String hadReplies;
}
