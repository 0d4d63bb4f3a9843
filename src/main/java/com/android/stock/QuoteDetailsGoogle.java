/*
 * Shows one stock quote on an Android screen. onCreate reads the symbol, market and title from the
 * launching intent, shows a progress dialog and starts a LoadQuoteThread with this activity.
 * loadChartImage leaves an image stream in chartImageStream, and buildQuoteSections later decodes
 * and closes it, so the chart has to be loaded before the details are built. loadQuoteDetails
 * downloads JSON quote data and rebuilds the quoteDetails ScrollView with the chart, an optional
 * after-hours line, two-column data rows and two rows of action buttons. The options menu and the
 * button listeners open web pages or other activities for the current symbol.
 */
package com.android.stock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteDetailsGoogle extends androidx.appcompat.app.AppCompatActivity
{
  /**
   * Static, so every instance shares it; set in onCreate from the screen size class and read for
   * widths, paddings, text sizes and chart scaling.
   */
  static boolean isLargeScreen = false;
  String symbol = "";
  String market = "";
  /**
   * Sent as the "fund" extra to ChartTab; the code shown only ever holds "NO" here.
   */
  private String fund = "NO";
  /**
   * The activity itself; onKeyDown uses it to build the result intent.
   */
  Context activityContext = this;
  String title = "";
  private String companyName = "";
  final Handler handler = new Handler();
  /**
   * Starts empty and is replaced by the first parsed quote; while it stays empty, loadQuoteDetails
   * returns before building any rows.
   */
  private Map<String, String> quoteData = new HashMap<String, String>();
  final Runnable refreshTask = new QuoteRefreshTask(this);
  /**
   * Written by loadChartImage and consumed once by buildQuoteSections, which closes it after
   * decoding; null if no chart was ever loaded.
   */
  private InputStream chartImageStream;
  /**
   * Assigned each time loadQuoteInBackground runs.
   */
  ProgressDialog progressDialog;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    ThemeHelper.applyActivityTheme(this, true);
    
    this.title = getIntent().getStringExtra("title");
    this.symbol = getIntent().getStringExtra("symbol");
    this.market = getIntent().getStringExtra("market");
    // Only market gets a default; title and symbol keep whatever the intent carried, null
    // included.
    if (this.market == null) {
      this.market = "US";
    }
    setContentView(R.layout.quote_details);
    
    // Called after setContentView so the quoteDetails ScrollView exists by the time the details
    // are built.
    loadQuoteInBackground();
    
    // Large or extra large screen layout
    isLargeScreen = ((getResources().getConfiguration().screenLayout & 0xF) == 4) || ((getResources().getConfiguration().screenLayout & 0xF) == 3);
  }
  
  public void loadQuoteInBackground()
  {
    // Indeterminate and cancelable (the two true arguments), with no title.
    this.progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
    new LoadQuoteThread(this).start();
  }
  
  public void refreshQuoteUi()
  {
    // new Handler() binds to the calling thread's Looper, so these refresh methods must be called
    // from a thread that has one, such as the main thread; the task runs after the current message
    // finishes.
    new Handler().post(new QuoteUiUpdateTask(this));
  }
  
  public void refreshChartUi()
  {
    new Handler().post(new ChartUiUpdateTask(this));
  }
  
  public void refreshDetailsUi()
  {
    new Handler().post(new DetailsUiUpdateTask(this));
  }
  
  /**
   * Builds the chart URL for the current symbol and keeps the response stream for
   * buildQuoteSections. On a malformed URL or an I/O error the trace is printed and the field
   * keeps its previous value.
   */
  final void loadChartImage()
  {
    try
    {
      // Overwrites the symbol field itself, so the later JSON query, menu URLs and intents all use
      // the normalized form.
      this.symbol = QuoteUtils.normalizeSymbols(this.symbol, this.market);
      
      // Some index symbols take another form in the chart URL
      String chartSymbol = (".DJI".equals(this.symbol) ? "^DJI" : this.symbol);
      // Each ternary tests the symbol itself rather than the previous result, so at most one
      // mapping applies; ".DJI" gives "^DJI", and an unlisted symbol passes through unchanged.
      chartSymbol = ("SHA:000001".equals(this.symbol) ? "000001.SS" : chartSymbol);
      chartSymbol = ("INDEXBOM:SENSEX".equals(this.symbol) ? "^BSESN" : chartSymbol);
      
      String urlString = HtmlCellBuilder.buildChartUrl(chartSymbol, this.market);
      
      URL url = new URL(urlString);
      
      URLConnection connection = null;
      connection = url.openConnection();
      Object content = connection.getContent();
      
      // The stream is left open here; buildQuoteSections closes it after decoding.
      this.chartImageStream = ((InputStream)content);
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  final ScrollView loadQuoteDetails()
  {
    // permitAll lifts StrictMode checks on the calling thread, so the blocking download below is
    // not flagged even on the main thread.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();StrictMode.setThreadPolicy(policy);
    
    // Dashes become dots here, and carets become dots in the URL; "BRK-B" is queried as "BRK.B"
    // and "^DJI" as ".DJI".
    String querySymbol = this.symbol.replace("-", ".");
    
    String jsonData = QuoteUtils.downloadUrl("https://www.google.com/finance?output=json&q=" + querySymbol.replace("^", "."));
    
    if (jsonData != null)
    {
      List<Map<String, String>> quotes = QuoteUtils.parseJsonQuotes(jsonData);
      // Only the first quote is used. If the download or parse gives nothing, quoteData keeps its
      // earlier content, which is empty on the first load.
      if ((quotes != null) && (quotes.size() > 0))
        this.quoteData = quotes.get(0);
    }
    ScrollView scrollView = (ScrollView)findViewById(R.id.quoteDetails);
    // Clears the previous content, so repeated calls replace the views instead of stacking them.
    scrollView.removeAllViews();
    
    LinearLayout container = new LinearLayout(this);
    container.setPadding(2, 5, 0, 0);container.setOrientation(1);
    float scale = getResources().getDisplayMetrics().density;
    
    // Returns the emptied view, so no buttons are added and no ad is loaded.
    if (this.quoteData.size() == 0) {
      return scrollView;
    }
    this.companyName = ((String)this.quoteData.get("name"));
    
    // Uses the raw name; the reformatting further down happens after the title is set, so it never
    // shows on screen.
    setTitle(this.companyName + " (" + this.symbol + ")");
    
    EditText text = new EditText(this);
    text.setHint(this.symbol);
    text.setTypeface(Typeface.DEFAULT_BOLD);
    text.setWidth(Math.round(240.0F * scale));
    
    Button btnQuote = new Button(this);
    btnQuote.setText("Quote");
    if (isLargeScreen) {
      btnQuote.setWidth(100);
    }
    // Both listeners are given the EditText so they can read what the user typed.
    btnQuote.setOnClickListener(new QuoteSearchListener(this, text));
    
    ImageButton imgBtnSearch = new ImageButton(this);
    imgBtnSearch.setImageResource(R.drawable.ic_btn_search);
    imgBtnSearch.setOnClickListener(new SearchIconClickListener(this, 
      text));
    
    LinearLayout searchLayout = new LinearLayout(this);
    searchLayout.setGravity(17);searchLayout.setOrientation(0);
    searchLayout.addView(text, new LinearLayout.LayoutParams(-2, -2));
    searchLayout.addView(btnQuote, new LinearLayout.LayoutParams(-2, -2));
    
    // Called before the button rows are added, so the chart and data rows sit above the buttons.
    buildQuoteSections(container, this.quoteData, this.market);
    
    // Sizes are in dp; at density 2.0 a button is 200 px wide, or 300 px on a large screen.
    int btnWidth = Math.round(100.0F * scale);
    if (isLargeScreen) {
      btnWidth = Math.round(150.0F * scale);
    }
    Button btnNews = new Button(this);
    ThemeHelper.styleButton(this, btnNews);
    btnNews.setText("News");btnNews.setWidth(btnWidth);
    btnNews.setOnClickListener(new NewsClickListener(this));
    
    Button btnLinks = new Button(this);
    ThemeHelper.styleButton(this, btnLinks);
    btnLinks.setText("Links");btnLinks.setWidth(btnWidth);
    btnLinks.setOnClickListener(new LinksClickListener(this));
    
    Button btnHisPrices = new Button(this);
    ThemeHelper.styleButton(this, btnHisPrices);
    btnHisPrices.setText("His. Prices");
    btnHisPrices.setWidth(btnWidth);
    btnHisPrices.setOnClickListener(new HistoryClickListener(this));
    
    Button btnCharts = new Button(this);
    ThemeHelper.styleButton(this, btnCharts);
    btnCharts.setText("Charts");btnCharts.setWidth(btnWidth);
    btnCharts.setOnClickListener(new ChartsClickListener(this));
    
    Button btnOptions = new Button(this);
    ThemeHelper.styleButton(this, btnOptions);
    btnOptions.setText("Options");btnOptions.setWidth(btnWidth);
    btnOptions.setOnClickListener(new OptionsClickListener(this));
    
    Button btnMoreInfo = new Button(this);
    ThemeHelper.styleButton(this, btnMoreInfo);
    btnMoreInfo.setText("More Info");
    btnMoreInfo.setWidth(btnWidth);
    btnMoreInfo.setOnClickListener(new MoreInfoClickListener(this));
    
    // One LayoutParams (-2 is WRAP_CONTENT) is shared by all six buttons; a fixed 40 dp height
    // applies only on smaller screens.
    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    btnLayoutParams.setMargins(5, 5, 5, 5);
    if (!isLargeScreen) {
      btnLayoutParams.height = ((int)(40.0F * scale));
    }
    LinearLayout actionButtonsLayout1 = new LinearLayout(this);
    actionButtonsLayout1.setGravity(1);
    actionButtonsLayout1.addView(btnNews, btnLayoutParams);
    actionButtonsLayout1.addView(btnLinks, btnLayoutParams);
    actionButtonsLayout1.addView(btnCharts, btnLayoutParams);
    container.addView(actionButtonsLayout1, new LinearLayout.LayoutParams(-1, -2));
    
    LinearLayout actionButtonsLayout2 = new LinearLayout(this);
    actionButtonsLayout2.setGravity(1);
    actionButtonsLayout2.addView(btnOptions, btnLayoutParams);
    actionButtonsLayout2.addView(btnHisPrices, btnLayoutParams);
    actionButtonsLayout2.addView(btnMoreInfo, btnLayoutParams);
    container.addView(actionButtonsLayout2, new LinearLayout.LayoutParams(-1, -2));
    
    scrollView.addView(container, new LinearLayout.LayoutParams(-1, -2));
    
    if ((this.companyName != null) && (!this.companyName.equals("")))
    {
      // Turns the name into a query term for openNews: "Apple Inc." becomes "apple inc." after
      // trim, then "apple " after removing "inc.", then "apple+".
      this.companyName = this.companyName.toLowerCase().trim();
      this.companyName = this.companyName.replaceAll("\\binc\\.", "");
      this.companyName = this.companyName.replaceAll("\\binc\\b", "");
      this.companyName = this.companyName.replace(" ", "+");
    }
    
    // Reached only when quote data exists.
    AdManager.loadBannerAd(this);
    
    return scrollView;
  }
  

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
  
  /**
   * Appends the chart image, the after-hours line when there is one, and the eight detail rows to
   * container, then returns it. Any exception is printed and stops the build, so whatever was
   * already added stays.
   */
  private LinearLayout buildQuoteSections(LinearLayout container, Map<String, String> quoteData, String metric)
  {
    try
    {
      LinearLayout chartContainer = new LinearLayout(this);
      
      chartContainer.setOrientation(0);
      chartContainer.setVerticalGravity(25);
      
      // If no chart stream was loaded or it cannot be decoded, imgChart is null and the scaling
      // below is skipped.
      Bitmap imgChart = BitmapFactory.decodeStream(this.chartImageStream);
      if (this.chartImageStream != null) {
        try {
          // Closed right after decoding; the bitmap no longer needs the stream.
          this.chartImageStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      
      ImageView ivChart = new ImageView(this);
      ivChart.setImageBitmap(imgChart);
      ivChart.setPadding(10, 5, 10, 5);
      ivChart.setOnClickListener(new ChartImageClickListener(this));
      
      float scale = getResources().getDisplayMetrics().density;
      float scaleRate = 1.2F;
      if (isLargeScreen) {
        ivChart.setPadding(10, 20, 10, 10);
      } else {
        scaleRate = 0.95F;
      }
      // The final factor is density times scaleRate: density 2.0 on a small screen gives 1.9, and
      // density 1.0 on a large screen gives 1.2.
      scale *= scaleRate;
      // Skipped when the factor is exactly 1.0 or no bitmap was decoded.
      if ((scale != 1.0F) && (imgChart != null))
      {

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        
        ivChart.setImageMatrix(matrix);
        // Makes a scaled copy of the bitmap, filtered for smoothness because the last argument is
        // true, and shows it instead of the original.
        imgChart = Bitmap.createBitmap(imgChart, 0, 0, imgChart.getWidth(), imgChart.getHeight(), matrix, true);
        ivChart.setImageBitmap(imgChart);
      }
      container.addView(ivChart, new LinearLayout.LayoutParams(-1, -2));
      


      LinearLayout afterTxnLayout = new LinearLayout(this);afterTxnLayout.setOrientation(0);
      afterTxnLayout.setPadding(0, 3, 0, 4);afterTxnLayout.setGravity(1);
      
      TextView afterTxnTag = new TextView(this);
      afterTxnTag.setText("After hour: ");
      afterTxnTag.setTextSize(12.0F);
      
      // The values under el, ec, ecp and elt feed the after-hours line.
      String afterTxnPrice = (String)this.quoteData.get("el");
      
      TextView afterNum = new TextView(this);
      afterNum.setText(afterTxnPrice);afterNum.setTextSize(16.0F);
      afterNum.setTypeface(Typeface.DEFAULT_BOLD);
      
      String afterTxnChangeNum = " " + (String)this.quoteData.get("ec") + " (" + (String)this.quoteData.get("ecp") + "%) ";
      
      // -1 is white and -65536 is red as ARGB ints. A change of "-0.52" turns red, "+1.10" takes
      // the accent color, and anything else stays white.
      int color = -1;
      if ((this.quoteData.get("ec") != null) && (((String)this.quoteData.get("ec")).startsWith("-"))) {
        color = -65536;
      }
      if ((this.quoteData.get("ec") != null) && (((String)this.quoteData.get("ec")).startsWith("+"))) {
        color = StockQuote.accentColor;
      }
      TextView afterTxnChange = new TextView(this);
      afterTxnChange.setText(afterTxnChangeNum);afterTxnChange.setTextColor(color);
      afterTxnChange.setTextSize(14.0F);afterTxnChange.setTypeface(Typeface.DEFAULT_BOLD);
      
      TextView elt = new TextView(this);
      elt.setText((String)this.quoteData.get("elt"));
      elt.setTextSize(12.0F);
      
      afterTxnLayout.addView(afterTxnTag);
      afterTxnLayout.addView(afterNum);
      afterTxnLayout.addView(afterTxnChange);
      afterTxnLayout.addView(elt);
      // The row is always built but added only when the after-hours price is non-empty.
      if ((afterTxnPrice != null) && (!"".equals(afterTxnPrice))) {
        container.addView(afterTxnLayout, new LinearLayout.LayoutParams(-1, -2));
      }
      LinearLayout quoteDetailsLayout = new LinearLayout(this);quoteDetailsLayout.setOrientation(1);
      quoteDetailsLayout.setPadding(0, 3, 0, 4);quoteDetailsLayout.setGravity(1);
      if (isLargeScreen) {
        quoteDetailsLayout.setPadding(10, 10, 10, 10);
      }
      // These widths are in dp; addQuoteRow multiplies them by the density.
      int subHeadingColumnWidth = isLargeScreen ? 220 : 160;
      int dataColumnWidth = isLargeScreen ? 280 : 200;
      
      int textSize = isLargeScreen ? 17 : 13;
      
      int changeColor = -1;
      String changeVal = (String)quoteData.get("c");
      if ((changeVal != null) && (changeVal.startsWith("-"))) {
        changeColor = -65536;
      }
      if ((changeVal != null) && (changeVal.startsWith("+"))) {
        changeColor = StockQuote.accentColor;
      }
      // String concatenation turns a missing key into the text "null".
      String changePercent = (String)quoteData.get("c") + " (" + (String)quoteData.get("cp") + "%)";
      String hilow = (String)quoteData.get("lo") + " - " + (String)quoteData.get("hi");
      String hi_lo_52 = (String)quoteData.get("lo52") + " - " + (String)quoteData.get("hi52");
      addQuoteRow(quoteDetailsLayout, "Last Trade: " + (String)quoteData.get("l"), "Range: " + hilow, 
        subHeadingColumnWidth, dataColumnWidth, textSize, -1);
      
      // The time comes from QuoteUtils.formatNow with pattern "hh:mma z", not from the quote map.
      addQuoteRow(quoteDetailsLayout, "Time: " + QuoteUtils.formatNow("hh:mma z"), "52wk: " + hi_lo_52, 
        subHeadingColumnWidth, dataColumnWidth, textSize, -1);
      
      // Only this row passes a color, so only the change cell can be colored and bolded.
      addQuoteRow(quoteDetailsLayout, "Change: " + changePercent, "1y Target Est: ", 
        subHeadingColumnWidth, dataColumnWidth, textSize, changeColor);
      
      addQuoteRow(quoteDetailsLayout, "Volume: " + (String)quoteData.get("vo"), "Avg Vol: " + (String)quoteData.get("avvo"), 
        subHeadingColumnWidth, dataColumnWidth, textSize, -1);
      
      addQuoteRow(quoteDetailsLayout, "Prev Close: " + HtmlCellBuilder.formatValue((String)quoteData.get("pcls_fix")), 
        "Market Cap: " + (String)quoteData.get("mc"), subHeadingColumnWidth, dataColumnWidth, textSize, -1);
      
      addQuoteRow(quoteDetailsLayout, "Open: " + (String)quoteData.get("op"), "PE: " + (String)quoteData.get("pe"), subHeadingColumnWidth, dataColumnWidth, 
        textSize, -1);
      
      // The yield suffix appears only when yld is non-empty; "1.8" gives " (1.8%)".
      String dividendYieldStr = ((quoteData.get("yld") != null) && 
        (!"".equalsIgnoreCase((String)quoteData.get("yld")))) ? 
        " (" + (String)quoteData.get("yld") + "%)" : "";
      
      addQuoteRow(quoteDetailsLayout, "Bid: ", "Div & Yield: " + 
        HtmlCellBuilder.formatValue((String)quoteData.get("div")) + dividendYieldStr, subHeadingColumnWidth, dataColumnWidth, 
        textSize, -1);
      
      addQuoteRow(quoteDetailsLayout, "Ask: ", "EPS: " + 
        (String)quoteData.get("eps"), subHeadingColumnWidth, dataColumnWidth, textSize, -1);
      
      container.addView(quoteDetailsLayout, new LinearLayout.LayoutParams(-1, -2));

    }
    catch (Exception e)
    {

      e.printStackTrace();
    }
    return container;
  }
  
  /**
   * Adds one horizontal row of two text cells whose widths in dp are multiplied by the density, so
   * 160 at density 2.0 gives 320 px. A color of -1 means the first cell keeps its default color
   * and typeface; any other value colors it and makes it bold.
   */
  private void addQuoteRow(LinearLayout linearLayout, String str1, String str2, int layoutWidth1, int layoutWidth2, int textSize, int color)
  {
    float scale = getResources().getDisplayMetrics().density;
    
    LinearLayout ll = new LinearLayout(this);ll.setOrientation(0);
    
    TextView tv = new TextView(this);
    tv.setText(str1);tv.setWidth(Math.round(layoutWidth1 * scale));
    if (color != -1) {
      tv.setTextColor(color);tv.setTypeface(Typeface.DEFAULT_BOLD);
    }
    tv.setTextSize(textSize);
    ll.addView(tv, new LinearLayout.LayoutParams(-2, -1));
    
    tv = new TextView(this);
    tv.setText(str2);tv.setWidth(Math.round(layoutWidth2 * scale));
    tv.setTextSize(textSize);
    ll.addView(tv, new LinearLayout.LayoutParams(-2, -1));
    
    linearLayout.addView(ll, new LinearLayout.LayoutParams(-2, -1));
  }
  
  /**
   * Gives item i the id menuIdBase + i and uses the same value as its order, so base 10 yields ids
   * 10, 11, 12 and so on. A null array adds nothing.
   */
  public static void addMenuItems(SubMenu subMenu, String[] menuItems, int menuIdBase)
  {
    int count = 0;
    while ((menuItems != null) && (count < menuItems.length))
    {
      int id = menuIdBase + count;
      subMenu.add(0, id, id, menuItems[count]);
      count++;
    }
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is the back key. It returns RESULT_OK (-1) with the current title and market,
    // then finishes. The method returns false for every key, so the key is never reported as
    // consumed.
    if (keyCode == 4)
    {
      Intent resultIntent = new Intent(this.activityContext, QuoteDetails.class);
      Bundle bundle = new Bundle();
      bundle.putString("title", this.title);
      bundle.putString("market", this.market);
      resultIntent.putExtras(bundle);
      setResult(-1, resultIntent);
      finish();
    }
    return false;
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    
    SubMenu subMenu = menu.addSubMenu(0, 0, 0, "More Info");
    subMenu.setIcon(android.R.drawable.ic_menu_info_details);
    // Menu titles are the parts before ";" of each quoteLinks entry; ids start at 10 to match the
    // 10..29 range checked in onOptionsItemSelected.
    String[] siteNames = QuoteUtils.firstPartOfEach(StockConstants.quoteLinks, ";");
    
    addMenuItems(subMenu, siteNames, 10);
    
    return true;
  }
  
  final void openHistoricalPrices()
  {
    Intent hisPriceIt = new Intent(this, HistoricPriceNew.class);
    
    Bundle hisPriceItBnd = new Bundle();
    hisPriceItBnd.putString("symbol", this.symbol);
    hisPriceItBnd.putString("market", this.market);
    hisPriceIt.putExtras(hisPriceItBnd);
    startActivity(hisPriceIt);
  }
  
  final void openNews(String newsType)
  {
    Intent newsAct = new Intent(this, CompanyNewsTabs.class);
    Bundle newsBnd = new Bundle();
    newsBnd.putString("newsType", newsType);
    newsBnd.putString("symbol", this.symbol);
    // companyName here is the lowercased, plus-joined form set at the end of loadQuoteDetails.
    newsBnd.putString("companyName", this.companyName);
    newsAct.putExtras(newsBnd);
    startActivity(newsAct);
  }
  
  final void openOptionChain()
  {
    Bundle optionsChainBundle = new Bundle();
    
    Intent optionsChainIntent = new Intent(this, OptionChainTab.class);
    optionsChainBundle.putString("symbol", this.symbol);
    optionsChainBundle.putString("market", this.market);
    optionsChainIntent.putExtras(optionsChainBundle);
    startActivity(optionsChainIntent);
  }
  
  private void openChart(String range)
  {
    Intent chartIntent = new Intent(this, ChartTab.class);
    Bundle b = new Bundle();b.putString("symbol", this.symbol);
    b.putString("market", this.market);b.putString("fund", this.fund);
    b.putString("range", range);
    chartIntent.putExtras(b);
    startActivity(chartIntent);
  }
  
  /**
   * A static entry point that lets other classes call the private openChart with a range.
   */
  static void access$3200(QuoteDetailsGoogle activity, String range)
  {
    activity.openChart(range);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Ids 10 to 29 are the site entries added by onCreateOptionsMenu.
    if ((item.getItemId() >= 10) && (item.getItemId() <= 29))
    {
      // Overwrites title, so a later back-key result carries the chosen site name instead of the
      // original title.
      this.title = item.getTitle().toString().trim();
      Map<String, String> map = QuoteUtils.splitToMap(StockConstants.quoteLinks, ";");
      // The URL is the site's prefix followed by symbol, "+" and the title with spaces as "+": a
      // title "Some Site" with symbol "AAPL" gives prefix + "AAPL+Some+Site".
      String url = (String)map.get(this.title) + this.symbol + "+" + this.title.replace(" ", "+");
      
      Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      
      startActivity(webIntent);
    }
    // Site items fall through to here too; their ids are not home, so they also reach super.
    switch (item.getItemId())
    {
    case android.R.id.home: 
      // The home button goes through onBackPressed, and this class sets no result on that path,
      // unlike the back key handled in onKeyDown.
      onBackPressed();return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
