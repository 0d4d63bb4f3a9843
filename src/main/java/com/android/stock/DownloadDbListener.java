package com.android.stock;

import android.view.View;
import android.widget.Button;

import java.io.File;

/**
 * Downloads MY_PORTFOLIO_TITLES.xml from the Drive folder the button shows into the cache
 * directory; TransferTask then restores the preferences from it.
 */
class DownloadDbListener implements View.OnClickListener {
	final GoogleDriveJava activity;
	final Button button;
	DownloadDbListener(final GoogleDriveJava activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}

	public void onClick(View view) {
		File file = new File(activity.getCacheDir(), "MY_PORTFOLIO_TITLES.xml");
		activity.transferFile(button.getText().toString(), file, "MY_PORTFOLIO_TITLES.xml", "download");
	}
}
