/*
 * Clears the resolver's resolving flag when the Play services error dialog closes, so that start
 * can connect again.
 */
package org.jallator.android.moapp2.util;

import android.content.DialogInterface;

	class DismissListener implements DialogInterface.OnDismissListener {
		final PlayServicesResolver owner;
		
		DismissListener(PlayServicesResolver owner) {
			this.owner = owner;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			owner.resolving = false;
		}
	}
