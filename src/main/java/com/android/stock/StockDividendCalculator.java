/*
 * Computes the return on holding a stock between a purchase date and a sale date, either taking
 * dividends as cash or reinvesting them into more shares. bindViews looks up every input and wires
 * it up: symbol autocomplete, the cost label, six date fields with clamping, focus-loss padding
 * and auto-advance, and the buttons. It also pre-fills the inputs from intent extras and saved
 * portfolio preferences. The Calculate button calls calculateReturn, which fetches prices and
 * dividends for the range, builds a table with one row per dividend between a purchase row and a
 * sale row, and fills the summary views. The view fields are shared by all methods, so bindViews
 * must run after every setContentView.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class StockDividendCalculator extends AppCompatActivity {

	/**
	 * Holds the activity itself so the anonymous listeners can pass it to SymbolSearchTask and
	 * restartActivity.
	 */
	private Context context = this;

	AutoCompleteTextView symbolInput;
	EditText purchasePriceInput;
	EditText sharesInput;
	EditText purchaseYear, purchaseMonth, purchaseDay;
	TextView todayLabel;
	EditText soldYear, soldMonth, soldDay;
	EditText soldPriceInput;
	CheckBox dividendReinvest;
	ListView listView;

	/**
	 * The same list instance is handed to every SymbolSearchTask created while the symbol is
	 * typed.
	 */
	List<Map<String, String>> symbolResults = new ArrayList<Map<String, String>>();

	/**
	 * Reads all inputs and fetches history for the date range. It then fills the list and the
	 * results panel. It returns without showing anything if the symbol is empty, the share count
	 * parses to zero, or any purchase date part is blank.
	 */
	@SuppressWarnings("DefaultLocale")
	private void calculateReturn() {

		String stockSymbol = symbolInput.getText().toString();
		double sharesPurchased = QuoteUtils.parseDoubleSafe(
				sharesInput.getText().toString());
		double purchasedPrice = QuoteUtils.parseDoubleSafe(
				purchasePriceInput.getText().toString());
		double soldPrice = QuoteUtils.parseDoubleSafe(
				soldPriceInput.getText().toString());

		String d1_str = purchaseYear.getText().toString() + "-" + purchaseMonth.getText().toString()
						+ "-" + purchaseDay.getText().toString();
		String d2_str = soldYear.getText().toString() + "-" + soldMonth.getText().toString()
						+ "-" + soldDay.getText().toString();

		java.util.Locale locale = java.util.Locale.US;
		// Dates are parsed as GMT days and reduced to epoch seconds, the unit used by the period1
		// and period2 query parameters below.
		long d1Millis = QuoteUtils.parseGmtTime(d1_str, "yyyy-MM-dd", locale);
		long d2Millis = QuoteUtils.parseGmtTime(d2_str, "yyyy-MM-dd", locale);
		long d1 = d1Millis / 1000;
		long d2 = d2Millis / 1000;

		// If any sold date part is blank, the range ends at the current time instead of the sold
		// date.
		if ("".equals(soldYear.getText().toString()) ||
				"".equals(soldMonth.getText().toString()) ||
				"".equals(soldDay.getText().toString())) {

			d2 = Calendar.getInstance().getTimeInMillis() / 1000;
		}

		// These guards run after the dates are parsed, so they only prevent the fetch and the
		// drawing.
		if (stockSymbol == null || "".equals(stockSymbol)) {
			return;
		}
		if (sharesPurchased == 0) {
			return;
		}
		if ("".equals(purchaseYear.getText().toString()) ||
				"".equals(purchaseMonth.getText().toString()) ||
				"".equals(purchaseDay.getText().toString())) {
			return;
		}

		List<String[]> allDates = new ArrayList<String[]>();
		Map<String, String[]> allData = new HashMap<String, String[]>();
		List<String[]> allDividends = new ArrayList<String[]>();

		String url = "https://finance.yahoo.com/quote/" + stockSymbol +
					 "/history?period1=" + d1 + "&period2=" + d2 +
					 "&interval=1d&filter=history&frequency=1d";

		// Fills the three collections in place. allData maps a date to a price row whose column 5
		// is read as the price. allDividends holds date and payout pairs, and the first row of
		// allDates is the fallback sale price.
		StockDataLoader.fetchTableWithDividends(url, allData, allDates, allDividends);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		String oneShareCost = String.valueOf(purchasedPrice);
		String initializeShares = String.valueOf(sharesPurchased);

		double totalCost = purchasedPrice * sharesPurchased;

		// The purchase row shows zero dividends; each "div" cell holds the cash dividend and the
		// shares bought with it, joined by a pipe.
		Map<String, String> firstRow = new HashMap<String, String>();
		firstRow.put("date", purchaseYear.getText().toString() + "-" +
					 purchaseMonth.getText().toString() + "-" +
					 purchaseDay.getText().toString());
		firstRow.put("price", QuoteUtils.formatCurrencyValue(Double.parseDouble(oneShareCost)));
		firstRow.put("div", "0.00|0.00");
		firstRow.put("shares", QuoteUtils.formatCurrencyValue(Double.parseDouble(initializeShares)));
		firstRow.put("total", QuoteUtils.formatCurrencyValue(totalCost));

		data.add(firstRow);

		// Despite its name, this is the running share count: it starts at the purchased shares and
		// grows only by reinvested dividends.
		double soldCost = Double.parseDouble(initializeShares);
		double sumOfDiv = 0;

		// Dividends are visited from the end of allDividends to its start, so each payout is
		// computed on the share count left by the ones already visited. For 100 shares, a 0.50
		// payout and a price of 25: the dividend is 50, it buys 2 shares, the count becomes 102
		// and the row total is 102 × 25 = 2550.
		for (int i = 0; i < allDividends.size(); i++) {

			String[] row = allDividends.get(allDividends.size() - 1 - i);
			String[] priceData = allData.get(row[0]);
			double price = QuoteUtils.parseDoubleSafe(priceData[5]);
			double divPayout = QuoteUtils.parseDoubleSafe(row[1]);

			double totalDividend = divPayout * soldCost;
			sumOfDiv += totalDividend;
			double costbase = totalDividend / price;

			// Without reinvestment no shares are added, and the row total is the original shares
			// at today's row price plus all cash so far. After payouts of 50 and 50 and a price of
			// 26, that is 100 × 26 + 100 = 2700.
			if (!dividendReinvest.isChecked()) {
				costbase = 0;
			}

			soldCost = soldCost + costbase;

			double totalCurrent = soldCost * price;
			double currentInvestPrice = price * sharesPurchased;

			if (!dividendReinvest.isChecked()) {
				totalCurrent = currentInvestPrice + sumOfDiv;
			}

			Map<String, String> row2 = new HashMap<String, String>();
			row2.put("date", priceData[0]);
			row2.put("price", QuoteUtils.formatDollars(priceData[5]));
			row2.put("div", QuoteUtils.formatDollars("" + totalDividend) +
				 "|" + QuoteUtils.formatDollars("" + costbase));
			row2.put("shares", QuoteUtils.formatDollars("" + soldCost));
			row2.put("total", QuoteUtils.formatDollars("" + totalCurrent));

			data.add(row2);

		}

		// A sold price of zero, from a blank or unparsable field, falls back to column 5 of the
		// first allDates row. If no rows came back, the method returns before the table is
		// attached.
		if (soldPrice == 0) {
			if (allDates.isEmpty()) return;
			String[] row = allDates.get(0);
			soldPrice = QuoteUtils.parseDoubleSafe(row[5]);
		}

		// Final value is either the reinvested share count times the sale price, or the original
		// shares times the sale price plus all cash dividends.
		double soldTotal = soldPrice * soldCost;
		if (!dividendReinvest.isChecked()) {
			soldTotal = soldPrice * sharesPurchased + sumOfDiv;
		}

		// The sale row shows the sold fields as typed, so its date can have blank parts when the
		// range ended at the current time.
		Map<String, String> lastRow = new HashMap<String, String>();
		lastRow.put("date", soldYear.getText().toString() + "-" +
					soldMonth.getText().toString() + "-" +
					soldDay.getText().toString());
		lastRow.put("price", QuoteUtils.formatCurrencyValue(soldPrice));
		lastRow.put("div", "0.00|0.00");
		lastRow.put("shares", QuoteUtils.formatCurrencyValue(soldCost));
		lastRow.put("total", QuoteUtils.formatCurrencyValue(soldTotal));

		data.add(lastRow);

		// Keys and view ids pair up by position, mapping date, price, div, shares and total to
		// text1 through text5.
		ThemedRowAdapter quotes_adapter = new ThemedRowAdapter(
		this, data, R.layout.row_five_text_even,
		new String[] {"date", "price", "div", "shares", "total"},
		new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5});

		listView.setAdapter(quotes_adapter);

		// ── Calculate financial metrics ──

		double gain = soldTotal - totalCost;
		// Both the gain and its percentage are measured against price times shares. A purchase
		// price of zero makes totalCost zero, so the percentage and annualized figures come out
		// infinite or NaN.
		double gainPercent = gain / totalCost * 100;

		boolean gainPositive = gain > 0;

		// Holding period and annualized return
		Calendar buyCal = ThemeHelper.parseCalendar(
				purchaseYear.getText().toString() + "-" +
				purchaseMonth.getText().toString() + "-" +
				purchaseDay.getText().toString(), "yyyy-MM-dd");
		Calendar sellCal = ThemeHelper.parseCalendar(
				soldYear.getText().toString() + "-" +
				soldMonth.getText().toString() + "-" +
				soldDay.getText().toString(), "yyyy-MM-dd");

		int year2 = sellCal.get(Calendar.YEAR);
		int month2 = sellCal.get(Calendar.MONTH) + 1;
		int day2 = sellCal.get(Calendar.DAY_OF_MONTH);
		int year1 = buyCal.get(Calendar.YEAR);
		int month1 = buyCal.get(Calendar.MONTH) + 1;
		int day1 = buyCal.get(Calendar.DAY_OF_MONTH);
		// Whole calendar months between the dates. Buying on 2020-03-20 and selling on 2021-05-10
		// gives 14 months, but day 10 < 20 makes it 13. cal3 becomes 2021-04-20, so days = 20 and
		// the label reads "1y 1m 20d".
		int months = year2 * 12 + month2 - year1 * 12 - month1;
		int days = day2 - day1;

		if (day2 < day1) {
			months -= 1;
			Calendar cal3 = Calendar.getInstance();
			cal3.setTime(sellCal.getTime());
			// Calendar.add(MONTH) pins the day to the end of a shorter month, so a purchase on the
			// 31st counts from the 30th when the previous month has 30 days.
			cal3.set(Calendar.DAY_OF_MONTH, day1);
			cal3.add(Calendar.MONTH, -1);
			// Whole days from one month before the sale, on the purchase day-of-month, up to the
			// sale, rounded so that an hour lost to daylight saving does not drop a day.
			days = (int) Math.round((sellCal.getTimeInMillis() - cal3.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
		}

		// Leading zero units are dropped from the label, so 0 years, 0 months and 12 days shows as
		// "12d".
		int year3 = months / 12;
		int month3 = months % 12;
		String periodEquivalent = year3 + "y " + month3 + "m " + days + "d";
		if (year3 == 0) periodEquivalent = month3 + "m " + days + "d";
		if (year3 == 0 && month3 == 0) periodEquivalent = days + "d";

		double year = year3;
		double month = month3;
		double day = days;
		// Holding period in years. For 1y 1m 25d: (365 + 30.4 + 25) / 365 ≈ 1.15.
		double period = (year * 365) + (month * 365 / 12) + day;
		period = period / 365;
		// Compound annual growth: the ratio of final value to cost, raised to 1/years, minus one.
		// For 2550 against 2500 over 1.15 years the result is about 1.74%. A zero-day period makes
		// the exponent infinite.
		double diff = Math.pow(soldTotal / totalCost, 1 / period);
		double realAnnualizedReturn = (diff - 1) * 100;

		TextView endOfHoldingValue = findViewById(R.id.currentValueResult);
		TextView totalGain = findViewById(R.id.totalGainResult);
		TextView totGainPercentRet = findViewById(R.id.totalGainPercentResult);
		TextView annualizedResult = findViewById(R.id.annualizedReturnResult);
		TextView holdingResult = findViewById(R.id.holdingPeriodResult);

		endOfHoldingValue.setText(QuoteUtils.formatCurrencyValue(soldTotal));
		totalGain.setText(QuoteUtils.formatCurrencyValue(gain));
		totGainPercentRet.setText(QuoteUtils.formatCurrencyValue(gainPercent) + "%");
		annualizedResult.setText(QuoteUtils.formatCurrencyValue(realAnnualizedReturn) + "%");
		holdingResult.setText(periodEquivalent);

		// The accent colour is used only for a strictly positive gain; a zero gain or a loss shows
		// red.
		int gainColor = gainPositive ? StockQuote.accentColor : Color.RED;
		totalGain.setTextColor(gainColor);
		totGainPercentRet.setTextColor(gainColor);
		annualizedResult.setTextColor(gainColor);

		// The results container is made visible only when a calculation reaches the end.
		LinearLayout resultsTable = findViewById(R.id.results);
		resultsTable.setVisibility(View.VISIBLE);
	}

	/**
	 * Lowers the day field to the last day of the typed month, using ThemeHelper.isLeapYear for
	 * February. Blank parts are read with today's values as fallbacks, and a too-low day is never
	 * raised.
	 */
	private void clampDay(EditText yearEt, EditText monthEt, EditText dayEt) {
		Calendar today = Calendar.getInstance();
		int year = ThemeHelper.parseIntWithFallback(yearEt.getText().toString(), today.get(Calendar.YEAR));
		int month = ThemeHelper.parseIntWithFallback(monthEt.getText().toString(), today.get(Calendar.MONTH) + 1);
		int day = ThemeHelper.parseIntWithFallback(dayEt.getText().toString(), today.get(Calendar.DAY_OF_MONTH));
		if (day > 30 && (month == 4 || month == 6 || month == 9 || month == 11)) {
			dayEt.setText("30");
		}
		if (day > 31 && (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)) {
			dayEt.setText("31");
		}
		if (month == 2) {
			if (ThemeHelper.isLeapYear(year) && day > 29) dayEt.setText("29");
			if (!ThemeHelper.isLeapYear(year) && day > 28) dayEt.setText("28");
		}
	}

	/**
	 * Caps the month at 12 and turns "00" into "01". A lone "0" stays until focus loss pads it to
	 * "00", which this then rewrites to "01".
	 */
	private void clampMonth(EditText monthEt) {
		Calendar today = Calendar.getInstance();
		int month = ThemeHelper.parseIntWithFallback(monthEt.getText().toString(), today.get(Calendar.MONTH) + 1);
		if (month > 12) monthEt.setText("12");
		if ("00".equals(monthEt.getText().toString())) {
			monthEt.setText("01");
		}
	}

	/**
	 * Caps the year at the current year; the lower bound of 1970 is applied only on focus loss.
	 */
	private void clampYear(EditText yearEt) {
		Calendar today = Calendar.getInstance();
		int year = ThemeHelper.parseIntWithFallback(yearEt.getText().toString(), today.get(Calendar.YEAR));
		if (year > today.get(Calendar.YEAR)) {
			yearEt.setText("" + today.get(Calendar.YEAR));
		}
	}

	/**
	 * Reassigns every view field and adds listeners to the views just inflated, so it runs again
	 * after each setContentView.
	 */
	private void bindViews() {
		final TextInputLayout stockSymbolLayout = findViewById(R.id.stockSymbolLayout);
		symbolInput = findViewById(R.id.symbolInput);

		// Picking a suggestion writes the symbol, moves the cursor to its end, shows the name as
		// the field hint and hides the keyboard. The setText here also triggers the search watcher
		// below.
		symbolInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> result = (Map<String, String>)
					parent.getItemAtPosition(position);
				String symbol = result.get("symbol");
				symbolInput.setText(symbol);
				symbolInput.setSelection(symbol.length());
				stockSymbolLayout.setHint(result.get("name"));
				InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
			}
		});

		symbolInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every change, including programmatic setText, starts a new SymbolSearchTask with
				// the whole current text.
				new SymbolSearchTask(s.toString(), symbolInput, symbolResults)
					.execute(context);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		purchasePriceInput = findViewById(R.id.purchasedPriceInput);
		sharesInput = findViewById(R.id.sharesPurchasedInput);

		// Each field gets the shared thousands watcher plus allTextWatcher, which recomputes the
		// cost label as shares × price on every change.
		purchasePriceInput.addTextChangedListener(ThemeHelper.thousandsWatcher);
		sharesInput.addTextChangedListener(ThemeHelper.thousandsWatcher);

		final TextView costBaseLabel = findViewById(R.id.costBaseLabel);

		TextWatcher allTextWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) { }

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				double shares = QuoteUtils.parseDoubleSafe(
					sharesInput.getText().toString());
				double purchasePrice = QuoteUtils.parseDoubleSafe(
					purchasePriceInput.getText().toString());

				double cost = shares * purchasePrice;
				costBaseLabel.setText(QuoteUtils.formatCurrencyValue(cost));

			}
		};

		purchasePriceInput.addTextChangedListener(allTextWatcher);
		sharesInput.addTextChangedListener(allTextWatcher);

		soldPriceInput = findViewById(R.id.soldPriceInput);
		purchaseYear = findViewById(R.id.purchaseYear);
		purchaseMonth = findViewById(R.id.purchaseMonth);
		purchaseDay = findViewById(R.id.purchaseDay);
		soldYear = findViewById(R.id.soldYear);
		soldMonth = findViewById(R.id.soldMonth);
		soldDay = findViewById(R.id.soldDay);

		todayLabel = findViewById(R.id.todayLabel);

		todayLabel.setPaintFlags(todayLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		todayLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTodayDate();
			}
		});
		// Sold date starts as today. It is filled before setupDateWatchers runs, so this first
		// fill is neither clamped nor auto-advanced.
		setTodayDate();

		dividendReinvest = findViewById(R.id.dividendReinvest);
		Button calc = findViewById(R.id.calc);
		Button reset = findViewById(R.id.reset);

		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				InputMethodManager imm = (InputMethodManager) getSystemService(
										 Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

				calculateReturn();
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset clears the form by restarting the activity rather than emptying fields.
				QuoteUtils.restartActivity(context);
			}
		});

		setupDateWatchers();

		listView = findViewById(R.id.listview);

		// Only an intent with fromWhere "QuoteDetails" pre-fills anything. The symbol, name hint
		// and sold price come from extras, and shares and cost come from portfolio preferences
		// keyed by the "title" extra. Any exception is printed and swallowed, which can leave the
		// form partly filled.
		try {
			String fromWhere = getIntent().getStringExtra("fromWhere");
			String symbol = getIntent().getStringExtra("symbol");
			String name = getIntent().getStringExtra("name");
			String price = getIntent().getStringExtra("price");

			if (fromWhere != null && "QuoteDetails".equalsIgnoreCase(fromWhere)) {
				symbolInput.setText(symbol);
				if (name != null) {
					stockSymbolLayout.setHint(name);
				}
				soldPriceInput.setText(price);

				String portfolioName = getIntent().getStringExtra("title");
				SharedPreferences mPrefs_ = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

				String shareString = mPrefs_.getString(portfolioName + "_STOCK_SHARES", "");
				String costString = mPrefs_.getString(portfolioName + "_STOCK_COST", "");

				Hashtable<String, String> share = QuoteUtils.parseSymbolValues(shareString);
				Hashtable<String, String> cost = QuoteUtils.parseSymbolValues(costString);

				if (share != null) {
					sharesInput.setText(share.get(symbol));
				}
				if (cost != null) {
					purchasePriceInput.setText(cost.get(symbol));
				}

				String key = "dividend-" + portfolioName + "-" + symbol + "-";
				String value = mPrefs_.getString(key + "original", null);

				// The purchase date comes from the first comma-separated entry of the stored
				// value, split on dashes into year, month and day. The date watchers are already
				// installed, so these setText calls are clamped and can move focus.
				if (value != null) {
					String[] pairs = value.split(",");
					String firstDate = pairs[0];
					if (!"".equals(firstDate)) {
						String[] dateParts = firstDate.split("-");
						if (firstDate.length() > 0) purchaseYear.setText(dateParts[0]);
						if (firstDate.length() > 1) purchaseMonth.setText(dateParts[1]);
						if (firstDate.length() > 2) purchaseDay.setText(dateParts[2]);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs three listener kinds on the six date fields: clamping on every change, padding on
	 * focus loss, and moving to the next field when full.
	 */
	private void setupDateWatchers() {
		// One watcher is shared by all six fields and re-clamps both dates after any change, so
		// editing one month can shorten either day.
		TextWatcher clampWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				clampYear(purchaseYear);
				clampYear(soldYear);
				clampMonth(purchaseMonth);
				clampMonth(soldMonth);
				clampDay(purchaseYear, purchaseMonth, purchaseDay);
				clampDay(soldYear, soldMonth, soldDay);
			}
		};
		purchaseYear.addTextChangedListener(clampWatcher);
		purchaseMonth.addTextChangedListener(clampWatcher);
		purchaseDay.addTextChangedListener(clampWatcher);
		soldYear.addTextChangedListener(clampWatcher);
		soldMonth.addTextChangedListener(clampWatcher);
		soldDay.addTextChangedListener(clampWatcher);

		// On focus loss, a year below 1970 becomes "1970" and a month or day below 10 gains a
		// leading zero, so "7" becomes "07". A month or day that does not parse uses fallback 1
		// and becomes "01".
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					EditText edit;
					String fix_value;
					if (v == purchaseYear || v == soldYear) {
						Calendar today = Calendar.getInstance();
						edit = (EditText) v;
						int value = ThemeHelper.parseIntWithFallback(edit.getText().toString(), today.get(Calendar.YEAR));
						if (value >= 1970) return;
						fix_value = "1970";
					} else {
						edit = (EditText) v;
						int value = ThemeHelper.parseIntWithFallback(edit.getText().toString(), 1);
						if (value >= 10) return;
						fix_value = "0" + value;
					}
					edit.setText(fix_value);
					edit.clearFocus();
				}
			}
		};
		purchaseYear.setOnFocusChangeListener(focusListener);
		purchaseMonth.setOnFocusChangeListener(focusListener);
		purchaseDay.setOnFocusChangeListener(focusListener);
		soldYear.setOnFocusChangeListener(focusListener);
		soldMonth.setOnFocusChangeListener(focusListener);
		soldDay.setOnFocusChangeListener(focusListener);

		// Each watcher gets its own field, the next field and a length of 4 for years or 2 for
		// months and days. The chains run year → month → day → price input.
		purchaseYear.addTextChangedListener(new AutoAdvanceWatcher(purchaseYear, purchaseMonth, 4));
		purchaseMonth.addTextChangedListener(new AutoAdvanceWatcher(purchaseMonth, purchaseDay, 2));
		purchaseDay.addTextChangedListener(new AutoAdvanceWatcher(purchaseDay, purchasePriceInput, 2));

		soldYear.addTextChangedListener(new AutoAdvanceWatcher(soldYear, soldMonth, 4));
		soldMonth.addTextChangedListener(new AutoAdvanceWatcher(soldMonth, soldDay, 2));
		soldDay.addTextChangedListener(new AutoAdvanceWatcher(soldDay, soldPriceInput, 2));
	}

	/**
	 * Writes today into the sold fields, zero-padding month and day to two digits.
	 */
	private void setTodayDate() {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DAY_OF_MONTH);

		soldYear.setText("" + year);
		soldMonth.setText(month < 10 ? "0" + month : "" + month);
		soldDay.setText(day < 10 ? "0" + day : "" + day);
	}

	/**
	 * Re-inflates the layout and rebinds everything; this re-reads the intent extras and resets
	 * the sold date to today, and values typed into the old views are not copied over.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.stock_dividend_calculator);
		bindViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ThemeHelper.applyWindowTheme(this, true);
		setTitle("Stock Dividend Return");
		setContentView(R.layout.stock_dividend_calculator);

		getWindow().setSoftInputMode(3);

		bindViews();
	}

	/**
	 * The home/up arrow behaves like the back button; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
