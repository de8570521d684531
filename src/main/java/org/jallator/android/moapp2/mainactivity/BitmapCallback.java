/*
 * Puts an asynchronously loaded drawer icon into its row, but only while that row still shows the
 * menu item the load was started for.
 */
package org.jallator.android.moapp2.mainactivity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import org.jallator.android.moapp2.config.MenuItem;
import org.jallator.android.moapp2.util.ObjectCache;

class BitmapCallback extends ObjectCache.ResultCallback<Bitmap> {
	final DrawerAdapter adapter;
	final View itemView;
	final MenuItem item;

	BitmapCallback(DrawerAdapter adapter, View itemView, MenuItem item) {
		this.adapter = adapter;
		this.itemView = itemView;
		this.item = item;
	}

	@Override
	public void onResult(Bitmap bitmap) {
		// Drawer list is set up to
		// represent different items on scroll.
		if (itemView.getTag() == item) {
			// This is a reference comparison with the tag set in getView, so a row reused for
			// another item keeps its icon.
			ImageView imageView = itemView.findViewById(adapter.iconId);
			imageView.setImageBitmap(bitmap);
		}
	}
}
