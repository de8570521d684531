/*
 * Parses an incoming link Uri into its scheme, the part before "?", and a read-only map of query
 * parameters. Only the Uri is written to a Parcel, and reading it back reruns the same parsing.
 */
package org.jallator.android.moapp2.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeepLink implements Parcelable {
	public final String scheme;
	public final Uri uri;
	public final String path;
	public final Map<String, String> queryParams;

	public static final Parcelable.Creator<DeepLink> CREATOR = new DeepLinkCreator();
	
	public DeepLink(Uri data) {
		uri = data;
		scheme = uri.getScheme();

		Map<String, String> params = new HashMap<String, String>();
		if (uri.getEncodedSchemeSpecificPart() == null) {
			path = null;
		} else {
			String[] s = TextUtils.split(uri.getEncodedSchemeSpecificPart(), "\\?");
			path = s.length != 0 ? s[0] : null;
			if (s.length > 1) {
				// Put params into a map
				String[] queryParams = TextUtils.split(s[1], "&");
				for (String param : queryParams) {
					String[] keyValue = TextUtils.split(param, "=");
					// Keys stay encoded and only values are decoded. A parameter without "=" is
					// skipped, from "a=b=c" only "b" is kept, and a repeated key keeps its last
					// value.
					if (keyValue.length > 1) params.put(keyValue[0], Uri.decode(keyValue[1]));
				}
			}
		}
		this.queryParams = Collections.unmodifiableMap(params);
	}

	public DeepLink(Parcel in) {
		this((Uri) in.readParcelable(DeepLink.class.getClassLoader()));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
	}
}
