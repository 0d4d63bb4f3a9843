/*
 * Shows a ten-year dividend history for one stock as an HTML table in a WebView. onCreate builds a
 * date-bounded query URL from the "symbol" extra, shows a placeholder page and calls loadData.
 * loadData fetches rows on a background thread through buildTableHtml and stores the markup in the
 * shared html field. It then posts updateTask to the Handler, which loads that markup into the
 * WebView on the thread that created the Handler. The buildTableHtml method returns either the
 * table, a no-dividend notice or an error notice, so updateTask always has a string to show.
 */
package com.android.stock;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Shows a Dividend Distribution table for a stock. */
public class DividendDistribution extends AppCompatActivity {

  private WebView webView;
  private String html;
  private String symbol, url;
  /**
   * Created on the thread that constructs the activity, so runnables posted here run on that
   * thread's looper rather than on the loader thread.
   */
  final Handler handler = new Handler();

  final Runnable updateTask =
      new Runnable() {
        public void run() {
          webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
        }
      };

  /**
   * The html field is written before the post, so updateTask reads the finished markup; each call
   * starts a new thread.
   */
  public void loadData() {
    new Thread() {

      public void run() {
        html = buildTableHtml(url);
        handler.post(updateTask);
      }
    }.start();
  }

  private String buildTableHtml(String url) {

    // The local html shadows the field, and the result reaches the field only through the
    // assignment in loadData.
    String html = "";
    try {
      List<String[]> Dividendrows = new ArrayList<String[]>();
      // Fills Dividendrows with one array per dividend, each read later as [date, amount]; every
      // row needs at least two entries or the loop below throws into the catch.
      StockDataLoader.fetchQuotes(url, null, Dividendrows, true);

      // Header row.
      String[] dateHeaders = new String[2];
      dateHeaders[0] = "Date";
      dateHeaders[1] = "Dividends";
      // The header goes in at index 0, so the row count includes it; a size of 1 later means no
      // dividends were fetched.
      Dividendrows.add(0, dateHeaders);
      String textColor = "WHITE";
      if (StockQuote.themeStyle != R.style.MyDarkTheme) textColor = "BLACK";

      html += "<table cellspacing=" + "10" + " " + "style=font-size:16px;font-family:sans-serif;>";

      html += "<tr>";
      for (int index = 0; index < Dividendrows.size(); index++) {
        String[] row = Dividendrows.get(index);
        // Alternate color
        String bcolor = "";
        // Shades even indexes, the header included: index 2 gives (2/2)*2 = 2, so it is shaded,
        // while index 3 gives 2, so it is not.
        if ((index / 2) * 2 == index) bcolor = "DarkSlateGray";
        if (StockQuote.themeStyle != R.style.MyDarkTheme) {
          textColor = "BLACK";
          if ((index / 2) * 2 == index) bcolor = "#F0F0F0";
        }
        html += "<tr bgcolor=" + bcolor + ">";

        String dividends = row[1];
        // Skips the header, which would otherwise turn "Dividends" into "s"; a value such as "0.24
        // Dividend" becomes "0.24 ".
        if (dividends != null && !dividends.equalsIgnoreCase("Dividends")) {
          dividends = dividends.replace("Dividend", "");
        }
        html = QuoteUtils.appendPlainCellString(0, html, row[0], 12, 100, textColor, "center");
        html = QuoteUtils.appendPlainCellString(0, html, dividends, 12, 100, textColor, "center");
        html += "</tr>";
      }
      html += "</table>";
      html += "<br><br>";
      if (Dividendrows.size() <= 1) {
        // Discards the table built above and shows only the notice.
        html = "<br><font color=black>This stock didn't pay dividend.<font>";
        html = html.replace("black", textColor);
      }

    } catch (Exception e) {
      // On any failure the method returns an error message in the theme's text colour.
      e.printStackTrace();
      String errorColor = StockQuote.themeStyle != R.style.MyDarkTheme ? "BLACK" : "WHITE";
      html = "<br><font color=" + errorColor + ">Unable to load dividend data.</font>";
    }

    return html;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    AdManager.setAdLayoutVisible(this, newConfig.orientation);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeHelper.applyWindowTheme(this, true);
    setContentView(R.layout.webview);
    webView = (WebView) findViewById(R.id.wv);

    if (StockQuote.themeStyle == R.style.MyDarkTheme) webView.setBackgroundColor(Color.BLACK);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.loadDataWithBaseURL(null, "Loading...", "text/html", "utf-8", "about:blank");

    Intent i = getIntent();
    symbol = i.getStringExtra("symbol");
    String quote = i.getStringExtra("quote");
    setTitle("Dividend: " + symbol);
    // Get current date time in seconds.
    Calendar c = Calendar.getInstance();
    // Converts both bounds to epoch seconds for period1 and period2; for example 1,700,000,000,000
    // ms becomes 1,700,000,000.
    long tt = c.getTimeInMillis();
    long time = tt / 1000;
    // Moves the calendar back ten years, so the query covers the last decade up to now.
    c.add(Calendar.YEAR, -10);
    long start = c.getTimeInMillis() / 1000;
    url =
        "https://finance.yahoo.com/quote/"
            + symbol
            + "/"
            + "history?period1="
            + start
            + "&period2="
            + time
            + "&interval=div|split"
            + "&filter=div&frequency=1d";

    // The url field must be set first, because the loader thread reads it.
    loadData();
    AdManager.loadBannerAd(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
