/*
 * Screen for linking a Dropbox account and moving portfolio data between the app and Dropbox. Its
 * buttons start UploadTask, DownloadTask and FileListTask through the static start helpers, and
 * most runs show a progress dialog and toast the outcome. Link state is read from isLinked in
 * onResume. Disconnecting drops the stored token and revokes it on a separate thread. A CSV
 * download lets the user pick several files, and pendingDownloads makes sure StockQuote is
 * relaunched only once, after the last pick ends.
 */
package com.android.stock.dropbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.stock.ExportImport;
import com.android.stock.R;
import com.android.stock.QuoteUtils;
import com.android.stock.StockQuote;
import com.android.stock.ThemeHelper;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class DropboxMainActivity extends DropboxBaseActivity
{
	public static String PORTFOLIO_FILE_NAME = "MY_PORTFOLIO_TITLES.xml";
	/**
	 * An empty base gives root paths: the upload target folder "" becomes
	 * "/MY_PORTFOLIO_TITLES.xml" in UploadTask, and the CSV folder becomes "/csv".
	 */
	public static String DROPBOX_BASE_PATH = "";

	private Button authButton;
	private LinearLayout loggedInLayout;
	private TextView statusText;
	private Button uploadButton;
	private Button downloadButton;
	private Button uploadCsvButton;
	private Button downloadCsvButton;
	private Context context;
	/**
	 * Number of chosen downloads still running plus one for the OK handler itself; set when OK is
	 * pressed, lowered by finishDownload.
	 */
	private int pendingDownloads;

	public DropboxMainActivity()
	{
		// The activity is its own context; the callbacks use this field for toasts and file paths.
		this.context = this;
	}

	/**
	 * These static helpers take the activity as a parameter and forward to its private fields and
	 * methods, and the listeners and callbacks reach it through them.
	 */
	static Button getAuthButton(DropboxMainActivity dropboxmainactivity)
	{
		return dropboxmainactivity.authButton;
	}

	static LinearLayout getLoggedInLayout(DropboxMainActivity dropboxmainactivity)
	{
		return dropboxmainactivity.loggedInLayout;
	}

	static TextView getStatusText(DropboxMainActivity dropboxmainactivity)
	{
		return dropboxmainactivity.statusText;
	}

	static Context getContext(DropboxMainActivity dropboxmainactivity)
	{
		return dropboxmainactivity.context;
	}

	static void startDownload(DropboxMainActivity dropboxmainactivity, FileMetadata entry)
	{
		dropboxmainactivity.downloadEntry(entry);
	}

	static void startDownloadTo(DropboxMainActivity dropboxmainactivity, FileMetadata entry, String path)
	{
		dropboxmainactivity.downloadEntryTo(entry, path);
	}

	static void startPortfolioSelect(DropboxMainActivity dropboxmainactivity, String path)
	{
		dropboxmainactivity.chooseAndDownload(path);
	}

	static void startUpload(DropboxMainActivity dropboxmainactivity, String s, String s1)
	{
		dropboxmainactivity.uploadFile(s, s1);
	}

	/**
	 * Counts one chosen download (or the choice itself) as ended; after the last one the
	 * portfolio screen reloads.
	 */
	private void finishDownload()
	{
		// Example: two files chosen gives 3. The OK handler's own call brings it to 2, and each
		// finished download lowers it by one until the last call reaches 0 and proceeds. With
		// nothing checked the count is 1, so the OK call alone restarts the screen.
		if (--pendingDownloads > 0)
			return;
		// The returned preferences are discarded. The call opens the file in MODE_MULTI_PROCESS,
		// which reloads it from disk so the imported data is seen.
		getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_MULTI_PROCESS);
		Intent intent = new Intent(getContext(DropboxMainActivity.this), StockQuote.class);
		// CLEAR_TOP finishes activities above an existing StockQuote instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void downloadEntry(final FileMetadata file)
	{
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(0);
		dialog.setCancelable(false);
		dialog.setMessage("Downloading");

		// Both callbacks end with finishDownload, so each started download counts as ended once,
		// whether it worked or not.
		new DownloadTask(this, DropboxClientFactory.getClient(), null, new DownloadTask.DownloadCallback()
		{

			@Override
			public void onDownloadComplete(File file)
			{
				if (file != null)
				{
					// The downloaded file is imported by name from the cache directory. Only
					// success shows a toast; a failed import is silent.
					boolean success = ExportImport.importPortfolio(context, getCacheDir().getAbsolutePath(), file.getName());
					if (success)
						Toast.makeText(DropboxMainActivity.this, "Download successfully: " + file.getName(),
								Toast.LENGTH_SHORT).show();
				}
				finishDownload();
			}

			@Override
			public void onError(Exception exception)
			{
				Toast.makeText(DropboxMainActivity.this, "An error has occurred",
						Toast.LENGTH_SHORT).show();
				finishDownload();
			}

		}).execute(new FileMetadata[] { file });
	}

	/**
	 * Fetches the file at path and replaces the app's MY_PORTFOLIO_TITLES preferences file with
	 * its text.
	 */
	private void downloadEntryTo(final FileMetadata file, String path)
	{
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(0);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Downloading");
		progressDialog.show();

		new DownloadTask(this, DropboxClientFactory.getClient(), path, new DownloadTask.DownloadCallback()
		{

			@Override
			public void onDownloadComplete(File file)
			{
				progressDialog.dismiss();
				if (file != null) {
					String xmlText = ExportImport.readFileText(context.getCacheDir().getAbsolutePath(), file.getName());
					// Empty text counts as failure, and the && short-circuit keeps writeTextFile
					// from running, so the current preferences file is not overwritten with
					// nothing.
					boolean success = !"".equals(xmlText) && ExportImport.writeTextFile(context.getFilesDir().getParent() + "/shared_prefs", "MY_PORTFOLIO_TITLES.xml", xmlText);
					if (success) {
						Toast.makeText(context, "Download successfully!",
								Toast.LENGTH_LONG).show();

						// Reloads the preferences written to disk
						getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_MULTI_PROCESS);
					} else {
						Toast.makeText(context, "Download failed!",
								Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onError(Exception exception)
			{
				progressDialog.dismiss();
				Toast.makeText(DropboxMainActivity.this, "An error has occurred",
						Toast.LENGTH_SHORT).show();
			}

		}).execute(new FileMetadata[] { file });
	}

	/**
	 * Lists the folder at path and lets the user tick the files to download.
	 */
	private void chooseAndDownload(final String path)
	{
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(0);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading");
		progressDialog.show();

		new FileListTask(DropboxClientFactory.getClient(), new FileListTask.FileListCallback()
		{

			@Override
			public void onFilesListed(ListFolderResult listing)
			{
				progressDialog.dismiss();
				List entries = listing.getEntries();
				List files = new ArrayList();
				List names = new ArrayList();

				Dialog choose;
				for (int i = 0; i < entries.size(); i++)
				{
					// Only FileMetadata entries are kept. files and names are filled together, so a checked
					// position indexes files.
					if (entries.get(i) instanceof FileMetadata)
					{
						files.add((FileMetadata) entries.get(i));
						names.add(((Metadata) entries.get(i)).getName());
					}
				}

				if (names.size() == 0)
				{
					// With no files only an info dialog is shown, and pendingDownloads is left
					// untouched.
					choose = QuoteUtils.createDialog(getContext(DropboxMainActivity.this), null, "Select Portfolio", android.R.drawable.ic_dialog_info, "No file found!", "OK", null, null, null);
				} else
				{
					final List selected = new ArrayList();
					AlertDialog.Builder builder = new AlertDialog.Builder(DropboxMainActivity.this);
					builder.setTitle("Select Portfolio");
					// A null checked array starts every item unchecked, so selected begins empty
					// and matches the dialog.
					builder.setMultiChoiceItems((CharSequence[]) names.toArray(new String[names.size()]), null, new android.content.DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked)
							{
								if (isChecked)
                                    selected.add(which);
                                else if (selected.contains(which))
                                	selected.remove(Integer.valueOf(which));
							}
						}).setPositiveButton("OK",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Each download runs on its own, and the restart waits for
									// all of them to end.
									pendingDownloads = selected.size() + 1;
									for(int i = 0; i < selected.size(); i++) {
                                        int index = ((Integer)selected.get(i)).intValue();
                                        // index is a position in the dialog, and it matches files
                                        // because files and names were filled together.
                                        startDownload(DropboxMainActivity.this, ((FileMetadata)files.get(index)));
									}
									// This call consumes the extra one added to the count, so the
									// restart still happens when nothing was checked or every
									// download has already ended.
									finishDownload();
								}
						}).setNegativeButton("Cancel",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
						});
					choose = builder.create();
				}
				choose.show();
			}

			@Override
			public void onError(Exception exception)
			{
				progressDialog.dismiss();
				Toast.makeText(DropboxMainActivity.this, "An error has occurred",
						Toast.LENGTH_SHORT).show();

			}
		}).execute(new String[] { path });

	}

	/**
	 * localPath is the file to send and remotePath the target folder; UploadTask joins the folder
	 * with the file's own name.
	 */
	private void uploadFile(String localPath, String remotePath)
	{
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(0);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Uploading");
		progressDialog.show();

		new UploadTask(this, DropboxClientFactory.getClient(), new UploadTask.UploadCallback()
		{

			@Override
			public void onUploadComplete(FileMetadata file)
			{
				progressDialog.dismiss();
				// The toast shows the uploaded name, its size from Dropbox and its client-modified
				// time in the default locale format.
				String msg = file.getName() + " size " + file.getSize() + " modified " +
					      DateFormat.getDateTimeInstance().format(file.getClientModified());
				Toast.makeText(DropboxMainActivity.this, msg, Toast.LENGTH_SHORT)
					      .show();

			}

			@Override
			public void onError(Exception exception)
			{
				progressDialog.dismiss();
				exception.printStackTrace();

				Toast.makeText(DropboxMainActivity.this, "An error has occurred",
						Toast.LENGTH_SHORT).show();

			}
		}).execute(new String[] { localPath, remotePath });

	}

	@Override
	protected void loadAccountInfo()
	{
		// A successful lookup is ignored and a failure is only logged; neither changes the screen.
		new AccountInfoTask(DropboxClientFactory.getClient(), new AccountInfoTask.AccountInfoCallback()
		{
			@Override
			public void onAccountInfoComplete(FullAccount accountinfo)
			{
			}

			@Override
			public void onError(Exception exception)
			{
				// getClass() here is the anonymous callback class, so its name becomes the log
				// tag.
				Log.e(getClass().getName(), "Failed to get account details.",
						exception);
			}

		}).execute(new Void[0]);
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// The theme is applied before setContentView so the layout inflates with it.
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.dropbox);
		if(getSupportActionBar()!=null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		authButton = (Button) findViewById(R.id.auth_button);
		authButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!isLinked())
				{
					// When the user returns from sign-in, the base onResume stores the new token
					// and sets up the client.
					Auth.startOAuth2Authentication(context, getString(R.string.app_key));
                } else {
                	// auth-token revoke
        			SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        			SharedPreferences.Editor ed = prefs.edit();
        			// With the key gone, isLinked returns false from here on.
        			ed.remove("access-token");
        			ed.apply();
        			ed.commit();
        			// The client is captured before the thread starts, so the revoke uses the
        			// client built with the token that was just removed.
        			final DbxClientV2Base client = DropboxClientFactory.getClient();
                    // The token is revoked off the UI thread.
                    new Thread() {
                        public void run() {
                            try {
                                // Allows network access on this thread for the call below.
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);
                                client.auth().tokenRevoke();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
        			// The UI switches to the disconnected state at once, without waiting for the
        			// revoke to finish.
        			authButton.setText(R.string.dropbox_connect);
                    loggedInLayout.setVisibility(View.GONE);
        			statusText.setText(R.string.dropbox_disconnect_msg);
        		}
			}
		});

		loggedInLayout = (LinearLayout) findViewById(R.id.logged_in_display);
		statusText = (TextView) findViewById(R.id.dropbox_text);
		uploadButton = (Button) findViewById(R.id.upload_button);
		uploadButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The raw preferences XML is uploaded as is; UploadTask overwrites any earlier
				// copy.
				startUpload(DropboxMainActivity.this, getFilesDir().getParent() + "/shared_prefs/" + PORTFOLIO_FILE_NAME, DROPBOX_BASE_PATH);
			}
		});

		downloadButton = (Button) findViewById(R.id.download_button);
		downloadButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Null metadata with an explicit path downloads that single file and writes it
				// over the local preferences.
				startDownloadTo(DropboxMainActivity.this, null, DROPBOX_BASE_PATH + "/" + PORTFOLIO_FILE_NAME);
			}
		});

		uploadCsvButton = (Button) findViewById(R.id.upload_csv_button);
		uploadCsvButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Export each portfolio to CSV and upload it
    			SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
    			// Titles are stored comma-separated, with "My Portfolio" used when the key is
    			// absent. Each title produces its own CSV file and upload.
    			String[] portfolioTitles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio").split(",");
    			for (int i = 0; i < portfolioTitles.length; i ++) {
    				String fileName = portfolioTitles[i] + ".csv";
    				String csvData = ExportImport.buildPortfolioBackup(context, portfolioTitles[i]);
    				// The CSV is staged in the external cache under /user, and only a successful
    				// write is uploaded. Each upload runs its own task and progress dialog.
    				boolean success = ExportImport.writeTextFile(getExternalCacheDir().getPath() + "/user", fileName, csvData);
    				if (success) {
        				startUpload(DropboxMainActivity.this, getExternalCacheDir().getPath() + "/user/" + fileName, DROPBOX_BASE_PATH + "/csv");
    				} else {
    					Toast.makeText(
    							context,
    		                    "Cannot upload the data to Dropbox.",
    		                    Toast.LENGTH_LONG).show();
    				}
    			}
			}
		});

		downloadCsvButton = (Button) findViewById(R.id.download_csv_button);
		downloadCsvButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lists /csv so the user can choose which CSV backups to import.
				startPortfolioSelect(DropboxMainActivity.this, "/csv");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		if (menuitem.getItemId() == 0x102002c)
		{
			onBackPressed();
			return true;
		} else
		{
			return super.onOptionsItemSelected(menuitem);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// super.onResume runs first, so a token that has just arrived is stored before isLinked is
		// checked.
		if (isLinked())
		{
			authButton.setText(R.string.dropbox_disconnect);
			loggedInLayout.setVisibility(View.VISIBLE);
			statusText.setText(R.string.dropbox_connect_msg);
        } else {
			authButton.setText(R.string.dropbox_connect);
        	loggedInLayout.setVisibility(View.GONE);
			statusText.setText(R.string.dropbox_disconnect_msg);
		}
	}
}
