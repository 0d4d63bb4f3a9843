/*
 * Hosts three tabs, US, Canada and UK, each running a MarketMovers activity inside this screen
 * through a LocalActivityManager. Each tab's intent carries its index as tabId (0, 1 or 2) and the
 * shared defaultTabs titles as defaultItems. The manager is handed this activity's create, resume,
 * pause and destroy calls so the embedded activities follow its lifecycle.
 */
package com.android.stock;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MarketMoversTab extends AppCompatActivity {

	/**
	 * Packs tabId and the defaultItems array into the extras of an intent for clss.
	 */
	public static Intent createTabIntent(Context context, Class<?> clss, int tabId,
										String[] defaultItems) {
		final Intent intent = new Intent(context, clss);
		final Bundle extras = new Bundle();
		
		extras.putInt("tabId", tabId);
		
		extras.putStringArray("defaultItems", defaultItems);
		intent.putExtras(extras);		
		return intent;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public static String[] defaultTabs = { "Actives", "Gainers", "Losers", "Top ETFs"};
	private LocalActivityManager mgr;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getInt("TAB_ID", 0);
		ThemeHelper.applyWindowTheme(this, true);
		setTitle("Stock Movers");
		setContentView(R.layout.tabhost);
		
		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// With false, the manager can keep more than one embedded activity alive; dispatchCreate
		// passes saved state before setup attaches the manager to the TabHost.
		mgr = new LocalActivityManager(this, false);
		mgr.dispatchCreate(savedInstanceState);
		tabHost.setup(mgr);
		
		String indicator = "US";  tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator(indicator).setContent(createTabIntent(this, MarketMovers.class, 0, defaultTabs)));
		indicator = "Canada";  tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(indicator).setContent(createTabIntent(this, MarketMovers.class, 1, defaultTabs)));
		indicator = "UK";  tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(indicator).setContent(createTabIntent(this, MarketMovers.class, 2, defaultTabs)));
		tabHost.setCurrentTab(0);
		
		 // The bound 3 matches the three tabs added above.
		 for (int i=0; i < 3; i++)
		{
			
			View tabView = tabHost.getTabWidget().getChildTabViewAt(i);

	        // no padding

	        tabView.setPadding(0, 0, 0, 0);
	    	TextView titleView = (TextView) tabView.findViewById(android.R.id.title); 
        	   titleView.setSingleLine();
	        // Large and extra-large screens get 18sp titles; smaller ones get 14sp and a tab
	        // height of 40dp in pixels, for example 80 pixels at density 2.0.
	        if ((getResources().getConfiguration().screenLayout &
	                          Configuration.SCREENLAYOUT_SIZE_MASK) ==
	                          Configuration.SCREENLAYOUT_SIZE_LARGE ||
	        		(getResources().getConfiguration().screenLayout &
	                        Configuration.SCREENLAYOUT_SIZE_MASK) ==
	                        Configuration.SCREENLAYOUT_SIZE_XLARGE)
	        {
	        	
	        	titleView.setTextSize(18);

	        }
	        else{
	           titleView.setTextSize(14);
	           
	        	
	           tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int)(40 * getResources().getDisplayMetrics().density);
	        }
	        
	    }
        
	
		
	}
	 
	// The tab activities follow this screen through resume, pause and destroy.
	@Override
	protected void onResume() {
		super.onResume();
		mgr.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded activities are being finished along
		// with this one.
		mgr.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mgr.dispatchDestroy(isFinishing());
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
}
