package com.android.stock;

import android.app.ProgressDialog;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.List;
import java.util.Map;

/**
 * Lists the files of the Drive folder dirPaths (names containing filterText, when it is not
 * empty) into fileNames, and their ids into pathMap by name, then has the list refreshed. Runs on a
 * background thread; the progress dialog is closed on every outcome.
 */
class DriveFileListRunnable implements Runnable {
	final GoogleDriveDownloadList activity;
	final String[] dirPaths;
	final ProgressDialog progressDialog;
	final String filterText;
	final List<String> fileNames;
	final Map<String, String> pathMap;
	DriveFileListRunnable(final GoogleDriveDownloadList activity, final String[] dirPaths, final ProgressDialog progressDialog,
			final String filterText, final List<String> fileNames, final Map<String, String> pathMap) {
		this.activity = activity;
		this.dirPaths = dirPaths;
		this.progressDialog = progressDialog;
		this.filterText = filterText;
		this.fileNames = fileNames;
		this.pathMap = pathMap;
	}

	public void run() {
		try {
			Drive service = GoogleDriveDownloadList.driveService;
			String folderId = TransferTask.findFolder(service, dirPaths, false);
			if (folderId == null) {
				activity.showMessage("Folder not found!");
				return;
			}
			String query = "'" + folderId + "' in parents and mimeType!='" + TransferTask.FOLDER_MIME_TYPE + "' and trashed=false";
			if (filterText != null && !"".equals(filterText))
				query += " and name contains '" + TransferTask.quote(filterText) + "'";
			String pageToken = null;
			do {
				FileList result = service.files().list().setQ(query).setSpaces("drive").setOrderBy("name")
						.setFields("nextPageToken, files(id, name)").setPageToken(pageToken).execute();
				for (File file : result.getFiles()) {
					fileNames.add(file.getName());
					pathMap.put(file.getName(), file.getId());
				}
				pageToken = result.getNextPageToken();
			} while (pageToken != null);
			// refreshRunnable is read on the UI thread, after loadFileList has set it.
			activity.handler.post(new Runnable() {
				public void run() {
					activity.refreshRunnable.run();
				}
			});
		} catch (final UserRecoverableAuthIOException e) {
			// Drive access is not granted yet: the consent screen returns under request 2, which
			// reloads the list.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.startActivityForResult(e.getIntent(), 2);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			activity.showMessage("Error: " + e.getMessage());
		} finally {
			progressDialog.dismiss();
		}
	}
}
