/*
 * Shows one web page in a WebView with a progress bar, the page title in the action bar and an
 * overflow menu. onCreate picks the address from the intent and wires two clients, one routing
 * links and one tracking progress and title. It then sets zoom and viewport options and either
 * restores saved state or loads the page. The lifecycle methods forward save, pause, resume and
 * destroy to the WebView. An empty address shows a toast and closes the screen.
 */
package com.android.stock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * In-app browser. Opens the "url" extra, or "rssUrl" (the news widget's rows), and keeps links
 * inside the view. The boolean extra "desktop" asks for the desktop version of the page.
 */
public class WebViewActivity extends AppCompatActivity {
	/**
	 * The desktop user agent the app's chart views send.
	 */
	static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0";
	/**
	 * The activity itself, used as the Context for the toasts.
	 */
	Context context = this;
	WebView webView;
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.web_view_activity);

		String url = getIntent().getStringExtra("url");
		// An empty "url" extra counts as absent, so "rssUrl" is tried next.
		if (url == null || "".equals(url)) {
			url = getIntent().getStringExtra("rssUrl");
		}
		boolean desktop = getIntent().getBooleanExtra("desktop", false);

		progressBar = (ProgressBar) findViewById(R.id.webProgress);
		webView = (WebView) findViewById(R.id.webBrowserView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links stay in this view; other schemes (mailto:, tel:, market:...) go to the
				// app that handles them.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// Returning false lets the WebView load the link itself.
					return false;
				}
				// If no app handles the scheme, the link is dropped and the page stays as it is.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// Returning true tells the WebView the link was handled, so it does not try to
				// load it.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// onPageStarted shows the bar and onPageFinished hides it; in between,
				// onProgressChanged fills it from 0 to 100.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A page without a title keeps the previous title in the action bar.
				if (title != null && !"".equals(title)) {
					setTitle(title);
				}
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom still works, but the on-screen zoom buttons are hidden.
		settings.setDisplayZoomControls(false);
		// A wide viewport with overview mode shows a page laid out for a wide screen, zoomed out
		// to fit.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Only when asked; otherwise the WebView's own user agent is sent.
		if (desktop) {
			settings.setUserAgentString(DESKTOP_USER_AGENT);
		}

		if (url == null || "".equals(url)) {
			Toast.makeText(context, "No page to open.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A saved state restores the page and its history instead of loading it again.
		if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
			// restoreState returns null when the bundle holds no WebView state, and the page is
			// then loaded from scratch.
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the history and current page, so after a rotation onCreate restores them instead
		// of reloading.
		webView.saveState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		// Lets the WebView pause extra work such as animations while the screen is hidden;
		// onResume undoes this.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources. It must not be used after this.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first, then leaves.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 to 3 are the cases matched in onOptionsItemSelected, and the order values set
		// their place in the overflow menu.
		menu.add(0, 1, 0, "Refresh").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 2, 1, "Open in Browser").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, 3, 2, "Share").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// getUrl is null before any page has loaded, so Open in Browser and Share then do nothing.
		String currentUrl = webView.getUrl();
		switch (item.getItemId()) {
			case 1:
				webView.reload();
				return true;
			case 2:
				if (currentUrl != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, "No browser found.", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			case 3:
				if (currentUrl != null) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					// The page title becomes the share subject and the address becomes the text.
					share.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
					share.putExtra(Intent.EXTRA_TEXT, currentUrl);
					startActivity(Intent.createChooser(share, "Share"));
				}
				return true;
			case android.R.id.home:
				// Up leaves the browser whatever the page history.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
