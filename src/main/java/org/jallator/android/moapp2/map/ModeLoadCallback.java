/*
 * Receives the app config loaded for MapFragment and starts the next step, a last-location
 * request. It hands itself to LocationCallback so the reload flag, mode object and deep link
 * travel down the chain.
 */
package org.jallator.android.moapp2.map;

import android.os.Handler;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.DeepLink;
import org.jallator.android.moapp2.util.ObjectCache;

class ModeLoadCallback extends ObjectCache.NonNullResultCallback<AppConfig> {
    final MapFragment fragment;
    final boolean reload;
    final Object modeObject;
    final DeepLink mapDataProvider;

    /**
     * reload is true when the view is being recreated from saved map state.
     */
    ModeLoadCallback(MapFragment fragment, boolean reload,
                     Object modeObject, DeepLink mapDataProvider) {
        this.fragment = fragment;
        this.reload = reload;
        this.modeObject = modeObject;
        this.mapDataProvider = mapDataProvider;
    }

    @Override
    public void onResult(final AppConfig appConfig) {
        // When the fragment is detached, onDetach has nulled locationProvider, so no location request is
        // made.
        if (fragment.getActivity() != null && fragment.locationProvider != null)
            fragment.locationProvider.requestLastLocation(fragment.getActivity(),
                    new Handler(new LocationCallback(this, appConfig)));
    }

}
