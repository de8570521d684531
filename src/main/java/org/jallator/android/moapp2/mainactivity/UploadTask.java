/*
 * Built by startUpload and run through the controller's execute. It opens a connection whose
 * request body MultipartBodyWriter writes, then lets handleResponse pick the result task.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jallator.android.moapp2.util.HttpHelper;

/**
 * Posts the upload to uploadUri and reports the outcome through handler, so the result tasks run on
 * the handler's thread.
 */
class UploadTask implements Runnable {
	final ImageUploadController controller;
	final Context context;
	final Uri uploadUri;
	/**
	 * The content or file URI of the image, read by MultipartBodyWriter.
	 */
	final Uri imageUri;
	final Uri redirectUri;
	final Handler handler;

	UploadTask(ImageUploadController controller, Context context, Uri uploadUri, Uri imageUri, Uri redirectUri, Handler handler) {
		this.controller = controller;
		this.context = context;
		this.uploadUri = uploadUri;
		this.imageUri = imageUri;
		this.redirectUri = redirectUri;
		this.handler = handler;
	}


	@Override
	public void run() {
		HttpURLConnection connection = null;

		try {
			connection =
					HttpHelper.openConnection(
							context,
							controller.uploadInfo,
							null,
							new URL(uploadUri.toString()),
							new MultipartBodyWriter(this));

			// handleResponse reads the response code here, before finally disconnects the
			// connection.
			controller.handleResponse(connection, redirectUri, handler);

		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, whether from opening, writing the body or reading the response
			// code, posts ConnectionFailedTask so the dialog is hidden.
			handler.post(new ConnectionFailedTask(this));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
