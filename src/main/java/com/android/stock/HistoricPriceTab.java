/*
 * Shows a stock symbol's daily price history, with one ViewPager tab per calendar year covering
 * the current year and the nineteen before it. onCreate fills the static year list, theme mode and
 * symbol, wires the pager to the tabs, and, when a symbol array is passed, adds an action-bar
 * spinner that swaps the static symbol and forces every page to be rebuilt. Each page is a
 * HistoryFragment that shows a placeholder in a WebView and starts a PriceLoadTask. That task
 * tries buildChartTable first and falls back to buildHistoryTable, then loads the resulting HTML
 * table under a "Last Trade" line. The static fields are the only link between the activity and
 * its nested adapter and fragments, so a page reads whatever symbol and years were set last.
 * fetchTableRows is a separate static helper that scrapes matching HTML table rows into a
 * caller-supplied map and/or list.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HistoricPriceTab extends AppCompatActivity {
	/**
	 * Ticker shown by every page; set from the intent and overwritten by the spinner listener, so
	 * fragments created afterwards load the new symbol.
	 */
	static String symbol;
	static ViewPager viewPager;
    static PricePagerAdapter pagerAdapter;
    /**
     * Year strings, newest first, indexed by tab position: tab 0 is the current year and tab 19 is
     * nineteen years back.
     */
    static List<String> years;
    /**
     * Read from THEME_INT, defaulting to 1. Value 1 gives black text and #F0F0F0 stripes; 0 gives
     * white text, DarkSlateGray stripes and a black WebView background.
     */
    static int themeMode;

    // Scrapes the rows of the price/dividend table at urlStr; returns the number of rows found.
    @SuppressLint("NewApi")
    public static int fetchTableRows( String urlStr, Map<String,String[]> map, List<String[]> historyArray, boolean strict ) {
        int sizeFound = 0;
        // Allowing everything on the calling thread's StrictMode policy lets the Jsoup network
        // call run without a StrictMode penalty, even on the main thread; the relaxed policy stays
        // on that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            Document doc = Jsoup.connect(urlStr).userAgent( "Mozilla/5.0 (Windows NT 6.1) Gecko/20100101 	Firefox/4.0" ).get();
            for( Element table : doc.getElementsByTag( "table" ) ) {
                if( table == null ) { continue;  }
                // A table is read only when its whole text mentions "Adj Close" or "Dividends";
                // every other table on the page is ignored.
                if( !( table.text().contains( "Adj Close" ) || table.text().contains( "Dividends" ) ) ) { continue; }
                for ( Element row : table.getElementsByTag( "tr" ) ) {
                    Elements cells = row.getElementsByTag( "td" );
                    // Rows with fewer than two td cells are skipped, which drops header rows built
                    // only from th cells.
                    if( cells.size() < 2 ) { continue; }
                    // With strict false a row also needs at least seven cells, so a short two-cell
                    // dividend row counts only when strict is true.
                    if( !strict && cells.size() < 7 ) { continue; }
                    // The array keeps the raw cell count. Empty cells are skipped below, so later
                    // values shift left and trailing slots stay null: cells "Jan 02, 2020", "",
                    // "1.5" become "2020-01-02", "1.5", null.
                    String[] cellValues = new String[cells.size()];
                    int cellValueIndex = 0;
                    for ( Element cell : cells ) {
                        if( "".equals( cell.text() ) ) { continue; }
                        cellValues[cellValueIndex] = cell.text();
                        cellValueIndex++;
                    }
                    Map<String,String> quote = new HashMap<String,String>();
                    // A row whose cells are all empty adds nothing and is not counted.
                    if( cellValueIndex == 0 )      { continue; }
                    sizeFound += 1;
                    // The first non-empty cell is taken as a date and rewritten from the "MMM dd,
                    // yyyy" form to "yyyy-MM-dd", which becomes the map key.
                    cellValues[0] = QuoteUtils.reformatDate("MMM dd, yyyy", "yyyy-MM-dd", cellValues[0] );
                    // Two rows with the same date leave only the later one in the map, while the
                    // list keeps both and sizeFound counts both.
                    if( map != null ) { map.put(   cellValues[0], cellValues ); }
                    if( historyArray != null ) { historyArray.add( cellValues ); }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Any network or parse exception is printed and swallowed, so the count is whatever was
        // reached before the failure, or 0 if the connection failed.
        return sizeFound;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeHelper.applyWindowTheme( this, false );
        this.setContentView(R.layout.fragment_tabs_new);
        
        Calendar now = Calendar.getInstance();
        this.years = new ArrayList<String>();
        // If the current year is Y, the list holds "Y", "Y-1" … "Y-19" as plain strings.
        for( int x=0; x<20; x++ ) { this.years.add( (now.get( Calendar.YEAR) - x) + "" ); }

        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        themeMode = prefs.getInt( "THEME_INT", 1 );
        HistoricPriceTab.symbol = getIntent().getStringExtra("symbol");

        // The years must be filled before the adapter exists, because getCount and getPageTitle
        // read the static list.
        this.pagerAdapter = new HistoricPriceTab.PricePagerAdapter(getSupportFragmentManager());
        this.viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(this.pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);  
		// The final copy lets the anonymous Runnable capture the TabLayout; after 500 ms it
		// selects tab 0, the current year.
		final TabLayout tabs = tabLayout;
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() { @Override public void run() { tabs.getTabAt(0).select(); } }, 500);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar( toolbar );
        toolbar.setBackgroundColor( ThemeHelper.getActionBarColor( this ) );
        ( (AppBarLayout)findViewById( R.id.appbar ) ).setBackgroundColor( ThemeHelper.getActionBarColor( this ) );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        String[] symbols = getIntent().getStringArrayExtra("symbols");
        if( symbols != null && !"".equals( symbols ) ){
        	final List<String> symbolList = new ArrayList( Arrays.asList( symbols ) );
        	// Position of the intent's symbol in the spinner list; it is used below to preselect
        	// that symbol.
        	int indexSymbol = symbolList.indexOf(HistoricPriceTab.symbol);
        	ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_actionbar_item, symbolList);
        	listAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_actionbar_item );
        	ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
        		@Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        			// A spinner choice only rewrites the static symbol. notifyDataSetChanged,
        			// combined with getItemPosition returning POSITION_NONE, makes the pager
        			// discard and recreate every page, and the new fragments then load the chosen
        			// symbol.
        			HistoricPriceTab.symbol = symbolList.get(itemPosition);    
                    pagerAdapter.notifyDataSetChanged();
                    return true; } }; 
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    		getSupportActionBar().setListNavigationCallbacks(listAdapter, navigationListener);
    		getSupportActionBar().setSelectedNavigationItem( indexSymbol );
        }
        else {
	        // Without a symbol list the title is the single symbol, and the pages are refreshed
	        // once.
	        this.setTitle( getIntent().getStringExtra("symbol") );
	        pagerAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves the same as the back button.
        if( item.getItemId() == android.R.id.home ) {  onBackPressed();  return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Page count and titles come straight from the static years list, and each position is built
     * as a fresh HistoryFragment for that index.
     */
    public static class PricePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public PricePagerAdapter(FragmentManager fm) {  super(fm);  }
        @Override public Fragment getItem(int position) { return HistoricPriceTab.HistoryFragment.newInstance( position ); }
        /**
         * Returning POSITION_NONE for every page means each notifyDataSetChanged throws all
         * existing fragments away instead of reusing them.
         */
        @Override public int getItemPosition(Object object) { return POSITION_NONE; }
        @Override public int getCount() {  return years.size();  }
        @Override public CharSequence getPageTitle(int position) { return (CharSequence) years.get(position); }
    }
    
    public static class HistoryFragment extends Fragment {
        /**
         * Index into years chosen by the pager position.
         */
        int pageNum;
        static HistoricPriceTab.HistoryFragment newInstance( int num ) {
            HistoricPriceTab.HistoryFragment f = new HistoricPriceTab.HistoryFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }
        @Override 
        public void onSaveInstanceState(Bundle outState) {
        	// A fixed key/value pair is put into the saved state before the superclass saves;
        	// nothing in this class reads it back.
        	outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }
        @Override public void onCreate(Bundle savedInstanceState) {  
        	super.onCreate(savedInstanceState); 
	        // Without arguments the page falls back to index 1, the previous year.
	        pageNum = getArguments() != null ? getArguments().getInt("num") : 1; }
        @Override
        public View onCreateView( LayoutInflater inf, ViewGroup cont, Bundle savedInstanceState) {
        	View v = inf.inflate( R.layout.webview_nested, cont, false);  
            WebView textView = (WebView)v.findViewById(R.id.scrollableview);
            // The placeholder stays visible until the background task posts its HTML.
            textView.loadDataWithBaseURL(null,  "Loading ...", "text/html", "utf-8","about:blank");
	        // The task copies the symbol and year when the view is built, so a later spinner
	        // change does not alter a task already running; the rebuilt pages start their own
	        // tasks.
	        new PriceLoadTask( v, HistoricPriceTab.symbol, HistoricPriceTab.years.get( pageNum ) ).execute(getActivity());
	        // A banner ad load is requested each time a page view is created.
	        AdManager.loadBannerAd(getActivity());
	        return v;
        }
        /**
         * doInBackground builds the table HTML off the UI thread, and onPostExecute writes it into
         * this page's WebView on the UI thread.
         */
        protected class PriceLoadTask extends AsyncTask<Context, Integer, String> {
        	String symbol; String year; View view;
        	PriceLoadTask( View view, String symbol, String year ) { this.view = view; this.symbol = symbol; this.year = year; }
            @Override
            protected void onPostExecute( String result ) {
            	try {
                    WebView textView = (WebView)view.findViewById(R.id.scrollableview);
                    // The last trade string comes from the activity's intent; if the extra is
                    // missing, string concatenation prints "null".
                    String quote = getActivity().getIntent().getStringExtra("quote");
                    // With themeMode 0 the header is wrapped in a white font tag and the WebView
                    // background is set to black, because the table builders colour only their own
                    // cells.
                    String text = "Last Trade: " + quote + "<br>" + result;
                    if( themeMode == 0 ) {
                    	textView.setBackgroundColor(Color.BLACK);
                        text = "<font color=white>" + "Last Trade: " + quote + "</font><br>" + result;
                    }
                    textView.loadDataWithBaseURL(null,  text, "text/html", "utf-8","about:blank");
                    if( themeMode == 0 ) {  textView.setBackgroundColor(Color.BLACK); }
            	}
            	catch( Exception e ) { e.printStackTrace(); }
            }
            @Override
            protected String doInBackground(Context... contexts) {
            	String result = buildChartTable( year );
	        	if( "".equals( result ) ) { result = buildHistoryTable( year ); } // fall back to the history page when the chart API gives nothing
                // Both builders return "" on failure, so an empty result leaves only the Last
                // Trade line on the page.
                return result;
            }
        }

        /**
         * Loads the Yahoo history web page for one year and pulls the prices JSON array out of the
         * page text, then renders it as a striped HTML table; on any failure it returns "".
         */
        private String buildHistoryTable( String year ) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        	Calendar cal = Calendar.getInstance();
        	// Only the year is changed; month and day are set below, while the time of day stays
        	// at the current clock time.
        	cal.set( Calendar.YEAR, QuoteUtils.toInt( year, cal.get( Calendar.YEAR ) ) );
        	cal.set( Calendar.MONTH, 0 );
        	cal.set( Calendar.DAY_OF_MONTH, 1 );
        	// Start of the range is January 1 of the chosen year in epoch seconds, and the end is
        	// December 31 of the same year at the same clock time.
        	long minusTwentyYears = cal.getTimeInMillis() / 1000;
        	cal.set( Calendar.MONTH, 11 );
        	cal.set( Calendar.DAY_OF_MONTH, 31 );
        	long now = cal.getTimeInMillis() / 1000;
        	String urlStr = "https://finance.yahoo.com/quote/"+HistoricPriceTab.symbol+"/history"
        			+ "?period1=" + minusTwentyYears + "&period2=" + now
        			+ "&interval=1d&filter=history&frequency=1d";
            try {
            	String response = QuoteUtils.downloadUrlAsBrowser( urlStr );
            	// The JSON is cut out of the page text step by step: from "HistoricalPriceStore",
            	// then "prices", then the first "[{", up to the first "}]". If a marker is
            	// missing, indexOf gives -1 and substring throws, which the outer catch turns into
            	// "".
            	int index = response.indexOf( "HistoricalPriceStore" );
            	String historyJson = response.substring( index );
            	index = historyJson.indexOf( "prices" );
            	historyJson = historyJson.substring( index );
            	index = historyJson.indexOf( "[{" );
            	historyJson = historyJson.substring( index );
            	index = historyJson.indexOf( "}]" );
            	historyJson = historyJson.substring( 0, index ) + "}]";
                JSONArray prices = new JSONArray( historyJson );            	
                String color = (themeMode==1) ? "BLACK" : "WHITE";
                String tableStr = "";
            	// Large and xlarge screens get cellspacing 10 and a 17px font; all other screens
            	// get cellspacing 5 and 13px.
            	if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
            			(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ) {
                    tableStr += "<table cellspacing=10 style=font-size:17px;font-family:sans-serif;><tr>";
            	}
            	else { tableStr += "<table cellspacing=5 style=font-size:13px;font-family:sans-serif;><tr>";  }  
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr + "<tr>", "Date", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Open", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "High", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Low", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Adj Close", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Volume", 13, 60, color, "center" );
                tableStr += "</tr>";
            	for( int x=0; x<prices.length(); x++ ) {
	            	try {  
	            		JSONObject historyData = prices.getJSONObject( x );
	                	// Entries without an "open" field produce no row at all.
	                	if( !historyData.has( "open" ) ) { continue; }
	                	String open = historyData.getString( "open" );
	                	historyData.getString( "close" );
	                	String high = historyData.getString( "high" );
	                	String low = historyData.getString( "low" );
	                	String volume = historyData.getString( "volume" );
	                	String adjClose = historyData.getString( "adjclose" );
	                	// The date field holds epoch seconds, so it is multiplied by 1000 to get
	                	// milliseconds for formatting.
	                	String date = ThemeHelper.formatEpochDate( Long.valueOf( historyData.getLong( "date" ) ) * 1000L, "yyyy-MM-dd" );
	                	// x/2*2 equals x only for even x under integer division, so even entries
	                	// are striped and odd ones get an empty bgcolor; x=3 gives 2, no stripe.
	                	// Because skipped entries still advance x, the stripes can become uneven.
	                	String bgcolor = (x/2*2)==x ? "DarkSlateGray" : "";
	                	if( themeMode==1 && (x/2*2)==x ) { bgcolor = "#F0F0F0"; }
	                	tableStr += "<tr bgcolor=" + bgcolor + ">";
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, date, 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( open ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( high ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( low ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( adjClose ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.formatVolume( volume ), 13, 60, color, "center" );
	                	tableStr += "</tr>";
	            	}
	            	catch( Exception e ) { e.printStackTrace(); }
                }
            	tableStr += "</table>";
            	tableStr += "<br><br>";
                return  tableStr;
            } 
            catch (Exception e) { e.printStackTrace();  }    
        	// Reached after any download or parse failure, which tells the caller to try nothing
        	// further.
        	return "";
        }
        
        /**
         * Queries the chart JSON endpoint for one calendar year and renders its parallel per-day
         * arrays as an HTML table. It returns "" on an error field, an unexpected result shape or
         * any exception, which makes PriceLoadTask fall back to buildHistoryTable.
         */
        private String buildChartTable( String year ) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        	Calendar cal = Calendar.getInstance();
        	cal.set( Calendar.YEAR, QuoteUtils.toInt( year, cal.get( Calendar.YEAR ) ) );
        	cal.set( Calendar.MONTH, 0 );
        	cal.set( Calendar.DAY_OF_MONTH, 1 );
        	// Same range as buildHistoryTable: January 1 to December 31 of the chosen year, both
        	// at the current clock time, in epoch seconds.
        	long minusTwentyYears = cal.getTimeInMillis() / 1000;
        	cal.set( Calendar.MONTH, 11 );
        	cal.set( Calendar.DAY_OF_MONTH, 31 );
        	long now = cal.getTimeInMillis() / 1000;
        	String urlStr = "https://query1.finance.yahoo.com/v7/finance/chart/"
        			+HistoricPriceTab.symbol
        			+"?period1="+minusTwentyYears
        			+"&period2="+now
        			+"&interval=1d&indicators=quote&includeTimestamps=true";
            try {
            	String response = QuoteUtils.downloadUrlAsBrowser( urlStr );
            	JSONObject json = new JSONObject(response);
            	// The chart error field must be JSON null, whose toString is "null"; any other
            	// value aborts with "".
            	if( !json.getJSONObject("chart").get("error").toString().equals("null") ){ return ""; }
            	JSONArray result = json.getJSONObject("chart").getJSONArray("result");
            	// Exactly one result object is expected; zero or several results are treated as
            	// failure.
            	if( result == null || result.length() != 1 ) { return ""; }
            	JSONObject first = result.getJSONObject(0);
            	JSONArray timestamp = first.getJSONArray( "timestamp" );
            	JSONObject indicators = first.getJSONObject( "indicators" );
            	JSONArray quotes = indicators.getJSONArray( "quote" );
            	if( quotes == null || quotes.length() != 1 ) { return ""; }
            	JSONObject quote = quotes.getJSONObject( 0 );
            	// Adjusted closes sit beside quote under indicators, as a one-element array whose
            	// object holds the real adjclose array; the variable is then pointed at that inner
            	// array.
            	JSONArray adjclose = indicators.getJSONArray( "adjclose" );
            	if( adjclose == null || adjclose.length() != 1 ) { return ""; }
            	JSONObject adjcloseObj = adjclose.getJSONObject( 0 );
            	adjclose = adjcloseObj.getJSONArray("adjclose");
            	// open, high, low, volume and adjclose are arrays parallel to timestamp and are
            	// read at the same index.
            	JSONArray open = quote.getJSONArray( "open" );
            	quote.getJSONArray( "close" );
            	JSONArray high = quote.getJSONArray( "high" );
            	JSONArray low = quote.getJSONArray( "low" );
            	JSONArray volume = quote.getJSONArray( "volume" );
                String color = (themeMode==1) ? "BLACK" : "WHITE";
                String tableStr = "";
            	if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
            			(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ) {
                    tableStr += "<table cellspacing=10 style=font-size:17px;font-family:sans-serif;><tr>";
            	}
            	else { tableStr += "<table cellspacing=5 style=font-size:13px;font-family:sans-serif;><tr>";  }  
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr + "<tr>", "Date", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Open", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "High", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Low", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Adj Close", 13, 60, color, "center" );
            	tableStr = QuoteUtils.appendBoldCellString( 0, tableStr, "Volume", 13, 60, color, "center" );
                tableStr += "</tr>";
                // newest day first
            	for( int x=0; x<timestamp.length(); x++ ) {
	            	try {  
	            		// Reverses the order: with 250 timestamps, x=0 reads index 249. The stripe
	            		// colour uses index, not x, so the parity follows the original
	            		// oldest-first order.
	            		int index = timestamp.length() - x - 1;
	            		// Each timestamp is epoch seconds, turned into milliseconds before
	            		// formatting as yyyy-MM-dd.
	            		String date = ThemeHelper.formatEpochDate( Long.valueOf( timestamp.getString(index) ) * 1000L, "yyyy-MM-dd" );
	                	String bgcolor = (index/2*2)==index ? "DarkSlateGray" : "";
	                	if( themeMode==1 && (index/2*2)==index ) { bgcolor = "#F0F0F0"; }
	                	tableStr += "<tr bgcolor=" + bgcolor + ">";
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, date, 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( open.getString(index) ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( high.getString(index) ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( low.getString(index) ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.toCurrencyPlain( adjclose.getString(index) ), 13, 60, color, "center" );
	                	tableStr = QuoteUtils.appendPlainCellString( 0, tableStr, QuoteUtils.formatVolume( volume.getString(index) ), 13, 60, color, "center" );
	                	tableStr += "</tr>";
	            	}
	            	catch( Exception e ) { e.printStackTrace(); }
                }
            	tableStr += "</table>";
            	tableStr += "<br><br>";
                return  tableStr;
            } 
            catch (Exception e) { e.printStackTrace();  }    
        	return "";
        }           
    }
}
