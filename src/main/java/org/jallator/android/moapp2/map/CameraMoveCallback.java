/*
 * When the map is ready, moves the camera using MapController's state. Configured map bounds take
 * precedence, then the device location at zoom 15; with neither, the camera is left unchanged.
 */
package org.jallator.android.moapp2.map;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

class CameraMoveCallback implements OnMapReadyCallback {

        final MapController holder;
        
        CameraMoveCallback(MapController holder) {
                this.holder = holder;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
                // For example, a null config with a location at 47.1, 8.2 centres there at zoom
                // 15. A non-null config always uses its bounds, even when a location is known.
                CameraUpdate camera = holder.clusterConfig == null && holder.location != null
                                ? CameraUpdateFactory.newLatLngZoom(new LatLng(holder.location.getLatitude(), holder.location.getLongitude()), 15)
                                : holder.clusterConfig != null
                                                ? CameraUpdateFactory.newLatLngBounds(holder.clusterConfig.bounds, 0)
                                                : null;
                
                // Both config and location are null, so there is nothing to move to.
                if (camera != null) { 
                        googleMap.moveCamera(camera);
                }
        }
}
