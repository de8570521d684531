package org.jallator.android.moapp2.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.jallator.android.moapp2.config.AppConfig;
import org.json.JSONException;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

/**
 * Object cache with a soft in-memory copy, a disk copy kept by the subclass, and a network
 * refresh. Loads are handed to execute.
 */
public abstract class ObjectCache<T> extends SerialTaskRunner {
	final String logTag;
    /**
     * The garbage collector may clear this under memory pressure. The next load then falls back to
     * disk.
     */
    private SoftReference<T> cachedRef;
    /**
     * May be null. Every event send checks for this first.
     */
    final Handler callbackHandler;
    
    public ObjectCache(String logTag, Handler callbackHandler) {
    	this.logTag = logTag;
    	this.callbackHandler = callbackHandler;
    }
  
    /**
     * Loads an object asynchronously.
     * Note that object is returned to Handler and not to class method arguments because performing this method asynchronously, will result in NULL.
     * Performs a disk cache check and network load if required.
     * 
     * @param handler the handler object delivering the result
     */
    public void loadAsync(Context context, AppConfig request, Handler handler) {
    	execute(new CacheLoadTask<T>(this, context, request, handler));
    }
    
	/**
	 * Creates the message that delivers the given object to the result handler.
	 */
	protected abstract Message createMessage(T object);

	/**
	 * obj2validate is the cached object when refreshing, and null on a first load.
	 */
	protected abstract T download(Context context, AppConfig request, T obj2validate) throws XPathParseException, XPathEvalException, NavException, ParseException, IOException, JSONException;
	
	protected abstract T loadFromDisk(Context context);
	
    /**
     * Sends exactly one result message when no exception occurs. On an exception nothing is sent,
     * so the caller must send a result itself.
     */
    final void load(Context context, AppConfig request, T object, Handler handler) throws XPathParseException, XPathEvalException, NavException, ParseException, IOException, JSONException {
		if (object == null) {
			Log.d(logTag, "Object not cached in memory or on disk, loading from network");
	    	T newest = fetchWithEvents(context, request, null);
	    	this.deliver(newest, false, handler);
		} else {
			// Check if reload has to be forced
	    	if (this.needsReload(context, object)) {
	    		Log.d(logTag, "Object cached in memory or on disk, but needs reload from network");
	    		T newest = fetchWithEvents(context, request, object);
	    		// Check if object loaded from network is newer
	    		if (((ObjectValidator<T>) newest).isNewer(context, object)) {
	    			Log.d(logTag, "Loaded newer object from network");
	        		this.deliver(newest, true, handler);
	        		return;
	    		} else {
	    			Log.d(logTag, "Loaded same or older object from network");
	    		}
	    	} else {
	    		Log.v(logTag, "Object cached in memory or on disk, no reload required");
	    	}

	    	// A same or older network result is discarded, and the cached object is kept in
	    	// memory.
	    	this.deliver(object, false, handler);
		}
	}
    
    private void deliver(T obj, boolean isUpdated, Handler handler) {
      // The memory copy is updated before the result is posted, so handler code reading
      // getCached sees it.
      cachedRef = new SoftReference<T>(obj);
      handler.sendMessage(createMessage(obj));
      // Sent only when a cached copy was replaced, never on a first load.
      if (isUpdated && callbackHandler != null) callbackHandler.sendMessage(CacheListener.createMessage(CacheListener.CacheEvent.DOWNLOADED_NEWER_OBJECT));
    }
    
    /**
     * Downloads an object, notifying the callback handler when the download starts and when it ends.
     */
    private T fetchWithEvents(Context context, AppConfig request, T data) throws XPathParseException, XPathEvalException, NavException, ParseException, IOException, JSONException {
    	if (callbackHandler != null) callbackHandler.sendMessage(CacheListener.createMessage(CacheListener.CacheEvent.DOWNLOAD_STARTED));
    	
		// finally pairs every DOWNLOAD_STARTED with a finished event, even when download throws.
		try {
			return download(context, request, data);
		} finally {
			if (callbackHandler != null) callbackHandler.sendMessage(CacheListener.createMessage(CacheListener.CacheEvent.DOWNLOAD_SUCCEEDED_OR_FAILED));
		}
    }
    
    protected abstract boolean deleteFile(Context context);
    
    protected abstract boolean needsReload(Context context, T object);

    public void purge(Context context) throws IOException {
    	cachedRef = null;
    	Log.i(logTag, "Purging memory and file object");
    	// Throws IOException when deleteFile returns false. The memory copy is already cleared by
    	// then.
    	boolean deleted = deleteFile(context);
    	if (!deleted) throw new IOException("File object could not be deleted");
    }
    
    /**
     * Returns null when nothing was loaded, after purge, or after the soft reference was cleared.
     */
    public T getCached() {
	  if (cachedRef != null) {
	  	return cachedRef.get();
	  }
	  return null;
    }
    
	public interface ObjectValidator<T> {
		boolean isNewer(Context context, T object);
	}
	
	public static abstract class CacheListener implements Handler.Callback {
		public enum CacheEvent { DOWNLOAD_STARTED, DOWNLOAD_SUCCEEDED_OR_FAILED, NO_OBJECT_AVAILABLE, DOWNLOADED_NEWER_OBJECT }
		
		public static Message createMessage(CacheEvent event) {
	        Message msg = new Message();
	        // what carries the enum ordinal, which handleMessage maps back to a callback.
	        msg.what = event.ordinal();
	        return msg;
		}
		
		public abstract void onDownloadStarted();

		public abstract void onDownloadFinished();
		
		public abstract void onNewerObjectDownloaded();
		
		public abstract void onNoObjectAvailable();
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == CacheEvent.DOWNLOAD_STARTED.ordinal()) {
				onDownloadStarted();
			} else if (msg.what == CacheEvent.DOWNLOAD_SUCCEEDED_OR_FAILED.ordinal()) {
				onDownloadFinished();
			} else if (msg.what == CacheEvent.NO_OBJECT_AVAILABLE.ordinal()) {
				onNoObjectAvailable();
			} else if (msg.what == CacheEvent.DOWNLOADED_NEWER_OBJECT.ordinal()) {
				onNewerObjectDownloaded();
			}
			
			// Claims every message, including unknown values of what.
			return true;
		}
	}
	
	public static abstract class ResultCallback<T> implements Handler.Callback {
		public static <T>Message createMessage(T obj) {
	        Message msg = new Message();
	        msg.obj = obj;
	        return msg;
		}
		
		public abstract void onResult(T obj);
		
		@SuppressWarnings("unchecked")
		@Override
		public final boolean handleMessage(Message msg) {
			// A null result is passed on unchanged.
			onResult((T) msg.obj);
			return true;
		}
	}
	
	public static abstract class NonNullResultCallback<T> implements Handler.Callback {
		public static <T>Message createMessage(T obj) {
	        Message msg = new Message();
	        msg.obj = obj;
	        return msg;
		}
		
		public abstract void onResult(T obj);
		
		@SuppressWarnings("unchecked")
		@Override
		public final boolean handleMessage(Message msg) {
	        // A null result (neither the cache nor the network produced an object) is skipped, so
	        // the "Fehler" dialog of the first start stays up instead of the app crashing.
	        if (msg.obj == null) return true;
			onResult((T) msg.obj);
			return true;
		}
	}
}
