package com.nortafen.home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首頁內容
 */

public class HomeContent implements Parcelable {
	public int kind = 0;    // 種類
	public int adResId;	// ad slots: the string resource naming the ad unit
	public HomeArticle article = new HomeArticle();

	public HomeContent() {}

	/**
	 * Reads fields in the same order writeToParcel writes them: kind, adResId, then article.
	 * Changing one order without the other corrupts the copy.
	 */
	protected HomeContent(Parcel in) {
		kind = in.readInt();
		adResId = in.readInt();
		article = in.readParcelable(HomeArticle.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(kind);
		dest.writeInt(adResId);
		dest.writeParcelable(article,flags);
	}

	public static final Creator<HomeContent> CREATOR = new Creator<HomeContent>() {
		@Override
		public HomeContent createFromParcel(Parcel in) {
			return new HomeContent(in);
		}

		@Override
		public HomeContent[] newArray(int size) {
			return new HomeContent[size];
		}
	};
}
