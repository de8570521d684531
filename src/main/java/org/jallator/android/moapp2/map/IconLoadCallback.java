/*
 * Fills an info window's icon once its bitmap has loaded. Info windows are drawn as a snapshot, so
 * an open window has to be shown again for the new bitmap to appear.
 */
package org.jallator.android.moapp2.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidmapsextensions.Marker;

import org.jallator.android.moapp2.util.ObjectCache;

class IconLoadCallback extends ObjectCache.ResultCallback<Bitmap> {

	final MarkerInfoAdapter adapter;
	final ImageView imageView;
	final Marker marker;
	
	IconLoadCallback(MarkerInfoAdapter adapter, ImageView imageView, Marker marker) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.marker = marker;
	}

	@Override
	public void onResult(Bitmap result) {
		imageView.setImageBitmap(result);
		// A window that has already closed is not reopened; the image view is simply updated.
		if (marker.isInfoWindowShown()) {
			marker.showInfoWindow(); // refresh info window to show the icon
		}
	}
}
