/*
 * Shows a swipeable page of earnings dates for each stock symbol passed in the launching intent,
 * and lets the user add a date to the device calendar. onCreate fills the static symbol list and a
 * per-symbol cache, then wires a pager whose adapter builds one EventsFragment per symbol. Each
 * fragment starts an EventsLoader, which calls loadEarnings off the UI thread to scrape the
 * earnings table from a web page. It turns the first two rows into event maps, stores them in the
 * shared cache, and then binds them to a list on the UI thread.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteEvents extends AppCompatActivity {

    /**
     * Read from preferences in onCreate, defaulting to 1 when no value is stored.
     */
    static int theme;

    /**
     * Shared by the pager adapter and every fragment: list order sets page order, tab titles and
     * the symbol each page loads.
     */
    static List<String> symbols;
    static String symbol;

    static ViewPager pager;
    static EventsPagerAdapter pagerAdapter;
    /**
     * Maps a symbol to its built event maps; it is replaced on every onCreate, written in
     * EventsLoader.doInBackground and read in onPostExecute.
     */
    static Map<String, List<Map<String, String>>> eventsCache;

    /**
     * Fills the caller's list with one String[] per row of the page's earnings table; the caller
     * owns the list and gets no return value or error signal.
     */
    static public void loadEarnings(String symbol, List<String[]> rows) {

        // A symbol with a dash and no dot has its dashes turned into dots, so "BRK-B" becomes
        // "BRK.B", while "BRK-B.X" is used unchanged.
        String url = "https://www.zacks.com/stock/research/IBM/earnings-calendar".replace("IBM", (symbol.indexOf("-") != -1 && symbol.indexOf(".") == -1) ? symbol.replace("-", ".") : symbol);
        try {
            // Cleared first so the list holds only this call's rows; after a failure it may be
            // empty or hold only the rows added before the error.
            rows.clear();

            String ret = QuoteUtils.downloadUrlAsBrowser(url);

            // the earnings table is embedded as a JSON object in the page script
            String objDataKey = "obj_data";
            // Primary layout: take the text from the marker, start at its first "{", and end at
            // the first "};", then re-add the closing brace.
            int objDataIndex = ret.indexOf(objDataKey);
            String dataObj = null;
            if (objDataIndex != -1) {
                dataObj = ret.substring(objDataIndex);
                int startJson = dataObj.indexOf("{");
                if (startJson != -1) {
                    dataObj = dataObj.substring(startJson);
                }
                dataObj = dataObj.substring(0, dataObj.indexOf("};")) + "}";
            } else {
                // Fallback layout: start at the table key itself and wrap everything up to the
                // next ";" in an opening brace to form an object.
                String altKey = "\"earnings_announcements_earnings_table\"   :";
                objDataIndex = ret.indexOf(altKey);
                if (objDataIndex != -1) {
                    ret = ret.substring(objDataIndex);
                }
                // If the key is also missing, ret is not trimmed, so the text from the page start
                // to its first ";" gets parsed and normally throws into the catch below.
                dataObj = "{" + ret.substring(0, ret.indexOf(";"));
            }
            JSONObject jsonObject = new JSONObject(dataObj);

            // Each table entry is itself a JSON array of cell values, one array per earnings row.
            JSONArray earningsTable = jsonObject.getJSONArray("earnings_announcements_earnings_table");

            for (int i = 0; i < earningsTable.length(); i++) {
                JSONArray event = (JSONArray) earningsTable.get(i);
                // The row array is flattened to text by dropping brackets and backslashes. Its
                // cells are then split on commas that have an even number of quotes after them, so
                // "a,b","c" yields the two fields "a,b" and "c" with their quotes kept.
                String eventStr = event.toString().replace("[", "").replace("]", "").replaceAll("\\\\", "");
                // split on commas that are not inside quotes
                String[] eventArr = eventStr.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                rows.add(eventArr);
            }

        } catch (Exception e) {
            // Any parse or network failure is only logged; the caller cannot tell failure from an
            // empty table.
            e.printStackTrace();

        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout picks up the window theme.
        ThemeHelper.applyWindowTheme(this, false);


        setContentView(R.layout.fragment_tabs_new);


        // The intent must carry a "symbols" array; a missing extra makes the Arrays.asList call
        // throw.
        String[] isymbols = getIntent().getStringArrayExtra("symbols");

        symbols = new ArrayList<String>(Arrays.asList(isymbols));
        setTitle(getIntent().getStringExtra("title"));

        // A new cache per creation means a recreated activity downloads every symbol again.
        eventsCache = new HashMap<String, List<Map<String, String>>>();

        // From here on symbols is a fixed-size view over the intent's array, in the intent's
        // order.
        symbols = Arrays.asList(isymbols);
        SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        theme = settings.getInt("THEME_INT", 1);

        symbol = getIntent().getStringExtra("symbol");


        // The adapter reads the static symbols list for its count and titles, so that list must be
        // set before the adapter is attached.
        pagerAdapter = new EventsPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        // Opens on the page of the symbol named in the "symbol" extra.
        pager.setCurrentItem(symbols.indexOf(symbol));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        // With one symbol or none there is nothing to switch between, so the tab strip is hidden.
        tabLayout.setVisibility(isymbols.length <= 1 ? View.GONE : View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.setBackgroundColor(ThemeHelper.getActionBarColor(this));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter that returns a fragment for each symbol.
     */
    public static class EventsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {


        public EventsPagerAdapter(FragmentManager fm) {
            super(fm);

        }


        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes the pager rebuild its fragments whenever the
            // adapter is notified, instead of reusing stale ones.
            return POSITION_NONE;
        }


        @Override
        public Fragment getItem(int position) {
            // Only the page index is passed; the fragment looks up its symbol in the static list,
            // which keeps the arguments small enough to survive state restore.
            return EventsFragment.newInstance(position);
        }


        @Override
        public int getCount() {

            return symbols.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return symbols.get(position);
        }
    }

    /**
     * Fragment that shows the earnings events for one symbol.
     */
    public static class EventsFragment extends Fragment {

        int position;

        public EventsFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given page position.
         */
        static EventsFragment newInstance(int position) {
            EventsFragment fragment = new EventsFragment();
            Bundle args = new Bundle();
            args.putInt("num", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Adds a fixed entry so the saved-state bundle is never empty before the superclass
            // writes to it.
            String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
            String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
            outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
            super.onSaveInstanceState(outState);

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            // The index comes from the "num" argument set in newInstance; without arguments it
            // falls back to page 1.
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        private ListView listView;


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Each fragment sets the activity title to its own symbol when its options menu is
            // built, so the title follows the page that last built one.
            getActivity().setTitle(symbols.get(position));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(
                    R.layout.portfolio_fragment_pager_list, container, false);

            // A loader runs each time the view is created; the cache check in doInBackground keeps
            // repeat views from downloading again.
            EventsFragment.EventsLoader el = new EventsFragment.EventsLoader(view, symbols.get(position));
            el.execute(getActivity());

            AdManager.loadBannerAd(getActivity());
            return view;
        }

        protected class EventsLoader extends
                AsyncTask<Context, Integer, String> {

            View view;
            String symbol;

            EventsLoader(View view, String symbol) {
                this.view = view;
                this.symbol = symbol;
            }

            @Override
            protected String doInBackground(Context... mcontext) {

                // Download and parsing happen only on a cache miss, keyed by the symbol captured
                // in the constructor.
                List<Map<String, String>> events = eventsCache.get(symbol);

                if (events == null)
                    try {

                        events = new ArrayList<Map<String, String>>();
                        List<String[]> rows = new ArrayList<String[]>();

                        loadEarnings(symbol, rows);


                        if (rows.size() > 0) {

                            // rows[0] is taken as the current report and rows[1] as the previous
                            // one. Cell 0 holds the date, and cell 3 of the previous row supplies
                            // the EPS shown in its description.
                            if (rows.size() > 1) {
                            String[] ipreviousEarnings = rows.get(1);
                            String previousEarningString = CalendarEarningsNew.stripHtml(QuoteUtils.trimmedItemAt(ipreviousEarnings, 0));
                            String previousEarningEpsString = CalendarEarningsNew.stripHtml(QuoteUtils.trimmedItemAt(ipreviousEarnings, 3));

                            Map<String, String> previousEarning = new HashMap<String, String>();
                            previousEarning.put("desc", "Previous Earning Date:" + previousEarningString + "; EPS: " + previousEarningEpsString);
                            previousEarning.put("start_date", previousEarningString);
                            previousEarning.put("start_date_local", previousEarningString);
                            previousEarning.put("is_future_time", "false");
                            // Start and end are the same instant, parsed as MM/dd/yyyy in the US
                            // locale, so the calendar entry has zero length.
                            previousEarning.put("start_time_long", "" + ThemeHelper.parseDateMillis(previousEarningString, "MM/dd/yyyy", Locale.US));
                            previousEarning.put("end_time_long", "" + ThemeHelper.parseDateMillis(previousEarningString, "MM/dd/yyyy", Locale.US));
                            // A row whose stripped date is empty is left out of the list.
                            if (previousEarning.get("start_date_local") != null && !"".equals(previousEarning.get("start_date_local")))
                                events.add(0, previousEarning);
                            }


                            String[] currentEarnings = rows.get(0);
                            String currentEarningString = CalendarEarningsNew.stripHtml(QuoteUtils.trimmedItemAt(currentEarnings, 0));

                            Map<String, String> currentEarning = new HashMap<String, String>();
                            currentEarning.put("desc", "Current Earning Date: " + currentEarningString);
                            currentEarning.put("start_date", currentEarningString);
                            currentEarning.put("start_date_local", currentEarningString);
                            currentEarning.put("is_future_time", "false");
                            currentEarning.put("start_time_long", "" + ThemeHelper.parseDateMillis(currentEarningString, "MM/dd/yyyy", Locale.US));
                            currentEarning.put("end_time_long", "" + ThemeHelper.parseDateMillis(currentEarningString, "MM/dd/yyyy", Locale.US));
                            // Both events are inserted at index 0, so the current date ends up
                            // above the previous one. With two rows the list is [current,
                            // previous]; with one row it is just [current].
                            if (currentEarning.get("start_date_local") != null && !"".equals(currentEarning.get("start_date_local")))
                                events.add(0, currentEarning);
                        }

                        // An empty list is cached too, so a symbol with no rows shows "No data"
                        // and is not fetched again until the activity is recreated.
                        eventsCache.put(symbol, events);

                    } catch (Exception e) {
                        // On an exception nothing is cached, so the next loader for this symbol
                        // tries the download again.
                        e.printStackTrace();

                    }


                // The result is unused; onPostExecute reads the cache instead.
                return "";

            }


            @Override
            protected void onPostExecute(String result) {

                try {
                    // Read from the cache instead of the task result; a failed load leaves null
                    // here, which is treated like an empty list.
                    List<Map<String, String>> events = eventsCache.get(symbol);

                    TextView tv = (TextView) view.findViewById(android.R.id.empty);
                    // The empty-view text is changed only in this branch; when data exists it is
                    // hidden and the list is filled instead.
                    if (events == null || events.size() == 0) {
                        tv.setText(" No data is available.");


                    } else {

                        tv.setVisibility(View.GONE);
                        listView = (ListView) view.findViewById(android.R.id.list);
                        listView.setNestedScrollingEnabled(true);
                        // Shows "desc" in text1 and the raw date string in text2 for each event
                        // map.
                        StripedRowAdapter adapter = new StripedRowAdapter(getActivity(), events,
                                R.layout.events_row, new String[]{"desc",
                                "start_date_local"},
                                new int[]{R.id.text1, R.id.text2});

                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> a, View v,
                                                    int position, long id) {

                                // The click position indexes the same list the adapter was built
                                // from.
                                final Map<String, String> event = events.get(position);
                                String[] options = new String[]{"Add to Google Calendar", "Open link in web "};
                                // An event with a webcast link opens it straight away and skips
                                // the dialog. Events built in doInBackground never set that key,
                                // so for them the dialog is always shown, with a blank second
                                // item.
                                if (event.get("webcast_url") == null || "".equals(event.get("webcast_url"))) {
                                    options[1] = "";
                                } else {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.get("webcast_url")));
                                    startActivity(browserIntent);
                                    return;
                                }

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getActivity().getTitle())
                                        .setItems(options, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int what) {

                                                if (what == 0) {

                                                    // Missing or unparsable times fall back to 0 rather
                                                    // than throwing.
                                                    long startTimeL = ThemeHelper.parseLongOrZero(event.get("start_time_long"));
                                                    long endTimeL = ThemeHelper.parseLongOrZero(event.get("end_time_long"));

                                                    // Asks the calendar app to pre-fill a new event. The
                                                    // title is the activity title followed by the
                                                    // description, and the event is marked busy with the
                                                    // location "Web".
                                                    Intent intent = new Intent(Intent.ACTION_INSERT)
                                                            .setData(CalendarContract.Events.CONTENT_URI)
                                                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeL)
                                                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeL)
                                                            .putExtra(CalendarContract.Events.TITLE, getActivity().getTitle() + " " + event.get("desc"))
                                                            .putExtra(CalendarContract.Events.DESCRIPTION, event.get("desc"))
                                                            .putExtra(CalendarContract.Events.EVENT_LOCATION, "Web")
                                                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);


                                                    startActivity(intent);


                                                }
                                                // Repeats the link check, so the blank second item
                                                // does nothing when tapped.
                                                if (what == 1 && event.get("webcast_url") != null && !"".equals(event.get("webcast_url"))) {

                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.get("webcast_url")));
                                                    startActivity(browserIntent);
                                                }

                                            }
                                        })
                                        .show();
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

}
