/*
 * A Parcelable that carries one name string. writeToParcel and CREATOR write and read only that
 * string, so they must change together.
 */
package com.igexin.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标签，可跨进程传递
 */
public class Tag implements Parcelable {
	private String name;

	public Tag() {
	}

	public Tag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
		@Override
		public Tag createFromParcel(Parcel in) {
			// A null name survives the round trip, because Parcel writes and reads null strings.
			return new Tag(in.readString());
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};
}
