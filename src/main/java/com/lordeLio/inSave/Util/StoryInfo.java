/*
 * Plain public fields are copied field by field in both directions, and the Parcel constructor
 * reads them in the exact order writeToParcel writes them.
 */
package com.lordeLio.inSave.Util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One saved post. Intents carry it as a Parcelable; the story list is stored by serialization.
 */
public class StoryInfo implements Parcelable, Serializable {

	/**
	 * Fixed so the saved story file still reads after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	public boolean isStory;
	public boolean isVideo;
	public String userPhoto;
	public String photoHQ;
	public String videoHQ;
	public String caption;
	public String username;

	public StoryInfo() {
	}

	protected StoryInfo(Parcel in) {
		// Booleans travel as ints, 1 for true and 0 for false; any reordering here must be matched
		// in writeToParcel.
		isStory = in.readInt() != 0;
		isVideo = in.readInt() != 0;
		userPhoto = in.readString();
		photoHQ = in.readString();
		videoHQ = in.readString();
		caption = in.readString();
		username = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isStory ? 1 : 0);
		dest.writeInt(isVideo ? 1 : 0);
		dest.writeString(userPhoto);
		dest.writeString(photoHQ);
		dest.writeString(videoHQ);
		dest.writeString(caption);
		dest.writeString(username);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field to rebuild a StoryInfo from a Parcel.
	 */
	public static final Creator<StoryInfo> CREATOR = new Creator<StoryInfo>() {
		@Override
		public StoryInfo createFromParcel(Parcel in) {
			return new StoryInfo(in);
		}

		@Override
		public StoryInfo[] newArray(int size) {
			return new StoryInfo[size];
		}
	};
}
