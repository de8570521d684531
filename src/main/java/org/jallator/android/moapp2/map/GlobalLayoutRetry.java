/*
 * A one-shot layout listener that retries MapController.moveCamera after the map view has been
 * laid out.
 */
package org.jallator.android.moapp2.map;

import android.view.ViewTreeObserver;

class GlobalLayoutRetry implements ViewTreeObserver.OnGlobalLayoutListener {

        final MapController holder;

        GlobalLayoutRetry(MapController holder) {
                this.holder = holder;
        }
        
		@Override
        public void onGlobalLayout() {
                // Removed first so that later layout passes do not trigger the move again.
                holder.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                holder.moveCamera();
        }
}
