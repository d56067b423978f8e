/*
 * One day of score history: its date, its total and its scored missions.
 */
package com.nortafen.user.mission;

import java.util.ArrayList;

public class HistoryDay {
    public String date;
    public int total;
    public ArrayList<MissionItem> missions = new ArrayList<>();
}
