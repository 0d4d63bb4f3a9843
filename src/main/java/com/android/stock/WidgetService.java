/*
 * Gives each widget's quote list a QuoteListFactory built from the application context and the
 * requesting intent.
 */
package com.android.stock;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		
		return (new QuoteListFactory(getApplicationContext(), intent));
	}

}
