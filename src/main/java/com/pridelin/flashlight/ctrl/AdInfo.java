/*
 * Carries five ad strings inside an Intent as a Parcelable: writeToParcel flattens them and the
 * Parcel constructor reads them back, so the two must stay in step.
 */
package com.pridelin.flashlight.ctrl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ad that AdDetailActivity shows, handed to it as the "EXTRAINFO" extra.
 */
public class AdInfo implements Parcelable {
	public String title;
	public String description;
	public String imageUrl;
	public String apkUrl;
	public String packageName;

	public AdInfo() {
	}

	/**
	 * Reads in the same order writeToParcel writes, since a Parcel holds values by position, not
	 * by name.
	 */
	protected AdInfo(Parcel in) {
		title = in.readString();
		description = in.readString();
		imageUrl = in.readString();
		apkUrl = in.readString();
		packageName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(imageUrl);
		dest.writeString(apkUrl);
		dest.writeString(packageName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcelable machinery uses this to rebuild single instances and arrays when the extra is
	 * read.
	 */
	public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
		@Override
		public AdInfo createFromParcel(Parcel in) {
			return new AdInfo(in);
		}

		@Override
		public AdInfo[] newArray(int size) {
			return new AdInfo[size];
		}
	};
}
