/*
 * Shows a currency converter: two spinners pick the source and target currency, an amount field
 * holds the value, and two text views show the forward and reverse conversion, with a WebView
 * chart of the pair below. A change of either spinner, or a tap on the swap icon, saves both
 * spinner positions to shared preferences, starts a ConversionTask that fetches the rate off the
 * UI thread, and reloads the chart. The fetched rate is cached in the rate field, so typing in the
 * amount field only reformats the results from that cached rate and does no new fetch. amountText
 * carries the typed amount from the UI thread to the background fetch.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class CurrencyConverterFragment extends Fragment{
	/**
	 * Amount snapshot that buildConversionText reads on the background thread; it is refreshed
	 * from amountInput on the UI thread before each task runs, in onPreExecute and in the
	 * listeners.
	 */
	private String               amountText    = "1";
	/**
	 * Reverse-direction text that buildConversionText writes and onPostExecute shows; it is reset
	 * to empty when the fetch throws.
	 */
	private String               reverseText   = "";
	private boolean              isLargeScreen = false;
	/**
	 * Round-tripped through the saved-instance Bundle under the key
	 * CurrencyConverterFragment:Content and restored in onCreate.
	 */
	private String               savedContent  = "???";
	/**
	 * Written on ConversionTask's background thread and read on the UI thread by
	 * updateResultViews; volatile makes the new value visible across the two threads. It stays 0.0
	 * until the first fetch assigns it.
	 */
	private volatile double        rate;
	private Spinner        fromSpinner, toSpinner;
	private EditText       amountInput;
	private TextView       convertedResult, reverseResult;
	private WebView        chartView;
	private ConversionTask conversionTask;

	public CurrencyConverterFragment() {
	}

	public static CurrencyConverterFragment newInstance(String s) {
		CurrencyConverterFragment f           = new CurrencyConverterFragment();
		return f;
	}

	/**
	 * The pattern gives exactly four decimals with US separators, so 1.5 becomes "1.5000" and
	 * 1.23456 becomes "1.2346". If formatting throws, the plain Double.toString form is returned
	 * instead.
	 */
	public static String formatRate(double rate) {
		String strRate = rate + "";
		try {
			DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			myFormatter.applyPattern("#.0000");
			strRate = myFormatter.format(rate);
		} catch (Exception ex) {
			return rate + "";
		}
		return strRate;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CurrencyConverterFragment:Content", savedContent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("CurrencyConverterFragment:Content")) {
				this.savedContent = savedInstanceState.getString("CurrencyConverterFragment:Content");
			}
		}
		// Masks out the size bits of screenLayout; large and xlarge screens get the taller chart
		// in loadChart.
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE || (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			isLargeScreen = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View   currencyConverterView = inflater.inflate(R.layout.currency_converter, null);
		String prefFile              = "MY_PORTFOLIO_TITLES";
		SharedPreferences settings = this.getActivity().getSharedPreferences(prefFile, 0);
		// The defaults 0 and 1 make a first run, with nothing saved yet, show two different
		// currencies.
		int              selectedFrom    = settings.getInt("FROM_CURRENCY", 0);
		int              selectedTo      = settings.getInt("TO_CURRENCY", 1);
		final ArrayAdapter<String> spinnerAdapter  = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, StockConstants.currencyNames);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromSpinner = currencyConverterView.findViewById(R.id.fromCurrencySpinner);
		fromSpinner.setAdapter(spinnerAdapter);
		fromSpinner.setSelection(selectedFrom);
		toSpinner = currencyConverterView.findViewById(R.id.ToCurrencySpinner);
		toSpinner.setAdapter(spinnerAdapter);
		toSpinner.setSelection(selectedTo);
		amountInput = currencyConverterView.findViewById(R.id.amountInput);
		amountInput.setText(amountText);
		// Text watchers run in the order they are added, so the ThemeHelper watcher sees each edit
		// before the recompute watcher below.
		amountInput.addTextChangedListener(ThemeHelper.thousandsWatcher);
		final TextWatcher mTextEditorWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Uses only the cached rate, so typing never starts a network fetch.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateResultViews();
			}

		};
		amountInput.addTextChangedListener(mTextEditorWatcher);
		ImageView switcher = currencyConverterView.findViewById(R.id.switcher);
		switcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(amountInput.getApplicationWindowToken(), 0);
				// The positions are saved already swapped, before the selections change, so the
				// stored pair matches what the spinners will show afterwards.
				SharedPreferences.Editor spEdit = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
				spEdit.putInt("TO_CURRENCY", fromSpinner.getSelectedItemPosition());
				spEdit.putInt("FROM_CURRENCY", toSpinner.getSelectedItemPosition());
				spEdit.commit();
				// swap the two selected currencies
				int temp = toSpinner.getSelectedItemPosition();
				int temp2 = fromSpinner.getSelectedItemPosition();
				fromSpinner.setSelection(temp);
				toSpinner.setSelection(temp2);
				amountText = amountInput.getText().toString();
				conversionTask = new ConversionTask();
				conversionTask.execute(CurrencyConverterFragment.this.getActivity());
				loadChart();
			}
		});
		// One editor is shared by both spinner listeners; each commit writes the pair the spinners
		// currently show.
		SharedPreferences.Editor prefEditor = settings.edit();
		fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				prefEditor.putInt("FROM_CURRENCY", fromSpinner.getSelectedItemPosition());
				prefEditor.putInt("TO_CURRENCY", toSpinner.getSelectedItemPosition());
				prefEditor.commit();
				amountText = amountInput.getText().toString();
				conversionTask = new ConversionTask();
				conversionTask.execute(CurrencyConverterFragment.this.getActivity());
				loadChart();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				prefEditor.putInt("FROM_CURRENCY", fromSpinner.getSelectedItemPosition());
				prefEditor.putInt("TO_CURRENCY", toSpinner.getSelectedItemPosition());
				prefEditor.commit();
				amountText = amountInput.getText().toString();
				conversionTask = new ConversionTask();
				conversionTask.execute(CurrencyConverterFragment.this.getActivity());
				loadChart();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		convertedResult = currencyConverterView.findViewById(R.id.converterResult);
		convertedResult.setTextColor(StockQuote.themeMode == 0 ? Color.WHITE : Color.BLACK);
		reverseResult = currencyConverterView.findViewById(R.id.reverseResult);
		reverseResult.setTextColor(StockQuote.themeMode == 0 ? Color.WHITE : Color.BLACK);
		chartView = currencyConverterView.findViewById(R.id.exChart);
		WebSettings webSettings = chartView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Initial fetch and chart for the selections restored above. A new task object is created
		// for each trigger because an AsyncTask instance can be executed only once.
		conversionTask = new ConversionTask();
		conversionTask.execute(this.getActivity());
		loadChart();
		return currencyConverterView;
	}

	/**
	 * Builds the forward line "amount FROM = value TO" as the return value, and the reverse line
	 * into reverseText as a side effect, from a freshly fetched rate. Example: amount 2 at rate
	 * 1.5 gives formatRate values "3.0000" forward and "1.3333" reverse, before ThemeHelper's
	 * grouping pattern is applied.
	 */
	private String buildConversionText() {
		String result = "";
		try {
			// Each spinner item is split on ':' and the trimmed second part is taken as the code;
			// the two codes are concatenated, so USD and EUR are looked up as "USDEUR". Any
			// exception, such as an item without ':', lands in the catch, which clears reverseText
			// and leaves the result empty.
			rate = QuoteUtils.parseDoubleOrZero(ExchangeRateFetcher.fetchRate(fromSpinner.getSelectedItem().toString().split(":")[1].trim() + toSpinner.getSelectedItem().toString().split(":")[1].trim()));
			String amountString = amountText;
			Double amount = QuoteUtils.parseDoubleOrZero(amountString);
			String resultValue = formatRate(amount * rate);
			result = amountString + " " + currencyCode(fromSpinner.getSelectedItem().toString());
			result += " = ";
			result += ThemeHelper.formatWithPattern(resultValue, "#,###.####") + " " + currencyCode(toSpinner.getSelectedItem().toString());
			String reverseResultValue = formatRate(amount / rate);
			reverseText = amountString + " " + currencyCode(toSpinner.getSelectedItem().toString());
			reverseText += " = ";
			reverseText += ThemeHelper.formatWithPattern(reverseResultValue, "#,###.####") + " " + currencyCode(fromSpinner.getSelectedItem().toString());
		} catch (Exception e) {
			reverseText = "";
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Recomputes both result lines on the UI thread from the current field text and the cached
	 * rate; an empty field clears both views and returns an empty string. The reverse line reads
	 * the same amount as a value in the target currency, so 10 at rate 0.5 gives 5.0000 forward
	 * and 20.0000 reverse before grouping.
	 */
	private String updateResultViews() {
		String resultText = "";
		try {
			String amount = amountInput.getText().toString();
			if ("".equals(amount)) {
				if (convertedResult != null) {
					convertedResult.setText(null);
				}
				if (reverseResult != null) {
					reverseResult.setText(null);
				}
				return "";
			}
			Double amountVal = QuoteUtils.parseDoubleOrZero(amount);
			String resultValue = formatRate(amountVal * rate);
			resultText = amount + " " + currencyCode(fromSpinner.getSelectedItem().toString());
			resultText += " = ";
			resultText += ThemeHelper.formatWithPattern(resultValue, "#,###.####") + " " + currencyCode(toSpinner.getSelectedItem().toString());
			convertedResult.setText(resultText);
			String reverseResultValue = formatRate(amountVal / rate);
			String reverseDisplay = amount + " " + currencyCode(toSpinner.getSelectedItem().toString());
			reverseDisplay += " = ";
			reverseDisplay += ThemeHelper.formatWithPattern(reverseResultValue, "#,###.####") + " " + currencyCode(fromSpinner.getSelectedItem().toString());
			reverseResult.setText(reverseDisplay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultText;
	}

	/**
	 * "".endsWith(symbol) is true only for an empty symbol, which is returned unchanged. Otherwise
	 * the part after the first ':' is returned untrimmed, unlike the trimmed lookup in
	 * buildConversionText; a symbol without ':' throws ArrayIndexOutOfBoundsException, which both
	 * callers catch.
	 */
	public static String currencyCode(String symbol) {
		if (symbol == null || "".endsWith(symbol)) return symbol;
		return symbol.split(":")[1];
	}

	private void loadChart() {
		String contents = QuoteUtils.readAsset(this.getActivity(), "chart.html");
		DisplayMetrics dm = this.getActivity().getResources().getDisplayMetrics();
		// adapt the chart template's size, options and currency pair
		contents = contents.replace("400", "" + (int) ((((float) dm.widthPixels / dm.density))-15));
		contents = contents.replace("false", "true");
		// The height becomes 500 on large screens and 200 otherwise.
		contents = contents.replace("320", isLargeScreen ? "500" : "200");
		// Same code extraction as buildConversionText, so the chart shows the same pair that was
		// fetched.
		contents = contents.replace("USDEUR", fromSpinner.getSelectedItem().toString().split(":")[1].trim() + toSpinner.getSelectedItem().toString().split(":")[1].trim());
		chartView.loadDataWithBaseURL("file:///", contents, "text/html", "utf-8", "");
	}


	/**
	 * Fetch lifecycle: onPreExecute on the UI thread snapshots the amount and shows Loading...,
	 * doInBackground fetches through buildConversionText, and onPostExecute on the UI thread shows
	 * both lines.
	 */
	protected class ConversionTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... params) {
			return buildConversionText();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				convertedResult.setText(result);
				if (reverseResult != null) {
					reverseResult.setText(reverseText);
				}
				// A non-empty result means the fetch succeeded; re-rendering from the live field
				// shows digits typed while loading. An empty result leaves the views as they were
				// just set.
				if (!"".equals(result)) {
					updateResultViews();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			amountText = amountInput.getText().toString();
			convertedResult.setText("Loading...");
			if (reverseResult != null) {
				reverseResult.setText(null);
			}
		}
	}
}
