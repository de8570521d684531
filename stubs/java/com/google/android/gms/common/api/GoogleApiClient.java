// Stand-in for Google Play services (play-services-base): GoogleApiClient.
// There is no Google Play services here, so a built client "connects" at once:
// connect() reports onConnected(null) on the main looper, and never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public abstract void connect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract boolean isConnecting();

	/** The context the client was built with (used by the location stand-in). */
	public abstract Context getContext();

	public static class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;

		// The failure listener is accepted but never called: the stand-in always connects.
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
		}

		/**
		 * The API is ignored, so this client serves any API, while the library's client rejects
		 * calls for an API not added.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new LocalClient(context, callbacks);
		}
	}

	private static final class LocalClient extends GoogleApiClient {
		private final Handler mainHandler = new Handler(Looper.getMainLooper());
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private boolean connected;
		private boolean connecting;
		private int attempt;

		LocalClient(Context context, ConnectionCallbacks callbacks) {
			this.context = context;
			this.callbacks = callbacks;
		}

		@Override
		public void connect() {
			if (connected || connecting) {
				return;
			}
			connecting = true;
			final int thisAttempt = ++attempt;
			mainHandler.post(() -> {
				if (!connecting || thisAttempt != attempt) {
					return;
				}
				connecting = false;
				connected = true;
				if (callbacks != null) {
					callbacks.onConnected(null);
				}
			});
		}

		@Override
		public void disconnect() {
			connecting = false;
			connected = false;
			attempt++;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public boolean isConnecting() {
			return connecting;
		}

		@Override
		public Context getContext() {
			return context;
		}
	}
}
