/*
 * Rebuilds DeepLink objects for DeepLink.CREATOR by reparsing the Uri stored in the Parcel.
 */
package org.jallator.android.moapp2.util;

import android.os.Parcel;
import android.os.Parcelable;

final class DeepLinkCreator implements Parcelable.Creator<DeepLink> {

	public DeepLink createFromParcel(Parcel in) {
		return new DeepLink(in);
	}

	public DeepLink[] newArray(int size) {
		return new DeepLink[size];
	}
}
