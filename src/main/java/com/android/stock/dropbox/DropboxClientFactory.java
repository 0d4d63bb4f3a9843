package com.android.stock.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the one Dropbox client of the app. init builds it for the stored access token; getClient
 * hands it to the tasks, and is null until init has run.
 */
public class DropboxClientFactory
{

    private static DbxClientV2 client;

    public static void init(String accessToken)
    {
        // The client is built anew on every call, so a token stored after a new link replaces the
        // old one.
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("com.android.stock").build();
        client = new DbxClientV2(requestConfig, accessToken);
    }

    public static DbxClientV2 getClient()
    {
        return client;
    }
}
