/*
 * Supplies info window contents for map markers while keeping the default frame. A cluster shows
 * its item count, the configured item name and a tap hint. A single POI marker shows the POI's
 * name, description and icon. The icon is taken from the cache or loaded asynchronously, with
 * IconLoadCallback filling it in later. A marker whose data is not PoiData gets null, which falls
 * back to the default contents.
 */
package org.jallator.android.moapp2.map;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import org.jallator.android.moapp2.config.AppConfig;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;
    private final AppConfig config;
    private final MapConfig clusterConfig;
    private final LayoutInflater inflater;
    private final int layoutRes;
    private final int iconId;
    private final int titleId;
    private final int snippetId;

    public MarkerInfoAdapter(Context context, AppConfig config, MapConfig clusterConfig, int layoutRes, int iconId, int titleId,
                             int snippetId) {
        this.context = context;
        this.config = config;
        this.clusterConfig = clusterConfig;
        this.layoutRes = layoutRes;
        this.iconId = iconId;
        this.titleId = titleId;
        this.snippetId = snippetId;
        // Looked up once and reused for every window.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default window frame, so the map then asks getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow(marker) always returns null, so the layout is inflated without a parent.
        final View view = inflater.inflate(layoutRes, (ViewGroup) getInfoWindow(marker), false);
        ImageView icon = view.findViewById(iconId);
        TextView title = view.findViewById(titleId);
        TextView snippet = view.findViewById(snippetId);

        if (marker.isCluster()) {
            // For example, a cluster of 5 markers with item name "Hotels" shows "5 Hotels". An
            // empty name leaves just the count and a space.
            title.setText(String.format("%d %s", marker.getMarkers().size(), clusterConfig.clusterItemName));
            // A fixed German hint. Clicking the window is handled by PoiLinkBuilder, which opens
            // the POI list for clusters.
            snippet.setText("Tippen, um die Liste zu \u00f6ffnen.");
        }
        else {
            // For example, waypoint markers carry Waypoint data and so get default contents.
            if (!(marker.getData() instanceof PoiData)) {
                return null;
            }
            PoiData data = (PoiData) marker.getData();

            title.setText(data.name);
            snippet.setText(data.description);
			if (data.icon != null) {
				// A cached bitmap is shown at once. Otherwise the view is returned without an
				// icon. The Handler binds to the calling thread's looper, so the callback later
				// runs there and refreshes the open window.
				if (data.icon.getCached() != null) {
					icon.setImageBitmap(data.icon.getCached());
				}
				else {
					data.icon.loadAsync(context, config, new Handler(new IconLoadCallback(this, icon, marker)));
				}
			}
        }
        return view;
    }
}
