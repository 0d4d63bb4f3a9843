/*
 * Handles the No button of the delete confirmation dialog by doing nothing, so the dialog just
 * closes.
 */
package com.android.stock;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final DeleteConfirmRunnable runnable;
	DeleteCancelListener(final DeleteConfirmRunnable runnable) {
		this.runnable = runnable;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
