/*
 * Holds one mission from the list response; content is created up front so the parser fills it in
 * place.
 */
package com.nortafen.user.ActivityArea.model;

import java.io.Serializable;

public class ActivityItem implements Serializable {
    public int id;
    public String missionName;
    public int limit;
    public int gScore;
    public String action;
    public int type;
    public int subType;
    public int times;
    public ItemContent content = new ItemContent();
}
