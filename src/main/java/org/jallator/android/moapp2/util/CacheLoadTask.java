/*
 * Runs one cache lookup off the caller's thread, as queued by ObjectCache.loadAsync. It checks
 * memory first, then disk, then calls ObjectCache.load, which goes to the network when nothing was
 * found or the found copy needs a reload. Exceptions are caught so the result handler still gets a
 * message.
 */
package org.jallator.android.moapp2.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.jallator.android.moapp2.config.AppConfig;

class CacheLoadTask<T> implements Runnable {
	final ObjectCache<T> cache;
	final Context context;
	final AppConfig request;
	final Handler handler;

	CacheLoadTask(ObjectCache<T> cache, Context context, AppConfig request, Handler handler) {
		this.cache = cache;
		this.context = context;
		this.request = request;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		T asset = cache.getCached();
		if (asset == null) {
			Log.v(cache.logTag, "Object not cached in memory, loading from disk");
		    asset = cache.loadFromDisk(context);
		}
		if (asset == null) {
			try {
				// Network load with no fallback. On failure the callback listener hears
				// NO_OBJECT_AVAILABLE and the result handler gets null.
				cache.load(context, request, null, handler);
			} catch (Exception e) {
				e.printStackTrace();
				if (cache.callbackHandler != null) cache.callbackHandler.sendMessage(ObjectCache.CacheListener.createMessage(ObjectCache.CacheListener.CacheEvent.NO_OBJECT_AVAILABLE));
				handler.sendMessage(cache.createMessage(null));
			}
		} else {
			try {
			    // Passing the found asset lets load check needsReload and keep the asset when the
			    // download is not newer. On an exception the older asset is delivered as it is.
			    cache.load(context, request, asset, handler);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(cache.createMessage(asset));
			}
		}
	}
}
