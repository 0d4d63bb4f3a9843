package com.android.stock;

import android.widget.Toast;

/**
 * Shows one message of the Drive file list; posted to the UI thread by
 * GoogleDriveDownloadList.showMessage.
 */
class DriveMessageRunnable implements Runnable {
	final GoogleDriveDownloadList activity;
	final String message;
	DriveMessageRunnable(final GoogleDriveDownloadList activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
