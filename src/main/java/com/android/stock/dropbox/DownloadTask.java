package com.android.stock.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads one file into the cache directory under its own name and reports the local file. The
 * remote path is the one given to the constructor or, when that is null, the path of the metadata
 * passed to execute. For example, "/csv/Tech.csv" becomes "<cache>/Tech.csv".
 */
class DownloadTask extends AsyncTask<FileMetadata, Void, File>
{

    private final Context context;
    private final DbxClientV2 client;
    private final String path;
    private final DownloadCallback callback;
    private Exception exception;

    DownloadTask(Context context1, DbxClientV2 dropboxclient, String s, DownloadCallback downloadcallback)
    {
        context = context1;
        client = dropboxclient;
        path = s;
        callback = downloadcallback;
    }

    @Override
    protected File doInBackground(FileMetadata metadatas[])
    {
        FileMetadata metadata = metadatas[0];
        String s = path != null ? path : metadata.getPathLower();
        String s1 = metadata != null ? metadata.getName() : s.substring(s.lastIndexOf('/') + 1);
        File file = new File(context.getCacheDir(), s1);
        try
        {
            OutputStream outputstream = new FileOutputStream(file);
            try
            {
                client.files().download(s).download(outputstream);
            }
            finally
            {
                outputstream.close();
            }
            return file;
        }
        catch(DbxException e)
        {
            exception = e;
            return null;
        }
        catch(IOException ioexception)
        {
            // An IOException is kept the same way as DbxException and reaches onError.
            exception = ioexception;
        }
        return null;
    }

    @Override
    protected void onPostExecute(File file)
    {
		// An exception thrown by the callback is printed and not rethrown.
		try {
            super.onPostExecute(file);
            if(exception != null)
                callback.onError(exception);
            else
                callback.onDownloadComplete(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static interface DownloadCallback
    {

        public abstract void onDownloadComplete(File file);

        public abstract void onError(Exception exception);
    }
}
