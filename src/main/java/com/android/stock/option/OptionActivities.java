/*
 * Lists saved option trades from the stock_report table with live quotes and a portfolio summary,
 * narrowed by an action-bar dropdown. Choosing a dropdown entry stores an SQL where-fragment in
 * filter, loads matching rows through StockReportLoader.fillReport, and starts a RefreshTask. That
 * task fetches quotes into the shared quoteMap off the main thread, then reloads the rows and
 * calls refreshView. refreshView installs a fresh OptionRowAdapter and totals market value, gain
 * and daily change across the rows that have quotes. Adding and editing go through OptionAddEdit
 * with request code 0, deleting goes through a confirmation dialog, and each path reloads rows for
 * the current filter.
 */
package com.android.stock.option;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.StockDatabase;
import app.database.StockReportLoader;

import com.android.stock.OptionList;
import com.android.stock.R;
import com.android.stock.StockQuote;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionActivities extends ListActivity
{
	private ListView listView;

	RelativeLayout summaryLayout;
	TextView marketValueText;
	TextView valueChangeText;
	TextView dailyChangeText;

	/**
	 * Row maps for the current filter, replaced with a new list on each reload; the adapter keeps
	 * the list it was built with, so refreshView must run after each replacement.
	 */
	List<Map<String, String>> optionRows;
	private OptionRowAdapter adapter = null;
	private Context context = this;
	/**
	 * Quotes keyed by an option's "ref" value; synchronized because the background task writes it
	 * while getView and refreshView read it on the main thread.
	 */
	private Map<String, HashMap<String, String>> quoteMap;

	private String optionTitle = "My Options";
	StockDatabase database;

	protected class RefreshTask extends AsyncTask<Context, Integer, String>
	{
		/**
		 * Text returned by fillReport for the rows being refreshed, handed to the quote fetch.
		 */
		String rawData;

		RefreshTask(String vdata)
		{
			rawData = vdata;
		}

		@Override
		protected String doInBackground(Context... ctx)
		{
			// Fills quoteMap in place on the background thread.
			ThemeHelper.fetchYahooQuotes(rawData, quoteMap);
			return "";
		}

		@Override
		protected void onPostExecute(String v)
		{
			try
			{
				super.onPostExecute(v);
				// Rows are reloaded with the filter current when the task finishes, so a filter
				// changed during the fetch decides which rows are shown.
				optionRows = new ArrayList<>();

				StockReportLoader.fillReport(database, filter, optionRows);
				reloadRows(OptionActivities.this);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void confirmDelete()
	{
		new AlertDialog.Builder(this).setTitle("Delete Confirmation")
				.setMessage("The option data on the current screen will be deleted permanently. Do you want to continue?")

				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (!database.isDatabaseOpen())
						{
							database.open();
						}

						// A null filter clears every stock_report row; otherwise only rows
						// matching the current dropdown choice, such as "status='Sell'", are
						// deleted.
						String sql = "DELETE from stock_report" + (filter == null ? "" : " where " + filter);
						database.execute(sql);
						optionRows = new ArrayList<>();

						// just needs to get the latest stock_report list
						StockReportLoader.fillReport(database, filter, optionRows);
						// Quotes are not fetched again here; the remaining rows reuse the entries
						// already in quoteMap.
						reloadRows(OptionActivities.this);
					}
				})

				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case (0):
			{ // add or edit
				// Only an OK result reloads, and the quote fetch runs for the new row set so a
				// newly added option also gets a quote.
				if (Activity.RESULT_OK == resultCode)
				{
					optionRows = new ArrayList<>();
					String optionData = StockReportLoader.fillReport(database, filter, optionRows);
					RefreshTask task = new RefreshTask(optionData);
					task.execute(context);
				}

				break;
			}
		}
	}

	private void refreshView()
	{
		// Runs on every reload so the adapter always wraps the newest optionRows.
		listView = getListView();

		Resources res = listView.getResources();
		Drawable divider = res.getDrawable(android.R.drawable.divider_horizontal_bright);
		listView.setDivider(divider);

		setListAdapter(adapter = new OptionRowAdapter(context,
				R.layout.option_activity_row, optionRows));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
			{
				Map<String, String> data = optionRows.get(position);

				// Request code 0 routes the editor's OK result to onActivityResult, which reloads
				// rows; rowId and dateLong identify the row being edited.
				Intent intent = new Intent(getContext(OptionActivities.this), OptionAddEdit.class);

				Bundle extras = new Bundle();
				extras.putString("title", getOptionTitle(OptionActivities.this));
				extras.putString("rowId", data.get("rowId"));
				extras.putString("dateLong", data.get("dateLong"));
				extras.putString("edit", "YES");
				intent.putExtras(extras);
				startActivityForResult(intent, 0);
			}
		});

		summaryLayout = (RelativeLayout) findViewById(R.id.summaryLayout);
		marketValueText = (TextView) findViewById(R.id.marketValue);
		valueChangeText = (TextView) findViewById(R.id.valueChange);
		dailyChangeText = (TextView) findViewById(R.id.dailyChange);

		// updating summary
		if (optionRows == null || optionRows.size() == 0)
		{
			// With no rows the method returns before touching the summary layout's visibility or
			// text.
			return;
		}

		String totalGainLoss = "";
		String totalMarketValue = "";
		String totalValue = "";
		String totalDailyChange = "";
		String totalDailyPercentChange = "";
		for (int i = 0; i < optionRows.size(); i++)
		{
			Map<String, String> option = optionRows.get(i);
			String ref = option.get("ref");
			Map quote = quoteMap.get(ref);
			if (quote == null)
			{
				// Rows whose ref has no quote yet add nothing to any total.
				continue;
			}

			String buyPrice = QuoteUtils.normalizeValue(option.get("price"));
			String fee = QuoteUtils.normalizeValue(option.get("fee"));

			// Quantity counts contracts of 100 shares: quantity "3" gives share "300.0", and a
			// current price of 1.50 gives a market value of 450.
			String share = "" + QuoteUtils.parseDoubleSafe(option.get("quantity")) * 100;
			String currentPrice = (String) quote.get("price");

			String marketValue = QuoteUtils.multiplyRounded(share, currentPrice);
			totalMarketValue = QuoteUtils.addNumericStrings(marketValue, totalMarketValue);

			double dailyChange = QuoteUtils.parseDoubleSafe((String) quote.get("price_change")).doubleValue();
			String dailyTotalChange = QuoteUtils.multiplyRounded(share, "" + dailyChange);
			totalDailyChange = QuoteUtils.addNumericStrings(dailyTotalChange, totalDailyChange);

			// Recomputed from the running totals on each pass, so after the loop it holds the
			// percent for all quoted rows together.
			totalDailyPercentChange = QuoteUtils.percentChange(totalMarketValue, totalDailyChange);
			// Turns any "%25" in the returned text into a plain "%".
			totalDailyPercentChange = totalDailyPercentChange.replace("%25", "%");

			String gainLoss = QuoteUtils.computeGainLoss(share, buyPrice, currentPrice, fee);
			String value = QuoteUtils.computeMarketValue(share, buyPrice, fee);

			totalValue = QuoteUtils.addNumericStrings(value, totalValue);
			totalGainLoss = QuoteUtils.addNumericStrings(gainLoss, totalGainLoss);
		}

		// The overall gain percent compares the summed gain or loss against the summed value from
		// computeMarketValue.
		String percentChange = QuoteUtils.percentGain(totalValue, totalGainLoss);
		percentChange = percentChange.replace("%25", "%");

		String valueChange = QuoteUtils.formatDollars(totalGainLoss) + " (" + percentChange + ")";

		// Shown only once at least one row exists.
		summaryLayout.setVisibility(View.VISIBLE);
		marketValueText.setText(QuoteUtils.formatDollars(totalMarketValue));
		valueChangeText.setText(valueChange);
		dailyChangeText.setText(QuoteUtils.formatDollars(totalDailyChange) + " (" + totalDailyPercentChange + ")");

		int gainChangeColor = Color.BLACK;
		int dailyChangeColor = Color.BLACK;

		// Positive totals take accentColor and negative totals take alertColor. Exactly zero stays black.
		if (QuoteUtils.parseDoubleSafe(totalGainLoss) > 0)
		{
			gainChangeColor = StockQuote.accentColor;
		}

		if (QuoteUtils.parseDoubleSafe(totalGainLoss) < 0)
		{
			gainChangeColor = StockQuote.alertColor;
		}

		valueChangeText.setTextColor(gainChangeColor);

		if (QuoteUtils.parseDoubleSafe(totalDailyChange) > 0)
		{
			dailyChangeColor = StockQuote.accentColor;
		}

		if (QuoteUtils.parseDoubleSafe(totalDailyChange) < 0)
		{
			dailyChangeColor = StockQuote.alertColor;
		}

		dailyChangeText.setTextColor(dailyChangeColor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.applyActivityTheme(this, true);
		setContentView(R.layout.option_list_add_edit_button);

		setTitle("Option Activities");

		database = new StockDatabase(this);

		optionRows = new ArrayList<Map<String, String>>();
		// quoteMap is created after this load and starts empty; quotes arrive only through a
		// RefreshTask.
		String optionData = StockReportLoader.fillReport(database, null, optionRows);
		quoteMap = Collections.synchronizedMap(new HashMap<String, HashMap<String, String>>());

		final String[] names = new String[]
		{ "Active", "Expired", "Buy", "Sell", "PUT", "CALL", "All" };

		final ArrayList<String> tempSymbols = new ArrayList<String>(Arrays.asList(names));
		ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_actionbar_item, tempSymbols);
		dropdownAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_actionbar_item);

		ActionBar.OnNavigationListener onNavigationListener = new ActionBar.OnNavigationListener()
		{
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId)
			{

				// Each entry name maps to an SQL where-fragment stored in filter, and "All" clears
				// it; the checks are independent, but the names are distinct, so exactly one
				// matches.
				if ("All".equalsIgnoreCase(tempSymbols.get(itemPosition)))
				{
					filter = null;

				}

				if ("Buy".equalsIgnoreCase(tempSymbols.get(itemPosition)))
				{
					filter = "status='Buy'";

				}

				if ("Sell".equalsIgnoreCase(tempSymbols.get(itemPosition)))
				{
					filter = "status='Sell'";

				}

				if ("Active".equalsIgnoreCase(tempSymbols.get(itemPosition)))
				{
					// Active means unexpired purchases: expiration_date is compared as epoch
					// milliseconds with the current time, so an option expiring exactly now still
					// counts as active.
					filter = "expiration_date>=" + Calendar.getInstance().getTimeInMillis() + " and status='Buy'";

				}

				if ("Expired".equalsIgnoreCase(tempSymbols.get(itemPosition)))
				{
					// Expired has no status condition, so both Buy and Sell rows past expiration
					// match.
					filter = "expiration_date<" + Calendar.getInstance().getTimeInMillis();
				}

				if ("PUT".equalsIgnoreCase(tempSymbols.get(itemPosition)))
				{
					filter = "category='P'";

				}

				if ("CALL".equalsIgnoreCase(tempSymbols.get(itemPosition)))
				{
					filter = "category='C'";

				}

				optionRows = new ArrayList<Map<String, String>>();
				String filterData = StockReportLoader.fillReport(database, filter, optionRows);
				// quotes are fetched for the rows loaded under the new filter
				RefreshTask task = new RefreshTask(filterData);
				task.execute(getContext(OptionActivities.this));

				return true;
			}

		};

		// List navigation replaces the title with the filter dropdown.
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setListNavigationCallbacks(dropdownAdapter,
				onNavigationListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item id 1 adds and id 0 deletes; onOptionsItemSelected dispatches on these ids.
		menu.add(0, 1, 0, "Add").setIcon(R.drawable.ic_action_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 0, 0, "Delete").setIcon(R.drawable.ic_action_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		switch (keyCode)
		{
			case (KeyEvent.KEYCODE_BACK):
			{
				// Back returns RESULT_OK with an intent naming OptionList to the caller, then
				// finishes; false is returned for every key.
				Intent resultIntent = new Intent(context, OptionList.class);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				break;
			}
			default:
			{
				break;
			}
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case (0):
			{
				confirmDelete();
				return true;

			}

			case (1):
			{
				// New options use the same request code 0 as edits, so both reload through
				// onActivityResult.
				startActivityForResult(new Intent(this, OptionAddEdit.class ), 0);
				return true;

			}

			case android.R.id.home:
			{
				onBackPressed();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * SQL where-fragment for stock_report set by the dropdown, where null means all rows; it is
	 * inserted as text into the DELETE statement and passed to fillReport.
	 */
	String filter = null;

	class OptionRowAdapter extends ArrayAdapter<Map<String, String>>
	{
		private List<Map<String, String>> rows;
		private int layoutResourceId;

		public OptionRowAdapter(Context ctx, int layoutResourceId, List<Map<String, String>> items)
		{
			super(ctx, layoutResourceId, items);
			this.rows = items;
			this.layoutResourceId = layoutResourceId;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(layoutResourceId, parent, false);
			}

			Map<String, String> row = rows.get(position);

			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView text3 = (TextView) view.findViewById(R.id.text3);
			TextView text4 = (TextView) view.findViewById(R.id.text4);
			TextView text5 = (TextView) view.findViewById(R.id.text5);
			TextView text6 = (TextView) view.findViewById(R.id.text6);
			TextView text7 = (TextView) view.findViewById(R.id.text7);
			TextView text8 = (TextView) view.findViewById(R.id.text8);
			TextView text9 = (TextView) view.findViewById(R.id.text9);

			// First line: symbol, strike price and category joined by commas.
			text1.setText(row.get("symbol") + "," + QuoteUtils.formatDollars(row.get("strikePrice")) + ","
					+ QuoteUtils.normalizeValue(row.get("category")));

			text4.setText(row.get("expirationDate"));

			text7.setText(row.get("status") + ":" + QuoteUtils.formatDollars(row.get("date")));

			if ((row.get("quantity") == null || "".equals(row.get("quantity"))))
			{
				// do nothing
			}
			else
			{
				text9.setText("qty:" + row.get("quantity") + "@" + QuoteUtils.formatDollars(row.get("price")));
			}

			text8.setText(QuoteUtils.normalizeValue(row.get("note")));

			String newModePriceChange = "";

			int defaultColor;

			int priceChangeColor;
			Map quote = null;

			// themeMode equal to 1 selects black default text. Any other value selects white.
			if (StockQuote.themeMode == 1)
			{ // day
				defaultColor = Color.BLACK;

			}
			else
			{ // night mode
				defaultColor = Color.WHITE;
			}

			priceChangeColor = defaultColor;

			String optionRef = row.get("ref");
			quote = quoteMap.get(optionRef);

			double priceChange = 0.0;

			// Change text and color are set only when a quote with a non-empty price exists;
			// otherwise text3 is blank and keeps the default color.
			if (quote != null && !"".equals(QuoteUtils.normalizeValue(((String) quote.get("price")))))
			{
				priceChange = ThemeHelper.parseDoubleOrZero((String) quote.get("price_change"));

				newModePriceChange = QuoteUtils.formatDollars(QuoteUtils.formatDollars((String) quote.get("price_change")));
				newModePriceChange += " (" + QuoteUtils.formatDollars((String) quote.get("chg_percent")) + "%)";

				// change the color
				if (priceChange > 0)
				{
					priceChangeColor = StockQuote.accentColor;
				}

				if (priceChange < 0)
				{
					priceChangeColor = StockQuote.alertColor;
				}
			}

			text3.setText(newModePriceChange);
			text3.setTextColor(priceChangeColor);

			text2.setText(quote == null ? "" : QuoteUtils.formatDollars((String) quote.get("price")));

			// Display strings are written back into the row map, so each row holds its last drawn
			// values.
			row.put("priceChange", newModePriceChange);

			// Rows without a quantity stop here, skipping gain, market value and the striped
			// background.
			if ("".equalsIgnoreCase(QuoteUtils.normalizeValue(row.get("quantity"))))
			{
				return view;
			}

			String buyPrice = QuoteUtils.normalizeValue(row.get("price"));
			String fee = QuoteUtils.normalizeValue(row.get("fee"));

			// As in the summary, quantity is scaled by 100 shares per contract.
			String share = "" + QuoteUtils.parseDoubleSafe(row.get("quantity")) * 100;

			String currentPrice = quote == null ? "" : (String) quote.get("price");
			// Sold rows use their own recorded price instead of the live quote, so their market
			// value does not move with the market.
			if ("Sell".equalsIgnoreCase(row.get("status")))
			{
				currentPrice = row.get("price");
			}

			String marketValue = QuoteUtils.multiplyRounded(share, currentPrice);
			// Daily change is the per-share change times shares: 200 shares and a change of -0.10
			// give -20.
			String dailyTotalChange = QuoteUtils.multiplyRounded(share, "" + priceChange);
			String dailyPercentChange = QuoteUtils.percentChange(marketValue, dailyTotalChange);

			dailyPercentChange = dailyPercentChange.replace("%25", "%");
			dailyTotalChange = QuoteUtils.formatDollars(dailyTotalChange) + " (" + dailyPercentChange + ")";

			// compute the value now
			String value = QuoteUtils.computeMarketValue(share, buyPrice, fee);

			String gainLoss = QuoteUtils.computeGainLoss(share, buyPrice, currentPrice, fee);
			String valuePercentChange = QuoteUtils.gainLossPercent(value, gainLoss);
			valuePercentChange = valuePercentChange.replace("%25", "%");
			String gainLossText = QuoteUtils.formatDollars(gainLoss);

			if (!("".equals(valuePercentChange)))
			{
				gainLossText = QuoteUtils.formatDollars(gainLoss) + " (" + valuePercentChange + ")";
			}

			// default value
			defaultColor = Color.WHITE;
			if (StockQuote.themeMode == 1)
			{ // day
				defaultColor = Color.BLACK;
			}

			priceChangeColor = defaultColor;

			if (QuoteUtils.parseDoubleSafe(gainLoss).doubleValue() > 0)
			{
				priceChangeColor = StockQuote.accentColor;
			}

			if (QuoteUtils.parseDoubleSafe(gainLoss).doubleValue() < 0)
			{
				priceChangeColor = StockQuote.alertColor;
			}

			text5.setText(gainLossText);
			text5.setTextColor(priceChangeColor);

			text6.setText(QuoteUtils.formatDollars(marketValue));

			row.put("marketValue", QuoteUtils.formatDollars(marketValue));
			row.put("valueChange", gainLossText);
			row.put("gain", gainLoss);

			row.put("dailyChange", dailyTotalChange);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.topLayout);

			int rowColors[] = new int[]
			{ Color.BLACK, 0xff222222 };

			SharedPreferences PREFS = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			int theme = PREFS.getInt("THEME_INT", 1);

			if (theme == 1)
			{
				rowColors = new int[]
				{ Color.WHITE, 0xfff0f0f0 };
			}

			// position / 2 * 2 equals position only for even positions, so position 4 takes the
			// first color and 5 the second; theme 1 or an unset theme gives light stripes, and any
			// other value gives dark ones.
			layout.setBackgroundColor((position / 2 * 2 == position ? rowColors[0] : rowColors[1]));

			return view;
		}
	}

	/**
	 * These static accessors let the nested adapter, task and listeners reach activity state
	 * through an explicit activity reference.
	 */
	static Context getContext(OptionActivities activity)
	{
		return activity.context;
	}

	static Map getQuoteMap(OptionActivities activity)
	{
		return activity.quoteMap;
	}

	static String getOptionTitle(OptionActivities activity)
	{
		return activity.optionTitle;
	}

	/**
	 * Rebuilds the adapter and summary from the current optionRows.
	 */
	static void reloadRows(OptionActivities activity)
	{
		activity.refreshView();
	}
}
