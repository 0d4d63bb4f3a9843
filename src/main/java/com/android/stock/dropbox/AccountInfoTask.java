/*
 * Fetches the current Dropbox account on an AsyncTask worker and reports it to an
 * AccountInfoCallback on the UI thread. doInBackground stores a caught DbxException in the
 * exception field. onPostExecute then reads that field to choose between onError and
 * onAccountInfoComplete.
 */
package com.android.stock.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

class AccountInfoTask extends AsyncTask<Void, Void, FullAccount>
{

    private final DbxClientV2 client;
    private final AccountInfoCallback callback;
    private Exception exception;

    AccountInfoTask(DbxClientV2 dropboxinterface, AccountInfoCallback callback)
    {
        client = dropboxinterface;
        this.callback = callback;
    }

    @Override
    protected FullAccount doInBackground(Void avoid[])
    {
        try
        {
            return client.users().getCurrentAccount();
        }
        catch(DbxException e)
        {
            // Only DbxException is caught. It is kept and later passed to onError, and the result is null.
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount account)
    {
		// Any exception thrown by the callback is printed and swallowed here, so a failing
		// callback does not crash the UI thread.
		try {
            super.onPostExecute(account);
            if(exception != null)
                callback.onError(exception);
            else
                callback.onAccountInfoComplete(account);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public static interface AccountInfoCallback
    {

        public abstract void onAccountInfoComplete(FullAccount account);

        public abstract void onError(Exception exception);
    }
}
