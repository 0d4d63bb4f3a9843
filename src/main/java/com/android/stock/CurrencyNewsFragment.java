/*
 * Shows one currency pair as a chart in a WebView above a news list. newInstance sets the pair and
 * the full pair list as plain fields. onCreateView derives a news RSS search URL from the pair and
 * starts loadNews, which reads items through ThemeHelper.parseRssFeed on a new thread and posts
 * updateViewRunnable; it also loads the chart.html asset with its width and symbol placeholders
 * filled in. updateViewRunnable shows an alert when the feed reports nothing, then binds the items
 * to a NewsAdapter and applies the theme background. The Chart menu item opens WebWidgetTab with
 * the chart_interactive.html asset, the pair and the list.
 */
package com.android.stock;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.defaults.NewsAdapter;

import java.util.HashMap;
import java.util.List;

public final class CurrencyNewsFragment extends Fragment {	
    NewsAdapter adapter;
    RecyclerView recyclerView;
	/**
	 * Written by the loadNews thread and read by updateViewRunnable after the post.
	 */
	private List<HashMap<String, String>> items;
	/**
	 * Assigned in onCreateView after loadNews has started; updateViewRunnable colours it.
	 */
	LinearLayout topLayout;
	/**
	 * The id given to the Chart menu item and matched in onOptionsItemSelected.
	 */
	final int chartMenuId = 1;
	
    public CurrencyNewsFragment() {    
	}
    
    /**
     * symbols is split on commas into the list passed on to the chart screen. contentText becomes
     * the unsplit text repeated 20 times with single spaces, so "A,B" gives "A,B A,B … A,B";
     * deleteCharAt drops the trailing space.
     */
    public static CurrencyNewsFragment newInstance(String symbols, String symbol) {
    	CurrencyNewsFragment f = new CurrencyNewsFragment();
    	f.symbols = symbols.split(",");
        f.symbol = symbol;      
        StringBuilder buff = new StringBuilder();
        for(int i=0 ; i<20; i++){
            buff.append(symbols).append(" ");
        }
        buff.deleteCharAt(buff.length()-1);
        f.contentText = buff.toString();
        
        return f;
    }
 
    /**
     * Posts to the looper of the thread that constructs the fragment.
     */
    final Handler handler = new Handler();
    private String contentText = "???";
    private String newsUrl;
    private WebView webView;
    final Runnable updateViewRunnable = new Runnable() {
    	public void run() 
        {
    		try {
    			// A single item whose title contains "RSS feed not found" raises an alert, and the
    			// list is still bound afterwards.
    			if(items.size() == 1 && items.get(0) != null){
	    			HashMap<String, String> map = items.get(0);	
	    			String title = (String)map.get("title");
	    			if(title.contains("RSS feed not found")){
		    	        DialogInterface.OnClickListener buttonListener2 = new DialogInterface.OnClickListener() {				 
		    				public void onClick(DialogInterface dialog, int id) {
		    					dialog.dismiss();
		    				}
		    	          };
		    	        // Passes no custom view and no negative text, so createDialog supplies its
		    	        // default listeners.
		    	        QuoteUtils.createDialog(getActivity(), null, "Alert", android.R.drawable.ic_dialog_alert, "No Information at this time.", "OK", buttonListener2, null, null).show();  
	    			}
    			}   	   
    			if(items == null) {
            		return;
            	} 
	    		adapter = new NewsAdapter(items);
	    		recyclerView.setAdapter(adapter);
	    		recyclerView.setHasFixedSize(true);
	    		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
	    		recyclerView.setNestedScrollingEnabled(false);
    			SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);	
    			int themeInt = settings.getInt("THEME_INT", 1);
	    		// THEME_INT 1 gives light grey to both the list and the top layout; other values
	    		// give black.
	    		if(themeInt == 1){
	    			recyclerView.setBackgroundColor(0xFFDCDCDC);
	    			topLayout.setBackgroundColor(0xFFDCDCDC);
	    		} else{
	    			recyclerView.setBackgroundColor(Color.BLACK);
	    			topLayout.setBackgroundColor(Color.BLACK);
	    		}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
    };
	
	/**
	 * Passes 10, 300 and true to ThemeHelper.parseRssFeed on a new thread; newsUrl must already be
	 * set, as onCreateView does before calling this.
	 */
	public void loadNews(){
        final int numItems = 10;
        final int thumbSize = 300;
        final boolean showBody = true;
    	Thread t = new Thread() {
            public void run() {
            	items = ThemeHelper.parseRssFeed(newsUrl, numItems, thumbSize, showBody);
            	handler.post(updateViewRunnable);
            }
    	};
    	t.start();     
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores what onSaveInstanceState wrote under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey("CurrencyNewsFragment:Content"))
        	contentText = savedInstanceState.getString("CurrencyNewsFragment:Content");        
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);   
        // Added in code with id chartMenuId and shown in the action bar at all times.
        menu.add(0, chartMenuId, 0, "Chart").setIcon(R.drawable.ic_chart).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }   
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
		if (itemId == chartMenuId) {
			// The chart screen receives the page markup itself, not an asset name.
			String htmlString = QuoteUtils.readAsset(getActivity(), "chart_interactive.html");
			Intent intent = new Intent(getActivity(), WebWidgetTab.class);
			Bundle bundle = new Bundle();
			bundle.putString("html", htmlString);
			bundle.putString("title", symbol);
			bundle.putStringArray("titles", symbols);
			intent.putExtras(bundle);
			startActivity(intent);				
		}
		// The superclass result is returned even after the chart screen has been started.
		return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CurrencyNewsFragment:Content", contentText);
    }
    
    
    /**
     * newInstance sets these as plain fields, not fragment arguments, so an instance made through
     * the no-arg constructor keeps "BTCUSD=X" and a null list.
     */
    private String symbol = "BTCUSD=X";
    private String[] symbols;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout from XML and return the root View
      	View v = inflater.inflate(R.layout.currency_chart_news, null);   
        
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        
        // build url string
        newsUrl = "https://news.google.com/news/rss/search/section/q/stock/stock?hl=en&ned=us";    
        // At least three characters must remain after removing "=X". For "EURJPY=X", from is "EUR"
        // and to is "JPY"; because EUR leads, toFrom becomes "JPY+EUR", and both "stock" words in
        // the URL become "currency+JPY+EUR".
        String s = symbol.replace("=X", "");
        String from = s.substring(0, 3);
        String to = s.substring(3, s.length());
        String toFrom =  from + "+" + to;
        if("USD".equalsIgnoreCase(from) || "EUR".equalsIgnoreCase(from)){
        	// if USD or EUR put the other currency first
        	toFrom = to + "+" + from;
        } 
        newsUrl = newsUrl.replaceAll("stock", "currency+" + toFrom);      
          
        // updateViewRunnable also uses topLayout, which is set below; when the handler belongs to
        // this thread, the post cannot run before this method returns.
        loadNews();

    	webView = (WebView) v.findViewById(R.id.exChart);
    	topLayout = (LinearLayout) v.findViewById(R.id.topLayout);
    	String htmlString = QuoteUtils.readAsset(getActivity(), "chart.html");
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		// Screen width in dp minus 25. A 1080-pixel screen at density 2.625 gives 411.4 − 25,
		// truncated to 386, and every "400" in the page text is replaced by that number.
		int scaledWidth = (int)((dm.widthPixels/dm.density) - 25);
		htmlString = htmlString.replace("400", scaledWidth + "");
		// The page's "USDEUR" placeholder becomes the pair without "=X", e.g. "EURJPY".
		htmlString = htmlString.replace("USDEUR", symbol.replace("=X", ""));
    	webView.loadDataWithBaseURL("file:///",htmlString, "text/html", "utf-8", "");
    	
        return v;
    }    

}
