package com.android.stock;

import android.app.ProgressDialog;

import java.io.File;
import java.io.InputStream;

/**
 * Downloads one Drive file into localPathFile and imports it as a portfolio, then closes the list.
 * Only a file of the list's type (FILE_TYPE, "csv") is taken. Runs on a background thread; the
 * progress dialog is closed on every outcome.
 */
class DriveDownloadRunnable implements Runnable {
	final GoogleDriveDownloadList activity;
	final String remoteFileID;
	final File localPathFile;
	final ProgressDialog progressDialog;
	final String localFileName;
	DriveDownloadRunnable(final GoogleDriveDownloadList activity, final String remoteFileID, final File localPathFile,
			final ProgressDialog progressDialog, final String localFileName) {
		this.activity = activity;
		this.remoteFileID = remoteFileID;
		this.localPathFile = localPathFile;
		this.progressDialog = progressDialog;
		this.localFileName = localFileName;
	}

	public void run() {
		try {
			if (!localFileName.toLowerCase().endsWith("." + activity.fileType)) {
				activity.showMessage("Please select a " + activity.fileType + " file.");
				return;
			}
			InputStream is = GoogleDriveDownloadList.driveService.files().get(remoteFileID).executeMediaAsInputStream();
			try {
				GoogleDriveDownloadList.copyStream(localPathFile, is);
			} finally {
				is.close();
			}
			boolean success = ExportImport.importPortfolio(activity, localPathFile.getParent(), localFileName);
			if (success) {
				activity.showMessage("Download successfully: " + localFileName);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.closeActivity();
					}
				});
			} else {
				activity.showMessage("Download failed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.showMessage("Error: " + e.getMessage());
		} finally {
			progressDialog.dismiss();
		}
	}
}
