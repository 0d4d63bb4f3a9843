package com.android.stock;

import android.content.DialogInterface;

/**
 * OK of the "Google Play services missing" alert: the Drive screen cannot work without them, so it
 * closes.
 */
class PlayServicesCallback implements DialogInterface.OnClickListener {
	final GoogleDriveJava activity;
	PlayServicesCallback(final GoogleDriveJava activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finishActivity();
	}
}
