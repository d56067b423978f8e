/*
 * Serializable record of one event from the event list; the same package's parser sets its fields
 * directly, and getters expose them read-only.
 */
package com.nortafen.user.shake.model;

import java.io.Serializable;

public class ShakeEvent implements Serializable {
    int id;
    String missionName;
    int limit;
    int gscore;
    String action;
    int type;
    int subType;
    int times;

    public EventContent getContent() { return content; }

    public int getId() {
        return id;
    }

    public String getMissionName(){
        return missionName;
    }

    public int getLimit(){
        return limit;
    }

    public int getGscore(){
        return gscore;
    }

    public String getAction(){
        return action;
    }

    public int getType(){
        return type;
    }

    public int getSubType(){
        return subType;
    }

    public int getTimes(){
        return times;
    }

    /**
     * Created eagerly with each event so the parser can fill it in place; it is serialized
     * together with the event.
     */
    EventContent content = new EventContent();
}
