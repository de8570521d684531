// Stand-in for Firebase (firebase-iid): FirebaseInstanceId. There are no Firebase
// servers here: the token is a random (UUID based) string made once and kept for
// the process, handed out through an already complete Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = "stand-in-" + UUID.randomUUID();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		// No FirebaseApp is needed here; Firebase throws if it is not initialized.
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		final InstanceIdResult result = () -> token;
		return new Task<InstanceIdResult>() {
			@Override
			public boolean isSuccessful() {
				return true;
			}

			@Override
			public Exception getException() {
				return null;
			}

			@Override
			public InstanceIdResult getResult() {
				return result;
			}
		};
	}
}
