/*
 * Carries six String fields and makes them Parcelable, so an instance can travel in an Intent or
 * Bundle and be rebuilt on the other side. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order.
 */
package com.nortafen.user.message.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One official message: the brief shown in the list and the HTML content shown in the detail.
 */
public class OfficialMessageSubVO implements Parcelable {
    public String userId;
    public String nickname;
    public String content;
    public String date;
    public String brief;
    public String avatarUrl;

    public OfficialMessageSubVO() {
    }

    /**
     * Reads userId, nickname, content, date, brief, avatarUrl in the order writeToParcel writes
     * them; swapping two reads would swap their values silently instead of failing.
     */
    protected OfficialMessageSubVO(Parcel in) {
        userId = in.readString();
        nickname = in.readString();
        content = in.readString();
        date = in.readString();
        brief = in.readString();
        avatarUrl = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<OfficialMessageSubVO> CREATOR = new Creator<OfficialMessageSubVO>() {
        @Override
        public OfficialMessageSubVO createFromParcel(Parcel in) {
            return new OfficialMessageSubVO(in);
        }

        @Override
        public OfficialMessageSubVO[] newArray(int size) {
            return new OfficialMessageSubVO[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(brief);
        dest.writeString(avatarUrl);
    }
}
