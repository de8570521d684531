// Stand-in for Google Play services (play-services-tasks): the callback for a
// completed Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
