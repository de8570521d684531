/*
 * Receives the device's last location and decides which map data goes to MapFragment.onDataLoaded.
 * That data is either cached data held by the fragment, data downloaded from the mode's URL, or
 * none. The mode object and reload flag come from the owning ModeLoadCallback.
 */
package org.jallator.android.moapp2.map;

import android.location.Location;
import android.os.Handler;

import java.net.URL;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.location.LocationProvider;
import org.jallator.android.moapp2.util.JsonDownloader;

class LocationCallback extends LocationProvider.LocationHandler {
    final ModeLoadCallback owner;
    final AppConfig dataSource;

    LocationCallback(ModeLoadCallback owner, AppConfig dataSource) {
        this.owner = owner;
        this.dataSource = dataSource;
    }

    /**
     * Picks the URL by mode type: UrlMode gives its url and UrlsMode its mapConfigUrl. Anything
     * else, including a null mode, throws.
     */
    private URL resolveUrl() {
        Object mode = owner.modeObject;
        if (mode instanceof UrlMode) {
            return ((UrlMode) mode).url;
        } else if (mode instanceof UrlsMode) {
            return ((UrlsMode) mode).mapConfigUrl;
        } else {
            throw new IllegalArgumentException("Invalid mode");
        }
    }

    @Override
    public void onLocation(final Location location) {
        // A retained fragment keeps currentData across view recreation, so a rebuilt view reuses
        // it without downloading again.
        if (owner.fragment.currentData == null) {
            URL url = resolveUrl();
            if (url != null) {
                // The download result reaches LocationUrlCallback, which caches it and forwards
                // it.
                JsonDownloader.fetchJsonAsync(owner.fragment.getActivity(),
                        dataSource, location, url,
                        new Handler(new LocationUrlCallback(this,
                                location)));
            } else {
                // With no URL the map still loads, just without config data.
                owner.fragment.currentData = null;
                owner.fragment.onDataLoaded(
                        owner.fragment.getActivity(),
                        dataSource,
                        owner.fragment.mainActivity,
                        null, location, owner.fragment.mapView,
                        owner.reload,
                        owner.modeObject);
            }
        } else {
            owner.fragment.onDataLoaded(
                    owner.fragment.getActivity(),
                    dataSource,
                    owner.fragment.mainActivity,
                    owner.fragment.currentData, location, owner.fragment.mapView,
                    owner.reload,
                    owner.modeObject);
        }
    }
}
