/*
 * Shows a list of currency-pair quotes and opens a detail screen or an editor from it.
 * refreshQuotes reads the comma-separated pair list from the "MY_PORTFOLIO_TITLES" preferences and
 * drops its dashes. On a new thread it fills the shared quotes field through buildQuoteRows and,
 * when that yields nothing, through fetchStooqRows, then posts updateViewRunnable to the handler,
 * which wraps quotes in a fresh CurrencyAdapter and applies the theme background. Rows are string
 * maps keyed "t", "l", "c", "cp", "c_up"/"c_down", "cp_up"/"cp_down" and "lt"; the two static
 * fetch methods build them and onBindViewHolder reads them. A tapped row starts CurrencyDetailTabs
 * with its symbol and the whole list, and a RESULT_OK return from CurrencyEditList triggers
 * another refresh.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CurrenciesFragment extends Fragment {
	/**
	 * Assigned in onCreateView before refreshQuotes starts; updateViewRunnable sets a new adapter
	 * and layout manager on it after each fetch.
	 */
	RecyclerView recyclerView;
	CurrencyAdapter adapter;
    /**
     * Written by the fetch thread in refreshQuotes and read by updateViewRunnable after the
     * handler post; each refresh replaces the list instead of changing it in place.
     */
    private List<Map<String, String>> quotes;
	/**
	 * Holds the dash-free pair list from the last refreshQuotes, e.g. "EURUSD=X,USDJPY=X"; a row
	 * click splits it into the symbolsArr extra.
	 */
	private String symbols = "";
	
	/**
	 * An inner class, not a static one, because binding and clicks use the fragment's
	 * getActivity(), startActivity and symbols.
	 */
	public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyViewHolder> {
		private List<Map<String, String>> rows;
		/**
		 * Alternating row backgrounds, indexed by position modulo the array length. The first bind
		 * under the light theme (THEME_INT 1) replaces them with a white pair, and that
		 * replacement stays for all later binds of this adapter.
		 */
		private int[] colors = {Color.BLACK, 0xFF222222};
		
		public CurrencyAdapter(List<Map<String, String>> rows) {
			this.rows = rows;
		}

		@Override
		public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			return new CurrencyViewHolder(layoutInflater, parent);
		}

		@Override
		public void onBindViewHolder(CurrencyViewHolder holder, final int position) {
			if(rows == null) {
				return;
			}
			try {
				Map<String, String> row = rows.get(position);
				holder.symbolView.setText(row.get("t"));
				holder.priceView.setText(row.get("l"));
				// buildQuoteRows and fetchStooqRows put exactly one key of each up/down pair into
				// a row, chosen by the sign of the change, so the view for the other key gets
				// null.
				holder.changeUpView.setText(row.get("c_up"));
				holder.changeDownView.setText(row.get("c_down"));
				holder.timeView.setText(row.get("lt"));
				holder.percentUpView.setText(row.get("cp_up"));
				holder.percentDownView.setText(row.get("cp_down"));
				// Computed before the light-theme replacement below, which also has two entries,
				// so the index stays in range; position 5 gives 1.
				int colorPos = position%colors.length;		
				SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);	
				// THEME_INT defaults to 1, and this code treats 1 as the light theme.
				int themeInt = settings.getInt("THEME_INT", 1);
	            if(themeInt == 1){
	    			colors = new int[]{Color.WHITE, 0x1848ADFF};
	            	// parseDoubleSafe strips commas and percent signs and gives 0 for null, so a
	            	// zero change such as "0.0000" and a falling row, whose c_up is absent, both
	            	// get the plain text colour; "0.0012" keeps the layout's colour.
	            	double d = QuoteUtils.parseDoubleSafe(row.get("c_up"));
	            	if( d == 0d) {
	            		holder.changeUpView.setTextColor(Color.BLACK);
	            		holder.percentUpView.setTextColor(Color.BLACK);
	            	} else {
	            		// Holders are recycled, so a holder that was turned black for a zero row
	            		// must get back the colours captured when it was inflated.
	            		holder.changeUpView.setTextColor(holder.changeUpColors);
	            		holder.percentUpView.setTextColor(holder.percentUpColors);
	            	}
	            } else {
	            	double d = QuoteUtils.parseDoubleSafe(row.get("c_up"));
	            	if( d == 0d) {
	            		holder.changeUpView.setTextColor(Color.WHITE);
	            		holder.percentUpView.setTextColor(Color.WHITE);
	            	} else {
	            		holder.changeUpView.setTextColor(holder.changeUpColors);
	            		holder.percentUpView.setTextColor(holder.percentUpColors);
	            	}
	                	
	            }
				holder.rowLayout.setBackgroundColor(colors[colorPos]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	// The row's own symbol picks the tab, since skipped rows shift the positions.
			    	// Stooq's rows name the pair without "=X".
			    	String[] syms = symbols.split(",");
					Intent intent = new Intent(getActivity(), CurrencyDetailTabs.class);
					Bundle bundle = new Bundle();
					// A row "EURUSD" and a row "EURUSD=X" both yield the extra "EURUSD=X".
					bundle.putString("symbol", rows.get(position).get("t").replace("=X", "") + "=X");
					bundle.putStringArray("symbolsArr", syms);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}	
		@Override
		public int getItemCount() {
			return rows.size();
		}
	}
	
	/**
	 * Looks up the row's views once per inflated layout and captures the default text colours of
	 * the two "up" views before any bind changes them.
	 */
	public static class CurrencyViewHolder extends RecyclerView.ViewHolder {
		LinearLayout rowLayout;
		TextView symbolView, priceView, changeUpView, changeDownView, timeView, percentUpView, percentDownView;
		ColorStateList changeUpColors, percentUpColors;
		
		public CurrencyViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
			// attachToRoot is false because RecyclerView adds the item view itself.
			super(layoutInflater.inflate(R.layout.currency_row, parent, false));
			rowLayout = (LinearLayout)itemView.findViewById(R.id.topLayout);
			symbolView = (TextView)itemView.findViewById(R.id.text1);
			priceView = (TextView)itemView.findViewById(R.id.text2);
			changeUpView = (TextView)itemView.findViewById(R.id.text3);
			changeDownView = (TextView)itemView.findViewById(R.id.text4);
			timeView = (TextView)itemView.findViewById(R.id.text5);
			percentUpView = (TextView)itemView.findViewById(R.id.text6);
			percentDownView = (TextView)itemView.findViewById(R.id.text7);
			changeUpColors = changeUpView.getTextColors();
			percentUpColors = percentUpView.getTextColors();
		}
	}    
    
    public CurrenciesFragment() {
	}
    
    /**
     * The result does not depend on params; it matches an instance from the no-arg constructor.
     */
    public static CurrenciesFragment newInstance(String params) {
    	CurrenciesFragment f = new CurrenciesFragment();
        return f;
    }
    
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment, and updateViewRunnable runs there.
     */
    final Handler handler = new Handler();
    final Runnable updateViewRunnable = new Runnable() {
    	public void run() 
        {
        	// A missing or empty result keeps whatever adapter the list already shows.
        	if(quotes == null || quotes.size() == 0) {   
        		
        		return;
        	}
        	try {
        		// Each refresh makes a new adapter over the current quotes list, so its colors
        		// array starts over from the dark pair.
        		adapter = new CurrencyAdapter(quotes);
        		recyclerView.setAdapter(adapter);
        		recyclerView.setHasFixedSize(true);
        		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    			// THEME_INT 1 gives a white list background; any other value gives black.
    			SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);	
    			int themeInt = settings.getInt("THEME_INT", 1);
        		if(themeInt == 1){    			
        			recyclerView.setBackgroundColor(Color.WHITE);
        		} else{
        			recyclerView.setBackgroundColor(Color.BLACK);
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    };
    
    /**
     * Converts rows from YahooQuoteFetcher.fetchQuoteRows into row maps, or rows from
     * AlternateQuoteFetcher.fetchQuoteTable when the first returns null or nothing. Field 0 is the
     * symbol, 2 the price, 3 the change and 4 the change percent; fields 5 and 6 form the time
     * text.
     */
    public static ArrayList<Map<String, String>> buildQuoteRows(String symbols) {
    	List<String[]> list = YahooQuoteFetcher.fetchQuoteRows(symbols);
    	if(list == null || list.size() == 0) {
    		list = AlternateQuoteFetcher.fetchQuoteTable(symbols);
    	}
		ArrayList<Map<String, String>> quotesList = new ArrayList<Map<String, String>>();
        if(list != null) {
        	for(int i=0; i< list.size(); i++){
         		// A row whose indexing or formatting throws, such as one with fewer than seven
         		// fields, is printed and left out, so the result can be shorter than the input.
         		try {
         			String[] fields = list.get(i);
    				Map<String, String> map = new HashMap<String, String>();
    				map.put("t", fields[0]);  
    				// The price goes through ThemeHelper.formatCurrencyString with 5; the change
    				// and the percent go through it with 4.
    				map.put("l", ThemeHelper.formatCurrencyString(fields[2], 5));  
    				map.put("c", ThemeHelper.formatCurrencyString(fields[3], 4));  
    				map.put("cp", ThemeHelper.formatCurrencyString( fields[4], 4) + "%");  
    				// The sign test reads the raw change text, and the percent keys follow the
    				// change's sign, not their own: "-0.0012" fills c_down and cp_down, while
    				// "0.0012" or "0" fills c_up and cp_up.
    				if(fields[3].startsWith("-")){
    					map.put("c_down", ThemeHelper.formatCurrencyString(fields[3], 4));
    				} if(!fields[3].startsWith("-")){
    					map.put("c_up", ThemeHelper.formatCurrencyString(fields[3], 4));
    				}  if(fields[3].startsWith("-")){
    					map.put("cp_down", ThemeHelper.formatCurrencyString(fields[4], 4) + "%");
    				} if(!fields[3].startsWith("-")){
    					map.put("cp_up", ThemeHelper.formatCurrencyString(fields[4], 4) + "%");
    				} 
    				// Joins fields 5 and 6 with a space and appends " GMT".
    				map.put("lt", fields[5] + " " + fields[6] + " GMT");	
    				quotesList.add(map);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
         	}
        } 
        return quotesList;
    }
    
    /**
     * Makes one request for all pairs. It removes "=X" and turns commas into "+", so
     * "EURUSD=X,USDJPY=X" becomes "EURUSD+USDJPY", then parses the CSV reply with parseCsvQuotes
     * for country "US".
     */
    public static ArrayList<Map<String, String>> fetchStooqRows(String symbols) {
        final String URL1 = "https://stooq.com/q/l/?f=spcm3n3t2d2&e=csv&s=";
    	StringBuilder url = new StringBuilder();
    	symbols = symbols.replaceAll("=X", "");
		symbols = symbols.replaceAll(",", "+");
    	url.append(symbols);
        // downloadUrl returns "" on failure, which parses into a single one-field row; that row
        // fails the column reads below and is dropped, so the result is empty.
        final String content = QuoteUtils.downloadUrl(URL1 + url.toString());
        List<String[]> list = new ArrayList<String[]>();
      	if(content != null)
      		list = QuoteUtils.parseCsvQuotes(content, "US");
		ArrayList<Map<String, String>> quotesList = new ArrayList<Map<String, String>>();
        if(list != null) {
        	for(int i=0; i< list.size(); i++){
         		try {
         			// Here column 2 is kept as the price text without formatting, 3 is the change
         			// and 4 the percent. The time is joined from column 6 and then column 5, the
         			// reverse of buildQuoteRows.
         			String[] row = list.get(i);
	    			Map<String, String> map = new HashMap<String, String>();
	    			map.put("t", row[0]);  
					map.put("l", row[2]); 
        			String c = ThemeHelper.formatWithPattern(row[3], "#0.00000");
					map.put("c", c); 
					String cp = row[4]; 
					// A percent that already has "%" loses only that sign; one without it is
					// formatted with five decimals. The up/down keys below add the sign back.
					if(cp.indexOf("%") == -1) {
						cp = ThemeHelper.formatWithPattern(row[4], "#0.00000");
					} else {
						cp = cp.replace("%", "");
					}
        			map.put("cp", cp);  
    				// As in buildQuoteRows, the raw change's sign picks both the change key and
    				// the percent key.
    				if(row[3].startsWith("-")){
    					map.put("c_down", c);
    				} if(!row[3].startsWith("-")){
    					map.put("c_up", c);
    				}  if(row[3].startsWith("-")){
    					map.put("cp_down", cp + "%");
    				} if(!row[3].startsWith("-")){
    					map.put("cp_up", cp + "%");
    				} 
    				map.put("lt", row[6] + " " + row[5] + " GMT");	
    				quotesList.add(map);
         		} catch (Exception e) {
         			e.printStackTrace();
         		}
         	}
        }
        return quotesList;	
	}
    
    /**
     * refresh and edit are the items from futures_menu; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
		if (itemId == R.id.refresh) {
			refreshQuotes();
			return true;
		}
		else if (itemId == R.id.edit) {
			openCurrencyEdit();
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
    }

    /**
     * Only moves between onCreate and onSaveInstanceState under "CurrenciesFragment:Content";
     * "???" remains when nothing was saved.
     */
    private String content = "???";
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CurrenciesFragment:Content", content);
    }
    
    /**
     * Needs an attached activity for getActivity(). A missing or empty CURRENCY value falls back
     * to nine default pairs, and dashes are removed, so "EUR-USD=X" becomes "EURUSD=X" before any
     * fetch.
     */
    public void refreshQuotes(){
		SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);	
		symbols = settings.getString("CURRENCY", "EUR-USD=X,USD-JPY=X,GBP-USD=X,CAD-USD=X,USD-HKD=X,USD-CNY=X,AUD-USD=X,USD-CHF=X,USD-MXN=X");
	
		if(("").equals(symbols)){
			symbols = "EUR-USD=X,USD-JPY=X,GBP-USD=X,CAD-USD=X,USD-HKD=X,USD-CNY=X,AUD-USD=X,USD-CHF=X,USD-MXN=X";		
		}
    	symbols = symbols.replaceAll("-", "");
    	// Fetching happens off the calling thread. Each call starts its own thread, and whichever
    	// finishes last sets quotes.
    	Thread t = new Thread() {
            public void run() {
            	quotes = buildQuoteRows(symbols);
            	if(quotes == null || quotes.size() == 0) {
            		quotes = fetchStooqRows(symbols);
            	}
                // Views are touched only in updateViewRunnable, on the handler's thread, never on
                // this fetch thread.
                handler.post(updateViewRunnable);
            }
    	};
    	t.start();
    }
    
	/**
	 * Request code 0 is the code onActivityResult checks.
	 */
	private void openCurrencyEdit() {
		Intent intent = new Intent(getActivity(), CurrencyEditList.class);
		startActivityForResult(intent, 0);	    
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the editor refetches; a cancelled edit keeps the current
		// rows.
		if (0 == requestCode	) {
			if (Activity.RESULT_OK == resultCode) {
				refreshQuotes();
			}
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        if (savedInstanceState != null && savedInstanceState.containsKey("CurrenciesFragment:Content"))
            content = savedInstanceState.getString("CurrenciesFragment:Content");  
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {        
    	super.onCreateOptionsMenu(menu, inflater);
    	// futures_menu supplies the refresh and edit ids handled in onOptionsItemSelected.
    	inflater.inflate(R.menu.futures_menu, menu);           
    }   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout from XML and return the root View
        recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        
        getActivity().setTitle("Currencies");

   	    // The fetch starts before the view is returned; recyclerView is already assigned above, so
   	    // the posted runnable finds it set.
   	    refreshQuotes();
          
        return recyclerView;
    }
    
}
