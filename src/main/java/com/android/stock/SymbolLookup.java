/*
 * Searches a remote finance service for ticker symbols that match the typed text, lists the hits,
 * and lets the user open a quote or add the symbol to a saved portfolio. search() reads the field
 * and downloads JSON on a background thread into a copy of the result list. It then posts back to
 * the main thread, where the shared results list is swapped and updateUiTask refreshes the adapter
 * and closes the progress dialog. parseSearchResults turns the JSON's quotes array into the maps
 * the adapter binds. Tapping a row opens a dialog whose two buttons lead to openQuoteDetails or
 * addSymbolToPortfolio, both keyed by the portfolio title from the launching intent.
 */
package com.android.stock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymbolLookup extends Activity {

	SimpleAdapter adapter;
	
	ListView listView;

	EditText searchField;
	
	String portfolioTitle;
	
	String query;
	
	Context context = this;

	/**
	 * Backing list of the adapter; it is changed only inside the runnable that search() posts to
	 * the main thread, so notifyDataSetChanged always sees a complete list.
	 */
	List<Map<String, String>> results = new ArrayList<Map<String, String>>();
	
	private ProgressDialog progressDialog;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the search thread run on the UI thread.
	 */
	final Handler handler = new Handler();

	/**
	 * Runs once new results are in place: it empties the field, shows the last query as the hint,
	 * refreshes the list, scrolls to the top and dismisses the dialog if one was shown.
	 */
	final Runnable updateUiTask = new Runnable() {
		public void run() {
			searchField.setText("");
			searchField.setHint(query);
			adapter.notifyDataSetChanged();
			listView.setSelectionAfterHeaderView();
			if (progressDialog != null) progressDialog.dismiss();
 		}
	};
	
	/**
	 * Appends the upper-cased symbol to the portfolio's comma-separated list stored under the
	 * title plus "_symbols", using the built-in seven symbols when nothing is saved yet; for
	 * example, saved "MSFT,IBM" plus "aapl" gives "MSFT,IBM,AAPL" before normalizeSymbols runs.
	 */
	private void addSymbolToPortfolio(String symbol) {
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES",Context.MODE_PRIVATE);
		String symbols = prefs.getString(portfolioTitle + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
		symbols += "," + symbol.toUpperCase();
		symbols = QuoteUtils.normalizeSymbols(symbols, "US");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(portfolioTitle + "_symbols", symbols);
		// commit() writes synchronously, so StockQuote reads the updated list when it starts.
		editor.commit();
		// When opened from the quote details screen, a new StockQuote is started; otherwise the
		// title goes back to the caller through setResult and this screen closes.
		if ("QuoteDetails".equals(getIntent().getStringExtra("fromWhere"))) {
			Intent intent = new Intent(SymbolLookup.this, StockQuote.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", portfolioTitle);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(SymbolLookup.this, StockQuote.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", portfolioTitle);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish(); // This will close the activity.Finish() must be called
						// so control ends up back in the caller.
		}
	}

	private void openQuoteDetails(String symbol) {
		Intent intent = new Intent(SymbolLookup.this, QuoteDetailsOld.class);
		Bundle bundle = new Bundle();
		bundle.putString("symbol", symbol);
		bundle.putString("title", portfolioTitle);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reads the portfolio title and an optional prefilled symbol from the intent, wires the
	 * buttons and list, then runs search() once, which makes no request unless a symbol was
	 * prefilled.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setTitle("Symbol Lookup");
		this.setContentView(R.layout.symbol_lookup);
		portfolioTitle = this.getIntent().getStringExtra("title");
		String symbol = this.getIntent().getStringExtra("symbol");
		searchField = (EditText) this.findViewById(R.id.keyWords);
		if (symbol != null && !"".equals(symbol)) searchField.setText(symbol);
		View clearButton = (ImageButton) this.findViewById(R.id.stock_clear);
		View searchButton = (ImageButton) this.findViewById(R.id.stock_search);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchField.setText(null);
 			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
  			}
		});
		listView = (ListView) this.findViewById(R.id.lookupList);
		// The symbol, typeDisp, exchDisp and name values of each result map fill text1 to text4 of
		// a row, in that order.
		adapter = new SimpleAdapter(context, results, R.layout.symbol_lookup_row, new String[] { "symbol","typeDisp", "exchDisp", "name" }, new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 });
		listView.setAdapter(adapter);
		search();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is one of the maps built by parseSearchResults.
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
				final String symbol = (String) map.get("symbol");
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						openQuoteDetails(symbol);
					}
				};
				DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						addSymbolToPortfolio(symbol);
					}
				};
				QuoteUtils.createDialog(context, null, symbol, android.R.drawable.ic_dialog_info, "Get quote details or add the quote to the selected portfolio.", "Quote", listener, "Add", listener2).show();
			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Fills list from a JSON object whose "quotes" array holds one object per hit; exchDisp is
	 * taken from "exchange" and name from "shortname". Null or empty input returns list untouched.
	 * The list is cleared only after "quotes" is found, so a response that fails to parse keeps
	 * the old entries, while an exception inside the loop is printed and swallowed and can leave
	 * the list partly filled.
	 */
	public static List<Map<String, String>> parseSearchResults(String jsonData, List<Map<String, String>> list, boolean autoComplete) {
		if (jsonData != null && !"".equals(jsonData)) {
			try {
				JSONObject json = new JSONObject(jsonData);
				JSONArray resultSet = json.getJSONArray("quotes");
				list.clear();
				for (int i = 0; i < resultSet.length(); i++) {
					JSONObject result = (JSONObject) resultSet.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("symbol", QuoteUtils.optString(result, "symbol"));
					map.put("typeDisp", QuoteUtils.optString(result, "typeDisp"));
					map.put("exchDisp", QuoteUtils.optString(result, "exchange"));
					map.put("name", QuoteUtils.optString(result, "shortname"));
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
 			}
		}
		return list;
	}

	/**
	 * A blank or whitespace-only field returns at once, with no dialog and no request.
	 */
	public void search() {
 		this.query = searchField.getText().toString().trim();
		if (this.query != null && !"".equals(this.query)) {
			String encodedQuery;
			try {
				// Example: "apple inc" encodes to "apple+inc"; the catch gives the same space
				// handling if UTF-8 encoding were unavailable.
				encodedQuery = URLEncoder.encode(this.query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedQuery = this.query.replaceAll(" ", "+");
			}
			final String requestQuery = encodedQuery;
			// The thread fills this copy rather than results, so the adapter's list is never
			// modified off the main thread.
			final List<Map<String, String>> pending = new ArrayList<Map<String, String>>(results);
			// After encoding, the stored query gets "+" in place of spaces, and this form becomes
			// the field's hint in updateUiTask.
			this.query = this.query.replaceAll(" ", "+");
			// Indeterminate and cancelable; updateUiTask dismisses it when the results arrive.
			progressDialog = ProgressDialog.show(context, null,"Loading...", true, true);
			Thread thread = new Thread() {
				public void run() {
					String jsonData = QuoteUtils.downloadUrlAsBrowser("https://query2.finance.yahoo.com/v1/finance/search?q=" + requestQuery);
					SymbolLookup.parseSearchResults(jsonData, pending, false);
					// The swap into results and the UI refresh run on the main thread through
					// handler.
					handler.post(new Runnable() {
						public void run() {
							results.clear();
							results.addAll(pending);
							updateUiTask.run();
						}
					});
 				}
			};
			thread.start();
 		}
	}
 }
