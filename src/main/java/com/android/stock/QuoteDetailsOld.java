/*
 * Shows a detail screen for one stock symbol. onCreate reads the title, symbol and market from the
 * launching intent and calls refresh. refresh runs loadQuote on a background thread to fetch the
 * quote text and a chart bitmap, then posts refreshRunnable to the main-thread handler, which
 * rebuilds the screen with buildQuoteView and dismisses the progress dialog. buildQuoteView adds a
 * symbol search box and hands the chart and quote rows to buildQuoteCard, which also fills
 * quoteMaps, quoteLine and the static rangeByCode that later menu actions read. Buttons, dialogs
 * and menu items each start another screen, passing the current symbol and market as extras.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteDetailsOld extends AppCompatActivity {

	/**
	 * Held so the anonymous listeners and the search task can reach this activity without
	 * qualifying this.
	 */
	private Context context = this;

	/**
	 * Reassigned in several places: normalized and then stripped of "@" suffixes in loadQuote, and
	 * overwritten by the search box before each refresh.
	 */
	private String symbol = "";
	/**
	 * Defaults to "US" in onCreate when the intent carries no market.
	 */
	private String market = "";
	private String title = "";
	/**
	 * Raw quote text from the last load; an empty value makes buildQuoteView build nothing. It is
	 * also forwarded unchanged to the historic prices screen.
	 */
	private String allQuotes = "";
	/**
	 * Symbol, last trade and change text, set only when the quote row has at least 25 fields;
	 * otherwise it keeps the value from an earlier load.
	 */
	private String quoteLine = "";
	/**
	 * Never reassigned here, so the chart screens always receive "NO".
	 */
	private String fundFlag = "NO";
	private String companyName = "";
	/**
	 * Both come from the comma-separated group list named by title, read in onCreate.
	 */
	private List<String> symbolList;
	private String[] symbolsArray;
	/**
	 * Replaced on every refresh; onDestroy and refreshRunnable dismiss whichever dialog is
	 * current.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Recreated on each buildQuoteView, so the listeners, which read this field, always act on the
	 * newest input box.
	 */
	AutoCompleteTextView symbolInput;
	/**
	 * Written by loadQuote on the background thread and read by buildQuoteCard on the main thread
	 * after the handler post.
	 */
	private Bitmap chartBitmap;
	boolean isLargeScreen = false;

	/**
	 * Created with the activity on the main thread, so runnables posted to it from the loader
	 * thread run on the UI thread.
	 */
	final Handler handler = new Handler();

	/**
	 * Shared with every SymbolSearchTask started by the text watcher, which fills it with
	 * suggestion maps keyed by fields such as "symbol".
	 */
	List<Map<String, String>> suggestions = new ArrayList();
	
	/**
	 * Per-symbol quote fields, filled through QuoteDetailsPortfolio while the card is built and
	 * handed to QuoteKeyStats by the performance menu item.
	 */
	private Map<String,Map<String,String>> quoteMaps = new HashMap();
	/**
	 * Static, so values survive across instances. Each is "low,high,prevClose" for a symbol, built
	 * at the end of buildQuoteCard and passed to the pivot and Fibonacci calculators.
	 */
	static Map<String, String> rangeByCode = new HashMap();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.quote_details);
		// Masking the screen layout leaves only the size class; both LARGE and XLARGE count as
		// large, which widens the input and buttons and scales the chart further.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		title = getIntent().getStringExtra("title");
		symbol = getIntent().getStringExtra("symbol");
		market = getIntent().getStringExtra("market");
		if (market == null) {
			market = "US";
		}

		// The quote load starts before the preferences are read; nothing below depends on the
		// quote, so the order does not matter for the group list.
		refresh();

		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		// Writes the saved chart type into a static field of QuoteDetailsPortfolio, with
		// "Mountain" as the default.
		QuoteDetailsPortfolio.chartType = prefs.getString("CHART_TYPE", "Mountain");
		
		// The saved group list is keyed "<title>_symbols", so title "Tech" reads "Tech_symbols".
		// When nothing is saved, the built-in groups are parsed as name:symbols pairs and looked
		// up by title.
		String groupSymbols = prefs.getString(title + "_symbols", null);
		if (groupSymbols == null) {
			groupSymbols = (String) QuoteUtils.splitToMap(StockConstants.symbolGroups, ":").get(title);
		}
		if (groupSymbols != null && !"".equals(groupSymbols)) {
			symbolsArray = groupSymbols.split(",");
			// Arrays.asList gives a fixed-size list backed by symbolsArray, so adding to or
			// removing from the list throws.
			symbolList = Arrays.asList(symbolsArray);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quote_detail_menu, menu);
        return true;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a still-showing dialog from outliving the activity window when the
		// activity is destroyed during a load.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	int retryCount = 0;

	/**
	 * Runs on the refresh thread and must not touch views. The symbol is normalized for the market
	 * before the fetch, then stripped of "@" suffixes, so the chart lookup and every later intent
	 * use the stripped form. Any exception is only printed, which leaves allQuotes empty or partly
	 * loaded, and chartBitmap may stay null.
	 */
	private void loadQuote() {
		try {
			symbol = QuoteUtils.normalizeSymbols(symbol, market);

			String quoteFormat = "snl1c1p2voghwj1rdyt1d1xpmt8a2eabq";

			// Cleared first so a failing fetch leaves an empty string rather than the previous
			// symbol's quotes.
			allQuotes = "";
			allQuotes = QuoteUtils.buildQuoteData(symbol, quoteFormat, market);
						
			symbol = QuoteUtils.stripSuffixFromEach(symbol,"@");
			
			// A bitmap from ThemeHelper is tried first; only when that returns null is the chart
			// downloaded from the fixed chart service URL built from the standard symbol form.
			chartBitmap = ThemeHelper.getChartBitmap(symbol,isLargeScreen);
			if (chartBitmap == null) {
				String chartUrl = "https://chartbigchart.factsetdigitalsolutions.com/custom/fidelity-com/chart.asp?type=256&size=1&style=2324&time=1dy&freq=5mi&symb=" + QuoteUtils.toStandardSymbol(symbol);
				if (chartBitmap == null) {
					chartBitmap = ThemeHelper.downloadBitmap(chartUrl);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread through refreshRunnable. The scroll view is emptied first, so every
	 * early return below leaves a blank screen instead of a stale quote.
	 */
	private ScrollView buildQuoteView() {

		ScrollView scrollView = (ScrollView) findViewById(R.id.quoteDetails);
		scrollView.removeAllViews();

		LinearLayout wrappedLayout = new LinearLayout(this);
		wrappedLayout.setPadding(1, 5, 0, 0);
		wrappedLayout.setOrientation(LinearLayout.VERTICAL);

		if (allQuotes == null || "".equals(allQuotes.trim())) {
			return scrollView;
		}

		// Only the first parsed row is used; it must hold at least the symbol at index 0 and the
		// company name at index 1.
		List<String[]> quotesList = QuoteUtils.parseCsvQuotes(allQuotes, market);
		if (quotesList == null || quotesList.size() == 0)
			return scrollView;
		
		float density = getResources().getDisplayMetrics().density;
		String[] data = quotesList.get(0);
		if (data == null || data.length<2) {
			return scrollView;
		}
		companyName = data[1];
		// With data "IBM" and "International Business Machines", the title reads "International
		// Business Machines (IBM)".
		setTitle(data[1] + " (" + data[0] + ")");
		symbolInput = new AutoCompleteTextView(this);
		symbolInput.setHint(data[0]);
		symbolInput.setTypeface(Typeface.DEFAULT_BOLD);
		symbolInput.setWidth(Math.round(240 * density));
		if (isLargeScreen) {
			symbolInput.setWidth(Math.round(360 * density));
		}
		symbolInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Picking a suggestion copies its "symbol" value into the box, reads it back trimmed and
		// reloads. The keyboard is hidden afterwards.
		symbolInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Map<String, String> selectedItem = (Map<String, String>) parent.getItemAtPosition(position);
				String symbolName = selectedItem.get("symbol");

				symbolInput.setText(symbolName);
				/* Start quote details */
				symbol = symbolInput.getText().toString().trim();
				if (symbol == null || "".equals(symbol)) {
					return;
				}
				refresh();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
				/* End quote details */
			}
		});
		// Every edit, including the one setText makes on a pick, starts a new SymbolSearchTask
		// with the current text. With a threshold of 1, the dropdown can appear after a single
		// character.
		symbolInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				SymbolSearchTask task = new SymbolSearchTask(editable.toString(), symbolInput, suggestions);
				task.execute(new Context[] { context });
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		symbolInput.setThreshold(1);

		Button btnFindQuotes = new Button(this);
		btnFindQuotes.setText("Quote");
		if (isLargeScreen) {
			btnFindQuotes.setWidth(100);
		}
		// Same reload as picking a suggestion, using whatever text was typed.
		btnFindQuotes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/* Start quote details */
				symbol = symbolInput.getText().toString().trim();
				if (symbol == null || "".equals(symbol)) {
					return;
				}
				refresh();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(symbolInput.getApplicationWindowToken(), 0);

				/* End quote details */
			}

		});

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(symbolInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(btnFindQuotes, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		wrappedLayout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		/*
		 * Image layout///
		 */
		LinearLayout quoteLayout = buildQuoteCard(wrappedLayout,data,market);

		// Button width is 108 dp, or 150 dp on large screens. At density 2.0, small screens get
		// 216 px.
		int newWidth = Math.round(108 * density);
		if (isLargeScreen) {
			newWidth = Math.round(150 * density);
		}

		Button btnNews = new Button(this);
		ThemeHelper.styleButton(this, btnNews);
		btnNews.setText("News");
		btnNews.setWidth(newWidth);
		btnNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openNews("News Headlines");
			}
		});

		Button btnResearch = new Button(this);
		ThemeHelper.styleButton(this, btnResearch);
		btnResearch.setText("Links");
		btnResearch.setWidth(newWidth);
		btnResearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openLinks();
			}
		});

		Button btnHistPrices = new Button(this);
		ThemeHelper.styleButton(this, btnHistPrices);
		btnHistPrices.setText("His. Prices");
		btnHistPrices.setWidth(newWidth);
		btnHistPrices.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openHistoricPrices();
			}
		});

		Button btnCharts = new Button(this);
		ThemeHelper.styleButton(this, btnCharts);
		btnCharts.setText("Charts");
		btnCharts.setWidth(newWidth);
		btnCharts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openCharts();
			}
		});

		Button btnOptions = new Button(this);
		ThemeHelper.styleButton(this, btnOptions);
		btnOptions.setText("Options");
		btnOptions.setWidth(newWidth);
		btnOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openOptions();
			}
		});

		Button btnOthers = new Button(this);
		ThemeHelper.styleButton(this, btnOthers);
		btnOthers.setText("More Info");
		btnOthers.setWidth(newWidth);
		btnOthers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMoreInfo();
			}
		});

		// One LayoutParams object is shared by all six buttons. On small screens its height is
		// fixed at 40 dp, which is 120 px at density 3.0.
		LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParam.setMargins(5, 5, 5, 5);

		if (!isLargeScreen) {
			buttonLayoutParam.height = (int) (40 * density);
		}

		// Buttons are laid out in two centred rows of three: News, Options, Charts on top and His.
		// Prices, Links, More Info below.
		LinearLayout bntLayoutTop = new LinearLayout(this);
		bntLayoutTop.setGravity(Gravity.CENTER_HORIZONTAL);
		bntLayoutTop.addView(btnNews, buttonLayoutParam);
		bntLayoutTop.addView(btnOptions, buttonLayoutParam);
		bntLayoutTop.addView(btnCharts, buttonLayoutParam);
		quoteLayout.addView(bntLayoutTop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout bntLayoutBottom = new LinearLayout(this);
		bntLayoutBottom.setGravity(Gravity.CENTER_HORIZONTAL);
		bntLayoutBottom.addView(btnHistPrices, buttonLayoutParam);
		bntLayoutBottom.addView(btnResearch, buttonLayoutParam);
		bntLayoutBottom.addView(btnOthers, buttonLayoutParam);
		quoteLayout.addView(bntLayoutBottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		scrollView.addView(quoteLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The banner ad is requested only after a successful build, never on the early-return
		// paths.
		AdManager.loadBannerAd(this);
		return scrollView;
	}

	/**
	 * Adds the chart image to linearLayout and returns the price layout with the detail rows. The
	 * chart part sits in its own try block, so a chart failure is printed and the quote rows are
	 * still built.
	 */
	private LinearLayout buildQuoteCard(LinearLayout linearLayout, String[] data, String market) {
		/* Chart details */
		try {
			LinearLayout chartLayout = new LinearLayout(this);
			chartLayout.setOrientation(LinearLayout.HORIZONTAL);
			chartLayout.setVerticalGravity(0x00000019);

			ImageView imageView = new ImageView(this);

			// The unscaled bitmap is set first; if chartBitmap is null, the no_chart drawable
			// below replaces it.
			imageView.setImageBitmap(chartBitmap);
			imageView.setPadding(10, 0, 10, 0);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showChartRanges();
				}
			});

			float density = getResources().getDisplayMetrics().density;

			// The scale is density × 1.2 on large screens and density × 0.95 otherwise. At density
			// 2.0 on a phone this gives 1.9, so a 300×180 chart becomes about 570×342 px.
			float scaleFactor = 1F * density;

			if (isLargeScreen) {
				scaleFactor *= 1.2F;
				imageView.setPadding(10, 20, 10, 10);
			} else {
				scaleFactor *= 0.95F;
			}

			if (chartBitmap != null) {
				if (scaleFactor != 1) {
					int width = chartBitmap.getWidth();
					int height = chartBitmap.getHeight();
					Matrix mtx = new Matrix();
					mtx.postScale(scaleFactor, scaleFactor);
					imageView.setImageMatrix(mtx);
					// createBitmap with the matrix and filtering produces the scaled copy that is
					// actually displayed.
					imageView.setImageBitmap(Bitmap.createBitmap(chartBitmap, 0, 0, width, height, mtx, true));
				}
			} else {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_chart));
			}
			linearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* End chart details */

		/* Quote details */
		LinearLayout layout1 = QuoteDetailsPortfolio.addPriceRow(context, linearLayout, symbol, quoteMaps);

		// fillQuoteFields copies the parsed row into the map stored for this symbol in quoteMaps;
		// that map is later handed to QuoteKeyStats.
		QuoteDetailsPortfolio.fillQuoteFields(data, quoteMaps.get(symbol));

		LinearLayout linearLayout1 = new LinearLayout(this);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		linearLayout1.setPadding(0, 3, 0, 0);
		if (isLargeScreen) {
			linearLayout1.setPadding(10, 10, 10, 10);
		}
		linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);

		// The rows below read indices up to 24, so shorter rows return with only the price row. In
		// that case quoteLine and rangeByCode are not updated for this symbol.
		if (data.length < 25)
			return layout1;

		// The change colour is red when the change text starts with "-", the accent colour when it
		// parses above zero, and white otherwise, so "-1.25" is red, "0.80" is accent and "0.00"
		// is white.
		int color = Color.WHITE;
		if (data[3].startsWith("-")) {
			color = Color.RED;
		}
		if (QuoteUtils.parseDoubleSafe(data[3]) > 0) {
			color = StockQuote.accentColor;
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		int widthInDp = (int) dpWidth;

		if (data.length < 4)
			return layout1;

		// The "%" is stripped so the percent can be formatted as a number, and it is appended
		// again after formatting. A value of "0.75%" is formatted from "0.75".
		data[4] = data[4].replace("%", "");

		String change = QuoteUtils.toCurrencyPlain(data[3]) + " (" + QuoteUtils.toCurrencyPlain(data[4]) + "%)";

		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Last Trade ", data[2], "Range ", data[18], Color.WHITE);
		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Time(EST) ", data[14], "52wk ", data[9], Color.WHITE);
		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Change ", change, "1y Target Est ", data[19],color);
		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Prev Close ", data[17], "Market Cap ", data[10],Color.WHITE);
		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Open ", data[6], "PE ", data[11], Color.WHITE);

		// The percent sign is left off when the yield field is "N/A", so the row shows "(N/A)"
		// rather than "(N/A%)".
		String personPer = "%";

		if ("N/A".equalsIgnoreCase(data[13])) {
			personPer = "";
		}

		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Ask/Bid ", QuoteUtils.cleanString(data[22]) + "/" + QuoteUtils.cleanString(data[23]), "Div & Yield ", data[12] + " (" + data[13] + personPer + ")", Color.WHITE);
		// The volume cell joins the formatted volume with QuoteUtils.afterHoursPercent computed
		// from indices 5, 20 and 16.
		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Volume ", QuoteUtils.formatVolume(data[5])+QuoteUtils.afterHoursPercent(data[5], data[20], data[16]), "Ex-Div Date  ", data[24], Color.WHITE);
		QuoteDetailsPortfolio.addQuoteRow(context, linearLayout1, "Avg Vol (3m) ", QuoteUtils.formatVolume(data[20]), "EPS ", data[21], Color.WHITE);

		layout1.addView(linearLayout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// This summary line is forwarded to the news, options and historic prices screens.
		quoteLine = symbol + " " + data[2] + " " + change;

		/* End quote details */

		String range = data[18].replace(",", "");
		range = range.replace("-", ",");
		data[17] = data[17].replace(",", "");

		rangeByCode.put(symbol,range+","+data[17]);
		return layout1;
	}

	/**
	 * The raw quote text and a one-element symbols array go along so the historic screen can reuse
	 * the loaded quote.
	 */
	private void openHistoricPrices() {
		Intent intent = new Intent(this, HistoricPriceNew.class);

		Bundle extras = new Bundle();
		extras.putString("symbol", symbol);
		extras.putString("market", market);
		extras.putString("quote", quoteLine);
		extras.putString("allQuotes", allQuotes);
		extras.putStringArray("symbols", new String[]{symbol});

		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Only the group title is passed, so the home screen opens that group.
	 */
	private void openStockHome() {
		Intent intent = new Intent(this, StockQuote.class);

		Bundle extras = new Bundle();
		extras.putString("title", title);
		intent.putExtras(extras);
		startActivity(intent);
	}

	private void openCharts() {
		Intent intent = new Intent(this, ChartTab.class);
		Bundle extras = new Bundle();
		extras.putString("symbol", symbol);
		extras.putString("market", market);
		extras.putString("fund", fundFlag);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Same extras as openCharts, plus a range code taken from the chart range dialog.
	 */
	private void openChartsRange(String chartType) {
		Intent intent = new Intent(this, ChartTab.class);
		Bundle extras = new Bundle();
		extras.putString("symbol", symbol);
		extras.putString("market", market);
		extras.putString("fund", fundFlag);
		extras.putString("range", chartType);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	/**
	 * companyName and quoteLine come from the last successful build, so they may be empty if no
	 * quote has been shown yet.
	 */
	private void openNews(String newsTab) {
		Intent intent = new Intent(this, CompanyNewsTabs.class);

		Bundle extras = new Bundle();
		extras.putString("newsType", newsTab);
		extras.putString("symbol", symbol);
		extras.putString("market", market);
		extras.putString("companyName", companyName);
		extras.putString("quote", quoteLine);
		intent.putExtras(extras);
		startActivity(intent);
	}

	private void openOptions() {
		Intent intent = new Intent(this, OptionChainTab.class);

		Bundle extras = new Bundle();
		extras.putString("quote", quoteLine);
		extras.putString("symbol", symbol);
		extras.putString("market", market);

		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Each call shows a new cancellable dialog; cancelling hides it, but the loader thread keeps
	 * running and still rebuilds the view. Loading happens off the main thread, and the view is
	 * rebuilt only through the handler post.
	 */
	public void refresh() {
		progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
		new Thread() {
			public void run() {
				loadQuote();
				handler.post(refreshRunnable);
			}
		}.start();
	}

	/**
	 * Runs on the main thread after loadQuote finishes, whether or not the load succeeded.
	 */
	final Runnable refreshRunnable = new Runnable() {
		public void run() {
			buildQuoteView();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Builds one "name@url" entry per ThemeHelper source, using the same index for the name and
	 * the URL builder, and shows them in WebsiteTab titled with the symbol.
	 */
	public void openLinks() {
		String[] listOfQuotes = new String[ThemeHelper.sourceNames.length];

		for (int i = 0; i < ThemeHelper.sourceNames.length; i++) {
			String url = ThemeHelper.buildQuoteUrl(symbol, market, i);
			listOfQuotes[i] = ThemeHelper.sourceNames[i]+"@"+url;
		}

		Intent intent = new Intent(this, WebsiteTab.class);

		Bundle extras = new Bundle();
		extras.putString("title", symbol);
		extras.putStringArray("defaultItems", listOfQuotes);
		intent.putExtras(extras);
		startActivity(intent);
	}

	public void showChartRanges() {
		new android.os.Handler().post(new Runnable() {
			public void run() {

				// The dialog position maps to a range code passed to openChartsRange: 0 gives
				// "1d", 3 gives "3m" and 7 gives "5y".
				final String[] folders = new String[] { "1 Day", "5 Days","1 Month","3 Month","6 Month","1 Year","2 Years","5 Years"};

				new AlertDialog.Builder(QuoteDetailsOld.this).setTitle("More Charts").setItems(folders, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						switch(whichButton) {
						case 0:openChartsRange("1d");break;
						case 1:openChartsRange("5d");break;
						case 2:openChartsRange("1m");break;
						case 3:openChartsRange("3m");break;
						case 4:openChartsRange("6m");break;
						case 5:openChartsRange("1y");break;
						case 6:openChartsRange("2y");break;
						case 7:openChartsRange("5y");break;
						}
					}
				}).show();
			}
		});
	}

	public void showMoreInfo() {
		new android.os.Handler().post(new Runnable() {
			public void run() {
				// quoteLinks holds name;url pairs. The names become the dialog entries, and the
				// chosen name is looked up again to get its URL.
				String[] folders = QuoteUtils.firstPartOfEach(StockConstants.quoteLinks, ";");

				new AlertDialog.Builder(QuoteDetailsOld.this).setTitle("More Info").setItems(folders, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Map<String, String> tempMap = QuoteUtils.splitToMap(StockConstants.quoteLinks, ";");
						String url = tempMap.get(folders[whichButton]);

						// "IBM" in the URL is replaced by the current symbol, taken literally.
						url = url.replace("IBM", symbol);

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// NEW_TASK is set and the intent is limited to the browser package named
						// in setPackage; when that package is absent, the catch below opens the
						// page in WebViewActivity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setPackage("com.android.chrome");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// Chrome not installed: open the page in the in-app web view
							intent = new Intent(context, WebViewActivity.class);
							Bundle extras = new Bundle();
							extras.putString("url", url);
							extras.putBoolean("desktop",false);
							intent.putExtras(extras);
							startActivity(intent);
						}
					}
				}).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items with ids from 10 to 29 use their title as a key into quoteLinks and append the
		// symbol and the title with spaces turned into "+". With title "Price Target" and symbol
		// "AAPL", the URL ends "AAPL+Price+Target". Such items then continue into the switch below
		// and reach the default branch.
		if (item.getItemId() >= 10 && item.getItemId() <= 29) {
			title = item.getTitle().toString().trim();

			Map<String, String> tempMap = QuoteUtils.splitToMap(StockConstants.quoteLinks, ";");
			String tempString = tempMap.get(title);

			tempString += symbol + "+" + title.replace(" ", "+");

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tempString)));
		}

		switch (item.getItemId()) {
		// android.R.id.home is the action-bar up arrow, while R.id.home is this app's own menu
		// entry that opens the group's home screen.
		case android.R.id.home:
			onBackPressed();
			return true;
		
		case R.id.home: {
			openStockHome();
			return true;
		}
		case R.id.refresh: {
			refresh();
			return true;
		}
		// rangeByCode has no entry for a symbol whose quote row had fewer than 25 fields, so the
		// calculators can receive null for "value".
		case R.id.pivot: {
			Intent intent = new Intent(this, PivotPointCalculator.class);
			Bundle extras = new Bundle();
			extras.putString("symbol", symbol);
			extras.putString("value", rangeByCode.get(symbol));
			intent.putExtras(extras);
			startActivity(intent);
			return true;
		}
		case R.id.fibonacci: {
			Intent intent = new Intent(this, FibonacciCalculator.class);
			Bundle extras = new Bundle();
			extras.putString("symbol", symbol);
			extras.putString("value", rangeByCode.get(symbol));
			intent.putExtras(extras);
			startActivity(intent);
			return true;
		}
		case R.id.dividend: {
			Intent intent = new Intent(this, DividendDistributionTab.class);
			Bundle extras = new Bundle();
			extras.putString("symbol", symbol);
			intent.putExtras(extras);
			startActivity(intent);
			return true;
		}
		case R.id.performance: {
			// The quote map is handed over through a static field set before the activity starts,
			// not through the intent extras.
			QuoteKeyStats.quoteData = quoteMaps.get(symbol);
			Intent intent = new Intent(this, QuoteKeyStats.class);
			Bundle extras = new Bundle();
			extras.putString("symbol", symbol);
			extras.putString("market", market);
			extras.putString("title", title);
			intent.putExtras(extras);
			startActivity(intent);
			return true;
		}
		case R.id.event: {
			String[] symbols = new String[] { symbol };

			Intent intent = new Intent(this, QuoteEvents.class);
			Bundle extras = new Bundle();
			extras.putString("symbol", symbol);
			extras.putStringArray("symbols", symbols);
			extras.putString("market", market);
			extras.putString("title", title);
			intent.putExtras(extras);
			startActivity(intent);
			return true;
		}
		case R.id.earning_date: {
			Intent intent = new Intent(this, CalendarEarningsNew.class);
			Bundle extras = new Bundle();
			extras.putString("symbol", symbol);
			intent.putExtras(extras);
			startActivity(intent);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
