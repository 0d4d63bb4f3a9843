/*
 * Configuration screen for the large widget, which asks only for a portfolio and a background
 * option. onCreate reads the widget id and fills the portfolio spinner from the shared
 * MY_PORTFOLIO_TITLES preferences. The save handler stores "<portfolio>" or "<portfolio>,true"
 * under "widget_<id>", draws the widget once through WidgetProviderLarge.updateWidget and returns
 * the id to the host. No refresh alarm is scheduled here.
 */
package com.android.stock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

public class WidgetConfigureLarge extends Activity {

    private Spinner portfolioSpinner;
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Context context = this;
	private String portfolioTitles;
	private CheckBox backgroundCheckBox;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configure_large);
		SharedPreferences prefs = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Titles default to "My Portfolio" and always end with "Major Indices", so the choices
		// match those on the one-cell configuration screen.
		portfolioTitles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
		portfolioTitles += ",Major Indices";
		populatePortfolioSpinner();
		findViewById(R.id.save_button).setOnClickListener(saveClickListener);
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// finish() does not stop onCreate, so the checkbox lookup below still runs when the id is
		// invalid.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		backgroundCheckBox = (CheckBox) findViewById(R.id.cbBackground);
	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String savePortfolio = portfolioSpinner.getSelectedItem().toString();
			if (backgroundCheckBox.isChecked()) {
				savePortfolio += ",true";
			}
			saveWidgetPortfolio(context, appWidgetId, savePortfolio);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			try {
				// A drawing failure is only logged: the string is already saved and the host still
				// receives RESULT_OK.
				WidgetProviderLarge.updateWidget(context, appWidgetManager, appWidgetId, savePortfolio);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	private void populatePortfolioSpinner() {
		String[] portArray = portfolioTitles.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, portArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portfolioSpinner = (Spinner) findViewById(R.id.portfolioSpinner);
		portfolioSpinner.setAdapter(adapter);
	}

	/**
	 * Uses the same "widget_<id>" key as the other configuration screens, so all widget ids share
	 * one namespace in that preferences file.
	 */
	static void saveWidgetPortfolio(Context context, int appWidgetId, String savePortfolio) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
		prefs.putString("widget_" + appWidgetId, savePortfolio);
		prefs.commit();
	}
}
