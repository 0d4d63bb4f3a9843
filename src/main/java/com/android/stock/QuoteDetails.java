/*
 * Shows a swipeable set of quote pages, one tab per ticker, and launches follow-up screens for the
 * ticker on the visible page. loadSettings reads the intent extras and shared preferences, builds
 * the ticker list and wires the pager, tabs and toolbar. It keeps the list and market in static
 * fields that the pager adapter and every QuoteFragment read, so it must run before any page is
 * created. Each QuoteFragment fetches its quote on a background thread and then builds its views
 * on the main thread. That build fills the static quoteCache, companyNames and rangeValues maps,
 * which the activity's menu actions later read for the current page.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteDetails extends AppCompatActivity {

    /**
     * Maps a ticker to "low,high,prevClose", written by addQuoteInfo once a page is built and read
     * by the pivot and Fibonacci menu actions; the entry is missing until that page has loaded.
     */
    static Map<String, String> rangeValues = new HashMap<>();
    /**
     * Maps a ticker to the company name taken from the second field of its first parsed quote row;
     * the fragment menu uses it as the toolbar title when an entry exists.
     */
    static Map<String, String> companyNames = new HashMap<>();
    /**
     * Per-ticker field maps shared by all pages; the whole map is emptied on every loadSettings
     * call, so entries exist only for pages built since then.
     */
    static Map<String, Map<String, String>> quoteCache = new HashMap<>();
    /**
     * Number of pages the adapter reports; loadSettings sets it to the length of the ticker list.
     */
    static int tabCount = 1;
    /**
     * Static so that fragments can ask which page is visible and use that page's ticker in their
     * button actions.
     */
    static ViewPager viewPager;
    private static String symbol = "";
    private static String market = "";
    private static String title = "";
    /**
     * Ticker array shared by the adapter, the fragments and the menu, indexed by page position;
     * the Quote button in a page overwrites its own slot in place.
     */
    private static String[] symbols;
    static QuotePagerAdapter pagerAdapter;
    /**
     * True for large and extra-large screen layouts; it switches chart scale, button width,
     * padding and chart bitmap size.
     */
    static boolean isTablet;
    /**
     * Fixed-size list view over the symbols array from Arrays.asList, so writes to that array also
     * show through this list.
     */
    private List<String> symbolList;

    static String getMarket() {
        return market;
    }

    static String getSymbol() {
        return symbol;
    }

    static String[] getSymbols() {
        return symbols;
    }

    static String getPortfolioTitle() {
        return title;
    }

    static void setSymbol(String symbol) {
        QuoteDetails.symbol = symbol;
    }

    /**
     * Rebuilds all shared page state from the launching intent. The ticker list comes, in order,
     * from the preference key "<title>_symbols", then the "titles" extra, then a fixed default of
     * seven tickers. It installs a new adapter and then moves to the requested ticker's page.
     * Because it calls findViewById, it must run after setContentView.
     */
    private void loadSettings() {
        quoteCache.clear();
        title = getIntent().getStringExtra("title");
        symbol = getIntent().getStringExtra("symbol");
        market = getIntent().getStringExtra("market");
        // Missing market extra defaults to "US", which fetchQuote also uses to decide how to
        // rewrite tickers.
        if (market == null) market = "US";
        SharedPreferences settings = getSharedPreferences(
                "MY_PORTFOLIO_TITLES", 0);
        QuoteDetailsPortfolio.chartType = settings.getString("CHART_TYPE", "Mountain");

        // String concatenation turns a null title into the key "null_symbols", so a missing title
        // still yields a lookup rather than an exception.
        String symbolStr = settings.getString(title + "_symbols", null);
        if (symbolStr == null) {
            // Only used when preferences hold no list for this title; the extra's array is joined
            // with commas so that one split below handles every source the same way.
            symbols = getIntent().getStringArrayExtra("titles");
            symbolStr = QuoteUtils.joinTrimmed(symbols, ",");
            final String fromWidget = getIntent().getStringExtra("fromWidget");
            // The widget launch for the index list bypasses the passed array and uses the first
            // configured symbol group instead.
            if ("Major Indices".equals(title) && "YES".equalsIgnoreCase(fromWidget)) {
                // Keeps the text after the first ':' of the first symbol group. For example,
                // "Name:A,B" yields "A,B".
                symbolStr = com.android.stock.StockConstants.symbolGroups[0].split(":")[1];
                symbols = symbolStr.split(",");
            }
        }

        // Null or empty lists fall back to the default tickers, so the pager always has at least
        // one page.
        symbolStr = (symbolStr == null || "".equals(symbolStr)) ? "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM" : symbolStr;
        symbols = symbolStr.split(",");
        symbolList = Arrays.asList(symbols);
        // For example "AAA,BBB,CCC" yields three pages, and getCount then reports 3.
        tabCount = symbolList.size();

        // A new adapter is created on every call, so a refresh drops the old pages and rebuilds
        // them from the new ticker list.
        pagerAdapter = new QuotePagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Selects the page for the ticker passed in the intent; if that ticker is not in the list,
        // the pager stays on its default first page.
        int index = symbolList.indexOf(symbol);
        if (index != -1) {
            viewPager.setCurrentItem(index);
        }
        // Masks the screen-size bits of screenLayout and compares them with the LARGE and XLARGE
        // constants, so normal and small screens count as phones.
        isTablet = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private void openStockQuote() {
        Intent intent = new Intent(this, StockQuote.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window theme is applied before setContentView so that the inflated views pick it up.
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);

        loadSettings();
        AdManager.loadBannerAd(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.quote_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids 10 to 29 are treated as link entries whose menu title is a key into the
        // quoteLinks table. The shared title field is overwritten with that text, and later
        // "title" extras carry it. For example, the item "Key Facts" on ticker "XYZ" opens the
        // table's link followed by "XYZ+Key+Facts". The switch below still runs for these ids
        // afterwards.
        if (item.getItemId() >= 10 && item.getItemId() <= 29) {
            title = item.getTitle().toString().trim();
            String url = QuoteUtils.splitToMap(com.android.stock.StockConstants.quoteLinks, ";").get(title);
            url += symbol + "+" + title.replace(" ", "+");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
        switch (item.getItemId()) {
            case R.id.performance: {
                // The key-stats screen reads its data from a static field, so the field is set
                // before the activity starts; it is null if the visible page has not been built
                // yet.
                QuoteKeyStats.quoteData = quoteCache.get(symbols[viewPager.getCurrentItem()]);
                Intent intent = new Intent(this, QuoteKeyStats.class);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbols[viewPager.getCurrentItem()]);
                bundle.putStringArray("symbols", symbols);
                bundle.putString("market", market);
                bundle.putString("title", title);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
            case R.id.event: {
                Intent i = new Intent(this, QuoteEvents.class);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbols[viewPager.getCurrentItem()]);
                bundle.putStringArray("symbols", symbols);
                bundle.putString("market", market);
                bundle.putString("title", title);
                i.putExtras(bundle);
                startActivity(i);
                return true;
            }
            case R.id.earning_date: {
                Intent i = new Intent(this, CalendarEarningsNew.class);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbols[viewPager.getCurrentItem()]);
                i.putExtras(bundle);
                startActivity(i);
                return true;
            }
            case R.id.divCalc: {
                Intent intent = new Intent(this, StockDividendCalculator.class);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbols[viewPager.getCurrentItem()]);
                bundle.putString("name", companyNames.get(symbols[viewPager.getCurrentItem()]));
                bundle.putString("title", title);
                Map<String, String> quote = quoteCache.get(symbols[viewPager.getCurrentItem()]);
                // The price is passed as null when the visible page's quote has not been cached
                // yet.
                bundle.putString("price", quote != null ? quote.get("price") : null);
                bundle.putString("fromWhere", "QuoteDetails");
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
            case R.id.dividend: {
                Intent i = new Intent(this, DividendDistributionTab.class);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbols[viewPager.getCurrentItem()]);
                i.putExtras(bundle);
                startActivity(i);
                return true;
            }
            case R.id.pivot: {
                Intent i = new Intent(this, PivotPointCalculator.class);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbols[viewPager.getCurrentItem()]);
                // The value has the form "low,high,prevClose", or is null when the page has not
                // finished building.
                bundle.putString("value", rangeValues.get(symbols[viewPager.getCurrentItem()]));
                i.putExtras(bundle);
                startActivity(i);
                return true;
            }
            case R.id.fibonacci: {
                Intent i = new Intent(this, FibonacciCalculator.class);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbols[viewPager.getCurrentItem()]);
                bundle.putString("value", rangeValues.get(symbols[viewPager.getCurrentItem()]));
                i.putExtras(bundle);
                startActivity(i);
                return true;
            }
            case R.id.refresh: {
                quoteCache.clear();
                // The current page index is saved first because loadSettings replaces the adapter
                // and jumps to the originally requested ticker.
                int tabId = viewPager.getCurrentItem();
                loadSettings();
                // Restores the page the user was on; for example, if the user was on page 3 of 5,
                // page 3 is shown again after the reload.
                viewPager.setCurrentItem(tabId);
                return true;
            }
            // The toolbar's Up arrow acts as Back, while the app's own home item opens the main
            // quote list for the current title.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.home:
                openStockQuote();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One quote page. onCreate reads the page index, onCreateView inflates the view and starts the
     * background fetch, and loadRunnable then builds the views on the main thread. It reads the
     * outer class's static ticker list, market and pager rather than keeping its own copies.
     */
    public static class QuoteFragment extends Fragment {
        /**
         * Created with the fragment, so it is bound to the looper of the thread that constructs
         * it; that is the main thread when the pager creates the page.
         */
        final Handler handler = new Handler();
        /**
         * Position of this page in the shared symbols array, taken from the "num" argument.
         */
        int tabIndex;
        View rootView;
        /**
         * Set only by the Quote button, so the first load runs without a dialog and loadRunnable
         * checks for null before dismissing.
         */
        private ProgressDialog progressDialog;
        private Bitmap chartBitmap;
        private String quoteSummary = "";
        /**
         * Passed to the chart screens; nothing in this class changes it from "NO".
         */
        private String fund = "NO";
        private String companyName = "";
        /**
         * Raw quote text from the last fetch; buildQuoteLayout parses it again and the
         * historic-prices screen receives it as is.
         */
        private String allQuotes = "";
        // Builds the views on the UI thread once the quote has been fetched
        final Runnable loadRunnable = new Runnable() {
            public void run() {
                try {
                    // The dialog from a Quote button reload is closed before the rebuild, so it
                    // does not stay open over the new views.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    buildQuoteLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public QuoteFragment() {
        }

        /**
         * Runs on a worker thread. It normalizes this page's ticker for the market, removes "@"
         * suffixes, and downloads the quote text into allQuotes and the chart into chartBitmap. On
         * an empty parse it returns before fetching the chart. Any exception is printed and
         * swallowed, so the fields keep what they held before, and the posted rebuild still runs.
         */
        private void fetchQuote() {
            List<String[]> quotesList;
            try {
                String symbolsArr = QuoteUtils.normalizeSymbols(QuoteDetails.getSymbols()[tabIndex], QuoteDetails.getMarket());
                String symbolsText = QuoteUtils.stripSuffixFromEach(symbolsArr, "@");
                // The field-code string is passed unchanged to the quote builder; buildQuoteLayout
                // and addQuoteInfo depend on the column positions it yields.
                allQuotes = QuoteUtils.buildQuoteData(symbolsText, "snl1c1p2voghwj1rdyt1d1xpmt8a2eabq", QuoteDetails.getMarket());
                quotesList = QuoteUtils.parseCsvQuotes(allQuotes, QuoteDetails.getMarket());
                if (quotesList == null || quotesList.size() == 0)
                    return;
                String[] quoteArr = quotesList.get(0);
                // The chart request uses the same cleaned ticker text as the quote, and isTablet
                // selects the chart size.
                chartBitmap = ThemeHelper.getChartBitmap(symbolsText, isTablet);
                String symbol = QuoteDetails.getSymbols()[tabIndex];
                if ("US".equals(QuoteDetails.getMarket()) && symbol.indexOf(".") == -1 && symbol.indexOf("^") == -1) {
                    symbol = symbol.replace("-", ".");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to index 1; newInstance always supplies the
            // position under "num".
            tabIndex = (getArguments() != null ? getArguments().getInt("num") : 1);
            setHasOptionsMenu(true);
        }

        /**
         * Each call starts a new thread. The network work stays off the main thread, and the
         * handler post brings the view building back onto it. Clicking Quote again while a load is
         * running starts a second thread.
         */
        public void startLoad() {
            Thread t = new Thread() {
                public void run() {
                    fetchQuote();
                    handler.post(loadRunnable);
                }
            };
            t.start();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.quote_details_fragment1, container, false);
            try {
                startLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }

        /**
         * Builds the page in two stages. First it adds a search row with the ticker field, a Quote
         * button and a lookup button. Then addQuoteInfo appends the chart and data table, and two
         * rows of action buttons are added below them. It returns early, leaving the inflated
         * layout unchanged, when the quote text is blank, nothing parses, or the first row has
         * fewer than two fields.
         */
        private void buildQuoteLayout() {
            final String[] tmpArr;
            try {
                float scale;
                LinearLayout topLayout = rootView.findViewById(R.id.topLayout);
                topLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout layout = null;
                if (allQuotes != null && !"".equals(allQuotes.trim())) {
                    List<String[]> quotesList = QuoteUtils.parseCsvQuotes(allQuotes, QuoteDetails.getMarket());
                    if (quotesList == null || quotesList.size() == 0) {
                        return;
                    }

                    scale = getResources().getDisplayMetrics().density;
                    tmpArr = quotesList.get(0);
                    // Only two fields are checked here; addQuoteInfo reads fields up to index 24,
                    // and a shorter row there ends in its own catch block.
                    if (tmpArr == null || tmpArr.length < 2)
                        return;
                    companyName = tmpArr[1];
                    // Stored under the ticker as returned in the row, which the fragment menu
                    // later uses to look up the toolbar title.
                    QuoteDetails.companyNames.put(tmpArr[0], companyName);

                    final EditText input = new EditText(getActivity());
                    // The current ticker is shown as a hint, not as text, so an empty field still
                    // lets the search button fall back to it.
                    input.setHint(tmpArr[0]);
                    input.setTypeface(Typeface.DEFAULT_BOLD);
                    input.setWidth(Math.round(scale * 175));

                    Button button = new Button(getActivity());
                    button.setBackgroundResource(R.drawable.button_blue_selector);
                    button.setText("Quote");
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            setSymbol(input.getText().toString().trim());
                            if (getSymbol() != null && !"".equals(getSymbol())) {
                                // Writes into the shared array so that this page, its tab title
                                // and the menu actions all use the new ticker; the following
                                // startLoad fetches the new ticker for this tabIndex.
                                getSymbols()[tabIndex] = getSymbol();
                                progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
                                startLoad();
                                // Hides the soft keyboard once a reload has started, so the
                                // rebuilt page is not covered by it.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), 0);
                            }
                        }
                    });

                    ImageButton imageButton = new ImageButton(getActivity());
                    imageButton.setImageResource(R.drawable.ic_btn_search);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            setSymbol(input.getText().toString().trim());
                            // An empty field falls back to the hint, so the lookup screen opens
                            // for the ticker already shown.
                            if (getSymbol() == null || "".equals(getSymbol())) {
                                setSymbol(input.getHint().toString().trim());
                            }

                            Intent intent = new Intent(getActivity(), SymbolLookup.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", getPortfolioTitle());
                            bundle.putString("symbol", getSymbol());
                            bundle.putString("fromWhere", "QuoteDetails");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    layout = new LinearLayout(getActivity());
                    layout.setGravity(Gravity.CENTER);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.addView(imageButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Clearing first means a rebuild after a Quote button reload replaces the
                    // previous page instead of stacking a second copy under it.
                    topLayout.removeAllViews();
                    topLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                } else {
                    return;
                }

                // tmpArr is definitely assigned here, because every branch that leaves it unset
                // returns first.
                layout = addQuoteInfo(topLayout, tmpArr, QuoteDetails.getMarket());

                // Button width in dp converted to pixels; for example, density 2.0 gives 200 px on
                // phones and 300 px on tablets.
                int widthVal = Math.round(100 * scale);
                if (isTablet) {
                    widthVal = Math.round(150 * scale);
                }

                Button button0 = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), button0);
                button0.setText("News");
                button0.setWidth(widthVal);
                button0.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openNews("News Headlines");
                    }
                });

                Button button1 = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), button1);
                button1.setText("Links");
                button1.setWidth(widthVal);
                button1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openLinks();
                    }
                });

                Button button2 = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), button2);
                button2.setText("His. Prices");
                button2.setWidth(widthVal);
                button2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openHistoricPrices();
                    }
                });

                Button button3 = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), button3);
                button3.setText("Charts");
                button3.setWidth(widthVal);
                button3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openCharts();
                    }
                });

                Button button4 = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), button4);
                button4.setText("Options");
                button4.setWidth(widthVal);
                button4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openOptions();
                    }
                });

                Button button5 = new Button(getActivity());
                ThemeHelper.styleButton(getActivity(), button5);
                button5.setText("More Info");
                button5.setWidth(widthVal);
                button5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showMoreInfoDialog();
                    }
                });

                // Phones get a fixed 40 dp button height, for example 80 px at density 2.0;
                // tablets keep wrap_content.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(5, 5, 5, 5);
                if (!isTablet) {
                    llp.height = (int) (scale * 40);
                }

                // The first row holds News, Options and Charts, and the second row holds His.
                // Prices, Links and More Info.
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayout.addView(button0, llp);
                linearLayout.addView(button4, llp);
                linearLayout.addView(button3, llp);
                layout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                linearLayout = new LinearLayout(getActivity());
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayout.addView(button2, llp);
                linearLayout.addView(button1, llp);
                linearLayout.addView(button5, llp);
                layout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends the chart image, a price row and an eight-row table of quote fields to
         * topLayout. It returns the layout that later rows should go into: the one from
         * addPriceRow, or topLayout if an exception happens before that call. It modifies tmpArr
         * in place (fields 4 and 17) and records the range and previous close in rangeValues.
         * Field positions come from the field codes used in fetchQuote.
         */
        private LinearLayout addQuoteInfo(LinearLayout topLayout, String[] tmpArr, String market) {
            LinearLayout layout = topLayout;
            String symbol = QuoteDetails.getSymbols()[tabIndex];
            try {
                LinearLayout l1 = new LinearLayout(getActivity());
                l1.setOrientation(LinearLayout.HORIZONTAL);
                l1.setVerticalGravity(Gravity.CENTER | Gravity.CLIP_HORIZONTAL);

                ImageView iv1 = new ImageView(getActivity());
                iv1.setImageBitmap(chartBitmap);
                iv1.setPadding(10, 0, 10, 0);
                iv1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showChartRangeDialog();
                    }
                });

                // The chart scale is density times 0.95 on phones or 1.2 on tablets; for example,
                // density 2.0 gives 1.9 or 2.4.
                float scale = getResources().getDisplayMetrics().density;
                float chartScale = 0.95f;
                if (isTablet) {
                    iv1.setPadding(10, 20, 10, 10);
                    chartScale = 1.2f;
                }
                chartScale = scale * chartScale;

                if (chartBitmap != null) {
                    // A new scaled bitmap is created only when the factor differs from 1.0;
                    // otherwise the fetched bitmap set above is shown unchanged.
                    if (chartScale != 1.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(chartScale, chartScale);
                        iv1.setImageMatrix(matrix);

                        iv1.setImageBitmap(Bitmap.createBitmap(chartBitmap, 0, 0, chartBitmap.getWidth(), chartBitmap.getHeight(), matrix, true));
                    }

                } else {
                    // A failed or skipped chart download leaves chartBitmap null, so a placeholder
                    // image is shown instead.
                    iv1.setImageDrawable(this.getResources().getDrawable(R.drawable.no_chart));
                }

                topLayout.addView(iv1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // The shared cache is passed in, and the entry for this ticker is then read back
                // and filled from the parsed row.
                layout = QuoteDetailsPortfolio.addPriceRow(getActivity(), topLayout, symbol, quoteCache);
                QuoteDetailsPortfolio.fillQuoteFields(tmpArr, quoteCache.get(symbol));

                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(5, 5, 0, 5);
                if (isTablet) {
                    linearLayout.setPadding(10, 10, 10, 10);
                }
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                // Red when the change text starts with "-", accentColor when its value is above
                // zero, and white for zero.
                int chngColor = (tmpArr[3].startsWith("-")) ? Color.RED : Color.WHITE;
                double chngVal = QuoteUtils.parseDoubleSafe(tmpArr[3]).doubleValue();

                // For example "-1.25" stays red, "0.80" takes the accent colour, and "0.00" stays
                // white.
                if (chngVal > 0) {
                    chngColor = StockQuote.accentColor;
                }

                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                int screenWidth = (int) (displaymetrics.widthPixels / displaymetrics.density);
                int halveWidth = screenWidth / 2;
                int halveWidth2 = screenWidth / 2;

                int count = QuoteDetails.tabCount;

                // The percent sign is removed before formatting because the template below adds
                // its own; for example "1.2%" becomes "1.2" and is shown inside "( ... %)".
                tmpArr[4] = tmpArr[4].replace("%", "");
                String chngStr = QuoteUtils.toCurrencyPlain(tmpArr[3]) + " (" + QuoteUtils.toCurrencyPlain(tmpArr[4]) + "%)";

                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Last Trade ", tmpArr[2], "Range ", tmpArr[18], Color.WHITE);
                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Time(EST) ", tmpArr[14], "52wk ",
                        tmpArr[9], Color.WHITE);
                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Change ", chngStr, "1y Target Est ", tmpArr[19], chngColor);
                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Prev Close ", tmpArr[17], "Market Cap ", tmpArr[10], Color.WHITE);

                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Open ", tmpArr[6], "PE ", tmpArr[11], Color.WHITE);

                String percent = "";
                // Only numeric yields get a percent sign, so a missing yield shows as "(N/A)"
                // rather than "(N/A%)".
                if (!"N/A".equalsIgnoreCase(tmpArr[13])) {
                    percent = "%";
                }

                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Ask/Bid ", QuoteUtils.cleanString(tmpArr[22]) + "/" + QuoteUtils.cleanString(tmpArr[23]),
                        "Div & Yield ", tmpArr[12] + " (" + tmpArr[13] + percent + ")", Color.WHITE);

                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Volume ", QuoteUtils.formatVolume(tmpArr[5]) + QuoteUtils.afterHoursPercent(tmpArr[5], tmpArr[20], tmpArr[16]),
                        "Ex-Div Date  ", tmpArr[24], Color.WHITE);

                QuoteDetailsPortfolio.addQuoteRow(getActivity(), linearLayout, "Avg Vol (3m) ", QuoteUtils.formatVolume(tmpArr[20]), "EPS ",
                        tmpArr[21], Color.WHITE);

                layout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // Short text of ticker, last price and change, passed to the news, options and
                // historic-price screens.
                quoteSummary = QuoteDetails.getSymbols()[tabIndex] + " " + tmpArr[2] + " " + chngStr;

                // Turns a range such as "1,020.5-1,050.0" into "1020.5,1050.0", and the previous
                // close is appended below, giving "low,high,prevClose".
                String ranges = tmpArr[18].replace(",", "");
                ranges = ranges.replace("-", ",");

                tmpArr[17] = tmpArr[17].replace(",", "");
                QuoteDetails.rangeValues.put(QuoteDetails.getSymbols()[tabIndex], ranges + "," + tmpArr[17]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return layout;
        }

        /**
         * Uses the page the pager currently shows rather than tabIndex. The market and symbols
         * names here resolve to the outer activity's private static fields.
         */
        private void openHistoricPrices() {
            Intent intent = new Intent(getActivity(), HistoricPriceNew.class);
            Bundle bundle = new Bundle();
            bundle.putString("quote", quoteSummary);
            bundle.putString("symbol", getSymbols()[QuoteDetails.viewPager.getCurrentItem()]);
            bundle.putString("market", market);
            bundle.putString("allQuotes", allQuotes);
            bundle.putStringArray("symbols", symbols);
            intent.putExtras(bundle);

            startActivity(intent);
        }

        private void openCharts() {
            // The share key is cleared before each chart launch so the chart screen does not reuse
            // a key from an earlier launch.
            ChartTab.shareKey = null;
            Intent intent = new Intent(getActivity(), ChartTab.class);
            Bundle bundle = new Bundle();
            bundle.putString("symbol", getSymbols()[QuoteDetails.viewPager.getCurrentItem()]);
            bundle.putStringArray("symbolsArr", symbols);
            bundle.putString("market", market);
            bundle.putString("fund", fund);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Same as openCharts, plus a range code chosen in the chart-range dialog.
         */
        private void openChartRange(String range) {
            ChartTab.shareKey = null;
            Intent intent = new Intent(getActivity(), ChartTab.class);
            Bundle bundle = new Bundle();
            bundle.putString("symbol", getSymbols()[QuoteDetails.viewPager.getCurrentItem()]);
            bundle.putStringArray("symbolsArr", symbols);
            bundle.putString("market", market);
            bundle.putString("fund", fund);
            bundle.putString("range", range);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * tabName selects which news tab opens; the current quote summary and company name go
         * along for the header.
         */
        private void openNews(String tabName) {
            Intent intent = new Intent(getActivity(), CompanyNewsTabs.class);
            Bundle bundle = new Bundle();
            bundle.putString("newsType", tabName);
            bundle.putString("symbol", getSymbols()[QuoteDetails.viewPager.getCurrentItem()]);
            bundle.putString("quote", quoteSummary);
            bundle.putString("market", market);
            bundle.putString("companyName", companyName);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * The position is stored as the "num" argument so that it survives fragment recreation;
         * onCreate reads it back into tabIndex.
         */
        static QuoteFragment newInstance(int num) {
            QuoteFragment f = new QuoteFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        private void openOptions() {
            Intent intent = new Intent(getActivity(), OptionChainTab.class);
            Bundle bundle = new Bundle();
            bundle.putString("quote", quoteSummary);
            bundle.putString("symbol", getSymbols()[QuoteDetails.viewPager.getCurrentItem()]);
            bundle.putString("market", market);
            intent.putExtras(bundle);
            startActivity(intent);
        }


        /**
         * Puts a placeholder entry into the state bundle before the superclass saves its own
         * state.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Puts a placeholder entry into the saved state
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }

        /**
         * Builds one "name@url" entry per configured source for the visible page's ticker; for
         * example, three source names give three entries for the website screen.
         */
        public void openLinks() {
            String websites[] = new String[ThemeHelper.sourceNames.length];
            String symbol = QuoteDetails.getSymbols()[QuoteDetails.viewPager.getCurrentItem()];
            for (int i = 0; i < websites.length; i++) {
                String quoteURL = ThemeHelper.buildQuoteUrl(symbol, QuoteDetails.getMarket(), i);
                websites[i] = ThemeHelper.sourceNames[i] + "@" + quoteURL;
            }

            Intent intent = new Intent(getActivity(), WebsiteTab.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", symbol);
            bundle.putStringArray("defaultItems", websites);
            intent.putExtras(bundle);

            startActivity(intent);
        }

        /**
         * Posts to a handler on the calling thread, which is the main thread when reached from the
         * chart's click listener, and shows the nine chart ranges.
         */
        public void showChartRangeDialog() {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    final String[] time = {
                            "1 Day", "5 Days", "1 Month", "3 Month", "6 Month", "YTD", "1 Year", "2 Years", "5 Years"
                    };

                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle("More Charts");
                    adb.setItems(time, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The list index selects the range code; for example, item 5, "YTD",
                            // opens the chart with "ytd".
                            switch (which) {
                                case 0: {
                                    openChartRange("1d");
                                    break;
                                }
                                case 1: {
                                    openChartRange("5d");
                                    break;
                                }
                                case 2: {
                                    openChartRange("1m");
                                    break;
                                }
                                case 3: {
                                    openChartRange("3m");
                                    break;
                                }
                                case 4: {
                                    openChartRange("6m");
                                    break;
                                }
                                case 5: {
                                    openChartRange("ytd");
                                    break;
                                }
                                case 6: {
                                    openChartRange("1y");
                                    break;
                                }
                                case 7: {
                                    openChartRange("2y");
                                    break;
                                }
                                case 8: {
                                    openChartRange("5y");
                                    break;
                                }
                            }
                        }
                    });
                    adb.show();
                }
            });
        }

        /**
         * Lists the label part of each quoteLinks entry and opens the matching link for this
         * page's ticker. It first tries a specific browser package and falls back to the in-app
         * web view when that package is not installed.
         */
        public void showMoreInfoDialog() {
            Handler handler = new Handler();
            handler.post(new Runnable() {

                public void run() {
                    final String[] time = QuoteUtils.firstPartOfEach(com.android.stock.StockConstants.quoteLinks, ";");

                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle("More Info");
                    adb.setItems(time, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The map is rebuilt from the same quoteLinks table, so labels from
                            // firstPartOfEach are its keys.
                            Map<String, String> map = QuoteUtils.splitToMap(com.android.stock.StockConstants.quoteLinks, ";");
                            String url = map.get(time[which]);
                            // Each link template holds a fixed sample ticker, which is replaced
                            // with this page's ticker.
                            url = url.replace("IBM", getSymbols()[tabIndex]);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");
                            try {
                                startActivity(intent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // Chrome is missing, fall back to the in-app browser below
                            }
                            // Reached only when the browser package is missing; the in-app viewer
                            // gets the same URL in mobile mode.
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putBoolean("desktop", false);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    adb.show();
                }
            });
        }

        /**
         * Sets the toolbar title to the cached company name for the visible page, or to its ticker
         * if that page has not been built yet. Errors such as an empty ticker array are only
         * printed.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            try {
                if (QuoteDetails.companyNames.get(getSymbols()[viewPager.getCurrentItem()]) != null) {
                    ((QuoteDetails) getActivity()).getSupportActionBar().setTitle(QuoteDetails.companyNames.get(getSymbols()[viewPager.getCurrentItem()]));
                } else {
                    ((QuoteDetails) getActivity()).getSupportActionBar().setTitle(getSymbols()[viewPager.getCurrentItem()]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one QuoteFragment per ticker and uses the upper-cased ticker as each tab's title.
     */
    public static class QuotePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public QuotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; for example, position 7 with five
            // tickers shows ticker 2.
            return QuoteDetails.getSymbols()[position % QuoteDetails.getSymbols().length].toUpperCase();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made per position, and the state adapter saves or discards it as
            // the user pages.
            return QuoteFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager recreate all fragments whenever the
            // adapter reports a data change.
            return POSITION_NONE;
        }
    }
}
