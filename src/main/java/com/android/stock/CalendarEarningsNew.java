/*
 * Shows an earnings calendar with one pager tab for each comma-separated symbol passed in the
 * "symbol" intent extra. setupTabs splits that extra into the static symbols array, and the pager
 * adapter, each EarningsFragment and its fetch task all read that array by tab position. Each
 * fragment downloads its symbol's earnings-calendar page on a background task, cuts the earnings
 * table JSON out of the page script, splits each entry into a String[] row and hands the rows to
 * EarningsAdapter. The toolbar search view runs a symbol lookup on every keystroke, caching raw
 * responses in the shared symbolCache, and restarts this activity with the chosen symbol.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class CalendarEarningsNew extends AppCompatActivity {
	/**
	 * These are static, which lets the static adapter and fragment classes reach them; a row tap
	 * reads the selected page from pager, not the row's own data.
	 */
	static ViewPager pager;
	SearchView searchView;
	TabPagerAdapter pagerAdapter;
	Context context = this;
	/**
	 * Holds the suggestions from the most recent completed lookup; onSuggestionClick reads the
	 * "symbol" key at the clicked position, so its order must match the adapter set on the search
	 * view.
	 */
	List<Map<String,String>> suggestions = new ArrayList<Map<String,String>>();
	static String[] symbols;
	/**
	 * Maps each upper-cased query to its raw search response and is shared by every instance; each
	 * access is synchronized on the map because the background task writes it while the UI thread
	 * reads it.
	 */
	public static HashMap<String,String> symbolCache = new HashMap<String,String>();

	/**
	 * Provides one page per entry of symbols, titled with the raw symbol text, so setupTabs must
	 * set symbols before the pager asks for the count.
	 */
	public static class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		} 
		@Override 
		public CharSequence getPageTitle(int position) {
			String tabLabel = "";
			tabLabel = symbols[position];

			return tabLabel;
		}

		@Override 
		public Fragment getItem(
				int position) {
			// The fragment gets only its position and looks up symbols[position] itself when it
			// fetches.
			return EarningsFragment.newInstance(position);
		}

		@Override 
		public int getCount() {
			int tabCount = symbols.length;
			return tabCount;
		}
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged
			// instead of keeping the existing fragments.
			return POSITION_NONE;
		}
	}

	/**
	 * Renders entities and tags to text, then drops every double quote. For example,
	 * "\"AT&amp;T\"" becomes "AT&T". The quotes come from the JSON array text the rows are split
	 * from.
	 */
	public static String stripHtml(String html) {
		String str = Html.fromHtml(html).toString();
		str = str.replaceAll("\"","");
		return str.trim();
	}

	private void setupTabs() {
		String symParam = getIntent().getStringExtra("symbol");
		// With a null or empty extra the method returns before any adapter is attached, so the
		// pager stays empty and symbols keeps whatever value it had.
		if(symParam== null || "".equals(symParam)) {
			return;
		}
		// For example "aapl,msft" gives two tabs titled "aapl" and "msft"; only the action bar
		// title is upper-cased.
		symbols = symParam.split(",");

		pagerAdapter =
				new TabPagerAdapter(getSupportFragmentManager());
		pager =
				(ViewPager)findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		// The optional "tab" extra picks the starting page and defaults to 0.
		pager.setCurrentItem(this.getIntent().getIntExtra("tab", 0));
		 TabLayout tabLayout =
		         (TabLayout) findViewById(R.id.tabs);
		 tabLayout.setupWithViewPager(pager);
		 // Hide tabs if there is only a single symbol in the pager
		 if (symbols.length <= 1) {
			 tabLayout.setVisibility(View.GONE);
		 }
		 // modify for dark/light theme
		 Toolbar toolbar = ((Toolbar)findViewById(R.id.toolbar));
		 this.setSupportActionBar(toolbar);
		 toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		 ((AppBarLayout) findViewById(R.id.appbar)).setBackgroundColor(ThemeHelper.getActionBarColor(this));
		 this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Keep title in sync with page selection
		 pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			 @Override
			 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			 }
			 @Override
			 public void onPageScrollStateChanged(int state) {
			 }
			 @Override
			 public void onPageSelected(int position) {
				 CalendarEarningsNew.this.setTitle(symbols[position].toUpperCase());
			 }
		 });
		 // The listener fires only on later page changes, so the title for the starting page is
		 // set here.
		 this.setTitle(symbols[pager.getCurrentItem()].toUpperCase());
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
	    super.onConfigurationChanged(newConfig); 
	} 

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    ThemeHelper.applyWindowTheme(this, false);
	    this.setContentView(R.layout.fragment_tabs_new); 
		setupTabs();
    }
	

	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
       

	        getMenuInflater().inflate(R.menu.search_menu, menu);
	        
	        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();    

	        searchView.setSubmitButtonEnabled(true);
	        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
				
				@Override
				public boolean onSuggestionSelect(int position) {
					return false;
				}
				
				@Override
				public boolean onSuggestionClick(int position) {
				      // Add clicked text to search box
		            String symbol = suggestions.get(position).get("symbol"); 
			        searchView.setQuery(symbol,false); 
			        searchView.clearFocus();
					  
			        // Picking a suggestion reopens this activity for that symbol;
			        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance in the
			        // task, so repeated searches do not stack screens.
			        Intent intent = new Intent(context, CalendarEarningsNew.class);
			        Bundle bundle = new Bundle();
			        bundle.putString("symbol", symbol);
			        intent.putExtras(bundle);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			        startActivity(intent);
					
			        return true; 
				}
			});
	        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					searchView.setQuery(query, false); 
					searchView.clearFocus(); 
					
					// Submitted text is passed through as-is, so typing "aapl,msft" opens one tab
					// per symbol.
					Intent intent = new Intent(context, CalendarEarningsNew.class);
			        Bundle bundle = new Bundle();
			        bundle.putString("symbol", query);
			        intent.putExtras(bundle);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			        startActivity(intent);
					
					return true;
				}
				
				@Override
				public boolean onQueryTextChange(String query) {
					 // A new task starts on every keystroke and tasks can finish in any order;
					 // each one replaces the suggestions with the results for its own query.
					 new SymbolSearchTask(query).execute(context);
					 return true;
				}
			});
	        return true;
	}
	 /**
	  * doInBackground only fills symbolCache and returns an empty string; onPostExecute then reads
	  * the response back from the cache under the same upper-cased key.
	  */
	 protected class SymbolSearchTask extends AsyncTask<Context, Integer, String> {

		 String query;
		 SymbolSearchTask(String query) {
			 this.query = query;
		 }

		 protected String doInBackground(Context... contexts) {
			 	if(query!=null && !"".equals(query)) {
			 		// Upper-casing lets "aapl" and "AAPL" share one cache entry.
			 		query = query.toUpperCase();
			 	}
				String url = "https://query2.finance.yahoo.com/v1/finance/search?q="+android.net.Uri.encode(query);
				String json;
				synchronized (symbolCache) {
					json = symbolCache.get(query);
				}
				// Only non-empty responses are stored, so a failed download is tried again the
				// next time the same text is typed.
				if(json==null || "".equals(json)) {
					json = QuoteUtils.downloadUrl(url);
					if(json!=null && !"".equals(json)) {
						synchronized (symbolCache) {
							symbolCache.put(query, json);
						}
					}
				}
			 return "";
		 }
		 // onPostExecute displays the results of the AsyncTask.
		 @Override
		 protected void onPostExecute(String s) {
			 try {
				 super.onPostExecute(s);
				 String cached;
				 synchronized (symbolCache) {
					 cached = symbolCache.get(query.toUpperCase());
				 }
				 suggestions = SymbolLookup.parseSearchResults(cached, suggestions, false);
				 // When nothing is parsed, the search view keeps its previous suggestions adapter.
				 if(suggestions == null || suggestions.size() == 0) {
					 return;
				 }
				 searchView.setSuggestionsAdapter(ThemeHelper.buildLookupAdapter(context, suggestions));
			 }catch(Exception e) {
				 e.printStackTrace();
			 }
		 }
	 }
	/**
	 * Each instance shows one symbol's list; rows is the same list object given to EarningsAdapter
	 * and is refilled in place when EarningsFetchTask finishes.
	 */
	public static class EarningsFragment extends Fragment {
		
		int position;
		EarningsAdapter adapter;
		private ListView listView;
		private TextView footerText;
		List<String[]> rows = new ArrayList<String[]>();

		static EarningsFragment newInstance(int position) {
			EarningsFragment f = new EarningsFragment(); 
			Bundle args = new Bundle(); 
			args.putInt("num", position); 
			f.setArguments(args); 
			return f; 
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState); 
			// Without arguments the position falls back to 1.
			position = getArguments() !=null ? getArguments().getInt("num") : 1; 
		}

		public class EarningsAdapter extends ArrayAdapter<String[]> {
			private List<String[]> rows;
			private int layoutResId;
			/**
			 * The value is read from "THEME_INT" in the "MY_PORTFOLIO_TITLES" preferences. Text
			 * colors use the light branch for every value except 0, while row backgrounds use the
			 * dark branch for every value except 1.
			 */
			int theme = 1;

			public EarningsAdapter(Context context, int resource, List<String[]> rows) {
				super(context, resource, rows);
				this.rows = rows;
				this.layoutResId = resource;
				SharedPreferences viewPrefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				theme = viewPrefs.getInt("THEME_INT", 1);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = null;
				
				try {
					if (convertView == null) {
						LayoutInflater inflater = getActivity().getLayoutInflater();
						row = inflater.inflate(layoutResId, parent, false);
					}else {
						row = convertView;
					}
					LinearLayout topLayout = (LinearLayout) row.findViewById(R.id.topLayout);
					TextView text1 = (TextView) row.findViewById(R.id.text1);
					TextView text2 = (TextView) row.findViewById(R.id.text2);
					TextView text3 = (TextView) row.findViewById(R.id.text3);
					TextView text4 = (TextView) row.findViewById(R.id.text4);
					TextView text5 = (TextView) row.findViewById(R.id.text5);
					TextView text6 = (TextView) row.findViewById(R.id.text6);
					TextView text7 = (TextView) row.findViewById(R.id.text7);

					// Fields are not shown in array order: field 1 fills text1, field 0 fills
					// text2 and field 6 fills text3.
					String[] row1 = rows.get(position);
					if(row1 == null) {
						return row;
					}
					text1.setText(stripHtml(QuoteUtils.trimmedItemAt(row1, 1)));
					text2.setText(stripHtml(QuoteUtils.trimmedItemAt(row1, 0)));
					text3.setText(stripHtml(QuoteUtils.trimmedItemAt(row1, 6)));
					text4.setText(stripHtml(QuoteUtils.trimmedItemAt(row1, 2)));
					text5.setText(stripHtml(QuoteUtils.trimmedItemAt(row1, 3)));
					String eps = stripHtml(QuoteUtils.trimmedItemAt(row1, 4));
					// fromHtml turns escaped markup such as "&lt;b&gt;" into literal tags, and
					// Jsoup then strips those to plain text.
					eps = Jsoup.parse(eps).text();
					text6.setText(eps);
					text7.setText(stripHtml(QuoteUtils.trimmedItemAt(row1, 5)));
					// Dropping "%" and "$" lets "$1.25" count as positive and "-3%" as negative;
					// values that parse to zero keep the base text color.
					eps = eps.replace("%", "");
					eps = eps.replace("$", "");
					int iColor;
					if (this.theme == 0) {
						iColor = Color.WHITE;
						if(QuoteUtils.parseDoubleOrZero(eps) > 0) {
							iColor = StockQuote.accentColor;
						}
						if(QuoteUtils.parseDoubleOrZero(eps) < 0) {
							iColor = Color.RED;
						}
					}else {
						iColor = Color.BLACK;
						if(QuoteUtils.parseDoubleOrZero(eps) > 0) {
							iColor = StockQuote.accentColor;
						}
						if(QuoteUtils.parseDoubleOrZero(eps) < 0) {
							iColor = -52480;
						}
					}

					// Both text6 and text7 take the color chosen from the sign of field 4.
					text6.setTextColor(iColor);
					text7.setTextColor(iColor);
					
					if(this.theme == 1) {
						// (position/2)*2 equals position only for even positions, so rows
						// alternate between two backgrounds.
						if(((position/2)*2)==position) {
							row.setBackgroundColor(Color.WHITE);
						}else {
							row.setBackgroundColor(407416319);
						}
					}else {
						if(((position/2)*2)==position) {
							row.setBackgroundColor(Color.BLACK);
						}else {
							row.setBackgroundColor(-14540254);
						}
					}
					topLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(),QuoteDetailsOld.class);
							Bundle b = new Bundle();
							// Tapping any row opens details for the symbol of the current page.
							b.putString("symbol", symbols[pager.getCurrentItem()]);
							intent.putExtras(b);
							getActivity().startActivity(intent);
						}
					});
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				return row;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				     Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_pager_list, container, false); 

			listView = view.findViewById(android.R.id.list);
			((TextView)view.findViewById(android.R.id.empty)).setVisibility(View.GONE);
	        

	        ViewCompat.setNestedScrollingEnabled(listView, true);

	        LayoutInflater li= LayoutInflater.from(getActivity());
	        View header = li.inflate(R.layout.earning_header_row, null);
	        // The count checks stop a second header or footer being added to the same list.
	        if(listView.getHeaderViewsCount()==0) {
	            listView.addHeaderView(header);
	        }

	        View footer = li.inflate(R.layout.screener_footer_row, null);
	        // Avoid adding footer repeatedly
	        if(listView.getFooterViewsCount()==0) {
	            listView.addFooterView(footer);
	        }
	        // The footer text stays visible until the fetch task finishes and hides it.
	        footerText = (TextView)footer.findViewById(R.id.text1);
	        
	        // Create an ArrayAdapter to contain the data for the ListView
	        adapter = new EarningsAdapter(getActivity(),
	                R.layout.earning_row, rows);
	        listView.setAdapter(adapter);

	        
	        // A download starts on every onCreateView, so a recreated view fetches the data again.
	        new EarningsFetchTask(position).execute(getActivity());
			
			AdManager.loadBannerAd(getActivity());
			return view; 
		}


		protected class EarningsFetchTask extends AsyncTask<Context, Integer, String> {
		    int position;

		    /**
		     * Rows are collected off the UI thread and are copied into the adapter's list only in
		     * onPostExecute.
		     */
		    List<String[]> fetched = new ArrayList<String[]>();

		    EarningsFetchTask(int pos) {
		        position = pos;
		    }

		    protected String doInBackground(Context... contexts) {
				String symbol = symbols[position];
				String url = "https://www.zacks.com/stock/research/IBM/earnings-calendar";

				// For example "BRK-B" becomes "BRK.B"; a symbol that already contains a dot is
				// left unchanged.
				if(symbol.indexOf("-")!=-1 && symbol.indexOf(".")==-1) {
					symbol = symbol.replace("-",".");
				}
				url = url.replace("IBM",symbol);

				try
				{
					String result = QuoteUtils.downloadUrl(url);
					String divStr ="";
					// Cut the earnings table JSON object out of the page script
					int i = result.indexOf("obj_data");
					if(i!=-1) {
						// Keeps the text from the first "{" after the marker up to the first "};"
						// and closes it with "}". If "};" is absent, substring(0,-1) throws, the
						// catch runs, and no rows are produced.
						divStr = result.substring(i);
						i = divStr.indexOf("{");
						if(i!=-1) {
							divStr = divStr.substring(i);
						}
						i = divStr.indexOf("};");
						divStr = divStr.substring(0,i);
						divStr +="}";
					}else {
						// Without the marker, the text runs from the table key to the first ";"
						// and gets a leading "{", so it parses as an object with that single key.
						i = result.indexOf("\"earnings_announcements_earnings_table\"   :");
						if(i!=-1) {
							result = result.substring(i);
						}
						i = result.indexOf(";");
						divStr = result.substring(0,i);
						divStr = "{"+divStr;
					}

					JSONObject jobj = new JSONObject(divStr);
					JSONArray jArray = jobj.getJSONArray("earnings_announcements_earnings_table");
					for(int j = 0;j<jArray.length();j++) {
						// Split on commas that are not inside quoted values
						String[] vals = ((JSONArray) jArray.get(j)).toString().replace("[","").replace("]","").replaceAll("\\\\","").split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
						fetched.add(vals);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
		    	return "";
		     }
		     // onPostExecute displays the results of the AsyncTask.
		     @Override
		     protected void onPostExecute(String result) {
		        super.onPostExecute(result);
		        try {
		            // A download or parse error leaves fetched empty, so the list is cleared and
		            // the footer is still hidden.
		            rows.clear();
		            rows.addAll(fetched);
		            adapter.notifyDataSetChanged();
		            footerText.setVisibility(View.GONE);
		        }catch(Exception e) {
		            e.printStackTrace();
		        }
		    }
		}
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
	    int id = item.getItemId(); 

	    // The toolbar home arrow behaves like the back button.
	    if (id == android.R.id.home) { 
	        onBackPressed(); 
	        return true;
	    } 

	    return super.onOptionsItemSelected(item); 
	} 

}
