/*
 * Shows one portfolio's holdings as a quote table with a fixed symbol column and a fixed header
 * row beside a horizontally scrolling body. The action-bar list of portfolio titles drives
 * loading: each selection fetches quotes, parses them with loadQuotes, works out each holding's
 * cost, value and gains from saved shares, cost and fee, and sums the totals. rebuildTable then
 * turns holdings and totals into views, reading the column order, theme, market, cash balance and
 * notes from the same preferences file. Tapping a header sorts holdings in place and rebuilds. The
 * Edit menu opens QuoteTableEdit, and a successful return rebuilds the table.
 */
package com.android.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The navigation listener fills holdings and the four totals, and rebuildTable and sortHoldings
 * read them, so all three must see the same portfolio's data.
 */
public class QuoteTable extends AppCompatActivity {
	/**
	 * Each entry is "name:width". The width is in dp, is looked up by column name through
	 * splitToMap, and is scaled to pixels in makeCell. A column name not found here gets a width
	 * of 60.
	 */
	public static String[] COLUMN_WIDTHS = { "Price:60", "Change:60", "Chg%:50",
			"Shares:60", "Cost/Share:70", "Orig.Cost:70", "Mkt Value:70",
			"Daily Gain:70", "Total Gain:70", "Total Gain%:70", "Volume:70",
			"Avg Vol:70", "Prev Close:60", "Open:60", "Day Low:60",
			"Day High:60", "52w Low:60", "52w High:60", "Mkt Cap:60", "PE:60",
			"EPS:60", "DIV:60", "Yield%:60", "Yld on Cost%:60", "Value%:60", "Time:85",
			"Company:120", "Note:120" };
	/**
	 * Default column order, joined with "," as the fallback for the saved order. Every name must
	 * match the strings tested with equalsIgnoreCase in rebuildTable and sortHoldings, or its
	 * cells stay blank and it has no sort key.
	 */
	public static String[] COLUMN_NAMES = { "Price", "Change", "Chg%", "Shares",
			"Cost/Share", "Orig.Cost", "Mkt Value", "Daily Gain", "Total Gain",
			"Total Gain%", "Volume", "Avg Vol", "Prev Close", "Open",
			"Day Low", "Day High", "52w Low", "52w High", "Mkt Cap", "PE",
			"EPS", "DIV", "Yield%", "Yld on Cost%", "Value%", "Time", "Company", "Note" };
	/**
	 * ARGB value used by makeHeaderView. rebuildTable replaces it when the theme mode is 0 and
	 * never sets it back while this instance lives.
	 */
	int headerTextColor = 0xff007fff;
	/**
	 * Rows take rowColors[row % length], so the two entries alternate. rebuildTable reassigns the
	 * pair on every call according to the theme.
	 */
	private int[] rowColors = { 0xff000000, 0xff222222 };
	/**
	 * Captured at construction so the static getContext helper can hand the activity to the
	 * anonymous listeners.
	 */
	private Context context = this;
	private String title = "";
	public String[] columns;
	/**
	 * Read from StockQuote.accentColor once, when the activity object is created.
	 */
	private int positiveColor = StockQuote.accentColor;
	/**
	 * Width in dp of the fixed symbol column and of the Total, Cash and Stock+Cash labels.
	 */
	int symbolWidth = 60;
	/**
	 * Flipped after each sort, so successive header taps alternate the direction. When it is true,
	 * numeric keys sort smallest first, while Company and Symbol compare v02 against v01 and sort
	 * in reverse string order.
	 */
	boolean ascending = true;
	/**
	 * Rows in display order. The navigation listener refills it, and sortHoldings reorders it in
	 * place.
	 */
	List<StockQuote2> holdings = new ArrayList<StockQuote2>();
	/**
	 * Offsets saved by the header click handlers just before a sort, then restored by scrollTo at
	 * the start of the next rebuild.
	 */
	int savedScrollX = 0;
	int savedScrollY = 0;
	/**
	 * Sums over holdings, reset to zero before each portfolio load. The totals row, Value% and the
	 * Value% sort all read them.
	 */
	double totalMarketValue = 0;
	double totalOrigCost = 0;
	double totalGain = 0;
	double totalDailyGain = 0;

	/**
	 * Taken from the launching intent and passed on unchanged to the detail screen.
	 */
	String symbols;
	/**
	 * Raw quote text from the last load, forwarded to the detail screen so it can reuse it.
	 */
	String allQuotes = "";
	private final int reserved;

	public QuoteTable() {
		reserved = 0;
	}

	/**
	 * Parses the quote lines and stores one StockQuote2 per symbol in the map.
	 * 
	 * @param quotes
	 * @param hm
	 */
	public static void loadQuotes(String quotes, Map<String, StockQuote2> hm) {
        // Each parsed line must have at least 25 tokens, and token 9 must contain " - ". Other
        // lines are skipped, so the map keeps every well-formed line. A repeated symbol replaces
        // the earlier entry.
        List<String[]> tokens = QuoteUtils.parseCsvQuotes(quotes, "US");
		for (int i = 0; i < tokens.size(); i++) {
            String[] lineTokens = tokens.get(i);
			// The length test runs first, so a short line never reaches lineTokens[9]. Indexes up
			// to 24 are safe once length is at least 25.
			if (lineTokens.length < 25 || lineTokens[9].split(" - ").length < 2) continue;
			StockQuote2 stockPosition = new StockQuote2();
			// Text fields go through valueOrNA and numeric fields through parseDoubleSafe.
			stockPosition.setSymbol(QuoteUtils.valueOrNA(lineTokens[0]));
			stockPosition.setName(QuoteUtils.valueOrNA(lineTokens[1]));
			stockPosition.setLastPrice(QuoteUtils.parseDoubleSafe(lineTokens[2]));
			stockPosition.setChange(QuoteUtils.parseDoubleSafe(lineTokens[3]));
			stockPosition.setChangePercentage(QuoteUtils.parseDoubleSafe(lineTokens[4]));
			// Token 5 feeds both the numeric target price and the formatted volume text.
			// sortHoldings sorts "Volume" by this target price.
			stockPosition.setTargetPrice(QuoteUtils.parseDoubleSafe(lineTokens[5]));
			stockPosition.setVolume(QuoteUtils.formatVolume(lineTokens[5]));
			stockPosition.setEarningsGrowth(QuoteUtils.parseDoubleSafe(lineTokens[6]));
			stockPosition.setEnterpriseValue(QuoteUtils.parseDoubleSafe(lineTokens[7]));
			stockPosition.setPriceToSales(QuoteUtils.parseDoubleSafe(lineTokens[8]));
			// The split gives two parts: the first goes to roe and the second to dayRangeHigh,
			// which back the 52w Low and 52w High columns. For example, "10.5 - 20.25" yields 10.5
			// and 20.25.
			String[] priceChange = lineTokens[9].split(" - ");
			stockPosition.setRoe(QuoteUtils.parseDoubleSafe(priceChange[0]));
			stockPosition.setDayRangeHigh(QuoteUtils.parseDoubleSafe(priceChange[1]));
			// Token 10 is kept as text for the Mkt Cap column and, with "M" and "B" removed, as a
			// number in week52Low, which the Mkt Cap sort uses. For example, "1.5B" is stored as
			// 1.5.
			stockPosition.setMarketCap(QuoteUtils.valueOrNA(lineTokens[10]));
			stockPosition.setWeek52Low(QuoteUtils.parseDoubleSafe(
					QuoteUtils.valueOrNA(lineTokens[10]).replace("M", "").replace("B", "")));
			stockPosition.setPeValue(QuoteUtils.parseDoubleSafe(lineTokens[11]));
			stockPosition.setDividend(QuoteUtils.parseDoubleSafe(lineTokens[12]));
			stockPosition.setYield(QuoteUtils.parseDoubleSafe(lineTokens[13]));
			stockPosition.setLastTime(QuoteUtils.valueOrNA(lineTokens[14]));
			stockPosition.setExchange(QuoteUtils.valueOrNA(lineTokens[16]));
			stockPosition.setPriceToBook(QuoteUtils.parseDoubleSafe(lineTokens[17]));
			// Token 20 feeds both dayRangeLow, which is the Avg Vol sort key, and the avgVolume
			// display text.
			stockPosition.setDayRangeLow(QuoteUtils.parseDoubleSafe(lineTokens[20]));
			stockPosition.setAvgVolume(QuoteUtils.formatVolume(lineTokens[20]));
			stockPosition.setEps(QuoteUtils.parseDoubleSafe(lineTokens[21]));
			stockPosition.setAsk(QuoteUtils.parseDoubleSafe(lineTokens[22]));
			stockPosition.setBidSize(QuoteUtils.parseDoubleSafe(lineTokens[23]));
			stockPosition.setIndustry(QuoteUtils.valueOrNA(lineTokens[24]));
			hm.put(stockPosition.getSymbol(), stockPosition);
		}
	}

	/**
	 * Clears and refills all four table layouts from holdings and the totals, and reinstalls every
	 * listener. It fetches nothing, so its output depends on what the last navigation selection
	 * loaded.
	 */
	private void rebuildTable() {
		SharedPreferences preferences = getSharedPreferences(
				"MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		// The theme defaults to 1. Mode 1 gives light alternating rows, and any other value gives
		// dark rows. Only mode 0 changes the header color.
		int mode = preferences.getInt("THEME_INT", 1);
		if (mode == 0) {
			headerTextColor = 0xff1de9b6;
		}

		if (mode == 1) {
			rowColors = new int[] { 0xffffffff, 0x1848adff };
		} else {
			rowColors = new int[] { 0xff000000, 0xff222222 };
		}
		// The column order is stored per portfolio title under "<title>_SORTED_COL". By default it
		// is every name in COLUMN_NAMES.
		String COLS_PREF_NAME = title + "_SORTED_COL";
		String temp = preferences.getString(COLS_PREF_NAME,
				QuoteUtils.joinTrimmed(COLUMN_NAMES, ","));
        // An empty saved order falls back to the names before ":" in COLUMN_WIDTHS, so "Price:60"
        // gives "Price".
        if (temp == null || "".equals(temp)) {
			columns = QuoteUtils.firstPartOfEach(COLUMN_WIDTHS, ":");
		} else {
			columns = temp.split(",");
		}

		TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		
		// Each layout is emptied before views are added, so repeated rebuilds don't stack
		// duplicate rows.
		TableLayout fixedCol0Header = (TableLayout)findViewById(R.id.table_header0);
		if (fixedCol0Header.getChildCount() > 0){
			fixedCol0Header.removeAllViews();
		}
		
		// The label carries a trailing space, but its click handler sorts by the key "Symbol".
		final TextView fixedHeaderTv = this.makeHeaderView("Symbol ",
				symbolWidth, 80);
		
		fixedCol0Header.addView(fixedHeaderTv);
		
		MyHorizontalScrollView headerSv = (MyHorizontalScrollView) findViewById(R.id.headerScrollView);
		final MyHorizontalScrollView scrollableView = (MyHorizontalScrollView) findViewById(R.id.tableScrollView);
		
		// Restores the offsets saved before a sort so the view stays where the user tapped.
		scrollableView.scrollTo(savedScrollX, savedScrollY);
		headerSv.scrollTo(savedScrollX, savedScrollY);
		final MyHorizontalScrollView scrollView = scrollableView;
		
		fixedHeaderTv.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Saves the offset before sorting, because refresh rebuilds the views and the next
				// rebuild restores this position.
				savedScrollX = scrollView.getScrollX();
				savedScrollY = scrollView.getScrollY();
				sortHoldings(holdings, "Symbol");
				refresh(QuoteTable.this);
			}
		});

		TableRow headerRow = new TableRow(this);
		TableLayout header = (TableLayout) findViewById(R.id.table_header);
		if (header.getChildCount() > 0){
			header.removeAllViews();
		}
		headerRow.setLayoutParams(rowParams);
		for (int i = 0; i < columns.length; i++) {
			// The name-to-width map is rebuilt for every column. A name with no entry falls back
			// to 60.
			int wid = QuoteUtils.toInt((String) QuoteUtils.splitToMap(COLUMN_WIDTHS,
					":").get(columns[i]), 60);
			TextView t1 = makeHeaderView(columns[i], wid, 80);
			headerRow.addView(t1);
			// set on click listener for column titles
			final int ind = i;
			t1.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					savedScrollX = scrollableView.getScrollX();
					savedScrollY = scrollableView.getScrollY();
					sortHoldings(holdings, columns[ind]);
					refresh(QuoteTable.this);
				}
			});
		}
		header.addView(headerRow);

		// The fixed column and the scrollable part get one row each per holding, in the same
		// order, so row k in one lines up with row k in the other.
		TableLayout fc = (TableLayout) findViewById(R.id.fixed_column);
		if (fc.getChildCount() > 0){
			fc.removeAllViews();
		}
		// The portfolio's market, "US" by default. "UK" switches the money columns to pounds and
		// changes how gain cells are colored.
		String market = preferences.getString(title + "_MARKET", "US");
		TableLayout sp = (TableLayout) findViewById(R.id.scrollable_part);
		if (sp.getChildCount() > 0){
			sp.removeAllViews();
		}
		for (int i = 0; i < holdings.size(); i++) {
			// The position passed to the detail screen is the index in the current, possibly
			// sorted, order.
			final int index = i;
			StockQuote2 s = holdings.get(i);
			final StockQuote2 stock = s;
			
			TextView fixedSymbolTv = this.makeHeaderView(s.getSymbol(),
					symbolWidth, 80);
			
			fixedSymbolTv.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// The detail screen's market comes from the symbol's suffix test, not from the
					// portfolio's market preference.
					String country = "US";
					if (QuoteUtils.hasExchangeSuffix(stock.getSymbol())){
						country = "UK";
					}
					Intent intent = new Intent(getContext(QuoteTable.this), QuoteDetailsPortfolio.class);
					Bundle b = new Bundle();
					b.putInt("position", index);
					b.putString("symbols", symbols);
					b.putString("symbol", stock.getSymbol());
					b.putString("allQuotes", allQuotes);
					b.putString("market", country);
					b.putString("title", getTitle(QuoteTable.this));					
					b.putBoolean("isNewHomepage", true);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			fc.addView(fixedSymbolTv);
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(rowParams);
			tr.setGravity(Gravity.CENTER);
			tr.setBackgroundColor(rowColors[i % rowColors.length]);
			// the cell text carries over to columns that set none of their own
			String val = "";
			for (int j = 0; j < columns.length; j++) {
				String column = columns[j];
				if ("Price".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyDigits(s.getLastPrice(), 4);
				}
				if ("Change".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyDigits(s.getChange(), 4);
				}
				if ("Chg%".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getChangePercentage());
				}
				if ("Volume".equalsIgnoreCase(column)) {
					val = s.getVolume();
				}
				if ("Avg Vol".equalsIgnoreCase(column)) {
					val = s.getAvgVolume();
				}
				// Prev Close, Open, Day Low and Day High read priceToBook, earningsGrowth,
				// enterpriseValue and priceToSales, the fields loadQuotes filled from tokens 17,
				// 6, 7 and 8.
				if ("Prev Close".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getPriceToBook());
				}
				if ("Open".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getEarningsGrowth());
				}
				if ("Day Low".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getEnterpriseValue());
				}
				if ("Day High".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getPriceToSales());
				}
				if ("52w Low".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getRoe());
				}
				if ("52w High".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getDayRangeHigh());
				}
				if ("Mkt Cap".equalsIgnoreCase(column)) {
					val = s.getMarketCap();
				}
				if ("PE".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getPe());
				}
				if ("EPS".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getEps());
				}

				if ("DIV".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getDividend());
				}
				if ("Yield%".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getYieldValue());
				}				
				if ("Time".equalsIgnoreCase(column)) {
					val = s.getLastTime();
				}
				// Reset for every column, so only Company is left-aligned.
				int align = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				if ("Company".equalsIgnoreCase(column)) {
					val = s.getName();
					align = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				}
				if ("Shares".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getQuantity());
				}

				// Computed for every column because Yld on Cost% needs it too. With zero shares it
				// stays "0.00". For example, an original cost of 52 over 5 shares gives 10.40.
				String unitCostStr = "0.00";
                if (s.getQuantity() != 0) {
                    unitCostStr = QuoteUtils.formatCurrencyValue(s.getDayLow()/s.getQuantity()); // Cost/Share
                }				
                if ("Cost/Share".equalsIgnoreCase(column)) {
					val = unitCostStr; 
				}
			
				// These columns read the portfolio figures the navigation listener stored in
				// dayHigh, dayLow, open, close and previousClose.
				if ("Mkt Value".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getDayHigh());
				}
				if ("Orig.Cost".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getDayLow());
				}
				if ("Daily Gain".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getOpen());
				}
				if ("Total Gain".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getClose());
				}
				if ("Total Gain%".equalsIgnoreCase(column)) {
					val = QuoteUtils.formatCurrencyValue(s.getPreviousClose());
				}
				
				
				// Applies when the holding trades on LON or the whole portfolio is UK. It
				// overrides four of the values set just above, while Total Gain% and Cost/Share
				// keep plain formatting.
				if ("LON".equalsIgnoreCase(s.getExchange()) || "UK".equalsIgnoreCase(market)) {
					if ("Mkt Value".equalsIgnoreCase(column)) {
						val = QuoteUtils.formatPounds("" + s.getDayHigh());
					}
					if ("Orig.Cost".equalsIgnoreCase(column)) {
						val = QuoteUtils.formatPounds("" + s.getDayLow());
					}
					if ("Daily Gain".equalsIgnoreCase(column)) {
						val = QuoteUtils.formatPounds("" + s.getOpen());
					}
					if ("Total Gain".equalsIgnoreCase(column)) {
						val = QuoteUtils.formatPounds("" + s.getClose());
					}
				}

				// Dividend as a percent of cost per share, computed by parsing back the formatted
				// unit cost. For example, a dividend of 0.52 over 10.40 gives 5.00.
				if ("Yld on Cost%".equalsIgnoreCase(column)) {
					val = QuoteUtils.parseDoubleSafe(unitCostStr) == 0 ? "0.00"
							: QuoteUtils.formatCurrencyValue(s.getDividend() * 100
									/ QuoteUtils.parseDoubleSafe(unitCostStr));
				}
				
				// This holding's share of the portfolio's market value. For example, 60 out of a
				// total of 300 gives 20.00.
				if ("Value%".equalsIgnoreCase(column)) {
					val = totalMarketValue == 0 ? "0.00"
							: QuoteUtils.formatCurrencyValue(s.getDayHigh() * 100  / totalMarketValue);
				}
				
				int wid = QuoteUtils.toInt((String) QuoteUtils.splitToMap(COLUMN_WIDTHS,
						":").get(columns[j]), 60);
				TextView tvNoteCell = this.makeCell(val, wid, 80, align);
				// Positive gain values take the accent color and negative ones the down color.
				// Zero or unparsable values keep the default text color.
				if ("Change".equalsIgnoreCase(column)
						|| "Chg%".equalsIgnoreCase(column)  
						|| "Daily Gain".equalsIgnoreCase(column)
						|| "Total Gain".equalsIgnoreCase(column)
						|| "Total Gain%".equalsIgnoreCase(column)) {
					if (QuoteUtils.parseDoubleOrZero(val) > 0) {
						tvNoteCell.setTextColor(positiveColor);
					}
					if (QuoteUtils.parseDoubleOrZero(val) < 0) {
						tvNoteCell.setTextColor(StockConstants.downColor);
					}
					
					// The cell was already created with the original val, so dropping the first
					// character here affects only the color test, not the displayed text.
					if ("UK".equalsIgnoreCase(market)) {
						if (val.startsWith("-")) {
							tvNoteCell.setTextColor(StockConstants.downColor);
						} else {
							if (val.length() > 1) {
								val = val.substring(1);
							}
							if (QuoteUtils.parseDoubleOrZero(val) > 0) {
								tvNoteCell.setTextColor(positiveColor);
							}
						}
					}
				}
				// The Note cell is replaced by a bold header-style view showing the saved note, or
				// "Note" when none is saved. Notes are stored under
				// "dividend-<title>-<symbol>-note".
				if ("Note".equalsIgnoreCase(column)) {
					final String noteKey = "dividend-" + title + "-" + s.getSymbol() + "-";
					String PREF_NAME = "MY_PORTFOLIO_TITLES";				
					SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					String noteTxt = prefs.getString(noteKey + "note", "");
					String noteLabel;
					if (!"".equals(noteTxt)){
						noteLabel = noteTxt;
					} else {						
						noteLabel = "Note";
					}
					tvNoteCell = this.makeHeaderView(noteLabel, wid, 80);
					// Final copies so the click listener can use this row's values after the loop
					// moves on.
					final String noteText = noteTxt;
					final SharedPreferences prefsv = prefs;
					final StockQuote2 stockv = s;
					tvNoteCell.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							final EditText taskEditText = new EditText(getContext(QuoteTable.this));					
							taskEditText.setText(noteText );
							taskEditText.setGravity(Gravity.TOP);
							taskEditText.setHeight(300);
							taskEditText.setScroller(new Scroller(getContext(QuoteTable.this)));
							taskEditText.setVerticalScrollBarEnabled(true);
							taskEditText.setMaxLines(100);
							// On OK, the note is written with commit, which saves before refresh
							// rebuilds the table and rereads the note.
							new AlertDialog.Builder(getContext(QuoteTable.this))
									.setTitle(getTitle(QuoteTable.this) + ": " + stockv.getSymbol())
							.setView(taskEditText)					    
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String taskName = taskEditText.getText().toString();
									SharedPreferences.Editor editor = prefsv.edit();
									editor.putString(noteKey + "note", taskName );
									editor.commit();
									refresh(QuoteTable.this);
								}
							}).show();							
						}
					});
				}
				
				
				tr.addView(tvNoteCell);
			}

			sp.addView(tr);
		}
		// The Total label goes into the fixed column after every holding, matching the totals row
		// added to the scrollable part.
		TextView tvTotal = makeHeaderView("Total",
				symbolWidth, 80);
		fc.addView(tvTotal);
		
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(rowParams);
		
		tr.setGravity(Gravity.CENTER);		
		for (int j = 0; j < columns.length; j++) {
			// Columns with no portfolio total stay blank.
			String val = "";
			if ("Mkt Value".equalsIgnoreCase(columns[j])) {
				val = QuoteUtils.formatCurrencyValue(totalMarketValue);
			}
			if ("Orig.Cost".equalsIgnoreCase(columns[j])) {
				val = QuoteUtils.formatCurrencyValue(totalOrigCost);
			}
			if ("Daily Gain".equalsIgnoreCase(columns[j])) {
				val = QuoteUtils.formatCurrencyValue(totalDailyGain);
			}
			if ("Total Gain".equalsIgnoreCase(columns[j])) {
				val = QuoteUtils.formatCurrencyValue(totalGain);
			}
			
			// Left blank when the total original cost is zero. For example, a total gain of 8 on a
			// cost of 52 gives 15.38.
			if ("Total Gain%".equalsIgnoreCase(columns[j])) {
				if (totalOrigCost != 0) {
					val = QuoteUtils.formatCurrencyValue(totalGain * 100 / totalOrigCost);
				}
			}

			// For totals, the pound formatting depends only on the portfolio market, not on any
			// holding's exchange.
			if ("UK".equalsIgnoreCase(market)) {
				if ("Mkt Value".equalsIgnoreCase(columns[j])) {
					val = QuoteUtils.formatPounds(""+totalMarketValue);
				}
				if ("Orig.Cost".equalsIgnoreCase(columns[j])) {
					val = QuoteUtils.formatPounds(""+totalOrigCost);
				}
				if ("Daily Gain".equalsIgnoreCase(columns[j])) {
					val = QuoteUtils.formatPounds(""+totalDailyGain);
				}
				if ("Total Gain".equalsIgnoreCase(columns[j])) {
					val = QuoteUtils.formatPounds(""+totalGain);
				}
			}			
			
			
			int wid = QuoteUtils.toInt((String) QuoteUtils.splitToMap(COLUMN_WIDTHS,
					":").get(columns[j]), 60);
			TextView tvCell = this.makeCell(val, wid, 80, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			if ("Change".equalsIgnoreCase(columns[j])
					|| "Chg%".equalsIgnoreCase(columns[j])
					|| "Daily Gain".equalsIgnoreCase(columns[j])
					|| "Total Gain".equalsIgnoreCase(columns[j])
					|| "Total Gain%".equalsIgnoreCase(columns[j])) {
				if (QuoteUtils.parseDoubleOrZero(val) > 0) {
					tvCell.setTextColor(positiveColor);
				}
				if (QuoteUtils.parseDoubleOrZero(val) < 0) {
					tvCell.setTextColor(StockConstants.downColor);
				}
				
				// As in the holding rows, the trimmed val is used only to pick the color, since
				// tvCell already holds the full text.
				if ("UK".equalsIgnoreCase(market)) {
					if (val.startsWith("-")) {
						tvCell.setTextColor(StockConstants.downColor);
					} else {
						if (val.length() > 1) {
							val = val.substring(1);
						}
						if (QuoteUtils.parseDoubleOrZero(val) > 0) {
							tvCell.setTextColor(positiveColor);
						}
					}
				}
			}
			tr.addView(tvCell);
		}
		sp.addView(tr);
		
		// The Cash and Stock+Cash rows appear only when the saved balance parses to a nonzero
		// number.
		final String cashBalanceStr = preferences.getString(title + "_CASH_BALANCE", "");
		if (QuoteUtils.parseDoubleOrZero(cashBalanceStr) != 0) {			
			fc.addView(this.makeHeaderView("Cash", symbolWidth, 80));
			TableRow trCash = new TableRow(this);
			trCash.setLayoutParams(rowParams);			
			trCash.setGravity(Gravity.CENTER);		
			// Only the Mkt Value cell of the cash row carries a value.
			for (int j = 0; j < columns.length; j++) {
				String val = "";				
				if ("Mkt Value".equalsIgnoreCase(columns[j])) {
					val = QuoteUtils.formatDollars(cashBalanceStr);
				}			
				int wid = QuoteUtils.toInt((String) QuoteUtils.splitToMap(COLUMN_WIDTHS,
						":").get(columns[j]), 60);
				TextView tvCell = this.makeCell(val, wid, 80, Gravity.CENTER_VERTICAL | Gravity.RIGHT);	
				trCash.addView(tvCell);
			}
			sp.addView(trCash);
			
			fc.addView(this.makeHeaderView("Stock+Cash", symbolWidth, 80));
			TableRow trStock = new TableRow(this);
			trStock.setLayoutParams(rowParams);			
			trStock.setGravity(Gravity.CENTER);		
			for (int j = 0; j < columns.length; j++) {
				String val = "";				
				if ("Mkt Value".equalsIgnoreCase(columns[j])) {
					// The total market value plus the cash string, so 300 plus "50" gives 350.
					// Every cell in this row passes through formatDollars, including the blank
					// ones.
					val = QuoteUtils.addNumericStrings(""+totalMarketValue, cashBalanceStr);
				}			
				int wid = QuoteUtils.toInt((String) QuoteUtils.splitToMap(COLUMN_WIDTHS,
						":").get(columns[j]), 60);
				TextView tvCell = this.makeCell(QuoteUtils.formatDollars(val), wid, 80, Gravity.CENTER_VERTICAL | Gravity.RIGHT);	
				trStock.addView(tvCell);
			}
			sp.addView(trStock);
		}
		
		final MyHorizontalScrollView tableScrollView = scrollableView;
		final MyHorizontalScrollView headerScrollView = headerSv;
		
		// Each scroll view copies the other's horizontal offset, which keeps the header columns
		// aligned with the body. The listeners are replaced on every rebuild.
		scrollableView
		.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				headerScrollView.scrollTo(tableScrollView.getScrollX(),
						t);
			}
		});
		
		headerSv
		.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				tableScrollView.scrollTo(headerScrollView.getScrollX(),
						t);
			}
		});
		
		
	}

	/**
	 * Sorts the list in place, then flips ascending so the next call reverses the direction. A key
	 * that matches no branch, such as Time or Note, leaves both values at 0. Every pair then
	 * compares equal, and the stable Collections.sort keeps the current order.
	 */
	private void sortHoldings(List<StockQuote2> holdings,
			final String sortKey) {
		Collections.sort(holdings, new Comparator<StockQuote2>() {
			public int compare(StockQuote2 e1, StockQuote2 e2) {
				try {
					double v1 = 0;
					double v2 = 0;
					
					if ("Price".equalsIgnoreCase(sortKey)) {
						v1 = e1.getLastPrice();
						v2 = e2.getLastPrice();
					}
					if ("Change".equalsIgnoreCase(sortKey)) {
						v1 = e1.getChange();
						v2 = e2.getChange();
					}
					if ("Chg%".equalsIgnoreCase(sortKey)) {
						v1 = e1.getChangePercentage();
						v2 = e2.getChangePercentage();
					}
					if ("Shares".equalsIgnoreCase(sortKey)) {
						v1 = e1.getQuantity();
						v2 = e2.getQuantity();
					}
					// A holding with zero shares sorts as a cost per share of 0.
					if ("Cost/Share".equalsIgnoreCase(sortKey)) {
                        if (e1.getQuantity() != 0) {
                            v1 = e1.getDayLow() / e1.getQuantity();
                        }
                        if (e2.getQuantity() != 0) {
                            v2 = e2.getDayLow() / e2.getQuantity();
                        }
					}
				
					if ("Mkt Value".equalsIgnoreCase(sortKey)) {
						v1 = e1.getDayHigh();
						v2 = e2.getDayHigh();
					}
					if ("Orig.Cost".equalsIgnoreCase(sortKey)) {
						v1 = e1.getDayLow();
						v2 = e2.getDayLow();
					}
					if ("Daily Gain".equalsIgnoreCase(sortKey)) {
						v1 = e1.getOpen();
						v2 = e2.getOpen();
					}
					if ("Total Gain".equalsIgnoreCase(sortKey)) {
						v1 = e1.getClose();
						v2 = e2.getClose();
					}
					if ("Total Gain%".equalsIgnoreCase(sortKey)) {
						v1 = e1.getPreviousClose();
						v2 = e2.getPreviousClose();
					}
					
					// Volume, Avg Vol and Mkt Cap sort by the numbers loadQuotes stored from the
					// same tokens as their display text: targetPrice, dayRangeLow and week52Low.
					if ("Volume".equalsIgnoreCase(sortKey)) {
						v1 = e1.getTargetPrice();
						v2 = e2.getTargetPrice();
					}
					if ("Avg Vol".equalsIgnoreCase(sortKey)) {
						v1 = e1.getDayRangeLow();
						v2 = e2.getDayRangeLow();
					}
					if ("Prev Close".equalsIgnoreCase(sortKey)) {
						v1 = e1.getPriceToBook();
						v2 = e2.getPriceToBook();
					}
					if ("Open".equalsIgnoreCase(sortKey)) {
						v1 = e1.getEarningsGrowth();
						v2 = e2.getEarningsGrowth();
					}
					if ("Day Low".equalsIgnoreCase(sortKey)) {
						v1 = e1.getEnterpriseValue();
						v2 = e2.getEnterpriseValue();
					}
					if ("Day High".equalsIgnoreCase(sortKey)) {
						v1 = e1.getPriceToSales();
						v2 = e2.getPriceToSales();
					}
					if ("52w Low".equalsIgnoreCase(sortKey)) {
						v1 = e1.getRoe();
						v2 = e2.getRoe();
					}
					if ("52w High".equalsIgnoreCase(sortKey)) {
						v1 = e1.getDayRangeHigh();
						v2 = e2.getDayRangeHigh();
					}
					if ("Mkt Cap".equalsIgnoreCase(sortKey)) {
						v1 = e1.getWeek52Low();
						v2 = e2.getWeek52Low();
					}
					if ("PE".equalsIgnoreCase(sortKey)) {
						v1 = e1.getPe();
						v2 = e2.getPe();
					}
					if ("EPS".equalsIgnoreCase(sortKey)) {
						v1 = e1.getEps();
						v2 = e2.getEps();
					}
					if ("DIV".equalsIgnoreCase(sortKey)) {
						v1 = e1.getDividend();
						v2 = e2.getDividend();
					}
					if ("Yield%".equalsIgnoreCase(sortKey)) {
						v1 = e1.getYieldValue();
						v2 = e2.getYieldValue();
					}
						
					// The ratio omits the factor of 100 used for display, which does not change
					// the order. A zero cost per share sorts as 0.
					if ("Yld on Cost%".equalsIgnoreCase(sortKey)) {
                        if (e1.getQuantity() != 0 && e1.getDayLow() / e1.getQuantity() != 0) {
                            v1 = (e1.getDividend() / (e1.getDayLow() / e1.getQuantity()));
                        }
                        if (e2.getQuantity() != 0 && e2.getDayLow() / e2.getQuantity() != 0) {
                            v2 = (e2.getDividend() / (e2.getDayLow() / e2.getQuantity()));
                        }
					}
					
					// With a nonzero total this orders holdings the same way as Mkt Value.
					if ("Value%".equalsIgnoreCase(sortKey)) {
						if (totalMarketValue != 0) {
                            v1 = (e1.getDayHigh() * 100 / totalMarketValue);
                        }
                        if (totalMarketValue != 0) {
                            v2 = (e2.getDayHigh() * 100 / totalMarketValue);
                        }
					}					
					"Time".equalsIgnoreCase(sortKey);
					
					// String keys return at once and skip the numeric comparison below.
					if ("Company".equalsIgnoreCase(sortKey)) {
						String v01 = e1.getName();
						String v02 = e2.getName();
						if (ascending) {
							return v02.compareTo(v01);
						} else {
							return v01.compareTo(v02);
						}
					}
					if ("Symbol".equalsIgnoreCase(sortKey)) {
						String v01 = e1.getSymbol();
						String v02 = e2.getSymbol();
						if (ascending) {
							return v02.compareTo(v01);
						} else {
							return v01.compareTo(v02);
						}
					}
					// Equal values fall through to the return of 0 at the end.
					if (ascending) {
						if (v1 < v2) {
							return -1;
						}
						if (v1 > v2) {
							return 1;
						}
					} else {
						if (v1 > v2) {
							return -1;
						}
						if (v1 < v2) {
							return 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		});
		ascending = !ascending;
	}

	/**
	 * Also used for the symbol cells, the Total, Cash and Stock+Cash labels and the Note cells, so
	 * all of them share the header color and bold style.
	 */
	public TextView makeHeaderView(String txt, int wPx, int hPx) {
		TextView t = this.makeCell(txt, wPx, hPx, Gravity.CENTER);
		t.setTypeface(null, Typeface.BOLD);
		t.setTextColor(headerTextColor);
		return t;
	}

	public TextView makeCell(String txt, int wPx, int hPx, int align) {
		// The width is converted from dp to pixels with rounding. For example, 60 dp at density
		// 2.0 gives 120. The height and padding are passed as raw pixels and are not scaled.
		int wPxi = (int) (wPx * getResources().getDisplayMetrics().density + 0.5f);

		TextView t = new TextView(this);
		t.setText(txt);
		t.setGravity(align);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		t.setSingleLine(true);
		t.setWidth(wPxi);
		t.setHeight(hPx);
		t.setPadding(5, 5, 5, 5);

		return t;
	}

	/**
	 * Request code 0 matches the Edit launch. A successful return rebuilds the views from the
	 * current holdings, picking up changed preferences such as the column order, without fetching
	 * quotes again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
			rebuildTable();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The layout must be set before the navigation callbacks, because the listener ends in
		// rebuildTable, which looks up views from this layout.
		setContentView(R.layout.quote_table);
		
		int pos = 0;	

		title = getIntent().getStringExtra("title");
		symbols = getIntent().getStringExtra("symbols");
		
		// The launching intent must carry titleList, because indexOf is called on it directly.
		final ArrayList titles = getIntent().getStringArrayListExtra("titleList");
		pos = titles.indexOf(title);		
		
		
		ArrayAdapter adapter = new ArrayAdapter(
				this, R.layout.simple_spinner_actionbar_item, titles);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_actionbar_item);
		// Each selection reloads the chosen portfolio from scratch: it fetches quotes, rebuilds
		// holdings and totals, and redraws the table.
		final ActionBar.OnNavigationListener mTitleNavigationListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {			
				 try {
					 // The title is updated first so that every preference key below, and the
					 // later rebuild, refer to the selected portfolio.
					 title = (String)titles.get(itemPosition);
					 
						Map<String, StockQuote2> hm = new HashMap<String, StockQuote2>();
						String PREF_NAME = "MY_PORTFOLIO_TITLES";
						
						SharedPreferences preferences = getSharedPreferences(
								PREF_NAME, MODE_PRIVATE);
						String s0 = preferences.getString(title + "_symbols",
								"GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
						String market = preferences.getString(title + "_MARKET", "US");
						allQuotes = QuoteUtils.buildQuoteDataForCountry(getContext(QuoteTable.this), getTitle(QuoteTable.this), s0, "snl1c1p2voghj1rdyt1d1", market);
						QuoteTable.loadQuotes(allQuotes, hm);
																	
						// Shares, unit cost and fee are each parsed into a table keyed by symbol.
						String s2 = preferences.getString(title + "_STOCK_SHARES", "");
						String s3 = preferences.getString(title + "_STOCK_COST", "");
						String s4 = preferences.getString(title + "_STOCK_FEE", "");
						preferences.getString(title + "_CASH_BALANCE", "");
						
						Hashtable sharesHT = QuoteUtils.parseSymbolValues(s2);
						Hashtable costHT = QuoteUtils.parseSymbolValues(s3);
						Hashtable feeHT = QuoteUtils.parseSymbolValues(s4);

                        // Totals and holdings are cleared so that switching portfolios does not
                        // add one portfolio's figures onto another's.
                        totalMarketValue = 0;
                        totalOrigCost = 0;
                        totalGain = 0;
                        totalDailyGain = 0;
						holdings.clear();
						String[] symbolArr = s0.split(",");
						for (int i=0; i < symbolArr.length; i++){
							String symbol = symbolArr[i];
							// A symbol containing "@" that has no quote of its own gets a copy of
							// the quote for the text before "@", renamed to the full symbol. This
							// lets one ticker be held as separate positions, each with its own
							// shares and cost. If the text before "@" has no quote either, no
							// copy is made.
							if (symbol.indexOf("@") > -1 && hm.get(symbol) == null
									&& hm.get(symbol.substring(0,symbol.indexOf("@"))) != null) { // merge
								StockQuote2 stockS = (StockQuote2)hm.get(symbol.substring(0,symbol.indexOf("@"))).clone();
								stockS.setSymbol(symbolArr[i]);
								hm.put(symbolArr[i], stockS);
							}
		
							// Any symbol missing from the quote map leaves stock null. Such a
							// symbol is skipped, and the later symbols are still loaded.
							StockQuote2 stock = (StockQuote2)hm.get(symbolArr[i]);
							if (stock == null) continue;
							
							// The original cost is unit cost times shares, plus the fee.
							double shares = QuoteUtils.parseDoubleOrZero((String)sharesHT.get(symbolArr[i]));
							double origCost = QuoteUtils.parseDoubleOrZero((String)costHT.get(symbolArr[i])) 
								* shares 
								+ QuoteUtils.parseDoubleOrZero((String)feeHT.get(symbolArr[i]));
							
							// Holdings reuse StockQuote2's price fields for portfolio figures.
							// dayLow holds the original cost, dayHigh the market value, open the
							// daily gain, close the total gain and previousClose the total gain
							// percent. For 5 shares at a cost of 10 with a fee of 2 and a last
							// price of 12, these are 52, 60, 5 times the change, 8 and about
							// 15.38.
							stock.setQuantity(shares);
							stock.setDayLow(origCost);
							stock.setDayHigh(stock.getLastPrice() * shares);
							stock.setOpen(stock.getChange() * shares);
							stock.setClose(stock.getDayHigh() - stock.getDayLow());
							if (origCost != 0){
								stock.setPreviousClose(stock.getClose() * 100 / stock.getDayLow());
							}
									
							holdings.add(stock);
							
							totalMarketValue += stock.getDayHigh();
							totalOrigCost += stock.getDayLow();
							totalGain += stock.getClose();
							totalDailyGain += stock.getOpen();							
						}
					} catch(Exception e){
						e.printStackTrace();
					}
					refresh(QuoteTable.this);
				
	                return true;
	            }
	        };

	    	// The title spinner replaces the action-bar title, so the plain title is hidden.
	    	getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	        getSupportActionBar().setDisplayShowTitleEnabled(false);	
	    	getSupportActionBar().setListNavigationCallbacks(adapter, mTitleNavigationListener);	
	    	// Preselects the portfolio the screen was opened with.
	    	getSupportActionBar().setSelectedNavigationItem(pos);	    	
			

    		
        AdManager.loadBannerAd(this); 
	}

	/**
	 * These static helpers let the anonymous listeners reach the activity's fields and methods.
	 */
	static Context getContext(QuoteTable o){
		return o.context;
	}
	static String getTitle(QuoteTable o){
		return o.title;
	}
	static void setTitle2(QuoteTable o, String t){
		o.title = t;
	}
	static void refresh(QuoteTable o){
		o.rebuildTable();
	}
	static void sortHoldingsBy(QuoteTable o, List<StockQuote2> holdings, final String sortKey){
		o.sortHoldings(holdings, sortKey);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The Edit item uses id 0, the value onOptionsItemSelected checks for.
        menu.add(0, 0, 0, "Edit").setIcon(R.drawable.ic_action_edit)
        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);           
        return true;
    }

    /**
     * Menu actions
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Rebuilds from the holdings already loaded, without fetching new quotes.
        if (id == R.id.refresh) {
            rebuildTable();
            return true;
        } else if (id == 0) {
            Intent intent = new Intent(context, QuoteTableEdit.class); 
			Bundle b = new Bundle();
			b.putString("title", title);
			intent.putExtras(b);
			// Request code 0 is the one onActivityResult waits for before rebuilding.
			startActivityForResult(intent, 0);            
            return true;            
		} else if (id == android.R.id.home) {
			// The up arrow enabled in onCreate behaves like the back button.
			onBackPressed();
			return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    
}
