/*
 * Draws a home-screen widget that shows a portfolio's totals and per-symbol quote rows, five rows
 * per page. On onUpdate, or on a refresh broadcast handled by RefreshTask, each widget id's saved
 * selection goes to updateWidget. updateWidget loads that portfolio into static fields, fetches
 * and parses quotes, caches them per widget id and calls drawWidget. drawWidget builds row texts
 * (a totals header from computeTotals plus one row per symbol) and pushes RemoteViews with click
 * intents. A "next" broadcast advances the page and redraws from the cached quotes without
 * fetching. Portfolio state and page index are static and shared by all widget instances, so
 * loadPortfolio must run for a widget before it is drawn.
 */
package com.android.stock;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.RemoteViews;

import com.android.stock.news.MainNews;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class WidgetProviderLarge extends AppWidgetProvider {
	/**
	 * Holdings keyed by symbol, as computeTotals and buildRows look them up with each entry of the
	 * comma-separated symbols string; replaced wholesale by loadPortfolio.
	 */
	static Hashtable<String, String> shares = new Hashtable<String, String>();
	static Hashtable<String, String> costs = new Hashtable<String, String>();
	static Hashtable<String, String> fees = new Hashtable<String, String>();
	static Hashtable<String, String> quoteCache = new Hashtable<String, String>();
	/**
	 * Parsed quote rows keyed by the widget id as a string; written by updateWidget and reused on
	 * NEXT_ACTION so paging needs no new fetch.
	 */
	static Hashtable<String, List<String[]>> quoteRowsByWidget = new Hashtable<String, List<String[]>>();
	static String symbols, cashBalance;
	/**
	 * One page index for every widget of this provider, so paging one widget also moves the page
	 * that the next redraw of any other widget shows.
	 */
	static int pageIndex = 0;
	/**
	 * Clickable container for each of the five row slots, indexed the same as rowIdMaps.
	 */
	static int[] quoteLayoutIds = { R.id.quoteLayout1, R.id.quoteLayout2, R.id.quoteLayout3, R.id.quoteLayout4, R.id.quoteLayout5 };

	/**
	 * onPreExecute and onPostExecute run on the main thread. Every large widget shows "Loading..."
	 * first, and the refresh runs in the background step.
	 */
	protected class RefreshTask extends AsyncTask<Context, Integer, String> {

		Context context;

		public RefreshTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Context... params) {
			// Runs on the background thread and refreshes every placed widget.
			refreshFrom(WidgetProviderLarge.this, context);
			return "";
		}

		protected void onPostExecute(String v) {
			super.onPostExecute(v);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			ComponentName thisWidget = new ComponentName(context, WidgetProviderLarge.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Each widget first shows only "Loading..." in its time field until the background
			// refresh redraws it.
			int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
			for (int i = 0; i < appWidgetIds.length; i++) {
				int appWidgetId = appWidgetIds[i];
				try {
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_large);
					views.setTextViewText(R.id.widget_time, "Loading...");

					manager.updateAppWidget(appWidgetId, views);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null gives white, a leading minus gives red, and anything else gives green, including empty
	 * text.
	 */
	private static int gainColor(String value) {
		if (value == null) {
			return Color.WHITE;
		}
		return value.startsWith("-") ? Color.RED : Color.GREEN;
	}

	/**
	 * Quote row k is paired with the k-th symbol, so quoteList must be in symbol order. Column 2
	 * times the share count gives market value, and column 3 times the share count gives the daily
	 * change. Returns an empty map when symbols is null or blank.
	 */
	public static Hashtable<String, String> computeTotals(String symbols, List<String[]> quoteList) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (symbols != null && !symbols.trim().equals("")) {

			String totalMarketValue = "";
			String totalMarketCost = "";
			String totalGainLoss = "";
			String dailyGainTotal = "", ppc;
			String values[] = symbols.split(",");

			for (int k = 0; k < values.length; k++) {
				// Any failure for one symbol, such as a missing quote row or column, skips only
				// that symbol.
				try {
					String[] values2 = quoteList.get(k);
					ppc = values2[2];
					String price = values2[3];
					// Rows for these two symbols use a per-unit value of 1.
					if ("FMOXX".equals(values2[0]) || "FDRXX".equals(values2[0])) {
						ppc = "1";
					} else if ((ppc.equals("0.00") && price.equals("0.00") && values2[4].trim().equals("0.00%25"))) {
						ppc = "1";
					}
					String shareCount = shares.get(values[k]);
					// Symbols with no saved share count add nothing to any total.
					if (shareCount != null) {
						String marketValue = QuoteUtils.multiplyRounded(shareCount, ppc);
						String dailyChange = QuoteUtils.multiplyRounded(shareCount, price);

						totalMarketValue = QuoteUtils.addNumericStrings(marketValue, totalMarketValue);
						dailyGainTotal = QuoteUtils.addNumericStrings(dailyChange, dailyGainTotal);

						String gainLoss = QuoteUtils.computeGainLoss(shares.get(values[k]), costs.get(values[k]), ppc, fees.get(values[k]));
						String marketCost = QuoteUtils.computeMarketValue(shares.get(values[k]), costs.get(values[k]), fees.get(values[k]));
						totalMarketCost = QuoteUtils.addNumericStrings(marketCost, totalMarketCost);
						totalGainLoss = QuoteUtils.addNumericStrings(gainLoss, totalGainLoss);
					}

				} catch (Exception e) {
				}
			}

			// Cash raises market value only, not cost or gain, so it changes the daily percent
			// below but not the total gain percent.
			if (cashBalance != null && !"".equals(cashBalance.trim())) {
				totalMarketValue = QuoteUtils.addNumericStrings(cashBalance, totalMarketValue);
			}
			String gainLossPercentage = QuoteUtils.percentGain(totalMarketCost, totalGainLoss);
			// A non-empty, non-negative percentage gets "+" on both the percent and the gain, e.g.
			// "5.2" and "120.00" become "+5.2" and "+120.00".
			if (!gainLossPercentage.startsWith("-")) {
				if (!"".equals(gainLossPercentage)) {
					gainLossPercentage = "+" + gainLossPercentage;
					totalGainLoss = "+" + totalGainLoss;
				}
			}
			gainLossPercentage = gainLossPercentage.replace("%25", "%");

			String dailyGainTotalPer = QuoteUtils.percentChange(totalMarketValue, dailyGainTotal).replace("%25", "%");
			// The daily total gets "+" only when percentChange already returned a leading "+".
			if (dailyGainTotalPer.startsWith("+")) {
				dailyGainTotal = "+" + dailyGainTotal;
			}

			// These five keys are what buildRows reads; with blank symbols none are set and
			// buildRows sees nulls.
			result.put("totalMarketValue", QuoteUtils.formatDollars(totalMarketValue));
			result.put("dailyGainTotal", QuoteUtils.formatDollars(dailyGainTotal));
			result.put("dailyGainTotalPer", dailyGainTotalPer);

			result.put("totalGainPercent", gainLossPercentage);
			result.put("totalGain", QuoteUtils.formatDollars(totalGainLoss));
		}

		return result;
	}

	/**
	 * Base of the data URI that makes each widget's "next" intent distinct.
	 */
	private static String uriScheme = "URI_SCHEME";
	/**
	 * Rebuilt by initRowIds on each draw; slot i maps keys "i1" to "i6" to that slot's six text
	 * views.
	 */
	private static List<Map<String, Integer>> rowIdMaps = new ArrayList<Map<String, Integer>>();

	/**
	 * Row 0 is the totals header and each later entry is one symbol, always under keys text11 to
	 * text16 whatever slot shows it.
	 */
	private static List<Map<String, String>> rowTexts = new ArrayList<Map<String, String>>();
	/**
	 * Overwritten from preferences in onUpdate; drawWidget formats its time with its own fixed
	 * pattern.
	 */
	static String dateFormat = "MM/dd/yyyy";

	private static void buildRows(List<String[]> quoteList, String title) {
		// Replaces the shared list, so rows from a previously drawn widget never leak into this
		// one.
		rowTexts = new ArrayList<Map<String, String>>();
		// top header row
		Hashtable<String, String> totals = computeTotals(symbols, quoteList);
		String portfolioValue = totals.get("totalGain") + " (" + totals.get("totalGainPercent") + ")";
		// Concatenating null totals would give "null (null)", so a missing gain blanks the text
		// instead.
		if (totals.get("totalGain") == null || "".equalsIgnoreCase(totals.get("totalGain"))) {
			portfolioValue = "";
		}

		String dailyChange, changeValue = totals.get("dailyGainTotal") + " (" + totals.get("dailyGainTotalPer") + ")";

		if (totals.get("dailyGainTotal") == null || "".equalsIgnoreCase(totals.get("dailyGainTotal"))) {
			dailyChange = "";
			changeValue = "";
		} else {
			dailyChange = "Daily Change";
		}

		Map<String, String> row1 = new HashMap<String, String>();
		row1.put("text11", title);
		row1.put("text12", dailyChange);
		row1.put("text13", changeValue);

		row1.put("text14", "Portfolio Value");
		row1.put("text15", totals.get("totalMarketValue"));
		row1.put("text16", portfolioValue);
		rowTexts.add(row1);

		// stock rows
		String[] values = symbols.split(",");
		// The number of symbol rows is the smaller of the quote count and the symbol count.
		int minRows = quoteList.size();
		for (int i = 0; i < minRows && i < values.length; i++) {
			String[] values2 = quoteList.get(i);
			// Strips the escaped and plain percent so toCurrencyPlain gets a bare number, then
			// re-adds "%", e.g. "1.23%25" becomes "1.23" and shows as "(… (1.23%)".
			String gainLossPct = values2[4].replace("%25", "%");
			gainLossPct = gainLossPct.replace("%", "");
			String lastPrice = QuoteUtils.toCurrencyPlain(values2[3]) + " (" + QuoteUtils.toCurrencyPlain(gainLossPct) + "%)";

			String shareCount = shares.get(values[i]);
			String marketCost = costs.get(values[i]);
			String commission = fees.get(values[i]);

			String marketValue = QuoteUtils.multiplyRounded(shareCount, values2[2]);

			String costBasisValue = QuoteUtils.computeMarketValue(shareCount, marketCost, commission);
			String gainLoss = QuoteUtils.computeGainLoss(shareCount, marketCost, values2[2], commission);
			String gainLossPercentage = QuoteUtils.gainLossPercent(costBasisValue, gainLoss);
			// Both checks test the same condition: a non-empty, non-negative percentage prefixes
			// "+" to the percent and then to the gain.
			if (!gainLossPercentage.startsWith("-")) {
				if (!"".equals(gainLossPercentage)) {
					gainLossPercentage = "+" + gainLossPercentage;
				}
			}
			if (!gainLossPercentage.startsWith("-")) {
				if (!"".equals(gainLossPercentage)) {
					gainLoss = "+" + gainLoss;
				}
			}

			String rowGainLoss = "";
			if (!"".equals(gainLoss)) {
				rowGainLoss = gainLoss + " (" + gainLossPercentage + ")";
				rowGainLoss = rowGainLoss.replace("%25", "%");
			}

			// Runs after marketValue has used column 2, so it only changes the shown text; the
			// array is the one cached in quoteRowsByWidget, so later redraws see "1" too.
			if (values2[2] != null && values2[2].indexOf("%") != -1) {
				values2[2] = "1";
			}
			String companyName = values2[1];

			// Names are cut to 16 characters only when the row has a market value.
			if (!"".equals(marketValue) && QuoteUtils.normalizeValue(companyName).length() > 16) {
				companyName = companyName.substring(0, 16);
			}
			Map<String, String> stockRow = new HashMap<String, String>();
			stockRow.put("text11", values2[0]);
			stockRow.put("text12", values2[2]);
			stockRow.put("text13", lastPrice);
			stockRow.put("text14", companyName);
			stockRow.put("text15", marketValue);

			stockRow.put("text16", rowGainLoss);
			rowTexts.add(stockRow);
		}
	}

	/**
	 * Preferences are keyed by the selection name plus a suffix; with no saved symbols the seven
	 * defaults are used. "No Portfolio" loads nothing and leaves the static fields as they were.
	 */
	static void loadPortfolio(Context context, String selection) {
		SharedPreferences savedPrefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		if (!"No Portfolio".equalsIgnoreCase(selection)) {

			symbols = savedPrefs.getString(selection + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
			String shares1 = savedPrefs.getString(selection + "_STOCK_SHARES", "");
			String costs1 = savedPrefs.getString(selection + "_STOCK_COST", "");
			String fees1 = savedPrefs.getString(selection + "_STOCK_FEE", "");
			cashBalance = savedPrefs.getString(selection + "_CASH_BALANCE", "");

			shares = QuoteUtils.parseSymbolValues(shares1);
			costs = QuoteUtils.parseSymbolValues(costs1);
			fees = QuoteUtils.parseSymbolValues(fees1);
		}

		// Replaces only symbols with the text after ':' in the first symbol group; shares, costs
		// and fees still come from this selection's keys.
		if ("Major Indices".equalsIgnoreCase(selection)) {
			symbols = StockConstants.symbolGroups[0].split(":")[1];
		}
	}

	/**
	 * Key "nc" is slot n, column c; drawWidget forms it as (i+1)*10+c, e.g. slot i=2, column 4
	 * gives "34" and R.id.text34.
	 */
	private static void initRowIds() {
		rowIdMaps = new ArrayList<Map<String, Integer>>();
		Map<String, Integer> rowIds1 = new HashMap<String, Integer>();

		rowIds1.put("11", R.id.text11);
		rowIds1.put("12", R.id.text12);
		rowIds1.put("13", R.id.text13);
		rowIds1.put("14", R.id.text14);
		rowIds1.put("15", R.id.text15);
		rowIds1.put("16", R.id.text16);
		rowIdMaps.add(rowIds1);
		Map<String, Integer> rowIds2 = new HashMap<String, Integer>();
		rowIds2.put("21", R.id.text21);
		rowIds2.put("22", R.id.text22);
		rowIds2.put("23", R.id.text23);
		rowIds2.put("24", R.id.text24);
		rowIds2.put("25", R.id.text25);
		rowIds2.put("26", R.id.text26);
		rowIdMaps.add(rowIds2);

		Map<String, Integer> rowIds3 = new HashMap<String, Integer>();
		rowIds3.put("31", R.id.text31);
		rowIds3.put("32", R.id.text32);
		rowIds3.put("33", R.id.text33);
		rowIds3.put("34", R.id.text34);
		rowIds3.put("35", R.id.text35);
		rowIds3.put("36", R.id.text36);
		rowIdMaps.add(rowIds3);

		Map<String, Integer> rowIds4 = new HashMap<String, Integer>();
		rowIds4.put("41", R.id.text41);
		rowIds4.put("42", R.id.text42);
		rowIds4.put("43", R.id.text43);
		rowIds4.put("44", R.id.text44);
		rowIds4.put("45", R.id.text45);
		rowIds4.put("46", R.id.text46);
		rowIdMaps.add(rowIds4);

		Map<String, Integer> rowIds5 = new HashMap<String, Integer>();
		rowIds5.put("51", R.id.text51);
		rowIds5.put("52", R.id.text52);
		rowIds5.put("53", R.id.text53);
		rowIds5.put("54", R.id.text54);
		rowIds5.put("55", R.id.text55);
		rowIds5.put("56", R.id.text56);
		rowIdMaps.add(rowIds5);
	}

	private static RemoteViews setRowClickIntent(Context context, int appWidgetId, RemoteViews view, Class<? extends Object> stockClass, String value1, String title2, int layoutId) {
		Intent intent = new Intent(context, stockClass);
		Bundle bundle = new Bundle();
		bundle.putString("market", "US");
		bundle.putString("fromWidget", "YES");
		bundle.putString("symbol", value1);
		bundle.putString("title", title2);
		intent.putExtras(bundle);
		// Intents that differ only in extras count as equal for PendingIntent, and all rows share
		// the request code appWidgetId, so the symbol as action keeps each row's extras from
		// overwriting the others under FLAG_UPDATE_CURRENT.
		intent.setAction(value1);
		PendingIntent pendingIntentStock = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		view.setOnClickPendingIntent(layoutId, pendingIntentStock);
		return view;
	}

	/**
	 * title is the saved selection string: the portfolio name, then optionally "true" to drop the
	 * background shape.
	 */
	static void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String title, List<String[]> quoteList) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_large);

		String[] values = title.split(",");
		if (values.length > 1 && "true".equals(values[1])) {
			views.setInt(R.id.topLayout, "setBackgroundResource", 0);
		} else {
			views.setInt(R.id.topLayout, "setBackgroundResource", R.drawable.widget_shape);
		}
		if (values.length > 1) {
			title = values[0];
		}

		buildRows(quoteList, title);

		initRowIds();

		// Counts the header plus one row per quote and gives the last zero-based page. For
		// example, 7 quotes give 8 rows, 8/5 is 1, and the widget shows "/2". 9 quotes give 10
		// rows, and since 2*5 equals 10, the result drops to 1.
		int maxPage = (int) ((quoteList.size() + 1) / 5);

		if (maxPage * 5 == (quoteList.size() + 1)) {
			maxPage = maxPage - 1;
		}
		// Wraps back to the first page after the last one.
		if (pageIndex > maxPage) {
			pageIndex = 0;
		}

		for (int i = 0; i < 5; i++) {

			Map<String, Integer> rowIds = rowIdMaps.get(i);
			Map<String, String> rowTest = new HashMap<String, String>();
			// Slots past the end get an empty map, so their texts are set to null and cleared.
			if (pageIndex * 5 + i < rowTexts.size()) {
				rowTest = rowTexts.get(pageIndex * 5 + i);
			}

			if (rowIds == null || rowTest == null) {
				return;
			}

			int row1Id1 = rowIds.get("" + ((i + 1) * 10 + 1));
			int row1Id2 = rowIds.get("" + ((i + 1) * 10 + 2));
			int row1Id3 = rowIds.get("" + ((i + 1) * 10 + 3));
			int row1Id4 = rowIds.get("" + ((i + 1) * 10 + 4));
			int row1Id5 = rowIds.get("" + ((i + 1) * 10 + 5));
			int row1Id6 = rowIds.get("" + ((i + 1) * 10 + 6));
			String text11 = rowTest.get("text11");
			String text12 = rowTest.get("text12");
			String text13 = rowTest.get("text13");
			String text14 = rowTest.get("text14");
			String text15 = rowTest.get("text15");
			String text16 = rowTest.get("text16");
			views.setTextViewText(row1Id1, text11);
			// Symbol column in light blue (ARGB).
			views.setTextColor(row1Id1, 0xFF3BB9FF);
			views.setTextViewText(row1Id2, text12);
			views.setTextColor(row1Id2, Color.WHITE);

			views.setTextViewText(row1Id3, text13);
			views.setTextColor(row1Id3, gainColor(text13));

			views.setTextViewText(row1Id4, text14);
			views.setTextColor(row1Id4, Color.WHITE);

			views.setTextViewText(row1Id5, text15);
			views.setTextColor(row1Id5, Color.WHITE);

			views.setTextViewText(row1Id6, text16);
			views.setTextColor(row1Id6, gainColor(text16));

			Class stockClass2 = QuoteDetails.class;
			// The header row or a "Major Indices" row opens StockQuote; ordinary symbol rows open
			// QuoteDetails.
			if ("Portfolio Value".equalsIgnoreCase(text14) || "Major Indices".equalsIgnoreCase(text11)) {
				stockClass2 = StockQuote.class;
			}
			views = setRowClickIntent(context, appWidgetId, views, stockClass2, text11, title, quoteLayoutIds[i]);

		}
		Date currentDate = new Date();
		String time = WidgetProvider.formatDate(currentDate, "yyyy-MM-dd h:mm a");
		views.setTextViewText(R.id.widget_time, time + " page (" + (pageIndex + 1) + "/" + (maxPage + 1) + ")");

		views.setTextViewText(R.id.widget_page, "click here to read news");

		PendingIntent pendingIntentLayout = PendingIntent.getActivity(context, appWidgetId, new Intent(context, MainNews.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.widget_footerLayout, pendingIntentLayout);

		Intent intentNext = new Intent(context, WidgetProviderLarge.class);
		intentNext.setAction("NEXT_ACTION");
		intentNext.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		// Request code 0 and extras do not make PendingIntents distinct, so a per-widget data URI
		// keeps each widget's "next" button bound to its own id.
		intentNext.setData(Uri.withAppendedPath(Uri.parse(uriScheme + "://widget/id/"), String.valueOf(appWidgetId)));
		PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent refreshIntent = new Intent(context, WidgetProviderLarge.class);
		refreshIntent.setAction("REFRESH_ACTION");
		PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		views.setOnClickPendingIntent(R.id.widget_next, pendingIntentNext);
		views.setOnClickPendingIntent(R.id.widget_refresh, pendingIntentRefresh);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String selections) {
		// Lifts StrictMode checks on the current thread, which is the main thread when reached
		// from onUpdate or a "next" broadcast, so the quote fetch below is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// With no saved selection the widget keeps whatever it showed before.
		if (selections == null || "".equals(selections)) {
			return;
		}

		String[] values = selections.split(",");
		String title = values[0];
		loadPortfolio(context, title);
		String fields = "snl1c1p2voghj1rdyt1d1";

		String data = QuoteUtils.buildQuoteDataForCountry(context, title, symbols, fields, "US");

		// Every "%" is escaped as "%25"; computeTotals and buildRows match and unescape that form.
		data = data.replaceAll("%", "%25");

		List<String[]> quoteList = QuoteUtils.parseCsvQuotes(data, "US");
		// Must be stored before drawing, since NEXT_ACTION redraws from this cache.
		quoteRowsByWidget.put("" + appWidgetId, quoteList);
		drawWidget(context, appWidgetManager, appWidgetId, selections, quoteList);

	}

	private void refreshAllWidgets(Context context) {
		ComponentName thisWidget = new ComponentName(context, WidgetProviderLarge.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
		// Each widget is wrapped separately so one failure does not stop the rest; unlike
		// onUpdate, there is no keyguard or network check here.
		for (int appWidgetId : appWidgetIds) {
			try {

				String selections = WidgetConfigure.loadWidgetPreference(context, appWidgetId);

				updateWidget(context, manager, appWidgetId, selections);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void refreshFrom(WidgetProviderLarge serv, Context context) {
		serv.refreshAllWidgets(context);
	}

	// Called in response to the ACTION_APPWIDGET_DELETED
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			// Drops the saved selection so a reused id does not inherit it.
			WidgetConfigure.removeWidgetPreference(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		if (action != null && action.equals("NEXT_ACTION")) {
			// Incremented before drawing; drawWidget wraps it to 0 past the last page.
			pageIndex++;
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Falls back to id 0 when the extra is absent.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			String selections = WidgetConfigure.loadWidgetPreference(context, appWidgetId);

			try {
				// Reloads this widget's portfolio because the static fields may hold another
				// widget's data. With no cached quotes, drawWidget gets null, the exception is
				// printed and the widget stays unchanged.
				loadPortfolio(context, selections.split(",")[0]);
				drawWidget(context, manager, appWidgetId, selections, quoteRowsByWidget.get("" + appWidgetId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// REFRESH_ACTION is not passed to super; all other actions, NEXT_ACTION included, reach
		// AppWidgetProvider's normal dispatch.
		if (action != null && action.equals("REFRESH_ACTION")) {
			new RefreshTask(context).execute(context);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		SharedPreferences savedPrefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		// Keeps the current value when no format is saved.
		dateFormat = savedPrefs.getString("DATE_FORMAT", dateFormat);

		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// While the keyguard restricts input, and below while offline, the update is skipped and
		// widgets keep their previous content.
		if (km.inKeyguardRestrictedInputMode()) {
			return;
		}
		if (!QuoteUtils.isNetworkConnected(context)) {
			return;
		}

		for (int appWidgetId : appWidgetIds) {
			try {
				// Each widget is caught separately so one failing fetch or draw does not block the
				// others.
				String selections = WidgetConfigure.loadWidgetPreference(context, appWidgetId);
				updateWidget(context, appWidgetManager, appWidgetId, selections);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
