/*
 * Uses the same Parcelable pattern with five String fields and one int, newCount. The Parcel
 * constructor must mirror writeToParcel field by field.
 */
package com.nortafen.user.message.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the private message list: the other member, the last message and the unread count.
 */
public class PrivateMessageSubVO implements Parcelable {
    public String userId;
    public String nickname;
    public String content;
    public String date;
    public int newCount;
    public String avatarUrl;

    public PrivateMessageSubVO() {
    }

    protected PrivateMessageSubVO(Parcel in) {
        userId = in.readString();
        nickname = in.readString();
        content = in.readString();
        date = in.readString();
        // newCount is the fifth value and is read with readInt, between date and avatarUrl; both
        // its place and its type must match writeToParcel.
        newCount = in.readInt();
        avatarUrl = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<PrivateMessageSubVO> CREATOR = new Creator<PrivateMessageSubVO>() {
        @Override
        public PrivateMessageSubVO createFromParcel(Parcel in) {
            return new PrivateMessageSubVO(in);
        }

        @Override
        public PrivateMessageSubVO[] newArray(int size) {
            return new PrivateMessageSubVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(content);
        dest.writeString(date);
        // The only non-String value: written with writeInt, so the constructor must read it back
        // with readInt at the same point.
        dest.writeInt(newCount);
        dest.writeString(avatarUrl);
    }
}
