package com.android.stock;

import android.view.View;
import android.widget.Button;

/**
 * Asks for the Drive folder of the CSV files, starting from the folder the button shows.
 */
class CsvDirClickListener implements View.OnClickListener {
	final GoogleDriveJava activity;
	final Button button;
	CsvDirClickListener(final GoogleDriveJava activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}

	public void onClick(View view) {
		activity.showDirDialog(button, button.getText().toString(), "DRIVE_CSV_DIR");
	}
}
