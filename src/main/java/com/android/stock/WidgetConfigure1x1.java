/*
 * Configuration screen for a one-cell stock widget. On one of three tabs the user picks a stock
 * from a portfolio, a currency pair or a futures contract, and the save handler turns that choice
 * into a comma-separated string. The string is stored in the MY_PORTFOLIO_TITLES preferences under
 * "widget_<id>" and passed to WidgetProvider1x1.updateWidget for an immediate draw, and a
 * half-hourly refresh alarm is scheduled. onCreate must run first, because it reads the widget id
 * from the launching intent and wires the spinners that the save handler reads. The static helpers
 * let other code read, overwrite or clear the stored string.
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

public class WidgetConfigure1x1 extends Activity {

	private TabHost tabHost;
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Points at this activity so the anonymous listeners can build adapters and reach preferences
	 * without qualifying the outer instance.
	 */
	private Context context = this;
	private RadioButton stockRadio;
	private RadioButton portfolioRadio;
	private EditText symbolEditText;
	private CheckBox enterStockCheckBox;
	private Spinner portfolioSpinner;
	private Spinner stockSpinner;
	/**
	 * Comma-separated portfolio titles with "Major Indices" appended. Spinner positions index into
	 * its split form, so it must not change after the portfolio spinner is filled.
	 */
	private String portfolioTitles;
	private Spinner fromCurrencySpinner;
	private Spinner toCurrencySpinner;
	private CheckBox backgroundCheckBox;
	private Spinner futureProductSpinner;
	private Spinner futureExpirationSpinner;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyActivityTheme(this, true);
		// Set the result to CANCELED. This will cause the widget host
		// to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configure);
		// Keeps the soft keyboard hidden when the screen opens, even though the symbol field can
		// take focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
		LinearLayout ll = (LinearLayout) findViewById(R.id.stockLayout);
		ll.setVisibility(LinearLayout.VISIBLE);
		stockRadio = (RadioButton) findViewById(R.id.rbStock);
		portfolioRadio = (RadioButton) findViewById(R.id.rbPortfolio);
		// With both radios hidden the user cannot switch them, so the save handler's
		// stock-versus-portfolio branch follows whatever checked state they already hold.
		stockRadio.setVisibility(View.GONE);
		portfolioRadio.setVisibility(View.GONE);
		final SharedPreferences prefs = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Falls back to a single "My Portfolio" title when none is stored, and "Major Indices" is
		// always added last, e.g. "My Portfolio,Tech" becomes "My Portfolio,Tech,Major Indices".
		portfolioTitles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
		portfolioTitles += ",Major Indices";
		populatePortfolioSpinner();
		stockSpinner = (Spinner) findViewById(R.id.stockSpinner);
		// Refills the stock spinner whenever a portfolio is chosen. Spinner also reports its
		// initial selection after layout, so the stock list gets filled without any user action.
		portfolioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selectedPortfolio = portfolioTitles.split(",")[position];
				// Symbols are stored per portfolio under "<title>_symbols", and a portfolio with
				// no stored list gets the built-in default list.
				String portfolioSymbolList = prefs.getString(selectedPortfolio + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
				String[] symbols = portfolioSymbolList.split(",");
				if ("Major Indices".equalsIgnoreCase(selectedPortfolio)) {
					// Major Indices ignores stored symbols and uses the text after the first colon
					// of the first symbol group, split on commas, so a group written "name:A,B"
					// would yield A and B.
					symbols = StockConstants.symbolGroups[0].split(":")[1].split(",");
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, symbols);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				stockSpinner.setAdapter(adapter);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		enterStockCheckBox = (CheckBox) findViewById(R.id.cbEnterStock);
		symbolEditText = (EditText) findViewById(R.id.appwidget_symbol);
		// Ties the enter-stock box to the field: any typed text checks it and clearing the field
		// unchecks it, so on save a typed symbol takes precedence over the spinner choice.
		symbolEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if (!value.equals("")) {
					enterStockCheckBox.setChecked(true);
				} else {
					enterStockCheckBox.setChecked(false);
				}
			}
		});
		findViewById(R.id.save_button).setOnClickListener(saveClickListener);
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			// A missing extra leaves the id at INVALID_APPWIDGET_ID.
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Without a valid widget id there is nothing to configure. finish() does not return, so
		// the rest of onCreate still runs before the activity closes.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		// Both currency spinners share one adapter, and selecting indices 0 and 1 gives them
		// different default from and to currencies.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, StockConstants.currencyNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromCurrencySpinner = (Spinner) findViewById(R.id.fromCurrencySpinner);
		fromCurrencySpinner.setAdapter(adapter);
		fromCurrencySpinner.setSelection(0);
		toCurrencySpinner = (Spinner) findViewById(R.id.ToCurrencySpinner);
		toCurrencySpinner.setAdapter(adapter);
		toCurrencySpinner.setSelection(1);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, FuturesContracts.getProductList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		futureProductSpinner = (Spinner) findViewById(R.id.futureProductSpinner);
		futureProductSpinner.setAdapter(adapter);
		futureProductSpinner.setSelection(0);
		futureExpirationSpinner = (Spinner) findViewById(R.id.futureExpirationSpinner);
		// The position indexes FuturesContracts.ALL_CONTRACTS, so the product list must keep the
		// same order as that array. Each change rebuilds the expiration list and selects its first
		// contract.
		futureProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] contracts = FuturesContracts.todaysFutureContracts(FuturesContracts.ALL_CONTRACTS[position], ",");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, contracts);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				futureExpirationSpinner.setAdapter(adapter);
				futureExpirationSpinner.setSelection(0);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		backgroundCheckBox = (CheckBox) findViewById(R.id.cbBackground);
	}

	/**
	 * Builds the saved string from whichever tab is showing, in the form "<portfolio>,<symbol>",
	 * with ",true" appended when the background box is checked.
	 */
	View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String savePortfolio = "";
			if (tabHost.getCurrentTab() == 0) {
				String typedSymbol = symbolEditText.getText().toString();
				String portfolioSymbol = portfolioSpinner.getSelectedItem().toString();
				String stockSymbol = stockSpinner.getSelectedItem().toString();
				// Stock mode saves either the typed symbol under the placeholder portfolio "No
				// Portfolio" or the spinner pair, e.g. "My Portfolio,AAPL". Portfolio mode saves
				// the title with "NA" as the symbol.
				if (stockRadio.isChecked()) {
					if (enterStockCheckBox.isChecked()) {
						savePortfolio = "No Portfolio," + typedSymbol;
					} else {
						savePortfolio = portfolioSymbol + "," + stockSymbol;
					}
				} else {
					savePortfolio = portfolioSymbol + "," + "NA";
				}
			}
			if (tabHost.getCurrentTab() == 1) {
				// The parenthesized part of each currency name is split on colons and its second
				// field kept, so with codes F and T the result is "No Portfolio,F-T=X".
				String fromCurrency = QuoteUtils.extractParenthesized(fromCurrencySpinner.getSelectedItem().toString());
				fromCurrency = fromCurrency.split(":")[1];
				String toCurrency = QuoteUtils.extractParenthesized(toCurrencySpinner.getSelectedItem().toString());
				toCurrency = toCurrency.split(":")[1];
				savePortfolio = "No Portfolio" + "," + fromCurrency + "-" + toCurrency + "=X";
			}
			if (tabHost.getCurrentTab() == 2) {
				// Keeps only the text before the first comma of the chosen expiration, giving
				// "<product>,<contract>".
				savePortfolio = futureProductSpinner.getSelectedItem().toString() + "," + futureExpirationSpinner.getSelectedItem().toString().split(",")[0];
			}
			// Nothing is appended when the box is unchecked, so a string without a third field
			// means the background option was off.
			if (backgroundCheckBox.isChecked()) {
				savePortfolio += ",true";
			}
			// Stored before the widget is drawn, under the same "widget_<id>" key that
			// getWidgetPortfolio reads.
			saveWidgetPortfolio(context, appWidgetId, savePortfolio);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
			int minWidth = info.minWidth;
			try {
				WidgetProvider1x1.updateWidget(context, appWidgetManager, appWidgetId, savePortfolio);
				Intent updateIntent = new Intent(context, WidgetProvider1x1.class);
				updateIntent.setAction("UPDATE_ACTION");
				// Request code 0 and an identical intent map every save to the same PendingIntent,
				// so saving again replaces the existing alarm instead of adding another.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
				AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Repeats about every 1,800,000 ms (30 minutes), starting now. ELAPSED_REALTIME
				// does not wake a sleeping device, and inexact timing lets the system batch the
				// alarm.
				manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1800000, pendingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// RESULT_OK with the widget id tells the host to keep the widget; any path that
			// finishes before this point leaves the earlier CANCELED result.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	/**
	 * Removes the widget's stored string, and commit writes synchronously before returning.
	 */
	static void clearWidgetPortfolio(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
		String key = "widget_" + appWidgetId;
		prefs.remove(key);
		prefs.commit();
	}

	/**
	 * Returns the stored string for the widget, or an empty string if it was never saved or has
	 * been cleared.
	 */
	static String getWidgetPortfolio(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String key = "widget_" + appWidgetId;
		String savedPortfolioValue = prefs.getString(key, "");
		return savedPortfolioValue;
	}

	/**
	 * Also assigns portfolioSpinner, so it must run before onCreate attaches the selection
	 * listener to it.
	 */
	private void populatePortfolioSpinner() {
		String[] portArray = portfolioTitles.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, portArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portfolioSpinner = (Spinner) findViewById(R.id.portfolioSpinner);
		portfolioSpinner.setAdapter(adapter);
	}

	/**
	 * Overwrites any earlier value for the same widget id.
	 */
	static void saveWidgetPortfolio(Context context, int appWidgetId, String savePortfolio) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
		String key = "widget_" + appWidgetId;
		prefs.putString(key, savePortfolio);
		prefs.commit();
	}
}
