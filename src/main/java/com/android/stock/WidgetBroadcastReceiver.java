/*
 * Redraws the stock clock widget with the current time, weekday and date whenever a broadcast
 * arrives. It also wires taps on the widget to send a refresh broadcast to the clock widget
 * provider.
 */
package com.android.stock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Receiver that refreshes the stock clock widget */
public class WidgetBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		//Build the widget update for today
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_stock_clock);

		// The 12-hour "hh" pattern pads with a zero, which is removed below, so 09:05 shows as
		// 9:05.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
		Calendar calendar = Calendar.getInstance();
		String currentDateTimeString = formatter.format(calendar.getTime());
		
		if (currentDateTimeString.startsWith("0")) {
			currentDateTimeString = currentDateTimeString.substring(1);
		}

		// Day and date each read the clock again. "EEE" gives the short weekday name, and "MMM dd"
		// gives a short month with a two-digit day.
		SimpleDateFormat formatter2 = new SimpleDateFormat("EEE");
		Calendar calendar2 = Calendar.getInstance();
		String currentDateTimeString2 = formatter2.format(calendar2.getTime());
		
		SimpleDateFormat formatter3 = new SimpleDateFormat("MMM dd");
		Calendar calendar3 = Calendar.getInstance();
		String currentDateTimeString3 = formatter3.format(calendar3.getTime());
		
		updateViews.setTextViewText(R.id.time, currentDateTimeString);
		updateViews.setTextViewText(R.id.day, currentDateTimeString2);
		updateViews.setTextViewText(R.id.date, currentDateTimeString3);

		// Construct an intent that will execute the widget refresh action
		Intent i = new Intent(context, WidgetProviderStockClock.class);
		i.setAction("REFRESH_ACTION");
		// Both tap targets share one immutable broadcast, which the provider receives with the
		// refresh action.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		updateViews.setOnClickPendingIntent(R.id.widget_refresh, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.timeLayout, pendingIntent);

		// Get the AppWidgetManager to apply the updates
		ComponentName thisWidget = new ComponentName(context, WidgetProviderStockClock.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Updating by component name applies these views to every placed clock widget at once.
		appWidgetManager.updateAppWidget(thisWidget, updateViews);
	} 
	
}
