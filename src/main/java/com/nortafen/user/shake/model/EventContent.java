/*
 * Serializable holder for one event's description, picture URL, action-button label and share URL;
 * the same package's parser sets its fields directly.
 */
package com.nortafen.user.shake.model;

import java.io.Serializable;

public class EventContent  implements Serializable{
    String describe;
    String picUrl;
    String actionBtn;
    String shareUrl;

    public String getShareUrl(){
        return shareUrl;
    }

    public String getDescribe(){
        return describe;
    }

    public String getPicUrl(){
        return picUrl;
    }

    public String getActionBtn(){
        return actionBtn;
    }

}
