/*
 * Puts a MapConfig's content onto the map: POI markers, route start and end markers, waypoint
 * icons and route polylines. The constructor only registers a map-ready callback. The per-route,
 * per-POI and per-waypoint work then runs through async loads whose callbacks (RouteCallback,
 * MarkerIconCallback, WaypointIconCallback) receive this object and the map. Markers that have no
 * icon to load are added at once.
 */
package org.jallator.android.moapp2.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.mainactivity.ActivityHost;
import org.jallator.android.moapp2.route.EndPoint;
import org.jallator.android.moapp2.route.Route;
import org.jallator.android.moapp2.route.RouteLoader;
import org.jallator.android.moapp2.route.StartPoint;
import org.jallator.android.moapp2.route.Track;
import org.jallator.android.moapp2.route.TrackPoint;
import org.jallator.android.moapp2.route.TrackSegment;
import org.jallator.android.moapp2.route.Waypoint;
import org.jallator.android.moapp2.util.ObjectCache;

public class MapOverlays {
    final Context context;
    final AppConfig dataSource;
    final ActivityHost host;
    final MapConfig mapData;
    private final MapView mapView;
    /**
     * Set by detach; nothing in this class removes the map objects already added.
     */
    boolean detached;

    public MapOverlays(Context context, AppConfig dataSource, ActivityHost host, MapConfig data,
                       MapView mapView) {
        this.context = context;
        this.dataSource = dataSource;
        this.host = host;
        this.mapData = data;
        this.mapView = mapView;

        registerMapReady();
    }

    /**
     * Starts one asynchronous fetch per route, each with its own Handler and RouteCallback.
     * new Handler(callback) binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread.
     */
    void loadRoutes(Context context, AppConfig dataSource, MapConfig data,
                   GoogleMap clusterer) {
        // Each route loads on its own, so routes can be drawn in any order of completion.
        for (RouteLoader route : data.routes) {
                route.loadAsync(context, dataSource,
                        new Handler(new RouteCallback(this, context, dataSource,
                                data, clusterer)));
        }
    }

    void addRouteOverlays(Context context, AppConfig dataSource, MapConfig data, Route route,
                        GoogleMap clusterer) {
                    // Waypoint icons load only when the route config asks for them; the start and
                    // end markers and the polyline are added regardless.
                    if (route.config.showWaypoints)
                        loadCustomIcons(context, dataSource, data, route, clusterer);
                    StartPoint start = route.config.start;
                    // A start point without a position gets no marker.
                    if (start != null && start.hasPosition()) {
                        MarkerOptions options = new MarkerOptions();
                        options.data(start);
                        options.position(start.trackPosition);
                        options.title(start.name);
                        // Hue 120 for the start and 330 for the end tells the two default pins
                        // apart.
                        options.icon(BitmapDescriptorFactory.defaultMarker(120.0f));

                        // In Android Maps Extensions, group -1 keeps a marker out of clustering,
                        // while POIs use group 0 and can cluster.
                        options.clusterGroup(-1);
                        clusterer.addMarker(options);
                    }
                    EndPoint end = route.config.end;
                    if (end != null && end.hasPosition()) {
                        MarkerOptions options = new MarkerOptions();

                        options.data(end);
                        options.position(end.trackPosition);
                        options.title(end.name);
                        options.icon(BitmapDescriptorFactory.defaultMarker(330.0f));
                        options.clusterGroup(-1);
                        clusterer.addMarker(options);
                    }

                    addPolylines(clusterer, route);
    }

    void addMarkers(GoogleMap clusterer) {
        for (PoiData marker : mapData.pois) {
            // POIs without a position are skipped. Those with no image are added right away with
            // the default pin, and the rest after their image loads.
            if (marker.hasPosition()) {
                if (marker.poiImage == null)
                    addMarker(clusterer, marker, null);
                else
                    marker.poiImage.loadAsync(context, dataSource,
                            new Handler(new MarkerIconCallback(this, clusterer, marker)));
            }
        }
    }

    /**
     * icon is optional; when it is null, no bitmap is passed to the options.
     */
    void addMarker(GoogleMap clusterer, PoiData data, Bitmap icon) {
        MarkerOptions options = new MarkerOptions();
        options.data(data);
        options.position(data.position);
        options.title(data.name);
        options.snippet(data.description);
        options.clusterGroup(0);

        // Without an icon the map draws its default marker.
        if (icon != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }
        clusterer.addMarker(options);
    }

    private void addPolylines(GoogleMap clusterer, Route route) {
        // All points of all tracks and segments go into one polyline in order, so segments are
        // joined: [A,B] and [C,D] draw A-B-C-D, with B linked to C. An empty route still adds an
        // empty polyline.
        PolylineOptions optionsLine = new PolylineOptions();
        optionsLine.color(route.config.routeColor);
        for (Track track : route.tracks)
            for (TrackSegment segment : track.segments)
                for (TrackPoint point : segment.points)
                    optionsLine.add(point.latLng);
        clusterer.addPolyline(optionsLine);
    }

    private void registerMapReady() {
        // The map reference arrives only through MapReadyCallback, so drawing starts once the map
        // is ready.
        mapView.getExtendedMapAsync(new MapReadyCallback(this));
    }

    /**
     * Loads the icons of the route's waypoints; each loaded icon is handed to a
     * {@link WaypointIconCallback}.
     */
    private void loadCustomIcons(final Context context, final AppConfig dataSource,
                                 final MapConfig data, final Route route,
                                 final GoogleMap clusterer) {
        for (final Waypoint point : route.waypoints) {
            // if there's an icon defined, let's look it up:
            final ObjectCache icon =  data.images.get(point.symbol);
            // Icons are keyed by the waypoint's symbol, so a waypoint whose symbol has no image
            // gets no marker from this method.
            if (icon != null) {
                icon.loadAsync(context, dataSource,
                        new Handler(new WaypointIconCallback(this, clusterer, point)));
            }

        }
    }

    public void detach() {
        detached = true;
    }

}
