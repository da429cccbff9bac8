/*
 * Carries one importable picture between Android components as a Parcelable: writeToParcel writes
 * it, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.obvitro.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/** An Instagram picture offered for import: its id, its image URL and whether it is picked. */
public final class InstagramImportModel implements Parcelable {

	public String id;
	public String url;
	public boolean isSelected;

	public InstagramImportModel() {
	}

	/**
	 * The reads must follow the write order exactly (id, url, flag), and the flag travels as an
	 * int, 1 for selected and 0 otherwise.
	 */
	InstagramImportModel(Parcel in) {
		id = in.readString();
		url = in.readString();
		isSelected = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(url);
		out.writeInt(isSelected ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<InstagramImportModel> CREATOR = new Creator<InstagramImportModel>() {
		@Override
		public InstagramImportModel createFromParcel(Parcel in) {
			return new InstagramImportModel(in);
		}

		@Override
		public InstagramImportModel[] newArray(int size) {
			return new InstagramImportModel[size];
		}
	};
}
