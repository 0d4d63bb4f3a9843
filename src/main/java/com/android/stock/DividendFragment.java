/*
 * Shows a stock's dividend figures as a list of label and value rows. newInstance stores the
 * symbol. onCreateView inflates the list layout and starts a DividendLoadTask. In the background
 * the task fetches a map of dividend fields and turns each field that is present into a row, in a
 * fixed order. Back on the main thread it binds those rows to the list through a ThemedRowAdapter
 * and hides the empty view.
 */
package com.android.stock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DividendFragment extends Fragment {

	/**
	 * Stays empty unless newInstance receives a non-empty symbol.
	 */
	private String symbol = "";

	public static DividendFragment newInstance(String sym) {
		
		DividendFragment f = new DividendFragment();
		
		// Null or empty input keeps the default, so the loader always gets a non-null symbol.
		if (sym != null && !"".equals(sym))
			f.symbol = sym;
		
		return f;
	}


	/**
	 * Inner class so that onPostExecute can call the enclosing fragment's getContext. The rows are
	 * written in doInBackground and read only in onPostExecute.
	 */
	protected class DividendLoadTask extends AsyncTask<Context, Integer, String> {

		List<Map<String, String>> rows;
		/**
		 * Keyed by symbol and holding the row list built for it; a hit skips the fetch.
		 */
		Map cache = new HashMap();
		ListView listView;
		TextView emptyView;
		String symbol;
		
		DividendLoadTask(String symbol, ListView listView, TextView emptyView ) {
			this.symbol = symbol;
			this.listView = listView;
			this.emptyView = emptyView;
		}

		@Override
		protected String doInBackground(Context... arg0) {
			
			rows = (List<Map<String, String>>)cache.get(this.symbol);
	    	if (rows == null) {
          	  
	    		Map<String, String> info = YahooQuoteFetcher.fetchDividendInfo(symbol);
	    		
				rows = new ArrayList<Map<String, String>>();

				// The order of these calls fixes the order of rows on screen. A key missing from
				// info adds nothing, so a symbol with only dividendRate and exDividendDate yields
				// two rows.
				addEntryIfPresent(rows, info, "dividendRate", "Forward Dividend Rate");
	    		addEntryIfPresent(rows, info, "dividendYield", "Forward Dividend Yield");
	    		addEntryIfPresent(rows, info, "trailingAnnualDividendRate", "Trailing Annual Dividend Rate");
	    		addEntryIfPresent(rows, info, "trailingAnnualDividendYield", "Trailing Annual Dividend Yield");
	    		addEntryIfPresent(rows, info, "fiveYearAvgDividendYield", "Five Year Avg Dividend Yield");
	    		addEntryIfPresent(rows, info, "exDividendDate", "Ex-Dividend Date");
	    		addEntryIfPresent(rows, info, "dividendDate", "Dividend Payment Date");
	    		
	    		cache.put(this.symbol, rows);
	    		
	    	}
			// The result string carries nothing; the rows reach onPostExecute through the field.
			return "";
		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				
			    // An empty list, or one holding a single null row, is replaced by a single
			    // placeholder row.
			    if (rows.size() == 0 || (rows.size() == 1 && rows.get(0) == null)) {
			    	HashMap<String, String> maps = new HashMap<String, String>();
				    maps.put("name", "No content available.");
				    maps.put("value", "No content available.");
				    rows.clear();
				    rows.add(maps);
			    }

			    String[] from = {
			    		"name", "value"
				};
				int[] to = {
						R.id.text1,
						R.id.text2,
				};

				
				// from and to pair up by index, so each row's "name" fills text1 and its "value"
				// fills text2.
				ThemedRowAdapter adapter = new ThemedRowAdapter(getContext(), rows,
						R.layout.row_two_text, from, to);

				listView.setAdapter(adapter);
				listView.setNestedScrollingEnabled(true);
				// Runs only after the adapter is set, so if a step above throws, the empty view
				// stays visible.
				emptyView.setVisibility(View.GONE);

			} catch (Exception e2) {
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Adds one row keyed "name" (the label) and "value" (the raw string) when the value is
	 * non-null. An empty string still yields a row.
	 */
	private void addEntryIfPresent(List<Map<String, String>> rows, Map<String, String> map, String datakey, String label) {
		
		String val = map.get(datakey);
		if (val != null) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", label);
			row.put("value", val);
			rows.add(row);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_pager_list, null);
		
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		TextView emptyView = (TextView)view.findViewById(android.R.id.empty);
		
		// Load dividend data in background:
		DividendLoadTask task = new DividendLoadTask(symbol, listView, emptyView);
		// A new task starts every time the view is created and is bound to that view's own list
		// and empty view.
		task.execute(getContext());    
		
		// The banner ad is requested for the host activity on each view creation.
		AdManager.loadBannerAd(getActivity());
		
		return view;
	}
	
	
}
