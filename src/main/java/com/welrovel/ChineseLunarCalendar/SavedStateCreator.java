/*
 * Parcelable creator that rebuilds FlickableLayout.SavedState objects from a Parcel and allocates
 * arrays of them, as Android's Parcelable mechanism requires.
 */
package com.welrovel.ChineseLunarCalendar;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	public FlickableLayout.SavedState createFromParcel(Parcel in) {
		return new FlickableLayout.SavedState(in);
	}

	public FlickableLayout.SavedState[] newArray(int size) {
		return new FlickableLayout.SavedState[size];
	}
}
