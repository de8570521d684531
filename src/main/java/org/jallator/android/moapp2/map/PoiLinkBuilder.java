/*
 * Opens a web link when an info window is clicked. For a cluster, it appends the member POIs' ids
 * to the configured POI-list URL. For a single POI, it uses that POI's own URL. Other markers open
 * nothing. URL and open errors are printed, and no link is opened.
 */
package org.jallator.android.moapp2.map;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jallator.android.moapp2.mainactivity.ActivityHost;
import org.apache.commons.lang3.StringUtils;

public class PoiLinkBuilder implements GoogleMap.OnInfoWindowClickListener {

	private static final String logTag = PoiLinkBuilder.class.getName();
	private final MapConfig clusterConfig;
	private final ActivityHost activity;
	
	public PoiLinkBuilder(MapConfig clusterConfig, ActivityHost activity) {
		this.clusterConfig = clusterConfig;
		this.activity = activity;		
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
        URL url = null;
        
        if (marker.isCluster()) {
        	// A cluster click does nothing when no poi_list_url is configured.
        	URL url_parent = clusterConfig.poiListUrl;
        	if (url_parent != null) {
	        	String baseUrl = url_parent.toString();
	        	List<String> ids = new ArrayList<>();
	        	for (Marker itemMarker : marker.getMarkers()) {
	        		// POIs with an empty id are left out of the list.
	        		PoiData data = (PoiData) itemMarker.getData();
	        		if (!TextUtils.isEmpty(data.id)) {
	        			ids.add(data.id);
	        		}
	        	}
	        	
	        	// The separator depends on whether the base URL already has a query. For example,
	        	// ids 3 and 7 add "?ids=3,7" to a base with no query and "&ids=3,7" to one with a
	        	// query. With no ids, "ids=" is left empty.
	        	String clusterUrl = String.format(
	        			TextUtils.isEmpty(clusterConfig.poiListUrl.getQuery()) ? "%s?ids=%s" : "%s&ids=%s"
	        			, baseUrl, StringUtils.join(ids, ","));
	        	try {
	        		// On MalformedURLException, url stays null and nothing is opened.
	        		url = new URL(clusterUrl);
	        	} catch (MalformedURLException e) {
	        		e.printStackTrace();
	        	}	               
        	}
        }
        else if (marker.getData() instanceof PoiData) {
        	PoiData data = (PoiData) marker.getData();
        	url = data.url;
        }
        
        if (url != null) {        	
    		try {
                // Converted to an Android Uri for the host, whose openUri may throw IOException;
                // that exception is printed.
                Uri uri = Uri.parse(url.toString());
				Log.d(logTag, uri.toString());
                activity.openUri(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}        	
        }		
	}
}
