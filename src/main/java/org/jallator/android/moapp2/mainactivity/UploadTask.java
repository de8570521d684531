package org.jallator.android.moapp2.mainactivity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jallator.android.moapp2.util.HttpHelper;

/**
 * Posts the upload to pageUrl and reports the outcome through handler, so the result tasks run on
 * the handler's thread.
 */
class UploadTask implements Runnable {
	final ImageUploadController controller;
	final Context context;
	final Uri pageUrl;
	final Uri imageUri;
	final Uri uploadUri;
	final Handler handler;

	UploadTask(ImageUploadController controller, Context context, Uri pageUrl, Uri imageUri, Uri uploadUri, Handler handler) {
		this.controller = controller;
		this.context = context;
		this.pageUrl = pageUrl;
		this.imageUri = imageUri;
		this.uploadUri = uploadUri;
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
							new URL(pageUrl.toString()),
							new MultipartBodyWriter(this));

			// Posts either a success or a bad-response task depending on the status code.
			controller.handleResponse(connection, uploadUri, handler);

		} catch (IOException e) {
			e.printStackTrace();
			handler.post(new ConnectionFailedTask(this));
		} finally {
			// The connection is disconnected on both success and failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
