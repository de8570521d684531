// Stand-in for Google Play services (play-services-tasks): Task, the result of
// an asynchronous call. Here tasks are only made already complete; listeners
// are still called later, on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<T> {

	public abstract boolean isSuccessful();

	public abstract Exception getException();

	public abstract T getResult();

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}
}
