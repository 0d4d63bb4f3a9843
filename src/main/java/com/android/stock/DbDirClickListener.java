package com.android.stock;

import android.view.View;
import android.widget.Button;

/**
 * Asks for the Drive folder of the XML backup, starting from the folder the button shows.
 */
class DbDirClickListener implements View.OnClickListener {
	final GoogleDriveJava activity;
	final Button button;
	DbDirClickListener(final GoogleDriveJava activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}

	public void onClick(View view) {
		activity.showDirDialog(button, button.getText().toString(), "DRIVE_DB_DIR");
	}
}
