/*
 * Hands the news list's remote adapter a NewsViewsFactory built from the application context and
 * the binding intent.
 */
package com.android.stock;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetNewsService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new NewsViewsFactory(this.getApplicationContext(), intent);
	}
}
