/*
 * Holds a topic category's id, name and sub-categories, and makes both it and the nested
 * SubCategory parcelable so a category can travel in fragment arguments. Each constructor that
 * reads a Parcel takes the fields in the same order writeToParcel wrote them.
 */
package com.nortafen.topic.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicCategory implements Parcelable {


    public int id;
    public String name;
    /**
     * Never null after either constructor; an empty list hides the sub-category strip in
     * TopicHomeFragment.
     */
    public ArrayList<SubCategory> subCategories;

    public TopicCategory(int id, String name) {
        this.subCategories = new ArrayList<>();
        this.id = id;
        this.name = name;
    }

    /**
     * Read order must match writeToParcel. readList appends into the new list, and the SubCategory
     * class loader lets it rebuild the nested objects.
     */
    protected TopicCategory(Parcel in) {
        this.subCategories = new ArrayList<>();
        id = in.readInt();
        name = in.readString();
        in.readList(subCategories, SubCategory.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // writeList stores each element as a generic parcelable value, so each SubCategory goes
        // through its own writeToParcel.
        dest.writeList(subCategories);
    }


    public static final Creator<TopicCategory> CREATOR = new Creator<TopicCategory>() {
        @Override
        public TopicCategory createFromParcel(Parcel in) {
            return new TopicCategory(in);
        }

        @Override
        public TopicCategory[] newArray(int size) {
            return new TopicCategory[size];
        }
    };


    public static class SubCategory implements Parcelable {
        public int id;
        public String name;

        /**
         * Leaves id at 0 and name null; the category parser sets both.
         */
        public SubCategory() {
        }

        /**
         * Reads an int, then a string, the same order writeToParcel uses below.
         */
        protected SubCategory(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }

        public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
            @Override
            public SubCategory createFromParcel(Parcel in) {
                return new SubCategory(in);
            }

            @Override
            public SubCategory[] newArray(int size) {
                return new SubCategory[size];
            }
        };
    }


}
