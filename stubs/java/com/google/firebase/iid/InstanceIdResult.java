// Stand-in for Firebase (firebase-iid): the result of
// FirebaseInstanceId.getInstanceId(), holding the push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
	/**
	 * Firebase's version also has getId().
	 */
	String getToken();
}
