/*
 * Shows a stock's daily prices as a pager of month calendars: 120 pages, one per month, with the
 * last page being the current month. Each page's fragment works out its month from its page index.
 * A background task fills the static shared maps for the page's whole year: it tries the chart
 * JSON endpoint first and falls back to scraping the history table. The task then works out the
 * month's change and redraws the grid. Every page and task reads the static symbol, theme, pager
 * and maps. When the symbol changes or the user refreshes, the maps are cleared and the pages are
 * rebuilt so that they load again.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoricPriceNew extends AppCompatActivity {
  /**
   * Theme preference read in onCreate; CalendarAdapter uses 0 to choose the darker cell background
   * and any other value for the plain one.
   */
  static int theme;
  /**
   * Static so that fragments and the navigation listener can reach the current adapter; it is
   * replaced when a new symbol is picked.
   */
  static HistoricPagerAdapter pagerAdapter;
  /**
   * Static so that the arrow buttons inside each fragment can move the pager.
   */
  static ViewPager viewPager;
  /**
   * The symbol being shown. The drop-down can reassign it while a fetch is running, so loaders
   * copy it first and compare before storing.
   */
  static String symbol;
  /**
   * Ten years of months. Page pageCount - 1 is the current month and page 0 is 119 months earlier.
   */
  static int pageCount = 10 * 12;

  // data structure
  // monthlyData
  // key - year
  // value - HashMap
  //       key - day
  //       value - [date,open,high,low,close,adj.close,volume]
  static HashMap<String, HashMap<String, String[]>> monthlyData;
  /**
   * Maps symbol + "-" + "MMM yyyy" (for example "X-Mar 2024") to that month's formatted
   * end-of-month close. It is filled by both loaders and read for monthly and first-of-month
   * changes.
   */
  static HashMap<String, String> monthEndPrices;

  /** HashMap whose single-key reads, writes and clears are synchronized on the map itself. */
  private static class SyncMap<K, V> extends HashMap<K, V> {
    /**
     * Only these four methods take the map's lock; any other HashMap method runs unlocked.
     */
    @Override
    public synchronized V get(Object key) {
      return super.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
      return super.put(key, value);
    }

    @Override
    public synchronized void clear() {
      super.clear();
    }

    @Override
    public synchronized int size() {
      return super.size();
    }
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeHelper.applyWindowTheme(this, false);
    setContentView(R.layout.fragment_tabs_new_no_ad);

    // Reads the same preferences file that the settings dialog below writes to.
    theme = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getInt("THEME_INT", 1);
    symbol = getIntent().getStringExtra("symbol");

    // New maps on every creation, so data from an earlier instance of this static state is never
    // reused.
    monthlyData = new SyncMap<String, HashMap<String, String[]>>();
    monthEndPrices = new SyncMap<String, String>();
    pagerAdapter = new HistoricPagerAdapter(getSupportFragmentManager());
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    viewPager.setAdapter(pagerAdapter);
    // Opens on the current month, which is the last page.
    viewPager.setCurrentItem(pageCount - 1);

    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);
    // Tabs are bound to the pager but hidden; the page arrows and swiping do the navigation.
    tabLayout.setVisibility(View.GONE);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

    final String[] symbols = this.getIntent().getStringArrayExtra("symbols");
    // Without a symbols list, only the single symbol is shown as the title and no drop-down is
    // built.
    if (symbols == null || "".equals(symbols)) {
      setTitle(this.getIntent().getStringExtra("symbol"));
      pagerAdapter.notifyDataSetChanged();
    } else {
      final ArrayList symbolList = new ArrayList<String>(Arrays.asList(symbols));
      int index = symbolList.indexOf(this.symbol);

      // setup drop down navigation
      ArrayAdapter adapter =
          new ArrayAdapter<String>(
              this, R.layout.simple_spinner_actionbar_item, symbolList);
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_actionbar_item);
      // The callback also fires for the initial selection set below. The first flag lets that call
      // only set symbol, because the adapter already exists. Later picks clear the year data and
      // install a fresh adapter so that every page reloads for the new symbol.
      ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
        boolean first = true;

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
          symbol = (String) symbolList.get(itemPosition);
          if (!first) {
            // monthEndPrices is not cleared because its keys already include the symbol.
            monthlyData.clear();
            pagerAdapter = new HistoricPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(pageCount - 1);
          }
          first = false;
          return true;
        }
      };
      getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setListNavigationCallbacks(adapter, mOnNavigationListener);
      getSupportActionBar().setSelectedNavigationItem(index);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.calendar_view_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.settings:
        final SharedPreferences prefs = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        // Settings are stored as a comma-separated list of indices into the six choices below. The
        // default checks Price, Change and Change Percent.
        String settings = prefs.getString("CALENDAR_SETTINGS", "0,1,2");

        String[] choices = new String[] {"Price", "Change", "Change Percent",
          "Market Value", "Gain/Loss", "Gain/Loss%"};
        final boolean[] checked = new boolean[6];

        // An empty stored string splits to a single empty item, which the check below skips, so
        // nothing is checked.
        String[] saved = settings.split(",");
        for (int i = 0; i < saved.length; i++) {
          if (!"".equals(saved[i])) {
            checked[Integer.parseInt(saved[i])] = true;
          }
        }
        new AlertDialog.Builder(this)
            .setTitle(R.string.please_select)
            .setMultiChoiceItems(choices, checked, new DialogInterface.OnMultiChoiceClickListener() {
              public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
              }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // Rebuilds the index list from the checked flags; for example, checking only Price
                // and Gain/Loss saves "0,4". It is stored only when OK is pressed.
                String newSettings = "";
                for (int i = 0; i < checked.length; i++) {
                  if (checked[i]) {
                    if ("".equals(newSettings)) {
                      newSettings = newSettings + i;
                    } else {
                      newSettings = newSettings + "," + i;
                    }
                  }
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CALENDAR_SETTINGS", newSettings);
                editor.commit();
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .show();
        return true;
      case R.id.refresh:
        // Clearing both maps and notifying makes the pages rebuild, because getItemPosition always
        // answers POSITION_NONE; each rebuilt page then fetches again.
        monthlyData.clear();
        monthEndPrices.clear();
        pagerAdapter.notifyDataSetChanged();
        return true;
      case R.id.selectAll:
        // Passes on the extras this activity was started with, not a symbol picked later in the
        // drop-down.
        Intent intent = new Intent(this, HistoricPriceTab.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("quote", this.getIntent().getStringExtra("quote"));
        mBundle.putString("symbol", this.getIntent().getStringExtra("symbol"));
        mBundle.putString("market", this.getIntent().getStringExtra("market"));
        mBundle.putStringArray("symbols", this.getIntent().getStringArrayExtra("symbols"));
        intent.putExtras(mBundle);
        startActivity(intent);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  public static class HistoricMonthFragment extends Fragment {
    int pageIndex;
    CalendarAdapter calendarAdapter;

    @Override
    public void onSaveInstanceState(Bundle outState) {
      // Puts one fixed entry in the saved state before the superclass call, so the saved bundle
      // always holds at least one key.
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
      super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Get the arguments from the bundle.
      pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.historic_price, container, false);
      GridView gridView = (GridView) root.findViewById(R.id.mainGrid);
      gridView.setAdapter(
          calendarAdapter = new CalendarAdapter(getActivity(), R.layout.caldroid_cell, pageIndex));
      TextView textView = (TextView) root.findViewById(R.id.calendar_month_year_textview);
      final Calendar calendar = Calendar.getInstance();
      // Moves back by the page's distance from the last page; pageIndex 119 gives the current
      // month and 118 gives the previous one. The listener below reuses and changes this Calendar,
      // while the month title is formatted right after.
      calendar.add(Calendar.MONTH, -(pageCount - pageIndex - 1));
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
          TextView tv1 = (TextView) cell.findViewById(R.id.tv1);
          // Uses the tapped cell's day number, or day 1 if the cell has none, to build the dialog
          // title date in that month.
          calendar.set(Calendar.DAY_OF_MONTH, ThemeHelper.parseIntOrDefault(tv1.getText().toString(), 1));
          String date = ThemeHelper.formatEpochDate(calendar.getTimeInMillis(),
              StockQuote.dateFormat);
          View v = (View) cell;
          TextView tv = (TextView) v.findViewById(R.id.tv5);
          // tv5 holds the day's details joined with ";" by CalendarAdapter. Each part becomes one
          // item in the dialog list.
          String[] arr = tv.getText().toString().split(";");
          if (arr == null || arr.length == 0) {
            return;
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setTitle(date);
          builder.setItems(arr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          builder.show();
        }
      });
      textView.setText(ThemeHelper.formatEpochDate(calendar.getTimeInMillis(), "MMM yyyy"));
      Button leftArrow = (Button) root.findViewById(R.id.calendar_left_arrow);
      Button rightArrow = (Button) root.findViewById(R.id.calendar_right_arrow);
      leftArrow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Keeps the target page within 0 to pageCount - 1.
          if (pageIndex - 1 >= 0) {
            viewPager.setCurrentItem(pageIndex - 1);
          }
        }
      });
      rightArrow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (pageIndex + 1 < pageCount) {
            viewPager.setCurrentItem(pageIndex + 1);
          }
        }
      });
      int year = calendar.get(Calendar.YEAR);
      // The task key is only the year, so all twelve pages of a year share one loaded map in
      // monthlyData.
      MonthlyChangeTask task = new MonthlyChangeTask(root, symbol, "" + year);
      task.execute(getActivity());
      return root;
    }

    /**
     * Loads the page's year off the UI thread, then on the UI thread fills the month's start, end
     * and change fields and redraws the calendar. The start price is the previous month's end
     * price.
     */
    protected class MonthlyChangeTask extends android.os.AsyncTask<Context, Integer, String> {
      View rootView;
      String symbol;
      String monthKey;

      MonthlyChangeTask(View rootView, String symbol, String monthKey) {
        this.rootView = rootView;
        this.symbol = symbol;
        this.monthKey = monthKey;
      }

      @Override
      protected void onPostExecute(String result) {
        TextView monthlyChangeView = (TextView) rootView.findViewById(R.id.monthlyChange);
        TextView monthlyStartPriceView = (TextView) rootView.findViewById(R.id.monthlyStartPrice);
        TextView monthlyEndPriceView = (TextView) rootView.findViewById(R.id.monthlyEndPrice);
        TextView tv = (TextView) rootView.findViewById(R.id.calendar_month_year_textview);
        // Reads the month back from the title text set in onCreateView. It parses the title with
        // Locale.US and steps back one month to find the previous month's key in monthEndPrices.
        String key = tv.getText().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ThemeHelper.parseDateMillis(key, "MMM yyyy", Locale.US));
        calendar.add(Calendar.MONTH, -1);
        String previousMonth = ThemeHelper.formatEpochDate(calendar.getTimeInMillis(), "MMM yyyy");
        String startPrice = monthEndPrices.get(symbol + "-" + previousMonth);
        String endPrice = monthEndPrices.get(symbol + "-" + key);
        monthlyStartPriceView.setText(startPrice);
        monthlyEndPriceView.setText(endPrice);
        // Example: an end price of 110 and a start price of 100 give a change of 10 and, below,
        // "10 (10%)".
        double monthlyChange = endPrice == null ? 0 : QuoteUtils.parseDoubleSafe(endPrice) - QuoteUtils.parseDoubleSafe(startPrice);
        // The change text is set only when an end price and a start price above zero exist, which
        // avoids a division by zero. A zero change leaves the default text color.
        if (endPrice != null && QuoteUtils.parseDoubleSafe(startPrice) > 0) {
          monthlyChangeView.setText(
              QuoteUtils.formatNumber("" + monthlyChange)
              + " ("
              + QuoteUtils.formatNumber("" + 100.0 * monthlyChange / QuoteUtils.parseDoubleSafe(startPrice).doubleValue())
              + "%)");
        }
        // The color only changes for a non-zero change; otherwise the view keeps its default
        // color.
        if (monthlyChange < 0) {
          monthlyChangeView.setTextColor(StockConstants.downColor);
        }
        if (monthlyChange > 0) {
          monthlyChangeView.setTextColor(StockConstants.upColor);
        }

        // refresh the calendar
        calendarAdapter.notifyDataSetChanged();
      }

      @Override
      protected String doInBackground(Context... params) {
        // data filtering by year
        if (monthlyData.get(monthKey) == null) {
          // A fetch happens only when the year is not loaded yet. The chart endpoint is tried
          // first, and the history page only when the chart left the year missing or the whole map
          // empty.
          fetchChart(HistoricMonthFragment.this, monthKey);
          if (monthlyData.get(monthKey) == null || monthlyData.size() == 0) {
            fetchHistory(HistoricMonthFragment.this, monthKey);
          }
        }
        return "";
      }
    }

    /**
     * Static entry point that runs the history-page loader on the given fragment.
     */
    static void fetchHistory(HistoricMonthFragment tab, String key) {
      tab.loadHistoryPage(key);
    }

    /**
     * Static entry point that runs the chart loader on the given fragment.
     */
    static void fetchChart(HistoricMonthFragment tab, String key) {
      tab.loadChartData(key);
    }

    /**
     * Scrapes one calendar year of daily rows and stores them in monthlyData under the year key,
     * keyed by date. It also records, for each month, the close of the first row met for that
     * month. A non-numeric key falls back to the current year.
     */
    private void loadHistoryPage(String key) {
      Calendar cal = Calendar.getInstance();
      int currentYear = cal.get(Calendar.YEAR);
      int year = ThemeHelper.parseIntOrDefault(key, currentYear);
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, Calendar.JANUARY);
      cal.set(Calendar.DAY_OF_MONTH, 1);
      // Epoch seconds for January 1 and December 31 of the year, each at the current time of day.
      long period1 = cal.getTimeInMillis() / 1000;
      cal.set(Calendar.MONTH, Calendar.DECEMBER);
      cal.set(Calendar.DAY_OF_MONTH, 31);
      long period2 = cal.getTimeInMillis() / 1000;

      // Copied before the network call, so that a symbol changed meanwhile can be spotted before
      // storing.
      String fetchSymbol = symbol;
      String url = "https://finance.yahoo.com/quote/"
          + fetchSymbol + "/history?period1=" + period1 + "&period2=" + period2
          + "&interval=1d&filter=history&frequency=1d";
      try {
        boolean isDividend = url.indexOf("div") > -1;
        List<String[]> rowList = new ArrayList<String[]>();
        HistoricPriceTab.fetchTableRows(url, null, rowList, isDividend);
        // An empty result stores nothing, so the year stays missing and a later page load tries
        // again.
        if (rowList.size() == 0) {
          return;
        }

        // convert data to HashMap data structure for quick lookup
        HashMap<String, String[]> map = new HashMap<String, String[]>();
        for (int i = 0; i < rowList.size(); i++) {
          String[] arr = (String[]) rowList.get(i);
          // Row field 0 is the date; the month key below is derived from it, so the rows are
          // expected in yyyy-MM-dd form.
          map.put(arr[0], arr);

          String priceKey = QuoteUtils.reformatDate("yyyy-MM-dd", "MMM yyyy", arr[0]);
          if (monthEndPrices.get(fetchSymbol + "-" + priceKey) == null) {
            monthEndPrices.put(fetchSymbol + "-" + priceKey, QuoteUtils.formatNumber(arr[4]));
          }
        }
        // Takes the map's own lock, which SyncMap's methods also use, so the symbol check and the
        // put happen together. Data for a symbol that has since been replaced is dropped.
        synchronized (monthlyData) {
          if (fetchSymbol.equals(symbol)) {
            monthlyData.put(key, map);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Downloads daily chart JSON from January 1 of the previous year to December 31 of the key
     * year. It converts each day into the seven-field row, stores the rows under the year key and
     * records each month's last close in monthEndPrices. The extra year provides the previous
     * December's end price, which January needs as its start price.
     */
    private void loadChartData(String key) {
      // Removes StrictMode checks for the calling thread before the blocking download.
      StrictMode.ThreadPolicy policy =
          new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      Calendar cal = Calendar.getInstance();
      int currentYear = cal.get(Calendar.YEAR);
      int year = ThemeHelper.parseIntOrDefault(key, currentYear);
      cal.set(Calendar.YEAR, year - 1);
      cal.set(Calendar.MONTH, Calendar.JANUARY);
      cal.set(Calendar.DAY_OF_MONTH, 1);
      long period1 = cal.getTimeInMillis() / 1000;
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, Calendar.DECEMBER);
      cal.set(Calendar.DAY_OF_MONTH, 31);
      long period2 = cal.getTimeInMillis() / 1000;

      String fetchSymbol = symbol;
      String url = "https://query1.finance.yahoo.com/v7/finance/chart/" + fetchSymbol
          + "?period1=" + period1 + "&period2=" + period2
          + "&interval=1d&indicators=quote&includeTimestamps=true";
      try {
        String html = QuoteUtils.downloadUrl(url);
        JSONObject json = new JSONObject(html);
        // The chart's error field must be JSON null, which prints as "null"; any other value ends
        // the load with nothing stored.
        if (!json.getJSONObject("chart").get("error").toString().equals("null")) {
          return;
        }

        JSONArray result = json.getJSONObject("chart").getJSONArray("result");
        // Exactly one result, one quote block and one adjclose block are expected; anything else
        // returns without storing.
        if (result == null || result.length() != 1) {
          return;
        }
        JSONArray timestamps = result.getJSONObject(0).getJSONArray("timestamp");
        JSONObject indicators = result.getJSONObject(0).getJSONObject("indicators");
        JSONArray quotes = indicators.getJSONArray("quote");
        if (quotes == null || quotes.length() != 1) {
          return;
        }
        JSONObject quote = quotes.getJSONObject(0);
        JSONArray adjCloseJSONArray = indicators.getJSONArray("adjclose");
        if (adjCloseJSONArray == null || adjCloseJSONArray.length() != 1) {
          return;
        }
        JSONArray adjcloses = adjCloseJSONArray.getJSONObject(0).getJSONArray("adjclose");
        JSONArray open = quote.getJSONArray("open");
        JSONArray close = quote.getJSONArray("close");
        JSONArray high = quote.getJSONArray("high");
        JSONArray low = quote.getJSONArray("low");
        JSONArray volumes = quote.getJSONArray("volume");
        HashMap<String, String[]> map = new HashMap<String, String[]>();
        // Walks the timestamps from newest to oldest. Because a month's key is only written when
        // absent, the first close recorded for each month is its last trading day's close.
        for (int i = 0; i < timestamps.length(); i++) {
          // Per-day try, so one unparsable day is skipped and the rest of the year still loads.
          try {
            int reverseIndex = timestamps.length() - i - 1;
            String date = timestamps.getString(reverseIndex);
            Calendar timecalendar = Calendar.getInstance();
            // Timestamps are epoch seconds; multiplying by 1000 gives milliseconds for Calendar.
            timecalendar.setTimeInMillis(Long.valueOf(date) * 1000);
            date = ThemeHelper.formatEpochDate(timecalendar.getTimeInMillis(), "yyyy-MM-dd");
            String priceKey = QuoteUtils.reformatDate("yyyy-MM-dd", "MMM yyyy", date);
            String[] arr = new String[7];
            arr[0] = date;
            arr[1] = QuoteUtils.formatNumber(open.getString(reverseIndex));
            arr[2] = QuoteUtils.formatNumber(high.getString(reverseIndex));
            arr[3] = QuoteUtils.formatNumber(low.getString(reverseIndex));
            arr[4] = QuoteUtils.formatNumber(close.getString(reverseIndex));
            arr[5] = QuoteUtils.formatNumber(adjcloses.getString(reverseIndex));
            arr[6] = QuoteUtils.formatVolume(volumes.getString(reverseIndex));
            map.put(arr[0], arr);
            if (monthEndPrices.get(fetchSymbol + "-" + priceKey) == null) {
              monthEndPrices.put(fetchSymbol + "-" + priceKey, QuoteUtils.formatNumber(close.getString(reverseIndex)));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        synchronized (monthlyData) {
          // An empty map is not stored, so doInBackground falls back to the history page.
          if (map.size() > 0 && fetchSymbol.equals(symbol)) {
            monthlyData.put(key, map);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Factory that passes the page index as the "num" argument that onCreate reads back.
     */
    static HistoricMonthFragment newInstance(int num) {
      HistoricMonthFragment f = new HistoricMonthFragment();

      // Supply num input as an argument.
      Bundle args = new Bundle();
      args.putInt("num", num);
      f.setArguments(args);

      return f;
    }

    /**
     * Grid adapter for one month. Each cell shows the day number and, when that year's data holds
     * the date, the close, change, change percent, high and low, plus a ";"-joined detail list in
     * tv5.
     */
    class CalendarAdapter extends BaseAdapter {
      private LayoutInflater inflater;
      private int layoutRes;
      private int monthOffset;

      public CalendarAdapter(Context context, int layoutRes, int monthOffset) {
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.monthOffset = monthOffset;
      }

      public int getCount() {
        // Six rows of seven cells, enough for a 31-day month whose first day falls as late as the
        // seventh column (6 + 31 = 37 cells).
        return 42;
      }

      public Object getItem(int position) {
        return position;
      }

      public long getItemId(int position) {
        return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell is built fresh, so text colors set only on up or down days never carry over
        // to another cell.
        View rowView = this.inflater.inflate(layoutRes, null);
        if (theme == 0) {
          rowView.setBackgroundColor(0x33000000);
        } else {
          rowView.setBackgroundColor(0xFFFFFFFF);
        }

        TextView tv1 = (TextView) rowView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) rowView.findViewById(R.id.tv2);
        TextView tv3 = (TextView) rowView.findViewById(R.id.tv3);
        TextView tv4 = (TextView) rowView.findViewById(R.id.tv4);
        TextView tv5 = (TextView) rowView.findViewById(R.id.tv5);
        TextView tv6 = (TextView) rowView.findViewById(R.id.tv6);
        TextView tv7 = (TextView) rowView.findViewById(R.id.tv7);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -(pageCount - monthOffset - 1));
        // Taken before the day is set to 0, which moves cal into the previous month.
        int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day 0 is the last day of the previous month. With Sunday as 1, its weekday is the number
        // of blank cells before day 1, and Saturday (7) becomes 0 so the month starts in the first
        // cell.
        cal.set(Calendar.DAY_OF_MONTH, 0);
        int firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK);
        if (firstDayOfMonth == Calendar.SATURDAY) {
          firstDayOfMonth = 0;
        }
        // Example: if the previous month ends on a Tuesday (3), position 3 gives day 1, so the
        // month starts in the fourth column (Wednesday).
        int dayOfMonth = position - firstDayOfMonth + 1;
        if (dayOfMonth > 0 && dayOfMonth <= maxDays) {
          // populate position
          tv1.setText(dayOfMonth + "");

          // add data
          Calendar currentDate = Calendar.getInstance();
          currentDate.add(Calendar.MONTH, -(pageCount - monthOffset - 1));
          int year = currentDate.get(Calendar.YEAR);
          int month = currentDate.get(Calendar.MONTH) + 1;
          String monthStr = month + "";
          if (month < 10) {
            monthStr = "0" + monthStr;
          }
          String dayStr = dayOfMonth + "";
          if (dayOfMonth < 10) {
            dayStr = "0" + dayStr;
          }
          // Builds a zero-padded yyyy-MM-dd key, for example 2024-03-05, which matches the dates
          // the loaders use as keys.
          String key = year + "-" + monthStr + "-" + dayStr;

          // Year data is stored under the year as a string, the same key MonthlyChangeTask uses.
          HashMap<String, String[]> dailyData = monthlyData.get(year + "");
          if (dailyData != null && dailyData.get(key) != null) {
            String[] value = dailyData.get(key);
            String close = QuoteUtils.formatNumber(value[4]);
            // calculate daily change against the last close before this day in the month, else the
            // previous month's end price, else the day's open (cells are drawn in any order)
            double previousClose = 0;
            // Looks back from the previous day to day 1 and stops at the first day with a non-zero
            // close. For example, on day 6 with no rows for days 4 and 5, day 3's close is used.
            for (int day = dayOfMonth - 1; day > 0 && previousClose == 0; day--) {
              // Uses Locale.US so the digits match the ASCII key format built above.
              String[] before = dailyData.get(String.format(Locale.US, "%d-%s-%02d", year, monthStr, day));
              previousClose = before == null ? 0 : QuoteUtils.parseDoubleOrZero(QuoteUtils.formatNumber(before[4]));
            }
            if (previousClose == 0) {
              Calendar startDate = Calendar.getInstance();
              startDate.setTimeInMillis(ThemeHelper.parseDateMillis(key, "yyyy-MM-dd", Locale.US));
              startDate.add(Calendar.MONTH, -1);
              String startDateString = ThemeHelper.formatEpochDate(startDate.getTimeInMillis(), "MMM yyyy");
              // Falls back to the previous month's end price from monthEndPrices, and then to the
              // day's own open.
              previousClose = QuoteUtils.parseDoubleSafe(monthEndPrices.get(symbol + "-" + startDateString)).doubleValue();
              if (previousClose == 0) {
                previousClose = QuoteUtils.parseDoubleOrZero(value[1]);
              }
            }
            double change = QuoteUtils.parseDoubleOrZero(close) - previousClose;
            double changePercent = 100.0 * change / previousClose;
            // Days with a zero or unparsable close keep empty price fields, and the look-back above
            // passes over them.
            if (QuoteUtils.parseDoubleOrZero(close) > 0) {
              tv2.setText(close);
              tv3.setText(QuoteUtils.formatCurrencyValue(change));
              tv4.setText(value[1]);
              tv4.setText(QuoteUtils.formatCurrencyValue(changePercent) + "%");
              if (change < 0) {
                tv3.setTextColor(StockConstants.downColor);
                tv4.setTextColor(StockConstants.downColor);
              }
              if (change > 0) {
                tv3.setTextColor(StockConstants.upColor);
                tv4.setTextColor(StockConstants.upColor);
              }
              tv6.setText("h:" + value[2]);
              tv7.setText("l:" + value[3]);
            }
            // Joins the detail lines with ";", which the cell click handler splits back into
            // dialog items. tv3 and tv4 are read after the fields above have been set.
            String gainLoss = QuoteUtils.joinTrimmed(new String[]{
                    "Daily Close: " + close,
                    "Daily Change: " + tv3.getText().toString(),
                    "Close Change (%): " + tv4.getText().toString(),
                    "Adj. Close: " + value[5],
                    "Daily Open: " + value[1],
                    "Daily High: " + value[2],
                    "Daily Low: " + value[3],
                    "Daily Volume: " + value[6]
            }, ";");
            tv5.setText(gainLoss);
          }

          // highlights today
          Calendar today = Calendar.getInstance();
          // Compares era, year, month and day with today to mark the current date's cell.
          if (currentDate.get(Calendar.ERA) == today.get(Calendar.ERA)
              && currentDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
              && currentDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
              && dayOfMonth == today.get(Calendar.DAY_OF_MONTH)) {
            LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.custom_cell);
            layout.setBackgroundColor(0x1848ADFF);
          }
        }
        return rowView;
      }
    }
  }

  /**
   * Creates one HistoricMonthFragment per page, passing the page index.
   */
  public static class HistoricPagerAdapter extends FragmentStatePagerAdapter {
    public HistoricPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Fixed at pageCount, so the pages always span the last ten years of months.
      return pageCount;
    }

    public CharSequence getPageTitle(int position) {
      // Title text for the hidden tabs; it is just the page index.
      return "" + position;
    }

    // Returns the fragment to display for this page
    @Override
    public Fragment getItem(final int position) {
      return HistoricMonthFragment.newInstance(position);
    }

    public int getItemPosition(Object object) {
      // Marks every page as changed, so notifyDataSetChanged rebuilds all pages. Refresh and
      // symbol changes rely on this to reload data.
      return POSITION_NONE;
    }
  }
}
