/*
 * Connects the app to a Dropbox account through the Dropbox client library and fetches files from
 * it. onCreate builds a session from any key and secret saved in the MY_PORTFOLIO_TITLES
 * preferences, wires five buttons to listener classes, and shows the linked or unlinked layout.
 * onResume completes a pending link and saves the new tokens, and unlink removes them. The static
 * createStoredApi rebuilds an API object from those same saved tokens, so other screens can call
 * downloadFileToCache or downloadFileToPath without this activity. Both download methods first
 * check the local target against a base directory with isInsideDirectory, and they report the
 * outcome as a boolean instead of throwing.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Links the app to a Dropbox account and downloads portfolio files from it.
 */
public class DropBoxRoulette extends android.support.v7.a.m {

    /**
     * Dropbox app key and secret.
     */
    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private static final com.dropbox.client2.c.h.a_2 ACCESS_TYPE = com.dropbox.client2.c.h.a_2.APP_FOLDER;

    /**
     * Together with EXPORT_FILE_NAME this names, as a relative path, the file that
     * downloadFileToCache moves a finished download onto: the backing XML file of the
     * MY_PORTFOLIO_TITLES preferences that the token methods read and write.
     */
    public static String PREFS_DIRECTORY = "data/data/com.android.stock/shared_prefs";
	public static String PATH_SEPARATOR = "/";
	public static String EXPORT_FILE_NAME = "MY_PORTFOLIO_TITLES.xml";
    
    Context context = this;
    private Button authButton;
    private Button uploadButton;
    private Button downloadButton;
    private Button uploadCsvButton;
    private Button downloadCsvButton;
    private LinearLayout loggedInDisplay;
    private TextView dropboxText;
    boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ThemeUtil.applyTheme(this, true);
        
        // Lifts all StrictMode thread checks on the UI thread, so disk and network calls made on
        // it are not flagged by the policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
         
        // The session must exist before the layout is wired, because the last line of onCreate
        // reads dropboxApi to pick the first UI state.
        com.dropbox.client2.android.a_2 session = createSession();
        dropboxApi = new com.dropbox.client2.a_2<com.dropbox.client2.android.a_2>(session);

        setContentView(R.layout.dropbox);

        // When the check fails it calls finish(), but onCreate still runs to its end; finish()
        // does not return from this method.
        checkManifestScheme();

        // The auth listener gets an editor on MY_PORTFOLIO_TITLES, the same preferences file that
        // holds ACCESS_KEY and ACCESS_SECRET.
        SharedPreferences.Editor prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
        
        authButton = (Button) findViewById(R.id.auth_button);
        authButton.setOnClickListener(new DropboxAuthClickListener(this, prefs));
        
        loggedInDisplay = (LinearLayout) findViewById(R.id.logged_in_display);

        uploadButton = (Button) findViewById(R.id.upload_button);
        dropboxText = (TextView) findViewById(R.id.dropbox_text);
        uploadButton.setOnClickListener(new DropboxUploadClickListener(this));
        
        downloadButton = (Button) findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new DropboxDownloadClickListener(this));
        
        uploadCsvButton = (Button) findViewById(R.id.upload_csv_button);
        uploadCsvButton.setOnClickListener(new DropboxUploadCsvClickListener(this));
        
        downloadCsvButton = (Button) findViewById(R.id.download_csv_button);
        downloadCsvButton.setOnClickListener(new DropboxDownloadCsvClickListener(this));

        updateUi(dropboxApi.a().h());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.dropbox.client2.android.a_2 session = dropboxApi.a();

        // Finishes a pending authentication and stores the received tokens.
        if (session.a()) {
            try {
                session.b();

                // The pair's a and b fields are stored as key and secret, in that order, which is
                // the order loadAccessTokens and createStoredApi read them back in.
                com.dropbox.client2.c.i tokens = session.e();
                saveAccessTokens(tokens.a, tokens.b);
                updateUi(true);
            } catch (IllegalStateException e) {
                // If an IllegalStateException is thrown while finishing the link, the tokens are
                // not saved and the UI is not changed; only a toast is shown.
                showToast("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Unlinks the session and removes the stored access tokens.
     */
    final void unlink() {
        dropboxApi.a().c();
        // This removes only the two token keys from MY_PORTFOLIO_TITLES; GOOGLE_DRIVE_ACCOUNT and
        // any other values kept there stay.
        clearAccessTokens();
        updateUi(false);
    }

    /**
     * Only this method sets the auth button label, the logged-in panel and the status text, so
     * they stay in step with the connected field.
     */
    private void updateUi(boolean connected) {
        this.connected = connected;
        if (connected) {
            authButton.setText(R.string.dropbox_disconnect);
            loggedInDisplay.setVisibility(View.VISIBLE);
            dropboxText.setText(R.string.dropbox_connect_msg);
        } else {
            authButton.setText(R.string.dropbox_connect);
            loggedInDisplay.setVisibility(View.GONE);
            dropboxText.setText(R.string.dropbox_disconnect_msg);
        }
    }

    private void checkManifestScheme() {
        // Make sure the URL Scheme in the manifest is set up correctly
        if (APP_KEY.startsWith("CHANGE") || APP_SECRET.startsWith("CHANGE")) {
            showToast("You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.");
            finish();
            return;
        }
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + APP_KEY + "://" + 1 + "/test";
        testIntent.setData(Uri.parse(scheme));
        PackageManager pm = getPackageManager();
        if (pm.queryIntentActivities(testIntent, 0).size() == 0) {
            String message = "URL scheme in your app's "
                    + "manifest is not set up correctly. You should have a "
                    + "com.dropbox.client2.android.AuthActivity with the "
                    + "scheme: " + "db-" + APP_KEY;
            showToast(message);
            finish();
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        error.show();
    }

    /**
     * @return Array of [access_key, access_secret], or null if none stored
     */
    private String[] loadAccessTokens() {
        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);
        // Both values must be present; a key without a secret, or a secret without a key, counts
        // as nothing stored.
        if (key != null && secret != null) {
            String[] ret = new String[2];
            ret[0] = key;
            ret[1] = secret;
            return ret;
        } else {
            return null;
        }
    }

    /**
     * @param key
     *            OAuth access key
     * @param secret
     *            OAuth access secret
     */
    private void saveAccessTokens(String key, String secret) {
        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ACCESS_KEY", key);
        edit.putString("ACCESS_SECRET", secret);
        // commit() writes synchronously, so a createStoredApi call made right afterwards reads the
        // new pair.
        edit.commit();
    }

    private void clearAccessTokens() {
    	SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
    	SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ACCESS_KEY");
		editor.remove("ACCESS_SECRET");
		editor.commit();
    }

    /**
     * Builds the auth session, reusing stored access tokens when there are any.
     */
    private com.dropbox.client2.android.a_2 createSession() {
        com.dropbox.client2.c.g appKeyPair = new com.dropbox.client2.c.g(APP_KEY, APP_SECRET);
        com.dropbox.client2.android.a_2 session;

        String[] stored = loadAccessTokens();
        if (stored != null) {
            com.dropbox.client2.c.f accessToken = new com.dropbox.client2.c.f(stored[0], stored[1]);
            session = new com.dropbox.client2.android.a_2(appKeyPair, ACCESS_TYPE, accessToken);
        } else {
            session = new com.dropbox.client2.android.a_2(appKeyPair, ACCESS_TYPE);
        }

        return session;
    }
    
    /**
     * The Dropbox API.
     */
    com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> dropboxApi;
    
    /**
     * Returns null unless both stored values are non-null and non-empty, so callers must check for
     * null. Example: ACCESS_KEY is present but ACCESS_SECRET is missing, so stored[1] stays null
     * and null is returned.
     */
    public static com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> 
    		createStoredApi(Context context) {
    	com.dropbox.client2.c.g appKeyPair = new com.dropbox.client2.c.g(APP_KEY, APP_SECRET);
    	SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);

        String[] stored = new String[2];
        if (key != null && secret != null) {
            stored[0] = key;
            stored[1] = secret;
        }
        if (stored[0] != null && stored[1] != null
        		&& !"".equals(stored[0])
        		&& !"".equals(stored[1])) {
        	com.dropbox.client2.android.a_2 session;
    		com.dropbox.client2.c.f accessToken = new com.dropbox.client2.c.f(stored[0], stored[1]);
            session = new com.dropbox.client2.android.a_2(appKeyPair, ACCESS_TYPE, accessToken);
            com.dropbox.client2.a_2<com.dropbox.client2.android.a_2>
            dropboxApi = new com.dropbox.client2.a_2<com.dropbox.client2.android.a_2>(session);
            return dropboxApi;
        } else {
        	return null;
        }
    }
    
    /**
     * Downloads remotePath + fileName into the app cache under fileName, then moves that file over
     * the preferences file. remotePath is joined as is, so it needs its own trailing slash:
     * /backup/ with x.xml requests /backup/x.xml. Returns true only when both the download and the
     * rename succeed.
     */
    public static boolean downloadFileToCache(com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> dropboxApi,
			Context context, String remotePath, String fileName) {
		String dropboxPath = remotePath;
		boolean res = false;		
		
		File dataDir = new File(PREFS_DIRECTORY + "/" + EXPORT_FILE_NAME);
    	File tempDataDir = new File(context.getCacheDir().getAbsolutePath() + "/" + fileName);
		// Rejects a fileName that climbs out of the cache, such as ../x, before any file is
		// opened.
		if (!isInsideDirectory(context.getCacheDir(), tempDataDir)) {
			return false;
		}
		// Opening the stream creates or truncates the cache file; try-with-resources closes it
		// before the rename below.
		try (FileOutputStream fos = new FileOutputStream(tempDataDir)) {
			com.dropbox.client2.a_2.b info =
			        dropboxApi.a(dropboxPath + fileName, null, fos, null);
			
			// Success needs a non-null result whose a() is above zero; a null result or a value of
			// zero leaves res false.
			if (info == null || info.a() <= 0) {
				res = false;
			} else {
				res = true;
			}
		} catch (com.dropbox.client2.a.j | com.dropbox.client2.a.f e) {
			res = false;
		} catch (com.dropbox.client2.a.i e) {
			switch (e.b) {
				case HttpURLConnection.HTTP_NOT_MODIFIED:
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					break;
				case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
					break;
				case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
					break;
				case 507:
					break;
				default:
					break;
			}
			String errorMsg = e.a.b;
			if (errorMsg == null) {
				errorMsg = e.a.a;
			}
			res = false;
		} catch (com.dropbox.client2.a.c | com.dropbox.client2.a.e e) {
			res = false;
		} catch (com.dropbox.client2.a.a_2 e) {
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		}
		
		if (res) {
			// renameTo returns false when the move fails, and that result becomes the return value
			// even after a good download.
			res = tempDataDir.renameTo(dataDir);
			// Reloads the preferences from the replaced file
			context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_MULTI_PROCESS);
		}
		
		return res;
	}
    
    /**
     * Works like downloadFileToCache, but writes straight into localPath/fileName and leaves the
     * file there. Because the output stream is opened first, a failed download can leave an empty
     * or partial file at that path while false is returned.
     */
    public static boolean downloadFileToPath(com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> dropboxApi,
			Context context, String remotePath, String localPath, String fileName) {
		String dropboxPath = remotePath;
		boolean res = false;		
		
		File dataDir = new File(localPath + "/" + fileName);
		// localPath is the base for the check, so a fileName of ../x is refused.
		if (!isInsideDirectory(new File(localPath), dataDir)) {
			return false;
		}

		try (FileOutputStream fos = new FileOutputStream(dataDir)) {
			com.dropbox.client2.a_2.b info =
			        dropboxApi.a(dropboxPath + fileName, null, fos, null);
			
			if (info == null || info.a() <= 0) {
				res = false;
			} else {
				res = true;
			}
		} catch (com.dropbox.client2.a.j | com.dropbox.client2.a.f e) {
			res = false;
		} catch (com.dropbox.client2.a.i e) {
			switch (e.b) {
				case HttpURLConnection.HTTP_NOT_MODIFIED:
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					break;
				case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
					break;
				case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
					break;
				case 507:
					break;
				default:
					break;
			}
			String errorMsg = e.a.b;
			if (errorMsg == null) {
				errorMsg = e.a.a;
			}
			res = false;
		} catch (com.dropbox.client2.a.c | com.dropbox.client2.a.e e) {
			res = false;
		} catch (com.dropbox.client2.a.a_2 e) {
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		}
		
		if (res) {
			// A zero-length file counts as failure even when the Dropbox call reported success.
			if (dataDir.length() <= 0) {
				res = false;
			}
		}
		
		return res;
	}
    
    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended so
     * that a sibling sharing a prefix fails: a base of /data/cache accepts /data/cache/a.xml but
     * not /data/cache2/a.xml, and it also refuses the base itself. Canonicalisation errors give
     * false.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
    	try {
    		String basePath = baseDir.getCanonicalPath();
    		if (!basePath.endsWith(File.separator)) {
    			basePath = basePath + File.separator;
    		}
    		return file.getCanonicalPath().startsWith(basePath);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK and an empty intent; the method returns false for every
		// key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();  
        	setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		
		return false;
	}
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			// The Up arrow sends a synthetic back key press, so it ends in the same RESULT_OK
    			// finish as the hardware back key.
    			this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    			ret = true;
    			break;
    		default:
    			ret = super.onOptionsItemSelected(item);
    	}
    	
    	return ret;
	}
}
