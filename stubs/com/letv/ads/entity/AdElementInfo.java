// Stand-in for the Letv ad SDK's entity (com.letv.ads.entity): one ad, its stream URL and length
// in seconds; it travels in Bundles, so it is Parcelable (and Serializable for lists of them).
package com.letv.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdElementInfo implements Parcelable, Serializable {

	public int duration;

	public String url;

	private String name;

	private String description;

	public AdElementInfo() {
	}

	private AdElementInfo(Parcel in) {
		duration = in.readInt();
		url = in.readString();
		name = in.readString();
		description = in.readString();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(duration);
		out.writeString(url);
		out.writeString(name);
		out.writeString(description);
	}

	public static final Creator<AdElementInfo> CREATOR = new Creator<AdElementInfo>() {
		@Override
		public AdElementInfo createFromParcel(Parcel in) {
			return new AdElementInfo(in);
		}

		@Override
		public AdElementInfo[] newArray(int size) {
			return new AdElementInfo[size];
		}
	};
}
