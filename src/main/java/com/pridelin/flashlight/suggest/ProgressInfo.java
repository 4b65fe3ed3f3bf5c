package com.pridelin.flashlight.suggest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download progress of one app, broadcast by DownloadService: name is the download's URL (the tag
 * of the row's progress bar), percent is 0-100.
 */
public class ProgressInfo implements Parcelable {
	public String name;
	public int percent;

	public ProgressInfo(String name, int percent) {
		this.name = name;
		this.percent = percent;
	}

	protected ProgressInfo(Parcel in) {
		name = in.readString();
		percent = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(percent);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ProgressInfo> CREATOR = new Creator<ProgressInfo>() {
		@Override
		public ProgressInfo createFromParcel(Parcel in) {
			return new ProgressInfo(in);
		}

		@Override
		public ProgressInfo[] newArray(int size) {
			return new ProgressInfo[size];
		}
	};
}
