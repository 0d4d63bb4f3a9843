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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Position size from the amount at risk: balance × risk % / (stop loss in pips × value of one pip
 * per unit in the account currency).
 */
public class ForexPositionSizeCalculator extends AppCompatActivity {

	private Context context = this;
	String pairsList;
	Spinner accountCurrencySpinner;
	Spinner currencyPairSpinner;
	EditText accountBalanceInput;
	EditText riskPercentInput;
	EditText stopLossPipsInput;
	/**
	 * Quote records keyed by their "t" symbol, e.g. "EURUSD=X". Entries are replaced per symbol
	 * and kept across loads.
	 */
	Map<String, Map<String, String>> quoteCache = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	/**
	 * The pairs used when CURRENCY_PAIRS is not saved; ForexCurrencyPairEdit offers them as its
	 * defaults.
	 */
	public static String[] defaultPairs = new String[] {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 0:
				// The pair list was edited; restarting rebuilds the pair spinner from it.
				if (RESULT_OK == resultCode)
				{
					QuoteUtils.restartActivity(context);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.forex_position_size_calculator);
		setTitle("Forex Position Size Calculator");

		SharedPreferences settings = this.getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		// The same comma-joined list ForexCurrencyPairEdit writes; spinner positions follow its
		// split.
		pairsList = settings.getString("CURRENCY_PAIRS", QuoteUtils.joinTrimmed(defaultPairs, ","));

		ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ForexProfitCalculator.currencies);
		currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountCurrencySpinner = (Spinner) findViewById(R.id.accountCurrencySpinner);
		accountCurrencySpinner.setAdapter(currenciesAdapter);

		ArrayAdapter<String> currencyPairsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pairsList.split(","));
		currencyPairsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencyPairSpinner = (Spinner) findViewById(R.id.currencyPairSpinner);
		currencyPairSpinner.setAdapter(currencyPairsAdapter);

		accountBalanceInput = (EditText) findViewById(R.id.accountBalanceInput);
		riskPercentInput = (EditText) findViewById(R.id.riskPercentInput);
		stopLossPipsInput = (EditText) findViewById(R.id.stopLossPipsInput);
		accountBalanceInput.addTextChangedListener(ThemeHelper.thousandsWatcher);

		Button resetButton = (Button) findViewById(R.id.reset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuoteUtils.restartActivity(context);
			}
		});

		Button calcButton = (Button) findViewById(R.id.calc);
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
						// Off the UI thread; the views are only touched in onPostExecute.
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

		AdManager.loadBannerAd(this);
	}

	/**
	 * The quote currency of the selected pair, e.g. "USD" for "EUR/USD"; empty when no pair is
	 * selected.
	 */
	private String quoteCurrency() {
		String[] pairs = pairsList.split(",");
		int position = currencyPairSpinner.getSelectedItemPosition();
		if (position < 0 || position >= pairs.length) {
			return "";
		}
		String pair = pairs[position].replace("/", "").trim();
		return pair.length() < 6 ? "" : pair.substring(3);
	}

	/**
	 * Requests the rate from the account currency into the pair's quote currency, e.g. account EUR
	 * and pair GBP/USD give EURUSD=X. Nothing is requested when the two are the same.
	 */
	private void loadQuotes() {
		String currency = ForexProfitCalculator.currencies[accountCurrencySpinner.getSelectedItemPosition()];
		String quote = quoteCurrency();
		if ("".equals(quote) || currency.equals(quote)) {
			return;
		}
		String symbols = currency + quote + "=X";
		// The second source is tried only when the first returns null or no rows.
		List quoteDetails = CurrenciesFragment.buildQuoteRows(symbols);
		if (quoteDetails == null || quoteDetails.size() == 0)
			quoteDetails = CurrenciesFragment.fetchStooqRows(symbols);
		for (int i = 0; i < quoteDetails.size(); i++) {
			Map<String,String> record = (Map<String,String>) quoteDetails.get(i);
			if (record.get("t") != null && !"".equals(record.get("t"))) {
				quoteCache.put((String)record.get("t"), record);
			}
		}
	}

	private void calculate() {
		double balance = QuoteUtils.parseDoubleSafe(accountBalanceInput.getText().toString());
		double riskPercent = QuoteUtils.parseDoubleSafe(riskPercentInput.getText().toString());
		double stopLossPips = QuoteUtils.parseDoubleSafe(stopLossPipsInput.getText().toString());
		if (stopLossPips <= 0) {
			Toast.makeText(context, "Please enter the stop loss in pips.", Toast.LENGTH_SHORT).show();
			return;
		}

		String currency = ForexProfitCalculator.currencies[accountCurrencySpinner.getSelectedItemPosition()];
		String quote = quoteCurrency();
		if ("".equals(quote)) {
			Toast.makeText(context, "Please choose a currency pair.", Toast.LENGTH_SHORT).show();
			return;
		}
		// Units of the quote currency per unit of the account currency.
		double rate = 1;
		if (!currency.equals(quote)) {
			Map<String, String> record = quoteCache.get(currency + quote + "=X");
			// Without a conversion quote the results stay hidden.
			if (record == null || QuoteUtils.parseDoubleSafe(record.get("l")) == 0) {
				Toast.makeText(context, "No exchange rate for " + currency + "/" + quote + ".", Toast.LENGTH_SHORT).show();
				return;
			}
			rate = QuoteUtils.parseDoubleSafe(record.get("l"));
		}
		// A pip is 0.01 for JPY quotes and 0.0001 otherwise.
		double pipSize = "JPY".equals(quote) ? 0.01 : 0.0001;
		double pipValuePerUnit = pipSize / rate;

		// Example: 10,000 USD at 2% risks 200; with a 50 pip stop on EUR/USD (0.0001 USD per unit
		// and pip) that is 200 / (50 × 0.0001) = 40,000 units, 0.4 standard lots.
		double riskAmount = balance * riskPercent / 100;
		double units = riskAmount / (stopLossPips * pipValuePerUnit);

		TextView riskAmountResult = (TextView) findViewById(R.id.riskAmountResult);
		TextView positionUnitsResult = (TextView) findViewById(R.id.positionUnitsResult);
		TextView standardLotsResult = (TextView) findViewById(R.id.standardLotsResult);
		TextView miniLotsResult = (TextView) findViewById(R.id.miniLotsResult);
		TextView microLotsResult = (TextView) findViewById(R.id.microLotsResult);
		riskAmountResult.setText("Amount at risk: " + QuoteUtils.formatCurrencyValue(riskAmount) + " " + currency);
		positionUnitsResult.setText("Position size: " + String.format(Locale.US, "%,d", (long) Math.floor(units)) + " units");
		standardLotsResult.setText("Standard lots: " + ThemeHelper.formatDecimalPlaces(units / 100000, 2));
		miniLotsResult.setText("Mini lots: " + ThemeHelper.formatDecimalPlaces(units / 10000, 2));
		microLotsResult.setText("Micro lots: " + ThemeHelper.formatDecimalPlaces(units / 1000, 2));
		LinearLayout resultsLayout = (LinearLayout) findViewById(R.id.results);
		resultsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Edit").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Menu.NONE:
				// Request code 0 is what onActivityResult checks.
				startActivityForResult(new Intent(ForexPositionSizeCalculator.this, ForexCurrencyPairEdit.class), 0);
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
