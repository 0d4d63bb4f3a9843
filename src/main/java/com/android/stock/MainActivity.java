/*
 * Shows each saved portfolio as a swipeable page of quote rows, with a shared totals bar, an
 * add-symbol panel, a bottom menu strip and a navigation drawer that opens the app's other
 * screens. All portfolio data lives in the SharedPreferences file "MY_PORTFOLIO_TITLES": one key
 * holds the comma-separated portfolio titles, and per-title keys hold the symbol list, shares,
 * cost, fee, market, chosen indices and cash balance. onCreate may first ask for the device
 * credential or a PIN dialog, and only then does setupPortfolioViews fill the static fields
 * (titles, pageCount, viewPager, pagerAdapter, the total TextViews) that the nested pager adapter
 * and fragments read. Each PortfolioFragment fetches its quotes on a background thread and posts
 * back to the main thread, which caches the rows in quoteCache, binds a QuoteRowAdapter and calls
 * updateSummary to fill the totals bar. An IndexLoadTask separately fills a header row of market
 * indices above the list.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.dropbox.DropboxMainActivity;
import com.android.stock.fred.FredMain;
import com.android.stock.fred.RateList;
import com.android.stock.news.MainNews;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Much of the state below is static, so it outlives a single activity instance and is reassigned
 * each time setupPortfolioViews runs; the nested static adapter and fragment classes reach it
 * directly instead of through a reference to this activity.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {

    private DrawerLayout drawerLayout;
    /**
     * The add-symbol panel; it is shown or hidden by both the add action and the edit action, so
     * either toggle can change its visibility.
     */
    private static LinearLayout addLayout;

    /**
     * Static so that QuoteRowAdapter.getView can read it when it draws each row; when true, rows
     * show their delete and drag icons, and onCreateOptionsMenu switches the edit item to its OK
     * look.
     */
    private static boolean editMode;
    /**
     * Shared with the fragments and the add-symbol listener, which call notifyDataSetChanged on it
     * to rebuild every page after the stored symbols change.
     */
    static PortfolioPagerAdapter pagerAdapter;
    /**
     * Its current item picks the portfolio title that most listeners use to build preference keys,
     * so it must be set before any of them run.
     */
    static ViewPager viewPager;
    private static TextView valueText;
    private static TextView changeText;
    private static TextView dailyText;
    private static LinearLayout totalLayout;
    /**
     * Request code for the device credential screen; onActivityResult matches it, so it must stay
     * different from the codes 0, 13 and 19 used for the other screens.
     */
    private final int keyguardRequestCode = 99;
    private Context context = this;
    /**
     * Read by PortfolioPagerAdapter.getCount; set from the title list in setupPortfolioViews and
     * set again from the background thread in loadPortfolio.
     */
    static int pageCount = 1;
    /**
     * Page index to portfolio title; every per-portfolio preference key is this title followed by
     * a suffix such as "_symbols" or "_MARKET".
     */
    static String[] titles;
    private int savedPage = 0;
    /**
     * Set by the PIN dialog's cancel listener so that the dismiss listener, which also runs after
     * a cancel, does not build views for an activity that is finishing.
     */
    private boolean pinCancelled = false;
    /**
     * Tracks the add panel only for the add action; the edit action and the close button change
     * the panel's visibility without touching this flag.
     */
    boolean addVisible = false;
    /**
     * Maps a portfolio title to its last parsed quote rows; loadRunnable fills it, updateSummary
     * totals from it and returns early when a title has no entry, and the refresh action empties
     * it.
     */
    private static HashMap<String, List<String[]>> quoteCache = new HashMap();
    LinearLayout menuLayout;

    /**
     * Uses request code 0, so when the screen returns RESULT_OK, onActivityResult rebuilds the
     * pages and can jump to a returned title.
     */
    private void openAddShares() {
		Intent intent =  new Intent(this, AddShares.class);
		Bundle b = new Bundle();
		b.putString("title", titles[viewPager.getCurrentItem()]);
		intent.putExtras(b);
		startActivityForResult(intent, 0);		
	}
	
	/**
	 * Request code 13 has no case in onActivityResult, so whatever this screen returns falls to
	 * the default branch and nothing is rebuilt.
	 */
	private void openSettings() {
		Intent intent =  new Intent(this, SettingsNew.class);
		Bundle b = new Bundle();
		b.putString("title", titles[viewPager.getCurrentItem()]);
		intent.putExtras(b);
		startActivityForResult(intent, 13);		
	}
	
    /**
     * Builds or rebuilds the whole screen: the totals bar, the add panel and its listeners, the
     * pager and tabs, the toolbar, the bottom menu strip and the drawer. It is called from
     * onCreate (directly or after the PIN dialog closes), after a RESULT_OK with request code 0,
     * and by the refresh action, and each call re-reads the titles and creates a new pager
     * adapter.
     */
    private void setupPortfolioViews() {
    	valueText = (TextView) findViewById(R.id.portfolioValue);
    	changeText = (TextView) findViewById(R.id.portfolioChange);
    	dailyText = (TextView) findViewById(R.id.portfolioDaily);
    	totalLayout = (LinearLayout) findViewById(R.id.totalLayout);
    	totalLayout.setVisibility(View.VISIBLE);
    	// A themeMode of 1 picks the light gray background; any other value picks the dark one.
    	// The same test colors the add panel and the menu strip below.
    	if (StockQuote.themeMode == 1)
        	totalLayout.setBackgroundColor(0xffdcdcdc);
        else 
        	totalLayout.setBackgroundColor(0xff333333);
    	
    	addLayout = (LinearLayout) findViewById(R.id.addLayout);
    	if (StockQuote.themeMode == 1)
    		addLayout.setBackgroundColor(0xfff0f0f0);
    	else 
    		addLayout.setBackgroundColor(0xff222222);
    	
    	ImageButton closeAddLayout = (ImageButton) findViewById(R.id.closeAddLayout);
    	ImageButton addSymbol = (ImageButton) findViewById(R.id.addSymbol);
        
    	// auto-complete portion
    	final AutoCompleteTextView symbolInput = (AutoCompleteTextView) findViewById(R.id.symbol);
    	
    	symbolInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
    		@SuppressWarnings("unchecked")
    		@Override
    		public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
    		    // The cast expects the suggestion adapter on symbolInput to hold maps with a
    		    // "symbol" entry; a suggestion without it would give null and fail on
    		    // symbol.length().
    		    Map<String,String> map = (Map<String,String>) adapterView.getItemAtPosition(position);
    		    String symbol = map.get("symbol");
    		    symbolInput.setText(symbol);
				// Moves the cursor to the end of the chosen symbol, then hides the keyboard so the
				// list underneath is visible again.
				symbolInput.setSelection(symbol.length());
    		    InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
    		}
    		
    	});
    	
    	
    	// One list shared by every SymbolSearchTask started from this field, so each search works
    	// on the same suggestion collection.
    	final List<Map<String, String>> autoQuotes = new ArrayList<Map<String, String>>();
    	
    	symbolInput.addTextChangedListener(new TextWatcher() {
    		public void afterTextChanged(Editable s) {
    			// Look up matching symbols whenever the text changes
    			SymbolSearchTask webTask = new SymbolSearchTask(s.toString(), symbolInput, autoQuotes);
    			// A new task is started after every text change, so typing "MSFT" starts four
    			// searches, one each for "M", "MS", "MSF" and "MSFT".
    			webTask.execute(context);
    		}
    	
    		public void beforeTextChanged(CharSequence s, int start,
    				int count, int after) {
    			
    		}
    	
    		public void onTextChanged(CharSequence s, int start,
    				int before, int count) {
    			
    		}
    	});
        
		// A threshold of 1 shows suggestions after the first character; the visible-password input
		// type with no suggestions keeps the keyboard from autocorrecting or capitalizing ticker
		// text.
		symbolInput.setThreshold(1);
		symbolInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
			    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		// The preference holds all data configuration items
        final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
        // A missing or empty title list is replaced by a single "My Portfolio" entry, which is
        // also written back so later reads find it.
        String titleStr = prefs.getString("MY_PORTFOLIO_TITLES_KEY", null);
        if (titleStr == null || "".equals(titleStr)) {
        	// Create the default portfolio title
        	Editor editor = prefs.edit();
            editor.putString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
            editor.commit();
            titleStr = "My Portfolio";
        }
        
    	// Titles are split on commas, so a title cannot contain a comma; for example "My
    	// Portfolio,Tech" gives two pages, "My Portfolio" and "Tech".
    	titles = titleStr.split(",");
    	pageCount = titles.length;
    	final ArrayList<String> titleList = QuoteUtils.toArrayList(titles);
    	
		CoordinatorLayout.LayoutParams addLayoutParams = (CoordinatorLayout.LayoutParams)addLayout.getLayoutParams();
		// Leave room for the tab bar when there is more than one page
		int topMargin = 55;
		// The panel's top margin starts at 55 dp and grows by 50 dp when the tab bar is shown;
		// with two portfolios that is 105 dp, which applyDimension then turns into pixels for this
		// screen's density.
		if (pageCount > 1) topMargin += 50;
		
		int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				topMargin, getResources().getDisplayMetrics());
		addLayoutParams.setMargins(0, dips, 0, 0);
		addLayout.setLayoutParams(addLayoutParams);
		
        pagerAdapter = new PortfolioPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Opens the page named by the "title" extra; when the extra is missing or unknown, indexOf
        // gives -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(titleList.indexOf(getIntent().getStringExtra("title")));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // hide tab if there is only one portfolio
        if (titleList.size() <= 1) {
        	// With a single portfolio the tab bar is hidden, so the portfolio's name is shown as
        	// the activity title instead.
        	setTitle(titleList.get(0));
        	tabLayout.setVisibility(View.GONE);
        }
        
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(
				R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        // "Up" caret
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Appends the typed text to the current portfolio's symbol list and saves it; when the key
        // is missing, the built-in default list is the base. For example, a stored "MSFT,AAPL"
        // plus typed "ibm" becomes "MSFT,AAPL,IBM" before normalizeSymbols cleans it for the
        // portfolio's market.
        addSymbol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = titles[MainActivity.viewPager.getCurrentItem()];
		    	final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		    	String symbols = prefs.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
		    	String displayedSymbols = symbolInput.getText().toString().toUpperCase();
		    	// Empty input is ignored, so pressing add on a blank field writes nothing.
		    	if ("".equals(displayedSymbols))
		    		return;
		    	
		    	// Add the displayed symbols to the list 
		    	if (symbols == null || "".equals(symbols)){
		    		// An empty stored list takes the input as is, which avoids a leading comma.
		    		symbols = displayedSymbols;
		    	} else {
		    		symbols = symbols + "," + displayedSymbols;					    		
		    	}
		    	
		    	// Create cleaned up symbol string
		    	symbols = QuoteUtils.normalizeSymbols(symbols, prefs.getString(title + "_MARKET", "US"));
		    	
		    	// commit writes synchronously, so the pages rebuilt by notifyDataSetChanged below
		    	// read the new list.
		    	Editor editor = prefs.edit();
		        editor.putString(title+"_symbols", symbols);
		        editor.commit();
		        
				// The hint shows the symbol just added while the field is cleared for the next
				// entry.
				symbolInput.setHint(displayedSymbols);
		        symbolInput.setText("");
                // Because getItemPosition returns POSITION_NONE, this recreates every page, and
                // each new fragment loads the updated list.
                pagerAdapter.notifyDataSetChanged();
			}        	
        });

        // Hides the panel and the keyboard; the addVisible flag is left as it was.
        closeAddLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLayout.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(symbolInput.getApplicationWindowToken(), 0);

			}        	
        });
        
        Button quote = (Button) findViewById(R.id.quote);
        // Opens the quote screen for whatever is typed, using the current portfolio's market,
        // default "US".
        quote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
				String market = prefs.getString(titles[viewPager.getCurrentItem()]+"_MARKET", "US");	

				Intent intent =  new Intent(context, QuoteDetailsOld.class);
				Bundle b = new Bundle();
				b.putString("title", titles[viewPager.getCurrentItem()]);
		        b.putString("symbol", symbolInput.getText().toString());
		        b.putString("market", market);
				intent.putExtras(b);
				startActivity(intent);
				
				
				// Close the keyboard
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(symbolInput.getApplicationWindowToken(), 0);
			}        	
        });
        
        menuLayout = (LinearLayout)findViewById(R.id.menuLayout);
        if (StockQuote.themeMode == 1)
    		menuLayout.setBackgroundColor(0xfff0f0f0);
    	else 
    		menuLayout.setBackgroundColor(0xff222222);
        
        TextView menuNews = (TextView) findViewById(R.id.menuNews);
        TextView menuMarket = (TextView) findViewById(R.id.menuMarket);
        TextView menuCurrency = (TextView) findViewById(R.id.menuCurrency);
        TextView menuFuture = (TextView) findViewById(R.id.menuFuture);
        TextView menuTable = (TextView) findViewById(R.id.menuTable);
        
        menuCurrency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extra CURRENCY_TAB = 1 tells the currency screen which tab to open.
				Intent intent =  new Intent(context, CurrencyTabs.class);
				Bundle b = new Bundle();
				b.putInt("CURRENCY_TAB", 1);
				intent.putExtras(b);
				startActivity(intent);
			}        	
        });
        
        menuNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent =  new Intent(context, MainNews.class);
				startActivity(intent);
			}        	
        });
        
        // Go to market summary page
        menuMarket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MarketOverview.class));
			}        	
        });
        
        // Commodity Futures
        menuFuture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, CommodityFuture.class));
			}        	
        });
        
        // Passes the current portfolio's symbols, its title and all titles to the table screen,
        // with the market fixed to "US"; prefs is the instance read earlier in this method.
        menuTable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = titles[viewPager.getCurrentItem()];
				// The same default symbol list is used wherever the "_symbols" key may be missing,
				// so a new portfolio shows these seven symbols until it is edited.
				String symbols = prefs.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
				
				Intent intent =  new Intent(context, QuoteTable.class);
				Bundle b = new Bundle();
		        b.putString("symbols", symbols);
		        b.putString("market", "US");
		        b.putString("title", title);
		        b.putStringArrayList("titleList", titleList);
				intent.putExtras(b);
				startActivity(intent);
			}        	
        });
    
        // Left side navigation view
        final NavigationView navigationView =  (NavigationView) findViewById(R.id.nav_view);
        // The drawer is opened by onOptionsItemSelected when the home button is pressed, since the
        // up caret is replaced by a menu icon below.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setHomeAsUpIndicator(R.drawable.ic_menu_white);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        
        // Clearing the tint list stops NavigationView from tinting the icons, so the color filters
        // set below are what show.
        navigationView.setItemIconTintList(null);
        int iconColor = 0xff009688;
        // themeMode 0 uses a brighter teal than the default one.
        if (StockQuote.themeMode == 0) {
        	iconColor = 0xff1de9b6;
        } 
        navigationView.getMenu().findItem(R.id.econ_cal).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.earning_cal).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.econ_indicator).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.interest_rate).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.stock_cal).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.pin).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.dropbox).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.settings).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.about).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.homepage).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.portfolios_list_view).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.portfolio_chart).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.market_performance).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.robo_portfolio).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.stock_price_alert).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.export).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        navigationView.getMenu().findItem(R.id.options).getIcon().setColorFilter(
        		iconColor, PorterDuff.Mode.SRC_IN);
        
        // Each menu id is tested by its own if rather than else-if; only the homepage branch
        // returns early, and every other path returns true.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
     
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
	 
                // Mark the item as checked
                menuItem.setChecked(true);
	 
                //Closing drawer on item click
                drawerLayout.closeDrawers();
	 
                //Check to see which item was being clicked and perform appropriate action
                if (menuItem.getItemId() == R.id.econ_cal) {
                    startActivity(new Intent(context, CalendarEconWidget.class));
                }
                
                if (menuItem.getItemId() == R.id.earning_cal) {
                    startActivity(new Intent(context, CalendarEarnings.class));
                }
                
                if (menuItem.getItemId() == R.id.econ_indicator) {
                    startActivity(new Intent(context, FredMain.class));
                }
                
                if (menuItem.getItemId() == R.id.interest_rate) {
                    startActivity(new Intent(context, RateList.class));
                }
                
                if (menuItem.getItemId() == R.id.stock_cal) {
                    startActivity(new Intent(context, ToolList.class));
                }
                
                // Opens the PIN setup screen whose stored "NEW_PIN" and "ENABLE_SECURITY" values
                // onCreate reads to decide whether to show the PIN dialog.
                if (menuItem.getItemId() == R.id.pin) {
                    startActivity(new Intent(context, PinSetup.class));                	
                }
                
                if (menuItem.getItemId() == R.id.dropbox) {
                    // Request code 19 has no case in onActivityResult, so the result of the backup
                    // screen is not acted on here.
                    startActivityForResult(new Intent(context, DropboxMainActivity.class), 19);
                }
                
                if (menuItem.getItemId() == R.id.settings) {
                	openSettings();
                }
                if (menuItem.getItemId() == R.id.about) {
                    startActivity(new Intent(context, AboutUs.class));                	
                }
                if (menuItem.getItemId() == R.id.homepage) {
                	// Both buttons save the homepage choice as true or false and restart
                	// StockQuote with NEW_TASK and CLEAR_TASK, which removes this activity and the
                	// rest of the task so the chosen homepage starts fresh.
                	final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface arg0, int which) {
	        				final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
	        				Editor editor = prefs.edit();
	        				editor.putBoolean("HOMEPAGE", true);
	        				editor.commit();	                	
                			
            				Intent intent = new Intent(context, StockQuote.class);
        					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
        							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                			startActivity(intent);
                		}
                	};
                	final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface arg0, int which) {
	        				final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
	        				Editor editor = prefs.edit();
	        				editor.putBoolean("HOMEPAGE", false);
	        				editor.commit();	                	
                			
        					Intent intent = new Intent(context, StockQuote.class);
        					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
        							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                			startActivity(intent);
                		}
                	};
                	// Returns before the drawer item checks below; the restart happens only when
                	// one of the dialog buttons is pressed.
                	QuoteUtils.createDialog(context, null, 
                			"New/Old Homepage", -1,
            				"If you want to try new homepage, please click New button. Otherwise click Old button.", 
            				"New", yesListener, "Old", noListener).show();
                	return true;
                }
                if (menuItem.getItemId() == R.id.expense_manager) {
                		// These items open store pages with ACTION_VIEW, so the system chooses the
                		// app that handles the link.
                		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.expensemanager")));
                }
                
                if (menuItem.getItemId() == R.id.financial_calculators) {
            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.financial.calculator")));
                }
                
                if (menuItem.getItemId() == R.id.ezcalculator) {
            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.scientific.calculator")));
                }
                if (menuItem.getItemId() == R.id.market_performance) {
                	startActivity(new Intent(context, SummaryMarket.class));
                }
                if (menuItem.getItemId() == R.id.robo_portfolio) {
                    startActivity(new Intent(context, RoboPortfolio.class)); 
                }
                
                if (menuItem.getItemId() == R.id.portfolios_list_view) {
                	startActivity(new Intent(context, PortfoliosOverview.class));
                }
                
                if (menuItem.getItemId() == R.id.portfolio_chart) {
                	// The chart always uses the "US" market, even when the portfolio's stored
                	// market is different.
                	startActivity(new Intent(context, ChartNewPortfolio.class).putExtra("title", titles[viewPager.getCurrentItem()]).putExtra("market", "US"));
                }
                
                if (menuItem.getItemId() == R.id.export) {
                	// Uses request code 0, so a successful export or import rebuilds the pages
                	// with any changed titles or symbols.
                	Intent intent =  new Intent(context, ExportImport.class);
            		Bundle b = new Bundle();
            		b.putString("title", titles[viewPager.getCurrentItem()]);
            		intent.putExtras(b);
        			startActivityForResult(intent, 0);
                }
                
                if (menuItem.getItemId() == R.id.stock_price_alert) {
                	startActivity(new Intent(context, StockQuoteAlertNew.class));
                }
                
                if (menuItem.getItemId() == R.id.options) {
                	startActivity(new Intent(context, OptionList.class));
                }
                return true;
            }
        });
    }
		
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 99 and 0 are handled; every other code falls to the default branch.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case keyguardRequestCode:
            // Close the app unless the phone credential was confirmed
            if (RESULT_OK != resultCode) {
            	// Any result other than RESULT_OK, including backing out of the credential screen,
            	// closes the activity.
            	finish();
            }
            break;
        case 0:
            if (RESULT_OK == resultCode) {
            	// The titles may have changed in the returned screen, so the whole screen is
            	// rebuilt before the pager is refreshed.
            	setupPortfolioViews();
            	pagerAdapter.notifyDataSetChanged();
            	// Jump to the portfolio named in the result
            	if (data != null && data.getStringExtra("title") != null) {
            		String title = data.getStringExtra("title");
                	final ArrayList<String> titleList = QuoteUtils.toArrayList(titles);
            		// Overrides the page chosen from the launch intent with the title returned in
            		// the result; an unknown title gives -1, which ViewPager clamps to the first
            		// page.
            		viewPager.setCurrentItem(titleList.indexOf(title));
            	}
            }
        default:
        	break;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }    

    @Override
    public void onCreate(Bundle b) { 
        // Passes null instead of b, so no saved fragment state is restored and the pages are built
        // fresh by setupPortfolioViews.
        super.onCreate(null); 
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.main_fragment_pager);
        // Keeps the keyboard closed when the screen opens even though the add field can take
        // focus.
        getWindow().setSoftInputMode(
        	    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);

        // Ask phone password/pattern if user enables screen lock.
        if (prefs.getBoolean("SCREEN_LOCK", false)) {
        	// When screen lock is on, the credential screen is started, and the else branch below
        	// still builds the views behind it; if the device has no secure lock,
        	// createConfirmDeviceCredentialIntent returns null and the app simply opens.
        	KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        	Intent authIntent = km.createConfirmDeviceCredentialIntent(getString(R.string.app_name), 
        			"Use your phone security to unlock the app. You can use fingerprint to unlock if your fingerprint is registered.");
        	if (authIntent != null) {
        		startActivityForResult(authIntent, keyguardRequestCode);
        	}
        } 
        
        boolean PHONE_SECURITY = prefs.getBoolean("ENABLE_SECURITY", false);
        String NEW_PIN = prefs.getString("NEW_PIN", null);
    	
    	// The PIN dialog is used only when screen lock is off, security is enabled and a PIN is
    	// stored; in every other case the views are built at once.
    	if (!prefs.getBoolean("SCREEN_LOCK", false) && PHONE_SECURITY 
    			&& NEW_PIN != null) {
    		// Show dialog for pin
            final Dialog dialog = new PinLockDialog(this);
            // The feature must be requested before the dialog is shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){

         		@Override
         		public void onCancel(DialogInterface arg0) {
         			// Sets the flag first because the dismiss listener runs after a cancel and
         			// checks it.
         			pinCancelled = true;
         			finish();
         		}
             	
             };
             
             // Runs after both a successful PIN entry and a cancel; the flag means views are built
             // only in the first case.
             final DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                 public void onDismiss(DialogInterface dlg)
                 {
                 	if (!pinCancelled) {
                 		setupPortfolioViews();
                 	}
                 }
             };
         
             dialog.setOnCancelListener(cancelListener);
             dialog.setOnDismissListener(listener);

             dialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    		dialog.show();
    		
       } else { // For users without pin
    	    setupPortfolioViews();
       }
       
       
    }  

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_new_menu, menu);
	    if (editMode) {
	    	menu.getItem(1).setTitle(R.string.ok);
	    	menu.getItem(1).setIcon(R.drawable.ic_action_accept);
	    } else {
	    	menu.getItem(1).setTitle(R.string.edit);
	    	menu.getItem(1).setIcon(R.drawable.ic_action_edit);
	    }
	    return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	switch (item.getItemId()) {
			case android.R.id.home:
				// The home button shows the menu icon set in setupPortfolioViews, so it opens the
				// drawer instead of going up.
				drawerLayout.openDrawer(Gravity.START);
				return true;
			case R.id.action_add:
				// Each press flips the panel; invalidateOptionsMenu then rebuilds the menu, which
				// also lets fragments refresh the totals in their onCreateOptionsMenu.
				if (!addVisible) {
	        		addVisible = true;
					addLayout.setVisibility(View.VISIBLE);
				} else {
					addVisible = false;
					addLayout.setVisibility(View.GONE);
				}
				invalidateOptionsMenu();
				return true;
			case R.id.edit:
				// Entering edit mode shows the add panel and hides the bottom menu; leaving it
				// does the reverse.
				if (!editMode) {
					item.setTitle(R.string.ok);
					item.setIcon(R.drawable.ic_action_accept);
					editMode = true;
					addLayout.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.GONE);
				} else {
					item.setTitle(R.string.edit);	
					item.setIcon(R.drawable.ic_action_edit);
					editMode = false;
					addLayout.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
				}
				invalidateOptionsMenu();
				// Recreates the pages so each row redraws with or without its delete and drag
				// icons.
				pagerAdapter.notifyDataSetChanged();
				return true;
			case R.id.add_shares:
				openAddShares();
				return true;

			
			case R.id.market_performance:
				startActivity(new Intent(context, SummaryMarket.class));
				 return true;
			case R.id.manage_portfolios:
				// Request code 0 lets onActivityResult rebuild the pages after portfolios are
				// renamed, added or removed.
				Intent intent =  new Intent(this, ManagePortfolioNew.class);
				Bundle b = new Bundle();
				b.putString("title", titles[viewPager.getCurrentItem()]);
				intent.putExtras(b);
				startActivityForResult(intent, 0);
				return true;
			case R.id.options:
				startActivity(new Intent(context, OptionList.class));
				return true;
			case R.id.portfolios_list_view:
				startActivity(new Intent(context, PortfoliosOverview.class));
				 return true;
			case R.id.portfolio_chart:
				startActivity(new Intent(context, ChartNewPortfolio.class).putExtra("title", titles[viewPager.getCurrentItem()]).putExtra("market", "US"));
				return true;
			case R.id.refresh1:
		    	// Emptying the cache makes updateSummary return early until the rebuilt pages have
		    	// loaded their quotes again.
		    	quoteCache.clear();
		    	
		    	// Remember the current page and rebuild the views
		    	savedPage = viewPager.getCurrentItem();
		    	// setupPortfolioViews moves the pager to the page named in the launch intent, so
		    	// the saved page is restored right after it.
		    	setupPortfolioViews();
		    	// Go to the saved page
		    	viewPager.setCurrentItem(savedPage);
				return true;
			case R.id.robo_portfolio:
				startActivity(new Intent(context, RoboPortfolio.class));
				return true;
			case R.id.export:
            	Intent intent1 =  new Intent(this, ExportImport.class);
        		Bundle b1 = new Bundle();
        		b1.putString("title", titles[viewPager.getCurrentItem()]);
        		intent1.putExtras(b1);
				startActivityForResult(intent1, 0);
				return true;
				
			case R.id.stock_price_alert:
				startActivity(new Intent(context, StockQuoteAlertNew.class));
				return true;
						
			default:
				return super.onOptionsItemSelected(item);
		}
    }
	   
	/**
	 * Reads the static pageCount and titles, so it always reflects the last values written by
	 * setupPortfolioViews or loadPortfolio.
	 */
	public static class PortfolioPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public PortfolioPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the fragment's "num" argument, which the fragment uses as its
            // index into titles.
            return PortfolioFragment.newInstance(position);
        }

        // Number of portfolio pages
        @Override
        public int getCount() {
        	return pageCount;
        }

        // Always recreate the pages when the data changes
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every existing page
            // is dropped and getItem builds a new one.
            return -2;
        }
        

        @Override
        public CharSequence getPageTitle(int position) {
        	// Wrap the position around the title array
            return titles[position % titles.length].toUpperCase();
        }
    }

    /**
     * A list page for one portfolio; its layout's list must be a TouchListView, since loadRunnable
     * casts it to set the drag and remove listeners.
     */
    public static class PortfolioFragment extends androidx.fragment.app.ListFragment {
		private ListView indexListView;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // The page index comes from newInstance; a fragment created without arguments uses
	        // index 1.
	        pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
	    }

		@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
    		// Used as a hook to refresh the totals bar whenever the menu is rebuilt, such as after
    		// invalidateOptionsMenu; setHasOptionsMenu(true) in onCreateView turns it on.
    		updateSummary(getActivity(), title);
    	}
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {

	    	View rootView = inflater.inflate(
	                R.layout.portfolio_fragment_pager_list, container, false);
	
	    	// Set list
	        listView = (ListView) rootView.findViewById(android.R.id.list);
	        // Lets the list pass its scroll to the surrounding layout so the app bar can move with
	        // it.
	        listView.setNestedScrollingEnabled(true);
	    	
	    	// Pull to refresh
			final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(
				R.id.pullToRefresh);
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
	            	// Starts a background reload and stops the spinner right away, without waiting
	            	// for the load to finish.
	            	loadPortfolio();
					// Stop refresh animation
					refreshLayout.setRefreshing(false);
				}
	        });

	        try {
	        	// The title is set from the static titles here, and loadPortfolio sets it again
	        	// from freshly read preferences.
	        	title = titles[pageIndex];

	        	Context context1 = getActivity();
				final SharedPreferences prefs = context1.getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);

				// Stored index names, by default "DOW,NASDAQ,S&P 500", are mapped to the symbols
				// IndexLoadTask fetches for the list header.
				String symbols = prefs.getString(title+"_MARKET_INDEX", "DOW,NASDAQ,S&P 500");
				String indexSymbols = QuoteUtils.mapIndexSymbols(symbols);
				final IndexLoadTask marketTask = new IndexLoadTask(indexSymbols);
				marketTask.execute(context1);
	        	
	        	loadPortfolio();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	
	        // Assigned after loadPortfolio starts, but loadRunnable reads it only once the handler
	        // runs it on the main thread, which happens after this method returns.
	        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
	        setHasOptionsMenu(true);
	        
	        return rootView;
	    }

	    /**
	     * Builds the checkbox list for the index picker from the names before ":" in
	     * StockConstants.indexSymbols, and checks each name that appears in the current
	     * portfolio's saved list, ignoring case. The list is kept in indexListView so the dialog's
	     * OK button can read its checked rows.
	     */
	    private LinearLayout createIndexLayout() {
	
	    	LinearLayout myLayout = new LinearLayout(getActivity());
			myLayout.setOrientation(LinearLayout.VERTICAL);
			
			indexListView = new ListView(getActivity());
			indexListView.setAdapter(new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_multiple_choice, 
					QuoteUtils.firstPartOfEach(StockConstants.indexSymbols, ":")));
			indexListView.setItemsCanFocus(false);
			indexListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			final SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
			
			String indices = prefs.getString(titles[viewPager.getCurrentItem()]+"_MARKET_INDEX", "DOW,NASDAQ,S&P 500");
			String[] indexArray = indices.split(",");
			
			//If item is checked then set it to checked state
			for (int i = 0; indexArray != null && i < indexArray.length; i++) {
				// A saved name such as "dow" checks the row named "DOW"; names with no matching
				// row are skipped.
				for (int j = 0; j < indexNames.length; j++) {
			        if (indexArray[i].equalsIgnoreCase(indexNames[j])) {
				           indexListView.setItemChecked(j, true);
			        } 
				}
			}
			
			myLayout.addView(indexListView, new LinearLayout.LayoutParams
			        (LinearLayout.LayoutParams.MATCH_PARENT,
			         LinearLayout.LayoutParams.MATCH_PARENT));                          		
			
			return myLayout;
		}

		static PortfolioFragment newInstance(int num) {
	        // Arguments survive fragment recreation, which is why the page index is passed this
	        // way and not through a constructor.
	        PortfolioFragment f = new PortfolioFragment();

	        // Supply num input as an argument.
	        Bundle args = new Bundle();
	        args.putInt("num", num);
	        f.setArguments(args);

	        return f;
	    }

	    
		private ListView listView;
		private String title;
		private TextView emptyView;
		/**
		 * Written by the loader thread and read by loadRunnable and the row click listener on the
		 * main thread.
		 */
		private List<String[]> quotes;
		/**
		 * Created when the fragment is constructed on the main thread, so loadRunnable posted to
		 * it runs on the main thread.
		 */
		private final Handler handler = new Handler();
		private ArrayList<String> titleList;
		private QuoteRowAdapter adapter = null;
		/**
		 * Index names in the order shown in the picker; picker row i matches indexNames[i].
		 */
		String[] indexNames = QuoteUtils.firstPartOfEach(StockConstants.indexSymbols, ":");
		int pageIndex;


		/**
		 * Removes the row's entry at the same index from four parallel comma-separated lists:
		 * symbols, shares, cost and fee. For example, with symbols "A,B,C" and index 1, the list
		 * becomes "A,C", and the other three lists lose their second entry too.
		 */
		private void showDeleteDialog(final String symbol, final int index) {

			new AlertDialog.Builder(getActivity())
		    .setTitle("Delete confirmation?")
		    .setMessage("Are you sure that you want to delete quote: " + symbol + "?")
		    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
	            	// The title comes from the pager's current page, which is the page whose
	            	// delete icon was tapped.
	            	String title = titles[viewPager.getCurrentItem()];
	            	
	            	// Delete the symbol from the list display
	        		final SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
	    	    	Editor editor = prefs.edit();
	    	    	// Remove the quote from the title database
	    	    	String symbols = prefs.getString(title+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
	    	    	String shares = prefs.getString(title+"_STOCK_SHARES", "");
	    	    	String cost = prefs.getString(title+"_STOCK_COST", "");
	    	    	String fee = prefs.getString(title+"_STOCK_FEE", "");
        			
	        		// The index is the adapter position, which matches the order of the stored
	        		// symbol list because the rows are built from it.
	        		symbols = QuoteUtils.removeItemAt(symbols, index);
	        		shares = QuoteUtils.removeItemAt(shares, index);
	        		cost = QuoteUtils.removeItemAt(cost, index);
	        		fee = QuoteUtils.removeItemAt(fee, index);
	        		
	    	        editor.putString(title+"_symbols", symbols);
	        		editor.putString(title+"_STOCK_SHARES", shares);
	        		editor.putString(title+"_STOCK_COST", cost);
	        		editor.putString(title+"_STOCK_FEE", fee);
	        		editor.commit();
	        		
	        		// Dividend entries for the symbol are removed through the same editor, then
	        		// the page reloads so the row disappears.
	        		QuoteEdit.removeDividendEntries(symbol, title, editor);
	                loadPortfolio();
		        }
		     })
		    .setNegativeButton("No", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            // do nothing
		        }
		     })
		    .show();
		}
		
		private void  loadPortfolio() {
	    	// Load the quotes off the UI thread
	    	new Thread() {
	        	// Runs off the main thread because fetching quotes waits on the network; it
	        	// re-reads the title list so pageCount and this page's title follow the latest
	        	// saved titles.
	        	public void run() {
					SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);

					String titleStr = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
	        	    String[] titleArray = titleStr.split(",");
	        	    titleList = new ArrayList<String>(Arrays.asList(titleArray));
	        	    pageCount = titleList.size();
	        	    // Picks this fragment's title by its page index in the freshly read list.
	        	    title = titleList.get(pageIndex);
	        		String symbols = prefs.getString(title+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");

					// The raw quote text is kept in allQuotes for the details screen, and the
					// parsed rows are kept in quotes for the list.
					allQuotes = QuoteUtils.buildQuoteData(symbols, "snl1c1p2", "US");
					quotes = QuoteUtils.parseCsvQuotes(allQuotes, "US");
		        	// The list and totals must be updated on the main thread, so the thread hands
		        	// over to loadRunnable through the handler.
		        	handler.post(loadRunnable);             	
	        	}
	        }.start();	    		
		}
		
	    /**
	     * An empty or missing quote list shows the empty message and clears the list adapter.
	     */
	    final Runnable loadRunnable = new Runnable() {
	        // Runs on the main thread with the rows the loader thread just parsed.
	        public void run() {
	        	try{
	        		if (quotes == null || quotes.size() == 0) {
	        			emptyView.setText("No stock in this portfolio.");
	        			listView.setAdapter(null);
	                	return;
	        		}
	    	    	// Only a non-empty load replaces the cached rows for this title, so an empty
	    	    	// result leaves the earlier cached rows in place for updateSummary.
	    	    	if (quoteCache == null)
	    	    		quoteCache = new HashMap<String, List<String[]>>();
	    	    	// Each load replaces the cached quotes for this title, and
	    	    	// updateSummary totals that cached list.
	    	    	quoteCache.put(titleList.get(pageIndex), quotes);
	        		// A new adapter is built for every load, so it also re-reads the stored
	        		// holdings for this page.
	        		adapter = new QuoteRowAdapter(getActivity(),
	        				R.layout.touch_list_row_home, quotes, pageIndex);
	        	    
	        	   	// Set the ArrayAdapter as the ListView's adapter.
	        	    listView.setAdapter(adapter);
	        	    ((TouchListView) listView).setDropListener(dropListener);
	        	    ((TouchListView) listView).setRemoveListener(removeListener);
	        	    
	        	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        	    {
	        	        @Override
	        	        public void onItemClick(AdapterView<?> parent, View view,
	        	                int position, long id)
	        	        {
	        	        	// The position includes the header
	        	        	String[] fields = quotes.get(position-1);
	        	        	
	        	        	// A symbol with an exchange suffix is treated as a "UK" quote; all
	        	        	// others use "US". The list position is one past the row index because
	        	        	// IndexLoadTask adds the index header as position 0.
	        	        	String market = "US";
	        	        	if (QuoteUtils.hasExchangeSuffix(fields[0])) {
	        	        		market = "UK";
	        	        	}
	        	        	
	        	        	Intent intent =  new Intent(getActivity(), QuoteDetailsPortfolio.class);
	        				Bundle b = new Bundle();
	        				b.putString("symbol", fields[0]);
	        				b.putString("market", market);
	        				b.putString("title", titles[viewPager.getCurrentItem()]);
	        				b.putString("allQuotes", allQuotes);
		        			b.putBoolean("isNewHomepage", true);
	        				intent.putExtras(b);
	        				startActivity(intent);
	        	        }
	        	    });
	        	    
	        	    // Totals the page that is on screen, which may not be this fragment's page,
	        	    // since ViewPager also creates neighboring pages; if that page's rows are not
	        	    // cached yet, updateSummary leaves the bar unchanged.
	        	    updateSummary(getActivity(), titleList.get(viewPager.getCurrentItem()));
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	    };

	    /**
	     * Draws one quote row: fields[0] is the symbol, fields[1] the value column, fields[2] the
	     * price, fields[3] the change and fields[4] the percent change. Holdings are looked up by
	     * the stored symbol at the same position, which gives the value, daily gain and gain or
	     * loss columns.
	     */
	    public class QuoteRowAdapter extends ArrayAdapter<String[]> {
	    	Hashtable<String, String> sharesMap;
	    	String market = "US";
	    	Hashtable<String, String> costMap;
	    	Hashtable<String, String> feeMap;
	    	String[] symbols;
			private int rowLayout;
			private List<String[]> items;
	
			public QuoteRowAdapter(Context context, int rowLayout, List<String[]> items, int pageIndex) {
				super(context, rowLayout, items);
				this.items = items;
				this.rowLayout = rowLayout;
				// Any error while reading the holdings is ignored and leaves the maps null;
				// getView then checks sharesMap and shows only the quote fields.
				try {
					// Used for the profit/loss calculation of each row
					String title = titles[pageIndex];
	    	    	Context context1 = context;
					final SharedPreferences prefs = context1.getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);

			    	String storedReuslt = prefs.getString(title+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
			    	String[] symbolArray = storedReuslt.split(",");
			    	// Stored symbols by position; getView and the drop listener rely on this order
			    	// matching the row order.
			    	symbols = symbolArray;
					market = prefs.getString(title+"_MARKET", "US");
					
					String stockShares = prefs.getString(title+"_STOCK_SHARES", "");
					String stockCost = prefs.getString(title+"_STOCK_COST", "");
					String stockFee = prefs.getString(title+"_STOCK_FEE", "");
					sharesMap = QuoteUtils.parseSymbolValues(stockShares);
					costMap = QuoteUtils.parseSymbolValues(stockCost);
					feeMap = QuoteUtils.parseSymbolValues(stockFee);
				} catch (Exception e) {
					
				}
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				try {
					if (convertView == null) {
						row = getActivity().getLayoutInflater().inflate(rowLayout, parent, false);
					}
				
			    	TextView symbolText = (TextView)row.findViewById(R.id.text1);
			    	TextView shareText = (TextView)row.findViewById(R.id.text2);
					TextView dailyText = (TextView)row.findViewById(R.id.text3);
					TextView valueText = (TextView)row.findViewById(R.id.text4);
			    	TextView dailyValueText = (TextView)row.findViewById(R.id.text5);
			    	TextView gainText = (TextView)row.findViewById(R.id.text6);
					// A null row is returned as inflated, with none of its fields filled.
					String[] fields = items.get(position);
					// Always set up the row with our quote's data
					if (fields == null) {
					    return row;
					}
					// Replace a percentage in the price field with 1
					if (fields[2] != null && fields[2].indexOf("%") != -1)
						fields[2] = "1";
					// Cut the percentage field right after the % sign
					if (fields.length > 4 && fields[4].indexOf("%") > 0) {
						// Keeps the text up to and including the first "%"; for example "+0.45%"
						// followed by more text becomes "+0.45%".
						fields[4] = fields[4].substring(0, fields[4].indexOf("%") + 1);
					}
					String dailyChange = fields[3] + " (" + QuoteUtils.formatDollars(fields[4]) + "%)";

					symbolText.setText(fields[0]);
					
					shareText.setText(fields[2]); // Price
					valueText.setText(fields[1]); // Market value
					dailyText.setText(dailyChange); // Daily change
					dailyValueText.setText(""); // Daily value change
					gainText.setText(""); // Gain/loss


					// Starts from the theme's text color; a "+" in the change selects the accent
					// color and a "-" selects red, and the "-" test runs last.
					int color = Color.WHITE;
					if (StockQuote.themeStyle != R.style.MyDarkTheme)
						color = Color.BLACK;
					if (fields[3].indexOf("+") != -1) {
						color = StockQuote.accentColor;
					}
					if (fields[3].indexOf("-") != -1) {
						color = 0xffff3300;
					}
					
					dailyText.setTextColor(color);
					dailyValueText.setTextColor(color);
					
					// Use the stored symbol of this row when available
					String symbol = fields[0];
					// The stored symbol at this position is used for the holdings lookup because
					// the displayed symbol can differ from the stored one.
					if (symbols != null && symbols.length > position) {
						symbol = symbols[position];
					}
					
					// Calculate profit and loss values
					if (sharesMap != null && sharesMap.get(symbol) != null && !"0".equals(sharesMap.get(symbol))) {
						// Only rows with stored shares other than "0" get the value, daily gain
						// and gain or loss columns; other rows keep the quote's own value text and
						// an empty gain.
						String shares = sharesMap.get(symbol);
						String cost = costMap.get(symbol);
						String fee = feeMap.get(symbol);
						cost = QuoteUtils.normalizeValue(cost);
						fee = QuoteUtils.normalizeValue(fee);
						
						// Total value row
						String value = QuoteUtils.multiplyRounded(shares,fields[2]);
						// The cost basis from shares, cost and fee is what percentGain is measured
						// against.
						String validCost = QuoteUtils.computeMarketValue(shares, cost, fee);
						String netGain = QuoteUtils.computeGainLoss(shares, cost, fields[2], fee);
						String percentGain = QuoteUtils.gainLossPercent(validCost, netGain);
						percentGain = percentGain.replace("%25", "%");
						
						// Daily value row
						String dailyGain = QuoteUtils.multiplyRounded(shares,fields[3]);
						String percentDailyGain = QuoteUtils.percentChange(value, dailyGain);
						percentDailyGain = percentDailyGain.replace("%25", "%");
						// The portfolio's stored market decides between pound and dollar
						// formatting for every money column in the row.
						valueText.setText("UK".equalsIgnoreCase(market) ? QuoteUtils.formatPounds(value) : QuoteUtils.formatDollars(value));
						dailyValueText.setText("UK".equalsIgnoreCase(market) 
								? QuoteUtils.formatPounds(dailyGain) + " (" + percentDailyGain + ")"
								: QuoteUtils.formatDollars(dailyGain) + " (" + percentDailyGain + ")");
						if ("UK".equalsIgnoreCase(market)) {
							if (!"".equals(netGain)) gainText.setText(QuoteUtils.formatPounds(netGain) + " (" + percentGain + ")");						
						} else {
							if (!"".equals(netGain)) gainText.setText(QuoteUtils.formatDollars(netGain) + " (" + percentGain + ")");
						}
						// The gain color is red when the net gain has a "-" anywhere in it,
						// otherwise the accent color.
						color = netGain.indexOf("-") != -1 ? 0xffff3300 : StockQuote.accentColor;
						gainText.setTextColor(color);
					}
					
					try {
		                ImageView delete = (ImageView) row.findViewById(R.id.delete);
		                // Copied into finals so the click listener keeps this row's symbol and
		                // position even after the row view is reused.
		                final String deleteSymbol = symbol;
		                final int index = position;
		                delete.setOnClickListener(new View.OnClickListener() {
		
		    				@Override
		    				public void onClick(View v) {
		    					showDeleteDialog(deleteSymbol, index);
		    				}
		                });
		                
		                ImageView dragIcon = (ImageView) row.findViewById(R.id.icon);
		        		// The static editMode decides whether each row shows its delete and drag
		        		// controls, so toggling edit and notifying the pager redraws all rows.
		        		if (editMode) {
		                    delete.setVisibility(View.VISIBLE);
		                    dragIcon.setVisibility(View.VISIBLE);
		                }
		        		else {
		        			delete.setVisibility(View.GONE);
		        			dragIcon.setVisibility(View.GONE);
		        		}
					// position/2*2 equals position only for even rows because of integer division:
					// 3/2*2 is 2, so row 3 gets the alternate color.
					RelativeLayout layout1 = (RelativeLayout) row.findViewById(R.id.topLayout);
					// Alternate the row background
					if (position/2*2 == position)
						layout1.setBackgroundColor(0xff000000);
					else layout1.setBackgroundColor(0xff222222);

					// In any theme other than MyDarkTheme, the dark stripes just set are replaced
					// by light ones.
					if (StockQuote.themeStyle != R.style.MyDarkTheme) {
						if (position/2*2 == position)
							layout1.setBackgroundColor(Color.WHITE);
						else layout1.setBackgroundColor(0x1848adff);
					}
					
					// Extended market data of this quote
					StockQuote2 stockQuote = YahooQuoteFetcher.quoteCache.get(fields[0]);
					// The extended-hours strip comes from the fetcher's static cache keyed by the
					// displayed symbol; it is shown only when the quote has a non-empty sector
					// value, which fills the left text.
					if (stockQuote != null) {
						TextView leftExt =(TextView)row.findViewById(R.id.extendedTime);
						TextView rightExt =(TextView)row.findViewById(R.id.extendedPrice);
						TextView middleExt =(TextView)row.findViewById(R.id.extendedChange);
						RelativeLayout extMarketLayout = (RelativeLayout) row.findViewById(R.id.extendedMarketLayout);
						if (stockQuote.getSector() == null || "".equals(stockQuote.getSector())) {
							extMarketLayout.setVisibility(View.GONE);
						} else {
							leftExt.setText(stockQuote.getSector());
							rightExt.setText(ThemeHelper.formatNumberNoCommas(stockQuote.getExtendedPrice()+""));
							middleExt.setText(ThemeHelper.formatNumberNoCommas(stockQuote.getExtendedChange()+"") + " (" + 
									ThemeHelper.formatNumberNoCommas(QuoteUtils.formatCurrencyValue(stockQuote.getExtendedChangePercentage())) + "%)");
							// Positive extended change uses the accent color, negative uses red,
							// and zero keeps the color chosen for the row above.
							middleExt.setTextColor(stockQuote.getExtendedChange() > 0 ? StockQuote.accentColor 
									: (stockQuote.getExtendedChange() < 0 ? 0xffff3300 : color));
							extMarketLayout.setVisibility(View.VISIBLE);
						}
					} else {
						row.findViewById(R.id.extendedMarketLayout).setVisibility(View.GONE);
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return row;
			}
	
	    }
	
		/**
		 * Moves a dragged row and keeps the stored symbol order and the holdings strings in step
		 * with it. Positions include the header, so a drop from 2 to 4 moves index 1 to index 3:
		 * "A,B,C,D" becomes "A,C,D" after the remove and "A,C,D,B" after the insert.
		 */
		private TouchListView.DropListener dropListener = new TouchListView.DropListener() {
	        @Override
	        public void drop(int from, int to) {
	        	// List positions include the header row
	        	int INDEX_OFFSET = 1;
	        	// The adapter item is moved first, so the list shows the new order before the
	        	// preferences are written.
	        	String[] item = adapter.getItem(from-INDEX_OFFSET);
	
	    		adapter.remove(item);
	            adapter.insert(item, to-INDEX_OFFSET);
	            String title = titles[viewPager.getCurrentItem()];            	
	        	
	        	// Store the new order of the symbols
	        	SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
	    	    Editor editor = prefs.edit();
	    	    
	        	String storedReuslt = prefs.getString(title+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
	        	String[] symbols = storedReuslt.split(",");
		    	List<String> temp = new ArrayList<String>(Arrays.asList(symbols));
		    	// The stored symbol list is moved the same way by index, which assumes it has the
		    	// same order and length as the rows.
		    	String selectedSymbol = temp.get(from-INDEX_OFFSET);
	    	    
		    	// Remove the old item
		    	temp.remove(from-INDEX_OFFSET);
		    	// Insert the item in the new position
		    	temp.add(to-INDEX_OFFSET, selectedSymbol);
		    	
		    	// Rebuilds the comma-separated list by hand so there is no leading comma.
		    	String outputSymbols = "";
		    	for (int i = 0; i < temp.size(); i++) {
		    		if ("".equals(outputSymbols))
		    			outputSymbols = temp.get(i);
		    		else 
		    			outputSymbols = outputSymbols + "," + temp.get(i);
		    	}
		        editor.putString(title+"_symbols", outputSymbols);
		        // Updated so getView maps each row to its symbol in the new order without
		        // rebuilding the adapter.
		        adapter.symbols = outputSymbols.split(",");
		        
		    	String sharesStr = prefs.getString(title+"_STOCK_SHARES", "");
		    	String costStr = prefs.getString(title+"_STOCK_COST", "");
		    	String feeStr = prefs.getString(title+"_STOCK_FEE", "");
		    	Hashtable<String, String> stockShares = QuoteUtils.parseSymbolValues(sharesStr);
		    	Hashtable<String, String> stockCost = QuoteUtils.parseSymbolValues(costStr);
		    	Hashtable<String, String> stockFee = QuoteUtils.parseSymbolValues(feeStr);

		    	// Holdings are parsed into maps keyed by symbol and written back in the new symbol
		    	// order, so each symbol keeps its own shares, cost and fee.
		    	sharesStr = QuoteUtils.encodeSymbolValues(outputSymbols, stockShares);
		    	costStr = QuoteUtils.encodeSymbolValues(outputSymbols, stockCost);
		    	feeStr = QuoteUtils.encodeSymbolValues(outputSymbols, stockFee);
		    	
		        editor.putString(title+"_STOCK_SHARES", sharesStr);
		    	editor.putString(title+"_STOCK_COST", costStr);
		    	editor.putString(title+"_STOCK_FEE", feeStr);

		        editor.commit();
	        }
	    };
	
	    /**
	     * Removes the row only from the adapter; the stored symbol list is unchanged, so the row
	     * returns on the next load.
	     */
	    private TouchListView.RemoveListener removeListener = new TouchListView.RemoveListener() {
	        @Override
	        public void remove(int item) {
	        	// The position passed in is used as the adapter index with no header offset.
	        	String[] removedSymbol = adapter.getItem(item);
	            adapter.remove(removedSymbol);
	        }
	    };
	    
	    /**
	     * Raw quote text from the last load, passed to the details screen when a row is tapped.
	     */
	    private String allQuotes = "";
		/**
		 * Totals the cached rows for a title into the shared totals bar: market value, daily
		 * change, cost and gain. Running totals are numeric strings built with addNumericStrings,
		 * starting from "". The validShares and validCost flags are "YES" when the stored lists
		 * hold a non-zero value, and they decide which totals are shown. Any exception is ignored
		 * and leaves the bar as it was.
		 */
		public void updateSummary(Context context, String title) {
			try {
				String dailyChangeStr = "";
				String totalValueStr = "";
				String totalCostStr = "";
				String totalGainStr = "";
				
		    	final SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		    	
		    	String storedReuslt = prefs.getString(title+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
		    	
	    	    String stockShares = prefs.getString(title+"_STOCK_SHARES", "");
	    	    String stockCost = prefs.getString(title+"_STOCK_COST", "");
	    	    String stockFee = prefs.getString(title+"_STOCK_FEE", "");
	    	    String portfolioCash = prefs.getString(title+"_CASH_BALANCE", "");
	    	    
	    	    Hashtable<String, String> sharesMap = QuoteUtils.parseSymbolValues(stockShares);
	    	    Hashtable<String, String> costMap = QuoteUtils.parseSymbolValues(stockCost);
	    	    Hashtable<String, String> feeMap = QuoteUtils.parseSymbolValues(stockFee);
	    	    String validShares = QuoteUtils.hasNonZeroValue(storedReuslt, sharesMap);
	    	    String validCost = QuoteUtils.hasNonZeroValue(storedReuslt, costMap);
	    	    
				String market = prefs.getString(title+"_MARKET", "US");
				
	        	String[] symbols = storedReuslt.split(",");

	        	// With no cached rows for this title, the method returns before touching any view,
	        	// so the bar keeps its previous values.
	        	List<String[]> cachedQuotes = quoteCache.get(title);
				if (cachedQuotes != null){
					for(int i = 0; i < cachedQuotes.size(); i++) {
						String[] fields = cachedQuotes.get(i);
						// Replace a percentage in the price field with 1
						if (fields[2] != null && fields[2].indexOf("%") != -1)
							fields[2] = "1";
						// Get original symbol in case it is replaced with the search one
						String symbol = fields[0];
						// As in getView, the stored symbol at the same index is used to look up
						// the holdings.
						if (symbols != null && symbols.length > i) {
							symbol = symbols[i];
						}
			    	    // Market value is summed for every row, whether or not the shares are
			    	    // valid.
			    	    totalValueStr = QuoteUtils.addNumericStrings(
			    	    		QuoteUtils.multiplyRounded(sharesMap.get(symbol), fields[2]), totalValueStr);
			    	    
			    	    // Daily change is summed only when the shares hold a non-zero value; each
			    	    // row adds change times shares.
			    	    if ("YES".equalsIgnoreCase(validShares)) {
	        				dailyChangeStr = QuoteUtils.multiplyAndAdd(fields[3], sharesMap.get(symbol), dailyChangeStr);
			    	    }
	    	    		// Cost and gain need both valid shares and valid costs; each row adds its
	    	    		// cost basis and its gain or loss.
	    	    		if ("YES".equalsIgnoreCase(validShares) && "YES".equalsIgnoreCase(validCost)) {
	    	    			String gain = QuoteUtils.computeGainLoss(sharesMap.get(symbol),
	        						costMap.get(symbol), fields[2], feeMap.get(symbol));
	        				totalCostStr = QuoteUtils.addNumericStrings(QuoteUtils.computeMarketValue(sharesMap.get(symbol), 
	        						costMap.get(symbol), feeMap.get(symbol)), totalCostStr);
	        				totalGainStr = QuoteUtils.addNumericStrings(gain, totalGainStr);
						}
					}
				} else {
					return;
				}
				
				if ("UK".equalsIgnoreCase(market) && !"".equals(dailyChangeStr)) {
					// Convert pence to pounds
					try {
						// UK daily change is divided by 100 to turn pence into pounds, for example
						// 250 becomes 2.5; if it cannot be parsed, the text stays as it was.
						dailyChangeStr = "" + Double.valueOf(dailyChangeStr) / 100.0;
					} catch(Exception e) {
						
					}
				}

				if ("YES".equalsIgnoreCase(validShares)) {
		    	    // Cash is added to the total value only when the shares are valid, and only
		    	    // when the stored cash is not blank.
		    	    if (portfolioCash != null && !"".equals(portfolioCash.trim())){
		    	    	totalValueStr = QuoteUtils.addNumericStrings(portfolioCash, totalValueStr);
		    	    }

			    	valueText.setText("UK".equalsIgnoreCase(market) ? QuoteUtils.formatPounds(totalValueStr) : QuoteUtils.formatDollars(totalValueStr));
			    	// For UK the base is divided by 100 in the same way as the daily change, so
			    	// the daily percent compares pounds with pounds.
			    	String baseValue = "UK".equalsIgnoreCase(market)
			    			? "" + QuoteUtils.parseDoubleSafe(totalValueStr).doubleValue() / 100.0
			    			: totalValueStr;
		    	    dailyText.setText(QuoteUtils.formatChangeWithPercent(dailyChangeStr, baseValue));
		    	    // The daily text is formatted a second time only to test its sign: a leading
		    	    // "-" shows red, anything else shows the accent color.
		    	    int color = QuoteUtils.formatChangeWithPercent(dailyChangeStr, baseValue).startsWith("-") ? Color.RED : StockQuote.accentColor;
		    	    dailyText.setTextColor(color);
			    	    
		    	    totalLayout.setVisibility(View.VISIBLE);
		    	} else {
		    		totalLayout.setVisibility(View.GONE);
				}
		    	
				// Update changes.
				if ("YES".equalsIgnoreCase(validShares) && "YES".equalsIgnoreCase(validCost)) {
					// The total gain percent is taken against the total cost, and "%25" is turned
					// back into a plain "%" sign.
					String percentGain = QuoteUtils.percentGain(totalCostStr, totalGainStr);
					percentGain = percentGain.replace("%25", "%");
					// Non-negative, non-empty values get a "+" so gains and losses both show a
					// sign, for example "12.5" becomes "+12.5".
					if (!totalGainStr.startsWith("-") && !"".equals(totalGainStr)) 
						totalGainStr = "+" + totalGainStr;
					if (!percentGain.startsWith("-") && !"".equals(percentGain)) 
						percentGain = "+" + percentGain;
					
				    // The gain line is shown only when both the gain and its percent are
				    // non-empty; otherwise it is cleared.
				    changeText.setText((!"".equals(totalGainStr) && !"".equals(percentGain))
				    		? ("UK".equalsIgnoreCase(market)
				    				? QuoteUtils.formatPounds(totalGainStr) + " (" + percentGain + ")"
				    				: QuoteUtils.formatDollars(totalGainStr) + " (" + percentGain + ")")
				    		: "");
				    int color = totalGainStr.indexOf("-") == -1 ? StockQuote.accentColor : Color.RED;
					changeText.setTextColor(color);
				} else {
					changeText.setText("");
				}
	    	
			} catch (Exception e) {
				
			}
		}    
	    
	
	    /**
	     * Fetches the chosen index quotes in the background into a map keyed by symbol, then on
	     * the main thread builds the header row of index cards with a plus button to change the
	     * choice.
	     */
	    protected class IndexLoadTask extends AsyncTask<Context, Integer, String> {
			
	        String symbols;
	        Map<String, StockQuote2> quotes;
	
	        IndexLoadTask(String symbols) {
	        	this.symbols = symbols;
	        }

	        @Override
	        protected String doInBackground(Context... passing) {
	        	quotes = new HashMap<String, StockQuote2>();
	        	// The map is filled here on the worker thread and read only in onPostExecute,
	        	// which runs after this returns.
	        	QuoteUtils.loadQuotes(symbols, (HashMap<String, StockQuote2>) quotes);
	    		return "";
	    	}

	        @Override
	        protected void onPostExecute(String xml) {
	        	try {
					View view = getLayoutInflater().inflate(R.layout.home_list_header, null);
					// The tag lets a later run find this header and remove it, so reloading
					// indices does not stack headers.
					view.setTag("header");
					
					// Replace an older header
					if(listView.getHeaderViewsCount() > 0) {
						View oldIndex = listView.findViewWithTag("header");
						if (oldIndex != null)
							listView.removeHeaderView(oldIndex);
					}
	        		
		            // The header takes list position 0, which is why the row click and drop
		            // listeners subtract one.
		            listView.addHeaderView(view);
		            
		            LinearLayout indexLayout = (LinearLayout) view.findViewById(R.id.indexLayout);
		            if (indexLayout.getChildCount() > 0) {
	    	    		indexLayout.removeAllViews();
	    	    	}
	        		
		    		// Maps each index symbol to its display name, used as the card's label.
		    		HashMap<String,String> namePairs = ThemeHelper.splitPairsTrimmed(StockConstants.indexSymbols, ":");
	        	
		    		final String[] symbolArray = symbols.split(",");
	        		for (int i = 0; i < symbolArray.length; i++) {
	        			LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.index_layout, null);
	        			StockQuote2 quote = quotes.get(symbolArray[i]);
	        			// A symbol with no fetched quote gets no card at all.
	        			if (quote != null) {
	        				TextView indexText = (TextView) root.findViewById(R.id.text1);
	        				TextView indexPrice = (TextView) root.findViewById(R.id.text2);
	        				TextView indexChange = (TextView) root.findViewById(R.id.text3);
	        				String indexName = namePairs.get(symbolArray[i]);
	        				String percentage = QuoteUtils.formatCurrencyValue(quote.getChange()) + " (" + QuoteUtils.formatCurrencyValue(quote.getChangePercentage()) + "%)";
	        				indexText.setText(indexName);
	        				indexPrice.setText(QuoteUtils.formatCurrencyValue(quote.getLastPrice()));
	        				indexChange.setText(percentage);
	        				
	        				int color = StockQuote.accentColor;
	        				View colorStrip = root.findViewById(R.id.colorStrip);
	        				// A zero or positive change uses the accent color for the strip and
	        				// text; a negative change uses the down color.
	        				if (quote.getChange() >= 0) {
	        					colorStrip.setBackgroundColor(StockQuote.accentColor);
	        					color = StockQuote.accentColor;
	        				} else {
	        					colorStrip.setBackgroundColor(StockConstants.downColor);
	        					color = StockConstants.downColor;
	        				}
	        				indexChange.setTextColor(color);
		        		
	        				indexLayout.addView(root);
		                	final int index = i;
		                	// Each card opens the details screen with its position and the whole
		                	// symbol list, marked as an index in the "US" market.
		                	root.setOnClickListener(new View.OnClickListener() {
		
		                        @Override
		                        public void onClick(View v) {
									Intent intent =  new Intent(getActivity(), QuoteDetails.class);
									Bundle b = new Bundle();
	
									String quote = symbolArray[index];
									b.putInt("position", index);
									b.putString("symbol",quote);
									b.putString("symbols", symbols);
									b.putString("market", "US");
									
									b.putBoolean("index", true);
									b.putStringArray("titles", symbols.split(","));
									intent.putExtras(b);
									startActivity(intent);
		                        	}
		                	});	
	             
	        			}
	        		}
	        		// Add a plus button into the row to choose the indices
					ImageView addContact = new ImageView(getActivity());
					// Added after the cards, so the plus button is always the last item in the
					// header row.
					addContact.setImageResource(R.drawable.ic_action_new_light);
					
					addContact.setPadding(20, 20, 20, 20);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					addContact.setLayoutParams(lp);
					indexLayout.addView(addContact);
					
					// Let the user pick the indices
					addContact.setOnClickListener(new View.OnClickListener() {
						// Shows the picker and, on OK, saves the checked names for the current
						// portfolio and starts a new IndexLoadTask, which replaces the header.
						public void onClick(View V) {

							AlertDialog dialog = new AlertDialog.Builder(getActivity())
				    		.setTitle("Please check the indices:")
				    		.setView(createIndexLayout())
				    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
				    		@Override
						    public void onClick(DialogInterface dialog, int whichButton) {
		
								// Joins checked names in list order with commas and no leading
								// comma; for example, checking rows 0 and 2 gives indexNames[0] +
								// "," + indexNames[2].
								StringBuffer idValues = new StringBuffer("");
					    		for (int i = 0; i < indexNames.length; i++) {
					    			   // getCheckedItemPositions returns a sparse map, so rows
					    			   // never checked read as false.
					    			   if (indexListView.getCheckedItemPositions().get(i)) {
						    				idValues.append("".equals(idValues.toString()) ? indexNames[i] : ("," + indexNames[i]));
						    		   }
					    		}
		
					    	    SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES",
					    	    		MODE_PRIVATE);
					    	    
					    	    Editor editor = prefs.edit();
					    	    
					    	    // An empty selection saves an empty string, which getString then
					    	    // returns in place of the default index list.
					    	    editor.putString(titles[viewPager.getCurrentItem()]+"_MARKET_INDEX", idValues.toString());
					    	    editor.commit();
					    	    
					    	    // The saved names are mapped to symbols the same way onCreateView
					    	    // maps them before fetching.
					    	    String indexSymbols = QuoteUtils.mapIndexSymbols(idValues.toString());
					    	    final IndexLoadTask marketTask = new IndexLoadTask(indexSymbols);
								marketTask.execute(getActivity());		   
				    		}
		
				    		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				    			   public void onClick(DialogInterface dialog, int whichButton) {
				    			   }
				    		}).create();
				    	dialog.show();
					}
					});
		            
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	    }
	}
}
