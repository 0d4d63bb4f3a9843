/*
 * Shows a swipeable page of quote details for each symbol in a portfolio, with menu and button
 * actions that open other screens for the visible symbol. init() reads intent extras and
 * preferences, parses the CSV quotes, picks the symbol list and wires the pager, tabs and toolbar.
 * Each QuoteFragment loads its chart bitmap on a worker thread and then builds its rows and
 * buttons on the main thread. Meanwhile QuoteLoadTask fetches a summary map, draws the price strip
 * and merges fresh values into the row before redrawing it. Static fields carry the shared
 * symbols, rows and caches between the activity, adapter and fragments.
 */
package com.android.stock;

import android.app.AlertDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity whose pager holds one QuoteFragment per portfolio symbol. Most state is static so the
 * nested adapter, the fragments and the static row helpers can read it without an activity
 * reference. init() clears quoteMaps and reassigns the rest each time it runs.
 */
public class QuoteDetailsPortfolio extends AppCompatActivity {

    /**
     * Symbol from the launching intent. init() uses it to pick the first page. The link menu items
     * and the info screen also use it as is, not the symbol of the page currently shown.
     */
    private static String symbol = "";
    /**
     * Shared symbol array behind every tab. Tab titles, fragments and menu actions index it by
     * page position, and the fragment's Quote button overwrites single entries in place.
     */
    private static String[] symbols;
    /**
     * Market code forwarded to most launched screens; init() defaults it to US when the intent has
     * none.
     */
    private static String market = "";
    /**
     * Portfolio title, used as the prefix of the preference keys read in init(). Choosing a link
     * menu item with an id from 10 to 29 overwrites it with that item's title.
     */
    private static String title = "";
    /**
     * Fixed-size list view over symbols, used in init() to find the page of the intent's symbol.
     */
    private List<String> symbolList;
    static QuoteTabsAdapter tabsAdapter;
    /**
     * Page count returned by the adapter; init() sets it to the number of symbols.
     */
    static int tabCount = 1;
    /**
     * Kept static so fragments can read the visible page through getCurrentItem() when their
     * buttons act on the current symbol.
     */
    static ViewPager viewPager;
    /**
     * True for large and extra-large screen layouts; enlarges text, padding, button widths and the
     * chart scale.
     */
    static boolean isLargeScreen;
    /**
     * Parsed CSV rows after the index rows are dropped; row i belongs to page i. Rows read by
     * fillQuoteRows need fields 0 to 24: 0 is the symbol, 1 the company name, and the rest the
     * values that fillQuoteFields writes by key.
     */
    static List<String[]> quotes;
    /**
     * Per symbol, the "low , high,previous close" text built in fillQuoteRows and passed as the
     * value extra to the pivot and Fibonacci calculators.
     */
    static Map<String, String> quoteValues = new HashMap<String, String>();
    /**
     * Company name per symbol, filled from column 1 of each row in buildButtons; read for the
     * action bar title and the dividend calculator.
     */
    static Map<String, String> companyNames = new HashMap<String, String>();
    /**
     * Public so other screens can read it; init() loads it from the CHART_TYPE preference, with
     * Mountain as the default.
     */
    public static String chartType = "Mountain";
    /**
     * Cache of summary maps by symbol, filled by addPriceRow and QuoteLoadTask and cleared at the
     * start of init(). An empty map stays cached and is not fetched again until the next init(),
     * while a null entry is fetched again on the next lookup.
     */
    static Map<String, Map<String, String>> quoteMaps = new HashMap<String, Map<String, String>>();

    /**
     * Reads extras and preferences, parses the quotes, decides the symbol list and wires pager,
     * tabs and toolbar. onCreate runs it after setContentView because it looks up views there. The
     * refresh menu item runs it again, which builds a new adapter and so recreates every page.
     */
    private void init() {
        // Clearing the cache makes every page fetch a fresh summary after a refresh.
        quoteMaps.clear();

        title = getIntent().getStringExtra("title");
        symbol = getIntent().getStringExtra("symbol");
        market = getIntent().getStringExtra("market");
        if (market == null) {
            market = "US";
        }
        // When isNewHomepage is true the drop loop below is skipped and the leading rows stay.
        boolean isNewHomepage = getIntent().getBooleanExtra("isNewHomepage", false);

        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES",
                Context.MODE_PRIVATE);
        chartType = prefs.getString("CHART_TYPE", "Mountain");

        // allQuotes is the CSV text of every row; the gain/loss and historic price screens receive
        // it unchanged.
        String csvQuotes = getIntent().getStringExtra("allQuotes");
        quotes = QuoteUtils.parseCsvQuotes(csvQuotes, market);

        // Drop the market index rows at the head of the quote list
        String marketIndexStr = prefs.getString(title + "_MARKET_INDEX", "DOW,NASDAQ,S&P 500");
        // One row is removed per configured index name. With the default "DOW,NASDAQ,S&P 500" the
        // split gives three names, so rows 0 to 2 are dropped and the first symbol row moves to
        // index 0, lining up with page 0. A stored empty string skips the loop, even though
        // splitting it yields one element.
        String[] marketIndex = marketIndexStr.trim().split(",");
        for (int i = 0; i < marketIndex.length && !"".equals(marketIndexStr) && !isNewHomepage; i++) {
            quotes.remove(0);
        }
        // A list saved for this portfolio under "<title>_symbols" takes precedence over the
        // intent's titles.
        String key = title + "_symbols";
        String storedSymbols = prefs.getString(key, null);

        if (storedSymbols == null) {
            // Without a saved list, the intent's titles are joined into one comma string so both
            // sources go through the same split below.
            symbols = getIntent().getStringArrayExtra("titles");
            storedSymbols = QuoteUtils.joinTrimmed(symbols, ",");

            String fromWidget = getIntent().getStringExtra("fromWidget");
            // From a widget, the Major Indices portfolio takes its symbols from the text after the
            // colon in the first symbolGroups entry; for an entry shaped like "Name:A,B" that is
            // "A,B".
            if ("Major Indices".equals(title)
                    && "YES".equalsIgnoreCase(fromWidget)) {
                storedSymbols = StockConstants.symbolGroups[0].split(":")[1];
                symbols = storedSymbols.split(",");
            }
        }

        // Fallback list so the pager still gets pages when nothing usable was saved or passed.
        if (storedSymbols == null || "".equals(storedSymbols)) {
            storedSymbols = "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM";
        }

        // The page count equals the number of comma-separated entries: "A,B,C" gives three tabs.
        symbols = storedSymbols.split(",");
        tabCount = symbols.length;

        symbolList = Arrays.asList(symbols);
        // A new adapter on each run. Its getItemPosition returns POSITION_NONE, so the pages are
        // built fresh rather than reusing old fragments.
        tabsAdapter = new QuoteTabsAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(tabsAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes each tab label from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        topToolBar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Opens on the page of the intent's symbol; when that symbol is not in the list, the pager
        // keeps its default page.
        int pos = symbolList.indexOf(symbol);
        if (pos != -1) {
            viewPager.setCurrentItem(pos);
        }

        // Masks screenLayout down to its size bits and accepts either the LARGE or the XLARGE size
        // class.
        isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Static accessors let the fragments and helpers read the shared state without holding the
     * activity.
     */
    static String getMarket() {
        return market;
    }

    static String[] getSymbols() {
        return symbols;
    }

    static String getPortfolioTitle() {
        return title;
    }

    /**
     * Inflates one quote_detail_row and adds its topLayout to quoteLayout, with label1 to label4
     * set into text11 to text14 in order. Any color other than white is applied in bold to label2
     * alone; this is how the change value gets its sign color.
     */
    public static void addQuoteRow(Context context, LinearLayout quoteLayout,
                                   String label1, String label2, String label3, String label4, int color) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.quote_detail_row, null);
        LinearLayout topLayout = (LinearLayout) layout.findViewById(R.id.topLayout);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView11 = (TextView) layout.findViewById(R.id.text11);
        TextView textView12 = (TextView) layout.findViewById(R.id.text12);
        TextView textView13 = (TextView) layout.findViewById(R.id.text13);
        TextView textView14 = (TextView) layout.findViewById(R.id.text14);

        textView11.setText(label1);
        textView12.setText(label2);
        textView13.setText(label3);
        textView14.setText(label4);

        if (color != Color.WHITE) {
            textView12.setTextColor(color);
            textView12.setTypeface(Typeface.DEFAULT_BOLD);
        }

        quoteLayout.addView(topLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Appends a one-line price strip for symbol to quoteLayout and returns quoteLayout. The
     * summary comes from quoteMaps or, on a miss, from YahooQuoteFetcher on the calling thread,
     * and is cached under the symbol even when null or empty. Any exception is printed and the
     * layout is returned as it stands, possibly without the strip.
     */
    public static LinearLayout addPriceRow(Context context, LinearLayout quoteLayout,
                                           String symbol, Map<String, Map<String, String>> quoteMaps) {
        try {
            String quoteTime = "";
            Map<String, String> quoteMap = quoteMaps.get(symbol);
            if (quoteMap == null) {
                quoteMap = YahooQuoteFetcher.fetchQuoteSummary(symbol);
                quoteMaps.put(symbol, quoteMap);
            }
            String quotePrice = "";
            String quoteChange = "";
            // The label names the session the price belongs to; the blocks below switch it when an
            // extended-hours price exists.
            String quoteTimeLabel = "Real-time: ";
            if (quoteMap != null && quoteMap.size() > 0) {
                // Regular session first: the change, followed by the percent in parentheses when
                // present. For example, a percent of -0.8 appends " (-0.8%) " to the change text.
                // The price is set after that.
                quoteChange = QuoteUtils.toCurrencyPlain(quoteMap.get("priceChange"));
                if (quoteMap.get("priceChangePercent") != null) {
                    quoteChange += " (" + quoteMap.get("priceChangePercent") + "%) ";
                }
                quotePrice = QuoteUtils.toCurrencyPlain(quoteMap.get("price"));
                quoteTime = quoteMap.get("quoteTime");
                // quoteTime arrives as a UTC timestamp in the ISO pattern given; with an exchange
                // time zone it is rewritten in that zone using the short "MMM dd hh:mma" pattern.
                if(quoteMap.get("exchangeTimezone") != null) {
                    quoteTime = QuoteUtils.convertTimeZone("UTC", quoteMap.get("exchangeTimezone"),
                            "yyyy-MM-dd'T'HH:mm:ss'Z'", "MMM dd hh:mma", quoteTime);
                }
                // After-hours values replace the regular ones only when the flag equals "true" in
                // any case and an after-hours price exists. The time stays the regular quote time
                // when no after-hours time is given.
                if("true".equalsIgnoreCase(quoteMap.get("isAfterHours")) && quoteMap.get("afterHoursPrice") != null) {
                    quoteChange = QuoteUtils.toCurrencyPlain(quoteMap.get("afterHoursPriceChange"));
                    if (quoteMap.get("afterHoursPriceChangePercent") != null) {
                        quoteChange += " (" + quoteMap.get("afterHoursPriceChangePercent") + "%) ";
                    }
                    quotePrice = QuoteUtils.toCurrencyPlain(quoteMap.get("afterHoursPrice"));
                    quoteTimeLabel = "After hrs: ";
                    if(quoteMap.get("afterHoursQuoteTime") != null) {
                        quoteTime = quoteMap.get("afterHoursQuoteTime");
                    }
                    if(quoteMap.get("exchangeTimezone") != null) {
                        quoteTime = QuoteUtils.convertTimeZone("UTC", quoteMap.get("exchangeTimezone"),
                                "yyyy-MM-dd'T'HH:mm:ss'Z'", "MMM dd hh:mma", quoteTime);
                    }
                }
                // The pre-market block reads the same afterHours fields under its own flag. It
                // runs after the after-hours block, so if both flags are true the label ends up as
                // Pre-market.
                if("true".equalsIgnoreCase(quoteMap.get("isPreMarket")) && quoteMap.get("afterHoursPrice") != null) {
                    quoteChange = QuoteUtils.toCurrencyPlain(quoteMap.get("afterHoursPriceChange"));
                    if (quoteMap.get("afterHoursPriceChangePercent") != null) {
                        quoteChange += " (" + quoteMap.get("afterHoursPriceChangePercent") + "%) ";
                    }
                    quotePrice = QuoteUtils.toCurrencyPlain(quoteMap.get("afterHoursPrice"));
                    quoteTimeLabel = "Pre-market: ";
                    if(quoteMap.get("afterHoursQuoteTime") != null) {
                        quoteTime = quoteMap.get("afterHoursQuoteTime");
                    }
                    if(quoteMap.get("exchangeTimezone") != null) {
                        quoteTime = QuoteUtils.convertTimeZone("UTC", quoteMap.get("exchangeTimezone"),
                                "yyyy-MM-dd'T'HH:mm:ss'Z'", "MMM dd hh:mma", quoteTime);
                    }
                }
            }

            // The strip holds a label, a bold price, a colored change and a single-line time,
            // centered. Each text size grows by 4 on large screens, for example 12 to 16 for the
            // label.
            LinearLayout realTimeLayout = new LinearLayout(context);
            realTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
            realTimeLayout.setPadding(0, 0, 0, 4);
            if (isLargeScreen) {
                realTimeLayout.setPadding(5,5,5,5);
            }
            realTimeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView text1 = new TextView(context);
            text1.setText(quoteTimeLabel);
            text1.setTextSize(12);
            if (isLargeScreen) {
                text1.setTextSize(16);
            }
            TextView text2 = new TextView(context);
            text2.setText(quotePrice);
            text2.setTextSize(16);
            if (isLargeScreen) {
                text2.setTextSize(20);
            }
            text2.setTypeface(Typeface.DEFAULT_BOLD);
            int color = Color.WHITE;
            // A leading minus picks red. Anything else, including an empty change, takes the
            // accent color, so the initial white is always replaced.
            if (quoteChange.startsWith("-")) {
                color = Color.RED;
            } else {
                color = StockQuote.accentColor;
            }
            TextView text3 = new TextView(context);
            text3.setText(" " + quoteChange);
            text3.setTextColor(color);
            text3.setTextSize(14);
            if (isLargeScreen) {
                text3.setTextSize(18);
            }
            text3.setTypeface(Typeface.DEFAULT_BOLD);
            TextView text4 = new TextView(context);
            text4.setText(quoteTime);
            text4.setTextSize(12);
            if (isLargeScreen) {
                text4.setTextSize(16);
            }
            text4.setSingleLine(true);

            realTimeLayout.addView(text1);
            realTimeLayout.addView(text2);
            realTimeLayout.addView(text3);
            realTimeLayout.addView(text4);
            // The strip is still added to the layout, but it is GONE unless both price and change
            // were produced, so an empty fetch shows no blank row.
            if(!"".equals(quotePrice) && !"".equals(quoteChange)) {
                realTimeLayout.setVisibility(View.VISIBLE);
            } else {
                realTimeLayout.setVisibility(View.GONE);
            }
            quoteLayout.addView(realTimeLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quoteLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pager adapter over the static symbol array. Each page is a QuoteFragment built from its
     * index, and the page count comes from tabCount.
     */
    public static class QuoteTabsAdapter extends FragmentStatePagerAdapter {
        public QuoteTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index is passed; the fragment looks up its symbol and row in the static
            // state when its view is created.
            return QuoteFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array if the count and the array length
            // disagree; with five symbols, position 5 would show the first symbol's title. Titles
            // are upper-cased, so "aapl" shows as AAPL.
            return getSymbols()[position % getSymbols().length].toUpperCase();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView. init() runs afterwards because it looks up
        // the pager, tabs and toolbar in that layout.
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Inflates the detail menu and forces the links and info items to be visible.
        inflater.inflate(R.menu.quote_detail_menu, menu);
        menu.findItem(R.id.links).setVisible(true);
        menu.findItem(R.id.info).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For a link item, the item title is the key into the name-to-URL map built from
        // quoteLinks. For example, a title "Key Stats" with symbol AAPL gives the mapped prefix
        // followed by "AAPL+Key+Stats". The static title is replaced as well, and the switch below
        // still runs; it reaches default unless the id matches a case.
        if(item.getItemId() >= 10 && item.getItemId() <= 29) {
            title = item.getTitle().toString().trim();
            Map<String, String> quoteLinksMap = QuoteUtils.splitToMap(StockConstants.quoteLinks, ";");
            String url = quoteLinksMap.get(title) + symbol + "+" + title.replace(" ", "+");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        switch (item.getItemId()) {
            case R.id.event:
                Intent eIntent = new Intent(this, QuoteEvents.class);
                Bundle eBundle = new Bundle();
                eBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                eBundle.putStringArray("symbols", getSymbols());
                eBundle.putString("market", market);
                eBundle.putString("title", title);
                eIntent.putExtras(eBundle);
                startActivity(eIntent);
                return true;
            case R.id.performance:
                // Key stats receive the cached summary through a static field; it is null when no
                // page has fetched this symbol yet.
                QuoteKeyStats.quoteData = quoteMaps.get(getSymbols()[viewPager.getCurrentItem()]);
                Intent pIntent = new Intent(this, QuoteKeyStats.class);
                Bundle pBundle = new Bundle();
                pBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                pBundle.putStringArray("symbols", getSymbols());
                pBundle.putString("market", market);
                pBundle.putString("title", title);
                pIntent.putExtras(pBundle);
                startActivity(pIntent);
                return true;
            case R.id.pivot:
                Intent pointIntent = new Intent(this, PivotPointCalculator.class);
                Bundle ppBundle = new Bundle();
                ppBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                // The calculators receive the range-and-close text that fillQuoteRows stored; it
                // is null until that page has drawn its rows.
                ppBundle.putString("value", quoteValues.get(getSymbols()[viewPager.getCurrentItem()]));
                pointIntent.putExtras(ppBundle);
                startActivity(pointIntent);
                return true;
            case R.id.fibonacci:
                Intent fibIntent = new Intent(this, FibonacciCalculator.class);
                Bundle fibBundle = new Bundle();
                fibBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                fibBundle.putString("value", quoteValues.get(getSymbols()[viewPager.getCurrentItem()]));
                fibIntent.putExtras(fibBundle);
                startActivity(fibIntent);
                return true;
            case R.id.dividend:
                Intent dividendIntent = new Intent(this, DividendDistributionTab.class);
                Bundle dividendBundle = new Bundle();
                dividendBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                dividendIntent.putExtras(dividendBundle);
                startActivity(dividendIntent);
                return true;
            case R.id.earning_date:
                Intent earningIntent = new Intent(this, CalendarEarningsNew.class);
                Bundle earningBundle = new Bundle();
                earningBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                earningIntent.putExtras(earningBundle);
                startActivity(earningIntent);
                return true;
            case R.id.divCalc:
                Intent divCalcIntent = new Intent(this, StockDividendCalculator.class);
                Bundle divCalcBundle = new Bundle();
                divCalcBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                divCalcBundle.putString("name", companyNames.get(getSymbols()[viewPager.getCurrentItem()]));
                divCalcBundle.putString("title", title);
                // The price comes from the cached summary when one exists; a missing map gives a
                // null price extra.
                divCalcBundle.putString("price", quoteMaps.get(getSymbols()[viewPager.getCurrentItem()]) != null
                        ? quoteMaps.get(getSymbols()[viewPager.getCurrentItem()]).get("price") : null);
                divCalcBundle.putString("fromWhere", "QuoteDetails");
                divCalcIntent.putExtras(divCalcBundle);
                startActivity(divCalcIntent);
                return true;
            case R.id.home:
                openHome();
                return true;
            case R.id.links:
                // Builds one "name@url" entry per source name, with each URL built by index for
                // the current symbol and market, for the website tab screen.
                String[] tabNames = ThemeHelper.sourceNames;
                String[] defaultItems = new String[tabNames.length];
                String currentSymbol = getSymbols()[viewPager.getCurrentItem()];
                for(int i = 0; i < tabNames.length; i++) {
                    String url = ThemeHelper.buildQuoteUrl(currentSymbol, market, i);
                    defaultItems[i] = ThemeHelper.sourceNames[i] + "@" + url;
                }
                Intent linksIntent = new Intent(this, WebsiteTab.class);
                Bundle linksBundle = new Bundle();
                linksBundle.putString("title", currentSymbol);
                linksBundle.putStringArray("defaultItems", defaultItems);
                linksIntent.putExtras(linksBundle);
                startActivity(linksIntent);
                return true;
            case R.id.refresh:
                // init() resets the pager and the adapter, so the current index is saved first and
                // restored afterwards. Without this, the pager would return to the intent's symbol
                // page.
                int currentItem = viewPager.getCurrentItem();
                init();
                viewPager.setCurrentItem(currentItem);
                return true;
            case R.id.info:
                // Reads the HTML asset as text and passes it, with the intent symbol and the
                // symbol array, to the web widget screen.
                String html = QuoteUtils.readAsset(this, "tradingview_more_info.html");
                Intent infoIntent = new Intent(this, WebWidgetTab.class);
                Bundle infoBundle = new Bundle();
                infoBundle.putString("html", html);
                infoBundle.putString("title", symbol);
                infoBundle.putStringArray("titles", symbols);
                infoIntent.putExtras(infoBundle);
                startActivity(infoIntent);
                return true;
            case android.R.id.home:
                // The toolbar's up arrow acts like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the main quote screen for the same portfolio title.
     */
    private void openHome() {
        Intent detailIntent = new Intent(this, StockQuote.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }

    /**
     * One page per symbol. Creating its view starts two paths. refreshQuote loads the chart bitmap
     * on a worker thread and then builds the buttons, rows and chart on the handler's thread.
     * QuoteLoadTask fetches the summary, draws the price strip and redraws the rows with the
     * merged values.
     */
    public static class QuoteFragment extends Fragment {

        /**
         * Index of this page in symbols and quotes, taken from the num argument.
         */
        int position;

        /**
         * "<symbol> <price> <change>" text set by fillQuoteRows and passed to the news, gain/loss,
         * historic price and option screens; it is empty until the rows are drawn.
         */
        private String quoteText = "";
        /**
         * Stays "NO" within this class and is forwarded unchanged to the chart screen.
         */
        private String fund = "NO";
        private String companyName = "";
        /**
         * Written on the worker thread by loadChartBitmap and read by showChart after the post;
         * null selects the web chart instead of an image.
         */
        private Bitmap chartBitmap;
        View rootView;

        /**
         * Bound to the looper of the thread that creates the fragment, so refreshRunnable runs
         * there and not on the worker thread.
         */
        final Handler handler = new Handler();
        final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs after the bitmap load. Exceptions are printed rather than thrown, so one
                // failing page keeps its view.
                try {
                    buildButtons();
                    showChart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * The index is stored as the num argument so it is still available when the fragment is
         * recreated from saved state.
         */
        static QuoteFragment newInstance(int num) {
            QuoteFragment f = new QuoteFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the index falls back to 1.
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            try {
                // Every page in the pager can receive this callback, so the title uses the visible
                // page's index rather than this fragment's: the company name when known, otherwise
                // the symbol.
                if(companyNames.get(getSymbols()[viewPager.getCurrentItem()]) != null) {
                    ((QuoteDetailsPortfolio) getActivity()).getSupportActionBar()
                            .setTitle(companyNames.get(getSymbols()[viewPager.getCurrentItem()]));
                } else {
                    ((QuoteDetailsPortfolio) getActivity()).getSupportActionBar()
                            .setTitle(getSymbols()[viewPager.getCurrentItem()]);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 final Bundle savedInstanceState) {
            // refreshQuote and QuoteLoadTask both write into rootView, so it is assigned before
            // either starts. setHasOptionsMenu makes onCreateOptionsMenu above run for this page.
            rootView = inflater.inflate(R.layout.quote_details_fragment, container, false);
            try {
                refreshQuote();
                new QuoteLoadTask(rootView, getSymbols()[position]).execute(getActivity());
            } catch(Exception e){
                e.printStackTrace();
            }
            setHasOptionsMenu(true);
            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Puts one fixed entry into the outgoing state before the superclass saves its own.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }

        /**
         * Worker-thread step. It passes the market-normalized symbol through stripSuffixFromEach
         * with "@" and asks ThemeHelper for the chart image, but only when this page has a parsed
         * row. An exception leaves chartBitmap as it was.
         */
        private void loadChartBitmap() {
            try {
                String symbol = QuoteUtils.stripSuffixFromEach(
                        QuoteUtils.normalizeSymbols(getSymbols()[position], getMarket()), "@");
                if(position < quotes.size()) {
                    String[] quote = quotes.get(position);
                    chartBitmap = ThemeHelper.getChartBitmap(symbol, isLargeScreen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the page body: a symbol entry row, the detail rows, two rows of three action
         * buttons, and a banner. It returns early when quotes is empty or this page's row has
         * fewer than two fields, which leaves only what QuoteLoadTask adds.
         */
        private void buildButtons() {
            try {
                LinearLayout buttonLayout =
                        (LinearLayout) rootView.findViewById(R.id.buttonLayout);

                if(quotes == null || quotes.size() == 0) {
                    return;
                }

                float density = getResources().getDisplayMetrics().density;
                String[] quote = quotes.get(position);

                if(quote == null || quote.length < 2) {
                    return;
                }

                companyName = quote[1];
                // The name is stored under the row's own symbol column, so a later lookup by a
                // symbols entry matches only when both spell the symbol the same way.
                companyNames.put(quote[0], companyName);
                // The entry field is 175 dp wide, converted with the display density; at density 2
                // that is 350 pixels.
                int width = 175;
                final EditText editText = new EditText(getActivity());
                editText.setHint(quote[0]);
                editText.setTypeface(Typeface.DEFAULT_BOLD);
                editText.setWidth(Math.round(width * density));

                Button searchButton = new Button(getActivity());
                searchButton.setText("Quote");
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty entry replaces this page's symbol in the shared array,
                        // reloads the chart and buttons, and hides the keyboard. An empty entry
                        // does nothing.
                        String symbol = editText.getText().toString().trim();
                        if (symbol != null && !"".equals(symbol)) {
                            getSymbols()[position] = symbol;
                            refreshQuote();
                            ((InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                        }
                    }
                });

                ImageButton findButton = new ImageButton(getActivity());
                findButton.setImageResource(R.drawable.ic_btn_search);
                findButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup searches the typed text, or the hint (this row's symbol) when
                        // the field is empty.
                        String symbol = editText.getText().toString().trim();
                        if (symbol == null || "".equals(symbol)) {
                            symbol = editText.getHint().toString().trim();
                        }
                        Intent intent = new Intent(getActivity(), SymbolLookup.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getPortfolioTitle());
                        bundle.putString("symbol", symbol);
                        bundle.putString("fromWhere", "QuoteDetails");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                LinearLayout top = new LinearLayout(getActivity());
                top.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                top.setOrientation(LinearLayout.HORIZONTAL);
                top.addView(editText, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                top.addView(searchButton, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                top.addView(findButton, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                buttonLayout.addView(top, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The rows are drawn from the CSV row now; QuoteLoadTask redraws them later after
                // merging fresh values.
                fillQuoteRows(quote);

                // Buttons are 108 dp wide, or 150 dp on large screens; at density 3 that is 324 or
                // 450 pixels.
                int buttonWidth = Math.round(108 * density);
                if (isLargeScreen) {
                    buttonWidth = Math.round(150 * density);
                }

                Button newsButton = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), newsButton);
                newsButton.setText("News");
                newsButton.setWidth(buttonWidth);
                newsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCompanyNews("News Headlines");
                    }
                });

                Button glButton = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), glButton);
                glButton.setText("Gain/Loss");
                glButton.setWidth(buttonWidth);
                glButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent glIntent = new Intent(getActivity(), QuoteGainLossNew.class);
                        Bundle glBundle = new Bundle();
                        // Gain/loss receives the full CSV text together with the visible page
                        // index and the quoteText of this page.
                        glBundle.putString("symbol", getSymbols()[viewPager.getCurrentItem()]);
                        glBundle.putString("allQuotes",
                                getActivity().getIntent().getStringExtra("allQuotes"));
                        glBundle.putInt("position", viewPager.getCurrentItem());
                        glBundle.putString("quote", quoteText);
                        glBundle.putString("title", getPortfolioTitle());
                        glBundle.putString("market", getMarket());
                        glIntent.putExtras(glBundle);
                        startActivity(glIntent);
                    }
                });

                Button hpricesButton = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), hpricesButton);
                hpricesButton.setText("His.Prices");
                hpricesButton.setWidth(buttonWidth);
                hpricesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openHistoricPrices();
                    }
                });

                Button chartButton = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), chartButton);
                chartButton.setText("Charts");
                chartButton.setWidth(buttonWidth);
                chartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChart();
                    }
                });
                chartButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press builds one "SYMBOL@url" entry per portfolio symbol, each
                        // pointing at that symbol's chart page. It then opens the website tab
                        // screen at the visible page's index.
                        int count = getSymbols().length;
                        String[] items = new String[count];
                        String symbol = getSymbols()[viewPager.getCurrentItem()];
                        for(int i = 0; i < items.length; i++) {
                            String url = "https://finance.yahoo.com/chart/" + getSymbols()[i];
                            items[i] = getSymbols()[i] + "@" + url;
                        }
                        Intent linksIntent = new Intent(getActivity(), WebsiteTab.class);
                        Bundle linksBundle = new Bundle();
                        linksBundle.putString("title", symbol);
                        linksBundle.putStringArray("defaultItems", items);
                        linksBundle.putInt("position", viewPager.getCurrentItem());
                        linksIntent.putExtras(linksBundle);
                        startActivity(linksIntent);
                        return true;
                    }
                });

                Button optionsButton = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), optionsButton);
                optionsButton.setText("Options");
                optionsButton.setWidth(buttonWidth);
                optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOptionChain();
                    }
                });

                Button moreButton = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), moreButton);
                moreButton.setText("More Info");
                moreButton.setWidth(buttonWidth);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreInfo();
                    }
                });


                // Shared params for all six buttons: 5-pixel margins, and a fixed 40 dp height
                // except on large screens.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);

                if(!isLargeScreen) {
                    params.height = (int)(40 * density);
                }

                LinearLayout newsLayout = new LinearLayout(getActivity());
                newsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                newsLayout.addView(newsButton, params);
                newsLayout.addView(optionsButton, params);
                newsLayout.addView(chartButton, params);
                buttonLayout.addView(newsLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                LinearLayout payoutLayout = new LinearLayout(getActivity());
                payoutLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                payoutLayout.addView(hpricesButton, params);
                payoutLayout.addView(glButton, params);
                payoutLayout.addView(moreButton, params);
                buttonLayout.addView(payoutLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Even pages show the regular banner, odd pages the Amazon one
                if(viewPager.getCurrentItem() / 2 * 2 == viewPager.getCurrentItem()) {
                    // Integer division decides the branch: index 4 gives 4/2*2 = 4, so it lands
                    // here, while index 3 gives 2 and takes the other branch. The index tested is
                    // the visible page, not this fragment's.
                    AdManager.loadBannerAdWithSize(getActivity(),
                            getString(R.string.ad_unit_id_detail_page), "LARGE_BANNER");
                } else {
                    AmazonCustomEventBanner.loadBanner(getActivity());
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Replaces the detail rows with eight rows built from quote, which must have at least 25
         * fields. As side effects it strips "%" from quote[4] and commas from quote[17] in place,
         * sets quoteText, and stores this symbol's range-and-close text in quoteValues.
         */
        private void fillQuoteRows(String[] quote) {
            LinearLayout quoteLayout = (LinearLayout) rootView.findViewById(R.id.quoteLayout);
            // Earlier rows are removed so the redraw after QuoteLoadTask replaces them instead of
            // adding a second set.
            if (quoteLayout.getChildCount() > 0) {
                quoteLayout.removeAllViews();
            }

            // Change color: a leading minus gives red and a parsed value above zero gives the
            // accent color; anything else, such as "0.00", stays white.
            int color = Color.WHITE;
            if (quote[3].startsWith("-")) {
                color = Color.RED;
            }

            if (QuoteUtils.parseDoubleSafe(quote[3]) > 0) {
                color = StockQuote.accentColor;
            }

            int width = getResources().getDisplayMetrics().widthPixels;

            // The percent sign is removed first so that chng appends it once; a stored "1.5%"
            // would otherwise end up with two signs.
            quote[4] = quote[4].replace("%", "");
            String chng = QuoteUtils.toCurrencyPlain(quote[3]) + " (" +
                    QuoteUtils.toCurrencyPlain(quote[4]) + "%)";

            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Last Trade ", quote[2],
                    "Range ", quote[18], Color.WHITE);
            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Time(EST) ", quote[14],
                    "52wk ", quote[9], Color.WHITE);
            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Change ", chng,
                    "1y Target Est ", quote[19], color);
            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Prev Close ", quote[17],
                    "Market Cap ", quote[10], Color.WHITE);
            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Open ", quote[6],
                    "PE ", quote[11], Color.WHITE);
            String pct = quote[12];
            // The yield is appended only when present: rate "2.40" with yield "1.8" gives "2.40
            // (1.8%)", while an N/A or empty yield leaves the rate alone.
            if (!"N/A".equalsIgnoreCase(quote[13]) && !"".equalsIgnoreCase(quote[13])) {
                pct = quote[12] + " (" + quote[13] + "%)";
            }
            // Column 23 is printed before column 22 to match the Bid/Ask label, following the bid
            // and ask keys used in fillQuoteFields.
            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Bid/Ask ",
                    QuoteUtils.cleanString(quote[23]) + "/" + QuoteUtils.cleanString(quote[22]),
                    "Div/Yield ", pct, Color.WHITE);
            // The volume text is the formatted volume followed by whatever afterHoursPercent
            // derives from the volume, the average volume and column 16.
            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Volume ",
                    QuoteUtils.formatVolume(quote[5]) + QuoteUtils.afterHoursPercent(quote[5], quote[20], quote[16]),
                    "Ex-Div Date  ", quote[24], Color.WHITE);
            QuoteDetailsPortfolio.addQuoteRow(getActivity(), quoteLayout, "Avg Vol (3m) ",
                    QuoteUtils.formatVolume(quote[20]),
                    "EPS ", quote[21], Color.WHITE);

            quoteText = getSymbols()[position] + " " + quote[2] + " " + chng;
            // A day range "1,234.00 - 1,250.00" becomes "1234.00 , 1250.00"; with a previous close
            // of "1,200.00" the stored value is "1234.00 , 1250.00,1200.00".
            String dayRange = quote[18].replace(",", "").replace("-", ",");
            quote[17] = quote[17].replace(",", "");
            QuoteDetailsPortfolio.quoteValues.put(getSymbols()[position], dayRange + "," + quote[17]);
        }

        /**
         * This launcher and the others below pass the visible page's symbol, not this fragment's,
         * after ThemeHelper.stripAtSuffix.
         */
        private void openHistoricPrices() {
            Intent intent = new Intent(getActivity(), HistoricPriceNew.class);
            Bundle bundle = new Bundle();
            bundle.putString("quote", quoteText);
            bundle.putString("symbol", ThemeHelper.stripAtSuffix(getSymbols()[viewPager.getCurrentItem()]));
            bundle.putString("market", getMarket());
            bundle.putString("title", getPortfolioTitle());
            bundle.putString("allQuotes",
                    getActivity().getIntent().getStringExtra("allQuotes"));
            bundle.putStringArray("symbols", getSymbols());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        private void openChart() {
            // ChartTab.shareKey is cleared before each chart launch; openChartRange does the same.
            ChartTab.shareKey = null;
            Intent intent = new Intent(getActivity(), ChartTab.class);
            Bundle bundle = new Bundle();
            bundle.putString("symbol", ThemeHelper.stripAtSuffix(getSymbols()[viewPager.getCurrentItem()]));
            bundle.putStringArray("symbolsArr", getSymbols());
            bundle.putString("market", getMarket());
            bundle.putString("fund", fund);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Same extras as openChart, plus the range code chosen in showChartRanges.
         */
        private void openChartRange(String range) {
            ChartTab.shareKey = null;
            Intent intent = new Intent(getActivity(), ChartTab.class);
            Bundle bundle = new Bundle();
            bundle.putString("symbol", ThemeHelper.stripAtSuffix(getSymbols()[viewPager.getCurrentItem()]));
            bundle.putStringArray("symbolsArr", getSymbols());
            bundle.putString("market", getMarket());
            bundle.putString("fund", fund);
            bundle.putString("range", range);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        private void openCompanyNews(String newsType) {
            Intent intent = new Intent(getActivity(), CompanyNewsTabs.class);
            Bundle bundle = new Bundle();
            // newsType selects the news list; the News button passes "News Headlines".
            bundle.putString("newsType", newsType);
            bundle.putString("symbol", ThemeHelper.stripAtSuffix(getSymbols()[viewPager.getCurrentItem()]));
            bundle.putString("quote", quoteText);
            bundle.putString("market", getMarket());
            bundle.putString("companyName", companyName);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        private void openOptionChain() {
            Intent intent = new Intent(getActivity(), OptionChainTab.class);
            Bundle bundle = new Bundle();
            bundle.putString("quote", quoteText);
            bundle.putString("symbol", ThemeHelper.stripAtSuffix(getSymbols()[viewPager.getCurrentItem()]));
            bundle.putString("market", getMarket());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Shows the bitmap scaled by a matrix or, when there is no bitmap, switches to a
         * JavaScript WebView chart; then it hides the progress bar. Clicking the image opens the
         * range dialog.
         */
        private void showChart() {
            String symbol = getSymbols()[position];
            try {
                ImageView chartView = (ImageView) rootView.findViewById(R.id.chartView);
                chartView.setImageBitmap(chartBitmap);
                chartView.setPadding(10, 0, 10, 0);
                chartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChartRanges();
                    }
                });

                Matrix matrix = new Matrix();
                float density = getResources().getDisplayMetrics().density;
                // The scale is 0.95, or 1.2 on large screens, multiplied by density: at density 2
                // it is 1.9 or 2.4. A new scaled bitmap replaces the raw one unless the product is
                // exactly 1.
                float scale = 0.95f;
                if (isLargeScreen) {
                    scale = 1.2f;
                    chartView.setPadding(10, 20, 10, 10);
                }
                scale *= density;
                if (chartBitmap != null) {
                    if (scale != 1) {
                        matrix.postScale(scale, scale);
                        chartView.setImageMatrix(matrix);
                        chartView.setImageBitmap(Bitmap.createBitmap(chartBitmap, 0, 0,
                                chartBitmap.getWidth(), chartBitmap.getHeight(), matrix, true));
                    }
                } else {
                    RelativeLayout chartLayout = (RelativeLayout) rootView.findViewById(R.id.chartLayout);
                    RelativeLayout chartWebViewLayout = (RelativeLayout) rootView.findViewById(R.id.chartWebViewLayout);
                    chartWebViewLayout.setVisibility(View.VISIBLE);
                    chartLayout.setVisibility(View.GONE);

                    WebView chartWebView = (WebView) rootView.findViewById(R.id.chartWebView);
                    chartWebView.getSettings().setJavaScriptEnabled(true);

                    // Returning false lets the WebView load followed links itself instead of
                    // passing them to another app.
                    chartWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });
                    // String.replace changes every occurrence of the literal IBM in the template
                    // to this page's symbol.
                    chartWebView.loadUrl("https://finance.yahoo.com/chart/IBM#eyJpbnRlcnZhbCI6MSwicGVyaW9kaWNpdHkiOjEsInRpbWVVbml0IjoibWludXRlIiwiY2FuZGxlV2lkdGgiOjIuMDA4NTc2MzI5MzMxMDQ2LCJmbGlwcGVkIjpmYWxzZSwidm9sdW1lVW5kZXJsYXkiOnRydWUsImFkaiI6dHJ1ZSwiY3Jvc3NoYWlyIjp0cnVlLCJjaGFydFR5cGUiOiJsaW5lIiwiZXh0ZW5kZWQiOmZhbHNlLCJtYXJrZXRTZXNzaW9ucyI6e30sImFnZ3JlZ2F0aW9uVHlwZSI6Im9obGMiLCJjaGFydFNjYWxlIjoibGluZWFyIiwicGFuZWxzIjp7ImNoYXJ0Ijp7InBlcmNlbnQiOjEsImRpc3BsYXkiOiJEMDUuU0kiLCJjaGFydE5hbWUiOiJjaGFydCIsImluZGV4IjowLCJ5QXhpcyI6eyJuYW1lIjoiY2hhcnQiLCJwb3NpdGlvbiI6bnVsbH0sInlheGlzTEhTIjpbXSwieWF4aXNSSFMiOlsiY2hhcnQiLCLigIx2b2wgdW5kcuKAjCJdfX0sImxpbmVXaWR0aCI6Miwic3RyaXBlZEJhY2tncm91bmQiOnRydWUsImV2ZW50cyI6dHJ1ZSwiY29sb3IiOiIjMDA4MWYyIiwic3RyaXBlZEJhY2tncm91ZCI6dHJ1ZSwiZXZlbnRNYXAiOnsiY29ycG9yYXRlIjpbXSwic2lnRGV2Ijp7fX0sInN5bWJvbHMiOlt7InN5bWJvbCI6IkQwNS5TSSIsInN5bWJvbE9iamVjdCI6eyJzeW1ib2wiOiJEMDUuU0kiLCJxdW90ZVR5cGUiOiJFUVVJVFkiLCJleGNoYW5nZVRpbWVab25lIjoiQXNpYS9TaW5nYXBvcmUifSwicGVyaW9kaWNpdHkiOjEsImludGVydmFsIjoxLCJ0aW1lVW5pdCI6Im1pbnV0ZSIsInNldFNwYW4iOnsibXVsdGlwbGllciI6MSwiYmFzZSI6InRvZGF5IiwicGVyaW9kaWNpdHkiOnsiaW50ZXJ2YWwiOjEsInBlcmlvZCI6MSwidGltZVVuaXQiOiJtaW51dGUifX19XSwiY3VzdG9tUmFuZ2UiOm51bGwsInN0dWRpZXMiOnsi4oCMdm9sIHVuZHLigIwiOnsidHlwZSI6InZvbCB1bmRyIiwiaW5wdXRzIjp7ImlkIjoi4oCMdm9sIHVuZHLigIwiLCJkaXNwbGF5Ijoi4oCMdm9sIHVuZHLigIwifSwib3V0cHV0cyI6eyJVcCBWb2x1bWUiOiIjMDBiMDYxIiwiRG93biBWb2x1bWUiOiIjZmYzMzNhIn0sInBhbmVsIjoiY2hhcnQiLCJwYXJhbWV0ZXJzIjp7IndpZHRoRmFjdG9yIjowLjQ1LCJjaGFydE5hbWUiOiJjaGFydCJ9fX0sInNldFNwYW4iOnsibXVsdGlwbGllciI6MSwiYmFzZSI6InRvZGF5IiwicGVyaW9kaWNpdHkiOnsiaW50ZXJ2YWwiOjEsInBlcmlvZCI6MSwidGltZVVuaXQiOiJtaW51dGUifX19"
                            .replace("IBM", getSymbols()[position]));
                }

                // Both branches reach this step, so the spinner is hidden whether the bitmap or
                // the web chart is shown; an exception earlier in the try leaves it visible.
                View progressBar = rootView.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Two-stage reload. The worker thread fills chartBitmap first, then posts refreshRunnable,
         * so the views are built on the handler's thread only after the bitmap exists. Each call
         * starts a new thread.
         */
        public void refreshQuote() {
            final Thread t = new Thread() {
                public void run() {
                    loadChartBitmap();
                    handler.post(refreshRunnable);
                }
            };

            t.start();
        }

        /**
         * Lists nine range names; the tapped index maps to a code, for example index 5 "YTD" to
         * "ytd", which is passed to openChartRange. Any other index does nothing.
         */
        public void showChartRanges() {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    String[] chartRanges = new String[] {
                            "1 Day", "5 Days", "1 Month", "3 Month", "6 Month",
                            "YTD", "1 Year", "2 Years", "5 Years"
                    };

                    new AlertDialog.Builder(getActivity())
                            .setTitle("More Charts")
                            .setItems(chartRanges, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case 0:
                                            openChartRange("1d");
                                            break;
                                        case 1:
                                            openChartRange("5d");
                                            break;
                                        case 2:
                                            openChartRange("1m");
                                            break;
                                        case 3:
                                            openChartRange("3m");
                                            break;
                                        case 4:
                                            openChartRange("6m");
                                            break;
                                        case 5:
                                            openChartRange("ytd");
                                            break;
                                        case 6:
                                            openChartRange("1y");
                                            break;
                                        case 7:
                                            openChartRange("2y");
                                            break;
                                        case 8:
                                            openChartRange("5y");
                                            break;
                                        default:
                                            return;
                                    }
                                }
                            })
                            .show();
                }
            });
        }

        public void showMoreInfo() {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    // The names are the first part of each ";"-separated quoteLinks entry. The map
                    // turns a tapped name into its URL template, where IBM is replaced by this
                    // page's symbol.
                    final String[] allOrdersArr = QuoteUtils.firstPartOfEach(StockConstants.quoteLinks, ";");
                    new AlertDialog.Builder(getActivity())
                            .setTitle("More Info")
                            .setItems(allOrdersArr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, String> quoteLinksMap = QuoteUtils.splitToMap(StockConstants.quoteLinks, ";");
                                    String url = quoteLinksMap.get(allOrdersArr[which]);
                                    url = url.replace("IBM", getSymbols()[position]);

                                    // The view intent is first limited to a single browser
                                    // package. If no activity handles it,
                                    // ActivityNotFoundException falls back to the in-app
                                    // WebViewActivity with desktop set to false.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage("com.android.chrome");
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        intent = new Intent(getActivity(), WebViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", url);
                                        bundle.putBoolean("desktop", false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                            })
                            .show();
                }
            });
        }

        /**
         * Fetches one symbol's summary off the main thread and formats the strip text into fields.
         * onPostExecute then draws the strip and redraws the detail rows with the fresh values.
         */
        protected class QuoteLoadTask extends AsyncTask<Context, Integer, String> {
            View view;
            String symbol;
            /**
             * With these defaults, an unavailable summary leaves price and change empty, which
             * hides the strip.
             */
            String quotePrice = "";
            String quoteChange = "";
            String quoteTime = "";
            String quoteTimeLabel = "Real-time: ";

            QuoteLoadTask(View view, String symbol) {
                this.view = view;
                this.symbol = symbol;
            }

            protected String doInBackground(Context... params) {
                try {
                    // Checks the cache first. On a miss it asks YahooQuoteFetcher, and if that
                    // returns null or empty it asks CnbcQuoteFetcher, whose result is read back
                    // from quoteMaps under the same symbol. The outcome, even null, is then
                    // stored.
                    Map<String, String> quoteMap = quoteMaps.get(symbol);
                    if (quoteMap == null) {
                        quoteMap = YahooQuoteFetcher.fetchQuoteSummary(symbol);
                        if(quoteMap == null || quoteMap.size() == 0) {
                            CnbcQuoteFetcher.fetchQuotes(symbol, new HashMap<String, String>(), quoteMaps);
                            quoteMap = quoteMaps.get(symbol);
                        }
                        quoteMaps.put(symbol, quoteMap);
                    }
                    if(quoteMap != null && quoteMap.size() > 0) {
                        // Price and change are formatted by formatDecimal (at most three decimals). The changes
                        // are shown in the usual "<change> (<percent>%)" form.
                        quoteChange = QuoteUtils.formatDecimal(quoteMap.get("priceChange"), 3);
                        if(quoteMap.get("priceChangePercent") != null) {
                            quoteChange += " (" + quoteMap.get("priceChangePercent") + "%) ";
                        }
                        quotePrice = QuoteUtils.formatDecimal(quoteMap.get("price"), 3);
                        quoteTime = quoteMap.get("quoteTime");
                        if(quoteMap.get("exchangeTimezone") != null) {
                            quoteTime = QuoteUtils.convertTimeZone("UTC",
                                    quoteMap.get("exchangeTimezone"),
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                                    "MMM dd hh:mma", quoteTime);
                        }
                        // Same session rules as addPriceRow: after-hours and then pre-market
                        // override the regular values, so pre-market wins when both flags are
                        // true.
                        if("true".equalsIgnoreCase(quoteMap.get("isAfterHours")) && quoteMap.get("afterHoursPrice") != null) {
                            quoteChange = QuoteUtils.formatDecimal(quoteMap.get("afterHoursPriceChange"), 3);
                            if(quoteMap.get("afterHoursPriceChangePercent") != null) {
                                quoteChange += " (" + quoteMap.get("afterHoursPriceChangePercent") + "%) ";
                            }
                            quotePrice = QuoteUtils.formatDecimal(quoteMap.get("afterHoursPrice"), 3);
                            quoteTimeLabel = "After hrs: ";
                            if(quoteMap.get("afterHoursQuoteTime") != null) {
                                quoteTime = quoteMap.get("afterHoursQuoteTime");
                            }
                            if(quoteMap.get("exchangeTimezone") != null) {
                                quoteTime = QuoteUtils.convertTimeZone("UTC", quoteMap.get("exchangeTimezone"),
                                        "yyyy-MM-dd'T'HH:mm:ss'Z'", "MMM dd hh:mma", quoteTime);
                            }
                        }
                        if("true".equalsIgnoreCase(quoteMap.get("isPreMarket")) && quoteMap.get("afterHoursPrice") != null) {
                            quoteChange = QuoteUtils.formatDecimal(quoteMap.get("afterHoursPriceChange"), 3);
                            if(quoteMap.get("afterHoursPriceChangePercent") != null) {
                                quoteChange += " (" + quoteMap.get("afterHoursPriceChangePercent") + "%) ";
                            }
                            quotePrice = QuoteUtils.formatDecimal(quoteMap.get("afterHoursPrice"), 3);
                            quoteTimeLabel = "Pre-market: ";
                            if(quoteMap.get("afterHoursQuoteTime") != null) {
                                quoteTime = quoteMap.get("afterHoursQuoteTime");
                            }
                            if(quoteMap.get("exchangeTimezone") != null) {
                                quoteTime = QuoteUtils.convertTimeZone("UTC", quoteMap.get("exchangeTimezone"),
                                        "yyyy-MM-dd'T'HH:mm:ss'Z'", "MMM dd hh:mma", quoteTime);
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // The returned string is unused; onPostExecute reads the fields set above.
                return "";
            }

            /**
             * Runs on the main thread. Adds the four strip views to the page's realTimeLayout,
             * hiding it when price or change is empty. Then it merges the cached summary into this
             * page's row and redraws the detail rows, printing any error.
             */
            protected void onPostExecute(String result) {
                try {
                    Context context = view.getContext();
                    LinearLayout realTimeLayout = (LinearLayout) view.findViewById(R.id.realTimeLayout);
                    realTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
                    realTimeLayout.setPadding(0, 0, 0, 4);
                    if (isLargeScreen) {
                        realTimeLayout.setPadding(5,5,5,5);
                    }
                    realTimeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView text1 = new TextView(context);
                    text1.setText(quoteTimeLabel);
                    text1.setTextSize(12);
                    if (isLargeScreen) {
                        text1.setTextSize(16);
                    }
                    TextView text2 = new TextView(context);
                    text2.setText(quotePrice);
                    text2.setTextSize(16);
                    if (isLargeScreen) {
                        text2.setTextSize(20);
                    }
                    text2.setTypeface(Typeface.DEFAULT_BOLD);
                    int color = Color.WHITE;
                    if (quoteChange.startsWith("-")) {
                        color = Color.RED;
                    } else {
                        color = StockQuote.accentColor;
                    }
                    TextView text3 = new TextView(context);
                    text3.setText(" " + quoteChange);
                    text3.setTextColor(color);
                    text3.setTextSize(14);
                    if (isLargeScreen) {
                        text3.setTextSize(18);
                    }
                    text3.setTypeface(Typeface.DEFAULT_BOLD);
                    TextView text4 = new TextView(context);
                    text4.setText(quoteTime);
                    text4.setTextSize(12);
                    if (isLargeScreen) {
                        text4.setTextSize(16);
                    }
                    text4.setSingleLine(true);

                    realTimeLayout.addView(text1);
                    realTimeLayout.addView(text2);
                    realTimeLayout.addView(text3);
                    realTimeLayout.addView(text4);
                    if(!"".equals(quotePrice) && !"".equals(quoteChange)) {
                        realTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        realTimeLayout.setVisibility(View.GONE);
                    }

                    // quote is the shared row object, so the merge changes it for every later
                    // reader of quotes.
                    String[] quote = quotes.get(position);
                    QuoteDetailsPortfolio.fillQuoteFields(quote, quoteMaps.get(symbol));
                    fillQuoteRows(quote);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies fresh summary values into a CSV row in place, key by key, so missing keys keep their
     * CSV values. The row needs at least 25 fields.
     */
    public static void fillQuoteFields(String[] quote, Map<String, String> quoteMap) {
        // Nothing is copied unless regularMarketPrice parses to a value above zero, so a null map
        // or a non-positive price leaves the row as parsed.
        if (quoteMap == null || !(QuoteUtils.parseDoubleOrZero(quoteMap.get("regularMarketPrice")) > 0)) {
            return;
        }
        if (quoteMap.get("regularMarketPrice") != null) {
            quote[2] = QuoteUtils.cleanString(quoteMap.get("regularMarketPrice"));
        }
        if (quoteMap.get("regularMarketChange") != null) {
            quote[3] = QuoteUtils.cleanString(quoteMap.get("regularMarketChange"));
        }
        if (quoteMap.get("regularMarketChangePercent") != null) {
            quote[4] = QuoteUtils.cleanString(quoteMap.get("regularMarketChangePercent"));
        }
        if (quoteMap.get("volume") != null) {
            quote[5] = QuoteUtils.cleanString(quoteMap.get("volume"));
        }
        if (quoteMap.get("open") != null) {
            quote[6] = QuoteUtils.cleanString(quoteMap.get("open"));
        }
        if (quoteMap.get("dayLow") != null) {
            quote[7] = QuoteUtils.cleanString(quoteMap.get("dayLow"));
        }
        if (quoteMap.get("dayHigh") != null) {
            quote[8] = QuoteUtils.cleanString(quoteMap.get("dayHigh"));
        }
        // The 52-week range is written only when both ends exist, giving the "low - high" form,
        // for example "120.5 - 180".
        if (quoteMap.get("fiftyTwoWeekLow") != null && quoteMap.get("fiftyTwoWeekHigh") != null) {
            quote[9] = QuoteUtils.cleanString(quoteMap.get("fiftyTwoWeekLow")) +
                    " - " + QuoteUtils.cleanString(quoteMap.get("fiftyTwoWeekHigh"));
        }
        if (quoteMap.get("marketCap") != null) {
            quote[10] = QuoteUtils.cleanString(quoteMap.get("marketCap"));
        }
        if (quoteMap.get("trailingPE") != null) {
            quote[11] = QuoteUtils.cleanString(quoteMap.get("trailingPE"));
        }
        if (quoteMap.get("dividendRate") != null) {
            quote[12] = QuoteUtils.cleanString(quoteMap.get("dividendRate"));
        }
        if (quoteMap.get("dividendYield") != null) {
            quote[13] = QuoteUtils.cleanString(quoteMap.get("dividendYield"));
        }
        if (quoteMap.get("time") != null) {
            quote[14] = QuoteUtils.cleanString(quoteMap.get("time"));
        }
        if (quoteMap.get("date") != null) {
            quote[15] = QuoteUtils.cleanString(quoteMap.get("date"));
        }
        if (quoteMap.get("exchange") != null) {
            quote[16] = QuoteUtils.cleanString(quoteMap.get("exchange"));
        }
        if (quoteMap.get("previousClose") != null) {
            quote[17] = QuoteUtils.cleanString(quoteMap.get("previousClose"));
        }
        // Column 18 is the day range in the same "low - high" form that fillQuoteRows later turns
        // into the quoteValues text.
        if (quoteMap.get("dayLow") != null) {
            quote[18] = QuoteUtils.cleanString(quoteMap.get("dayLow")) +
                    " - " + QuoteUtils.cleanString(quoteMap.get("dayHigh"));
        }
        if (quoteMap.get("targetMeanPrice") != null) {
            quote[19] = QuoteUtils.cleanString(quoteMap.get("targetMeanPrice"));
        }
        if (quoteMap.get("averageVolume") != null) {
            quote[20] = QuoteUtils.cleanString(quoteMap.get("averageVolume"));
        }
        if (quoteMap.get("eps") != null) {
            quote[21] = QuoteUtils.cleanString(quoteMap.get("eps"));
        }
        if (quoteMap.get("ask") != null) {
            quote[22] = QuoteUtils.cleanString(quoteMap.get("ask"));
        }
        if (quoteMap.get("bid") != null) {
            quote[23] = QuoteUtils.cleanString(quoteMap.get("bid"));
        }
        if (quoteMap.get("exDividendDate") != null) {
            quote[24] = QuoteUtils.cleanString(quoteMap.get("exDividendDate"));
        }
    }

}
