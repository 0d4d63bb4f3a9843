/*
 * Shows the contracts of one commodity as a list, taking its name, unit, base code and front
 * symbol from the launching Intent. startLoading shows a progress dialog and runs a background
 * thread that first parses the quoteSummary futuresChain response into row maps. Only when that
 * yields no rows does loadQuotes pick a contract table by base code, fetch quote rows from up to
 * three sources and build the same maps. The thread then posts updateList to the main thread,
 * which binds the maps to the list, dismisses the dialog and, on a tap, opens ChartTab with the
 * tapped symbol and the chain's symbol array. The static contractMonths list is filled by
 * matchCommodityCodes and read by row index in loadQuotes, so those two steps must run in that
 * order.
 */
package com.android.stock.futures;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.stock.ChartTab;
import com.android.stock.CommodityFuture;
import com.android.stock.R;
import com.android.stock.StockQuote;
import com.android.stock.ThemeHelper;
import com.android.stock.ThemedRowAdapter;
import com.android.stock.FuturesContracts;
import com.android.stock.AlternateQuoteFetcher;
import com.android.stock.YahooQuoteFetcher;
import com.android.stock.HttpHelper;
import com.android.stock.AdManager;
import com.android.stock.QuoteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists every contract of one commodity. It tries the futures-chain endpoint first and falls back
 * to per-contract quotes built from the FuturesContracts tables.
 */
public class FutureChain extends AppCompatActivity {

    /**
     * Static, so shared by every instance; loadQuotes clears it before each match, and entry i is
     * paired with quote row i.
     */
    static List<String> contractMonths = new ArrayList<String>();
    /**
     * Replaced on the loader thread in startLoading and read by updateList after the post; each
     * map holds the keys the row adapter binds.
     */
    private List<Map<String, String>> quotes;
    private String unit = "";
    private String commodityName = "";
    private String baseCode = "";
    private String symbol = "";
    private ProgressDialog progressDialog;
    private Context context = this;
    /**
     * Read by FuturesContracts.formatContractMonth in loadQuotes to build each row's month text.
     */
    private HashMap<String, String> symbolLookup;
    /**
     * Created with the activity on the main thread, so posts from the loader thread run there.
     */
    final Handler handler = new Handler();
    /**
     * Chart scroll list; loadQuotes fills it with renamed symbols, and a tap fills it from quotes
     * when it is still empty, which is the case after the chain endpoint path.
     */
    private List<String> chainSymbols = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.commodity);

        // The four extras are read without checks; a missing symbol makes matchCommodityCodes
        // return an empty symbol list.
        commodityName = getIntent().getStringExtra("name");
        unit = getIntent().getStringExtra("unit");
        baseCode = getIntent().getStringExtra("baseCode");
        symbol = getIntent().getStringExtra("symbol");

        // Display the title
        setTitle(commodityName);

        // Load the symbol lookup
        symbolLookup = QuoteUtils.splitToMap(FuturesContracts.CT_N, ",");

        // Start Loading the data
        startLoading();

        // Requested right after the loader thread starts, so the banner does not wait for quotes.
        AdManager.loadBannerAd(this);
    }


    /**
     * Shows or hides the ad layout for the new orientation.
     */
    public void onConfigurationChanged(Configuration configuration) {
        // Check orientation
        AdManager.setAdLayoutVisible(this, configuration.orientation);
        super.onConfigurationChanged(configuration);
    }

    /**
     * The action-bar Home button acts as Back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the comma-joined contract symbols from the entry whose symbol equals symbolCode through
     * to the end of the table. Each included entry's month is appended to contractMonths. A null
     * symbolCode returns "" and leaves contractMonths untouched. Example: for
     * {"A1,Jan","A2,Feb","A3,Mar"} with val "A2", the result is "A2,A3" and Feb and Mar are
     * appended.
     */
    public static String matchCommodityCodes(String[] constants, String symbolCode) {
        String commoditySymbols = "";
        if (symbolCode == null)
            return "";
        String val = symbolCode;

        // Starting at the last index makes the append test startIndex < i false for every entry
        // until a match, so no match leaves the result "".
        int startIndex = constants.length - 1;
        for (int i = 0; i < constants.length; i++) {

            // Each entry holds a contract symbol and its month, separated by a comma
            String item = constants[i];
            // Each entry needs a comma: index 1 is read for the matched entry and every one after
            // it, and a missing month throws ArrayIndexOutOfBoundsException.
            String[] commodityDetails = item.split(",");

            // Trimmed, case-insensitive compare; on a match startIndex equals i, so the append
            // test below is false for this same entry and its symbol is not added twice.
            if (val.equalsIgnoreCase(commodityDetails[0].trim())) {
                startIndex = i;
                commoditySymbols = commodityDetails[0].trim();
                contractMonths.add(commodityDetails[1].trim());
            }

            // True only for entries after the match, so each later symbol is appended with a
            // leading comma.
            if (startIndex < i) {
                commoditySymbols = commoditySymbols + "," + commodityDetails[0].trim();
                contractMonths.add(commodityDetails[1].trim());
            }
        }

        return commoditySymbols;
    }

    public static void fetchFuturesChain(String commodityName, String symbol, String unit, List<Map<String, String>> list) {

        // The symbol goes into the path; the futuresChain module returns the chain's contract
        // symbols and a details object keyed by those symbols.
        String url = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/" + symbol + "?modules=futuresChain";

        try {
            // Uses the cookie and crumb held by HttpHelper.
            String json = HttpHelper.fetchUrl(url, HttpHelper.cookie, HttpHelper.crumb);
            JSONObject all = new JSONObject(json);
            JSONObject quoteSummary = all.getJSONObject("quoteSummary");
            JSONArray result = quoteSummary.getJSONArray("result");
            // An empty result array ends parsing with the list still empty, which makes
            // startLoading fall back to loadQuotes.
            if (result == null || result.length() == 0) return;
            JSONObject detail = result.getJSONObject(0);
            JSONObject futuresChain = detail.getJSONObject("futuresChain");
            JSONArray futuresArray = futuresChain.getJSONArray("futures");
            JSONObject futuresChainDetails = futuresChain.getJSONObject("futuresChainDetails");
            for (int i = 0; i < futuresArray.length(); i++) {
                String contractSymbol = futuresArray.getString(i);
                // Contracts listed in futures but absent from the details object are skipped.
                if (futuresChainDetails.has(contractSymbol)) {
                    JSONObject contractDetails = futuresChainDetails.getJSONObject(contractSymbol);
                    Iterator<String> it = contractDetails.keys();
                    Map<String, String> item = new HashMap<String, String>();
                    // Each key is checked against six known names; a failing conversion is printed
                    // and only that key is lost, while the others still fill the map.
                    while (it.hasNext()) {
                        try {
                            String key = it.next();
                            item.put("name", commodityName);
                            item.put("symbol", contractSymbol);
                            item.put("unit", unit);
                            if ("shortName".equalsIgnoreCase(key))
                                item.put("contractMonth", ThemeHelper.getJsonString(contractDetails, key));
                            if ("regularMarketPrice".equalsIgnoreCase(key))
                                item.put("price", QuoteUtils.formatNumber(contractDetails.getString(key)));
                            if ("regularMarketChange".equalsIgnoreCase(key))
                                item.put("change", QuoteUtils.formatNumber(contractDetails.getString(key)));
                            if ("regularMarketChangePercent".equalsIgnoreCase(key))
                                item.put("changePer", QuoteUtils.formatNumber(contractDetails.getString(key)));
                            if ("regularMarketTime".equalsIgnoreCase(key)) {
                                // The response gives seconds and multiplying by 1000 gives
                                // milliseconds in long arithmetic, e.g. 60 becomes 60000.
                                long lastestDate = 1000 * contractDetails.getLong(key); //In milliseconds
                                item.put("time", QuoteUtils.formatTimeMillis(lastestDate, StockQuote.dateFormat, "EDT"));
                            }
                            if ("expireIsoDate".equalsIgnoreCase(key))
                                item.put("lastTradingDate", "Expire:" + contractDetails.getString(key));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Fetching the values
                    String change = item.get("change") + " (" + item.get("changePer") + "%)";
                    // Example: a formatted change of -1.25 and percent of -0.80 give "-1.25
                    // (-0.80%)" under changeDown; 0.50 and 0.40 give "+0.50 (0.40%)" under
                    // changeUp, and a zero change also gets a plus sign.
                    String directionSign = change.startsWith("-") ? "Down" : "Up";
                    if (!change.startsWith("-")) {
                        change = "+" + change;
                    }
                    String changeType = "change" + directionSign;
                    item.put(changeType, change);

                    list.add(item);
                }
            }

        } catch (Exception e) {
            // A failure here keeps the contracts already added, so the list is empty only if none
            // were parsed.
            e.printStackTrace();
        }

    }

    /**
     * Fallback path on the loader thread: turns the contract table for baseCode into a symbol
     * list, fetches quote rows and converts each row into the same map keys fetchFuturesChain
     * writes, while also filling chainSymbols for the chart.
     */
    private void loadQuotes() {

        // Load Price
        String symbolList = "";

        // The month list is rebuilt for this chain
        contractMonths.clear();

        // The base codes below are all distinct, so at most one table is matched; an unknown code
        // leaves symbolList "" and contractMonths empty.
        if ("CL".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.CL_CONTRACTS, symbol);
        }
        if ("HO".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.HO_CONTRACTS, symbol);
        }
        if ("NG".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.NG_CONTRACTS, symbol);
        }
        if ("RB".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.RB_CONTRACTS, symbol);
        }
        if ("EH".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.EH_CONTRACTS, symbol);
        }
        if ("BZ".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.BZ_CONTRACTS, symbol);
        }
        if ("HG".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.HG_CONTRACTS, symbol);
        }

        // Precious Metal
        if ("GC".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.GC_CONTRACTS, symbol);
        }
        if ("PA".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.PA_CONTRACTS, symbol);
        }
        if ("PL".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.PL_CONTRACTS, symbol);
        }
        if ("SI".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.SI_CONTRACTS, symbol);
        }

        //Grains
        if ("ZC".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZC_CONTRACTS, symbol);
        }
        if ("CPO".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.CPO_CONTRACTS, symbol);
        }
        if ("ZO".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZO_CONTRACTS, symbol);
        }
        if ("ZW".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZW_CONTRACTS, symbol);
        }
        if ("ZR".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZR_CONTRACTS, symbol);
        }
        if ("ZS".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZS_CONTRACTS, symbol);
        }
        if ("ZM".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZM_CONTRACTS, symbol);
        }
        if ("ZL".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZL_CONTRACTS, symbol);
        }

        if ("GF".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.GF_CONTRACTS, symbol);
        }

        if ("HE".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.HE_CONTRACTS, symbol);
        }
        if ("LE".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.LE_CONTRACTS, symbol);
        }
        if ("DC".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.DC_CONTRACTS, symbol);
        }


        //Softs
        if ("CC".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.CC_CONTRACTS, symbol);
        }
        if ("KC".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.KC_CONTRACTS, symbol);
        }
        if ("CT".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.CT_CONTRACTS, symbol);
        }
        if ("LBR".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.LBR_CONTRACTS, symbol);
        }
        if ("OJ".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.OJ_CONTRACTS, symbol);
        }
        if ("SB".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.SB_CONTRACTS, symbol);
        }


        //Indices
        if ("ES".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ES_CONTRACTS, symbol);
        }
        if ("YM".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.YM_CONTRACTS, symbol);
        }
        if ("NQ".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.NQ_CONTRACTS, symbol);
        }
        if ("SP".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.SP_CONTRACTS, symbol);
        }
        if ("RTY".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.RTY_CONTRACTS, symbol);
        }

        //Interest Rates
        if ("ZB".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZB_CONTRACTS, symbol);
        }
        if ("ZF".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZF_CONTRACTS, symbol);
        }
        if ("ZN".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.ZN_CONTRACTS, symbol);
        }

        //Bitcoin
        if ("BTC".equalsIgnoreCase(baseCode)) {
            symbolList = matchCommodityCodes(FuturesContracts.BTC_CONTRACTS, symbol);
        }

        // Each source returns rows of strings; only the first row's price in column 2 decides
        // whether the next source is tried.
        List<String[]> items = YahooQuoteFetcher.fetchQuoteRows(symbolList);
        String price = "";
        if (items.size() > 0 && items.get(0) != null && items.get(0).length > 2)
            price = items.get(0)[2];

        // Example: no rows, or a first row priced "0.00", "0", "" or non-numeric text, sends the
        // same symbol list to AlternateQuoteFetcher.
        if (items.size() == 0 || "0.00".equals(price) || "0".equals(price) || "".equals(price) || !QuoteUtils.isNumeric(price)) {
            items = AlternateQuoteFetcher.fetchQuoteTable(symbolList);
        }

        // price is refreshed only when the new first row has a column 2; otherwise the earlier
        // price is tested again.
        if (items.size() > 0 && items.get(0) != null)
            if (items.get(0).length > 2) {
                price = items.get(0)[2];
            }

        if (items.size() == 0 || "0.00".equals(price) || "0".equals(price) || "".equals(price) || !QuoteUtils.isNumeric(price)) {
            // Last source; its rows are used whatever they hold.
            items = CommodityFuture.loadQuotes(symbolList);
        }

        for (int i = 0; i < items.size(); i++) {
            String[] item = items.get(i);
            // Rows missing the symbol, column 1 or the price are skipped, but i still advances, so
            // contractMonths.get(i) stays paired with the row's position.
            if (item[0] == null) continue; //just safeguard

            if (item[1] == null) {
                continue;
            }
            if (item[2] == null) {
                continue;
            }
            // Column 4 may carry a percent sign, which is stripped before formatting and added
            // back once.
            String chp = QuoteUtils.formatNumber(item[4].replace("%", "")) + "%";
            // Only a positive change gets a "+"; a negative change keeps its minus and a zero
            // change gets no sign, unlike fetchFuturesChain, which signs zero. Example: change 1.5
            // and percent "0.75%" give "+" plus formatted 1.5, then " (", formatted 0.75 and "%)".
            if (QuoteUtils.parseDoubleSafe(item[3]) > 0) {
                item[3] = "+" + QuoteUtils.formatNumber(item[3]);
            }
            chp = item[3] + " (" + chp + ")";
            // Declare the time for the commodity
            String timeStamp = item[5] + " " + item[6];
            // Prefer the later time fields when present
            if (item.length > 15) {
                // Rows with at least 16 columns use columns 14 and 15 in place of 5 and 6.
                timeStamp = item[14] + " " + item[15];
            }

            Map<String, String> quote = new HashMap<>();
            quote.put("symbol", item[0]);
            quote.put("name", commodityName);
            quote.put("price", QuoteUtils.formatNumber(item[2]));
            quote.put("time", timeStamp);
            // Same key choice as fetchFuturesChain: a leading minus files the text under
            // changeDown, anything else under changeUp.
            quote.put(chp.startsWith("-") ? "changeDown" : "changeUp", chp);
            quote.put("unit", unit);

            String months = FuturesContracts.formatContractMonth(item[0], symbolLookup);
            quote.put("contractMonth", QuoteUtils.valueOrNA(months));
            // Row i takes month i from contractMonths, so rows must come back in symbolList order
            // and number no more than the listed symbols, or get(i) throws.
            quote.put("lastTradingDate", "LTD:" + ThemeHelper.reformatDate("MM-dd-yyyy", StockQuote.dateFormat, QuoteUtils.valueOrNA(contractMonths.get(i))));

            quotes.add(quote);

            // Create list of commodities to be viewed on the chart using the scroller
            if (chainSymbols != null) {
                String contractSymbol = item[0];
                // Keeps only the part before the first '.'; a symbol without a '.' gives index -1
                // and substring throws.
                int index = contractSymbol.indexOf(".");
                contractSymbol = contractSymbol.substring(0, index);

                // NG symbols are kept as they are; every other symbol may have its code swapped
                // for the chart's code below.
                if (contractSymbol.startsWith("NG")) {
                    chainSymbols.add(contractSymbol);
                } else {
                    // Change the commodity
                    if (contractSymbol.startsWith("BZ")) {
                        // replace swaps every occurrence of the code in the symbol, not only the
                        // leading one, and each later check tests the symbol as already changed
                        // above it.
                        contractSymbol = contractSymbol.replace("BZ", "BRN");
                    }
                    if (contractSymbol.startsWith("EH")) {
                        contractSymbol = contractSymbol.replace("EH", "AC");
                    }
                    if (contractSymbol.startsWith("ZC")) {
                        contractSymbol = contractSymbol.replace("ZC", "C");
                    }
                    if (contractSymbol.startsWith("ZO")) {
                        contractSymbol = contractSymbol.replace("ZO", "O");
                    }
                    if (contractSymbol.startsWith("ZR")) {
                        contractSymbol = contractSymbol.replace("ZR", "RR");
                    }
                    if (contractSymbol.startsWith("ZS")) {
                        contractSymbol = contractSymbol.replace("ZS", "S");
                    }
                    if (contractSymbol.startsWith("ZM")) {
                        contractSymbol = contractSymbol.replace("ZM", "SM");
                    }
                    if (contractSymbol.startsWith("ZL")) {
                        contractSymbol = contractSymbol.replace("ZL", "BO");
                    }
                    if (contractSymbol.startsWith("ZW")) {
                        contractSymbol = contractSymbol.replace("ZW", "W");
                    }
                    if (contractSymbol.startsWith("GF")) {
                        contractSymbol = contractSymbol.replace("GF", "FC");
                    }
                    if (contractSymbol.startsWith("HE")) {
                        contractSymbol = contractSymbol.replace("HE", "LH");
                    }
                    if (contractSymbol.startsWith("LE")) {
                        contractSymbol = contractSymbol.replace("LE", "LC");
                    }
                    if (contractSymbol.startsWith("DC")) {
                        contractSymbol = contractSymbol.replace("DC", "DA");
                    }
                    if (contractSymbol.startsWith("LBR")) {
                        contractSymbol = contractSymbol.replace("LBR", "LB");
                    }

                    chainSymbols.add(contractSymbol);
                }

            }
        }
    }

    public void startLoading() {

        // Cancelable dialog with no title; updateList dismisses it on the main thread.
        progressDialog = ProgressDialog.show(this, null,
                "Loading...", true, true);

        // Start lengthy operation in a background thread
        new Thread() {
            public void run() {
                // A fresh list for each load, filled in place by fetchFuturesChain.
                quotes = new ArrayList<>();
                fetchFuturesChain(commodityName, symbol, unit, quotes);
                // The table-based fallback runs only when the chain endpoint gave no rows.
                if (quotes == null || quotes.size() == 0) {
                    loadQuotes();
                }
                // List views may only be touched on the main thread, so binding is posted through
                // the handler.
                handler.post(updateList);
            }
        }.start();
    }

    final Runnable updateList = new Runnable() {
        public void run() {
            // Load the main list
            ListView listview = (ListView) findViewById(R.id.commodityList);
            // The key array and the view-id array pair up by position: name goes to text1, price
            // to text2 and so on through lastTradingDate in text9.
            ListAdapter adapter = new ThemedRowAdapter(
                    context,
                    quotes,
                    R.layout.commodity_row,
                    new String[]{"name", "price", "changeUp", "changeDown", "symbol", "unit", "time", "contractMonth", "lastTradingDate"},
                    new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9}
            );
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapter, View arg1, int index, long arg3) {

                    // Retrieving the item details
                    final Map<String, String> obj = (Map<String, String>) adapter.getItemAtPosition(index);

                    // After the chain endpoint path chainSymbols is still empty, so it is filled
                    // once from the displayed rows, in list order.
                    if (chainSymbols.size() == 0) {
                        for (int i = 0; i < quotes.size(); i++) {
                            chainSymbols.add(quotes.get(i).get("symbol"));
                        }
                    }

                    ChartTab.shareKey = null;
                    Intent myIntent = new Intent(context, ChartTab.class);
                    Bundle bundle = new Bundle();
                    // The chart screen receives the tapped row's symbol plus the whole chain array
                    // for scrolling between contracts.
                    bundle.putString("symbol", obj.get("symbol"));
                    // Set the symbolsArr
                    bundle.putStringArray("symbolsArr", chainSymbols.toArray(new String[]{}));
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);

                }
            });


            // Remove the dialog
            progressDialog.dismiss();
        }
    };


}
