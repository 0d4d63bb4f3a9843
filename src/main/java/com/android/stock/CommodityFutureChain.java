/*
 * Shows the chain of futures contracts for one commodity as a list of quote rows, starting from
 * the contract passed in the intent; tapping a row opens ChartTab. startLoading runs loadQuotes on
 * a background thread. loadQuotes picks the contract table for baseCode, builds the symbol list
 * and expiry dates with matchContractSymbols, fetches quotes from up to three sources, and fills
 * quoteRows and contractSymbols. populateList then runs through the handler to bind the rows to
 * the list and dismiss the progress dialog. expiryDates is static and shared by all instances;
 * loadQuotes clears and refills it while holding the class lock.
 */
package com.android.stock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityFutureChain extends androidx.appcompat.app.AppCompatActivity {
    private String unit = "";
    private String name = "";
    private String baseCode = "";
    private String symbol = "";
    /**
     * The activity itself, used where an inner class needs a Context.
     */
    private Context context = this;
    /**
     * Built on the background thread by loadQuotes and read by populateList only after it is
     * posted. It holds one map per contract, with keys matching the adapter's from-list.
     */
    private List<Map<String, String>> quoteRows;
    /**
     * Holds expiry dates in the same order as the symbols matchContractSymbols returns. loadQuotes
     * reads entry i for quote row i, so it expects the quote sources to return rows in that order
     * and count.
     */
    static List<String> expiryDates = new ArrayList<String>();
    /**
     * Parsed from FuturesContracts.CT_N by splitting on commas; used to build each row's
     * contract-month text.
     */
    private HashMap<String, String> symbolNames;
    private ProgressDialog progressDialog;
    /**
     * Created with the activity, so posted runnables run on the thread that built it, the UI
     * thread.
     */
    final Handler handler = new Handler();
    /**
     * Chart codes for every loaded contract, passed to ChartTab as symbolsArr. loadQuotes appends
     * to it and nothing here clears it, so a second startLoading on the same instance adds to the
     * existing entries.
     */
    private List<String> contractSymbols = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.commodity);
        name = getIntent().getStringExtra("name");
        unit = getIntent().getStringExtra("unit");
        baseCode = getIntent().getStringExtra("baseCode");
        symbol = getIntent().getStringExtra("symbol");
        setTitle(name);
        symbolNames = QuoteUtils.splitToMap(FuturesContracts.CT_N, ",");
        startLoading();
        AdManager.loadBannerAd(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AdManager.setAdLayoutVisible(this, newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startLoading() {
        // Shown as indeterminate and cancelable; populateList dismisses it after binding.
        progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
        new Thread() {
            @Override
            public void run() {
                // The class lock serializes loadQuotes across instances, because each one clears
                // and refills the static expiryDates.
                synchronized (CommodityFutureChain.class) {
                    loadQuotes();
                }
                // UI work has to wait for loadQuotes and run on the UI thread, which is why the
                // runnable is posted instead of touching the ListView here.
                handler.post(populateList);
            }
        }.start();
    }

    final Runnable populateList = new Runnable() {
        @SuppressWarnings("unchecked")
        public void run() {
            ListView listView = (ListView) findViewById(R.id.commodityList);
            // Each key fills the view at the same index, e.g. price goes into text2. A row has
            // only one of changeUp or changeDown, so the other view stays empty.
            listView.setAdapter(new ThemedRowAdapter(context, quoteRows, R.layout.commodity_row, new String[]{"name", "price", "changeUp", "changeDown", "symbol", "unit", "time", "contractMonth", "lastTradingDate"}, new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9}));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
                    // Runs only when loadQuotes added no chart codes; in that case the raw quote
                    // symbols are used.
                    if (contractSymbols.size() == 0) {
                        for (int i = 0; i < quoteRows.size(); i++) {
                            contractSymbols.add(quoteRows.get(i).get("symbol"));
                        }
                    }
                    ChartTab.shareKey = null;
                    Intent intent = new Intent(context, ChartTab.class);
                    Bundle extras = new Bundle();
                    // The tapped row passes its raw quote symbol, while symbolsArr holds the chart
                    // codes built in loadQuotes.
                    extras.putString("symbol", item.get("symbol"));
                    extras.putStringArray("symbolsArr", contractSymbols.toArray(new String[0]));
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            progressDialog.dismiss();
        }
    };

    /**
     * Runs on the background thread. It selects the contract table by baseCode,
     * case-insensitively, and turns it into a comma list that starts at symbol; an unknown
     * baseCode leaves the list empty. BTC is tested after the chain, and since no earlier branch
     * matches BTC, it simply adds one more case.
     */
    private void loadQuotes() {
        expiryDates.clear();
        String str = "";
        if ("CL".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.CL_CONTRACTS, symbol);
        } else if ("HO".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.HO_CONTRACTS, symbol);
        } else if ("NG".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.NG_CONTRACTS, symbol);
        } else if ("RB".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.RB_CONTRACTS, symbol);
        } else if ("EH".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.EH_CONTRACTS, symbol);
        } else if ("BZ".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.BZ_CONTRACTS, symbol);
        } else if ("HG".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.HG_CONTRACTS, symbol);
        } else if ("GC".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.GC_CONTRACTS, symbol);
        } else if ("PA".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.PA_CONTRACTS, symbol);
        } else if ("PL".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.PL_CONTRACTS, symbol);
        } else if ("SI".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.SI_CONTRACTS, symbol);
        } else if ("ZC".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZC_CONTRACTS, symbol);
        } else if ("CPO".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.CPO_CONTRACTS, symbol);
        } else if ("ZO".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZO_CONTRACTS, symbol);
        } else if ("ZW".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZW_CONTRACTS, symbol);
        } else if ("ZR".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZR_CONTRACTS, symbol);
        } else if ("ZS".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZS_CONTRACTS, symbol);
        } else if ("ZM".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZM_CONTRACTS, symbol);
        } else if ("ZL".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZL_CONTRACTS, symbol);
        } else if ("GF".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.GF_CONTRACTS, symbol);
        } else if ("HE".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.HE_CONTRACTS, symbol);
        } else if ("LE".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.LE_CONTRACTS, symbol);
        } else if ("DC".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.DC_CONTRACTS, symbol);
        } else if ("CC".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.CC_CONTRACTS, symbol);
        } else if ("KC".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.KC_CONTRACTS, symbol);
        } else if ("CT".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.CT_CONTRACTS, symbol);
        } else if ("LBR".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.LBR_CONTRACTS, symbol);
        } else if ("OJ".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.OJ_CONTRACTS, symbol);
        } else if ("SB".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.SB_CONTRACTS, symbol);
        } else if ("ES".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ES_CONTRACTS, symbol);
        } else if ("YM".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.YM_CONTRACTS, symbol);
        } else if ("NQ".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.NQ_CONTRACTS, symbol);
        } else if ("SP".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.SP_CONTRACTS, symbol);
        } else if ("RTY".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.RTY_CONTRACTS, symbol);
        } else if ("ZB".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZB_CONTRACTS, symbol);
        } else if ("ZF".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZF_CONTRACTS, symbol);
        } else if ("ZN".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.ZN_CONTRACTS, symbol);
        }
        if ("BTC".equalsIgnoreCase(baseCode)) {
            str = matchContractSymbols(FuturesContracts.BTC_CONTRACTS, symbol);
        }
        // Quotes are tried from three sources in turn. A source is replaced by the next one when
        // it returns no rows, or when the first row's price, field 2, is "0.00", "0", empty or not
        // numeric.
        String price = "";
        List<String[]> quotes = YahooQuoteFetcher.fetchQuoteRows(str);
        if (quotes.size() > 0 && ((String[]) quotes.get(0)) != null && (((String[]) quotes.get(0)).length > 2)) {
            price = ((String[]) quotes.get(0))[2];
        }
        if (quotes.size() == 0 || "0.00".equals(price) || "0".equals(price) || "".equals(price) || !QuoteUtils.isNumeric(price)) {
            quotes = AlternateQuoteFetcher.fetchQuoteTable(str);
        }
        // price is reassigned only when the new first row has at least three fields. A fallback
        // that returns nothing therefore keeps the earlier price, but it still fails the size
        // check.
        if (quotes.size() > 0 && ((String[]) quotes.get(0)) != null && (((String[]) quotes.get(0)).length > 2)) {
            price = ((String[]) quotes.get(0))[2];
        }
        if (quotes.size() == 0 || "0.00".equals(price) || "0".equals(price) || "".equals(price) || !QuoteUtils.isNumeric(price)) {
            quotes = CommodityFuture.fetchYahooQuotes(str);
        }
        quoteRows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < quotes.size(); i++) {
            String[] fields = (String[]) quotes.get(i);
            // Rows missing the symbol, field 1 or the price are dropped, but i still advances, so
            // expiry date i stays paired with quote row i.
            if (fields[0] == null || fields[1] == null || fields[2] == null) continue;
            // Field 4 is the percent change and field 3 the absolute change. A positive field 3
            // yields text of the form "+<change> (<percent>%)", while a negative one keeps its own
            // minus sign.
            String change = QuoteUtils.toCurrencyPlain(fields[4].replace("%", "")) + "%";
            if (QuoteUtils.parseDoubleOrZero(fields[3]) > 0.0D) {
                fields[3] = "+" + QuoteUtils.toCurrencyPlain(fields[3]);
            }
            change = fields[3] + " (" + change + ")";
            // Date and time come from fields 5 and 6, or from fields 14 and 15 when the row has
            // more than 15 fields.
            String date = fields[5] + " " + fields[6];
            if (fields.length > 15) {
                date = fields[14] + " " + fields[15];
            }
            Map<String, String> record = new HashMap<String, String>();
            record.put("symbol", fields[0]);
            record.put("name", name);
            record.put("price", QuoteUtils.formatDollars(fields[2]));
            record.put("time", date);
            // The sign of the change text decides which of the two change views shows it.
            record.put(change.startsWith("-") ? "changeDown" : "changeUp", change);
            record.put("unit", unit);
            record.put("contractMonth", QuoteUtils.normalizeValue(FuturesContracts.formatContractMonth(fields[0], symbolNames)));
            // Expiry dates are stored as MM-dd-yyyy and are reformatted to StockQuote.dateFormat
            // for the LTD label.
            record.put("lastTradingDate", "LTD:" + ThemeHelper.reformatDateSilently(QuoteUtils.normalizeValue(expiryDates.get(i)), "MM-dd-yyyy", StockQuote.dateFormat));
            quoteRows.add(record);
            if (contractSymbols != null) {
                // Map the quote symbol to the root code used by the chart screen
                String chartSymbol = fields[0];
                // Keeps the symbol up to its first dot. Every quote symbol is expected to contain
                // one, since indexOf returns -1 otherwise and substring then throws.
                chartSymbol = chartSymbol.substring(0, chartSymbol.indexOf("."));
                // NG roots pass through unchanged; the other roots are rewritten to the chart
                // screen's codes, e.g. ZC becomes C and LBR becomes LB. replace swaps every
                // occurrence, not only the leading one, and each later check sees the already
                // rewritten value.
                if (chartSymbol.startsWith("NG")) {
                    contractSymbols.add(chartSymbol);
                } else {
                    if (chartSymbol.startsWith("BZ")) chartSymbol = chartSymbol.replace("BZ", "BRN");
                    if (chartSymbol.startsWith("EH")) chartSymbol = chartSymbol.replace("EH", "AC");
                    if (chartSymbol.startsWith("ZC")) chartSymbol = chartSymbol.replace("ZC", "C");
                    if (chartSymbol.startsWith("ZO")) chartSymbol = chartSymbol.replace("ZO", "O");
                    if (chartSymbol.startsWith("ZR")) chartSymbol = chartSymbol.replace("ZR", "RR");
                    if (chartSymbol.startsWith("ZS")) chartSymbol = chartSymbol.replace("ZS", "S");
                    if (chartSymbol.startsWith("ZM")) chartSymbol = chartSymbol.replace("ZM", "SM");
                    if (chartSymbol.startsWith("ZL")) chartSymbol = chartSymbol.replace("ZL", "BO");
                    if (chartSymbol.startsWith("ZW")) chartSymbol = chartSymbol.replace("ZW", "W");
                    if (chartSymbol.startsWith("GF")) chartSymbol = chartSymbol.replace("GF", "FC");
                    if (chartSymbol.startsWith("HE")) chartSymbol = chartSymbol.replace("HE", "LH");
                    if (chartSymbol.startsWith("LE")) chartSymbol = chartSymbol.replace("LE", "LC");
                    if (chartSymbol.startsWith("DC")) chartSymbol = chartSymbol.replace("DC", "DA");
                    if (chartSymbol.startsWith("LBR")) chartSymbol = chartSymbol.replace("LBR", "LB");
                    contractSymbols.add(chartSymbol);
                }
            }
        }
    }

    /**
     * Joins the contract symbols from the entry matching {@code prefix} onward
     * ("symbol,date" entries) and records each one's expiry date.
     */
    public static String matchContractSymbols(String[] expiryInfo, String prefix) {
        String result = "";
        if (prefix == null) {
            return "";
        }
        // i starts at the last index, so the append test i < j stays false until a matching entry
        // moves i to that position. For example, entries "A,d1", "B,d2", "C,d3" with prefix "b"
        // give "B,C" and add d2 and d3; with no match the method returns "" and adds nothing.
        int i = expiryInfo.length - 1;
        for (int j = 0; j < expiryInfo.length; j++) {
            // Each entry has to contain a comma, otherwise parts[1] does not exist.
            String[] parts = expiryInfo[j].split(",");
            if (prefix.equalsIgnoreCase(parts[0].trim())) {
                result = parts[0].trim();
                expiryDates.add(parts[1].trim());
                i = j;
            }
            if (i < j) {
                result = result + "," + parts[0].trim();
                expiryDates.add(parts[1].trim());
            }
        }
        return result;
    }
}
