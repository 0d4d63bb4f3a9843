/*
 * Refreshes home-screen widget instances that each show either one quote (a currency pair, a
 * futures contract or a stock) or a summary of a saved portfolio. A refresh starts from onUpdate
 * or from an UPDATE_ACTION broadcast sent when the widget is tapped. Both start WidgetLoadTask,
 * which first puts a placeholder on every instance and then, in the background, passes each
 * instance id through updateAllWidgets into updateWidget. Each instance's stored preference string
 * chooses the portfolio, the symbol and whether the background is transparent. Holdings read by
 * loadPortfolio are kept in static tables that computePortfolioSummary and the single-stock gain
 * display read later, so within one refresh loadPortfolio has to run before those reads.
 */
package com.android.stock;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Every field is static, so all provider objects and all refreshes read and overwrite the same
 * tables and strings.
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Shows a "Loading..." placeholder on every instance, then refreshes them all. The refresh
     * runs in doInBackground, after onPreExecute has pushed every placeholder.
     */
    protected class WidgetLoadTask extends AsyncTask<Context, Integer, String> {
        /**
         * The context captured at construction. Both task steps use it; the argument given to
         * execute is not read.
         */
        Context context;

        public WidgetLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on a worker thread, so the quote lookups inside updateWidget happen away from the
         * main thread. The empty result only satisfies the AsyncTask signature, because
         * onPostExecute does nothing with it.
         */
        protected String doInBackground(Context... params) {
            WidgetProvider.triggerUpdate(WidgetProvider.this, context);
            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread before doInBackground, so every instance shows the placeholder
         * before any lookup starts. Each instance gets a fresh RemoteViews with only the symbol
         * text set. A failure on one instance is printed, and the loop moves on to the next.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int i = 0; i < appWidgetIds.length; ++i) {
                int widgetId = appWidgetIds[i];
                try {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                            R.layout.widget);
                    remoteViews.setTextViewText(R.id.widget_symbol, "Loading...");

                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a symbol to its quantity for the currently loaded portfolio. loadPortfolio replaces the
     * whole table, and lookups use the symbol strings taken from portfolioSymbols.
     */
    static Hashtable<String, String> shares = new Hashtable<String, String>();
    /**
     * Maps a symbol to its cost-basis text for the loaded portfolio. Like shares, loadPortfolio
     * replaces it as a whole.
     */
    static Hashtable<String, String> costBasis = new Hashtable<String, String>();
    /**
     * Maps a symbol to its fee text for the loaded portfolio. It is passed into the gain and
     * invested-value calculations.
     */
    static Hashtable<String, String> fees = new Hashtable<String, String>();
    /**
     * Cash added to the portfolio's market value. It is null until a portfolio is loaded, and
     * blank text counts as no cash.
     */
    static String cashBalance;
    /**
     * Comma-separated symbol list of the loaded portfolio. Its order must match the order of the
     * quote rows given to computePortfolioSummary.
     */
    static String portfolioSymbols;
    static Hashtable<String, String> quoteCache = new Hashtable<String, String>();
    /**
     * SimpleDateFormat pattern for the date line. onUpdate and updateWidget overwrite it from the
     * DATE_FORMAT preference and keep the current value when that preference is unset.
     */
    static String dateFormat = "MM/dd/yy";

    /**
     * Lets the inner task reach the private updateAllWidgets of the provider object that created
     * it.
     */
    static void triggerUpdate(WidgetProvider provider, Context context) {
        provider.updateAllWidgets(context);
    }

    /**
     * Builds a new formatter on every call, using the default locale. An invalid pattern is
     * printed and returns an empty string instead of throwing. For example, the pattern "h:mm a"
     * gives text such as "3:07 PM".
     */
    public static String formatDate(Date date, String myDateFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(myDateFormat);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Chooses red for a negative value, green for a positive one, and white for zero or anything
     * parseDoubleOrZero reads as zero. For example, "-0.42" is below zero and gives red, while
     * "0.00" fails both tests and stays white.
     */
    private static int colorForChange(String changeValue) {
        int color = Color.WHITE;
        if (QuoteUtils.parseDoubleOrZero(changeValue) < 0.0) {
            color = Color.RED;
        }
        if (QuoteUtils.parseDoubleOrZero(changeValue) > 0.0) {
            color = Color.GREEN;
        }
        return color;
    }

    /**
     * Matches symbol i of the comma list with rows.get(i), so the rows must arrive in the same
     * order as the list. For each holding, quantity times last price adds to market value and
     * quantity times change adds to daily gain; QuoteUtils supplies the gain and the invested
     * amount. Null or blank symbols give an empty table, so the caller's lookups then return null.
     */
    public static Hashtable<String, String> computePortfolioSummary(String portfolioSymbols,
                                                                    List<String[]> rows) {
        Hashtable<String, String> portfolioSummary = new Hashtable<String, String>();
        if (portfolioSymbols != null && !portfolioSymbols.trim().equals("")) {
            // Totals are kept as strings and added with addNumericStrings, which receives these
            // empty starting values on the first holding.
            String total = "";
            String totalMarketValue = "";
            String totalGainAmount = "";
            String totalInvestedValue = "";
            String symbols[] = portfolioSymbols.split(",");
            String dailyGainTotal = "";
            // A failure on one symbol is swallowed by the empty catch, and the loop goes on. This
            // includes a row list shorter than the symbol list, so that symbol adds nothing to any
            // total.
            for (int i = 0; i < symbols.length; i++) {
                try {
                    // Columns used here: 0 is the symbol, 2 the last trade, 3 the change and 4 the
                    // percent change. Column 4 still has its % escaped as %25, as the caller left
                    // it.
                    String lastTrade = rows.get(i)[2];
                    String change = rows.get(i)[3];
                    // These two symbols, and any row whose price, change and percent all read
                    // zero, are priced at 1 per unit so their quantity still counts toward market
                    // value. For example, 250 units of such a row add 250 × 1 to the total.
                    if ("FMOXX".equals(rows.get(i)[0]) || "FDRXX".equals(rows.get(i)[0])) {
                        lastTrade = "1";
                    } else if (lastTrade.equals("0.00") && change.equals("0.00")
                            && (rows.get(i)[4].trim().equals("0.00%25"))) {
                        lastTrade = "1";
                    }
                    // A symbol with no stored quantity is skipped and contributes nothing to any
                    // total.
                    String quantity = shares.get(symbols[i]);
                    if (quantity != null) {
                        String amt = QuoteUtils.multiplyRounded(quantity, lastTrade);
                        String changeAmount = QuoteUtils.multiplyRounded(quantity, change);
                        total = QuoteUtils.addNumericStrings(amt, totalMarketValue);
                        totalMarketValue = total;
                        dailyGainTotal = QuoteUtils.addNumericStrings(changeAmount, dailyGainTotal);
                        String gainAmount = QuoteUtils.computeGainLoss(shares.get(symbols[i]),
                                costBasis.get(symbols[i]),
                                lastTrade,
                                fees.get(symbols[i]));
                        String invested = QuoteUtils.computeMarketValue(shares.get(symbols[i]),
                                costBasis.get(symbols[i]),
                                fees.get(symbols[i]));
                        totalInvestedValue = QuoteUtils.addNumericStrings(invested, totalInvestedValue);
                        totalGainAmount = QuoteUtils.addNumericStrings(gainAmount, totalGainAmount);
                    }
                } catch (Exception e) {
                }
            }
            // Cash is added after the loop. It raises the market value but not the invested base
            // or the total gain. It does enlarge the base that the daily percent below is computed
            // from.
            if (cashBalance != null && !"".equals(cashBalance.trim())) {
                totalMarketValue = QuoteUtils.addNumericStrings(cashBalance, totalMarketValue);
            }
            // A percent that is non-empty and does not start with '-' gets a leading '+', and so
            // does the gain amount. Any escaped %25 is turned back into a % sign afterwards.
            String totalGainAmountPercent = QuoteUtils.percentGain(totalInvestedValue, totalGainAmount);
            if (!totalGainAmountPercent.startsWith("-") && !"".equals(totalGainAmountPercent)) {
                totalGainAmountPercent = "+" + totalGainAmountPercent;
                totalGainAmount = "+" + totalGainAmount;
            }
            totalGainAmountPercent = totalGainAmountPercent.replace("%25", "%");
            // The daily gain gets '+' only when the percent from percentChange already starts with
            // '+'. The total gain above uses a different test: it gets '+' when its percent does
            // not start with '-'.
            String totalChangePer = QuoteUtils.percentChange(totalMarketValue, dailyGainTotal);
            totalChangePer = totalChangePer.replace("%25", "%");
            if (totalChangePer.startsWith("+")) {
                dailyGainTotal = "+" + dailyGainTotal;
            }
            // The three dollar amounts go through formatDollars. The two percent strings are
            // stored as built above.
            portfolioSummary.put("totalMarketValue", QuoteUtils.formatDollars(totalMarketValue));
            portfolioSummary.put("dailyGainTotal", QuoteUtils.formatDollars(dailyGainTotal));
            portfolioSummary.put("dailyGainTotalPer", totalChangePer);
            portfolioSummary.put("totalGainPercent", totalGainAmountPercent);
            portfolioSummary.put("totalGain", QuoteUtils.formatDollars(totalGainAmount));
        }
        return portfolioSummary;
    }

    /**
     * Uses the text before the first comma as the portfolio name. It reads symbols, shares, cost,
     * fees and cash from MY_PORTFOLIO_TITLES into the static fields, using keys made of that name
     * plus a suffix. For "No Portfolio", in any letter case, nothing changes, so the previous
     * portfolio's values stay in place. Missing symbols default to a fixed seven-symbol list, and
     * missing holdings default to empty strings.
     */
    static void loadPortfolio(Context context, String portfolioName) {
        SharedPreferences appPrefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        String[] sri = portfolioName.split(",");
        portfolioName = sri[0];
        if (!"No Portfolio".equalsIgnoreCase(portfolioName)) {
            portfolioSymbols = appPrefs.getString(portfolioName + "_symbols",
                    "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
            String shs = appPrefs.getString(portfolioName + "_STOCK_SHARES", "");
            String cb = appPrefs.getString(portfolioName + "_STOCK_COST", "");
            String fee = appPrefs.getString(portfolioName + "_STOCK_FEE", "");
            cashBalance = appPrefs.getString(portfolioName + "_CASH_BALANCE", "");
            shares = QuoteUtils.parseSymbolValues(shs);
            costBasis = QuoteUtils.parseSymbolValues(cb);
            fees = QuoteUtils.parseSymbolValues(fee);
        }
    }

    /**
     * Sets up two kinds of tap. A tap on the layout background opens targetClass with the symbol
     * and title extras. A tap on the symbol or value text sends UPDATE_ACTION back to this
     * provider. The activity PendingIntent uses the widget id as its request code, so different
     * instances get distinct PendingIntents. The broadcast uses request code 0, which every
     * instance shares.
     */
    private static RemoteViews bindClickIntents(Context context, int appWidgetId,
                                                RemoteViews updateViews,
                                                Class<?> targetClass,
                                                String symbol, String name, boolean addUnit) {
        Intent intent = new Intent(context, targetClass);
        Bundle b = new Bundle();
        b.putString("market", "US");

        b.putString("fromWidget", "YES");
        b.putString("symbol", symbol);
        b.putString("title", name);
        // For futures, adds the name, the base code from getPrefix, and that code's unit looked up
        // in the map built from PROD_LIST.
        if (addUnit) {
            b.putString("name", name);
            String baseCode = FuturesContracts.getPrefix(symbol);
            Map<String, String> symbolsData = FuturesContracts.buildMap(FuturesContracts.PROD_LIST, ",");
            b.putString("baseCode", baseCode);
            b.putString("unit", QuoteUtils.normalizeValue(symbolsData.get(baseCode)));
        }
        intent.putExtras(b);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Intent actionIntent = new Intent(context, WidgetProvider.class);
        actionIntent.setAction("UPDATE_ACTION");
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE
        );

        updateViews.setOnClickPendingIntent(R.id.topLayout, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.widget_symbol, pendingUpdateIntent);
        updateViews.setOnClickPendingIntent(R.id.widget_stockValue, pendingUpdateIntent);
        return updateViews;
    }

    /**
     * sri is the instance's stored string: either a bare symbol, or portfolio,symbol with an
     * optional third field "true" for a transparent background. For example, "Tech,NA,true" loads
     * portfolio Tech, takes the summary branch because the symbol is NA, and clears the
     * background. A null or empty sri leaves the widget as it is.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, String sri) throws ParseException {
        if (sri != null && !"".equals(sri)) {
            SharedPreferences appPrefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
            dateFormat = appPrefs.getString("DATE_FORMAT", dateFormat);
            String[] sr = sri.split(",");
            String symbol;
            String portfolioName = null;
            // A single field is read as a bare symbol with no portfolio, so no holdings are
            // loaded.
            if (sr.length == 1) {
                portfolioName = "No Portfolio";
                symbol = sri;
            } else {
                portfolioName = sr[0];
                symbol = sr[1];
            }
            // Upper-casing here makes the NA test and the suffix tests below ignore the letter
            // case of the stored string.
            symbol = symbol.toUpperCase().trim();
            if (!"No Portfolio".equalsIgnoreCase(portfolioName)) {
                // The whole sri is passed on; loadPortfolio keeps only the part before the first
                // comma.
                loadPortfolio(context, sri);
            }
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            if (sr.length == 3 && "true".equalsIgnoreCase(sr[2])) {
                updateViews.setInt(R.id.topLayout, "setBackgroundResource", 0);
            } else {
                updateViews.setInt(R.id.topLayout, "setBackgroundResource",
                        R.drawable.widget_shape);
            }

            Class<?> targetClass = null;
            boolean addUnit = false;

            // NA or an empty symbol selects the portfolio-summary branch. Any other symbol is
            // shown as a single quote.
            if (symbol != null && !"NA".equals(symbol) && !"".equals(symbol)) {
                // Pairs ending in =X are quoted through CurrenciesFragment, with fetchStooqRows as
                // the fallback when the first source returns nothing. Hyphens are removed for the
                // lookup, but the label keeps them and drops only =X.
                if (symbol.endsWith("=X")) {
                    String pairSymbol = symbol.replaceAll("-", "");
                    List<Map<String, String>> rows = CurrenciesFragment.buildQuoteRows(pairSymbol);

                    if (rows == null || rows.size() == 0) {
                        rows = CurrenciesFragment.fetchStooqRows(pairSymbol);
                    }
                    updateViews.setTextViewText(R.id.widget_symbol, symbol.replace("=X", ""));

                    updateViews.setTextColor(R.id.widget_symbol, -12862977);
                    // The values under keys l, c and cp go to the price, change and change-percent
                    // views, and a missing % sign is appended. If neither source returns rows,
                    // only the label is set.
                    if (rows != null && rows.size() > 0) {
                        Map<String, String> firstRow = rows.get(0);
                        updateViews.setTextViewText(R.id.widget_price, firstRow.get("l"));
                        String changeText = firstRow.get("c");
                        int color = colorForChange(changeText);
                        updateViews.setTextViewText(R.id.widget_change, changeText);
                        updateViews.setTextColor(R.id.widget_change, color);
                        String changePerText = firstRow.get("cp");
                        if (changePerText != null && !changePerText.endsWith("%")) {
                            changePerText = changePerText + "%";
                        }
                        updateViews.setTextViewText(R.id.widget_changePer, changePerText);
                        updateViews.setTextColor(R.id.widget_changePer, color);

                        updateViews.setTextViewText(R.id.widget_date, formatDate(new Date(), dateFormat));
                        updateViews.setTextViewText(R.id.widget_time, formatDate(new Date(), "h:mm a"));
                    }

                    targetClass = CurrencyTabs.class;
                    // Clearing the name sends a null title with the tap that opens the currency
                    // screen.
                    portfolioName = null;
                } else {
                    updateViews.setTextViewText(R.id.widget_symbol, symbol);
                    updateViews.setTextColor(R.id.widget_symbol, -12862977);

                    if ("".equals(symbol)) {
                        return;
                    } else {
                        // Percent signs in the fetched text are escaped to %25 before CSV parsing.
                        // Column 4 is unescaped again further down.
                        String quoteData = QuoteUtils.buildQuoteData(symbol, "snl1c1p2t1d1", "US");
                        if (quoteData == null) {
                            return;
                        }
                        quoteData = quoteData.replaceAll("%", "%25");

                        List<String[]> rows = QuoteUtils.parseCsvQuotes(quoteData, "US");

                        // For futures suffixes, a last trade of "0.00" or "0" from the first
                        // source triggers a second lookup through CommodityFuture. An empty first
                        // result does not trigger it.
                        if (symbol.endsWith(".NYM") || symbol.endsWith(".CBT")
                                || symbol.endsWith(".CMX") || symbol.endsWith(".CME")
                                || symbol.endsWith(".NYB")) {
                            String lastTrade = (rows == null || rows.isEmpty()) ? null : rows.get(0)[2];
                            if ("0.00".equals(lastTrade) || "0".equals(lastTrade)) {
                                rows = CommodityFuture.fetchYahooQuotes(symbol);
                            }
                        }

                        if (rows != null && rows.size() > 0) {
                            String lastTrade = rows.get(0)[2];
                            updateViews.setTextViewText(R.id.widget_price, lastTrade);

                            String changeText = rows.get(0)[3];
                            // The result is red when the change starts with '-', green when it
                            // parses above zero, and white otherwise. The second '-' test keeps
                            // negatives red.
                            int color = Color.WHITE;
                            if (changeText.startsWith("-")) {
                                color = Color.RED;
                            }
                            if (QuoteUtils.parseDoubleSafe(changeText) > 0.0) {
                                color = Color.GREEN;
                            }
                            if (changeText.startsWith("-")) {
                                color = Color.RED;
                            }
                            // Both the escaped and the plain % are removed so that toCurrencyPlain
                            // gets a bare number, and then a single % is appended.
                            String perChange = rows.get(0)[4];
                            perChange = perChange.replace("%25", "%");
                            perChange = perChange.replace("%", "");
                            updateViews.setTextViewText(R.id.widget_change, QuoteUtils.toCurrencyPlain(changeText));
                            updateViews.setTextColor(R.id.widget_change, color);
                            updateViews.setTextViewText(R.id.widget_changePer,
                                    QuoteUtils.toCurrencyPlain(perChange) + "%");
                            updateViews.setTextColor(R.id.widget_changePer, color);
                            updateViews.setTextViewText(R.id.widget_date, formatDate(new Date(), dateFormat));
                            updateViews.setTextViewText(R.id.widget_time, formatDate(new Date(), "h:mm a"));

                            // In a named portfolio, the lower line shows more data. For futures,
                            // the portfolio name selects a product through productIndex, and the
                            // contract's expiry date is shown. For stocks, the holding's gain
                            // amount and percent are shown.
                            if (!"No Portfolio".equalsIgnoreCase(portfolioName) && !"".equals(symbol)) {
                                if (symbol.endsWith(".NYM") || symbol.endsWith(".CBT")
                                        || symbol.endsWith(".CMX") || symbol.endsWith(".CME")
                                        || symbol.endsWith(".NYB")) {
                                    // The expiry entry for this symbol is parsed as MM-dd-yyyy. A
                                    // missing entry or a different form throws out of
                                    // updateWidget, and updateAllWidgets prints the error and
                                    // leaves this instance without the new view.
                                    int productIndex = FuturesContracts.productIndex(portfolioName);
                                    Map<String, String> allContractsTable = QuoteUtils.splitToMap(
                                            FuturesContracts.ALL_CONTRACTS[productIndex], ",");
                                    String expCode = allContractsTable.get(symbol);
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                                    Date date = sdf.parse(expCode);
                                    updateViews.setTextViewText(R.id.widget_stockValue, portfolioName);
                                    updateViews.setTextViewText(R.id.widget_valueChangePer,
                                            formatDate(date, "MMM dd, yyyy"));
                                    updateViews.setTextColor(R.id.widget_valueChangePer, Color.WHITE);
                                } else {
                                    // These local names hide the static tables of the same names.
                                    // Values are looked up under the quote's symbol.
                                    String shares = WidgetProvider.shares.get(symbol);
                                    String investedValue = WidgetProvider.costBasis.get(symbol);
                                    String fees = WidgetProvider.fees.get(symbol);
                                    String marketValue = QuoteUtils.computeMarketValue(shares, investedValue, fees);
                                    String gain = QuoteUtils.computeGainLoss(shares, investedValue, lastTrade, fees);
                                    // When the percent is non-empty and does not start with '-',
                                    // both the percent and the amount get a '+'. Both colours are
                                    // taken from the signed percent before %25 is unescaped.
                                    String percentGain = QuoteUtils.gainLossPercent(marketValue, gain);
                                    if (!percentGain.startsWith("-") && !"".equals(percentGain)) {
                                        percentGain = "+" + percentGain;
                                    }
                                    String gainAmount = gain;
                                    if (!percentGain.startsWith("-") && !"".equals(percentGain)) {
                                        gainAmount = "+" + gainAmount;
                                    }
                                    updateViews.setTextViewText(R.id.widget_stockValue, gainAmount);
                                    updateViews.setTextColor(R.id.widget_stockValue,
                                            colorForChange(percentGain));
                                    percentGain = percentGain.replace("%25", "%");
                                    updateViews.setTextViewText(R.id.widget_valueChangePer, percentGain);
                                    updateViews.setTextColor(R.id.widget_valueChangePer,
                                            colorForChange(percentGain));
                                }
                            }
                        }
                        // Futures open the contract chain and add unit data to the tap. Other
                        // symbols open the quote details screen without a title.
                        if (symbol.endsWith(".NYM") || symbol.endsWith(".CBT")
                                || symbol.endsWith(".CMX") || symbol.endsWith(".CME")
                                || symbol.endsWith(".NYB")) {
                            addUnit = true;
                            targetClass = CommodityFutureChain.class;
                        } else {
                            targetClass = QuoteDetailsOld.class;
                            portfolioName = null;
                        }
                    }
                }
            } else {
                // Fetches rows for the loaded portfolio's whole symbol list in one call.
                // computePortfolioSummary then matches row i to symbol i.
                String quoteData = QuoteUtils.buildQuoteDataForCountry(context, portfolioName, portfolioSymbols,
                        "snl1c1p2voghj1rdyt1d1", "US");
                quoteData = quoteData.replaceAll("%", "%25");

                List<String[]> rows = QuoteUtils.parseCsvQuotes(quoteData, "US");

                // This local quoteCache hides the static field with the same name. It holds the
                // summary strings under the keys that computePortfolioSummary sets.
                Hashtable<String, String> quoteCache = computePortfolioSummary(portfolioSymbols, rows);
                updateViews.setTextViewText(R.id.widget_symbol, portfolioName);

                updateViews.setTextColor(R.id.widget_symbol, -12862977);
                updateViews.setTextViewText(R.id.widget_price, quoteCache.get("totalMarketValue"));
                String dailyGainTotal = quoteCache.get("dailyGainTotal");
                String dailyGainTotalPer = quoteCache.get("dailyGainTotalPer");
                int color = colorForChange(dailyGainTotal);

                updateViews.setTextViewText(R.id.widget_change, dailyGainTotal);
                updateViews.setTextColor(R.id.widget_change, color);
                updateViews.setTextViewText(R.id.widget_changePer, dailyGainTotalPer);
                updateViews.setTextColor(R.id.widget_changePer, color);

                updateViews.setTextViewText(R.id.widget_stockValue, quoteCache.get("totalGain"));
                updateViews.setTextColor(R.id.widget_stockValue, colorForChange(quoteCache.get("totalGain")));
                updateViews.setTextViewText(R.id.widget_valueChangePer, quoteCache.get("totalGainPercent"));
                // Both total-gain texts take their colour from the gain amount, not from the
                // percent.
                updateViews.setTextColor(R.id.widget_valueChangePer, colorForChange(quoteCache.get("totalGain")));
                updateViews.setTextViewText(R.id.widget_date, formatDate(new Date(), dateFormat));
                updateViews.setTextViewText(R.id.widget_time, formatDate(new Date(), "h:mm a"));
                // A tap opens StockQuote with the portfolio name as the title.
                targetClass = StockQuote.class;
            }

            RemoteViews updateIntentViews = bindClickIntents(context, appWidgetId,
                    updateViews, targetClass, symbol,
                    portfolioName, addUnit);

            appWidgetManager.updateAppWidget(appWidgetId, updateIntentViews);
        }
    }

    /**
     * Refreshes each instance in turn from its saved preference. An exception on one instance is
     * printed, and the others still update.
     */
    private void updateAllWidgets(Context context) {
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            try {
                String sri = WidgetConfigure.loadWidgetPreference(context, appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, sri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the saved setting of each deleted instance through WidgetConfigure.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigure.removeWidgetPreference(context, appWidgetId);
        }
    }

    /**
     * UPDATE_ACTION, sent by taps on the symbol or value text, starts a refresh of all instances.
     * Every other action goes to the base class, which dispatches it to callbacks such as onUpdate
     * and onDeleted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals("UPDATE_ACTION")) {
            new WidgetLoadTask(context).execute(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Ignores the ids it is given and refreshes every instance, but only when the keyguard is not
     * restricting input and isNetworkConnected reports a connection. Otherwise the widgets keep
     * their last content. The date format is reloaded either way.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences appPrefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        dateFormat = appPrefs.getString("DATE_FORMAT", dateFormat);
        if (!((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()
                && QuoteUtils.isNetworkConnected(context)) {
            new WidgetLoadTask(context).execute(context);
        }
    }
}
