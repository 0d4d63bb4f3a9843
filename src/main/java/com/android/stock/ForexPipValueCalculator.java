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
import java.util.Map;

/**
 * Value of one pip in the account currency, for the entered position and for a standard, mini and
 * micro lot: units × pip size / (rate from the account currency into the pair's quote currency).
 */
public class ForexPipValueCalculator extends AppCompatActivity {

	private Context context = this;
	String pairsList;
	Spinner accountCurrencySpinner;
	Spinner currencyPairSpinner;
	EditText positionSizeInput;
	/**
	 * Quote records keyed by their "t" symbol, e.g. "EURUSD=X". Entries are replaced per symbol
	 * and kept across loads.
	 */
	Map<String, Map<String, String>> quoteCache = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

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
		setContentView(R.layout.forex_pip_value_calculator);
		setTitle("Forex Pip Value Calculator");

		SharedPreferences settings = this.getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		// The same comma-joined list ForexCurrencyPairEdit writes; spinner positions follow its
		// split.
		pairsList = settings.getString("CURRENCY_PAIRS", QuoteUtils.joinTrimmed(ForexPositionSizeCalculator.defaultPairs, ","));

		ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ForexProfitCalculator.currencies);
		currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountCurrencySpinner = (Spinner) findViewById(R.id.accountCurrencySpinner);
		accountCurrencySpinner.setAdapter(currenciesAdapter);

		ArrayAdapter<String> currencyPairsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pairsList.split(","));
		currencyPairsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencyPairSpinner = (Spinner) findViewById(R.id.currencyPairSpinner);
		currencyPairSpinner.setAdapter(currencyPairsAdapter);

		positionSizeInput = (EditText) findViewById(R.id.positionSizeInput);
		positionSizeInput.addTextChangedListener(ThemeHelper.thousandsWatcher);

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
	 * The quote currency of the selected pair, e.g. "JPY" for "USD/JPY"; empty when no pair is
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
	 * and pair USD/JPY give EURJPY=X. Nothing is requested when the two are the same.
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
		double positionSize = QuoteUtils.parseDoubleSafe(positionSizeInput.getText().toString());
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
		// Example: 100,000 units of EUR/USD with a USD account give 100,000 × 0.0001 / 1 = 10 USD
		// per pip; with a EUR account and EURUSD at 1.10, 10 / 1.10 = 9.09 EUR.
		double pipValuePerUnit = pipSize / rate;

		TextView pipValue = (TextView) findViewById(R.id.pipValue);
		TextView pipValueResult = (TextView) findViewById(R.id.pipValueResult);
		TextView standardLotsResult = (TextView) findViewById(R.id.standardLotsResult);
		TextView miniLotsResult = (TextView) findViewById(R.id.miniLotsResult);
		TextView microLotsResult = (TextView) findViewById(R.id.microLotsResult);
		TextView exchangeRateResult = (TextView) findViewById(R.id.exchangeRateResult);
		pipValue.setText("Pip Value in " + currency + ": ");
		pipValueResult.setText(QuoteUtils.formatCurrencyValue(positionSize * pipValuePerUnit));
		standardLotsResult.setText("Standard lot (100,000): " + QuoteUtils.formatCurrencyValue(100000 * pipValuePerUnit));
		miniLotsResult.setText("Mini lot (10,000): " + QuoteUtils.formatCurrencyValue(10000 * pipValuePerUnit));
		microLotsResult.setText("Micro lot (1,000): " + QuoteUtils.formatCurrencyValue(1000 * pipValuePerUnit));
		exchangeRateResult.setText(currency.equals(quote) ? "" : currency + "/" + quote + ": " + ThemeHelper.formatDecimalPlaces(rate, 5));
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
				startActivityForResult(new Intent(ForexPipValueCalculator.this, ForexCurrencyPairEdit.class), 0);
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
