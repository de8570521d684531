/*
 * Caches one route for one config through ObjectCache. loadFromDisk reads the cached GPX and its
 * marker, and returns null when there is no usable copy. needsReload compares the config's
 * lastChange with the route's. download fetches the GPX over HTTP and parses it before it stores
 * the bytes and the marker, then builds the Route from the parsed document.
 */
package org.jallator.android.moapp2.route;

import android.content.Context;
import android.os.Message;

import com.ximpleware.VTDNav;
import com.ximpleware.XPathParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.VTDException;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.HttpHelper;
import org.jallator.android.moapp2.util.ObjectCache;
import org.jallator.android.moapp2.util.ObjectCache.ResultCallback;

/**
 * Loads an entire Route and caches it on disk.
 */
public class RouteLoader extends ObjectCache<Route> {
	private static final String tag = RouteLoader.class.getName();
	private final RouteConfig config;

	public RouteLoader(RouteConfig config) {
		super(tag, null);
		this.config = config;
	}

	@Override
	protected Message createMessage(Route result) {
		return ResultCallback.createMessage(result);
	}

	@Override
	protected Route download(Context mContext, AppConfig appConfig,
			Route oldObject) throws XPathParseException, XPathEvalException, NavException, ParseException, IOException {

		InputStream route = null;
		HttpURLConnection connection = null;
		try {
			connection = HttpHelper.openConnection(mContext, appConfig, null,
					this.config.url, null);
			route = connection.getInputStream();

			// Reads the whole response into memory; the same bytes are parsed and written to the
			// cache.
			byte[] xml = IOUtils.toByteArray(route);
			// Parsing comes before saving, so a body that isn't well-formed XML throws
			// ParseException and never replaces the cached copy.
			VTDNav doc = Route.parseGpx(xml);
			saveToCache(mContext, xml);
			return new Route(this.config, doc);

		} finally {
			IOUtils.closeQuietly(route);
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	@Override
	protected boolean deleteFile(Context mContext) {
		// True when no GPX file exists or it was deleted; the ".lastchanged" marker is left in
		// place.
		return !Route.getCacheFile(mContext, this.config).exists()
				|| Route.getCacheFile(mContext, this.config).delete();
	}

	/**
	 * Reload when this config's lastChange differs from the one the route was read with; a missing
	 * marker reads as 0, and a marker that can't be read keeps the route from loading, so a
	 * download follows.
	 */
	@Override
	protected boolean needsReload(Context mContext, Route obj) {
        return this.config.lastChange != obj.lastChanged;
    }

	@Override
	protected Route loadFromDisk(Context mContext) {
		if (Route.getCacheFile(mContext, this.config).exists())
			try {
				return Route.load(mContext, this.config);
			} catch (VTDException | IOException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return null;
			}
		return null;
	}

	private void saveToCache(Context mContext, byte[] doc) throws IOException {
		File meta = Route.getCacheFile(mContext, this.config);
		// Creates the GPX directory on first use; saveLastChanged relies on it existing.
		meta.getParentFile().mkdirs();
		meta.createNewFile();
		OutputStream metaStream = new FileOutputStream(meta);
		try {
			metaStream.write(doc);
		} finally {
			IOUtils.closeQuietly(metaStream);
		}
		// The marker is written only after the GPX bytes, so a failed GPX write leaves the old
		// marker.
		Route.saveLastChanged(mContext, this.config);
	}
}
