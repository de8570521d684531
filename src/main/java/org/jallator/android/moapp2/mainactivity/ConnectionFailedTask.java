/*
 * Posted when the upload throws an IOException; hides the progress dialog while a host is
 * attached.
 */
package org.jallator.android.moapp2.mainactivity;

class ConnectionFailedTask implements Runnable {
	final UploadTask owner;

	ConnectionFailedTask(UploadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.controller.view != null) {
			owner.controller.view.hideProgressDialog();
		}
	}
}
