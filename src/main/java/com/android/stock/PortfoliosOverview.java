/*
 * Builds a portfolio overview screen: an expandable list with one group per saved portfolio and
 * one child row per symbol, plus an optional grand-total group in a base currency. refreshData
 * starts a background thread that calls the static loadPortfolios with fresh lists. loadPortfolios
 * reads preferences, quote rows and currency rates, then fills the group and child lists in
 * parallel. The result is posted back to the UI thread, where it is published only if no newer
 * load has started since; updateViewRunnable then builds the adapter. Tapping a child opens
 * QuoteDetails, and the chart menu item sends each group's converted totals to
 * PortfolioOverviewNewChart.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PortfoliosOverview extends AppCompatActivity {
	
	/**
	 * Shown by refreshData and dismissed once the adapter is set, or when a new load begins.
	 */
	private ProgressDialog progressDialog;
	private Context context = this;
	/**
	 * Created on the activity's thread, so runnables posted from the loader thread run on the UI
	 * thread.
	 */
	final Handler uiHandler = new Handler();
	private ExpandableListView expandableListView;
	/**
	 * Group i and childData entry i belong together; the adapter and the child click handler both
	 * index them in parallel.
	 */
	private List<Map<String, String>> groupData;
	private List<List<Map<String, String>>> childData;
	/**
	 * Incremented by each refreshData; a finished load publishes only if its captured number still
	 * matches, so an older, slower load cannot overwrite a newer one.
	 */
	private int loadGeneration = 0;
	
	final Runnable updateViewRunnable = new Runnable() {
        public void run() {
        	// Snapshots let the click listener index the same lists this adapter shows, even after
        	// the fields are replaced by a later load.
        	final List<Map<String, String>> shownGroups = groupData;
        	final List<List<Map<String, String>>> shownChildren = childData;
        	// Keys map to view ids pairwise by position: five group keys and seven child keys.
        	ExpandableRowAdapter adapter = new ExpandableRowAdapter (
					context,
					groupData,
					R.layout.simple_expandable_group_title,
					new String[] { "portfolioTitle", "dailyGain", "totalMarketValue", "totalGain", "daily" },
					new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 },
					childData,
					R.layout.portfolio_overview_row,
					new String[] { "symbol", "price", "change", "marketValue", "gainStr", "dailyGainStr", "asset%"},
					new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
							R.id.text6, R.id.text7 }
			);

			expandableListView.setAdapter(adapter);
			
			// With only one group there is no grand total, so that portfolio is expanded right
			// away.
			if(adapter.getGroupCount() == 1)
				expandableListView.expandGroup(0);
			
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					
					Map<String, String> group = shownGroups.get(groupPosition);
					Map<String, String> child = shownChildren.get(groupPosition).get(childPosition);
					
					// A symbol with an exchange suffix is sent as market "UK"; any other symbol is
					// sent as "US".
					String type="US";
					if(QuoteUtils.hasExchangeSuffix(child.get("symbol")))
						type = "UK";
					
					Bundle bun = new Bundle();
					Intent startNewActivityOpen = new Intent(context,QuoteDetails.class);
					bun.putString("symbol", child.get("symbol"));
					bun.putString("market", type);
					String port = group.get("portfolioTitle");
					// Strips the " (CUR)" suffix added by loadPortfolios, so "Retirement (USD)"
					// becomes "Retirement"; a title with no "(" is only trimmed.
					bun.putString("title", (port.indexOf("(") != -1) ? port.substring(0,port.indexOf("(")).trim() : port.trim());
					startNewActivityOpen.putExtras(bun);
					startActivityForResult(startNewActivityOpen, 0);
					
					// Returning false reports the click as not consumed.
					return false;
				}
			});

			// The loading dialog is closed only after the new adapter is in place.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
        }
    };

    /**
     * Adds price times rate to a running total kept as a string: "1,200.50", "300", "2" gives 300
     * + 1200.5*2 = 2701.0 before round2f. A "0" or empty price, or an empty rate, leaves the total
     * unchanged. A parse failure returns the total, with commas already removed if that step ran.
     */
    public static String accumulateValue(String price, String grandMarket, String rate){
    	
		if(!"0".equals(price) && !"".equals(price) && !"".equals(rate)){
			try {
				String tmp = price.replaceAll(",", "");
				grandMarket = grandMarket.replaceAll(",", "");
				
				float value = Float.valueOf(tmp.trim());
				// An empty running total counts as 0, so the first call starts the sum.
				float total = !"".equals(grandMarket) ? Float.valueOf(grandMarket.trim()) : 0;
								
				return ""+QuoteUtils.round2f(total + (value * Float.valueOf(rate)));
				
			} catch (Exception e) {
				return grandMarket;
			}
		}else{
			return grandMarket;
		}
    }
    
    /**
     * Static and touches no activity fields, so it can run off the UI thread and fill the caller's
     * own lists. Splitting an empty titles string still yields one entry, the empty name.
     */
    public static void loadPortfolios(Context context,
    		List<Map<String, String>> groupData,
    		List<List<Map<String, String>>> childData){
    	
		SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String portfolioTitles = settings.getString("MY_PORTFOLIO_TITLES_KEY", "");	// get all titles
			
		String[] portfolios = portfolioTitles.split(",");
		
		Map<String, String> map = null;
		List<Map<String, String>> children = null;
		
		//get base currency
		String baseRegion = settings.getString(portfolios[0]+"_MARKET", "US"); //first portfolio currency region
		// The base currency comes from the first portfolio's region, unless a currency index saved
		// from the dialog overrides it with the part after ":" in that entry.
		String baseCurrency = QuoteUtils.splitToMap(StockConstants.currencyByRegion, ":").get(baseRegion);
		int currencyIndex = settings.getInt("PORTFOLIO_LIST_CURRENCY_INDEX", -1); //only global currency in portfolio list
		if(currencyIndex != -1)
			baseCurrency = StockConstants.currencyNames[currencyIndex].split(":")[1];
		
		// get currency rate code
		List<String> currencyRates = new ArrayList<String>();
		// Collects one rate code per portfolio whose currency differs from the base, e.g.
		// "GBPUSD=X" for a GBP portfolio against USD; portfolios sharing a currency add the same
		// code again.
		for(int i=0;i<portfolios.length;i++){
		    String currencyRegion = settings.getString(portfolios[i]+"_MARKET", "US");
		    String currency = QuoteUtils.splitToMap(StockConstants.currencyByRegion, ":").get(currencyRegion);
		    if(currency !=  null && !currency.equals(baseCurrency)){
		    	currencyRates.add(currency+baseCurrency+"=X");
		    }
		}	
		
		// create currency query string
		String currencyRateQuery = "";
		if(currencyRates.size()>0)
			currencyRateQuery = QuoteUtils.joinList (new ArrayList<String>(currencyRates),",");

		List<Map<String, String>> currencyRateTable = new ArrayList<Map<String, String>>();

		// If the first source returns null or no rows, the second source is tried with the same
		// query.
		currencyRateTable = CurrenciesFragment.buildQuoteRows(currencyRateQuery);
		
		if(currencyRateTable==null || currencyRateTable.size()==0)
			currencyRateTable = CurrenciesFragment.fetchStooqRows(currencyRateQuery);

		// Grand totals are summed as strings in the base currency via accumulateValue, starting
		// empty.
		String grandMarketValue = "", grandCost = "", grandGainAmount = "", dailyTotal="";
		
		for (int j = 0; j < portfolios.length; j++) {
		
			String portfolio = "";
			
			String flag = settings.getString(portfolios[j]+"_MARKET", "US");
			String currency = QuoteUtils.splitToMap(StockConstants.currencyByRegion, ":").get(flag);
			
			map = new HashMap<String, String>();
			// The title reads "Name (CUR)"; UK portfolios are then relabelled with GBP.
			portfolio = portfolios[j]+ " (" + currency + ")";
			map.put("portfolioTitle", portfolio);
			if(flag.equals("UK"))
				map.put("portfolioTitle", portfolios[j] + " (GBP)");
			// The group map and its child list are added first and filled by reference afterwards,
			// which keeps both lists aligned.
			groupData.add(map);
			
			children = new ArrayList<Map<String, String>>();
			childData.add(children);

			//portfolios reading
			String symbols = settings.getString(portfolios[j]+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
			if(symbols==null || "".equals(symbols)) symbols = "NA";
			
			List<String[]> results = QuoteUtils.parseCsvQuotes(QuoteUtils.buildQuoteData(symbols, "snl1c1p2", "US"), "US");
			
			//stock shares we got info
			String stockSharesStr = settings.getString(portfolios[j]+"_STOCK_SHARES", "");
			String stockCostStr = settings.getString(portfolios[j]+"_STOCK_COST", "");
			String stockFeeStr = settings.getString(portfolios[j]+"_STOCK_FEE", "");
			String cashStr = settings.getString(portfolios[j]+"_CASH_BALANCE", "");
			
			Hashtable<String,String> stockShares = QuoteUtils.parseSymbolValues(stockSharesStr);
			Hashtable<String,String> stockCost = QuoteUtils.parseSymbolValues(stockCostStr);
			Hashtable<String,String> stockFee = QuoteUtils.parseSymbolValues(stockFeeStr);
			
			// Each result is compared with "YES" below, to decide whether gain columns are
			// computed.
			String showing = QuoteUtils.hasNonZeroValue(symbols, stockShares);
			String costing = QuoteUtils.hasNonZeroValue(symbols, stockCost);
			
			// symArr[i] is paired with results row i, which assumes the rows come back in the same
			// order as the saved symbols.
			String symArr[] = symbols.split(",");
			String gain = "", dailyGain="";
			String marketValue = "", costValue="";
			
			// Each row's fields are read as symbol, name, price, change and change percent,
			// matching the keys they are stored under.
			for (int i = 0; i < results.size(); i++) {
				String[] fields = results.get(i);

				String change = fields[3];
				change += " (" + QuoteUtils.formatPercent(fields[4]) + ")";

				Map<String, String> childMap = new HashMap<String, String>();
				childMap.put("symbol", fields[0]);	// symbol
				childMap.put("name", fields[1]);		// name
				childMap.put("price", fields[2]);	// price
				childMap.put("change", change);
				
				//market value
				String mValue = QuoteUtils.multiplyRounded(stockShares.get(symArr[i]), fields[2]);
				marketValue = QuoteUtils.addNumericStrings(mValue, marketValue);
				//gains, only when shares and costs are set
				if(	"YES".equalsIgnoreCase(showing) && "YES".equalsIgnoreCase(costing) ){
					// dollar gain
					String dollarGain = QuoteUtils.computeGainLoss(
							stockShares.get(symArr[i]),
							stockCost.get(symArr[i]),
							fields[2],
							stockFee.get(symArr[i]));
					
					//cost value
					String mValueOfCost = QuoteUtils.computeMarketValue(
							stockShares.get(symArr[i]),
							stockCost.get(symArr[i]),
							stockFee.get(symArr[i])
					);
    				costValue = QuoteUtils.addNumericStrings(mValueOfCost,costValue);
					gain = QuoteUtils.addNumericStrings(dollarGain, gain);

					// accumulate daily gain
					dailyGain = QuoteUtils.multiplyAndAdd(fields[3], stockShares.get(symArr[i]),dailyGain);

					// Gain Loss in percentage
					String per;
					per = QuoteUtils.gainLossPercent(mValueOfCost, dollarGain);
					// A "%25" sequence in the result is turned back into "%".
					per = per.replace("%25", "%");
										
					// UK amounts go through toFraction per row here; the portfolio totals are
					// converted once, after the loop.
					if(flag.equals("UK"))
						dollarGain = QuoteUtils.toFraction(dollarGain);
										
					String gainStr = QuoteUtils.toCurrencyPlain(dollarGain)
							+ " ("
							+ per + ")";
					// Non-negative amounts get a leading "+"; an empty amount blanks the whole
					// string.
					gainStr = (gainStr.startsWith("-")) ? gainStr : "+" + gainStr;
					gainStr = ("".equals(dollarGain)) ? "" : gainStr;					
					
					// The same product as the running sum, started from empty, so it covers only
					// this row.
					String dailyGainAmount = QuoteUtils.multiplyAndAdd(fields[3], stockShares.get(symArr[i]), "");
										
					if(flag.equals("UK"))
						dailyGainAmount = QuoteUtils.toFraction(dailyGainAmount);
					
					String dailyGainStr = QuoteUtils.toCurrencyPlain(dailyGainAmount)
							+ " ("
							+ QuoteUtils.formatPercent(fields[4]) + ")";
					dailyGainStr = (dailyGainStr.startsWith("-")) ? dailyGainStr : "+" + dailyGainStr;
					dailyGainStr = ("".equals(dailyGainAmount)) ? "" : dailyGainStr;
					
					if(flag.equals("UK"))
						mValue = QuoteUtils.toFraction(mValue);
					
					childMap.put("gain", dollarGain);
					childMap.put("gainPercent", per);
					childMap.put("gainStr", gainStr);
					childMap.put("dailyGainStr", dailyGainStr);
					childMap.put("marketValue", QuoteUtils.toCurrencyPlain(mValue));							
				}
				children.add(childMap);				
			}
			
			// Cash is added to the portfolio's market value, so the asset percentages below are
			// shares of stocks plus cash.
			if(cashStr!=null && !"".equals(cashStr.trim()))
				marketValue = QuoteUtils.addNumericStrings(cashStr,marketValue);
			
			if(flag.equals("UK")){
				gain = QuoteUtils.toFraction(gain);
				dailyGain = QuoteUtils.toFraction(dailyGain);
				marketValue = QuoteUtils.toFraction(marketValue);
				costValue = QuoteUtils.toFraction(costValue);
			}
			
			
			// process Assets % now
			for(int i=0;i<children.size();i++){
				Map<String,String> childPortfolioRow = children.get(i);		
				String mkValue = childPortfolioRow.get("marketValue");
				String per = "";				
				if(mkValue!=null && !"".equals(mkValue)){
					per = QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleOrZero(mkValue) * 100.0
							/ QuoteUtils.parseDoubleOrZero(marketValue)) + "%";
					childPortfolioRow.put("asset%", "Asset% in portfolio: "+per);
				}
			}
			
			String costPercent = QuoteUtils.percentGain(costValue, gain);
			
			map.put("totalMarketValue", QuoteUtils.formatDollars(marketValue));
			costPercent = costPercent.replace("%25", "%");
			// A gain that is negative or empty is shown without a "+"; any other gain gets one.
			String gainAmount = (gain.startsWith("-") || "".equals(gain)) ? QuoteUtils.toCurrencyPlain(gain) : "+" + QuoteUtils.formatDollars(gain);
			costPercent = costPercent.startsWith("-") || "".equals(costPercent) ? costPercent : "+" + costPercent;
			// An empty percentage is shown as "0%".
			costPercent = "".equals(costPercent) ? "0%" : costPercent;
			String gainStr = gainAmount + " ("
					+ costPercent + ")";
			// With no gain amount the whole total-gain text is left blank.
			gainStr = "".equals(gainAmount) ? "" : gainStr;
			
			map.put("totalGain", gainStr);
			map.put("totalGainAmount", gainAmount);
			// The raw daily value is replaced further down by its base-currency conversion for the
			// chart.
			map.put("dailyTotalGain", dailyGain);
			map.put("dailyGain", QuoteUtils.formatChangeWithPercent(dailyGain,marketValue));
			
			if(dailyGain == null || "".equals(dailyGain))
				map.put("daily", "");
			else
				map.put("daily", "Daily: ");

			// convert to base currency
			String rate = "1";
			if(currency!=null && !currency.equals(baseCurrency)){
				String tmpRateQ = currency+baseCurrency+"=X";
				for(int i=0;i<currencyRateTable.size();i++){
					Map<String,String> row = currencyRateTable.get(i);
					if(row.get("t")!=null && tmpRateQ.startsWith(row.get("t"))){
						if((row.get("l")!=null) && !"".equals(row.get("l"))){
							rate = row.get("l");
						}
						break;
					}
				}
			}
			
			// The converted values feed the chart; the displayed totals above stay in the
			// portfolio's own currency.
			map.put("totalMarketValueConvert", QuoteUtils.formatDollars(QuoteUtils.multiplyValues(marketValue,rate)));
			map.put("totalGainAmount", QuoteUtils.formatDollars(QuoteUtils.multiplyValues(gainAmount,rate)));
			map.put("dailyTotalGain", QuoteUtils.formatDollars(QuoteUtils.multiplyValues(dailyGain,rate)));
			
			// Grand sums are kept in the base currency by applying this portfolio's rate.
			grandMarketValue = accumulateValue(marketValue, grandMarketValue, rate);
			grandCost = accumulateValue(costValue, grandCost, rate);
			grandGainAmount = accumulateValue(gainAmount, grandGainAmount,rate);
			dailyTotal = accumulateValue(dailyGain, dailyTotal,rate);
			
		}
		
		// A grand-total group is added only when there is more than one group and a grand market
		// value was accumulated.
		if(groupData.size()>1 && !"".equals(grandMarketValue)){
			map = new HashMap<String, String>();
			map.put("portfolioTitle", "Grand Total ("+baseCurrency+")");
			groupData.add(map);
			map.put("totalMarketValue", QuoteUtils.formatDollars(grandMarketValue));
			// Both fields hold the same value, since the grand total is already in the base
			// currency.
			map.put("totalMarketValueConvert", QuoteUtils.formatDollars(grandMarketValue));
			
			String grandCostPercent = QuoteUtils.percentGain(grandCost, grandGainAmount);
			grandCostPercent = grandCostPercent.replace("%25", "%");
			
			// sign
			String signedGrandGain = QuoteUtils.formatDollars(grandGainAmount);
			signedGrandGain = (signedGrandGain.startsWith("-") || "".equals(signedGrandGain)) ? signedGrandGain : "+" + signedGrandGain;
			String _grandCostPercent = (grandCostPercent.startsWith("-") || "".equals(grandCostPercent)) ? grandCostPercent : "+" + grandCostPercent;
			
			String gainStr = signedGrandGain + " ("
					+ _grandCostPercent + ")";
			map.put("totalGainAmount", signedGrandGain);
			map.put("dailyTotalGain", dailyTotal);
			map.put("totalGain", gainStr);
			map.put("dailyGain", QuoteUtils.formatChangeWithPercent(dailyTotal,grandMarketValue));
			
			if(dailyTotal == null || "".equals(dailyTotal))
				map.put("daily", "");
			else
				map.put("daily", "Daily: ");
			
			// An empty child list keeps childData aligned with groupData.
			childData.add(new ArrayList<Map<String, String>>()); // grand total has no children
			
		}    	
    }
    
	@Override
	public void onConfigurationChanged(Configuration configView){
	    // Ad layout visibility follows the new orientation before the base class handles the
	    // change.
	    AdManager.setAdLayoutVisible(this, configView.orientation);
	    super.onConfigurationChanged(configView);
	}	        
	
	/**
	 * Receives the result of the QuoteDetails launch and only forwards it to the base class.
	 */
	protected void onActivityResult (int requestCode, int resultCode,  Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	}

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window theme is applied before the layout is inflated.
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.portfolio_expand_listview);
    	setTitle("Portfolio Overview");
    	
    	expandableListView = (ExpandableListView) findViewById(R.id.expandlistview);
    	
		// Placeholder lists; refreshData swaps in the loaded lists when its thread finishes.
		groupData = new ArrayList<Map<String, String>>();
		childData = new ArrayList<List<Map<String, String>>>(); 
    	
    	// Load for first time
        refreshData();
        
        AdManager.loadBannerAd(this);
    }
        
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.portfolio_overview_menu, menu);
        return true;
    }  
    
	
    
	// Show dialog box and set selected currency index
	private void showCurrencyDialog() {
		// A missing value preselects the first item here, while loadPortfolios treats a missing
		// value as no override.
		final SharedPreferences prefs = context
				.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		int currencyIndex = prefs.getInt("PORTFOLIO_LIST_CURRENCY_INDEX", 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PortfoliosOverview.this);
		builder.setTitle("Pick a base currency");
		builder.setSingleChoiceItems(StockConstants.currencyNames, currencyIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("PORTFOLIO_LIST_CURRENCY_INDEX", item);
						// commit writes synchronously, so the refresh that follows reads the new
						// index.
						editor.commit();
						dialog.dismiss();
						
						// reset
						groupData = new ArrayList<Map<String, String>>();
						childData = new ArrayList<List<Map<String, String>>>();						
						refreshData();
						
					}
				});
		builder.show();

	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) { 
        case R.id.currency:
        	showCurrencyDialog();
            return true;

       // Reloads everything from preferences and fresh quotes.
       case R.id.refresh:
            // Refresh click(s)
            groupData = new ArrayList<Map<String, String>>();
    		childData = new ArrayList<List<Map<String, String>>>();						
            refreshData();
            return true;
            
       case R.id.chart:
           // Opening the overview chart
           String[] stockName = new String[groupData.size()];
           String[] marketValue = new String[groupData.size()];           
           String[] totalGain = new String[groupData.size()];
           String[] totalDailyGain = new String[groupData.size()];
           
           for(int i=0;i<groupData.size();i++){
             Map<String,String> group = groupData.get(i);
             stockName[i] = group.get("portfolioTitle");
             marketValue[i] = group.get("totalMarketValueConvert");        	   
             totalGain[i] = group.get("totalGainAmount");
             totalDailyGain[i] = group.get("dailyTotalGain");
           }
           
           Intent newIntent = new Intent(PortfoliosOverview.this,PortfolioOverviewNewChart.class);
           Bundle bun = new Bundle();
           bun.putStringArray("xStrArr", stockName);
           bun.putStringArray("yStrArr1", marketValue); //market Value
           bun.putStringArray("yStrArr2", totalGain); //total gain
           bun.putStringArray("yStrArr3", totalDailyGain); //daily gain
           
           newIntent.putExtras(bun);
           startActivity(newIntent);
         return true;
       // Home triggers back navigation, then falls through to the base class call.
       case android.R.id.home:
           this.onBackPressed();
       }
        return super.onOptionsItemSelected(item);
    }

    public void refreshData(){    	
    	// Closing any earlier dialog keeps repeated refreshes from stacking dialogs.
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	// The dialog is indeterminate and cancelable; cancelling it does not stop the loader
    	// thread.
    	progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
    	// Captured so the posted runnable can tell whether a newer refresh has started since.
    	final int generation = ++loadGeneration;
    	new Thread() {
			public void run() {
				// The thread fills its own lists, so the shown data stays untouched until the swap
				// on the UI thread.
				final List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
				final List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
				loadPortfolios(context, groups, children);
				uiHandler.post(new Runnable() {
					public void run() {
						// A stale result is dropped, and the newer load's dialog stays up.
						if (generation != loadGeneration) return;
						groupData = groups;
						childData = children;
						updateViewRunnable.run();
					}
				});
			}
		}.start();

    }

}
