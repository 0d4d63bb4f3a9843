/*
 * Lists the Dropbox file names passed in by the launching intent, then downloads and imports a
 * chosen one. onCreate shows the "files" extra in a plain list and hands the "dropboxPath" extra
 * to the item-click listener. DropboxDownloadTask fetches one entry of fileNames on a worker
 * thread behind a progress dialog, and imports it on the UI thread if that succeeds.
 */
package com.android.stock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class DropboxDownloadList extends android.support.v7.a.m {

	Context context = this;
	ArrayList<String> fileNames;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeUtil.applyTheme(this, true);
		setContentView(R.layout.listview);
		
	    ListView listView1 = (ListView) findViewById(R.id.listview);
	    
	    fileNames = getIntent().getStringArrayListExtra("files");
	    
	    // By using setAdpater method in listview we an add string array in list.
	    listView1.setAdapter(new ArrayAdapter<String>(this,
	    		android.R.layout.simple_list_item_1, fileNames));
	    
	    String dropboxPath = getIntent().getStringExtra("dropboxPath");
	    
	    listView1.setOnItemClickListener(new DropboxFileItemClickListener(this, dropboxPath));

	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	protected class DropboxDownloadTask extends AsyncTask<Context, Void, Boolean> {

		int fileIndex;
		String remotePath;
		private ProgressDialog progressDialog;
		
		@Override
	    protected void onPreExecute() {
	        // The dialog is indeterminate and cancelable; cancelling it only hides it, and the
	        // download keeps running.
	        progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.loading), true, true);
	    }
		
		DropboxDownloadTask (int fileIndex, String remotePath) {
			this.fileIndex = fileIndex;
			this.remotePath = remotePath;
		}
		
		@Override
		protected Boolean doInBackground(Context... params) {
			return download(params);
		}

		protected Boolean download(Context... params) {
			
			// Writes into ExportImport.rootDir + /user/. When no Dropbox tokens are stored,
			// createStoredApi returns null, the call on it inside downloadFileToPath's try fails,
			// and the task receives false.
			boolean res = DropBoxRoulette.downloadFileToPath(DropBoxRoulette.createStoredApi(DropboxDownloadList.this), 
					context, remotePath, ExportImport.rootDir + "/user/", fileNames.get(fileIndex));
			
			return res;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}

		protected void showResult(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!result) {
				Toast.makeText(context, "Cannot download the file from Dropbox.", Toast.LENGTH_LONG).show();
			} else {
				String fileName = fileNames.get(fileIndex);
				// The import reads from this fixed relative path, so it finds the new file only if
				// this names the same directory as the download target.
				String pathFound = "sdcard/stockquote/user";
					
				ExportImport.importFile(context, pathFound, fileName);
				
				Toast.makeText(context, "Download the file from Dropbox successfully.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
