/*
 * Uploads one local file to a Dropbox folder on an AsyncTask worker and reports the stored file's
 * metadata to an UploadCallback. The parameters are the local path and the remote folder. The
 * remote name is the folder, "/" and the local file name, and an existing file there is
 * overwritten. Dropbox and file-reading failures are stored and passed to onError.
 */
package com.android.stock.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class UploadTask extends AsyncTask<String, Void, FileMetadata>
{

    private final Context context;
    private final DbxClientV2 client;
    private final UploadCallback callback;
    private Exception exception;

    UploadTask(Context context1, DbxClientV2 dropboxclient, UploadCallback uploadcallback)
    {
        context = context1;
        client = dropboxclient;
        callback = uploadcallback;
    }

    @Override
    protected FileMetadata doInBackground(String ws[])
    {
        String s = ws[0];
        File file = new File(s);
        String s1 = ws[1];
        String s2 = file.getName();
        // try-with-resources closes the stream on every path. A missing local file throws
        // FileNotFoundException, an IOException, here.
        try (FileInputStream fileinputstream = new FileInputStream(file))
        {
            // Example: folder "/csv" and file "My Portfolio.csv" give "/csv/My Portfolio.csv". An
            // empty folder gives "/MY_PORTFOLIO_TITLES.xml".
            return (FileMetadata)client.files().uploadBuilder(s1 + "/" + s2).withMode(WriteMode.OVERWRITE).uploadAndFinish(fileinputstream);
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
    protected void onPostExecute(FileMetadata metadata)
    {
		try {
            super.onPostExecute(metadata);
            if(exception != null)
                callback.onError(exception);
            else
            if(metadata == null)
                callback.onError(null);
            else
                callback.onUploadComplete(metadata);
		} catch (Exception e) {
			// Exceptions thrown by either callback are printed and swallowed here.
			e.printStackTrace();
		}
    }

    public static interface UploadCallback
    {

        public abstract void onUploadComplete(FileMetadata metadata);

        public abstract void onError(Exception exception);
    }
}
