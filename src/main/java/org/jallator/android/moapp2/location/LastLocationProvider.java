/*
 * Asks for the last known location and delivers it through a Handler.
 */
package org.jallator.android.moapp2.location;

import android.content.Context;
import android.os.Handler;

public interface LastLocationProvider {
	public abstract void requestLastLocation(Context context, Handler handler);
}
