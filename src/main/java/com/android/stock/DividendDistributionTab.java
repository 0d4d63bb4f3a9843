/*
 * Shows a stock's dividends in a three-tab ViewPager: "Summary", "History" and "Chart". onCreate
 * stores the "symbol" extra and the saved theme in static fields and sets up the tab strip and
 * toolbar. The nested fragments read those static fields, so onCreate must assign them before the
 * pager creates any page. TabsAdapter fills page 0 from a separate DividendFragment class and
 * pages 1 and 2 from the nested DividendFragment, which receives its page number as an argument.
 * Each nested page fetches dividend rows on a background thread, builds both an HTML table and
 * chart series from them, and then posts to its Handler. The Handler shows the table on page 1 or
 * a line chart on page 2.
 */
package com.android.stock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Shows Dividend data in a table inside a tab view. */
public class DividendDistributionTab extends AppCompatActivity {
  /** The pager widget, which allows swiping horizontally between the tabs. */
  static ViewPager viewPager;

  /** The pager adapter, which provides the pages to the view pager widget. */
  static TabsAdapter pagerAdapter;

  static String symbol;

  private static String[] tabTitles = {"Summary", "History", "Chart"};

  /**
   * Returns the array itself, so getCount and getPageTitle both read the same three titles.
   */
  static String[] getTabTitles() {
    return tabTitles;
  }

  /**
   * Read by the fragments: 1 selects black text and light row shading, and 0 gives the WebView a
   * black background.
   */
  static int theme = 1;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeHelper.applyWindowTheme(this, false);
    setContentView(R.layout.fragment_tabs_new);

    SharedPreferences sp = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
    // Mode 0 is Context.MODE_PRIVATE; a missing key falls back to theme 1.
    theme = sp.getInt("THEME_INT", 1);

    Intent i = getIntent();
    // Must be stored before the adapter below creates pages, since pages build their query from
    // this static field.
    symbol = i.getStringExtra("symbol");
    setTitle("Dividend: " + symbol);

    // Create an adapter that knows which fragment should be shown on each page
    pagerAdapter = new TabsAdapter(getSupportFragmentManager());

    // Set the adapter onto the view pager
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    viewPager.setAdapter(pagerAdapter);

    // Attach the view pager to the tab strip
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);
    // Uses fixed mode so all three tabs share the strip's width instead of scrolling.
    tabLayout.setTabMode(tabLayout.MODE_FIXED);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
    AppBarLayout ab = (AppBarLayout) findViewById(R.id.appbar);
    ab.setBackgroundColor(ThemeHelper.getActionBarColor(this));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
  }

  public static class DividendFragment extends Fragment {
    int position;

    /**
     * The number is the page position and becomes the position field in onCreate, choosing table
     * (1) or chart (2).
     */
    static DividendFragment newInstance(int num) {
      DividendFragment f = new DividendFragment();
      // Supply num input as an argument.
      Bundle args = new Bundle();
      args.putInt("num", num);
      f.setArguments(args);
      return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
      super.onSaveInstanceState(outState);
    }

    private WebView webView;
    private String html;
    final Handler handler = new Handler();

    /**
     * Runs on the Handler's thread after computeHtml finishes, and switches which of the two views
     * is visible for this page's position.
     */
    final Runnable updateTask =
        new Runnable() {

          public void run() {
            if (position == 1) {
              webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
              chart.setVisibility(View.GONE);
              webView.setVisibility(View.VISIBLE);
            } else if (position == 2) {
              // View the actual chart.
              String[] DifferentcolumnNames = {"Dividend"};
              int txtColor = Color.WHITE;
              // Theme 1 uses black axis text; any other theme value keeps white.
              if (theme == 1) txtColor = Color.BLACK;
              ChartUtils.setupLineChart(chart, labels, entries, DifferentcolumnNames, txtColor);
              ChartMarkerView markerView =
                  new ChartMarkerView(getActivity(), R.layout.chart_custom_marker_view_layout, labels);
              chart.setMarkerView(markerView);
              chart.setTouchEnabled(true);
              chart.setVisibility(View.VISIBLE);
              webView.setVisibility(View.GONE);
            }
          }
        };
    /**
     * Labels and entries are written by computeHtml on the loader thread and read by updateTask
     * after the post; entries holds one array per chart series.
     */
    String labels[];
    ArrayList<String[]> entries = new ArrayList<>();

    public void loadData() {
      new Thread() {

        public void run() {
          html = computeHtml();
          handler.post(updateTask);
        }
      }.start();
    }

    private String computeHtml() {

      // Any exception is printed, and whatever markup was built up to that point is returned,
      // possibly only part of the table.
      String html = "";
      try {
        Calendar c = Calendar.getInstance();
        long tt = c.getTimeInMillis();
        long time = tt / 1000;
        c.add(Calendar.YEAR, -10);
        long start = c.getTimeInMillis() / 1000;
        String url =
            "https://finance.yahoo.com/quote/"
                + symbol
                + "/history?period1="
                + start
                + "&period2="
                + time
                + "&interval=div|split&filter=div&frequency=1d";
        List<String[]> rows = new ArrayList<String[]>();
        StockDataLoader.fetchQuotes(url, null, rows, true);

        // Fall back to another source when the first one returned no dividends.
        if (rows.isEmpty()) {
          // The second source is asked for dividends from "2015-01-01" onward and fills the same
          // rows list.
          StockApi.fetchDividendHistory(symbol, rows, "2015-01-01", null);
        }

        // Header row.
        String[] dateHeaders = new String[2];
        dateHeaders[0] = "Date";
        dateHeaders[1] = "Dividends";
        rows.add(0, dateHeaders);

        String textColor = "WHITE";
        if (theme == 1) textColor = "BLACK";
        html += "<table cellspacing=" + "10" + " " + "style=font-size:16px;font-family:sans-serif;>";

        html += "<tr>";

        for (int index = 0; index < rows.size(); index++) {
          String[] row = rows.get(index);

          // Alternate color
          String bcolor = "";
          if ((index / 2) * 2 == index) bcolor = "DarkSlateGray";
          if (theme == 1) {

            if ((index / 2) * 2 == index) bcolor = "#F0F0F0";
          }
          html += "<tr bgcolor=" + bcolor + ">";
          String dividends = row[1];
          if (dividends != null && !dividends.equalsIgnoreCase("Dividends")) {
            dividends = dividends.replace("Dividend", "");
          }

          html = QuoteUtils.appendPlainCellString(0, html, row[0], 12, 100, textColor, "center");
          html = QuoteUtils.appendPlainCellString(0, html, dividends, 12, 100, textColor, "center");
          html += "</tr>";
        }
        html += "</table>";
        html += "<br><br>";

        // Returns early with only the header present, so labels and entries are not rebuilt in
        // this case.
        if (rows.size() <= 1) {
          html = "<br><font color=black>This stock didn't pay dividend.<font>";
          html = html.replace("black", textColor);
          return html;
        }

        // Chart data is filled in reverse row order.
        labels = new String[rows.size() - 1];
        String[] Dividendlabels = new String[rows.size() - 1];

        // Clearing first keeps exactly one series even when loadData runs again for a recreated
        // view.
        entries.clear();
        // rows[0] is the description row, so we want to start at rows[1]
        for (int i = 0; i < rows.size(); i++) {
          if (i == 0) continue; // to skip header row.
          String[] nRow = rows.get(i);
          String dividend = nRow[1];
          // A row with an empty amount is skipped, so its slots in both arrays stay null.
          if (dividend == null || "".equals(dividend)) continue;
          dividend = dividend.replace("Dividend", "");
          // Takes the first seven characters of the date as the chart label; a shorter date throws
          // into the catch.
          String date = nRow[0].substring(0, 7);
          // Index rows.size() - i - 1 reverses the order: with 4 rows, i = 1, 2 and 3 fill slots
          // 2, 1 and 0.
          labels[rows.size() - i - 1] = date.trim();
          Dividendlabels[rows.size() - i - 1] = dividend.trim();
        }
        entries.add(Dividendlabels);

      } catch (Exception e) {
        e.printStackTrace();
      }

      return html;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // A page created without arguments behaves as the table page.
      position = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    LineChart chart;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The last two arguments ensure LayoutParams are inflated
      // properly.

      View rootView =
          inflater.inflate(R.layout.webview_chart, container, false);
      webView = (WebView) rootView.findViewById(R.id.wv);
      // The placeholder stays until updateTask replaces it.
      webView.loadDataWithBaseURL(null, "Loading ...", "text/html", "utf-8", "about:blank");
      if (theme == 0) webView.setBackgroundColor(Color.BLACK);
      chart = (LineChart) rootView.findViewById(R.id.chart1);
      // Starts only after webView and chart are assigned, because updateTask uses both. A new
      // fetch starts each time the view is recreated.
      loadData();
      return rootView;
    }
  }

  public static class TabsAdapter extends FragmentStatePagerAdapter {
    public TabsAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes the pager treat every page as stale and rebuild it whenever
      // the adapter reports a change.
      return POSITION_NONE;
    }

    @Override
    public int getCount() {
      return getTabTitles().length;
    }

    @Override
    public Fragment getItem(int position) {
      // Create a new fragment for the page at this tab position
      if (position == 0) return com.android.stock.DividendFragment.newInstance(symbol);
      else return DividendFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Generate title based on item position
      return getTabTitles()[position % getTabTitles().length].toUpperCase();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow acts the same as the back button.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
