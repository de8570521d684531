/*
 * Posted for an upload response other than 200 or 201; hides the progress dialog while a host is
 * attached.
 */
package org.jallator.android.moapp2.mainactivity;

class BadResponseTask implements Runnable {
	final ImageUploadController controller;

	BadResponseTask(ImageUploadController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (controller.view != null) {
			controller.view.hideProgressDialog();
		}
	}
}
