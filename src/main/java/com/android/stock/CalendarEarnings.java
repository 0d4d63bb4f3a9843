/*
 * Shows an earnings calendar in a list. onCreate fills a spinner with Date, Symbol and the saved
 * portfolio names, sets today's date and starts an EarningsFetchTask. That task scrapes rows with
 * loadEarningsRows in the background, then on the main thread appends them to the shared
 * earningsRows, builds the list adapter and wires the search button. When the first page returns
 * exactly 100 rows, an EarningsPagesTask fetches later offsets into the same list. A new date runs
 * the search click, which cancels paging, clears earningsRows and fetches again; Symbol and
 * portfolio modes open CalendarEarningsNew instead.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CalendarEarnings extends AppCompatActivity {

	private int year;
	private int month;
	private int day;
	private static final int DATE_DIALOG_ID = 0;
	private Spinner spinner;
	private Button dateButton;
	private Button searchButton;
	private EditText stockInput;
	private Context activityContext = CalendarEarnings.this;
	/**
	 * Backing list for every adapter built in onPostExecute; tasks add to it only from
	 * onPostExecute, and a date search clears it.
	 */
	List<Map<String,String>> earningsRows = new ArrayList<Map<String,String>>();
	/**
	 * Latest paging task, kept so that a new date search can cancel it.
	 */
	private EarningsPagesTask pagesTask;

	/**
	 * Fetches the page with Jsoup, keeps only tables whose text contains "EPS Estimate", and turns
	 * each row that has td cells into a map keyed by column position. Rows with no td cells, such
	 * as th-only header rows, are skipped. Returns how many maps were added; on any exception it
	 * prints it and returns the count reached so far, possibly 0.
	 */
	@SuppressLint("NewApi")
	public static int loadEarningsRows(String url,
			List<Map<String, String>> earningRows) {
		// A permit-all policy lets the network call run on whichever thread calls this, including
		// the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		int size = 0;
		try {
			Document doc = Jsoup.connect(url)
					.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
					.get();
			Elements tables = doc.getElementsByTag("table");

			for (Element table : tables) {
				if (table == null) {
					continue;
				}
				if (!table.text().contains("EPS Estimate")) {
					continue;
				}

				for (Element tr : table.getElementsByTag("tr")) {

					Elements elements = tr.getElementsByTag("td");

					if (elements.size() == 0)
						continue;
					String ents[] = new String[elements.size()];
					int i = 0;
					for (Element element : elements) {
						// Empty cells are kept as empty strings, so each value stays under its
						// own key.
						ents[i] = element.text();
						i++;

					}
					// symbol,Company,Earnings Call Time,EPS Estimate,Reported
					// EPS,Surprise(%)
					Map<String, String> map = new HashMap<String, String>();
					// Uses the full cell count; every cell, including an empty one, fills its
					// own slot.
					i = ents.length;
					if (i == 0)
						continue;
					// A short row leaves later keys absent; for example, 4 cells give symbol,
					// name, time and eps but no actual or surprise.
					if (i > 0) {
						map.put("symbol", ents[0]);
					}

					if (i > 1) {
						map.put("name", ents[1]);
					}
					if (i > 2) {
						map.put("time", ents[2]);
					}

					if (i > 3) {
						map.put("eps", ents[3]);
					}
					if (i > 4) {
						map.put("actual", ents[4]);
					}
					if (i > 5) {
						map.put("surprise", ents[5]);
					}
					// Counts rows from every matching table, so the caller's 100-row paging check
					// sees the page total.
					size = size + 1;
					earningRows.add(map);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;

	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {
			CalendarEarnings.this.year = year;
			CalendarEarnings.this.month = month;
			CalendarEarnings.this.day = day;
			applySelectedDate();
		}
	};

	/**
	 * Builds an unpadded year-month-day string, adding 1 because Calendar months start at 0,
	 * passes it through QuoteUtils.reformatDate and shows the result on dateButton. The button
	 * text is what the search URL uses, and the click then runs the date search.
	 */
	private void applySelectedDate() {
	    // Month is 0 based, add 1.
	    String fromDate = year + "-" + (month + 1) + "-" + day;
	    String tdate = QuoteUtils.reformatDate("yyyy-MM-dd", "yyyy-MM-dd", fromDate);
	    dateButton.setText(tdate);
	    searchButton.performClick();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Shows or hides the ad container for the new orientation before the framework handles the
		// change.
		AdManager.setAdLayoutVisible(CalendarEarnings.this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(CalendarEarnings.this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.calendar_earnings_list);
		setTitle("Earnings Calendar");

		spinner = (Spinner) findViewById(R.id.spinner);
		dateButton = (Button) findViewById(R.id.dateButton);
		searchButton = (Button) findViewById(R.id.searchButton);
		stockInput = (EditText) findViewById(R.id.stockInput);
		// Starts hidden; only Symbol mode shows it, while Date mode searches through the date
		// picker's performClick.
		searchButton.setVisibility(View.GONE);

		final SharedPreferences sf = this.getSharedPreferences("MY_PORTFOLIO_TITLES",
				Context.MODE_PRIVATE);

		String text = sf.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
		// Create the list adapter for the search mode spinner: date, symbol, then each portfolio
		String strArr[] = text.split(",");
		int n = strArr.length;

		// Two fixed entries come first, so positions 0 and 1 are the modes and any position above
		// 1 is a portfolio name.
		final String strArr2[] = new String[n + 2];
		strArr2[0] = "Date";
		strArr2[1] = "Symbol";

		for (int i = 0; i < n; i++) {
			strArr2[i + 2] = strArr[i];
		}

		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strArr2);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(aa);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				if (pos == 0) {
					stockInput.setVisibility(View.GONE);
					dateButton.setVisibility(View.VISIBLE);
				} else {
					dateButton.setVisibility(View.GONE);
					stockInput.setVisibility(View.VISIBLE);
					EditText mInput = stockInput;
					// A portfolio choice reads "<name>_symbols", falling back to a fixed symbol
					// list, and at once opens CalendarEarningsNew with those symbols, with the
					// keyboard kept hidden.
					if (pos > 1) {
						mInput.setVisibility(View.GONE);
						String s = strArr2[pos];
						String sStr = sf.getString(s + "_symbols",
								"GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
						stockInput.setText(sStr);
						Intent cData = new Intent(activityContext,
								CalendarEarningsNew.class);
						Bundle dataBundle = new Bundle();
						dataBundle.putString("symbol", sStr);
						cData.putExtras(dataBundle);
						activityContext.startActivity(cData);

						CalendarEarnings.this
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					} else {
						// Symbol mode starts with an empty input.
						mInput.setText(null);
					}
					if (pos == 1) {
						searchButton.setVisibility(View.VISIBLE);
					} else {
						searchButton.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// get the current date
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// Sets the button text for today; its performClick has no effect yet, because the search
		// listener is set only in onPostExecute.
		applySelectedDate();

		// add a click listener to the button
		dateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		// A symbol extra switches the spinner to Symbol mode and fills the input, but the first
		// fetch still uses the date URL, as in the other branch.
		String fromIntent = getIntent().getStringExtra("symbol");
		if (fromIntent != null) {
			spinner.setSelection(1);
			String nSymbol = fromIntent.toLowerCase();
			stockInput.setText(nSymbol);
			EarningsFetchTask ls = new EarningsFetchTask("http://finance.yahoo.com/calendar/earnings?day=" + dateButton.getText().toString(), null);
			ls.execute(CalendarEarnings.this);
		} else {
			String furl = "http://finance.yahoo.com/calendar/earnings?day=" + dateButton.getText().toString();

			EarningsFetchTask ls = new EarningsFetchTask(furl, null);
			ls.execute(CalendarEarnings.this);
		}

		AdManager.loadBannerAd(CalendarEarnings.this);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// If building the dialog from the stored date fields throws, it falls back to today's
		// date.
		switch (id) {
		case DATE_DIALOG_ID:
			try {
				return new DatePickerDialog(this, dateListener, year, month,
						day);
			} catch (Exception e) {
				Calendar c = Calendar.getInstance();
				return new DatePickerDialog(this, dateListener, c
						.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));

			}
		}
		return null;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the pages after the first into its own list. The loop starts at offset 100 and
	 * continues while a page returns at least 100 rows and i is at most 15, so it makes at most 15
	 * requests, at offsets 100 through 1500.
	 */
	protected class EarningsPagesTask extends AsyncTask<Context, Integer, String> {
		String url;
	
		List<Map<String, String>> earningRows = new ArrayList<Map<String, String>>();
		ThemedRowAdapter rowAdapter;

		EarningsPagesTask(String url, ThemedRowAdapter _adapter) {
			this.url = url;
			rowAdapter = _adapter;
		}

		@Override
		protected String doInBackground(Context... arg0) {
	
			int i = 1;
			int size = 0;
			
			do {
				// The base URL already holds "?day=", so size and offset are appended with "&".
				String bUrl = this.url + "&size=100&offset=" + i * 100;				
				size = loadEarningsRows(bUrl, earningRows);
				i = i + 1;
			}
			while (size >= 100 && i <= 15);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Runs on the main thread; a cancelled task skips onPostExecute, so its rows never
				// reach earningsRows.
				earningsRows.addAll(earningRows);
				this.rowAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}
	/**
	 * Fetches the first page for the current date, then builds the list, the header and the search
	 * handling.
	 */
	protected class EarningsFetchTask extends
			AsyncTask<Context, Integer, String> {
		ProgressDialog progressDialog;
		String url;
		String filter;
		int rowCount;
		List<Map<String, String>> fetchedRows = new ArrayList<Map<String, String>>();

		EarningsFetchTask(String url, String filter) {
			this.url = url;
			// The progress dialog is shown only for a null filter, and it is created in the
			// constructor, which callers run on the main thread before execute.
			if (filter == null) {
				progressDialog = ProgressDialog.show(activityContext, null,
						"Loading...", true, true);

			}
			this.filter = filter;
			Spinner spSpinner = spinner;
			int i = spSpinner.getSelectedItemPosition();

			// Date mode always fetches with a null filter, whatever was passed.
			if (i == 0)
				this.filter = null;
		}

		@Override
		protected String doInBackground(Context... arg0) {

			// Rows go into this task's own list and are added to earningsRows in onPostExecute.
			// The search click clears earningsRows before it starts a new task.
			rowCount = loadEarningsRows(this.url, fetchedRows);
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				earningsRows.addAll(fetchedRows);
				ListView listView = (ListView) findViewById(android.R.id.list);
				LayoutInflater mInflator = LayoutInflater
						.from(activityContext);
				View row = mInflator.inflate(R.layout.earning_header_row, null);
				// The header is added only while the list has none, so repeated fetches don't
				// stack headers.
				if (listView.getHeaderViewsCount() == 0) {
					listView.addHeaderView(row);
				}
				TextView tv1 = (TextView) row.findViewById(R.id.text1);
				tv1.setText("Symbol");
				TextView tv2 = (TextView) row.findViewById(R.id.text2);
				tv2.setText("Estimate");
				TextView tv3 = (TextView) row.findViewById(R.id.text3);
				tv3.setText("Reported");
				TextView tv4 = (TextView) row.findViewById(R.id.text4);
				tv4.setText("Surprise (%)");

				// Maps the six row keys to the six text views; the adapter reads earningsRows, so
				// later pages show up after notifyDataSetChanged.
				final ThemedRowAdapter sortedAdapter = new ThemedRowAdapter(activityContext, earningsRows,
							R.layout.cal_earning_row, new String[] { "symbol",
									"eps", "actual", "surprise", "name",
									"time" }, new int[] { R.id.text1,
									R.id.text2, R.id.text3, R.id.text4,
									R.id.text5, R.id.text6 });
				listView.setAdapter(sortedAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						Map<String, String> map = (Map<String, String>) adapterView
								.getItemAtPosition(position);

						// A header tap yields no map item, and rows with an empty symbol have no
						// detail page.
						if (map == null || "".equals(map.get("symbol")))
							return;

						Intent calendarData = new Intent(activityContext,
								QuoteDetailsOld.class);
						Bundle dataBundle = new Bundle();
						dataBundle.putString("symbol", map.get("symbol"));
						calendarData.putExtras(dataBundle);
						startActivity(calendarData);
					}
				});


				// The listener is set again after each fetch so that it refers to the newest
				// sortedAdapter.
				searchButton = (Button) findViewById(R.id.searchButton);

				searchButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Hide keyboard
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
						// Code here executes on main thread after user presses button
						String dateVal = dateButton.getText().toString();

						String furl = "http://finance.yahoo.com/calendar/earnings?day=" + dateVal;

						Spinner spSpinner = spinner;
						int i = spSpinner.getSelectedItemPosition();
						// Date mode stops any paging task, empties the shared list, refreshes the
						// view, then starts a fresh fetch.
						if (i == 0) {
							if (pagesTask != null)
								pagesTask.cancel(true);
							earningsRows.clear();
							sortedAdapter.notifyDataSetChanged();
							EarningsFetchTask ls = new EarningsFetchTask(furl,
									null);
							ls.execute(activityContext);
						} else {
							// Symbol mode lowercases the input and opens CalendarEarningsNew only
							// when it is non-empty.
							EditText mInput = stockInput;
							String s = mInput.getText().toString();
							s = s.toLowerCase();
							if(!s.equals("")){
								Intent cData = new Intent(activityContext, CalendarEarningsNew.class);
								Bundle dataBundle = new Bundle();
								dataBundle.putString("symbol", s);
								cData.putExtras(dataBundle);
								activityContext.startActivity(cData);
							}
						}
					}
				});

				if (this.progressDialog != null)
					this.progressDialog.dismiss();
				// A full first page means more rows may follow on later pages
				if(rowCount == 100){
					// Paging notifies this adapter; the task is stored so that a later date search
					// can cancel it.
					EarningsPagesTask ls = new EarningsPagesTask(url, sortedAdapter);
					pagesTask = ls;
					ls.execute(activityContext);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
