/*
 * Value for one shortcut entry, passed between Android components as a Parcelable.
 */
package com.nortafen.shortcut;

import android.os.Parcel;
import android.os.Parcelable;

public class ShortcutVO implements Parcelable {
    public int type;
    public String title;
    public String link;
    /**
     * The default 0 falls to the adapter's default branch, so an unset code is drawn with the same
     * color as -1.
     */
    public int colorCode = 0;
    public int order = 0;

    public ShortcutVO() {
    }

    /**
     * Reads type, title, colorCode and order in the same order writeToParcel writes them; the two
     * must change together or the fields shift.
     */
    protected ShortcutVO(Parcel in) {
        type = in.readInt();
        title = in.readString();
        colorCode = in.readInt();
        order = in.readInt();
    }

    public static final Creator<ShortcutVO> CREATOR = new Creator<ShortcutVO>() {
        @Override
        public ShortcutVO createFromParcel(Parcel in) {
            return new ShortcutVO(in);
        }

        @Override
        public ShortcutVO[] newArray(int size) {
            return new ShortcutVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeInt(colorCode);
        dest.writeInt(order);
    }

}
