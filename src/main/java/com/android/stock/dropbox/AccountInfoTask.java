package com.android.stock.dropbox;

import android.os.AsyncTask;

import n1.j_2;

/**
 * Fetches account details in the background and reports the result through the callback.
 */
class AccountInfoTask extends AsyncTask<Void, Void, i2.c_2>
{

    private final u1.a_2 client;
    private final AccountInfoCallback callback;
    private Exception exception;

    AccountInfoTask(u1.a_2 dropboxinterface, AccountInfoCallback callback)
    {
        client = dropboxinterface;
        this.callback = callback;
    }

    @Override
    protected i2.c_2 doInBackground(Void avoid[])
    {
        try
        {
            return client.c().a();
        }
        catch(j_2 e)
        {
            // Only j_2 is caught. It is kept and later passed to onError, and the result is null.
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(i2.c_2 account)
    {
		// An exception thrown by the callback is printed and not rethrown.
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

        public abstract void onAccountInfoComplete(i2.c_2 account);

        public abstract void onError(Exception exception);
    }
}
