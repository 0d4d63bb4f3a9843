package com.android.stock;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import java.io.File;

/**
 * Writes each portfolio as "<title>.csv" under the cache "/user" folder and uploads it into the
 * Drive folder the button shows, e.g. "Tech" gives "Tech.csv".
 */
class UploadCsvListener implements View.OnClickListener {
	final GoogleDriveJava activity;
	final Button button;
	UploadCsvListener(final GoogleDriveJava activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}

	public void onClick(View view) {
		SharedPreferences prefs = activity.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Titles are stored comma-separated, and "My Portfolio" is used when none are saved.
		String[] portfolioTitles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio").split(",");
		String csvDir = activity.getCacheDir().getPath() + "/user";
		for (int i = 0; i < portfolioTitles.length; i++) {
			String fileName = portfolioTitles[i] + ".csv";
			String csvData = ExportImport.buildPortfolioBackup(activity, portfolioTitles[i]);
			// A failed write is reported, and the loop goes on with the next portfolio.
			if (ExportImport.writeTextFile(csvDir, fileName, csvData)) {
				activity.transferFile(button.getText().toString(), new File(csvDir, fileName), fileName, "upload");
			} else {
				activity.showMessage("Cannot upload the data to Google Drive.");
			}
		}
	}
}
