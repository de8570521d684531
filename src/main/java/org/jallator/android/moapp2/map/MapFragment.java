/*
 * Hosts a map view in a retained fragment and drives the asynchronous chain that fills it.
 * onCreateView restores or creates the map and calls loadData, which asks the host for its
 * AppConfig. ModeLoadCallback then requests the last location, LocationCallback fetches or reuses
 * map data, and onDataLoaded builds the painter, the crosshair for a UrlsMode and the overlays.
 * The loading flag spans that chain, so onResume hides progress only when nothing is pending.
 * Because the instance is retained, savedMapState and currentData outlive each view, and the host
 * activity must implement ActivityHost, LastLocationProvider and HandlerAttachable.
 */
package org.jallator.android.moapp2.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.moapp.bruggregio.R;

import com.androidmapsextensions.MapView;
import com.google.android.gms.maps.MapsInitializer;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.config.HandlerAttachable;
import org.jallator.android.moapp2.location.LastLocationProvider;
import org.jallator.android.moapp2.mainactivity.ActivityHost;
import org.jallator.android.moapp2.util.DeepLink;

public class MapFragment extends Fragment {
    /**
     * Argument keys are prefixed with the class name to keep them apart from other bundle entries.
     */
    private static final String ARG_MODE = MapFragment.class.getName() + ".mode";
    private static final String ARG_CUSTOM_URI_ACTION = MapFragment.class.getName() + ".customuriaction";
    ActivityHost mainActivity;
    LastLocationProvider locationProvider;
    private HandlerAttachable callbacks;
    MapView mapView;
    /**
     * Null until the first onDestroyView fills it; onCreateView treats a non-null value as a
     * reload.
     */
    private Bundle savedMapState;
    MapConfig currentData;
    boolean loading;
    private MapController overlayPainter;
    private MapOverlays overlays;
    private CrosshairController crosshair;

    public MapFragment() {
        // default one called from Android
    }

    /**
     * Creates a retained instance for the given mode and custom URI action.
     */
    public static MapFragment newInstance(Serializable mode,
                                           DeepLink customUri) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_MODE, mode);
        arguments.putParcelable(ARG_CUSTOM_URI_ACTION, customUri);

        MapFragment map = new MapFragment();
        // Retaining the instance keeps currentData and savedMapState when the activity is
        // recreated.
        map.setRetainInstance(true);
        map.setArguments(arguments);
        return map;
    }

    private void loadData(boolean reload, Object modeObject, 
                          DeepLink mapDataProvider) {
        // The progress indicator stays shown until onDataLoaded hides it and clears loading.
        mainActivity.showProgress();
        loading = true;

        this.callbacks.loadConfig(
                new Handler(new ModeLoadCallback(this, reload, modeObject, mapDataProvider)));
    }

    public void onDataLoaded(Context context, AppConfig config, ActivityHost mainActivity,
                             MapConfig data, Location location, MapView mapView, boolean reload,
                             Object modeObject) {
        // Callbacks can arrive after the view is gone. onDestroyView nulls mapView, so late
        // results are dropped here.
        if (context == null || mainActivity == null || mapView == null)
            return;

        overlayPainter = new MapController(data, mapView, location);
        if (!reload)
            overlayPainter.onResume();

        if (modeObject instanceof UrlsMode) {
            this.crosshair = new CrosshairController(context, config, mainActivity,
                    mapView, (UrlsMode) modeObject);
            // Rebuilding the options menu lets onCreateOptionsMenu add the crosshair's save item
            // now that crosshair exists.
            mainActivity.invalidateOptionsMenu();
        }
        if (data != null)
            this.overlays = new MapOverlays(context, config, mainActivity, data, mapView);

        mainActivity.hideProgress();
        loading = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast throws ClassCastException if the activity does not implement that interface.
        mainActivity = (ActivityHost) activity;
        locationProvider = (LastLocationProvider) activity;
        callbacks = (HandlerAttachable) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // LayoutInflater.setFactory throws once a factory is set, so a factory is installed only
        // if none is present.
        if (getActivity().getLayoutInflater().getFactory() == null)
            getActivity().getLayoutInflater().setFactory(new MenuItemFactory(callbacks));
        super.onCreateOptionsMenu(menu, inflater);

        if (crosshair != null)
            crosshair.addMenuItems(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        boolean isReload = false;

        View view = inflater.inflate(R.layout.moapp_map_view_fragment, container, false);

        // A saved map state means the view is being recreated; only the first creation initializes
        // the maps API.
        if (savedMapState != null)
            isReload = true;
        else
            MapsInitializer.initialize(getActivity());

        mapView = view.findViewById(R.id.map_view);
        mapView.onCreate(savedMapState);
        mapView.getExtendedMapAsync(new MyLocationEnabler(this));


        Object modeObject = getArguments().getSerializable(ARG_MODE);
        DeepLink mapDataProvider = getArguments().getParcelable(ARG_CUSTOM_URI_ACTION);
        loadData(isReload, modeObject, mapDataProvider);

        return view;
    }

    @Override
    public void onDestroyView() {
        loading = false;
        savedMapState = new Bundle();
        // Map state is saved before mapView.onDestroy. mapView is nulled afterwards so the guarded
        // lifecycle methods and onDataLoaded skip it.
        mapView.onSaveInstanceState(savedMapState);

        if (overlayPainter != null) {
            overlayPainter.onPause();
            overlayPainter = null;
        }
        if (crosshair != null) {
            crosshair.detach();
            crosshair = null;
        }
        if (overlays != null) {
            overlays.detach();
            overlays = null;
        }
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The cleared references let ModeLoadCallback see the detach and stop the chain.
        mainActivity = null;
        locationProvider = null;
        callbacks = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The crosshair gets the first chance at the item; unhandled items fall through to the
        // default handling.
        if (crosshair != null)
            result = crosshair.onMenuItemSelected(item);
        if (!result)
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        if (!loading)
            mainActivity.hideProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    /**
     * Takes over inflation of the framework's action menu item view so its text color can follow
     * the app config.
     */
    class MenuItemFactory implements LayoutInflater.Factory {
        private final HandlerAttachable callbacks;

        public MenuItemFactory(HandlerAttachable callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            if (name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                try {
                    // The class is loaded by name and must be a TextView with a (Context,
                    // AttributeSet) constructor. Any failure ends in the catch below.
                    Class<?> clazz = context.getClassLoader().loadClass(name);
                    Constructor<? extends TextView> constructor =
                            clazz
                                    .asSubclass(TextView.class)
                                    .getConstructor(Context.class, AttributeSet.class);

                    final TextView textView = constructor.newInstance(context, attrs);

                    // The color is applied later, through TextColorCallback, when the config
                    // arrives.
                    callbacks.loadConfig(new Handler(new TextColorCallback(this, textView)));

                    return textView;
                } catch (Exception e) {
                    // fall back to the default inflation
                }
            }
            // Returning null lets the inflater create the view the usual way.
            return null;
        }
    }
}
