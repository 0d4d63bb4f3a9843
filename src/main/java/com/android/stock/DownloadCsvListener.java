package com.android.stock;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Opens the list of the files in the Drive folder the button shows; a picked CSV file is imported
 * as a portfolio.
 */
class DownloadCsvListener implements View.OnClickListener {
	final GoogleDriveJava activity;
	final Button button;
	DownloadCsvListener(final GoogleDriveJava activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}

	public void onClick(View view) {
		Intent intent = new Intent(activity, GoogleDriveDownloadList.class);
		intent.putExtra("DIR", button.getText().toString());
		intent.putExtra("FILE_TYPE", "csv");
		activity.startActivity(intent);
	}
}
