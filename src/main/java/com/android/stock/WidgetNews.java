/*
 * App widget provider that shows a scrolling news list. For each widget id, onUpdate binds the
 * list to WidgetNewsService, sets a click template that opens WebViewActivity, and wires a refresh
 * button that broadcasts REFRESH back to this provider. onReceive turns either REFRESH or the
 * updateAction broadcast into a full onUpdate for every placed instance of this provider.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

public class WidgetNews extends AppWidgetProvider {

	public static String updateAction = "com.eztools.updatewidget";

	private void refreshAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The ids come from the manager for this provider class, so every placed instance is
		// refreshed, not only the one that was tapped.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
		this.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (updateAction.equals(intent.getAction())) {
			refreshAllWidgets(context);
		}
		if (intent.getAction().equals("REFRESH")) {
			refreshAllWidgets(context);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, WidgetNewsService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Encoding the intent into its own data URI makes each widget's intent distinct,
			// because extras alone do not make intents differ and the service would otherwise
			// reuse one factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_news);
			views.setRemoteAdapter(appWidgetId, R.id.newsList, intent);
			Intent intent4 = new Intent(context, WebViewActivity.class);
			// Mutable so that list rows can fill in their own extras when clicked.
			PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent4, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			views.setPendingIntentTemplate(R.id.newsList, pendingIntent4);
			Intent intentRefresh = new Intent(context, WidgetNews.class);
			intentRefresh.setAction("REFRESH");
			intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, 0, intentRefresh, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_refresh, pendingIntentRefresh);
			// Asks the list's factory to reload its data, so a refresh picks up new items.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.newsList);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
