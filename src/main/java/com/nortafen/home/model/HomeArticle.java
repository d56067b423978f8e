/*
 * Carries nine string fields and makes them Parcelable, so an article can travel in an Intent or a
 * Bundle. A Parcel stores no field names, so writeToParcel and the Parcel constructor must handle
 * the fields in the same order. CREATOR rebuilds instances from that stream.
 */
package com.nortafen.home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article of the home feed, as HomeArticleApi reads it. categoryId is the label code that
 * picks the row's label colour.
 */
public class HomeArticle implements Parcelable {
    public String id;
    public String imageUrl;
    public String title;
    public String linkUrl;
    public String type;
    public String articleId;
    public String categoryId;
    public String subCategoryId;
    public String subCategoryName;

    public HomeArticle() {}

    /**
     * Reads in exactly the order writeToParcel writes; reordering only one side shifts every later
     * field into the wrong slot.
     */
    protected HomeArticle(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        linkUrl = in.readString();
        type = in.readString();
        articleId = in.readString();
        categoryId = in.readString();
        subCategoryId = in.readString();
        subCategoryName = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means none of the fields is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(linkUrl);
        dest.writeString(type);
        dest.writeString(articleId);
        dest.writeString(categoryId);
        dest.writeString(subCategoryId);
        dest.writeString(subCategoryName);
    }

    public static final Creator<HomeArticle> CREATOR = new Creator<HomeArticle>() {
        @Override
        public HomeArticle createFromParcel(Parcel in) {
            return new HomeArticle(in);
        }

        @Override
        public HomeArticle[] newArray(int size) {
            return new HomeArticle[size];
        }
    };
}
