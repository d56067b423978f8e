/*
 * Holds one mission's description, picture URL, button text and share URL, taken from its last
 * content entry.
 */
package com.nortafen.user.ActivityArea.model;

import java.io.Serializable;

public class ItemContent implements Serializable {
    public String describe;
    public String picUrl;
    public String actionBtn;
    public String shareUrl;
}
