/*
 * Holds one event's detail as parsed from the server, with is_enable deciding whether completion
 * is posted.
 */
package com.nortafen.user.ActivityArea.model;

import java.io.Serializable;

public class EventDetail implements Serializable {
    public String image;
    public String text;
    public String fb_text;
    public String line_text;
    public String share_url;
    public int is_enable;
    public String message;
}
