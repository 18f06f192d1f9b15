package com.igexin.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bytes read and written on the push socket, handed back through getNetstat.
 */
public class GexinSdkNetstat implements Parcelable {
	public long inboundBytes;
	public long outboundBytes;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(inboundBytes);
		dest.writeLong(outboundBytes);
	}

	public void readFromParcel(Parcel in) {
		inboundBytes = in.readLong();
		outboundBytes = in.readLong();
	}

	public static final Parcelable.Creator<GexinSdkNetstat> CREATOR = new Parcelable.Creator<GexinSdkNetstat>() {
		@Override
		public GexinSdkNetstat createFromParcel(Parcel in) {
			GexinSdkNetstat ns = new GexinSdkNetstat();
			ns.readFromParcel(in);
			return ns;
		}

		@Override
		public GexinSdkNetstat[] newArray(int size) {
			return new GexinSdkNetstat[size];
		}
	};
}
