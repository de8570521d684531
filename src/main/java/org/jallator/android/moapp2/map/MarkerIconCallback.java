/*
 * Adds a POI's marker once its icon bitmap has loaded. Nothing is added if the overlays were
 * detached meanwhile, so late loads do not reach a torn-down map.
 */
package org.jallator.android.moapp2.map;

import android.graphics.Bitmap;

import com.androidmapsextensions.GoogleMap;

import org.jallator.android.moapp2.util.ObjectCache;

class MarkerIconCallback extends ObjectCache.ResultCallback<Bitmap> {

        final MapOverlays holder;
        final GoogleMap map;
        final PoiData poi;
        
        MarkerIconCallback(MapOverlays holder, GoogleMap map, PoiData poi) {
                this.holder = holder;
                this.map = map;
                this.poi = poi;
        }

        @Override
        public void onResult(Bitmap result) {
                if (!holder.detached) {
                        holder.addMarker(map, poi, result);
                }
        }
}
