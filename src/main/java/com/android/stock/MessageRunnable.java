package com.android.stock;

import android.widget.Toast;

/**
 * Shows one message of the Drive screen; posted to the UI thread by GoogleDriveJava.showMessage.
 */
class MessageRunnable implements Runnable {
	final GoogleDriveJava activity;
	final String message;
	MessageRunnable(final GoogleDriveJava activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
