/*
 * Holds the map config, device location and map view, and recentres the map each time the screen
 * resumes. Camera moves run through getExtendedMapAsync and CameraMoveCallback. If that call
 * throws IllegalStateException, a GlobalLayoutRetry is registered to try again after layout.
 */
package org.jallator.android.moapp2.map;

import android.location.Location;

import com.androidmapsextensions.MapView;

public class MapController {
		
	final MapConfig clusterConfig;
	final Location location;
	final MapView mapView;
	
	public MapController(MapConfig clusterConfig, MapView mapView, Location location) {
		this.clusterConfig = clusterConfig;
		this.mapView = mapView;
		this.location = location;
	}

	public void onPause() {
	}


	public void onResume() {
        moveCameraSafely();
	}

    /**
     * Package-visible for GlobalLayoutRetry, which calls it directly. A second
     * IllegalStateException there is not caught.
     */
    final void moveCamera() {

		mapView.getExtendedMapAsync(new CameraMoveCallback(this));
	}

	private void moveCameraSafely() {
		try {
			moveCamera();
		}
		catch (IllegalStateException e) {
			// retry once the view has been laid out
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutRetry(this));
		}
	}
}
