/*
 * Mission fields, filled fully from today's missions or partly from score history.
 */
package com.nortafen.user.mission;

public class MissionItem {
    public int missionId;
    public int limit;
    public int type;
    public int gscore;
    public int times;
    public String missionName;
    public String action;
}
