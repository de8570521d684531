/*
 * Lets the user pick an image from a camera or gallery app, uploads it and then opens a redirect
 * address. openImageChooser stores the upload, redirect and camera URIs and starts the chooser.
 * onImagePicked resolves the chosen image and starts the upload when a host is attached; otherwise
 * it holds the image in pendingResultUri until attach. saveState and restoreState carry the URIs
 * across recreation, and shutdown detaches the host so later result tasks skip their UI work.
 */
package org.jallator.android.moapp2.mainactivity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.SerialTaskRunner;
import org.jallator.android.moapp2.util.UriUtils;
import android.support.v4.content.ContextCompat;

public class ImageUploadController extends SerialTaskRunner {
	private static final String STATE_KEY = ImageUploadController.class.getName() + ".state";
	/**
	 * Null while detached; each posted result task checks it before touching the UI.
	 */
	ActivityHost view;
	AppConfig uploadInfo;

	private Uri uploadUri;
	private Uri redirectUri;
	private Uri cameraImageUri;
	/**
	 * Holds a picked image until a host is attached, and is cleared before the upload starts, so
	 * the upload is started only once.
	 */
	private Uri pendingResultUri;

	/**
	 * The dialog is shown first, and the result task posted to handler hides it; view must be
	 * non-null here.
	 */
	private void startUpload(Context context, Uri uploadUri, Uri redirectUri, Uri imageUri, Handler handler) {
		view.showProgressDialog();
		execute(new UploadTask(this, context, uploadUri, imageUri, redirectUri, handler));
	}

	/**
	 * Called from UploadTask.run; only 200 or 201 counts as success. Either outcome is posted to
	 * handler, so it runs on that handler's thread.
	 */
	void handleResponse(HttpURLConnection connection, Uri redirectUri, Handler handler) throws IOException {
		handler.post(
				(connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_CREATED)
						? new UploadSuccessTask(this, redirectUri)
						: new BadResponseTask(this));
	}

	public void onImagePicked(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
		// 1000 matches the request code passed when the chooser was started; other results are
		// ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			// A camera app writing to EXTRA_OUTPUT may return no intent, or one without data, so
			// the temp file chosen in openImageChooser is used instead.
			if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
				pendingResultUri = cameraImageUri;
			} else {
				String filePath = UriUtils.getPath(context, imageReturnedIntent.getData());

				if (filePath == null) {
					pendingResultUri = null;
				} else {
					pendingResultUri = Uri.parse(filePath);
				}
			}

			// Without an attached host the pick stays pending, and attach starts the upload later.
			if (pendingResultUri != null && view != null) {
				Uri uri = pendingResultUri;
				pendingResultUri = null;

				startUpload(context, this.uploadUri, this.redirectUri, uri, new Handler());
			}
		}
	}

	public void openImageChooser(Context context, Uri uploadUri, Uri redirectUri) throws IOException {
		// Without read permission, requestReadStoragePermission requests it and the chooser is not shown. The user
		// has to start again.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			view.requestReadStoragePermission();
			return;
		}

		List<Intent> targetedShareIntents = new ArrayList<>();
		// Determine Uri of camera image to save.
		final Uri cameraImageUri = Uri.fromFile(
				File.createTempFile("image", null, view.getExternalCacheDir()));

		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> cameraList = view.getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// One explicit intent per camera activity, all told to write to the same temp file.
		for (ResolveInfo res : cameraList) {
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(res.activityInfo.packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			targetedShareIntents.add(intent);
		}

		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		List<ResolveInfo> galleryList = view.getPackageManager().queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo res : galleryList) {
			Intent intent = new Intent(galleryIntent)
					.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name))
					.setPackage(res.activityInfo.packageName)
					.addCategory(Intent.CATEGORY_OPENABLE);

			targetedShareIntents.add(intent);
		}

		// If no camera or gallery activity resolves, nothing starts and the stored URIs keep their
		// earlier values.
		if (targetedShareIntents.size() > 0) {
			// The last intent becomes the chooser's main target and is removed so it is not listed
			// again among the initial intents; with two cameras and one gallery, the gallery
			// intent is the target and the two camera intents are extras.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.get(targetedShareIntents.size() - 1), "Quelle w\u00E4hlen");
			targetedShareIntents.remove(targetedShareIntents.size() - 1);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
			// Stored only when the chooser actually starts, for onImagePicked and saveState.
			this.uploadUri = uploadUri;
			this.redirectUri = redirectUri;
			this.cameraImageUri = cameraImageUri;

			view.startActivityForResult(chooserIntent, 1000);
		}
	}

	public void attach(Context context, AppConfig uploadInfo, ActivityHost view) {
		this.view = view;
		this.uploadInfo = uploadInfo;

		// A pick that arrived while detached is uploaded now, with a new Handler bound to the
		// calling thread's looper.
		if (pendingResultUri != null) {
			Uri uri = pendingResultUri;
			pendingResultUri = null;

			startUpload(context, uploadUri, redirectUri, uri, new Handler());
		}
	}

	public void saveState(Bundle outState) {
		Bundle state = new Bundle();
		state.putParcelable("upload_uri", uploadUri);
		state.putParcelable("redirect_uri", redirectUri);
		state.putParcelable("camera_image_uri", cameraImageUri);

		outState.putBundle(STATE_KEY, state);
	}

	/**
	 * The host is set even without saved state; on a fresh start the URIs stay null.
	 */
	public void restoreState(Bundle savedInstanceState, ActivityHost view) {
		this.view = view;

		if (savedInstanceState != null) {
			Bundle state = savedInstanceState.getBundle(STATE_KEY);

			this.uploadUri = state.getParcelable("upload_uri");
			this.redirectUri = state.getParcelable("redirect_uri");
			this.cameraImageUri = state.getParcelable("camera_image_uri");
		}
	}

	@Override
	public void shutdown() {
		// Result tasks posted after this find view null and skip the dialog and the redirect.
		view = null;
	}
}
