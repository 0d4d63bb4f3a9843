/*
 * Shows a list of model ETF portfolios, each a stored set of symbol,weight pairs, with weighted
 * returns over 1 day, 1, 3 and 6 months, 1, 3 and 5 years and year to date, plus annualized rates.
 * loadPortfolios reads the names and holdings from shared preferences, seeding five defaults when
 * none are stored, then clears the caches and binds SummaryAdapter. Each row with no cached
 * summary starts a PortfolioLoadTask. The task fetches quotes and monthly price history per symbol
 * in the background into historyBySymbol, which all portfolios share, then on the UI thread sums
 * the weighted per-symbol changes into summaryByPortfolio and appends a line to chartData. Header
 * clicks re-sort the rows from summaryByPortfolio, and a RESULT_OK return from the editor reloads
 * everything.
 */
package com.android.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RoboPortfolio extends AppCompatActivity {
	/**
	 * Read from the THEME_INT preference on every load, with 1 as the default. Value 1 picks the
	 * light row colors in getView and any other value picks the dark pair; being static, it is
	 * shared across instances.
	 */
	public static int theme = 0;

	private ListView	listView;

	/**
	 * Two alternating row backgrounds, indexed by position modulo 2. getView replaces the pair on
	 * every call to match theme.
	 */
	private static int rowColors[] = { Color.BLACK, 0xFF222222 };

	/**
	 * Direction state for sortBy: false means the next click keeps the order from
	 * sortKeysByValueDesc, and true means the next click reverses it.
	 */
	boolean	sortReversed		   = false;


	/**
	 * Per-symbol metrics keyed by symbol, filled by PortfolioLoadTask off the UI thread and shared
	 * across portfolios, so a symbol held by several portfolios is fetched once per load.
	 */
	HashMap<String, HashMap<String, String>> historyBySymbol	= new HashMap<String, HashMap<String, String>>();
	/**
	 * Weighted result per portfolio name, with keys 1d, 1m, 3m, 6m, 1y, 3y, 5y, ytd and name. A
	 * missing entry is what makes getView start a load task for that row.
	 */
	HashMap<String, HashMap<String, String>> summaryByPortfolio = new HashMap<String, HashMap<String, String>>();


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 is used both by the add menu item and by row clicks. Only a RESULT_OK
		// return reloads, which clears every cache and refetches all data.
		if (requestCode == 2 && Activity.RESULT_OK == resultCode)
		{
			loadPortfolios();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Passes the new orientation to AdManager before the superclass handles the change.
		AdManager.setAdLayoutVisible(RoboPortfolio.this, newConfig.orientation);

		super.onConfigurationChanged(newConfig);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ThemeHelper.applyWindowTheme(this, true);

		setContentView(R.layout.summary_fragment_pager_list);

		setTitle("Robo Portfolio");

		loadPortfolios();

	}

	/**
	 * One CSV line per portfolio whose load has finished, in completion order, handed to the chart
	 * screen; loadPortfolios resets it.
	 */
	ArrayList<String>			chartData = new ArrayList<String>();
	ArrayList<String>			portfolioNames = new ArrayList<String>();
	Context						context = this;
	/**
	 * Maps a portfolio name to its holding string of symbol,weight pairs joined by semicolons.
	 * loadPortfolios does not clear it, so names read again overwrite their old entries.
	 */
	HashMap<String, String>		portfolioHoldings = new HashMap<String, String>();


	private void loadPortfolios()
	{
		// Clearing both caches here makes every row start a new load task when the list is
		// rebound.
		historyBySymbol = new HashMap<String, HashMap<String, String>>();

		summaryByPortfolio = new HashMap<String, HashMap<String, String>>();

		SharedPreferences history = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

		theme = history.getInt("THEME_INT", 1);

		chartData = new ArrayList<String>();

		portfolioNames = new ArrayList<String>();

		// Comma-separated portfolio names; each name's holdings are stored under the key
		// ROBO_PORTFOLIO_ followed by the name.
		String portfolioString = history.getString("ROBO_PORTFOLIO", null);

		// first run: store the default portfolios
		if (portfolioString == null)
		{
			portfolioString = "Total Market,Total Bond,Aggresive,Moderate,Conservative";

			SharedPreferences.Editor prefsEditor = history.edit();

			prefsEditor.putString("ROBO_PORTFOLIO", "Total Market,Total Bond,Aggresive,Moderate,Conservative");

			prefsEditor.putString("ROBO_PORTFOLIO_Total Market", "VTI,100");

			prefsEditor.putString("ROBO_PORTFOLIO_Total Bond", "BND,100");

			prefsEditor.putString("ROBO_PORTFOLIO_Aggresive", "VV,20;VO,20;VB,20;VXUS,20;VWO,10;BIV,10");

			prefsEditor.putString("ROBO_PORTFOLIO_Moderate", "VV,20;VO,20;VB,10;VXUS,15;VWO,5;BIV,30");

			prefsEditor.putString("ROBO_PORTFOLIO_Conservative", "VV,25;VO,10;VB,10;VXUS,5;BIV,40;BSV,10");

			prefsEditor.commit();
		}

		// The header listeners below capture names, so every sort works from the full list of this
		// load and not from a previously sorted subset.
		final String names[] = portfolioString.split(",");

		for (int i = 0; i < names.length; i++)
		{
			portfolioNames.add(names[i]);

			String holdingString = history.getString("ROBO_PORTFOLIO_" + names[i], null);

			// A name with no stored holdings is still listed but gets no portfolioHoldings entry.
			if (holdingString != null)
			{
				portfolioHoldings.put(names[i], holdingString);
			}
		}

		listView = (ListView) findViewById(android.R.id.list);

		// Rows are backed by the name array; the adapter looks up holdings and summaries by name.
		SummaryAdapter summaryAdapter = new SummaryAdapter(this, R.layout.robo_summary_row, names);

		listView.setAdapter(summaryAdapter);

		listView.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.text1)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each header passes the summary key of the column it heads, and every click flips
				// sortReversed whichever header was clicked before.
				sortBy(names, "1d");
			}
		});

		((TextView) findViewById(R.id.text2)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortBy(names, "1m");
			}
		});

		((TextView) findViewById(R.id.text3)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortBy(names, "3m");
			}
		});

		((TextView) findViewById(R.id.text4)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortBy(names, "6m");
			}
		});

		((TextView) findViewById(R.id.text5)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortBy(names, "1y");
			}
		});

		((TextView) findViewById(R.id.text6)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortBy(names, "3y");
			}
		});

		((TextView) findViewById(R.id.text7)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortBy(names, "5y");
			}
		});

		((TextView) findViewById(R.id.ytd)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortBy(names, "ytd");
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Item ids 0, 1 and 2 select the branches of onOptionsItemSelected.
		menu.add(0, 2, 0, R.string.note).setIcon(R.drawable.ic_action_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 0, R.string.chart).setIcon(R.drawable.ic_bar)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, 0, 0, R.string.addSymbol).setIcon(R.drawable.ic_action_new)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
			{
				Intent intent = new Intent(this, RoboPortfolioList.class);

				// Request code 2 makes a RESULT_OK return trigger loadPortfolios.
				startActivityForResult(intent, 2);

				return true;
			}

			case 1:
			{
				Intent intent = new Intent(this, ChartNewMarketSummary.class);

				Bundle bundle = new Bundle();

				// titles and nameList carry all portfolio names, while myData holds lines only for
				// portfolios whose load has finished, so the two can differ in length and order.
				bundle.putStringArray("titles", portfolioNames.toArray(new String[portfolioNames.size()]));

				bundle.putString("title", "ETF Portfolio");

				bundle.putStringArrayList("myData", chartData);

				bundle.putStringArrayList("nameList", portfolioNames);

				bundle.putString("fromWhere", "robo");

				intent.putExtras(bundle);

				startActivity(intent);

				return true;
			}

			case 2:
			{
				new AlertDialog.Builder(this).setTitle(R.string.note).setMessage(
						"1. Monthly and Yearly performance are " +
								"calculated based on the recent month-end and month-start prices.\n" +
								"2. Click column title to sort and " +
								"click again to sort reversely.")
						.setPositiveButton("OK", null).show();
				return true;
			}

			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds one row per portfolio name. It shows the cached summary when summaryByPortfolio has
	 * one; otherwise it starts a PortfolioLoadTask that fills the row when done.
	 */
	public class SummaryAdapter extends ArrayAdapter<String>
	{
		private int rowLayout;
		private LayoutInflater inflater;
		private Context		   context;
		/**
		 * Holds portfolio names, not ticker symbols; sortBy passes a sorted subset.
		 */
		private String		   symbols[];

		public SummaryAdapter(Context context, int rowLayout, String[] objects)
		{
			super(context, rowLayout, objects);

			this.rowLayout = rowLayout;

			this.inflater = LayoutInflater.from(context);

			this.context = context;

			symbols = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(rowLayout, null);
			}

			// The tag records which portfolio this possibly recycled view now shows, and
			// PortfolioLoadTask compares it before writing into the view.
			convertView.setTag(symbols[position]);

			TextView color = (TextView) convertView.findViewById(R.id.text1);
			TextView symbol = (TextView) convertView.findViewById(R.id.text2);
			TextView holding = (TextView) convertView.findViewById(R.id.text3);
			TextView shares = (TextView) convertView.findViewById(R.id.text4);
			TextView currentPriceText = (TextView) convertView.findViewById(R.id.text5);
			TextView currentValueText = (TextView) convertView.findViewById(R.id.text6);
			TextView gainText = (TextView) convertView.findViewById(R.id.text7);
			TextView valueiewPercentText = (TextView) convertView.findViewById(R.id.text8);
			TextView dayGainText = (TextView) convertView.findViewById(R.id.ytd);
			TextView text11 = (TextView) convertView.findViewById(R.id.text11);
			TextView text12 = (TextView) convertView.findViewById(R.id.text12);
			TextView text13 = (TextView) convertView.findViewById(R.id.text13);
			TextView text14 = (TextView) convertView.findViewById(R.id.text14);
			TextView text15 = (TextView) convertView.findViewById(R.id.text15);
			TextView text16 = (TextView) convertView.findViewById(R.id.text16);
			TextView text17 = (TextView) convertView.findViewById(R.id.text17);
			TextView ytd1 = (TextView) convertView.findViewById(R.id.ytd1);

			final String holdingString = portfolioHoldings.get(symbols[position]);

			// For example, Moderate's VV,20;VO,20;VB,10;VXUS,15;VWO,5;BIV,30 splits into six
			// pairs, and residentSymbols keeps VV, VO, VB, VXUS, VWO and BIV. A part without a
			// comma leaves a null slot.
			String tempSymbols[] = holdingString.split(";");

			String residentSymbols[] = new String[tempSymbols.length];

			for (int i = 0; i < tempSymbols.length; i++)
			{
				String tempSymbol[] = tempSymbols[i].split(",");

				if (tempSymbol.length > 1)
				{
					residentSymbols[i] = tempSymbol[0];
				}
			}


			HashMap<String, String> summaryMap = summaryByPortfolio.get(symbols[position]);


			if (summaryMap == null)
			{
				// A new task starts each time a row without a summary is bound, so scrolling can
				// start several tasks for one portfolio. firstSummary in onPostExecute keeps
				// chartData to one line per portfolio.
				new PortfolioLoadTask(position, convertView, residentSymbols, symbols[position])
						.execute(context);
			}
			else
			{
				String dayChange = summaryMap.get("1d");
				// Strips any percent sign before toCurrencyPlain formats the day change.
				dayChange = dayChange.replace("%", "");

				setColoredText(color, QuoteUtils.toCurrencyPlain(dayChange));
				setColoredText(symbol, summaryMap.get("1m"));
				setColoredText(holding, summaryMap.get("3m"));
				setColoredText(shares, summaryMap.get("6m"));
				setColoredText(currentPriceText, summaryMap.get("1y"));
				setColoredText(currentValueText, summaryMap.get("3y"));
				setColoredText(gainText, summaryMap.get("5y"));
				setColoredText(dayGainText, summaryMap.get("ytd"));
				valueiewPercentText.setText(summaryMap.get("name"));
				text11.setText("annual%");
				// The second row of cells shows annualized rates. annualize takes the period
				// length in years, so 1m uses 1/12, and 1y is shown as is because a one-year rate
				// is already annual.
				setColoredText(text12, annualize(summaryMap.get("1m"), 1.0 / 12));
				setColoredText(text13, annualize(summaryMap.get("3m"), 3.0 / 12));
				setColoredText(text14, annualize(summaryMap.get("6m"), 6.0 / 12));
				setColoredText(text15, summaryMap.get("1y"));
				setColoredText(text16, annualize(summaryMap.get("3y"), 3));
				setColoredText(text17, annualize(summaryMap.get("5y"), 5));
				int dayofYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				// Year to date counts as dayOfYear/365 of a year. On day 73 that is 0.2 years, so
				// a 2% ytd return annualizes to 1.02^5 - 1, about 10.4%.
				setColoredText(ytd1, annualize(summaryMap.get("ytd"), dayofYear / 365.0));
			}


			if (theme == 1)
				rowColors = new int[] { Color.WHITE, 0x1848ADFF };
			else
				rowColors = new int[] { Color.BLACK, 0xFF222222 };

			convertView.setBackgroundColor(rowColors[position % rowColors.length]);


			LinearLayout holdingLayout = (LinearLayout) convertView.findViewById(R.id.topLayout);

			holdingLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Opens the editor for the tapped portfolio with request code 2, so a
					// RESULT_OK return reloads this list.
					Intent intent = new Intent(RoboPortfolio.this.context, RoboPortfolioList.class);

					Bundle bundle = new Bundle();

					bundle.putString("portfolio", symbols[position]);

					intent.putExtras(bundle);

					startActivityForResult(intent, 2);
				}
			});

			return convertView;
		}


		/**
		 * Loads metrics for one portfolio's symbols. doInBackground fills historyBySymbol and
		 * returns null on an exception or an empty string otherwise; onPostExecute combines the
		 * metrics only for a non-null result.
		 */
		protected class PortfolioLoadTask extends AsyncTask<Context, Integer, String>
		{
			int		position;
			View	convertView;
			String	symbols[];
			String	portfolioName;

			PortfolioLoadTask(int position, View convertView, String symbols[], String portfolioName)
			{
				this.position = position;
				this.convertView = convertView;
				this.symbols = symbols;
				this.portfolioName = portfolioName;
			}

			@Override
			protected String doInBackground(Context... context)
			{
				try
				{
					// One quote request covers all symbols, and quotes.get(i) below takes the
					// parsed rows to be in the same order as symbols.
					String csvString = QuoteUtils.buildQuoteData(QuoteUtils.joinTrimmed(symbols, ","), "snl1c1p2", "US");

					List<String[]> quotes = QuoteUtils.parseCsvQuotes(csvString, "US");

					for (int i = 0; i < symbols.length; i++)
					{
						// symbol already loaded for another portfolio
						if (historyBySymbol.containsKey(symbols[i]))
							continue;

						HashMap<String, String> summaryMap = new HashMap<String, String>();

						// The range runs from the first day of the month five years back to the
						// fourth day of the current month, both at the current time of day and in
						// Unix seconds.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.DAY_OF_MONTH, 4);
						long endDate = cal.getTimeInMillis() / 1000;

						cal = Calendar.getInstance();
						cal.add(Calendar.YEAR, -5);
						cal.set(Calendar.DAY_OF_MONTH, 1);
						long startDate = cal.getTimeInMillis() / 1000;

						String history = "https://finance.yahoo.com/quote/" + symbols[i] + "/history?period1="
								+ startDate + "&period2=" + endDate
								+ "&interval=1mo&filter=history&frequency=1mo";

						List<String[]> data = new ArrayList<String[]>();

						// fetchQuotes appends parsed rows to data, and the chart API fallback
						// below is tried only when it added none.
						StockDataLoader.fetchQuotes(history, null, data, false);

						// fall back to the chart API when the history page gave no rows
						if (data.size() == 0)
							StockDataLoader.parseChartJson(
									"https://query1.finance.yahoo.com/v7/finance/chart/" + symbols[i]
											+ "?period1=" + startDate + "&period2=" + endDate
											+ "&interval=1mo&indicators=quote&includeTimestamps=true",
									data);

						// When quotes has fewer rows than symbols, the task stops here with a
						// non-null result. Symbols from this index on get no metrics, and
						// onPostExecute leaves them out of the sums.
						if (i >= quotes.size())
							return "";

						HashMap<String, String> metrics = buildMetrics(data, quotes.get(i));

						historyBySymbol.put(symbols[i], metrics);
					}

				}
				catch (Exception e1)
				{
					e1.printStackTrace();

					// null tells onPostExecute to skip the row update and the summary cache, so
					// the row stays blank until it is bound again and a new task runs.
					return null;
				}

				return "";
			}

			@Override
			protected void onPostExecute(String result)
			{
				try
				{

					super.onPostExecute(result);

					if (result == null)
						return;

					TextView color = (TextView) convertView.findViewById(R.id.text1);

					TextView symbol = (TextView) convertView.findViewById(R.id.text2);
					TextView holding = (TextView) convertView.findViewById(R.id.text3);
					TextView shares = (TextView) convertView.findViewById(R.id.text4);
					TextView currentPriceText = (TextView) convertView.findViewById(R.id.text5);
					TextView currentValueText = (TextView) convertView.findViewById(R.id.text6);
					TextView gainText = (TextView) convertView.findViewById(R.id.text7);
					TextView valueiewPercentText = (TextView) convertView.findViewById(R.id.text8);
					TextView dayGainText = (TextView) convertView.findViewById(R.id.ytd);
					TextView text11 = (TextView) convertView.findViewById(R.id.text11);
					TextView text12 = (TextView) convertView.findViewById(R.id.text12);
					TextView text13 = (TextView) convertView.findViewById(R.id.text13);
					TextView text14 = (TextView) convertView.findViewById(R.id.text14);
					TextView text15 = (TextView) convertView.findViewById(R.id.text15);
					TextView text16 = (TextView) convertView.findViewById(R.id.text16);
					TextView text17 = (TextView) convertView.findViewById(R.id.text17);
					TextView ytd1 = (TextView) convertView.findViewById(R.id.ytd1);

					// Weights are rebuilt from the holding string and keyed by symbol for the
					// weighted sum below.
					String holdingString = portfolioHoldings.get(portfolioName);

					String tempSymbols[] = holdingString.split(";");

					HashMap<String, String> weights = new HashMap<String, String>();

					for (int i = 0; i < tempSymbols.length; i++)
					{
						String tempSymbol[] = tempSymbols[i].split(",");

						if (tempSymbol.length > 1)
						{
							weights.put(tempSymbol[0], tempSymbol[1]);
						}
					}

					String dayChange = "";
					String m1 = "";
					String m3 = "";
					String m6 = "";
					String y1 = "";
					String y3 = "";
					String y5 = "";
					String ytd = "";

					// weighted sum of each holding's performance
					for (int i = 0; i < symbols.length; i++)
					{
						HashMap<String, String> metrics = historyBySymbol.get(symbols[i]);

						if (metrics != null)
						{
							// addPercentOf adds metric times weight over 100 to the running total.
							// With VV at 20 and a 1m change of 3, the step adds 0.6; a symbol
							// missing from historyBySymbol adds nothing.
							dayChange = addPercentOf(dayChange, metrics.get("1d"), weights.get(symbols[i]));
							m1 = addPercentOf(m1, metrics.get("1m"), weights.get(symbols[i]));
							m3 = addPercentOf(m3, metrics.get("3m"), weights.get(symbols[i]));
							m6 = addPercentOf(m6, metrics.get("6m"), weights.get(symbols[i]));
							y1 = addPercentOf(y1, metrics.get("1y"), weights.get(symbols[i]));
							y3 = addPercentOf(y3, metrics.get("3y"), weights.get(symbols[i]));
							y5 = addPercentOf(y5, metrics.get("5y"), weights.get(symbols[i]));
							ytd = addPercentOf(ytd, metrics.get("ytd"), weights.get(symbols[i]));
						}
					}

					HashMap<String, String> summaryMap = new HashMap<String, String>();

					summaryMap.put("1d", dayChange);
					summaryMap.put("1m", m1);
					summaryMap.put("3m", m3);
					summaryMap.put("6m", m6);
					summaryMap.put("1y", y1);
					summaryMap.put("3y", y3);
					summaryMap.put("5y", y5);
					summaryMap.put("ytd", ytd);
					summaryMap.put("name", portfolioName);

					// put returns null only the first time this portfolio gets a summary since the
					// last load, which keeps chartData to one line per portfolio.
					boolean firstSummary = summaryByPortfolio.put(portfolioName, summaryMap) == null;

					// the row view may now be showing another portfolio
					if (portfolioName.equals(convertView.getTag()))
					{
					setColoredText(color, summaryMap.get("1d"));
					setColoredText(symbol, summaryMap.get("1m"));
					setColoredText(holding, summaryMap.get("3m"));
					setColoredText(shares, summaryMap.get("6m"));
					setColoredText(currentPriceText, summaryMap.get("1y"));
					setColoredText(currentValueText, summaryMap.get("3y"));
					setColoredText(gainText, summaryMap.get("5y"));
					setColoredText(dayGainText, summaryMap.get("ytd"));
					valueiewPercentText.setText(summaryMap.get("name"));
					text11.setText("annual%");
					setColoredText(text12, annualize(summaryMap.get("1m"), 1.0 / 12));
					setColoredText(text13, annualize(summaryMap.get("3m"), 3.0 / 12));
					setColoredText(text14, annualize(summaryMap.get("6m"), 6.0 / 12));
					setColoredText(text15, summaryMap.get("1y"));
					setColoredText(text16, annualize(summaryMap.get("3y"), 3));
					setColoredText(text17, annualize(summaryMap.get("5y"), 5));
					int dayofYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
					setColoredText(ytd1, annualize(summaryMap.get("ytd"), dayofYear / 365.0));
					}

					// When the tenth row finishes, setting the selection to the last row scrolls
					// the list so later rows are bound and start their loads. When the last row
					// finishes, the list returns to the top.
					if (position == 9)
						listView.setSelection(getCount() - 1);

					if (position == getCount() - 1)
						listView.setSelection(0);

					// The chart line orders its fields as name, 1d, 1m, 3m, 6m, ytd, 1y, 3y, 5y,
					// with ytd before 1y unlike the row columns; toCsvNumber rounds each value.
					if (firstSummary && summaryMap.size() > 0)
					{
						String summary = portfolioName;
						summary += "," + toCsvNumber(summaryMap.get("1d"));
						summary += "," + toCsvNumber(summaryMap.get("1m"));
						summary += "," + toCsvNumber(summaryMap.get("3m"));
						summary += "," + toCsvNumber(summaryMap.get("6m"));
						summary += "," + toCsvNumber(summaryMap.get("ytd"));
						summary += "," + toCsvNumber(summaryMap.get("1y"));
						summary += "," + toCsvNumber(summaryMap.get("3y"));
						summary += "," + toCsvNumber(summaryMap.get("5y"));

						chartData.add(summary);

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Strips percent signs, parses the value and rounds it with round2, then turns the result into
	 * text for a chart line.
	 */
	public static String toCsvNumber(String value)
	{
		return "" + QuoteUtils.round2(QuoteUtils.parseDoubleOrZero(value.replace("%", "")));
	}

	// converts a total return over the given number of years into a yearly rate
	private String annualize(String value, double years)
	{
		// A null value yields an empty cell, and a parse failure is logged and also yields empty.
		if (value == null)
			return "";
		try
		{
			double rate = QuoteUtils.parseDoubleOrZero(value) / 100;

			// Inverts compounding as (1 + r)^(1/years) - 1. A 3y total of 33.1% gives 1.331^(1/3)
			// = 1.1, so 10%; a 1m change of 1% with years 1/12 gives 1.01^12 - 1, about 12.68%.
			double first = Math.pow((rate + 1), 1 / years);

			return QuoteUtils.formatDollars((first - 1) * 100 + "");
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return "";
		}
	}


	private String percentChange(String value1, String value2)
	{
		// A null or empty base comes from getRow's blank row when history is too short, so that
		// period shows blank.
		if (value2 == null || "".equals(value2))
			return "";
		try
		{
			double one = QuoteUtils.parseDoubleOrZero(value1);
			double two = QuoteUtils.parseDoubleOrZero(value2);

			// Percent change from value2 to value1: a current 110 against 100 gives (110 - 100) *
			// 100 / 100 = 10.
			return QuoteUtils.formatDollars((one - two) * 100 / two + "");
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return "";
		}
	}

	private String addPercentOf(String value1, String value2, String percentString)
	{
		// Adds value2 weighted by percentString percent to value1 and formats the sum with
		// formatCurrencyValue.
		return QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleOrZero(value1)
				+ QuoteUtils.parseDoubleOrZero(value2) * QuoteUtils.parseDoubleOrZero(percentString) / 100);
	}

	private String[] getRow(List<String[]> data, int index)
	{
		// An index past the end, as for the 60-month row of a fund with shorter history, yields a
		// row of seven nulls, which percentChange turns into a blank.
		if (index < data.size() && data.size() > 0)
			return data.get(index);

		return new String[7];
	}


	/**
	 * Rows in data are read newest first, one per month, so index n is taken as n months back; the
	 * five-year row is index 60 because index 0 is the current month. Column 5 is the price used
	 * for every period change.
	 */
	private HashMap<String, String> buildMetrics(List<String[]> data, String[] quoteInfo)
	{
		HashMap<String, String> metrics = new HashMap<String, String>();

		String[] current = getRow(data, 0);
		String[] oneMonthAgo = getRow(data, 1);
		String[] threeMonthsAgo = getRow(data, 3);
		String[] sixMonthsAgo = getRow(data, 6);
		String[] oneYearAgo = getRow(data, 12);
		String[] threeYearsAgo = getRow(data, 36);
		String[] fiveYearsAgo = getRow(data, 60);

		metrics.put("1m", percentChange(current[5], oneMonthAgo[5]));
		metrics.put("3m", percentChange(current[5], threeMonthsAgo[5]));
		metrics.put("6m", percentChange(current[5], sixMonthsAgo[5]));
		metrics.put("1y", percentChange(current[5], oneYearAgo[5]));
		metrics.put("3y", percentChange(current[5], threeYearsAgo[5]));
		metrics.put("5y", percentChange(current[5], fiveYearsAgo[5]));

		// quoteInfo column 2 is both the text after the name and the current value for ytd. Column
		// 4, stripped of + and %, is the day change.
		String summary = quoteInfo[2];
		String symbol = quoteInfo[0];
		String prefix = StockConstants.lookupFundName(quoteInfo[0], quoteInfo[1]);
		String name = prefix + " (" + symbol + ") " + summary;
		String dayChange = quoteInfo[4].replace("+", "").replace("%", "");

		metrics.put("name", name);
		metrics.put("1d", dayChange);

		// The row at the current month number, 1 for January, serves as the year-start base for
		// ytd, using column 1 rather than column 5. In March that is row 3.
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String[] currentMm = getRow(data, currentMonth);

		String currentYear = summary;

		// For symbols ending in .TA, the quote value is divided by 100 before it is compared with
		// the history row.
		if (symbol.endsWith(".TA"))
		{
			currentYear = QuoteUtils.parseDoubleSafe(summary).doubleValue() / 100 + "";
		}

		metrics.put("ytd", percentChange(currentYear, currentMm[1]));

		return metrics;
	}

	private void sortBy(final String symbol[], final String key)
	{
		String percentSymbols[] = symbol;

		HashMap<String, String> sortMap = new HashMap<String, String>();

		for (int i = 0; i < percentSymbols.length; i++)
		{
			// Portfolios without a summary yet, or without this key, are left out of sortMap and
			// so drop out of the rebuilt list until the next load.
			HashMap<String, String> quote = summaryByPortfolio.get(percentSymbols[i]);

			if (quote != null)
			{
				if (quote.get(key) == null)
					continue;

				String valueString = quote.get(key);

				valueString = valueString.replace("%", "");

				sortMap.put(percentSymbols[i], valueString);
			}
		}

		List<String> keys = ThemeHelper.sortKeysByValueDesc(sortMap);

		// each click toggles the sort direction
		if (sortReversed)
		{
			Collections.reverse(keys);

			sortReversed = false;
		}
		else
		{
			sortReversed = true;
		}

		String tempSymbols[] = keys.toArray(new String[keys.size()]);

		// A new adapter over the sorted names rebinds every row, and rows with cached summaries
		// are filled from summaryByPortfolio without new fetches.
		SummaryAdapter summaryAdapter = new SummaryAdapter(RoboPortfolio.this, R.layout.robo_summary_row, tempSymbols);

		listView.setAdapter(summaryAdapter);

		summaryAdapter.notifyDataSetChanged();
	}


	private void setColoredText(TextView textView, String text)
	{
		// A null view is ignored. Null text still clears the cell but leaves its color unchanged.
		if (textView == null)
			return;

		textView.setText(text);

		if (text == null)
			return;

		// A value whose trimmed text begins with a minus sign gets alertColor; everything else,
		// including blanks, gets accentColor.
		textView.setTextColor(text.trim().startsWith("-") ? StockQuote.alertColor : StockQuote.accentColor);
	}
}
