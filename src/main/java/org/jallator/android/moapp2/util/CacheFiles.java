package org.jallator.android.moapp2.util;

import android.content.Context;

import java.io.File;

/**
 * All paths lie under the app's internal files directory.
 */
public class CacheFiles {
	
	/**
	 * The gpx directory is not cleared here.
	 */
	public static void clearCaches(Context context){
		d.a.a.a.b_2.c(logoFile(context));
		d.a.a.a.b_2.c(tabImagesDir(context));
		d.a.a.a.b_2.c(mapInfoWindowImagesDir(context));
		d.a.a.a.b_2.c(poiImagesDir(context));
		d.a.a.a.b_2.c(mapImagesDir(context));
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
