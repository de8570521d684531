/*
 * Feeds the drawer list from the config's menu items, styling each row's text from the config and
 * starting an icon load for each bound row. The list reuses row views, so each row is tagged with
 * its item, and BitmapCallback uses that tag to drop an icon that arrives after the row now shows
 * another item.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.config.MenuItem;
import org.jallator.android.moapp2.util.BitmapLoader;

public class DrawerAdapter extends BaseAdapter {
	private final Context context;
	private final int itemLayout;
	/**
	 * Package-visible so BitmapCallback can find the icon view in a row.
	 */
	final int iconId;
	private final int textId;
	private final LayoutInflater inflater;
	private final AppConfig data;

	public DrawerAdapter(
			Context context,
			int itemLayout,
			int iconId,
			int textId,
			AppConfig data) {

		this.context = context;
		this.itemLayout = itemLayout;
		this.iconId = iconId;
		this.textId = textId;
		this.data = data;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.menuItems.size();
	}

	@Override
	public MenuItem getItem(int i) {
		return data.menuItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so hasStableIds holds only while menuItems keeps its order.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(itemLayout, parent, false);
		}

		MenuItem item = getItem(position);
		// The tag is set before the load starts, so the callback's comparison sees the current
		// item.
		view.setTag(item);
		TextView textView = view.findViewById(textId);
		textView.setText(item.name);

		textView.setTextColor(data.menuTextColor);

		Typeface typeface = data.menuTypeface;

		if (typeface != null) {
			textView.setTypeface(typeface);
		}

		int textSize = data.menuTextSize;

		// Zero or less keeps the layout's text size; a positive value is applied in scaled pixels.
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}

		ImageView imageView = view.findViewById(iconId);

		imageView.setColorFilter(item.imageTintColor);

		File cacheFile = item.getCachedImageFile(context);
		URL url = item.getImageUrl(context);

		// Both a cache file and a URL are needed; otherwise no load is started for this row.
		if (cacheFile != null && url != null) {
			BitmapLoader loader = new BitmapLoader(url, cacheFile);
			loader.loadAsync(context, data, new Handler(new BitmapCallback(this, view, item)));
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
