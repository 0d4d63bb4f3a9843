/*
 * Shows a stock's option chain in two swipeable tabs, calls and puts, each rendered as an HTML
 * table in a WebView, with an action-bar dropdown for picking the expiration date. The activity's
 * onCreate resets the static state, then wires the pager and the date dropdown. Each fragment's
 * view creation starts a background task that calls buildTableHtml. On a cache miss, that task
 * calls fetchOptionChain, which downloads and parses the chain and fills a date list. When the
 * task finishes, those dates are copied into the shared expirationDates list behind the dropdown
 * and the table is loaded into the WebView. Choosing a date stores it statically and makes the
 * pager rebuild both fragments, which then load again.
 */
package com.android.stock;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state here is static, so fragments and the static fetch helpers read the symbol, selected
 * date, theme and cache directly instead of receiving them as arguments.
 */
public class OptionChainTab extends AppCompatActivity {

    /**
     * Kept static so the dropdown listener and the fragments can reach the pager that the activity
     * builds in onCreate.
     */
    static OptionChainPagerAdapter pagerAdapter;
    static ViewPager viewPager;

    /**
     * Wraps expirationDates; whoever changes that list must call notifyDataSetChanged on this
     * adapter before the dropdown shows the change.
     */
    static ArrayAdapter<String> spinnerAdapter;
    /**
     * The length of this array sets the number of tabs, and its order sets the position mapping:
     * position 0 is calls, position 1 is puts.
     */
    private static String[] optionTypes = new String[]{"Call", "Put"};
    /**
     * Read from preferences in onCreate, defaulting to 1; the rendering code treats 1 as the light
     * theme and 0 as dark.
     */
    static int themeMode = 0;

    static String[] getOptionTypes() {
        return optionTypes;
    }


    /**
     * One tab page; optionSide picks which half of the shared chain the page renders.
     */
    public static class OptionChainFragment extends Fragment {

        /**
         * 0 shows only calls and 1 shows only puts, matching the tab position that newInstance was
         * given.
         */
        int optionSide;
        final Handler handler = new Handler();

        private String loadingState = "NO", errorText = "";
        /**
         * Filled on the background thread by buildTableHtml and consumed on the UI thread in
         * onPostExecute, so the shared dropdown list is only modified on the UI thread.
         */
        private List<String> loadedDates;

        /**
         * The tab position is passed through the arguments Bundle rather than a constructor, so a
         * fragment recreated by the system still knows its side.
         */
        static OptionChainFragment newInstance(int num) {
            OptionChainFragment oc = new OptionChainFragment();    //create fragment
            Bundle args = new Bundle();
            args.putInt("num", num);
            oc.setArguments(args);

            return oc;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without arguments the page falls back to the puts side.
            optionSide = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
            View optionChainView = inflater.inflate(R.layout.webview_nested, container, false);

            WebView webView0 = optionChainView.findViewById(R.id.scrollableview);
            // A placeholder is shown at once, because the table arrives only after the background
            // load finishes.
            webView0.loadDataWithBaseURL(null, "Loading ...", "text/html", "utf-8", "about:blank");

            // Each new view starts its own load, so rebuilding the pager after a date change
            // triggers a fresh fetch or cache lookup for both tabs.
            OptionTableLoadTask task0 = new OptionTableLoadTask(optionChainView, symbol);
            task0.execute(getActivity());

            AdManager.loadBannerAd(getActivity());

            return optionChainView;
        }

        /**
         * The background step builds the whole HTML table, and the UI-thread step publishes the
         * fetched dates and renders the HTML.
         */
        protected class OptionTableLoadTask extends AsyncTask<Context, Integer, String> {

            View view;
            String symbol;

            OptionTableLoadTask(View view1, String symbol1) {
                view = view1;
                symbol = symbol1;
            }

            @Override
            protected String doInBackground(Context... context) {
                // Runs off the UI thread, so the network request inside fetchOptionChain does not
                // block the screen.
                return OptionChainFragment.buildTableStatic(OptionChainFragment.this);
            }

            @Override
            protected void onPostExecute(String table0) {
                // The dates fetched in the background are copied here into expirationDates, the
                // same list the spinner adapter wraps. The adapter must be told it changed before
                // the spinner shows the new dates.
                if (loadedDates != null) {
                    expirationDates.clear();
                    expirationDates.addAll(loadedDates);
                    loadedDates = null;
                }
                spinnerAdapter.notifyDataSetChanged();

                try {
                    WebView webView0 = view.findViewById(R.id.scrollableview);
                    // The quote text comes from the launching intent. If the fragment is already
                    // detached, getActivity() returns null and the resulting exception is caught
                    // and logged below.
                    String quote0 = getActivity().getIntent().getStringExtra("quote");
                    String data0 = quote0 + "<br>" + table0;
                    // The dark theme needs a black WebView background and white text for the quote
                    // line; the light theme shows the quote without the label.
                    if(themeMode == 0) {
                        webView0.setBackgroundColor(0xff000000);
                        data0 = "<font color=white>" + "Last Trade: " +  quote0 + "</font><br>" + table0;
                    }

                    webView0.loadDataWithBaseURL(null, data0, "text/html", "utf-8", "about:blank");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the table for the selected date and this page's side. Chains are cached per date,
         * so only a miss triggers a network fetch. Any exception is logged and whatever HTML was
         * built so far is returned.
         */
        private String buildTableHtml() {
            String table = "";
            String bgcolor;
            try {

                String color = themeMode == 1 ? "BLACK" : "WHITE";

                // Large and extra-large screens get wider cell spacing and a 17px font; other
                // screens use 3 spacing and 13px.
                if( (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                        ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE))) {
                    table += "<table cellspacing=10 style=font-size:17px;font-family:sans-serif;>";
                } else {
                    table += "<table cellspacing=3 style=font-size:13px;font-family:sans-serif;>";
                }

                // Epoch seconds for the selected date, or for now when no date is chosen; this
                // value is only used to build the fallback link.
                long exdate = Calendar.getInstance(TimeZone.getTimeZone("GST")).getTimeInMillis();
                if(expirationDate == null || "".equals(expirationDate)) {
                    exdate = exdate/1000;
                } else {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        formatter.setTimeZone(TimeZone.getTimeZone("GST"));
                        exdate = formatter.parse(expirationDate).getTime()/1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The key is expirationDate, which is null until the user picks a date, so the
                // first load is cached under the null key, which HashMap allows.
                List<HashMap<String, String>> options = chainCache.get(expirationDate);

                if(options == null || options.size() == 0) {
                    String yahooLink    = "https://finance.yahoo.com/quote/IBM/options?date=" + exdate;
                    // At index 0 the link has no date parameter, matching how fetchOptionChain
                    // omits the date for the first entry; the placeholder ticker in the template
                    // is then swapped for the real symbol.
                    String yahooLinkSrc = (expirationIndex == 0) ? "https://finance.yahoo.com/quote/IBM/options" : yahooLink;
                    yahooLinkSrc = yahooLinkSrc.replaceAll("IBM", symbol);

                    List<String> dates = new ArrayList<String>();
                    // fetchOptionChain fills this list in place, with either the service's dates
                    // or computed fallback dates, so loadedDates is set even when no contracts
                    // come back.
                    options = fetchOptionChain(symbol, dates);
                    loadedDates = dates;

                    // An empty chain is not cached, so the next load for this date tries the
                    // network again.
                    if(options == null || options.size() == 0) {
                        return "<br>If you didn't see the data, please click: " +
                                "<a href='" + yahooLinkSrc + "'>" + yahooLinkSrc + "</a>";
                    }
                    chainCache.put(expirationDate, options);
                }

                // Header row with nine columns, in the same order as the cells appended for each
                // contract below.
                table += "<tr>";
                table = QuoteUtils.appendBoldCellString(0, table, "Strike", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "&nbsp;Price&nbsp;", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "&nbsp;&nbsp;Bid&nbsp;&nbsp;", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "&nbsp;&nbsp;Ask&nbsp;&nbsp;", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "change", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "Change%", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "Volume", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "OpenInt", 14, 60, color, "right");
                table = QuoteUtils.appendBoldCellString(0, table, "Volatility", 14, 60, color, "right");
                table += "</tr>";

                for (int k = 0; k < options.size(); k++) {
                    HashMap<String, String> option = options.get(k);

                    // The first tab lists only calls, the second only puts
                    if((optionSide == 0 && "put".equalsIgnoreCase(option.get("type"))) || (optionSide == 1 && "call".equalsIgnoreCase(option.get("type"))))
                        continue;

                    // k counts every contract in the combined list, skipped ones included, so
                    // stripes alternate by list position. The put tab's first row is shaded or
                    // plain depending on whether the call count is even.
                    bgcolor = (k / 2 * 2 == k ? "#424242" : "");
                    if(themeMode == 1) {  // themeMode - 1: light; 0: dark
                        bgcolor = (k / 2 * 2 == k ? "#F0F0F0" : "");
                    }

                    table += "<tr bgcolor=" + bgcolor + ">";
                    table = QuoteUtils.appendPlainCellString(0, table, option.get("strikePrice"), 12, 60, color, "right");
                    table = QuoteUtils.appendPlainCellString(0, table, option.get("lastPrice"), 12, 60, color, "right");
                    table = QuoteUtils.appendPlainCellString(0, table, option.get("bid"), 12, 60, color, "right");
                    table = QuoteUtils.appendPlainCellString(0, table, option.get("ask"), 12, 60, color, "right");
                    // Both change columns are coloured by the sign of the absolute change, so a
                    // row's two change cells always share a colour.
                    table = QuoteUtils.appendBoldCellString(0, table, option.get("change"), 12, 60, colorFor(option.get("change")), "right");
                    table = QuoteUtils.appendBoldCellString(0, table, option.get("changePer"), 12, 60, colorFor(option.get("change")), "right");

                    String vol = option.get("vol");
                    String openInt = option.get("openInt");
                    // The service can report these counts as NaN, which is shown as 0 instead.
                    if ("NaN".equalsIgnoreCase(vol))
                        vol = "0";
                    if ("NaN".equalsIgnoreCase(openInt))
                        openInt = "0";

                    table = QuoteUtils.appendPlainCellString(0, table, vol, 12, 60, color, "right");
                    table = QuoteUtils.appendPlainCellString(0, table, openInt, 12, 60, color, "right");
                    table = QuoteUtils.appendPlainCellString(0, table, option.get("volatility"), 12, 60, color, "right");
                    table += "</tr>";
                }
                table += "</table>";
                table += "</br></br>";

            } catch (Exception e) {
                e.printStackTrace();
            }

            return table;
        }

        /**
         * Static entry point that the background task uses to build the table for a given
         * fragment.
         */
        static String buildTableStatic(OptionChainFragment oc) {
            return oc.buildTableHtml();
        }

        /**
         * Positive change gives green (#00FF00 on dark, #088A08 on light), negative gives red, and
         * zero gives the theme's normal text colour.
         */
        private String colorFor(String shareChange) {
            String color = themeMode == 1 ? "BLACK" : "WHITE";
            color = (QuoteUtils.parseDoubleSafe(shareChange) > 0 ? "#00FF00" : color); // Green
            if (QuoteUtils.parseDoubleSafe(shareChange) > 0 && themeMode == 1) { // themeMode - 1: light; 0: dark
                color = "#088A08";
            }

            if (QuoteUtils.parseDoubleSafe(shareChange) < 0)
                color = "#FF0000"; // Red

            return color;
        }
    }

    /**
     * Supplies one OptionChainFragment per entry in optionTypes.
     */
    public static class OptionChainPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public OptionChainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position becomes the fragment's optionSide, so tab 0 lists calls and tab 1 lists
            // puts.
            return OptionChainFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return getOptionTypes().length;
        }

        @Override
        public int getItemPosition(Object view) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page;
            // this is how a date change reloads both tables.
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles read "CALL" and "PUT"; the modulo keeps the index within the array.
            return getOptionTypes()[position % getOptionTypes().length].toUpperCase();
        }

    }

    /**
     * symbol comes from the launching intent. expirationDate is null until the user picks a date
     * in the dropdown.
     */
    static String symbol, expirationDate;
    /**
     * Maps a date string to the full list of calls and puts for that date, and is shared by both
     * tabs. onCreate clears it for each new symbol.
     */
    static Map<String, List<HashMap<String, String>>> chainCache = new HashMap<String, List<HashMap<String, String>>>();
    /**
     * Dropdown position of the selected date; 0 means the request carries no date, so the
     * service's default date is used.
     */
    static int expirationIndex = 0;
    /**
     * The one list object behind the dropdown adapter; it is updated in place so the adapter keeps
     * pointing at current data.
     */
    static List<String> expirationDates = new ArrayList<String>();

    /**
     * Fallback when the service gives no dates. It clears the list, then adds up to 19 yyyy-MM-dd
     * dates: six weekly Fridays, ten monthly third Fridays, and then the January, June and
     * December third Fridays of the following year, skipping duplicates. It returns the same list
     * it was given.
     */
    private static List<String> fillExpirationDates(List<String> expirationDates0) {
        expirationDates0.clear();

        Calendar calendarCurr0 = Calendar.getInstance();
        // With weeks running Saturday to Friday, setting Friday moves to the Friday on or after
        // today, not back to an earlier one.
        calendarCurr0.setFirstDayOfWeek(Calendar.SATURDAY);

        // Sets the day to Friday of every week for the next 6 Fridays
        for(int i=0; i<6; i++) {
            calendarCurr0.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            String expiration = QuoteUtils.formatTimeMillis(calendarCurr0.getTimeInMillis(), "yyyy-MM-dd", "EST");
            expirationDates0.add(expiration);
            calendarCurr0.add(Calendar.DATE, 7);   // Add seven days each time
        }

        // Taking the third Friday of every month for the next 10 months
        for(int i=0; i<10; i++) {
            // Third Friday of the calendar's current month; the calendar keeps advancing from
            // where the weekly loop stopped.
            calendarCurr0.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
            calendarCurr0.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            String expiration = QuoteUtils.formatTimeMillis(calendarCurr0.getTimeInMillis(), "yyyy-MM-dd", "GMT");
            // A monthly third Friday can equal one of the weekly Fridays, so it is added only
            // once.
            if(!expirationDates0.contains(expiration))
                expirationDates0.add(expiration);
            calendarCurr0.add(Calendar.MONTH, 1);   // Add one month each time
        }

        // January expiration date of the following year
        calendarCurr0.add(Calendar.YEAR, 1);
        // The year is added to where the monthly loop ended, ten months on, and then the month is
        // set to January, June and December in turn.
        calendarCurr0.set(Calendar.MONTH, 0);
        calendarCurr0.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
        calendarCurr0.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        String expiration = QuoteUtils.formatTimeMillis(calendarCurr0.getTimeInMillis(), "yyyy-MM-dd", "GMT");
        if(!expirationDates0.contains(expiration))
            expirationDates0.add(expiration);

        // June expiration date
        calendarCurr0.set(Calendar.MONTH, 5);
        calendarCurr0.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
        calendarCurr0.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        expiration = QuoteUtils.formatTimeMillis(calendarCurr0.getTimeInMillis(), "yyyy-MM-dd", "GMT");
        if(!expirationDates0.contains(expiration))
            expirationDates0.add(expiration);

        // December expiration date
        calendarCurr0.set(Calendar.MONTH, 11);
        calendarCurr0.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
        calendarCurr0.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        expiration = QuoteUtils.formatTimeMillis(calendarCurr0.getTimeInMillis(), "yyyy-MM-dd", "GMT");
        if(!expirationDates0.contains(expiration))
            expirationDates0.add(expiration);

        // The caller's list has been changed in place; the return value is that same object.
        return expirationDates0;
    }

    /**
     * Downloads the chain for symbol and returns one map per contract, calls first then puts, with
     * string fields such as type, strikePrice, bid, ask, change and volatility. The given list is
     * cleared and refilled with the service's dates, or with fillExpirationDates when the response
     * is empty, lacks a result, or fails to parse.
     */
    public static List<HashMap<String, String>> fetchOptionChain(String symbol, List<String> expirationDates0) {
        List<HashMap<String, String>> optionList = new ArrayList<HashMap<String, String>>();

        try {
            // Selected expiration date in seconds, or the current time when none is selected
            long xedate = Calendar.getInstance(TimeZone.getTimeZone("GST")).getTimeInMillis();
            // A yyyy-MM-dd string parses to midnight of that day, and dividing the milliseconds by
            // 1000 gives the epoch seconds the service expects.
            if(expirationDate == null || "".equals(expirationDate)) {
                xedate = xedate/1000;
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                formatter.setTimeZone(TimeZone.getTimeZone("GST"));
                xedate = formatter.parse(expirationDate).getTime();
                xedate = xedate/1000;
            }

            String OPTIONS_QUOTE_URL = "https://query2.finance.yahoo.com/v7/finance/options/" + symbol;
            // The date is sent only when a later dropdown entry is selected, so index 0 asks the
            // service for its default date.
            OPTIONS_QUOTE_URL  = expirationIndex > 0 ? (OPTIONS_QUOTE_URL + "?date=" + xedate) : OPTIONS_QUOTE_URL;

            String resultString = HttpHelper.fetchUrl(OPTIONS_QUOTE_URL, HttpHelper.cookie, HttpHelper.crumb);

            // An empty response still leaves the dropdown populated, with the computed dates.
            if(resultString == null || "".equals(resultString)) {
                expirationDates0 = fillExpirationDates(expirationDates0);
                return optionList;
            }

            JSONArray jsonArrayCall, jsonArrayPut;

            JSONObject jsonOptionChain = new JSONObject(resultString);
            jsonOptionChain = jsonOptionChain.getJSONObject("optionChain");
            // Only the first result entry is used; an empty result array is handled the same way
            // as an empty response.
            jsonOptionChain = jsonOptionChain.getJSONArray("result") != null &&
                    jsonOptionChain.getJSONArray("result").length() != 0 ? jsonOptionChain.getJSONArray("result").getJSONObject(0)
                    : null;
            if(jsonOptionChain == null) {
                expirationDates0 = fillExpirationDates(expirationDates0);
                return optionList;
            }

            JSONArray jsonArrayTempDates = jsonOptionChain.getJSONArray("expirationDates");

            // Cleared before refilling, so the dates from an earlier fetch do not accumulate.
            expirationDates0.clear();
            for (int j = 0; j < jsonArrayTempDates.length(); j++) {
              try {
                // The service gives epoch seconds, and multiplying by 1000 gives the milliseconds
                // the formatter takes.
                String expdate = QuoteUtils.formatTimeMillis(jsonArrayTempDates.getLong(j) * 1000, "yyyy-MM-dd", "GST");
                expirationDates0.add(expdate);
              } catch (Exception e) {
                e.printStackTrace();
                expirationDates0 = fillExpirationDates(expirationDates0);
                return optionList;
              }
            }

            // Only the first options block is read, and it holds the calls and puts for the
            // requested date.
            jsonOptionChain = jsonOptionChain.getJSONArray("options").getJSONObject(0);

            jsonArrayCall  = jsonOptionChain.getJSONArray("calls");
            jsonArrayPut   = jsonOptionChain.getJSONArray("puts");

            // Each contract is flattened into display strings here, so buildTableHtml only has to
            // look up keys and never touches JSON.
            for (int k = 0; k < jsonArrayCall.length(); k++) {
                HashMap<String, String> optionObj = new HashMap<String, String>();
                optionObj.put("type", "call");
                JSONObject json = jsonArrayCall.getJSONObject(k);
                long timestamp = json.getLong("lastTradeDate");
                double volate  = json.getDouble("impliedVolatility");

                optionObj.put("symbol",         YahooQuoteFetcher.getFormattedField(json, "contractSymbol"));
                optionObj.put("lastTradeDate",  QuoteUtils.formatTimeMillis(timestamp * 1000, "yyyy-MM-dd hh:mm z", "EST"));
                optionObj.put("strikePrice",    YahooQuoteFetcher.getFormattedField(json, "strike"));
                optionObj.put("lastPrice",      YahooQuoteFetcher.getFormattedField(json, "lastPrice"));
                optionObj.put("bid",            YahooQuoteFetcher.getFormattedField(json, "bid"));
                optionObj.put("ask",            YahooQuoteFetcher.getFormattedField(json, "ask"));
                optionObj.put("change",  QuoteUtils.formatDollars(YahooQuoteFetcher.getFormattedField(json, "change")));
                optionObj.put("changePer",QuoteUtils.formatDollars(YahooQuoteFetcher.getFormattedField(json, "percentChange")));
                optionObj.put("vol",            YahooQuoteFetcher.getFormattedField(json, "volume"));
                optionObj.put("openInt",        YahooQuoteFetcher.getFormattedField(json, "openInterest"));
                // Implied volatility arrives as a fraction; for example 0.25 becomes 25 before
                // formatting, then gets a percent sign.
                optionObj.put("volatility",  QuoteUtils.formatCurrencyValue(volate * 100) + "%");

                optionList.add(optionObj);
            }

            // Same mapping as the calls loop; buildTableHtml separates the two sides by the type
            // field, not by their order in the list.
            for (int k = 0; k < jsonArrayPut.length(); k++) {
                HashMap<String, String> optionObj = new HashMap<String, String>();
                optionObj.put("type", "put");
                JSONObject json = jsonArrayPut.getJSONObject(k);
                long timestamp = json.getLong("lastTradeDate");
                double volate  = json.getDouble("impliedVolatility");

                optionObj.put("symbol",         YahooQuoteFetcher.getFormattedField(json, "contractSymbol"));
                optionObj.put("lastTradeDate",  QuoteUtils.formatTimeMillis(timestamp * 1000, "yyyy-MM-dd hh:mm z", "EST"));
                optionObj.put("strikePrice",    YahooQuoteFetcher.getFormattedField(json, "strike"));
                optionObj.put("lastPrice",      YahooQuoteFetcher.getFormattedField(json, "lastPrice"));
                optionObj.put("bid",            YahooQuoteFetcher.getFormattedField(json, "bid"));
                optionObj.put("ask",            YahooQuoteFetcher.getFormattedField(json, "ask"));
                optionObj.put("change",  QuoteUtils.formatDollars(YahooQuoteFetcher.getFormattedField(json, "change")));
                optionObj.put("changePer",QuoteUtils.formatDollars(YahooQuoteFetcher.getFormattedField(json, "percentChange")));
                optionObj.put("vol",            YahooQuoteFetcher.getFormattedField(json, "volume"));
                optionObj.put("openInt",        YahooQuoteFetcher.getFormattedField(json, "openInterest"));
                optionObj.put("volatility",  QuoteUtils.formatCurrencyValue(volate * 100) + "%");

                optionList.add(optionObj);
            }

        } catch (Exception jse) {
            jse.printStackTrace();

            // Any parse failure refills the dates with computed fallbacks; contracts already added
            // before the failure stay in the returned list.
            expirationDates0 = fillExpirationDates(expirationDates0);
        }

        return optionList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The first navigation callback only records the index; later ones set expirationDate and
     * reload the pager.
     */
    boolean initialSelection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);

        // The fields are static and outlive any single activity, so the date, the date list and
        // the cache from a previous symbol are discarded here.
        this.expirationIndex = 0;
        this.expirationDate = null;
        this.expirationDates.clear();
        this.chainCache.clear();
        this.chainCache = new HashMap<String, List<HashMap<String, String>>>();
        // Missing preference falls back to 1, the light theme.
        this.themeMode = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getInt("THEME_INT", 1);

        symbol = getIntent().getStringExtra("symbol");
        // The pager is created before any dates are known; each page's first load fills the
        // dropdown.
        pagerAdapter = new OptionChainPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Spinner adapter listing the expiration dates
        ArrayAdapter<String> spinner = new ArrayAdapter<String>(this, R.layout.simple_spinner_actionbar_item, expirationDates);
        // Kept in the static field so onPostExecute can notify it after copying the fetched dates
        // into expirationDates.
        spinnerAdapter = spinner;

        // Set the dropdown to the simple_spinner_dropdown_actionbar_item layout resource
        spinner.setDropDownViewResource(R.layout.simple_spinner_dropdown_actionbar_item);

        // Reloads the option tables when another expiration date is picked
        ActionBar.OnNavigationListener spinnerListener = new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                // The date is only read when the list is non-empty, so a selection that arrives
                // before any dates are loaded cannot index an empty list.
                expirationIndex = position;
                if(expirationDates != null && expirationDates.size() > 0) {
                    if(!initialSelection) {
                        expirationDate = expirationDates.get(position);
                        // Because getItemPosition returns POSITION_NONE, this recreates both tab
                        // fragments, which then load the newly chosen date.
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
                initialSelection = false;
                return true;
            }
        };

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The dropdown lives in the action bar's list navigation, fed by spinnerAdapter and
        // reporting picks to spinnerListener.
        getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, spinnerListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow in the toolbar behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
