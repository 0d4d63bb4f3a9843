/*
 * Configuration screen for the stock-and-clock widget, where the user picks a portfolio and sets
 * two options, background and clock. Saving stores "<portfolio>,<background>,<clock>" under
 * "widget_<id>" in MY_PORTFOLIO_TITLES, with both flags always written as true or false, e.g. "My
 * Portfolio,false,true". It then starts the widget through
 * WidgetProviderStockClock.startWidgetUpdate and schedules a repeating broadcast to
 * WidgetBroadcastReceiver before returning the widget id to the host. onCreate must run first to
 * read the widget id and fill the spinner.
 */
package com.android.stock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

public class WidgetConfigureStockClock extends Activity {

    private Spinner portfolioSpinner;
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private String portfolioTitles;
	private CheckBox backgroundCheckBox;
	private CheckBox clockCheckBox;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts as CANCELED so that backing out of this screen tells the host to drop the widget.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configure_stock_clock);
		SharedPreferences prefs = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		portfolioTitles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
		portfolioTitles += ",Major Indices";
		populatePortfolioSpinner();
		findViewById(R.id.save_button).setOnClickListener(saveClickListener);
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// finish() does not return, so the checkbox lookups below still run when the id is
		// invalid.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		backgroundCheckBox = (CheckBox) findViewById(R.id.cbBackground);
		clockCheckBox = (CheckBox) findViewById(R.id.cbClock);
	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Unlike the other screens, both flags are always appended in a fixed order, so the
			// stored string always has exactly three comma-separated fields.
			String savePortfolio = portfolioSpinner.getSelectedItem().toString();
			if (backgroundCheckBox.isChecked()) {
				savePortfolio += ",true";
			} else {
				savePortfolio += ",false";
			}
			if (clockCheckBox.isChecked()) {
				savePortfolio += ",true";
			} else {
				savePortfolio += ",false";
			}
			saveWidgetPortfolio(WidgetConfigureStockClock.this, appWidgetId, savePortfolio);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfigureStockClock.this);
			try {
				WidgetProviderStockClock.startWidgetUpdate(WidgetConfigureStockClock.this, appWidgetManager, appWidgetId, savePortfolio);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(WidgetConfigureStockClock.this, WidgetBroadcastReceiver.class);
				// Request code 0 with the same intent yields one shared PendingIntent, so repeated
				// saves replace the alarm instead of stacking new ones.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(WidgetConfigureStockClock.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				// First fires 3000 ms from now and then asks for a repeat every 1000 ms.
				// RTC_WAKEUP uses wall-clock time and can wake the device.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, 1000L, pendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	/**
	 * Returns an empty string for a widget that was never saved.
	 */
	static String getWidgetPortfolio(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String savedPortfolioValue = prefs.getString("widget_" + appWidgetId, "");
		return savedPortfolioValue;
	}

	/**
	 * Also assigns portfolioSpinner, which the save handler reads, so it must run during onCreate.
	 */
	private void populatePortfolioSpinner() {
		String[] portArray = portfolioTitles.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(WidgetConfigureStockClock.this, android.R.layout.simple_spinner_item, portArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portfolioSpinner = (Spinner) findViewById(R.id.portfolioSpinner);
		portfolioSpinner.setAdapter(adapter);
	}

	static void saveWidgetPortfolio(Context context, int appWidgetId, String savePortfolio) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
		prefs.putString("widget_" + appWidgetId, savePortfolio);
		prefs.commit();
	}
}
