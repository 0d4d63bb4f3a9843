package com.android.stock.dropbox;

import android.os.AsyncTask;

import e2.s_2;

import n1.j_2;

/**
 * Lists the folder given as the first parameter and reports the listing through the callback.
 */
class FileListTask extends AsyncTask<String, Void, s_2>
{

    private final u1.a_2 client;
    private final FileListCallback callback;
    private Exception exception;

    public FileListTask(u1.a_2 dropboxclient, FileListCallback filelistcallback)
    {
        client = dropboxclient;
        callback = filelistcallback;
    }

    @Override
    protected s_2 doInBackground(String ws[])
    {
        try
        {
            return client.b().e(ws[0]);
        }
        catch(j_2 e)
        {
            // Only j_2 is caught. It is kept for onError in place of a listing.
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(s_2 listing)
    {
		// An exception thrown by the callback is printed and not rethrown.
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

        public abstract void onFilesListed(s_2 listing);

        public abstract void onError(Exception exception);
    }
}
