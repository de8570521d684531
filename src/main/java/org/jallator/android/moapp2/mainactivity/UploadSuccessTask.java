/*
 * Posted after a 200 or 201 upload response; while a host is attached it hides the progress dialog
 * and opens the redirect URI, printing any IOException.
 */
package org.jallator.android.moapp2.mainactivity;

import android.net.Uri;

import java.io.IOException;

class UploadSuccessTask implements Runnable {
	final ImageUploadController controller;
	final Uri uri;

	UploadSuccessTask(ImageUploadController controller, Uri uri) {
		this.controller = controller;
		this.uri = uri;
	}

	@Override
	public void run() {
		try {
			if (controller.view != null) {
				controller.view.hideProgressDialog();
				controller.view.openUri(uri);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
