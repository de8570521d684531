/*
 * Maps each cached asset to a fixed path under the app's internal files directory and wipes the
 * downloaded images. clearCaches deletes the logo and the four image directories but keeps the gpx
 * directory. FileUtils.deleteQuietly removes directories recursively and ignores paths that do not
 * exist, so it can run on a fresh install.
 */
package org.jallator.android.moapp2.util;

import android.content.Context;

import java.io.File;
import org.apache.commons.io.FileUtils;

public class CacheFiles {
	
	public static void clearCaches(Context context){
		FileUtils.deleteQuietly(logoFile(context));
		FileUtils.deleteQuietly(tabImagesDir(context));
		FileUtils.deleteQuietly(mapInfoWindowImagesDir(context));
		FileUtils.deleteQuietly(poiImagesDir(context));
		FileUtils.deleteQuietly(mapImagesDir(context));
	}
	
	public static File gpxDir(Context context){
		return new File(context.getFilesDir(),"gpx");
	}
	
	public static File logoFile(Context context){
		return new File(context.getFilesDir(),"logo.png");
	}
	
	public static File mapImagesDir(Context context){
		return new File(context.getFilesDir(),"map_images");
	} 

	public static File poiImagesDir(Context context){
		return new File(context.getFilesDir(),"poi_images");
	}
	
	public static File mapInfoWindowImagesDir(Context context){
		return new File(context.getFilesDir(),"map_info_window_images");
	}
	
	public static File tabImagesDir(Context context) {
		return new File(context.getFilesDir(), "tab_images");
	}
	
}
