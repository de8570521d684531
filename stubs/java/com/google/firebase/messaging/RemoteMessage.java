// Stand-in for Firebase (firebase-messaging): RemoteMessage, a push message's
// data as a map of strings.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data;

	/**
	 * Firebase's public constructor takes a Bundle instead.
	 */
	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}
}
