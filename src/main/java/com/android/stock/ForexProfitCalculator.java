/*
 * Computes pip value, stop-loss and take-profit pip counts, and the matching exit prices for a
 * forex position, in the account currency the user picks. Choosing an account currency or a
 * currency pair, or pressing Calc, starts a background task that fetches quotes into quoteCache.
 * The shared map is written off the UI thread and read back on it in onPostExecute and calculate.
 * Calc runs calculate only after its own fetch finishes. The pair list is read once at creation,
 * so the Edit menu item and onActivityResult restart the activity to pick up changes.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForexProfitCalculator extends AppCompatActivity {

	private int[] gradientColors = new int[] { 0xFF000000, 0xFF222222 };
	private Context context = this;
	private String label = "";
	int cacheDuration = 60;
	String pairsList;
	RadioButton buyButton;
	Spinner accountCurrencySpinner;
	Spinner currencyPairSpinner;
	int backgroundColor = 0xFF007FFF;
	EditText positionSizeInput;
	EditText openPriceInput;
	EditText stopLossAmountInput;
	EditText takeProfitInput;
	/**
	 * Holds quote records keyed by their "t" field, for example "EURUSD=X". It is synchronized
	 * because loadQuotes writes it from AsyncTask worker threads while the UI thread reads it.
	 */
	Map<String, Map<String, String>> quoteCache = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	/**
	 * Symbols for the current fetch. loadQuotes clears and refills it on each run, so it never
	 * keeps entries from an earlier selection.
	 */
	ArrayList<String> requestedSymbols = new ArrayList<String>();
	int counter = 0;
	int pendingCount = 0;
	private final int defaultIndex = 0;
	public static String[] headers = new String[] {
		"Price",
		"Pair",	
		"Exch Rate",
		"Margin"
	};            	
	public static String[] currencies = new String[] {
		"USD",
		"EUR",
		"CHF",
		"GBP",
		"JPY",
		"CAD",
		"AUD",
		"NZD",
		"RUB",
		"TRY",
		"CNY",
		"INR",
		"BRL"
	};            	
	public static String[] leverages = new String[] {
		"1",
		"5",
		"10",
		"20",
		"25",
		"30",
		"40",
		"50",
		"100",
		"200",
		"250",
		"300",
		"400",
		"500",
		"1000"
	};
	public static String[] currencyPairs = new String[] {
		"AUD/CAD",
		"AUD/CHF",
		"AUD/JPY",
		"AUD/NZD",
		"AUD/USD",
		"CAD/JPY",
		"CHF/JPY",
		"EUR/AUD",
		"EUR/CAD",
		"EUR/CHF",
		"EUR/GBP",
		"EUR/JPY",
		"EUR/NZD",
		"EUR/USD",
		"GBP/AUD",
		"GBP/CAD",
		"GBP/CHF",
		"GBP/JPY",
		"GBP/NZD",
		"GBP/USD",
		"NZD/JPY",
		"NZD/USD",
		"USD/BRL",
		"USD/CAD",
		"USD/CHF",
		"USD/CNY",
		"USD/INR",
		"USD/JPY",
		"USD/RUB",
		"USD/TRY"
		};
	
	/**
	 * Request code 0 matches the Edit item's startActivityForResult. A restart re-runs onCreate,
	 * which re-reads CURRENCY_PAIRS, since pairsList and the spinner adapter are only built there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
			case 0:
				if (RESULT_OK == resultCode) 
				{
					QuoteUtils.restartActivity(context);
				}
				break;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ThemeHelper.applyWindowTheme(this, true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    setContentView(R.layout.forex_profit_calculator);
	
        // THEME_INT defaults to 1 (light gradient). 0 also changes backgroundColor, and any value
        // other than 1 falls back to the dark gradient.
        SharedPreferences settings = this.getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		int value = settings.getInt("THEME_INT", 1);
		if (value == 0)
			backgroundColor = 0xFF1DE9B6;
		if (value == 1)
			gradientColors = new int[] { 0xFFFFFFFF, 0x1848ADFF };
		else
			gradientColors = new int[] { 0xFF000000, 0xFF222222 };
		// Stored comma-separated pair list, or the built-in currencyPairs joined with commas if
		// nothing is stored. Each lookup splits it the same way, so spinner positions index the
		// same array.
		pairsList = settings.getString("CURRENCY_PAIRS", QuoteUtils.joinTrimmed(currencyPairs, ","));

		ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, currencies);
	    currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    accountCurrencySpinner = (Spinner) findViewById(R.id.accountCurrencySpinner);
	    accountCurrencySpinner.setAdapter(currenciesAdapter);
	    // A new account currency only refreshes the cache. It does not recalculate or touch the
	    // open price.
	    accountCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
	        public void onItemSelected(AdapterView<?> parent, 
	     	           View view, int pos, long id) {
	    		// refresh quotes based on new account currency
				AsyncTask<String, String, String> loadTask = new AsyncTask<String, String, String>() 
				{
					@Override
					protected String doInBackground(String...args) 
					{					
						loadQuotes();
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) 
					{
					}
				};
				loadTask.execute();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	          // Another interface callback
	        }
	    });
    	
		// The adapter shows the split entries with their slash, for example "EUR/USD". Lookups
		// strip the slash to build symbols such as "EURUSD=X".
		String[] pairs = pairsList.split(",");
		ArrayAdapter<String> currencyPairsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pairs);
		currencyPairsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    currencyPairSpinner = (Spinner) findViewById(R.id.currencyPairSpinner);
	    currencyPairSpinner.setAdapter(currencyPairsAdapter);	
	    currencyPairSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
	        public void onItemSelected(AdapterView<?> parent, 
	     	           View view, int pos, long id) {
	    		// refresh quotes based on new currency pair
				AsyncTask<String, String, String> loadTask = new AsyncTask<String, String, String>() 
				{
					@Override
					protected String doInBackground(String...args) 
					{					
						loadQuotes();
						return null;
					}
					
					// Runs on the UI thread after the fetch. It overwrites any open price the user
					// typed with the pair's last quote "l", and leaves the field empty if that
					// quote is not cached.
					@Override
					protected void onPostExecute(String result) 
					{

						// if we have data then update view
						openPriceInput.setText(null);
						String pair = pairsList.split(",")[currencyPairSpinner.getSelectedItemPosition()].replace("/", "");
						Map<String,String> record;
						if ((record = quoteCache.get(pair + "=X")) != null) {
						    // set the ui with the quote
							openPriceInput.setText(record.get("l"));
						}
					}
				};
				loadTask.execute();
	        	
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	          // Another interface callback
	        }
	    });  	
	    
	    buyButton = (RadioButton) findViewById(R.id.buy);
	    positionSizeInput = (EditText) findViewById(R.id.positionSizeInput);
	    openPriceInput = (EditText) findViewById(R.id.openPriceInput);
	    stopLossAmountInput = (EditText) findViewById(R.id.stopLossAmountInput);
	    takeProfitInput = (EditText) findViewById(R.id.takeProfitInput);
	    positionSizeInput.addTextChangedListener(ThemeHelper.thousandsWatcher);
	    stopLossAmountInput.addTextChangedListener(ThemeHelper.thousandsWatcher);
	    takeProfitInput.addTextChangedListener(ThemeHelper.thousandsWatcher);
	    
	    // set reset button listeners
	    Button resetButton = (Button) findViewById(R.id.reset);
	    resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuoteUtils.restartActivity(context);
			}
	    });
	    
	    // set calc button listener
	    Button calcButton = (Button) findViewById(R.id.calc);
	    // Loading quotes before calculate ensures the conversion rate for the current currency and
	    // pair selection is cached when calculate looks it up.
	    calcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide the soft keyboard
				InputMethodManager inputManager = (InputMethodManager)
				        getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				AsyncTask<String, String, String> loadTask = new AsyncTask<String, String, String>() 
				{
					@Override
					protected String doInBackground(String...args) 
					{					
						loadQuotes();
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) 
					{
						calculate();
					}
				};
				loadTask.execute();
			}
	    });
	    
	    // ADS
	    AdManager.loadBannerAd(this);        
	}
		
	/**
	 * Builds up to two symbols: the pair itself and a rate that converts the pair's quote currency
	 * into the account currency. It merges the results into quoteCache without clearing older
	 * entries.
	 */
	private void loadQuotes() {
	    String currency = currencies[accountCurrencySpinner.getSelectedItemPosition()];
	    String pair = pairsList.split(",")[currencyPairSpinner.getSelectedItemPosition()].replace("/", "");
	    // GET RATES (one is for the pair, the other is for the currency itself
	    requestedSymbols.clear();
	    requestedSymbols.add(pair + "=X");
	    // Example branches: account USD with EURUSD adds USDUSD=X. Account EUR with EURUSD adds
	    // nothing, because EURUSD=X is already present. Account EUR with GBPJPY adds EURJPY=X,
	    // built from the account currency plus the pair's last three letters.
	    if (pair.endsWith(currency)) {
	    	if (!requestedSymbols.contains(currency + currency + "=X"))
	    		requestedSymbols.add(currency + currency + "=X");
	    }
	    else if (pair.startsWith(currency)) {
	    	if (!requestedSymbols.contains(pair + "=X"))
	    		requestedSymbols.add(pair + "=X");
	    }
	    else {
	    	if (!requestedSymbols.contains(currency +pair.substring(3) + "=X"))
	    		requestedSymbols.add(currency + pair.substring(3) + "=X");
	    }
	    	
	    String symbols = QuoteUtils.joinList(requestedSymbols, ",");
		List quoteDetails = CurrenciesFragment.buildQuoteRows(symbols);
		// A null or empty result from the first source falls back to fetchStooqRows with the same
		// symbol string.
		if (quoteDetails == null || quoteDetails.size() == 0)
			quoteDetails = CurrenciesFragment.fetchStooqRows(symbols);
		for (int i = 0; i < quoteDetails.size(); i++) {
			Map<String,String> record = (Map<String,String> )quoteDetails.get(i);
			// Rows without a ticker are skipped, so they never replace cached entries.
			if (record.get("t") != null && !"".equals(record.get("t"))) {
				quoteCache.put((String)record.get("t"), record);
			}
		}
	}
	
	/**
	 * Reads only cached quotes. If the conversion quote is missing it returns early, and the
	 * results layout stays in its previous visibility.
	 */
	private void calculate() {
		double positionSize = QuoteUtils.parseDoubleSafe(positionSizeInput.getText().toString());
		double stopLossAmount = QuoteUtils.parseDoubleSafe(stopLossAmountInput.getText().toString());
		double takeProfitAmount = QuoteUtils.parseDoubleSafe(takeProfitInput.getText().toString());
		double openPrice = QuoteUtils.parseDoubleSafe(openPriceInput.getText().toString());

		String currency = currencies[accountCurrencySpinner.getSelectedItemPosition()];
		String pair = pairsList.split(",")[currencyPairSpinner.getSelectedItemPosition()].replace("/", "");
		String quotesynbol = null;
		// Chooses the same conversion symbol as the second symbol in loadQuotes, so a prior fetch
		// for this selection should have cached it.
		if (pair.endsWith(currency)) {
			quotesynbol = currency + currency + "=X";
		}
		else if (pair.startsWith(currency)) {
			quotesynbol = pair + "=X";
		}
		else {
			quotesynbol = currency + pair.substring(3) + "=X";
		}
		Map<String,String> quote = quoteCache.get(quotesynbol);
		if (quote == null || quote.size() == 0)
			return;
		
		String lastQuote = quote.get("l");
		// Rates for symbols ending in JPY=X are divided by 100 first. For example, a USDJPY=X
		// quote of 150 becomes 1.5.
		if (quotesynbol.endsWith("JPY=X"))
			lastQuote = "" + QuoteUtils.parseDoubleSafe(lastQuote) / 100;
		double pipValueExchangeRate = QuoteUtils.parseDoubleSafe(lastQuote);
		// For a 100000 position with a rate of 1 (USD account, EURUSD), this gives 100000/10000/1
		// = 10 per pip. With the JPY-adjusted rate of 1.5 it gives 10/1.5 ≈ 6.67.
		double pipValuePerOne = (positionSize / 10000) / pipValueExchangeRate;

		// pip value
		TextView stopLossAtPriceResult = (TextView) findViewById(R.id.stopLossAtPriceResult);
		TextView takeProfitAtPriceResult = (TextView) findViewById(R.id.takeProfitAtPriceResult);
		TextView stopLossResult = (TextView) findViewById(R.id.stopLossResult);
		TextView takeProfitResult = (TextView) findViewById(R.id.takeProfitResult);
		TextView pipValueResult = (TextView) findViewById(R.id.pipValueResult);
		TextView pipValue = (TextView) findViewById(R.id.pipValue);
		pipValue.setText("Pip Value in " + currency + ": ");
		pipValueResult.setText(QuoteUtils.formatCurrencyValue(pipValuePerOne));
		// Rounds up to whole pips. For example, a 50 stop-loss amount at 10 per pip gives
		// ceil(5.0) = 5 pips, and 55 gives ceil(5.5) = 6.
		int stopLossPips = (int)Math.ceil(stopLossAmount / pipValuePerOne);
		int takeProfitPips = (int)Math.ceil(takeProfitAmount / pipValuePerOne);
		stopLossResult.setText("" + stopLossPips);
		takeProfitResult.setText("" + takeProfitPips);
		// The displayed pip counts have already been set. Scaling by 100 only widens the price
		// offsets below, so 5 pips move the price by 500/10000 = 0.05 instead of 0.0005.
		if (quotesynbol.endsWith("JPY=X"))
		{
			stopLossPips = stopLossPips * 100;
			takeProfitPips = takeProfitPips * 100;
		}
		// For a buy, the stop sits below the open price and the target above it; a sell reverses
		// this. For example, a buy at 1.10000 with 5 stop pips gives 1.09950, shown to 5 decimals.
		if (buyButton.isChecked())
		{
			stopLossAtPriceResult.setText(ThemeHelper.formatDecimalPlaces(openPrice - (stopLossPips / 10000.00), 5));
			takeProfitAtPriceResult.setText(ThemeHelper.formatDecimalPlaces(openPrice + (takeProfitPips / 10000.00), 5));
		}
		else
		{
			stopLossAtPriceResult.setText(ThemeHelper.formatDecimalPlaces(openPrice + (stopLossPips / 10000.00), 5));
			takeProfitAtPriceResult.setText(ThemeHelper.formatDecimalPlaces(openPrice - (takeProfitPips / 10000.00), 5));
		}
		LinearLayout resultsLayout = (LinearLayout) findViewById(R.id.results);
		resultsLayout.setVisibility(View.VISIBLE);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    // add edit icon to the menu
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Edit").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Recalculates from whatever is already in quoteCache, without fetching new quotes.
			case R.id.refresh:
				calculate();
				return true;
			case Menu.NONE:
				startActivityForResult(new Intent(ForexProfitCalculator.this, ForexCurrencyPairEdit.class), 0);					
				return true;
			case android.R.id.home:
				// app icon in action bar clicked; go home
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
