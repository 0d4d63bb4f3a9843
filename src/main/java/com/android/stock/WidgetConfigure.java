/*
 * Configuration screen for a newly placed quote widget. On one of three tabs the user picks a
 * stock (from a portfolio or as a typed symbol), a currency pair, or a futures contract. Saving
 * turns the choice into a comma-separated string and stores it in shared preferences under
 * "widget_" plus the widget id. It then draws the widget once, schedules a repeating update
 * broadcast and returns RESULT_OK with the id. The static load, save and remove helpers let other
 * classes read and clear the same per-widget entry.
 */
package com.android.stock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;

public class WidgetConfigure extends Activity {

	/**
	 * Stays invalid unless the host supplies an id in the launching intent; an invalid id closes
	 * the activity.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Spinner stockSpinner, portfolioSpinner, fromCurrencySpinner, toCurrencySpinner, futureProductSpinner, futureExpirationSpinner;
	private EditText symbolInput;
	private CheckBox backgroundCheckBox, enterStockCheckBox;
	private Context context = this;
	
	private TabHost tabHost;
	
	private RadioButton stockRadio, portfolioRadio;
	/**
	 * Comma-separated portfolio names that feed the portfolio spinner. "Major Indices" is added or
	 * removed as the radio choice changes, and spinner positions index this string split at
	 * commas.
	 */
	private String portfolioNames;

	/**
	 * After removal, loading for this id returns the empty string.
	 */
	static void removeWidgetPreference(Context context, int appWidgetId) {    		
		SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		SharedPreferences.Editor prefsEditor = prefs.edit(); 		
		prefsEditor.remove("widget_" + appWidgetId);
		prefsEditor.commit();

	}

	static String loadWidgetPreference(Context context, int appWidgetId) {       	   
		SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String data = prefs.getString("widget_" + appWidgetId, "");
		return data;
	}	

	/**
	 * Replaces the spinner's items from portfolioNames. The spinner view stays the same, so the
	 * selection listener set in onCreate keeps working.
	 */
	private void populatePortfolioSpinner() {
		final String names[] = portfolioNames.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, names);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portfolioSpinner = (Spinner) findViewById(R.id.portfolioSpinner);
		portfolioSpinner.setAdapter(adapter);  
	}

	static void saveWidgetPreference(Context context, int appWidgetId, String data) {
		SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		SharedPreferences.Editor prefsEditor = prefs.edit(); 		
		prefsEditor.putString("widget_" + appWidgetId, data);
		prefsEditor.commit();   	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeHelper.applyActivityTheme(this, true);

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.widget_configure);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		
		TabHost.TabSpec spec = tabHost.newTabSpec("tab0");
		spec.setIndicator("Stocks");
		spec.setContent(R.id.tab0);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab1");
		spec.setIndicator("Currency");
		spec.setContent(R.id.tab1);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab2");
		spec.setIndicator("Futures");
		spec.setContent(R.id.tab2);
		tabHost.addTab(spec);
		
		final LinearLayout stockLayout = (LinearLayout) findViewById(R.id.stockLayout);
		stockRadio = (RadioButton) findViewById(R.id.rbStock); 
		stockRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stockLayout.setVisibility(View.VISIBLE);
				stockLayout.setEnabled(true);

				// Adds "Major Indices" back only when it is missing, so repeated clicks do not
				// duplicate it.
				if (portfolioNames != null && portfolioNames.indexOf(",Major Indices") == -1) {
					portfolioNames += ",Major Indices";
				}
				populatePortfolioSpinner();
			}
		});		
		portfolioRadio = (RadioButton) findViewById(R.id.rbPortfolio); 
		portfolioRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stockLayout.setVisibility(View.GONE);
				stockLayout.setEnabled(false);
				// Portfolio mode offers only the saved portfolios, so "Major Indices" is removed
				// from the list.
				portfolioNames = portfolioNames.replace(",Major Indices", "");
				populatePortfolioSpinner();
			}
		});		

		final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);        
		// Defaults to "My Portfolio" when no names are saved; "Major Indices" is added at the
		// start.
		portfolioNames = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
		portfolioNames += ",Major Indices";
		populatePortfolioSpinner();

		stockSpinner = (Spinner) findViewById(R.id.stockSpinner);
		// Attached only after populatePortfolioSpinner has assigned portfolioSpinner and after
		// stockSpinner is found, because each selection refills stockSpinner.
		portfolioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// The position matches this split because the spinner was filled from the same
				// string. Symbols come from "<name>_symbols", with a fixed list of seven as the
				// default.
				String selectedPortfolioName = portfolioNames.split(",")[position];
				String selectedSymbolString = prefs.getString(selectedPortfolioName + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");	

				String[] items = selectedSymbolString.split(",");

				if ("Major Indices".equalsIgnoreCase(selectedPortfolioName)) {
					// "Major Indices" uses the first built-in group instead, taking the second
					// colon-separated field split at commas, so "Name:A,B" yields A and B.
					items = StockConstants.symbolGroups[0].split(":")[1].split(",");					
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context,android.R.layout.simple_spinner_item, items);  
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				stockSpinner.setAdapter(adapter); 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}});

		enterStockCheckBox = (CheckBox) findViewById(R.id.cbEnterStock);
		
		symbolInput = (EditText) findViewById(R.id.appwidget_symbol);
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged( Editable s ) {
				// Typing any text ticks the checkbox and clearing the field unticks it, so by
				// default a typed symbol takes priority over the spinner choice.
				if (!s.toString().equals("")) {
					enterStockCheckBox.setChecked(true);
				} else {
					enterStockCheckBox.setChecked(false);
				}
			}
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			}
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}
		};
		symbolInput.addTextChangedListener( textWatcher );  

		findViewById(R.id.save_button).setOnClickListener(saveClickListener);

		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// Both currency spinners share this adapter. "From" starts at item 1 and "to" at item 0,
		// so the default pair differs.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, StockConstants.currencyNames);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromCurrencySpinner = (Spinner) findViewById(R.id.fromCurrencySpinner);
		fromCurrencySpinner.setAdapter(adapter);
		fromCurrencySpinner.setSelection(1);

		toCurrencySpinner = (Spinner) findViewById(R.id.ToCurrencySpinner);
		toCurrencySpinner.setAdapter(adapter);
		toCurrencySpinner.setSelection(0);  
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, FuturesContracts.getProductList());  
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		futureProductSpinner = (Spinner) findViewById(R.id.futureProductSpinner);
		futureProductSpinner.setAdapter(adapter2);
		futureProductSpinner.setSelection(0);  

		futureExpirationSpinner = (Spinner) findViewById(R.id.futureExpirationSpinner);
		futureProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id) {
				// The product position indexes ALL_CONTRACTS, so that array must list products in
				// the same order as getProductList. The expiration list is rebuilt and reset to
				// its first entry.
				String[] contractsToDisplay = FuturesContracts.todaysFutureContracts(FuturesContracts.ALL_CONTRACTS[position], ",");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, contractsToDisplay);  
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				futureExpirationSpinner.setAdapter(adapter); 
				futureExpirationSpinner.setSelection(0);
			}  
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}  
		}); 

		backgroundCheckBox = (CheckBox) findViewById(R.id.cbBackground);
	}

	/** Saves the chosen item for the widget, schedules its updates and closes the screen. */
	View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String stockFuturesCurrency = "";
			// Stock tab formats: a typed symbol gives "No Portfolio,<symbol>", a spinner pick
			// gives "<portfolio>,<stock>" such as "My Portfolio,MSFT", and portfolio mode gives
			// "<portfolio>,NA".
			if (tabHost.getCurrentTab() == 0) { //stock
				String symbol = symbolInput.getText().toString();
				String stockName = stockSpinner.getSelectedItem().toString();
				String portfolioName = portfolioSpinner.getSelectedItem().toString();
				
				if (stockRadio.isChecked()) {
					if (enterStockCheckBox.isChecked()) {
						stockFuturesCurrency = "No Portfolio" + "," + symbol;
					} else {
						stockFuturesCurrency = portfolioName + "," + stockName;
					}
				} else {
					stockFuturesCurrency = portfolioName + "," + "NA";
				}
			} 

			if (tabHost.getCurrentTab() == 1) { //currencies
				// Each currency item goes through extractParenthesized and its second colon field
				// is taken, giving "No Portfolio,<from>-<to>=X".
				stockFuturesCurrency = "No Portfolio" + "," +
						QuoteUtils.extractParenthesized(fromCurrencySpinner.getSelectedItem().toString()).split(":")[1] + "-" +
						QuoteUtils.extractParenthesized(toCurrencySpinner.getSelectedItem().toString()).split(":")[1] + "=X";
			}

			if (tabHost.getCurrentTab() == 2) { //futures
				// Keeps only the first comma field of the expiration item, giving
				// "<product>,<contract>".
				stockFuturesCurrency = futureProductSpinner.getSelectedItem().toString() + "," + 
						futureExpirationSpinner.getSelectedItem().toString().split(",")[0];
			}

			if (backgroundCheckBox.isChecked()) {
				// The background flag becomes a trailing field, as in "My Portfolio,MSFT,true";
				// without it the string has two fields.
				stockFuturesCurrency += ",true";
			}
			
			// Saved before drawing, so the stored choice exists even if the update below throws.
			saveWidgetPreference(WidgetConfigure.this, appWidgetId, stockFuturesCurrency);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfigure.this);
			AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
			int minWidth = widgetInfo.minWidth;

			try {
				WidgetProvider.updateWidget(WidgetConfigure.this, appWidgetManager, appWidgetId, stockFuturesCurrency);		
				Intent intent = new Intent(context, WidgetProvider.class);
				intent.setAction("UPDATE_ACTION");
				// Every widget uses this same intent with request code 0, so they share one
				// PendingIntent. Scheduling again therefore replaces the earlier alarm instead of
				// adding another.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

				int widgetUpdateInterval = 30; //default 30 minutes
				// 1000 * 60 * 30 = 1,800,000 ms between updates.
				int interval = 1000 * 60 * widgetUpdateInterval; //millisecs * seconds * minutes
				// The first run is due now. The alarm is inexact on the elapsed-time clock, so the
				// system may batch deliveries and the alarm does not wake a sleeping device.
				long firstRun = SystemClock.elapsedRealtime() ;
				// Register service to fire on intervals
				manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, firstRun, interval, pendingIntent);

			} catch (Exception e) {
				// A failure to draw or schedule is only logged; the widget is still accepted
				// below.
				e.printStackTrace();
			}		
			Intent resultValue = new Intent();
			// Returning the id with RESULT_OK tells the host to keep the widget, replacing the
			// CANCELED result set in onCreate.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();

		}};

}
