/*
 * Lets the user pick a text file from Google Drive and restore portfolio data from it. onResume
 * builds apiClient once and calls it on every resume, and onStop calls it again if it exists.
 * pickFile opens the Drive picker with request code 2. onActivityResult stores the chosen id in
 * driveId and starts a DownloadTask, which copies the file's contents into the cache directory off
 * the UI thread. Then, on the UI thread, it imports the data and returns to StockQuote. The
 * fileType field, "xml" or "csv", decides the cache file name, whether the file replaces the
 * shared preferences file or goes through the CSV import, and which extension check is applied.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.drive.DriveId;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GoogleDriveApp extends android.support.v7.a.m implements
		com.google.android.gms.common.api.c.b,
		com.google.android.gms.common.api.c.c_2 {
	/**
	 * Kept so DownloadTask can reach the activity's cache directory and start intents from inside
	 * the inner class.
	 */
	Context context = this;
	com.google.android.gms.common.api.c apiClient;
	File pendingFile;
	boolean resolvingError = false;
	final com.google.android.gms.common.api.h<com.google.android.gms.drive.e.a_2> contentsCallback = new ContentsCallback(
			this);
	/**
	 * Compared with equalsIgnoreCase, so "CSV" and "csv" take the same branch; any other value
	 * gets the XML file name but neither import branch.
	 */
	String fileType = "xml";
	com.google.android.gms.common.api.h<com.google.android.gms.drive.e.a_2> driveFileCallback = new DriveFileCallback(
			this);
	private final com.google.android.gms.common.api.h<com.google.android.gms.drive.h.a_2> metadataCallback = new MetadataCallback(
			this);
	private Button authButton;
	/**
	 * Read by DownloadTask instead of its params, so it must be assigned before the task is
	 * executed.
	 */
	private DriveId driveId;

	/**
	 * Reads the whole stream into memory, then writes it in one go. The file is created or
	 * truncated as soon as it is opened, and is deleted if the copy then fails. Errors are printed. The
	 * caller keeps ownership of inputStream; only the output stream is closed here.
	 */
	public static void copyStreamToFile(File file, InputStream inputStream) {
		OutputStream outputStream = null;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			int nRead;
			byte[] data = new byte[1024];
			while ((nRead = inputStream.read(data)) != -1) {
				buffer.write(data, 0, nRead);
			}
			buffer.writeTo(outputStream);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the partial file on failure is what lets downloadToCache treat a missing
			// file as a failed copy.
			file.delete();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Toast.makeText(getApplicationContext(), "Connected",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.a())
			try {
				result.a(this, 1);
			} catch (IntentSender.SendIntentException e) {
				Log.e("ERIC",
						"Exception while starting resolution activity",
						e);
			}
		else
			com.google.android.gms.common.c
					.a()
					.a(this, result.c(),
							0).show();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i("ERIC", "GoogleApiClient connection suspended");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.prepare(this, true);
		setContentView(R.layout.google_drive_app);
		setTitle("Google Drive");
		authButton = (Button) findViewById(R.id.google_auth_button);
		authButton.setOnClickListener(new AuthClickListener(this));
		Button upload = (Button) findViewById(R.id.upload_button);
		Button uploadCsv = (Button) findViewById(R.id.upload_csv_button);
		Button download = (Button) findViewById(R.id.download_button);
		Button downloadCsv = (Button) findViewById(R.id.download_csv_button);
		upload.setOnClickListener(new UploadClickListener(this));
		uploadCsv.setOnClickListener(new UploadCsvClickListener(this));
		download.setOnClickListener(new DownloadClickListener(this));
		downloadCsv.setOnClickListener(new DownloadCsvClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request code 2 comes from pickFile.
			case 2:
				if (resultCode == RESULT_OK) {
					// Stored in the field because DownloadTask ignores the id passed to execute
					// and reads driveId instead.
					driveId = data
							.getParcelableExtra("response_drive_id");
					new DownloadTask().execute(driveId);
				}
				break;
			case 3:
				if (resultCode == RESULT_OK)
					showMessage("Upload the file successfully.");
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Built only the first time, so later resumes reuse the same client instance.
		if (apiClient == null)
			apiClient =
					new com.google.android.gms.common.api.c.a_2(this).a(com.google.android.gms.drive.b.f)
							.a(com.google.android.gms.drive.b.b)
							.a((com.google.android.gms.common.api.c.b) this)
							.a((com.google.android.gms.common.api.c.c_2) this).b();
		apiClient.b();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (apiClient != null)
			apiClient.c();
	}

	public void pickFile() {
		// Only text/plain and text/html files can be chosen; request code 2 is what routes the
		// pick back to the download branch of onActivityResult.
		IntentSender i = com.google.android.gms.drive.b.h.a()
		.a(new String[] { "text/plain", "text/html" })
		.a(apiClient);
		try {
			startIntentSenderForResult(i, 2, null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.w("ERIC", "Unable to send intent", e);
		}
	}

	public void showMessage(String msg) {
		// Posting through runOnUiThread lets this be called from any thread.
		runOnUiThread(new ShowMessageRunnable(this, msg));
	}

	final private class DownloadTask extends AsyncTask<DriveId, Boolean, String> {

		@Override
		protected String doInBackground(DriveId[] params) {
			return downloadToCache(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDownloadResult(result);
		}

		/**
		 * Ignores params and reads the driveId field, so that field must be set before the task
		 * starts. Returns null when the open or the copy does not succeed; otherwise returns the name of the
		 * file written under the cache directory.
		 */
		protected String downloadToCache(DriveId[] params) {
			String fileName = null;
			com.google.android.gms.drive.e.a_2 result = (com.google.android.gms.drive.e.a_2) driveId.a()
					.a(apiClient, 268435456, null)
					.a();
			// If this check fails, fileName stays null and handleDownloadResult shows the
			// read-error toast.
			if (result.b().e()) {
				// The name follows fileType: for example, fileType "CSV" yields MY_PORTFOLIO.csv,
				// and anything else keeps MY_PORTFOLIO_TITLES.xml.
				fileName = "MY_PORTFOLIO_TITLES.xml";
				if ("csv".equalsIgnoreCase(GoogleDriveApp.this.fileType))
					fileName = "MY_PORTFOLIO.csv";
				com.google.android.gms.drive.f driveContents = result.c();
				File file = new File(
						GoogleDriveApp.this.context.getCacheDir()
								.getAbsolutePath()
								+ "/" + fileName);
				InputStream contentStream = driveContents.b();
				try {
					copyStreamToFile(file, contentStream);
				} finally {
					try {
						contentStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A failed copy deletes the file, so its absence means failure and the task
				// returns null rather than a name.
				if (!file.exists())
					return null;
				// An XML backup replaces the app's shared preferences file directly
				if ("xml".equalsIgnoreCase(GoogleDriveApp.this.fileType))
					file.renameTo(new File("data/data/com.android.stock/shared_prefs/MY_PORTFOLIO_TITLES.xml"));
			}
			return fileName;
		}

		protected void handleDownloadResult(String fileName) {
			try {
				super.onPostExecute(fileName);
				// A null name covers both a failed open and a failed copy in downloadToCache.
				if (fileName == null)
					Toast.makeText(getApplicationContext(),
							"Error while reading from the file", Toast.LENGTH_LONG)
							.show();
				else {
					getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_MULTI_PROCESS);
					if ("xml".equalsIgnoreCase(GoogleDriveApp.this.fileType)) {
						if (!fileName.toLowerCase().endsWith("xml")) {
							showMessage("Please select a xml file.");
							return;
						} else {
							Intent intent = new Intent(GoogleDriveApp.this.context, StockQuote.class);
							// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
							// StockQuote in the task, so the user returns to it rather than
							// stacking a new screen on top.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							return;
						}
					}
					if ("csv".equalsIgnoreCase(GoogleDriveApp.this.fileType)) {
						if (!fileName.toLowerCase().endsWith("csv"))
							GoogleDriveApp.this.showMessage("Please select a csv file.");
						else {
							// The directory string ends in "/" and the name is the one
							// downloadToCache wrote, so the import reads the same cache file.
							ExportImport.importCsv(GoogleDriveApp.this.context, GoogleDriveApp.this.context.getCacheDir().getAbsolutePath() + "/", fileName);
							Intent intent = new Intent(GoogleDriveApp.this.context, StockQuote.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							return;
						}
					}
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				showMessage("Error while importing the file");
			}
		}
	}

}
