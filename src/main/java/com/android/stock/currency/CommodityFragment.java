/*
 * Builds a list of futures quotes for the nearest-expiry contract. A background thread picks the
 * contract symbol and asks up to three quote sources in turn until one returns a usable price. It
 * then turns each row into a map of display fields. view.post hands that list back to the UI
 * thread, where it is bound to ThemedRowAdapter. A row tap passes the tapped symbol and the
 * symbols of all rows to ChartTab.
 */
package com.android.stock.currency;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.stock.AlternateQuoteFetcher;
import com.android.stock.ChartTab;
import com.android.stock.CommodityFuture;
import com.android.stock.CommodityFutureChain;
import com.android.stock.FuturesContracts;
import com.android.stock.YahooQuoteFetcher;
import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.ThemedRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists quotes for the nearest-expiry contract in FuturesContracts.BTC_CONTRACTS. Tapping a row
 * opens ChartTab with every listed symbol.
 */
public final class CommodityFragment extends Fragment
{
	/**
	 * The argument s is ignored; the fragment is created with no arguments.
	 */
	static CommodityFragment newInstance(String s)
	{
		return new CommodityFragment();
	}
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
    	setHasOptionsMenu(true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		View view = layoutinflater.inflate(R.layout.commodity, viewgroup, false);
		
		// The quotes are fetched off the UI thread, and the list is filled once they are in.
		new Thread() {
			public void run() {
				List marketdata;
				// Only the first element of the returned array is used as the expiry that selects
				// the symbol.
				String nextExpiry = CommodityFuture.findNextExpiry(FuturesContracts.BTC_CONTRACTS, ",")[0];
				String symbol = CommodityFutureChain.matchContractSymbols(FuturesContracts.BTC_CONTRACTS, nextExpiry);
				marketdata = YahooQuoteFetcher.fetchQuoteRows(symbol);
				// Fall back to the next quote source while no usable price was returned
				String test = "";
				// Column 2 of the first row is the price, the same column later passed to
				// formatDollars. A missing or short first row leaves test as "", which counts as
				// unusable and forces the next source.
				if(marketdata.size()>0 && marketdata.get(0)!=null && ((String[]) marketdata.get(0)).length>2) test = ((String[]) marketdata.get(0))[2];
				if(marketdata.size()==0 || "0.00".equals(test) || "0".equals(test) || "".equals(test) || !QuoteUtils.isNumeric(test))
				{
					marketdata = AlternateQuoteFetcher.fetchQuoteTable(symbol);
				}
				// test is not reset here. If the second source returns a short first row, the
				// value rejected from the first source stays in test and still leads to the third
				// source.
				if(marketdata.size()>0 && marketdata.get(0)!=null && ((String[]) marketdata.get(0)).length>2) test = ((String[]) marketdata.get(0))[2];
				if(marketdata.size()==0 || "0.00".equals(test) || "0".equals(test) || "".equals(test) || !QuoteUtils.isNumeric(test))
				{
					// The third source is the last one, and its rows are used without any price
					// check.
					marketdata = CommodityFuture.fetchYahooQuotes(symbol);
				}
		
				ArrayList arraylist = new ArrayList();
		
				// Lookup table built from the comma-separated CT_N; formatContractMonth uses it to
				// derive each row's contract month.
				HashMap hashmap = QuoteUtils.splitToMap(FuturesContracts.CT_N, ",");
		
		        for(int i = 0; i< marketdata.size(); i++) {
		          String[] sRow = (String[]) marketdata.get(i);
		          // Rows need at least 7 columns because columns 3 to 6 are read below. Rows whose
		          // first three fields include a null are skipped and never reach the list.
		          if(sRow.length > 6 && sRow[0] != null && sRow[1] != null && sRow[2] != null) {
		      		// The percent change has its "%" stripped, is reformatted and gets the sign
		      		// back, so "1.25%" goes through toCurrencyPlain("1.25") and ends with "%".
		      		String s1 = QuoteUtils.toCurrencyPlain(sRow[4].replace("%", "")) + "%";
		      		// Only a change that parses above zero gains a "+". Negative values keep the
		      		// "-" from the source, and zero or unparsable values stay as given.
		      		if(QuoteUtils.parseDoubleOrZero(sRow[3])>0) sRow[3] = "+"+QuoteUtils.toCurrencyPlain(sRow[3]);
		            String s2 = sRow[3] + " (" + s1 + ")";
		            String s3 = sRow[5] + " " + sRow[6];
		            // Rows with more than 15 columns take the time from columns 14 and 15 instead
		            // of 5 and 6.
		            if(sRow.length>15) s3 = sRow[14] + " " + sRow[15];
            
		          	HashMap hashmap1 = new HashMap();
		          	hashmap1.put("symbol", sRow[0]);
		          	hashmap1.put("name", "Bitcoin");
		          	hashmap1.put("price", QuoteUtils.formatDollars(sRow[2]));
		          	hashmap1.put("time", s3);
		          	// Exactly one of the two change keys is set per row. For example, "-3.10
		          	// (-0.50%)" goes under changeDown and "+3.10 (0.50%)" under changeUp, so the
		          	// row shows only one of the two text views.
		          	hashmap1.put(s2.startsWith("-") ? "changeDown" : "changeUp", s2);
		          	hashmap1.put("unit", "");
		          	hashmap1.put("contractMonth", QuoteUtils.normalizeValue(FuturesContracts.formatContractMonth(sRow[0], hashmap)));
          	
		          	arraylist.add(hashmap1);
		          }
		        } // for loop

				// The adapter must be set on the UI thread, so the finished list is posted to the
				// view. The isAdded check skips the update when the fragment was detached while
				// fetching, since getActivity would then be null.
				view.post(new Runnable() {
					public void run() {
						if (!isAdded()) return;
				        ListView listview = (ListView)view.findViewById(R.id.commodityList);
				        listview.setAdapter(new ThemedRowAdapter(getActivity(), arraylist, 
				          R.layout.commodity_row, new String[] { 
				          "name", 
				          "price", 
				          "changeUp", 
				          "changeDown", 
				          "symbol", 
				          "unit", 
				          "time", 
				          "contractMonth", 
				          "lastTradingDate" }, 
				          new int[] { R.id.text1, 
				          R.id.text2, 
				          R.id.text3, 
				          R.id.text4, 
				          R.id.text5, 
				          R.id.text6, 
				          R.id.text7, 
				          R.id.text8, 
				          R.id.text9 }));
				        listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				            @Override
				            public void onItemClick(AdapterView adapterview, View view,
				                    int i, long l) {
				                // The map of the tapped row, used only for its "symbol" entry.
				                Map map = (Map)adapterview.getItemAtPosition(i);
				                List list = new ArrayList();
				                // list was just created, so this block always runs and collects
				                // the symbol of every row in views, in list order.
				                if(list.size() == 0) {
				                  for(int j = 0; j < views.size(); j++)
				                      list.add((String)((Map)views.get(j)).get("symbol"));

				                }
				              // Resets ChartTab.shareKey before each launch.
				              ChartTab.shareKey = null;
				              Intent intent = new Intent(getActivity(), ChartTab.class);
				              Bundle bundle = new Bundle();
				              // "symbol" is the tapped row and "symbolsArr" holds every listed
				              // symbol, so ChartTab can move between them.
				              bundle.putString("symbol", (String)map.get("symbol"));
				              bundle.putStringArray("symbolsArr", (String[])list.toArray(new String[0]));
				              intent.putExtras(bundle);
				              startActivity(intent);
				          }

				          // views refers to the same list the adapter shows; the instance
				          // initializer sets it when the listener is created.
				          private List views;
          
				          {
				            views = arraylist;
				          }
				        });
					}
				});
			}
		}.start();

		// The view is returned at once; the list stays empty until the fetch thread posts its
		// result.
		return view;
	}
}
