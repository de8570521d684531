/*
 * Carries the map, configs and context captured at request time until the route load finishes,
 * then draws the route through the shared MapOverlays. Overlays and map are fixed at construction,
 * so a result always lands on the map it was requested for.
 */
package org.jallator.android.moapp2.map;

import android.content.Context;

import com.androidmapsextensions.GoogleMap;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.route.Route;
import org.jallator.android.moapp2.util.ObjectCache;

/**
 * Receives a loaded Route and hands it to addRouteOverlays.
 */
class RouteCallback extends ObjectCache.ResultCallback<Route> {

        final MapOverlays overlays;
        final Context context;
        final AppConfig config;
        final MapConfig mapConfig;
        final GoogleMap map;
        
        /**
         * Holding these references keeps the context and map reachable until the callback itself
         * is dropped.
         */
        RouteCallback(MapOverlays overlays, Context context, AppConfig config, MapConfig mapConfig, GoogleMap map) {
                this.overlays = overlays;
                this.context = context;
                this.config = config;
                this.mapConfig = mapConfig;
                this.map = map;
        }

        @Override
        public void onResult(Route result) {
                // Skipped after detach; a null route adds nothing.
                if (!overlays.detached) {
                        if (result != null) {
                                overlays.addRouteOverlays(context, config, mapConfig, result, map);
                        }
                }
        }
}
