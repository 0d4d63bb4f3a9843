/*
 * Lists one Dropbox folder on an AsyncTask worker and gives the result to a FileListCallback on
 * the UI thread. doInBackground keeps a caught DbxException in a field, and onPostExecute sends it
 * to onError or passes the listing to onFilesListed.
 */
package com.android.stock.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

class FileListTask extends AsyncTask<String, Void, ListFolderResult>
{

    private final DbxClientV2 client;
    private final FileListCallback callback;
    private Exception exception;

    public FileListTask(DbxClientV2 dropboxclient, FileListCallback filelistcallback)
    {
        client = dropboxclient;
        callback = filelistcallback;
    }

    @Override
    protected ListFolderResult doInBackground(String ws[])
    {
        try
        {
            // Only the first parameter is used, and only one listFolder result is requested, with
            // no follow-up call for further entries.
            return client.files().listFolder(ws[0]);
        }
        catch(DbxException e)
        {
            // Only DbxException is caught. It is kept for onError in place of a listing.
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult listing)
    {
		// Exceptions thrown by the callback are printed and swallowed here.
		try {
            super.onPostExecute(listing);
            if(exception != null)
                callback.onError(exception);
            else
                callback.onFilesListed(listing);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public static interface FileListCallback
    {

        public abstract void onFilesListed(ListFolderResult listing);

        public abstract void onError(Exception exception);
    }
}
