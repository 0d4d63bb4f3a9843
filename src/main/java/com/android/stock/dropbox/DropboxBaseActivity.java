/*
 * Makes sure the Dropbox client is set up each time a subclass resumes. It uses a token already
 * stored under "access-token" in MY_PORTFOLIO_TITLES, or stores the token that Auth holds after
 * sign-in. Then it initializes DropboxClientFactory and calls the subclass's loadAccountInfo.
 */
package com.android.stock.dropbox;

import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;

public abstract class DropboxBaseActivity extends androidx.appcompat.app.AppCompatActivity
{
	protected abstract void loadAccountInfo();

	private void saveTokenAndLoad(String accessToken)
	{
		DropboxClientFactory.init(accessToken);
		loadAccountInfo();
	}

	protected boolean isLinked()
	{
		return getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE).getString("access-token", null) != null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		String storedAuth = prefs.getString("access-token", null);
		if (storedAuth == null) {
			// Null when no sign-in has finished; nothing is initialized or loaded then.
			String accessToken = Auth.getOAuth2Token();
			if (accessToken == null)
				return;
			prefs.edit().putString("access-token", accessToken).apply();
			saveTokenAndLoad(accessToken);
		} else {
			saveTokenAndLoad(storedAuth);
		}
	}
}
