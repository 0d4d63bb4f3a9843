package com.android.stock;

import android.view.View;
import android.widget.Button;

import java.io.File;

/**
 * Uploads the app's preferences file MY_PORTFOLIO_TITLES.xml into the Drive folder the button
 * shows, replacing a file of that name there.
 */
class UploadDbListener implements View.OnClickListener {
	final GoogleDriveJava activity;
	final Button button;
	UploadDbListener(final GoogleDriveJava activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}

	public void onClick(View view) {
		File file = new File(activity.getFilesDir().getParent() + "/shared_prefs/MY_PORTFOLIO_TITLES.xml");
		activity.transferFile(button.getText().toString(), file, "MY_PORTFOLIO_TITLES.xml", "upload");
	}
}
