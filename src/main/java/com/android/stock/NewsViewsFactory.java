/*
 * Supplies the rows of a home-screen widget list that shows business news headlines.
 * onDataSetChanged fetches and parses an RSS feed through FeedReader into a list of string maps,
 * and getCount and getViewAt read that list. When the list is null or empty, a single placeholder
 * row is shown instead. Each row sets the title and publication date, colors the title from a
 * shared preference, attaches a fill-in intent carrying the item link, and loads the item image
 * inside getViewAt.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "UseSparseArrays", "NewApi" })
public class NewsViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	String feedUrl      = "https://news.google.com/news/rss/headlines/section/topic/BUSINESS?ned=us&hl=en";	
	// Null until the first successful fetch; a failed fetch leaves the previous list in place.
	List <HashMap<String, String>> newsItems;
	private Context context;
	private int appWidgetId;

	public NewsViewsFactory (Context context, Intent intent) {
		this.context             = context;
		// Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
		appWidgetId         = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
    	try {
			// If parsing throws, the assignment never happens, so the widget keeps showing the old
			// rows or the placeholder.
			newsItems               = FeedReader.parseRssFeed (feedUrl, 15, 300, true);
    	}catch (Exception e) {
    		e.printStackTrace ();
    	}		
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		// One row is reported for a missing or empty list so that getViewAt can draw the "no news"
		// placeholder at position 0.
		if (newsItems == null || newsItems.size () == 0) {
			return 1;
		}else {
			return newsItems.size ();
		}
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews (context.getPackageName (), R.layout.widget_feed_row);
		HashMap <String, String> record;
		if (newsItems ==null || newsItems.size() == 0) {
			rv.setTextViewText (R.id.text1, "");
			rv.setTextViewText (R.id.text2, "There is no news at this time.");			
			return rv;
		}
		InputStream        stream = null;
		Bitmap             bitmap = null;
		try {	
			record          = newsItems.get(position);
			rv.setTextViewText (R.id.text1, record.get ("title"));	
			rv.setTextViewText (R.id.text2, record.get ("pubDate"));
    		// The match ignores case; any value other than BLUE, ORANGE or WHITE leaves the
    		// layout's own title color.
    		SharedPreferences prefs = context.getSharedPreferences ("MY_PORTFOLIO_TITLES", 0);
			String widgetColor = prefs.getString("NEWS_TITLE_COLOR", "WHITE");
			if ("BLUE".equalsIgnoreCase (widgetColor)) {
				rv.setTextColor (R.id.text1, 0xFF33B5E5);
			}
			if ("ORANGE".equalsIgnoreCase (widgetColor)) {
				rv.setTextColor (R.id.text1, 0xFFFFA500);
			}
			if ("WHITE".equalsIgnoreCase (widgetColor)) {
				rv.setTextColor (R.id.text1, 0xFFFFFFFF);
			}
			Intent intent = new Intent ();
			Bundle bundle = new Bundle ();
			// The widget's click template receives the item link under "rssUrl" through this
			// fill-in intent.
			bundle.putString ("rssUrl", record.get ("link"));
			intent.putExtras (bundle);
			rv.setOnClickFillInIntent (R.id.topLayout, intent);
			String image = record.get("image");
			if (image != null && image.startsWith ("//")) {
				image = "http:" + image;
			}
    		stream              = FeedReader.openImageStream (image);
    		bitmap              = BitmapFactory.decodeStream(stream);
    		// An image narrower or shorter than 25 pixels is hidden, while a null bitmap from a
    		// failed decode goes to setImageViewBitmap as is.
    		if (bitmap != null && (bitmap.getWidth () < 25 || bitmap.getHeight () < 25)) {
    			rv.setViewVisibility (R.id.image, View.GONE);
    		}else {
    			rv.setImageViewBitmap (R.id.image, bitmap);
    		}
		}catch (Exception e) {
			e.printStackTrace ();
		}finally {
			// The stream is closed even when decoding fails; an exception earlier in the try still
			// returns the partly filled rv.
			if (stream != null) {
				try {
					stream.close ();
				}catch (Exception e) {
					e.printStackTrace ();
				}
			}
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
