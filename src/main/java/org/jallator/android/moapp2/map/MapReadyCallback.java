/*
 * When the map is ready, sets up the map for MapOverlays. It adds POI markers and turns on
 * clustering when the config asks for it. It installs MarkerInfoAdapter for info window contents
 * and loads routes. It also registers PoiLinkBuilder to open links when an info window is clicked.
 */
package org.jallator.android.moapp2.map;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.DefaultClusterOptionsProvider;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;

import ch.moapp.bruggregio.R;

class MapReadyCallback implements OnMapReadyCallback {

        final MapOverlays holder;
        
        MapReadyCallback(MapOverlays holder) {
                this.holder = holder;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
                holder.addMarkers(googleMap);
                // Clustering is set only when cluster_pins is "on"; cluster icons come from the
                // library's default provider, built from the app resources.
                if (holder.mapData.clusterPins) {
                        ClusteringSettings renderer = new ClusteringSettings();
                        renderer.clusterOptionsProvider(new DefaultClusterOptionsProvider(holder.context.getResources()));
                        googleMap.setClustering(renderer);
                }
                // The layout must contain views with the icon, text1 and text2 ids; the adapter
                // looks them up in every inflated window.
                googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(
                                holder.context,
                                holder.dataSource,
                                holder.mapData,
                                R.layout.moapp_map_view_info_window_contents, 
                                android.R.id.icon, 
                                android.R.id.text1,
                                android.R.id.text2));
                holder.loadRoutes(holder.context, holder.dataSource, holder.mapData, googleMap);
                // A click on a cluster opens the POI list; a click on a single POI opens its own
                // URL.
                googleMap.setOnInfoWindowClickListener(new PoiLinkBuilder(holder.mapData, holder.host));
        }
        
}
