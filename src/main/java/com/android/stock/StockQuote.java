/*
 * Main portfolio screen. It picks the portfolio to show from the launch intent or stored
 * preferences, builds quote HTML on a background thread, and loads it into a WebView whose scripts
 * call back into the activity through a bridge object. Per-portfolio data lives in the
 * "MY_PORTFOLIO_TITLES" shared preferences under keys prefixed by the portfolio title, such as
 * title_symbols, title_STOCK_SHARES and title_MARKET_INDEX. reloadQuotes shows a progress dialog,
 * runs loadPortfolio off the UI thread to fill quoteHtml, then posts reloadRunnable to the main
 * handler to display it. setupViews wires the search bar, buttons and WebView and starts a reload;
 * it runs again after refresh, sorting and successful child screens.
 */
package com.android.stock;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.stock.currency.CryptocurrencyTab;
import com.android.stock.dropbox.DropboxMainActivity;
import com.android.stock.fred.FredMain;
import com.android.stock.fred.RateList;
import com.android.stock.news.MainNews;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class StockQuote extends AppCompatActivity {
	/**
	 * The activity itself, kept so anonymous listeners can build dialogs and intents without
	 * qualifying this.
	 */
	private Context context = this;
	/**
	 * Passed unchanged to buildQuoteHtml.
	 */
	private int displayMode = 0;
	/**
	 * Overwritten from title_symbols at the start of each loadPortfolio before it is used.
	 */
	private String symbols = "GOOGL,MSFT,YHOO,INTC,ORCL,AAPL,IBM";
	private String pageTitle = "";
	/**
	 * Prefix of every per-portfolio preference key; set in onCreate, from a returning screen's
	 * "title" extra, or from the portfolio picker.
	 */
	private String portfolioTitle;
	/**
	 * Market name stored per portfolio; it chooses the currency label in the page title and is
	 * passed to quote fetching and to child screens.
	 */
	private String market = "US";
	private ImageButton searchButton;
	private AutoCompleteTextView searchInput;
	/**
	 * Kept so setupViews can remove the previous watcher before adding a new one; without that,
	 * each call would add another watcher and every keystroke would start several searches.
	 */
	private TextWatcher searchWatcher;
	private WebView webView;
	/**
	 * Checked once in onCreate; when false, loadPortfolio reads the last saved quotes instead of
	 * fetching.
	 */
	private boolean networkAvailable = true;
	/**
	 * Raw quote data from the last load, stored as title_SAVED_QUOTES and handed to the portfolio
	 * details screen.
	 */
	String savedQuotes = "";
	private String zoomSetting = "NO";
	private ProgressDialog progressDialog;
	/**
	 * The refresh menu item sets this flag together with the current scroll offsets;
	 * onPageFinished scrolls back to them once and clears it.
	 */
	private boolean restoreScroll = false;
	private int scrollY;
	private int scrollX;
	/**
	 * Set when the PIN dialog is cancelled so its dismiss listener does not show the WebView again
	 * while the activity is exiting.
	 */
	private boolean dialogCancelled = false;
	/**
	 * Set by the page's sort callback and cleared after an add or a successful child-screen
	 * result. It is passed to buildQuoteHtml, and while it is set, deletes look up the symbol's
	 * stored position instead of using the page index.
	 */
	private boolean reloadPending = false;
	/**
	 * Column of the current sort, 4 by default; it also indexes checkedIndices.
	 */
	private int sortIndex = 4;
	/**
	 * Request code for the system credential screen; a cancelled result with this code finishes
	 * the activity.
	 */
	private final int lockRequestCode = 99;
	/**
	 * One toggle per sortable column, 25 entries, so sort indices from the page must be 0 to 24.
	 */
	private boolean[] checkedIndices = new boolean[] {false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false,
		false};
	private ListView indexList;
	/**
	 * Built from StockConstants.indexSymbols with the same helper and separator that
	 * buildIndexPicker uses for its rows, so position n here matches picker row n.
	 */
	String[] marketIndexNames = QuoteUtils.firstPartOfEach(StockConstants.indexSymbols, ":");
	/**
	 * Written by loadPortfolio on a worker thread and read by reloadRunnable on the UI thread;
	 * also passed to the export screen.
	 */
	private String quoteHtml = "";
	private String[] menuTitles =
			new String[] {
					"Economic Calendar", "Earnings Calendar", "Economic Indicators", "Tools", "Settings", "Password Setup", "Dropbox Sync",
					"About"
			};
	/**
	 * Shared with every SymbolSearchTask as the list that backs the search suggestions.
	 */
	List<Map<String, String>> quoteList = new ArrayList<Map<String, String>>();
	/**
	 * Theme values are static so other screens can read them; onCreate resets them from THEME_INT
	 * on each start.
	 */
	public static int themeStyle = R.style.MyLightTheme;
	public static String dateFormat = "MM/dd/yyyy";
	public static int accentColor = -16217592;
	public static int alertColor = -65536;
	public static int themeMode = 0;
	private DrawerLayout drawerLayout;
	/**
	 * Set in onCreate when the screen-size class is large or xlarge, and passed to buildQuoteHtml.
	 */
	public static boolean isLargeScreen = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of startup steps matters. The theme statics are set and applied before
		// setContentView, the homepage redirect and the lock screen come before any view work, and
		// setupViews runs only after the portfolio title is resolved.
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// On a fresh install with no stored preferences, THEME_INT is seeded with 1 so the light
		// theme becomes the default.
		if (prefs.getAll() == null || prefs.getAll().size() == 0) {
			SharedPreferences.Editor settingsEditor = prefs.edit();
			settingsEditor.putInt("THEME_INT", 1);
			settingsEditor.commit();
		}
		themeMode = prefs.getInt("THEME_INT", 1);

		// THEME_INT 0 selects the dark theme and its accent color; any other value selects the
		// light theme.
		if (themeMode == 0) {
			themeStyle = R.style.MyDarkTheme;
			accentColor = -16711936;
		} else {
			themeStyle = R.style.MyLightTheme;
			accentColor = -16217592;
		}

		alertColor = -65536;

		// Applied before setContentView further down, because views that are already inflated
		// would not pick up the theme.
		ThemeHelper.applyNoActionBarTheme(this);

		// Masks out the screen-size bits of screenLayout; only large and xlarge count as a large
		// screen.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isLargeScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ||
				(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);

		HttpHelper.refreshCookieAndCrumb(context, false);

		// With HOMEPAGE set, this screen hands off to MainActivity, forwards the "account" extra,
		// and finishes before any layout is built.
		final boolean homepage = prefs.getBoolean("HOMEPAGE", false);
		if (homepage) {
			Intent homeIntent = new Intent(StockQuote.this, MainActivity.class);
			Bundle bun = new Bundle();
			bun.putString("account", getIntent().getStringExtra("account"));
			homeIntent.putExtras(bun);
			startActivity(homeIntent);
			finish();
			return;
		}

		// With SCREEN_LOCK set, the system credential screen opens over this one, and a cancelled
		// result finishes the activity in onActivityResult. createConfirmDeviceCredentialIntent
		// returns null when the device has no secure lock, so no lock is shown in that case.
		boolean lock = prefs.getBoolean("SCREEN_LOCK", false);
		if (lock) {
			String windowTitle = getString(R.string.app_name);
	        String windowMessage = "Use your phone security to unlock the app. You can use fingerprint to unlock if your fingerprint is registered.";
	        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	        Intent intent = myKM.createConfirmDeviceCredentialIntent(windowTitle, windowMessage);
	        if (intent != null) {
	            startActivityForResult(intent, lockRequestCode);
	        }
		}

        setContentView(R.layout.main);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		LinearLayout getQuoteLayout = (LinearLayout) findViewById(R.id.getGuoteLayout);
		// The same flag is checked again in onConfigurationChanged, so the search row stays hidden
		// after rotation.
		if (prefs.getBoolean("HIDE_SEARCH_BAR", false)) {
			getQuoteLayout.setVisibility(View.GONE);
		}

		Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(actionBar);
		actionBar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		AppBarLayout layout = 	(AppBarLayout) findViewById(R.id.appbar);
		layout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		// setDisplayOptions replaces all display flags, so the last call below wins; actionBar2
		// then turns home-as-up back on so the drawer button shows.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.title_custom);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// show custom view, home and home-as-up
		getSupportActionBar().setDisplayOptions(22);
		// show custom view only
		getSupportActionBar().setDisplayOptions(16);

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		ActionBar actionBar2 = getSupportActionBar();
		if (null != actionBar2) {
			actionBar2.setHomeAsUpIndicator(R.drawable.ic_menu_white);
			actionBar2.setDisplayHomeAsUpEnabled(true);
		}

		// The default tint list is cleared so the color filters below apply, with one color for
		// the light theme and another for the dark theme.
		navigationView.setItemIconTintList(null);
		int color2 = Color.parseColor("#009688");
		if (themeMode == 0) color2 = Color.parseColor("#1DE9B6");
		navigationView.getMenu().findItem(R.id.bitcoin).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.econ_cal).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.earning_cal).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.econ_indicator).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.interest_rate).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.stock_cal).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.pin).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.dropbox).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.settings).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.about).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);
		navigationView.getMenu().findItem(R.id.homepage).getIcon().setColorFilter(color2, PorterDuff.Mode.SRC_IN);

		// Each selection checks the item, closes the drawer, then starts the matching screen.
		// Dropbox and settings use request codes 19 and 13, which onActivityResult handles.
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				menuItem.setChecked(true);
				drawerLayout.closeDrawers();

				if (menuItem.getItemId() == R.id.bitcoin) {
					Intent i = new Intent(context, CryptocurrencyTab.class);
					StockQuote.this.startActivity(i);
				}

				if (menuItem.getItemId() == R.id.econ_cal) {
					Intent i = new Intent(context, CalendarEconWidget.class);
					StockQuote.this.startActivity(i);
				}

				if (menuItem.getItemId() == R.id.earning_cal) {
					Intent i = new Intent(context, CalendarEarnings.class);
					StockQuote.this.startActivity(i);
				}

				if (menuItem.getItemId() == R.id.econ_indicator) {
					Intent i = new Intent(context, FredMain.class);
					StockQuote.this.startActivity(i);
				}

				if (menuItem.getItemId() == R.id.interest_rate) {
					Intent i = new Intent(context, RateList.class);
					StockQuote.this.startActivity(i);
				}

				if (menuItem.getItemId() == R.id.stock_cal) {
					Intent i = new Intent(context, ToolList.class);
					StockQuote.this.startActivity(i);
				}

				if (menuItem.getItemId() == R.id.pin) {
					Intent i = new Intent(context, PinSetup.class);
					StockQuote.this.startActivity(i);
				}

				if (menuItem.getItemId() == R.id.dropbox) {
					Intent in = new Intent(context, DropboxMainActivity.class);
					StockQuote.this.startActivityForResult(in, 19);
				}

				if (menuItem.getItemId() == R.id.settings) {
					Intent i = new Intent(context, SettingsNew.class);
					Bundle bun = new Bundle();
					bun.putString("title", portfolioTitle);
					i.putExtras(bun);
					StockQuote.this.startActivityForResult(i, 13);
				}

				if (menuItem.getItemId() == R.id.about) {
					Intent i = new Intent(context, AboutUs.class);
					StockQuote.this.startActivity(i);
				}

				// Both choices store HOMEPAGE and restart this activity in a cleared task, so
				// onCreate runs again and either redirects to MainActivity or stays here.
				if (menuItem.getItemId() == R.id.homepage) {
					DialogInterface.OnClickListener newListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
							SharedPreferences.Editor settingsEditor = prefs.edit();
							settingsEditor.putBoolean("HOMEPAGE", true);
							settingsEditor.commit();

							Intent intent = new Intent(context, StockQuote.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							StockQuote.this.startActivity(intent);
						}
					};

					DialogInterface.OnClickListener oldListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
							SharedPreferences.Editor settingsEditor = prefs.edit();
							settingsEditor.putBoolean("HOMEPAGE", false);
							settingsEditor.commit();

							Intent intent = new Intent(context, StockQuote.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							StockQuote.this.startActivity(intent);
						}
					};
					QuoteUtils.createDialog(context, null, "New/Old Homepage", -1,
							"If you want to try new homepage, please click New button. Otherwise click Old button.", "New", newListener, "Old", oldListener).show();
				}

				// These items open store listings through an ACTION_VIEW intent handled by
				// whichever app accepts the link.
				if (menuItem.getItemId() == R.id.expense_manager) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.expensemanager"));
					StockQuote.this.startActivity(intent);
				}

				if (menuItem.getItemId() == R.id.financial_calculators) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.financial.calculator"));
					StockQuote.this.startActivity(intent);
				}

				if (menuItem.getItemId() == R.id.ezcalculator) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.scientific.calculator"));
					StockQuote.this.startActivity(intent);
				}

				return true;
			}
		});

		dateFormat = prefs.getString("DATE_FORMAT", dateFormat);

		// firstRun is true only when no portfolio title came with the launch, and it is one of the
		// conditions for the PIN dialog below.
		boolean firstRun = false;
		Intent currentIntent = getIntent();
		if (currentIntent != null) {
			portfolioTitle = getIntent().getStringExtra("title");
			if (portfolioTitle == null) {
				firstRun = true;
			}
		} else {
			firstRun = true;
		}

		final String fromWidget = getIntent().getStringExtra("fromWidget");
		// A widget launch for "Major Indices" falls back to the default portfolio instead of
		// opening that title.
		if ("Major Indices".equals(portfolioTitle) && "YES".equalsIgnoreCase(fromWidget)) {
			portfolioTitle = null;
		}

		reloadPending = false;

		// Seeds the title list so the fallback to the first title below has an entry.
		String existing = prefs.getString("MY_PORTFOLIO_TITLES_KEY", null);
		if (existing == null || "".equals(existing)) {
			SharedPreferences.Editor settingsEditor = prefs.edit();
			settingsEditor.putString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
			settingsEditor.commit();
		}

		// Without a title from the intent, DEFAULT_PORTFOLIO is used only if it is still in the
		// title list; otherwise the first listed title is used. Example: titles "Tech,Bonds" with
		// default "Old" gives "Tech".
		if (portfolioTitle == null || "".equals(portfolioTitle)) {
			portfolioTitle = prefs.getString("DEFAULT_PORTFOLIO", null);
			String titles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
			String[] portfolios = titles.split(",");
			List<String> titleList = Arrays.asList(portfolios);
			if (!titleList.contains(portfolioTitle)) {
				portfolioTitle = null;
			}

			if (portfolioTitle == null || "".equals(portfolioTitle)) {
				portfolioTitle = portfolios[0];
			}
		}

		// Offline, the user can either view the last saved quotes (setupViews then loads
		// title_SAVED_QUOTES, whose save time is shown in the message) or open the offline reading
		// list. If the user picks neither, no views are set up.
		networkAvailable = QuoteUtils.isNetworkConnected(StockQuote.this);
		if (!networkAvailable) {
			final String timestring = prefs.getString(portfolioTitle + "_SAVED_TIME", "");
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setupViews();
				}
			};

			DialogInterface.OnClickListener offlineListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(context, ReadingList.class);
					StockQuote.this.startActivity(intent);
				}
			};

			QuoteUtils.createDialog(context, null, "Alert", android.R.drawable.ic_dialog_alert,
					"Network is not available. Do you want to load last viewed quote from " + timestring + "?",
					"Yes", yesListener, "Offline Reading", offlineListener).show();
		} else {
			setupViews();
		}

		final boolean enableSecurity = prefs.getBoolean("ENABLE_SECURITY", false);
		final String existingPin = prefs.getString("NEW_PIN", null);
		lock = prefs.getBoolean("SCREEN_LOCK", false);
		// The in-app PIN dialog appears only on a fresh launch, when security is on, a PIN is
		// stored and the system lock is not in use, so the two locks never both appear. The
		// WebView stays hidden until the dialog is dismissed; a cancel exits the app instead.
		if (!lock && enableSecurity && existingPin != null && firstRun) {
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}

			final Dialog dialog = new PinLockDialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialogCancelled = true;
					exitApp();
				}
			};

			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (webView != null) {
						if (!dialogCancelled) {
							webView.setVisibility(View.VISIBLE);
						}
					}
				}
			};

			dialog.setOnCancelListener(cancelListener);
			dialog.setOnDismissListener(dismissListener);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dialog.show();
		}

		boolean enableRefresh = prefs.getBoolean("ENABLE_REFRESH", false);

		AdManager.loadBannerAdWithId(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

	/** Hide the search bar and ad layout in landscape on small screens. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape the ad layout is always hidden and the search row is hidden only on smaller
		// screens; portrait shows both. HIDE_SEARCH_BAR then forces the search row hidden in
		// either orientation. The ad layout can be absent, which is why it is null-checked.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean largeScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ||
				(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);
		LinearLayout getQuoteLayout = (LinearLayout) findViewById(R.id.getGuoteLayout);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adViewLayout);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!largeScreen) {
				getQuoteLayout.setVisibility(View.GONE);
			}
			if (adLayout != null) {
				adLayout.setVisibility(View.GONE);
			}
		} else {
			getQuoteLayout.setVisibility(View.VISIBLE);
			if (adLayout != null) {
				adLayout.setVisibility(View.VISIBLE);
			}
		}
		if (getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getBoolean("HIDE_SEARCH_BAR", false)) {
			getQuoteLayout.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a progress dialog that is still showing so it is not left attached to a
		// destroyed window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Screens started with request code 0 rebuild this view when they return RESULT_OK (see
		// onActivityResult).
		boolean result = true;
		Intent intent = null;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button opens the navigation drawer instead of navigating up.
				drawerLayout.openDrawer(Gravity.START);
				break;

			case R.id.manage_portfolios:
				intent = new Intent(this, ManagePortfolioNew.class);
				Bundle bun = new Bundle();
				bun.putString("title", portfolioTitle);
				intent.putExtras(bun);
				startActivityForResult(intent, 0);
				break;

			case R.id.market_performance:
				intent = new Intent(context, SummaryMarket.class);
				startActivity(intent);
				break;

			case R.id.portfolio_table:
				SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				String myPortfolio = prefs.getString(portfolioTitle + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
				String titles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", null);
				// Relies on onCreate having already stored MY_PORTFOLIO_TITLES_KEY, since it is
				// read with a null default.
				String[] portfolios = titles.split(",");
				ArrayList<String> titleList = QuoteUtils.toArrayList(portfolios);

				intent = new Intent(context, QuoteTable.class);
				bun = new Bundle();
				bun.putString("symbols", myPortfolio);
				bun.putString("market", "US");
				bun.putString("title", portfolioTitle);
				bun.putStringArrayList("titleList", titleList);
				intent.putExtras(bun);
				startActivity(intent);
				break;

			case R.id.portfolio_chart:
				intent = new Intent(context, ChartNewPortfolio.class);
				intent.putExtra("title", portfolioTitle);
				intent.putExtra("market", market);
				startActivity(intent);
				break;

			case R.id.robo_portfolio:
				intent = new Intent(context, RoboPortfolio.class);
				startActivity(intent);
				break;

			case R.id.options:
				intent = new Intent(context, OptionList.class);
				startActivity(intent);
				break;

			case R.id.portfolios_list_view:
				intent = new Intent(context, PortfoliosOverview.class);
				startActivity(intent);
				break;

			case R.id.weekly_monthly:
				intent = new Intent(context, PortfolioWeeklyMonthlyPerformance.class);
				startActivity(intent);
				break;

			case R.id.stock_price_alert:
				intent = new Intent(context, StockQuoteAlertNew.class);
				startActivity(intent);
				break;

			case R.id.sort_stocks:
				intent = new Intent(this, StockSortList.class);
				bun = new Bundle();
				bun.putString("title", portfolioTitle);
				intent.putExtras(bun);
				startActivityForResult(intent, 0);
				break;

			case R.id.edit_index:
				showIndexEditor();
				break;

			case R.id.add_shares:
				openAddShares();
				break;

			case R.id.export:
				exportData();
				break;

			case R.id.movers:
				intent = new Intent(context, MarketMoversNew.class);
				startActivity(intent);
				break;

			case R.id.refresh:
				// Saves the scroll position so the reloaded page scrolls back to it in
				// onPageFinished.
				restoreScroll = true;
				if (null != webView) {
					scrollX = webView.getScrollX();
					scrollY = webView.getScrollY();
				}

				QuoteUtils.updateTitleBar(StockQuote.this, context, "Stock Quote");
				setupViews();
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

    /** Show a dialog to edit the index list and save changes. */
    private void showIndexEditor() {
		// buildIndexPicker assigns the indexList field that the OK handler reads, so it must run
		// before the dialog is shown, as it does through setView.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Please check the indices:");
		builder.setView(buildIndexPicker());

		String okString = "OK";
		builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer marketIndex = new StringBuffer("");
				// Checked names are joined in list order; for example, rows 0 and 2 checked with
				// names A, B, C give "A,C". No checks store an empty string.
				for (int idx = 0; idx < marketIndexNames.length; idx++) {
					if (indexList.getCheckedItemPositions().get(idx)) {
						marketIndex.append(
								marketIndex.toString().equals("") ? marketIndexNames[idx] : "," + marketIndexNames[idx]);
					}
				}

				SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				SharedPreferences.Editor settingsEditor = prefs.edit();
				settingsEditor.putString(portfolioTitle + "_MARKET_INDEX", marketIndex.toString());
				settingsEditor.commit();

				reloadQuotes();
			}
		});

		String cancelString = "Cancel";
		builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
    }

	/** Start activity to show market summary for all markets. */
	private void openMarketList() {
		final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// MARKET_DEFAULT 1 opens MarketIndex with the symbol groups; any other value opens
		// MarketOverview.
		int marketOverview = prefs.getInt("MARKET_DEFAULT", 0);
		Intent intent = new Intent(this, MarketOverview.class);
		if (marketOverview == 1) {
			intent = new Intent(this, MarketIndex.class);
			intent.putExtra("defaultItems", StockConstants.symbolGroups);
		}
		startActivity(intent);
	}

	/** Start activity to export data. */
	private void exportData() {
		Intent intent = new Intent(this, ExportImport.class);
		Bundle bun = new Bundle();
		bun.putString("title", portfolioTitle);
		// The HTML of the page currently shown goes along with the title.
		bun.putString("html", quoteHtml);
		intent.putExtras(bun);
		startActivityForResult(intent, 0);
	}

	/** Start activity to show stock details without updating portfolio */
	private void openQuoteDetailsOld(String symbol) {
		Intent intent = new Intent(this, QuoteDetailsOld.class);
		Bundle bun = new Bundle();
		bun.putString("title", portfolioTitle);
		bun.putString("symbol", symbol);
		bun.putString("market", market);
		intent.putExtras(bun);
		startActivity(intent);
	}

	/** start activity to show stock details and allow user to update stock holdings */
	private void openQuoteDetailsPortfolio(String symbol) {
		Intent intent = new Intent(this, QuoteDetailsPortfolio.class);
		Bundle bun = new Bundle();
		bun.putString("title", portfolioTitle);
		bun.putString("symbol", symbol);
		bun.putString("market", market);

		// Hands over the raw quote data from the last load along with the symbol.
		String allQuotes = savedQuotes;
		bun.putString("allQuotes", allQuotes);

		intent.putExtras(bun);
		startActivity(intent);
	}

	/** start activity to show details for currency tabs */
	private void openCurrencyTabs(int screenToOpen) {
		Intent intent = new Intent(context, CurrencyTabs.class);
		Bundle bun = new Bundle();
		bun.putInt("CURRENCY_TAB", screenToOpen);
		intent.putExtras(bun);
		startActivity(intent);
	}

	/** build layout for index list */
	private LinearLayout buildIndexPicker() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Each call replaces the indexList field, so an OK handler always reads the picker that
		// was built last.
		indexList = new ListView(this);
		indexList.setAdapter(
			new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, QuoteUtils.firstPartOfEach(StockConstants.indexSymbols, ":")));
		indexList.setItemsCanFocus(false);
		indexList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Rows whose names match a stored entry, ignoring case, start checked; stored names with
		// no matching row are skipped. The default checks DOW, NASDAQ and S&P 500 when those rows
		// exist.
		String marketIndex = prefs.getString(portfolioTitle + "_MARKET_INDEX", "DOW,NASDAQ,S&P 500");
		String[] tmpList = marketIndex.split(",");
		for (int idx = 0; tmpList != null && idx < tmpList.length; idx++) {
			for (int kdx = 0; kdx < marketIndexNames.length; kdx++) {
				if (tmpList[idx].equalsIgnoreCase(marketIndexNames[kdx])) {
					indexList.setItemChecked(kdx, true);
				}
			}
		}

		layout.addView(indexList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		return layout;
	}

	/** retrieve data for portfolio and build quote table */
	private void loadPortfolio() {
		// The stored title_MARKET value wins below; the current value, trimmed, is only its
		// default.
		market = market.trim();

		final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

		market = prefs.getString(portfolioTitle + "_MARKET", market);

		// Reads the position-aligned symbol, share, cost and fee lists plus cash balance; the
		// request and share-cost function strings are passed through unchanged.
		symbols = prefs.getString(portfolioTitle + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
		String requestFunc = prefs.getString(portfolioTitle + "_function", "snl1c1p2");
		String portfolioShares = prefs.getString(portfolioTitle + "_STOCK_SHARES", "");
		String portfolioCost = prefs.getString(portfolioTitle + "_STOCK_COST", "");
		String portfolioFee = prefs.getString(portfolioTitle + "_STOCK_FEE", "");
		String cashBalance = prefs.getString(portfolioTitle + "_CASH_BALANCE", "");
		String shareCostFunction = prefs.getString(portfolioTitle + "_SHARE_COST_FUNCTION", "dpcoglxs");

		// Parsed into Hashtables for buildQuoteHtml.
		Hashtable<String, String> tmpQuantity = QuoteUtils.parseSymbolValues(portfolioShares);
		Hashtable<String, String> tmpCost = QuoteUtils.parseSymbolValues(portfolioCost);
		Hashtable<String, String> tmpFee = QuoteUtils.parseSymbolValues(portfolioFee);

		String tmpStr = portfolioShares.replaceAll(",", "").replaceAll("0", "").trim();
		tmpStr = portfolioCost.replaceAll(",", "").replaceAll("0", "").trim();

		String hasShares = QuoteUtils.hasNonZeroValue(symbols, tmpQuantity);
		String hasCost = QuoteUtils.hasNonZeroValue(symbols, tmpCost);
		// A cash balance other than blank or "0" forces hasShares to "YES", so the page is built
		// as if shares were held.
		if (!"".equals(cashBalance.trim()) && !"0".equals(cashBalance.trim())) {
			hasShares = "YES";
		}

		// Index rows are requested before the portfolio's own symbols. Example: indices mapped to
		// "X,Y" and symbols "AAPL,IBM" give "X,Y,AAPL,IBM". An empty mapping requests only the
		// symbols.
		String indexValue = prefs.getString(portfolioTitle + "_MARKET_INDEX", "DOW,NASDAQ,S&P 500");
		indexValue = QuoteUtils.mapIndexSymbols(indexValue);
		String allSymbols = symbols;
		if (indexValue != null && !"".equals(indexValue)) {
			allSymbols = indexValue + "," + symbols;
		}

		// Runs on the reload worker thread. Online, fresh data is fetched and cached together with
		// a timestamp (the one shown in onCreate's offline message); offline, the cached copy is
		// read, which is null if nothing was ever saved.
		if (networkAvailable) {
			savedQuotes = QuoteUtils.buildQuoteDataForCountry(context, portfolioTitle, allSymbols, requestFunc, market);
			SharedPreferences.Editor settingsEditor = prefs.edit();
			settingsEditor.putString(portfolioTitle + "_SAVED_QUOTES", savedQuotes);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
			String currentTime = sdf.format(new Date());
			settingsEditor.putString(portfolioTitle + "_SAVED_TIME", currentTime);
			settingsEditor.commit();
		} else {
			savedQuotes = prefs.getString(portfolioTitle + "_SAVED_QUOTES", null);
		}

		// The euro label is the default, and each later match overwrites it, so any market not
		// listed keeps the euro. Example: market "Canada" and title "Tech" give "Tech - Canada
		// (CAD)".
		pageTitle = portfolioTitle + " - " + market + " (&euro;)";
		if ("US".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " ($)";
		}
		if ("UK".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (p)";
		}
		if ("Switzerland".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (CHF)";
		}
		if ("Canada".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (CAD)";
		}
		if ("Australia".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (AUD)";
		}
		if ("New Zealand".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (NZD)";
		}
		if ("Hong Kong".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (HKD)";
		}
		if ("China".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (CNY)";
		}
		if ("India".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (INR)";
		}
		if ("Singapore".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (SGD)";
		}
		if ("South Korea".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (KRW)";
		}
		if ("Brazil".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (BRL)";
		}
		if ("Israel".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (ILS)";
		}
		if ("Sweden".equalsIgnoreCase(market)) {
			pageTitle = portfolioTitle + " - " + market + " (SEK)";
		}
		// Passes the toggle of the current sort column together with the column itself.
		quoteHtml =
			QuoteUtils.buildQuoteHtml(context, pageTitle, savedQuotes, requestFunc, hasShares, hasCost,
				tmpQuantity, tmpCost, tmpFee, cashBalance, displayMode, market, indexValue, symbols, reloadPending,
				checkedIndices[sortIndex], sortIndex, shareCostFunction, isLargeScreen);
	}

	/** start activity to show information for selected symbol */
	private void openSymbolLookup() {

		// Stays empty when the search field has not been wired yet.
		String symbol = "";
		if (searchInput != null) {
			symbol = searchInput.getText().toString();
		}
		Intent intent = new Intent(this, SymbolLookup.class);
		Bundle bun = new Bundle();
		bun.putString("title", portfolioTitle);
		bun.putString("symbol", symbol);
		intent.putExtras(bun);
		startActivityForResult(intent, 0);
	}

	/** build views for main screen */
	private void setupViews() {
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Reads the same key that loadPortfolio reads, using "US" as the default here.
		market = prefs.getString(portfolioTitle + "_MARKET", "US");
		// Starts the reload before the views below are wired. That works because reloadRunnable is
		// posted back to this UI thread and can only run after this method returns, by which time
		// webView is assigned.
		reloadQuotes();

		searchInput = (AutoCompleteTextView) this.findViewById(R.id.etGetQuote);
		AutoCompleteTextView view = searchInput;
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

				// Suggestion items are maps; the chosen item's "symbol" entry fills the field, the
				// cursor moves to its end and the keyboard closes.
				final String symbol = ((Map<String, String>) adapter.getItemAtPosition(position)).get("symbol");
				searchInput.setText(symbol);
				searchInput.setSelection(symbol.length());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}
		});

		if (searchWatcher != null) {
			view.removeTextChangedListener(searchWatcher);
		}
		searchWatcher = new TextWatcher() {
			// Each text change starts a new SymbolSearchTask with the whole current text.
			public void afterTextChanged(Editable editable) {
				new SymbolSearchTask(editable.toString(), searchInput, quoteList).execute(
						new Context[] {
								context
						});
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		view.addTextChangedListener(searchWatcher);

		// AutoCompleteTextView treats a threshold below 1 as 1, so suggestions can start from the
		// first typed character.
		view.setThreshold(0);

		searchButton = (ImageButton) this.findViewById(R.id.btGetQuote);
		ImageButton addButton = (ImageButton) this.findViewById(R.id.btAdd);

		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String symbol = searchInput.getText().toString();
				// Empty input and "^DJI" are ignored. Otherwise the upper-cased symbol is appended
				// to the stored list and normalized for the market, e.g. stored "AAPL" plus "msft"
				// passes "AAPL,MSFT" to normalizeSymbols. Only the symbol list changes here, not
				// the share, cost or fee lists.
				if (symbol != null && !"".equals(symbol) && !"^DJI".equalsIgnoreCase(symbol)) {
					SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
					SharedPreferences.Editor settingsEditor = prefs.edit();
					String portfolio = prefs.getString(portfolioTitle + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
					symbol = QuoteUtils.normalizeSymbols(portfolio + "," + symbol.toUpperCase(), market);
					settingsEditor.putString(portfolioTitle + "_symbols", symbol);
					settingsEditor.commit();

					reloadPending = false;
					reloadQuotes();
					searchInput.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
				}
			}
		});

		View.OnClickListener getQuoteListener = new View.OnClickListener() {
			public void onClick(View v) {

				String symbol = searchInput.getText().toString();
				// Looks up a normalized symbol without adding it to the portfolio; an empty result
				// shows an alert instead.
				symbol = QuoteUtils.normalizeSymbols(symbol, market);
				if (symbol == null || "".equals(symbol)) {
					new AlertDialog.Builder(context).setMessage("Please enter a stock symbol!")
							.setTitle("Symbol is Missing!")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
					return;
				} else {
					StockQuote.this.openQuoteDetailsOld(symbol);
				}
			}
		};

		searchButton.setOnClickListener(getQuoteListener);

		ImageButton lookupButton = (ImageButton) this.findViewById(R.id.btSearch);
		lookupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSymbolLookup();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		WebView myWebView = webView;
		// With the dark theme the WebView background is black so it matches the theme.
		if (themeStyle == R.style.MyDarkTheme) {
			myWebView.setBackgroundColor(Color.BLACK);
		}

		WebViewClient client = new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				// The scroll back waits 250 ms after the page finishes, and the flag is cleared at
				// once so later loads keep their default position.
				if (restoreScroll) {
					view.postDelayed(new Runnable() {
						public void run() {
							webView.scrollTo(scrollX, scrollY);
						}
					}, 250L);
					restoreScroll = false;
				}
			}
		};

		webView.setOnTouchListener(new View.OnTouchListener() {
			// The WebView takes focus on each touch; returning false lets the WebView still handle
			// the event.
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocus();
				return false;
			}
		});

		// TEXT_SIZE1 is a percentage clamped to 50..200. Example: "250" gives 200, and a value for
		// which parseDoubleOrZero yields 0 becomes 50.
		String textSize = prefs.getString("TEXT_SIZE1", "100");
		int textZoom = (int) QuoteUtils.parseDoubleOrZero(textSize);
		if (textZoom > 200) {
			textZoom = 200;
		}
		if (textZoom < 50) {
			textZoom = 50;
		}

		webView.getSettings().setTextZoom(textZoom);
		// JavaScript has to be on for the page to reach the bridge added next.
		webView.getSettings().setJavaScriptEnabled(true);

		// Exposes JsBridge to page scripts as the global object "quote", so a page can call, for
		// example, quote.sort("3").
		webView.addJavascriptInterface(new JsBridge(), "quote");

		// DISABLE_ZOOM "NO", the default, keeps the built-in zoom controls; any other value turns
		// them off.
		zoomSetting = prefs.getString("DISABLE_ZOOM", "NO");
		if ("NO".equalsIgnoreCase(zoomSetting)) {
			webView.getSettings().setBuiltInZoomControls(true);
		} else {
			webView.getSettings().setBuiltInZoomControls(false);
		}

		webView.setWebViewClient(client);
	}

	/** Logic to reload quotes for main screen */
	private final Handler handler = new Handler();
	/**
	 * handler is created while the activity is constructed on the main thread, so this runnable
	 * runs on the UI thread. It loads the freshly built quoteHtml, refreshes the title bar and
	 * closes the progress dialog. Exceptions are printed so a failed load does not crash the UI
	 * thread.
	 */
	final Runnable reloadRunnable = new Runnable() {
		public void run() {
			try {
				webView.loadDataWithBaseURL( "file:///", quoteHtml, "text/html", "utf-8", "");
				QuoteUtils.updateTitleBar(StockQuote.this, context, "Stock Quote");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** Load quotes for main screen and update the page with quote data */
	public void reloadQuotes() {
		// A dialog that is already showing is reused so overlapping reloads do not stack dialogs;
		// the dialog is indeterminate and cancelable.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
		}
		// Each call starts its own thread. The lock on the activity makes loads run one at a time,
		// but each one posts reloadRunnable, so quick repeated calls load the page more than once.
		new Thread() {
			@Override
			public void run() {
				synchronized (StockQuote.this) {
					loadPortfolio();
				}
				handler.post(reloadRunnable);
			}
		}.start();
	}

	/** context used by the delete confirmation dialogs */
	static Context getContext(StockQuote quote) {
		// Static accessors let DeleteConfirmRunnable and DeleteConfirmListener reach private
		// fields of the activity.
		return quote.context;
	}

	/**
	 * Used to build the preference keys for a delete.
	 */
	static String getPortfolioTitle(StockQuote quote) {
		return quote.portfolioTitle;
	}

	/**
	 * Tells a delete whether to look up the symbol's stored position instead of using the page's
	 * row index.
	 */
	static boolean isReloadPending(StockQuote quote) {
		return quote.reloadPending;
	}

	/** Normal javascript interface to connect to Android functions */
	final class JsBridge {

		/**
		 * Called from page script. Symbols with the "index:" prefix open the read-only details
		 * screen with the prefix removed, e.g. "index:^DJI" opens "^DJI"; all others open the
		 * portfolio details screen.
		 */
		@JavascriptInterface
		public void clickOnAndroid(final String symbol) {
			new Handler().post(new Runnable() {
				public void run() {
					if (!symbol.startsWith("index:")) {
						StockQuote.this.openQuoteDetailsPortfolio(symbol);
					} else {
						String text = symbol.replace("index:", "");
						StockQuote.this.openQuoteDetailsOld(text);
					}
				}
			});
		}

		/** allows user to add note for each holding */
		@JavascriptInterface
		public void clickOnNote(final String symbol) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// The note key adds "note" to the per-holding prefix; for example, portfolio
					// "Tech" and symbol "IBM" give "dividend-Tech-IBM-note".
					final String prefix = "dividend-" + portfolioTitle + "-" + symbol + "-";
					final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
					String value = prefs.getString(prefix + "note", null);

					final EditText text = new EditText(getContext(StockQuote.this));
					text.setText(value);
					text.setGravity(48);
					text.setHeight(300);
					text.setScroller(new Scroller(getContext(StockQuote.this)));
					text.setVerticalScrollBarEnabled(true);
					text.setMaxLines(100);
					text.requestFocus();
					// The keyboard request is delayed so the field is on screen when it is made.
					text.postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(text, 0);
						}
					}, 200L);
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext(StockQuote.this));
					builder.setTitle(portfolioTitle + ": " + symbol);
					builder.setView(text);

					String okString = "OK";
					builder.setPositiveButton(
						okString, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String note = text.getText().toString();

								// Saves the text even when it is empty, overwriting any earlier
								// note.
								SharedPreferences.Editor settingsEditor = prefs.edit();
								settingsEditor.putString(prefix + "note", note);
								settingsEditor.commit();
							}
						});

					String cancelString = "Cancel";

					builder.setNegativeButton(
						cancelString, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});

					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}

		@JavascriptInterface
		public void clickOnRemove(final String symbol, final String value) {
			// The page sends the row index as text; non-numeric text throws NumberFormatException
			// here, before any dialog is posted.
			int idx = new Integer(value);
			new Handler().post(new DeleteConfirmRunnable(StockQuote.this, symbol, idx));
		}

		/** run refresh button */
		@JavascriptInterface
		public void refresh() {
			new Handler().post(new Runnable() {
				public void run() {
					// setupViews also starts a quote reload.
					setupViews();
				}
			});
		}

		@JavascriptInterface
		public void chart() {
			new Handler().post(new Runnable() {
				public void run() {
					SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
					// Opens the chart on the first symbol of CHART_WATCHLIST and passes the whole
					// list, after resetting ChartTab.shareKey.
					String symbols = prefs.getString("CHART_WATCHLIST", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
					String[] symbolList = symbols.split(",");
					ChartTab.shareKey = null;

					Intent intent = new Intent(getContext(StockQuote.this), ChartTab.class);
					Bundle bun1 = new Bundle();
					bun1.putString("symbol", symbolList[0]);
					bun1.putStringArray("symbolsArr", symbolList);
					bun1.putString("market", market);
					bun1.putString("fromWhere", "myChart");

					intent.putExtras(bun1);
					StockQuote.this.startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void currency() {
			new Handler().post(new Runnable() {
				public void run() {
					openCurrencyTabs(1);
				}
			});
		}

		@JavascriptInterface
		public void extended() {
			new Handler().post(new Runnable() {
				public void run() {
					Intent i = new Intent(getContext(StockQuote.this), MainActivity.class);
					StockQuote.this.startActivity(i);
				}
			});
		}

		@JavascriptInterface
		public void futures() {
			new Handler().post(new Runnable() {
				public void run() {
					Intent i = new Intent(getContext(StockQuote.this), CommodityFuture.class);
					StockQuote.this.startActivity(i);
				}
			});
		}

		@JavascriptInterface
		public void listview() {
			new Handler().post(new Runnable() {
				public void run() {
					Intent intent = new Intent(getContext(StockQuote.this), MainActivity.class);
					Bundle bun = new Bundle();
					bun.putString("title", portfolioTitle);
					bun.putString("market", market);
					intent.putExtras(bun);
					// Request code 0, so a RESULT_OK return rebuilds this view.
					startActivityForResult(intent, 0);
				}
			});
		}

		@JavascriptInterface
		public void marketOverview() {
			new Handler().post(new Runnable() {
				public void run() {
					openMarketList();
				}
			});
		}

		@JavascriptInterface
		public void news() {
			new Handler().post(new Runnable() {
				public void run() {
					Intent intent = new Intent(getContext(StockQuote.this), MainNews.class);
					StockQuote.this.startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void editMarketUpdate() {
			new Handler().post(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext(StockQuote.this));
					builder.setTitle("Please check the indices:");
					builder.setView(buildIndexPicker());

					String okString = "OK";
					builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StringBuffer marketIndex = new StringBuffer("");
							for (int idx = 0; idx < marketIndexNames.length; idx++) {
								if (indexList.getCheckedItemPositions().get(idx)) {
									marketIndex.append(marketIndex.toString().equals("") ?
											marketIndexNames[idx] :
											"," + marketIndexNames[idx]);
								}
							}

							SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
							SharedPreferences.Editor settingsEditor = prefs.edit();

							settingsEditor.putString(portfolioTitle + "_MARKET_INDEX", marketIndex.toString());
							settingsEditor.commit();

							reloadQuotes();
						}
					});

					String cancelString = "Cancel";
					builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}

		@JavascriptInterface
		public void portfolio() {
			new Handler().post(new Runnable() {
				public void run() {
					SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
					String titles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
					String[] portfolios = titles.split(",");

					String[] popup = portfolios.clone();
					// The picker shows "Create New Portfolio" at position 0 and the titles after
					// it, so position n maps to portfolios[n - 1]. Example: titles "A,B" show
					// Create, A, B, and tapping position 2 selects "B".
					popup = new String[popup.length + 1];
					popup[0] = "Create New Portfolio";
					for (int i = 0; i < portfolios.length; i++) {
						popup[i + 1] = portfolios[i];
					}

					String dialogTitle = "Portfolios";
					AlertDialog.Builder builder;
					AlertDialog alertDialog;
					Context mContext = StockQuote.this;
					builder = new AlertDialog.Builder(mContext);
					builder.setTitle(dialogTitle);

					final String[] finalPopup = portfolios;
					DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int menuItem) {
							// Position 0 opens QuoteEdit with an empty title; request code 0
							// rebuilds this view on OK.
							if (menuItem == 0) {
								Intent intent = new Intent(getContext(StockQuote.this), QuoteEdit.class);
								Bundle bun = new Bundle();
								bun.putString("title", "");
								intent.putExtras(bun);
								StockQuote.this.startActivityForResult(intent, 0);
							} else {
								// Only the title changes; loadPortfolio re-reads that portfolio's
								// market, lists and indices.
								portfolioTitle = finalPopup[menuItem - 1];
								reloadQuotes();
							}
						}
					};

					alertDialog = builder.setItems(popup, menuListener).create();
					alertDialog.show();
				}
			});
		}

		@JavascriptInterface
		public void sort(final String index) {
			// The flag is set before parsing, so it stays set even when the index is not a number
			// and the method returns early.
			reloadPending = true;

			int idx = 0;
			try {
				idx = new Integer(index);
			} catch (Exception e) {
				return;
			}
			// Flips the toggle of the chosen column, which must be within checkedIndices (0..24).
			// Example: sort("3") twice turns checkedIndices[3] true and then false again.
			sortIndex = idx;
			checkedIndices[sortIndex] = !checkedIndices[idx];

			// Unlike the other bridge methods, this one posts through the activity's main-thread
			// handler; setupViews then reloads with the new sort.
			handler.post(new Runnable() {
				public void run() {
					setupViews();
				}
			});
		}
	}
    /** delete a file or a directory with its contents */
	public static boolean deleteRecursive(File fileOrDirectory) {
		// Deletes children depth-first before the directory itself and stops at the first child
		// that fails. Null, a path that is neither a file nor a directory, and any exception all
		// return false.
		try {
			if (fileOrDirectory == null) {
				return false;
			}
			if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
				String tmp[] = fileOrDirectory.list();
				for (int child = 0; child < tmp.length; child++) {
					File childFile = new File(fileOrDirectory, tmp[child]);
					if (!deleteRecursive(childFile)) {
						return false;
					}
				}
				return fileOrDirectory.delete();
			} else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
				return fileOrDirectory.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/** start activity to add shares to the portfolio */
	private void openAddShares() {
		Intent intent = new Intent(this, AddShares.class);
		Bundle bun = new Bundle();
		bun.putString("title", portfolioTitle);
		intent.putExtras(bun);
		startActivityForResult(intent, 0);
	}

    /** delete data in the cache directory */
    private void clearCache() {
		deleteRecursive(getCacheDir());
	}

	/**
	 * Clears the cache directory in the background; exitApp and the back key start it.
	 */
	protected class CacheClearTask extends AsyncTask<Context, Integer, String> {
        protected String doInBackground(Context... contexts) {
  			clearCache();
               return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
	}

	/**
	 * Started on back before finishing. It stores the downloaded message under MESSAGE_ALERT when
	 * non-empty, backs up data into the stockquote folder of the external cache, reschedules
	 * alerts and fetches the ad type. Any exception is printed and skips the remaining steps.
	 */
	public class StartupTask extends AsyncTask<Context, Integer, String> {
        protected String doInBackground(Context... contexts) {
        	try {
  			  	String alert = QuoteUtils.downloadUrl("https://drive.google.com/uc?export=download&id=YOUR_FILE_ID");

  				final SharedPreferences prefs = getContext(StockQuote.this).getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
  				SharedPreferences.Editor settingsEditor = prefs.edit();

  				if (alert != null && !"".equals(alert)) {
  					settingsEditor.putString("MESSAGE_ALERT", alert);
  					settingsEditor.commit();
  				}

  				ExportImport.backupData(getContext(StockQuote.this), StockQuote.this.getExternalCacheDir().getPath() + "/stockquote");
  				scheduleAlarm(getContext(StockQuote.this));
  				AdManager.fetchAdType(StockQuote.this);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
	}

	/** cancel the refresh timer, clear the cache and close the activity */
	public void exitApp() {
		// Called from the PIN dialog's cancel listener.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		CacheClearTask clearTask = new CacheClearTask();
		clearTask.execute(new Context[] { StockQuote.this });
		StockQuote.this.finish();
	}

	/** on back: clear the cache, run the startup tasks and close the activity */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back starts cache clearing and the startup tasks in the background, then finishes the
		// activity; other keys are not handled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			CacheClearTask clearTask = new CacheClearTask();
			clearTask.execute(new Context[] { StockQuote.this });

			StartupTask task = new StartupTask();
			task.execute(new Context[] {
					StockQuote.this
			});

			StockQuote.this.finish();
		}

		return false;
	}
	Timer refreshTimer;


	/** Populate current activities according to result coming back from other activities. */
	@Override
	protected void onActivityResult(int view, int resultCode, Intent data) {
		super.onActivityResult(view, resultCode, data);
		// A "title" extra from any returning screen switches the current portfolio before the
		// request code is examined.
		if (data != null) {
			if (data.getStringExtra("title") != null) {
				portfolioTitle = data.getStringExtra("title");
			}
		}

		// Codes 0 (most child screens) and 19 (Dropbox) rebuild the views on OK. Code 13
		// (settings) restarts this activity so onCreate re-reads theme and other settings.
		switch (view) {
			case 0:
				if (RESULT_OK == resultCode) {
					reloadPending = false;
					setupViews();
					QuoteUtils.updateTitleBar(StockQuote.this, StockQuote.this, "Stock Quote");
				}
				break;

			case 13:
				if (RESULT_OK == resultCode) {
					finish();
					Intent intent = new Intent(this, StockQuote.class);
					startActivity(intent);
				}
				break;

			case 19:
				if (RESULT_OK == resultCode) {
					reloadPending = false;
					setupViews();
					QuoteUtils.updateTitleBar(StockQuote.this, StockQuote.this, "Stock Quote");
				}
				break;

			default:
		}

		// A cancelled system credential check closes the activity.
		if (resultCode == RESULT_CANCELED) {
			switch (view) {
				case lockRequestCode:
					finish();
					break;
			}
		}
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /** schedule repeating stock alert checks */
	public static void scheduleAlarm(Context context) {
		//Create a new PendingIntent and add it to the AlarmManager
		SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Does nothing until an ALERT_ID is stored.
		if ("".equals(prefs.getString("ALERT_ID", ""))) {
			return;
		}

		String alertPeriod = prefs.getString("ALERT_PERIOD", "15");
		// ALERT_PERIOD is in minutes and rounds up to a supported interval: up to 15 gives fifteen
		// minutes, 16 to 30 half an hour, anything larger an hour. For example, "20" gives half an
		// hour. A non-numeric value throws NumberFormatException.
		long periodLong = Long.parseLong(alertPeriod);

		Intent intent = new Intent(context, StockAlertsReceiver.class);
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The same intent and request code match any earlier alarm, so cancelling first leaves
		// only one repeating alarm.
		alarmManager.cancel(pendingIntent);

		long interval;
		if (periodLong <= 15) {
			interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
		} else if (periodLong <= 30) {
			interval = AlarmManager.INTERVAL_HALF_HOUR;
		} else {
			interval = AlarmManager.INTERVAL_HOUR;
		}

		// ELAPSED_REALTIME alarms do not wake the device, and the first check is due immediately.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, pendingIntent);
	}
}
