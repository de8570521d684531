/*
 * Adds a route waypoint's marker once its icon bitmap has loaded. The marker carries the Waypoint
 * as its data, uses the waypoint's name as its title and is placed in cluster group -1. Because
 * its data is not PoiData, MarkerInfoAdapter gives it default contents and PoiLinkBuilder opens
 * nothing for it.
 */
package org.jallator.android.moapp2.map;

import android.graphics.Bitmap;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.jallator.android.moapp2.route.Waypoint;
import org.jallator.android.moapp2.util.ObjectCache;

class WaypointIconCallback extends ObjectCache.ResultCallback<Bitmap> {

        final MapOverlays overlays;
        final GoogleMap map;
        final Waypoint waypoint;
        
        WaypointIconCallback(MapOverlays overlays, GoogleMap map, Waypoint waypoint) {
                this.overlays = overlays;
                this.map = map;
                this.waypoint = waypoint;
        }

        @Override
        public void onResult(Bitmap result) {
                // Skipped when the overlays have been detached, so a late load does not touch a
                // torn-down map.
                if (!overlays.detached) {
                        // A null bitmap (failed load) adds no marker at all rather than one with a
                        // default icon.
                        if (result != null) {
                                map.addMarker(
                                                new MarkerOptions()
                                                .data(waypoint)
                                                .position(waypoint.latLng)
                                                .title(waypoint.name)
                                                .icon(BitmapDescriptorFactory.fromBitmap(result))
                                                .clusterGroup(-1));
                        }
                }
        }
}
