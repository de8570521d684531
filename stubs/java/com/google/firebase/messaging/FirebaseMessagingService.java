// Stand-in for Firebase (firebase-messaging): FirebaseMessagingService. No push
// ever arrives from Firebase here; instead a message is delivered by starting the
// service with an intent whose String extras are the message data, which goes to
// onMessageReceived (e.g. Robolectric.buildService(..., intent).create().startCommand(0, 1)).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			Map<String, String> data = new HashMap<>();
			for (String key : extras.keySet()) {
				String value = extras.getString(key);
				if (value != null) {
					data.put(key, value);
				}
			}
			// Runs on the thread that started the service; Firebase calls it on a background
			// thread.
			onMessageReceived(new RemoteMessage(data));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
