/*
 * Opens the mobile Facebook site in a WebView with JavaScript and DOM storage on. The page and its
 * history survive rotation through onSaveInstanceState and restoreState. Back walks the history,
 * while the Up button closes the screen.
 */
package com.android.stock.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.stock.AdManager;
import com.android.stock.R;
import com.android.stock.ThemeHelper;

/**
 * Facebook, from the news menu, in a WebView that keeps the links it follows inside the screen;
 * Back goes back through them first.
 */
public class Fackbook extends AppCompatActivity {
	static final String FACEBOOK_URL = "https://m.facebook.com/";
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.webview);
		setTitle("Facebook");

		webView = (WebView) findViewById(R.id.wv);
		// A plain WebViewClient makes the WebView load followed links itself rather than passing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		// restoreState returns null when the bundle holds no saved WebView state, and the start
		// page is then loaded.
		if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
			webView.loadUrl(FACEBOOK_URL);
		}
		AdManager.loadBannerAd(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When no history is left, Back falls through to the default, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes the screen at once, whatever the page history.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
