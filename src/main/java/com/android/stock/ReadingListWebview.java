/*
 * Shows one saved reading-list file as HTML. onCreate takes the file name from the "title" extra,
 * readFileContent loads the file's bytes, and a WebView displays the text with JavaScript, file
 * access, network images and form saving turned off. A spinner in the title bar follows page
 * loading.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class ReadingListWebview extends Activity {
	Context context=this;

	/**
	 * Returns the file's whole content, or an empty string when the file does not exist or reading
	 * fails.
	 */
	public static String readFileContent(String path,String fileName) {
		String content="";
		try {
			File path1=new File(path);
			File file=new File(path1.getPath()+"/"+ fileName);
			String fileRead="";
			if (file.exists()) {
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
				try {
					// Bytes are read one at a time into a growable buffer and decoded with the
					// platform default charset at the end.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while ((current = buf.read()) != -1) {
						baf.append((byte) current);
					}
					fileRead = new String(baf.toByteArray());
					return fileRead;
				} finally {
					buf.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content view is set, which is why this
		// precedes setContentView below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		ThemeHelper.applyActivityTheme(this, true);
		
		String title=getIntent().getStringExtra("title");
		
		String content=readFileContent(StockConstants.readingListPath,title);
		
		WebView webView=new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				setProgressBarIndeterminateVisibility(false);
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setProgressBarIndeterminateVisibility(true);
			};
		});
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setLoadsImagesAutomatically(false);
		webView.getSettings().setSaveFormData(false);
		// The content is loaded as data rather than from a URL, declared as text/html in utf-8.
		webView.loadDataWithBaseURL("file:///",content,"text/html","utf-8",""); 
		setContentView(webView);
	}
}
