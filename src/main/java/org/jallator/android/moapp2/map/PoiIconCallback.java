package org.jallator.android.moapp2.map;

import android.content.Context;

import com.androidmapsextensions.GoogleMap;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.route.Route;
import org.jallator.android.moapp2.util.ObjectCache;

/**
 * Receives a loaded Route and hands it to addPoiOverlays.
 */
class PoiIconCallback extends ObjectCache.ResultCallback<Route> {

        final MapOverlays overlays;
        final Context context;
        final AppConfig config;
        final MapConfig mapConfig;
        final GoogleMap marker;
        
        PoiIconCallback(MapOverlays overlays, Context context, AppConfig config, MapConfig mapConfig, GoogleMap marker) {
                this.overlays = overlays;
                this.context = context;
                this.config = config;
                this.mapConfig = mapConfig;
                this.marker = marker;
        }

        @Override
        public void onResult(Route result) {
                // Skipped after detach; a null route adds nothing.
                if (!overlays.detached) {
                        if (result != null) {
                                overlays.addPoiOverlays(context, config, mapConfig, result, marker);
                        }
                }
        }
}
