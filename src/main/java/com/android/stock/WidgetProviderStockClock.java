/*
 * Drives a home-screen widget that shows a quote list, an optional clock and a portfolio summary.
 * Updates are triggered by a repeating alarm, by a refresh broadcast from the widget's own
 * buttons, or by a time tick. For each widget id, its saved configuration is loaded and a
 * background task is started. The task fetches quotes for the configured portfolio title, then
 * builds the remote views. It hands the quotes to WidgetService for the list and computes totals
 * from saved shares, cost, fees and cash.
 */
package com.android.stock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetProviderStockClock extends AppWidgetProvider {
	
	/**
	 * Returns an empty table when there are no symbols, and otherwise the keys totalMarketValue,
	 * dailyGainTotal, dailyGainTotalPer, totalGainPercent and totalGain. Market rows are matched
	 * to symbols by position, so row i must belong to the i-th comma-separated symbol. Totals are
	 * kept as numeric strings that start empty and are added to with QuoteUtils helpers.
	 */
	public static Hashtable<String, String> buildPortfolioSummary(SharedPreferences preferences, String tith, String symbols, List<String[]> marketArrayList) {
		Hashtable<String, String> etsRes =new Hashtable<String, String>();
		
		String myTotalMarketValue="";
		String myStockShares= preferences.getString(tith+"_STOCK_SHARES", "");
		
		String comm="";
		String costPrice= preferences.getString(tith+"_STOCK_COST", "");
		
		comm = preferences.getString(tith+"_STOCK_FEE", "");
		
		String cashBalance = preferences.getString(tith+"_CASH_BALANCE", "");
		
		Hashtable<String,String> hashMarketValue;					
		Hashtable<String,String> hashCostPrice;
		Hashtable<String, String> hashComm;
		
		
		// Each saved preference string is parsed into a table keyed by symbol, and symbols without
		// an entry in the shares table add nothing to any total.
		hashMarketValue = QuoteUtils.parseSymbolValues(myStockShares);
		hashCostPrice = QuoteUtils.parseSymbolValues(costPrice);
		hashComm = QuoteUtils.parseSymbolValues(comm);
		
		String strDailyGainTotal = "";
		
		String totalGainLoss = "";
		String strTotalGainPer = "";
		
		
		String totalCostPrice = "";
		
		if(symbols == null || symbols.trim().equals(""))	return etsRes;
		
		String [] sSymbolArray = symbols.split(",");
		
		
		for(int i=0;i<sSymbolArray.length;i++) {
			 
			String price="";
			String change="";
			String changePer="";
			try {
				// Row fields used here are 2 price, 3 change and 1 as the percent marker.
				String[] mktVal = marketArrayList.get(i);
				price = mktVal[2];
				change = mktVal[3];
				changePer = mktVal[1];
				
				// percentage-quoted entries are valued at a unit price
				if(changePer!=null && changePer.indexOf("%")!=-1) {
					price = "1";
				}
				
				
				// For a held symbol, market value is shares times price, daily gain is shares
				// times change, and cost is shares times cost price. The gain or loss comes from
				// shares, cost, price and fee together.
				if(hashMarketValue.get(sSymbolArray[i])!=null) {
					String mvCost = QuoteUtils.multiplyRounded(hashMarketValue.get(sSymbolArray[i]), price);
					String dGain = QuoteUtils.multiplyRounded(hashMarketValue.get(sSymbolArray[i]), change);
					
					myTotalMarketValue = QuoteUtils.addNumericStrings(mvCost, myTotalMarketValue);
					
					strDailyGainTotal = QuoteUtils.addNumericStrings(dGain, strDailyGainTotal);
					
					String tempTotal = QuoteUtils.computeGainLoss(hashMarketValue.get(sSymbolArray[i]), hashCostPrice.get(sSymbolArray[i]), price, hashComm.get(sSymbolArray[i]));
					
					String tempCostPrice = QuoteUtils.multiplyRounded(hashMarketValue.get(sSymbolArray[i]), hashCostPrice.get(sSymbolArray[i]));
					
					totalCostPrice=QuoteUtils.addNumericStrings(tempCostPrice, totalCostPrice);
					
					
					totalGainLoss=QuoteUtils.addNumericStrings(tempTotal, totalGainLoss);
					
				}
				
			 }catch(Exception e) {
				 
			 }
		}
		// Cash counts toward market value, so it also lowers the daily percentage that
		// percentChange derives from that value.
		if(cashBalance!=null && !"".equals(cashBalance.trim())) {
			
			myTotalMarketValue = QuoteUtils.addNumericStrings(cashBalance, myTotalMarketValue);
		}
		
		
		// Percent strings arrive with '%' escaped as "%25" and are turned back to plain '%' here.
		strTotalGainPer = QuoteUtils.percentGain(totalCostPrice, totalGainLoss).replace("%25", "%");
		
		String strDailyGainPer = QuoteUtils.percentChange(myTotalMarketValue, strDailyGainTotal).replace("%25", "%");
		
		
		
		
		// The daily total gets a '+' only when its percentage already carries one, so both values
		// show the same sign.
		if(strDailyGainPer.startsWith("+")) {
			strDailyGainTotal = "+"+strDailyGainTotal;
		}
		
		etsRes.put("totalMarketValue", QuoteUtils.toCurrencyPlain(myTotalMarketValue));
		etsRes.put("dailyGainTotal", strDailyGainTotal);
		etsRes.put("dailyGainTotalPer", strDailyGainPer);
		
		
		etsRes.put("totalGainPercent", strTotalGainPer);
		etsRes.put("totalGain", QuoteUtils.toCurrencyPlain(totalGainLoss));
		
		return etsRes;
		
	}
	
	/**
	 * The task needs an instance of the provider because it is an inner class. When this runs on
	 * the main thread, the "Loading..." view is applied before the task's onPostExecute can
	 * replace it.
	 */
	public static void startWidgetUpdate(Context context,AppWidgetManager appWidgetManager, int appWidgetId, String titleArray) {
		new WidgetProviderStockClock().new WidgetUpdateTask(context, titleArray, appWidgetId, appWidgetManager).execute(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_stock_clock);
		views.setTextViewText(R.id.widget_title, "Loading...");
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * The constructor reads the title from the first comma field of the widget config.
	 * doInBackground fetches quotes into the quotes field, and onPostExecute builds and applies
	 * the final views from that field.
	 */
	protected class WidgetUpdateTask extends AsyncTask<Context, Integer, String> {

		String quotes;
		Context context;
		int widgetId;
		AppWidgetManager appWidgetManager;
		SharedPreferences prefs;
		String title;
		String config;
		

		public WidgetUpdateTask(Context context,String config,int widgetId, AppWidgetManager appWidgetManager) {
			this.context = context;
			this.config = config;
			this.widgetId = widgetId;
			this.appWidgetManager = appWidgetManager;
			
			prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		
			// Config fields are comma-separated: 0 title, 1 "true" for no background, 2 "true" to
			// show the clock.
			if(config!=null && !"".equals(config)) {
				String[] widConfig = config.split(",");
				this.title = widConfig[0];
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}		

		@Override
		protected String doInBackground(Context... params) {
			
			String symbols="GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM";
			// Without saved symbols for this title, a fixed default list is used.
			symbols = prefs.getString(title+"_symbols", symbols);
			
			// "Major Indices" ignores saved symbols and takes the second colon-separated field of
			// StockConstants.symbolGroups[0].
			if("Major Indices".equalsIgnoreCase(title)) {
				
				symbols =StockConstants.symbolGroups[0].split(":")[1];
			}
			
			quotes = QuoteUtils.buildQuoteDataForCountry(context, title, symbols, "snl1c1p2voghj1rdyt1d1","US");
			if(quotes!=null) {
				// Every '%' in the quote text is replaced with "%25" before the text leaves the
				// task, and the summary code reverses this.
				quotes = quotes.replaceAll("%", "%25");
			}
			
			
			// The returned value is not used, because results reach onPostExecute through the
			// quotes field.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_stock_clock);
			
			// A failed fetch leaves a view showing only the title.
			if(quotes==null) {
				views.setTextViewText(R.id.widget_title, title);
				appWidgetManager.updateAppWidget(widgetId, views);
				return;
			}
			try {
				
				SimpleDateFormat sdft = new SimpleDateFormat("hh:mm");
				String time = sdft.format(Calendar.getInstance().getTime());
				// The 12-hour time drops its leading zero, e.g. "09:05" becomes "9:05".
				if(time.startsWith("0")) time = time.substring(1);
				
				SimpleDateFormat sdfd = new SimpleDateFormat("EEE");
				String day = sdfd.format(Calendar.getInstance().getTime());
				SimpleDateFormat sdfdt = new SimpleDateFormat("MMM dd");
				String date = sdfdt.format(Calendar.getInstance().getTime());
				
				views.setTextViewText(R.id.time, time);
				views.setTextViewText(R.id.day, day);
				views.setTextViewText(R.id.date, date);

				// Symbols are resolved again the same way as in doInBackground, so the summary
				// uses the same order as the fetched quotes.
				String symbols="GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM";
				symbols = prefs.getString(title+"_symbols", symbols);
				
				if("Major Indices".equalsIgnoreCase(title)) {
					
					symbols =StockConstants.symbolGroups[0].split(":")[1];
				}
				
				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				intent.putExtra("allQuotes", quotes);
				// Intent equality ignores extras, so turning the intent into its own data URI
				// keeps each widget's list intent distinct.
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				views.setRemoteAdapter(widgetId, R.id.stocks, intent);

				Intent clickIntent = new Intent(context, QuoteDetails.class);

				// Row clicks fill in this template, so the pending intent stays mutable.
				views.setPendingIntentTemplate(R.id.stocks, PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

				
				String[] widgetc = config.split(",");
				
				if(widgetc.length>1 && "true".equals(widgetc[1])) {
					views.setInt(R.id.topLayout, "setBackgroundResource", 0);
				} else {
					views.setInt(R.id.topLayout, "setBackgroundResource", R.drawable.widget_shape);
				}
				
				if(widgetc.length>2 && "true".equals(widgetc[2])) {
					views.setViewVisibility(R.id.time, View.VISIBLE);
					views.setViewVisibility(R.id.day, View.VISIBLE);
					views.setViewVisibility(R.id.date, View.VISIBLE);
				} else {
					views.setViewVisibility(R.id.time, View.GONE);
					views.setViewVisibility(R.id.day, View.GONE);
					views.setViewVisibility(R.id.date, View.GONE);
				}
				
				
				// Both the refresh button and the clock area broadcast REFRESH_ACTION back to this
				// provider, and onReceive handles it.
				Intent refreshIntent = new Intent(context, WidgetProviderStockClock.class);
				refreshIntent.setAction("REFRESH_ACTION");
				
				PendingIntent operation = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				
				views.setOnClickPendingIntent(R.id.widget_refresh, operation);
				views.setOnClickPendingIntent(R.id.timeLayout, operation);
				
				
				views.setTextViewText(R.id.widget_title, title);
				
				
				
				Intent myIntent = new Intent(context, StockQuote.class);
				Bundle args = new Bundle();
				args.putString("market", "US");			
				args.putString("fromWidget", "YES");		
				args.putString("title", title);
				myIntent.putExtras(args);
				
				// Using the widget id as request code gives each widget its own pending intent, so
				// FLAG_UPDATE_CURRENT does not overwrite another widget's title extra.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				views.setOnClickPendingIntent(R.id.portfolioLayout, pendingIntent);
				
				// The summary is skipped for "Major Indices", which has no saved holdings.
				if(!"Major Indices".equalsIgnoreCase(title)) {
					List<String[]> marketArrayList = QuoteUtils.parseCsvQuotes(quotes, "US");
					Hashtable<String, String> portfolioSummary = buildPortfolioSummary(prefs, title, symbols, marketArrayList);
					
					views.setTextViewText(R.id.portfolioValue, portfolioSummary.get("totalMarketValue"));
					if(portfolioSummary.get("totalGain") == null || "".equals(portfolioSummary.get("totalGain"))) {
						views.setTextViewText(R.id.portfolioGain, null);
						
					} else {
						String totalGain = portfolioSummary.get("totalGain")+"("+portfolioSummary.get("totalGainPercent")+")";
						views.setTextViewText(R.id.portfolioGain, totalGain);
						// A gain shows on green and a loss, marked by a leading '-', on red, with
						// white text either way.
						int portGainClr = 0xff008000;
						if(totalGain.startsWith("-")) {
							portGainClr = 0xffff0000;
						}
						views.setTextColor(R.id.portfolioGain, 0xffffffff);
						views.setInt(R.id.portfolioGain, "setBackgroundColor", portGainClr);
					}
				}
				
			}	catch(Exception e) {
					e.printStackTrace();
					// The views are rebuilt from scratch so a failure does not leave half-set
					// values on screen.
					views = new RemoteViews(context.getPackageName(), R.layout.widget_stock_clock);
					views.setTextViewText(R.id.widget_title, title);
			}

			// After a failure the widget shows a plain view with only the title.
			appWidgetManager.updateAppWidget(widgetId, views);
		
		}	
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		for(int widgetId: appWidgetIds) {
			// Removes each deleted widget's saved configuration.
			WidgetConfigure.removeWidgetPreference(context, widgetId);
		}
	}

	@Override
	public void onDisabled(Context context) {
		Intent intent = new Intent(context, WidgetBroadcastReceiver.class);
		// This pending intent matches the one made in onEnabled (same target, request code 0), so
		// cancel stops that alarm.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager firstAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		firstAlarm.cancel(operation);
		
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AlarmManager firstAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    PendingIntent operation=null;

		Intent intent = new Intent(context, WidgetBroadcastReceiver.class);

		operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

	    // The alarm fires 3 seconds after the first widget is added and then every 60000 ms, using
	    // elapsed time, which does not wake the device.
	    firstAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000, 60000, operation);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// A refresh or time tick updates every instance of this widget, and other actions go to
		// the default handling, which dispatches the standard widget callbacks.
		if((action!=null && action.equals("REFRESH_ACTION"))||intent.getAction().compareTo(Intent.ACTION_TIME_TICK)==0) {
			
			ComponentName thisWidget = new ComponentName(context, WidgetProviderStockClock.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			
			onUpdate(context, appWidgetManager, appWidgetIds);
			
		} else {
			super.onReceive(context, intent);	
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// Without a network connection nothing is updated, so widgets keep their last views.
		if(!QuoteUtils.isNetworkConnected(context)) {
			return;
		}
		
		
		final int length = appWidgetIds.length;
		for(int i=0;i<length;i++) {
			
			// Each widget is updated inside its own try, so one widget's failure does not stop the
			// others.
			try {
				
				String titleArray  = WidgetConfigure.loadWidgetPreference(context, appWidgetIds[i]);				
				startWidgetUpdate(context, appWidgetManager, appWidgetIds[i],titleArray);
							
			}catch(Exception e){
				e.printStackTrace(); 
			}
		}
	}
}
