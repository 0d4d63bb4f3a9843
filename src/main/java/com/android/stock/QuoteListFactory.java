/*
 * Supplies the rows of a portfolio widget list. The constructor finds the widget's portfolio title
 * and loads its symbols and per-symbol shares, costs and fees from shared preferences, or uses a
 * fixed symbol group for "Major Indices". It then parses quote rows from the launching intent's
 * allQuotes extra. onDataSetChanged does nothing, so these rows are fixed for the factory's
 * lifetime. getViewAt draws each row's price and change and, for symbols with a share count, the
 * holding value and gain/loss, adding to running totals kept in fields.
 */
package com.android.stock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class QuoteListFactory implements RemoteViewsService.RemoteViewsFactory {
	Hashtable <String, String> shares = new Hashtable <String, String>();
	Hashtable <String, String> costs  = new Hashtable <String, String>();
	Hashtable <String, String> fees   = new Hashtable <String, String>();
	Hashtable <String, String> extras = new Hashtable <String, String>();
	/**
	 * Starts empty so getCount returns 0 if the constructor fails before parsing.
	 */
	List <String[]> quotes 			  = new ArrayList <String[]>();
	/**
	 * Running totals kept as numeric strings, added to with addNumericStrings each time getViewAt
	 * draws a held symbol; nothing here resets them.
	 */
	String totalValue   = "";
	String totalDayChange = "";
	String summary      = "";	
	String totalGain    = "";
	String totalDayGain = "";	
	String cashBalance;	  
	/**
	 * Indexed by the same position as quotes, so the row order in allQuotes must match the symbol
	 * order in the preference.
	 */
	String[] symbolList;
	private Context context;
	private int appWidgetId;
	private String symbols;
	String portfolioTitle;

	public QuoteListFactory (Context context, Intent intent) {
		try {
			this.context             = context;
			this.appWidgetId         = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);			
			SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			String widgetPortfolio  = WidgetConfigureStockClock.getWidgetPortfolio(context, appWidgetId);
			// Only the text before the first comma names the portfolio.
			portfolioTitle          = widgetPortfolio.split(",")[0];

			if ("Major Indices".equalsIgnoreCase(portfolioTitle) == false) {
				symbols = prefs.getString(portfolioTitle + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");			
				String sharesFinal = prefs.getString(portfolioTitle + "_STOCK_SHARES", "");
				String costFinal = prefs.getString(portfolioTitle + "_STOCK_COST", "");
				String feeFinal = prefs.getString(portfolioTitle + "_STOCK_FEE", "");
				cashBalance = prefs.getString(portfolioTitle + "_CASH_BALANCE", "");
				shares  = QuoteUtils.parseSymbolValues (sharesFinal);
				costs   = QuoteUtils.parseSymbolValues (costFinal);
				fees    = QuoteUtils.parseSymbolValues (feeFinal);			
			}
			if ("Major Indices".equalsIgnoreCase(portfolioTitle)) {
				// Takes the text after the colon of the first group; shares stays empty here, so
				// no holding columns are shown.
				symbols = StockConstants.symbolGroups[0].split (":")[1];
			}
			symbolList = symbols.split (",");
			String allQuotes = intent.getStringExtra("allQuotes");
			quotes = QuoteUtils.parseCsvQuotes(allQuotes, "US");
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		return quotes.size ();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews (context.getPackageName (), R.layout.widget_listview_row);
		String[] fields  = null;
		String price     = "";
		String change    = "";
		String ask       = "";
		String bid       = "";
		String net0      = "";
		String result    = "";
		try {
			if (position >= quotes.size ()) {
				return rv;
			}
			fields = quotes.get(position);
			if (fields.length < 3) {
				return rv;
			} 
			// Field 4 is the percent change, possibly with %25 for the sign; both forms are
			// stripped so the sign is appended exactly once.
			fields[4] = fields[4].replace("%25", "%");
			fields[4] = fields[4].replace  ("%", "");
			net0      = QuoteUtils.formatNumber(fields[3]) + " (" + QuoteUtils.formatNumber(fields[4]) + "%)";
			if (fields[2] != null && fields[2].indexOf("%") != -1) {
				fields[2] = "1";
			}
			rv.setTextViewText(R.id.text1, fields[0]);
			rv.setTextViewText(R.id.text2, fields[2]);
			rv.setTextViewText(R.id.text3, net0);
			// Green by default, red when the formatted change starts with "-", and no color when
			// the raw change is exactly 0 or 0.00.
			int backg = 0xFF008000;
			if (net0.startsWith ("-")) {
				backg = 0xFFFF0000;
			}
			if ("0".equals (fields[3]) || "0.00".equals (fields[3])) {
				backg = 0;
			}
			rv.setTextColor (R.id.text3, 0xFFFFFFFF);
			rv.setInt       (R.id.text3, "setBackgroundColor", backg);
			rv.setTextViewText(R.id.text4, WidgetProvider.formatDate (new Date (), "h:mm a"));
			price   = fields[2];
			change  = fields[3];
			if (price != null && price.indexOf("%") != -1) {
				price = "1";
			}
			// The share count is looked up by position in symbolList, not by the row's own symbol
			// in fields[0].
			String share  = shares.get (symbolList[position]);
			if (share != null) {
				// ask is shares×price and bid is shares×day change.
				ask         = QuoteUtils.multiplyRounded (share, price);
				bid         = QuoteUtils.multiplyRounded (share, change);
				totalValue  = QuoteUtils.addNumericStrings (ask, totalValue);
				totalDayChange = QuoteUtils.addNumericStrings (bid, totalDayChange);			
				String net1 = QuoteUtils.computeGainLoss(shares.get (symbolList[position]), costs.get (symbolList[position]), price, fees.get (symbolList[position]));
				// shares×cost, the basis against which gainLossPercent measures net1.
				String net2 = QuoteUtils.multiplyRounded (shares.get (symbolList[position]), costs.get (symbolList[position]));
				totalGain   = QuoteUtils.addNumericStrings (net2, totalGain);
				totalDayGain = QuoteUtils.addNumericStrings (net1, totalDayGain);			
				rv.setTextViewText(R.id.text6, QuoteUtils.formatDollars(ask));
				String net0x  = QuoteUtils.gainLossPercent (net2, net1);
				// Both checks test net0x, so the gain amount gets a "+" exactly when the percent
				// is non-empty and not negative.
				if (net0x.startsWith("-") == false && "".equals (net0x) == false) {
					net0x = "+" + net0x;
				}
				if (net0x.startsWith("-") == false && "".equals (net0x) == false) {
					net1 = "+" + net1;
				}
				if ("".equals (net1) == false) {
					result = QuoteUtils.formatDollars(net1) + " (" + net0x + ")";				
					result = result.replace ("%25", "%");
				}
				rv.setTextViewText(R.id.text5, result);
				backg = 0xFF008000;
				if (result.startsWith ("-")) {
					backg = 0xFFFF0000;
				}
				rv.setTextColor (R.id.text5, 0xFFFFFFFF);
				rv.setInt       (R.id.text5, "setBackgroundColor", backg);
			}else {
				// Rows for symbols without a share count show no value or gain.
				rv.setTextViewText(R.id.text6, null);
				rv.setTextViewText(R.id.text5, null);				
			}
			// The click template receives the market, a widget flag, the row symbol and the
			// portfolio title.
			Intent intent = new Intent ();
			Bundle bundle = new Bundle ();
			bundle.putString ("market", "US");
			bundle.putString ("fromWidget", "YES");
			bundle.putString ("symbol", fields[0]);
			bundle.putString ("title",  portfolioTitle);
			intent.putExtras (bundle);
			rv.setOnClickFillInIntent (R.id.topLayout, intent);
		}catch (Exception e) {
			e.printStackTrace ();
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
