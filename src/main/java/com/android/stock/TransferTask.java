package com.android.stock;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Moves one file between this device and the Drive folder dirArray (e.g. ["stockquote", "xml"],
 * under My Drive). "upload" sends file as dbFileName, replacing a file of that name in the folder
 * and creating missing folders. "download" fetches dbFileName into file and restores the app's
 * preferences (MY_PORTFOLIO_TITLES.xml) from it. Runs on a background thread; the progress dialog
 * is closed on every outcome.
 */
class TransferTask implements Runnable {
	static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

	final GoogleDriveJava activity;
	final String[] dirArray;
	final String dbFileName;
	final java.io.File file;
	final String action;
	final ProgressDialog progressDialog;
	TransferTask(final GoogleDriveJava activity, final String[] dirArray, final String dbFileName, final java.io.File file, final String action, final ProgressDialog progressDialog) {
		this.activity = activity;
		this.dirArray = dirArray;
		this.dbFileName = dbFileName;
		this.file = file;
		this.action = action;
		this.progressDialog = progressDialog;
	}

	public void run() {
		try {
			Drive service = GoogleDriveJava.driveService;
			boolean upload = "upload".equals(action);
			String folderId = findFolder(service, dirArray, upload);
			if (folderId == null) {
				activity.showMessage("Folder not found!");
				return;
			}
			String fileId = findFile(service, folderId, dbFileName);
			if (upload) {
				String mimeType = dbFileName.toLowerCase().endsWith(".csv") ? "text/csv" : "text/xml";
				FileContent content = new FileContent(mimeType, file);
				if (fileId == null) {
					File metadata = new File();
					metadata.setName(dbFileName);
					metadata.setParents(Collections.singletonList(folderId));
					service.files().create(metadata, content).setFields("id").execute();
				} else {
					service.files().update(fileId, new File(), content).execute();
				}
				activity.showMessage("Upload successfully: " + dbFileName);
			} else {
				if (fileId == null) {
					activity.showMessage("No file found!");
					return;
				}
				OutputStream out = new FileOutputStream(file);
				try {
					service.files().get(fileId).executeMediaAndDownloadTo(out);
				} finally {
					out.close();
				}
				String xmlText = ExportImport.readFileText(file.getParent(), file.getName());
				boolean success = !"".equals(xmlText) && ExportImport.writeTextFile(activity.getFilesDir().getParent() + "/shared_prefs", "MY_PORTFOLIO_TITLES.xml", xmlText);
				if (success) {
					// Reloads the preferences written to disk
					activity.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_MULTI_PROCESS);
					activity.showMessage("Download successfully!");
				} else {
					activity.showMessage("Download failed!");
				}
			}
		} catch (final UserRecoverableAuthIOException e) {
			// Drive access is not granted yet: the consent screen returns under request 2.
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

	/**
	 * Returns the id of the folder dirArray under My Drive, following the path one name at a time
	 * (empty names are skipped). A missing folder is created when create is true; otherwise null is
	 * returned. Synchronized, so transfers started together do not create the same folder twice.
	 */
	static synchronized String findFolder(Drive service, String[] dirArray, boolean create) throws IOException {
		String parentId = "root";
		for (int i = 0; i < dirArray.length; i++) {
			String name = dirArray[i].trim();
			if ("".equals(name)) continue;
			FileList result = service.files().list()
					.setQ("mimeType='" + FOLDER_MIME_TYPE + "' and name='" + quote(name) + "' and '" + parentId + "' in parents and trashed=false")
					.setSpaces("drive").setFields("files(id, name)").execute();
			List<File> folders = result.getFiles();
			if (folders != null && !folders.isEmpty()) {
				parentId = folders.get(0).getId();
			} else if (create) {
				File folder = new File();
				folder.setName(name);
				folder.setMimeType(FOLDER_MIME_TYPE);
				folder.setParents(Collections.singletonList(parentId));
				parentId = service.files().create(folder).setFields("id").execute().getId();
			} else {
				return null;
			}
		}
		return parentId;
	}

	/**
	 * Returns the id of the file named fileName in the folder, or null.
	 */
	static String findFile(Drive service, String folderId, String fileName) throws IOException {
		FileList result = service.files().list()
				.setQ("name='" + quote(fileName) + "' and '" + folderId + "' in parents and mimeType!='" + FOLDER_MIME_TYPE + "' and trashed=false")
				.setSpaces("drive").setFields("files(id, name)").execute();
		List<File> files = result.getFiles();
		if (files == null || files.isEmpty()) return null;
		return files.get(0).getId();
	}

	/**
	 * Escapes a value for a Drive query string literal: backslash and single quote.
	 */
	static String quote(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
