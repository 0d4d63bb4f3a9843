package com.android.stock.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import e2.j0_2;
import e2.k_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import n1.j_2;

/**
 * Uploads the file at ws[0] into folder ws[1] under its own name. For example, "/x/user/Tech.csv"
 * with "/csv" goes to "/csv/Tech.csv".
 */
class UploadTask extends AsyncTask<String, Void, k_2>
{

    private final Context context;
    private final u1.a_2 client;
    private final UploadCallback callback;
    private Exception exception;

    UploadTask(Context context1, u1.a_2 dropboxclient, UploadCallback uploadcallback)
    {
        context = context1;
        client = dropboxclient;
        callback = uploadcallback;
    }

    @Override
    protected k_2 doInBackground(String ws[])
    {
        String s = ws[0];
        File file = new File(s);
        String s1 = ws[1];
        String s2 = file.getName();
        try
        {
            FileInputStream fileinputstream = new FileInputStream(file);
            return (k_2)client.b().g(s1 + "/" + s2).d(j0_2.d).b(fileinputstream);
        }
        catch(j_2 e)
        {
            exception = e;
            return null;
        }
        catch(IOException ioexception)
        {
            // An IOException is kept the same way as j_2 and reaches onError.
            exception = ioexception;
        }
        return null;

    }

    @Override
    protected void onPostExecute(k_2 metadata)
    {
		// An exception thrown by the callback is printed and not rethrown.
		try {
            super.onPostExecute(metadata);
            // A null result without an exception still goes to onError, with a null argument, so
            // handlers must accept null.
            if(exception != null)
                callback.onError(exception);
            else
            if(metadata == null)
                callback.onError(null);
            else
                callback.onUploadComplete(metadata);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static interface UploadCallback
    {

        public abstract void onUploadComplete(k_2 metadata);

        public abstract void onError(Exception exception);
    }
}
