package org.jallator.android.moapp2.map;

import android.graphics.Bitmap;

import com.androidmapsextensions.GoogleMap;

import org.jallator.android.moapp2.util.ObjectCache;

class MarkerIconCallback extends ObjectCache.ResultCallback<Bitmap> {

        final MapOverlays holder;
        final GoogleMap marker;
        final PoiData poi;
        
        MarkerIconCallback(MapOverlays holder, GoogleMap marker, PoiData poi) {
                this.holder = holder;
                this.marker = marker;
                this.poi = poi;
        }

        @Override
        public void onResult(Bitmap result) {
                // Results arriving after detach are dropped, so no markers are added to a map that
                // is no longer shown.
                if (!holder.detached) {
                        holder.addMarker(marker, poi, result);
                }
        }
}
