/*
 * Lets the user pick a file from a Google Drive folder and download it, signed in with an account
 * name kept in MY_PORTFOLIO_TITLES under GOOGLE_DRIVE_ACCOUNT. onCreate builds the static Drive
 * client when such a name is stored, reads the DIR and FILE_TYPE extras, and starts loading the
 * folder listing. The listing and each download run on plain threads through runnable classes that
 * receive this activity, a progress dialog and shared collections. Messages reach the screen
 * through showMessage, which moves the work to the UI thread. onActivityResult handles the account
 * pick under request code 1 and a retried listing under request code 2.
 */
package com.android.stock;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleDriveDownloadList extends androidx.appcompat.app.AppCompatActivity {

	private GoogleAccountCredential credential;
	Context context = this;
	/**
	 * Static, so every instance shares one client. This class only ever assigns it, so an instance
	 * with no stored account keeps an earlier client, or null.
	 */
	static Drive driveService;
	String dirPath = "";
	String fileType = "";
	String filterText = "";
	List<String> fileNames;
	Map<String, String> pathMap;
	String currentPath;
	final Handler handler = new Handler();
	Runnable refreshRunnable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		
		setTitle("Google Drive");
		
		// Asks for the full Drive scope; the account is attached below, or after the user picks
		// one.
		credential = GoogleAccountCredential.usingOAuth2(this,
				Collections.singleton(DriveScopes.DRIVE));
		
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE); 
	    String accountName = prefs.getString("GOOGLE_DRIVE_ACCOUNT", null);
	    
	    // A missing or empty name skips building the client, and the listing still starts below.
	    if (accountName != null && !"".equals(accountName)) {
	    	credential.setSelectedAccountName(accountName);
	        driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
	        .build();
	    }
		
		dirPath = getIntent().getStringExtra("DIR");
		fileType = getIntent().getStringExtra("FILE_TYPE");
		try {
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_YEAR, -31);
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dt.format(date.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loadFileList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		
		switch(requestCode) {
			// Result of the account picker: the chosen name is attached to the credential, a new
			// client is built, and the name is committed so the next onCreate can sign in without
			// asking.
			case 1:
				if (resultCode == RESULT_OK && data != null
						&& data.getExtras() != null) {
					String accountName = data
							.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						credential.setSelectedAccountName(accountName);
						driveService = new Drive.Builder(
								AndroidHttp.newCompatibleTransport(),
								new GsonFactory(), credential).build();
					    
						editor.putString("GOOGLE_DRIVE_ACCOUNT", accountName);
						editor.commit();
					}
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					loadFileList();
				} else {
					// A failed retry sends the user to the account chooser, whose answer comes
					// back as request code 1.
					startActivityForResult(credential.newChooseAccountIntent(), 1);
				}
				break;

			default:
				break;
		}
	}
	
	private void loadFileList() {
		pathMap = new HashMap<String, String>();
		// pathMap is replaced first, so no entries from an earlier load mix in. The returned list
		// is still empty here and is filled by the background thread; it is null when dirPath is
		// missing or empty.
		fileNames = fetchFileList(dirPath, filterText, pathMap);
		refreshRunnable = new DriveRefreshRunnable(this);
	}
	
	private List<String> fetchFileList(String dirPath, String filterText, Map<String, String> pathMap) {
		
		final String dirPaths[];
		final ProgressDialog progressDialog;		
		
		progressDialog =  ProgressDialog.show(context, null, "Loading...", true, true);
		
		List<String> fileNames = null;
			
		if (dirPath != null && !"".equals(dirPath)) {
			// Backslashes become slashes before splitting: Stocks\Backup gives [Stocks, Backup],
			// while a leading slash, as in /Stocks, gives an empty first segment.
			dirPath = dirPath.replace("\\", "/");
			dirPaths = dirPath.split("/");
			
			fileNames = new ArrayList<String>();
			
			Thread downloadThread = new Thread(new DriveFileListRunnable(this, dirPaths, progressDialog,
					filterText, fileNames, pathMap));
			
			downloadThread.start();
		} else {
			progressDialog.dismiss();
		}
		
		return fileNames;
	}
	
	void downloadFile(final String remoteFileID,
			  final String localFileName, final File localPathFile) {
		
		final ProgressDialog progressDialog;
		
		progressDialog =  ProgressDialog.show(context, null, "Loading...", true, true);
		
		// Nothing in this method dismisses the dialog; it goes to the runnable together with the
		// target file.
		Thread downloadThread = new Thread(new DriveDownloadRunnable(this, remoteFileID, localPathFile,
				progressDialog, localFileName));
	
			  downloadThread.start();
	}
	
	/**
	 * Reads the whole stream into memory in 1024-byte chunks before writing the file. The caller
	 * keeps ownership of is, which is not closed here. Errors are printed and thrown on, so the
	 * caller does not take a partial or missing file for a complete one.
	 */
	public static void copyStream(File file, InputStream is) throws IOException {
	
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    OutputStream bos = null;
	    try {
	        bos = new BufferedOutputStream(new FileOutputStream(file));
	        byte[] buffer = new byte[1024];
	
	        int read;
	        while ((read = is.read(buffer)) != -1) {
	            os.write(buffer, 0, read);
	        }
	        // Data reaches the disk only after the whole input has been read, so a read failure
	        // leaves the file created but empty. Close errors in the finally block are printed,
	        // not thrown.
	        os.writeTo(bos);
	        bos.flush();
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        throw ex;
	    } finally {
	        if (bos != null) {
	            try {
	                bos.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}

	final void closeActivity() {
		finish();
	}
	
	/**
	 * Background threads may call this; runOnUiThread runs the message runnable on the UI thread,
	 * at once if the caller is already on it.
	 */
	public void showMessage(final String message) {
		runOnUiThread(new DriveMessageRunnable(this, message));
	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			onBackPressed();
    			ret = true;
    			break;
    		default:
    			ret = super.onOptionsItemSelected(item);
    	}
    	
    	return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
