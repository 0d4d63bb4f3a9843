/*
 * Drives the small widget instances, each of which shows one currency pair or one stock quote with
 * its price, change and change percent. A refresh starts from onUpdate or from an UPDATE_ACTION
 * tap and goes through WidgetLoadTask's placeholder step. updateAllWidgets then reads each
 * instance's stored string from WidgetConfigure1x1 and passes it to updateWidget. Unlike the
 * larger provider, it keeps no static portfolio state and sets no date, time or holding gain.
 */
package com.android.stock;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.List;
import java.util.Map;

public class WidgetProvider1x1 extends AppWidgetProvider {
    /**
     * Same pattern as in WidgetProvider: placeholder first, then the refresh from doInBackground.
     * onPostExecute does no work.
     */
    protected class WidgetLoadTask extends AsyncTask<Context, Integer, String> {
        /**
         * The context captured at construction. Both task steps use it instead of the argument
         * given to execute.
         */
        Context context;

        public WidgetLoadTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(Context... params) {
            WidgetProvider1x1.triggerUpdate(WidgetProvider1x1.this, context);
            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread before the background refresh, so each instance first shows
         * "Loading" in its symbol view. A failure on one instance is printed and skipped.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            ComponentName thisWidget = new ComponentName(context, WidgetProvider1x1.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int i = 0; i < appWidgetIds.length; ++i) {
                int widgetId = appWidgetIds[i];
                try {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget1x1);
                    remoteViews.setTextViewText(R.id.widget_symbol, "Loading");
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static void triggerUpdate(WidgetProvider1x1 provider, Context context) {
        provider.updateAllWidgets(context);
    }

    /**
     * Returns the positive colour as soon as the value parses above zero. Otherwise it returns the
     * negative colour for values below zero, or the starting value. For example, "0.00" and
     * unparseable text keep the starting value.
     */
    private static int colorForChange(String changeValue) {
        int color = -1;
        if (QuoteUtils.parseDoubleOrZero(changeValue) < 0.0d) {
            color = -65536;
        }
        if (QuoteUtils.parseDoubleOrZero(changeValue) > 0.0d) {
            return -16711936;
        }
        return color;
    }

    /**
     * A tap on the layout opens targetClass. A tap on the symbol or the price broadcasts
     * UPDATE_ACTION to this provider. FLAG_UPDATE_CURRENT makes a later PendingIntent with the
     * same request code replace the extras of an existing one, so the activity intent carries the
     * newest symbol.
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
        intent.putExtras(b);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent actionIntent = new Intent(context, WidgetProvider1x1.class);
        actionIntent.setAction("UPDATE_ACTION");
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        updateViews.setOnClickPendingIntent(R.id.topLayout, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.widget_symbol, pendingUpdateIntent);
        updateViews.setOnClickPendingIntent(R.id.widget_price, pendingUpdateIntent);
        return updateViews;
    }

    /**
     * sri is a bare symbol, or portfolio,symbol with an optional "true" third field for a
     * transparent background. The portfolio name only feeds the quote lookup. For example,
     * "Main,xyz" shows XYZ on the framed background.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, String sri) {

        if (sri != null && !"".equals(sri)) {
            String[] sr = sri.split(",");
            String symbol = null;
            String portfolioName = null;
            if (sr.length == 1) {
                portfolioName = "No Portfolio";
                symbol = sri;
            } else {
                portfolioName = sr[0];
                symbol = sr[1];
            }
            symbol = symbol.toUpperCase().trim();
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget1x1);
            if (sr.length == 3 && "true".equalsIgnoreCase(sr[2])) {
                updateViews.setInt(R.id.topLayout, "setBackgroundResource", 0);
            } else {
                updateViews.setInt(R.id.topLayout, "setBackgroundResource",
                        R.drawable.widget_shape);
            }

            Class<?> targetClass = null;
            boolean addUnit = false;

            if (symbol.endsWith("=X")) {
                String pairSymbol = symbol.replaceAll("-", "");
                List<Map<String, String>> rows = CurrenciesFragment.buildQuoteRows(pairSymbol);

                if (rows == null || rows.size() == 0) {
                    rows = CurrenciesFragment.fetchStooqRows(pairSymbol);
                }
                // Unlike the larger widget, the label comes from the pair with hyphens removed.
                // For example, "EUR-USD=X" is shown as "EURUSD".
                updateViews.setTextViewText(R.id.widget_symbol, pairSymbol.replace("=X", ""));

                updateViews.setTextColor(R.id.widget_symbol, -12862977);
                // Fills price, change and change percent from the first row. A missing % is
                // appended, and if no rows come back only the label is set.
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
                }
                targetClass = CurrencyTabs.class;
            } else {
                updateViews.setTextViewText(R.id.widget_symbol, symbol);

                updateViews.setTextColor(R.id.widget_symbol, -12862977);

                if ("".equals(symbol)) {
                    return;
                } else {
                    // Looks up quote text for this single symbol. Percent signs are escaped to %25
                    // before parsing, and the percent column is unescaped and stripped again
                    // below.
                    String quoteData = QuoteUtils.buildQuoteDataForCountry(context, portfolioName, symbol, "snl1c1p2voghj1rdyt1d1", "US");
                    if (quoteData == null) {
                        return;
                    }
                    quoteData = quoteData.replaceAll("%", "%25");

                    List<String[]> rows = QuoteUtils.parseCsvQuotes(quoteData, "US");
                    if (rows != null && rows.size() > 0) {
                        String lastTrade = rows.get(0)[2];
                        updateViews.setTextViewText(R.id.widget_price, lastTrade);

                        String changeText = rows.get(0)[3];
                        // Uses the same three-way colour choice as colorForChange, except that any
                        // change starting with '-' takes the negative colour whatever it parses
                        // to.
                        int color = -1;
                        if (changeText.startsWith("-")) {
                            color = -65536;
                        }
                        if (QuoteUtils.parseDoubleSafe(changeText) > 0.0d) {
                            color = -16711936;
                        }
                        if (changeText.startsWith("-")) {
                            color = -65536;
                        }
                        // The % is removed so toCurrencyPlain formats a bare number, and then a
                        // single % is appended.
                        String perChange = rows.get(0)[4];
                        perChange = perChange.replace("%25", "%");
                        perChange = perChange.replace("%", "");
                        updateViews.setTextViewText(R.id.widget_change, QuoteUtils.toCurrencyPlain(changeText));
                        updateViews.setTextColor(R.id.widget_change, color);
                        updateViews.setTextViewText(R.id.widget_changePer,
                                QuoteUtils.toCurrencyPlain(perChange) + "%");
                        updateViews.setTextColor(R.id.widget_changePer, color);
                    }
                    // Every non-currency symbol, futures included, opens QuoteDetailsOld, and
                    // addUnit stays false.
                    targetClass = QuoteDetailsOld.class;
                }
            }

            // The title extra is always null on this widget.
            RemoteViews updateIntentViews = bindClickIntents(context, appWidgetId,
                    updateViews, targetClass, symbol,
                    null, addUnit);

            appWidgetManager.updateAppWidget(appWidgetId, updateIntentViews);
        }
    }

    /**
     * Refreshes each instance from its string in WidgetConfigure1x1. An exception on one instance
     * is printed, and the loop continues.
     */
    private void updateAllWidgets(Context context) {
        ComponentName thisWidget = new ComponentName(context, WidgetProvider1x1.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            try {
                String sri = WidgetConfigure1x1.getWidgetPortfolio(context, appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, sri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the stored string of each deleted instance through WidgetConfigure1x1.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigure1x1.clearWidgetPortfolio(context, appWidgetId);
        }
    }

    /**
     * An UPDATE_ACTION tap refreshes all instances. Other broadcasts go to the base class for the
     * standard widget callbacks.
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
     * Uses the same keyguard and network check as WidgetProvider and refreshes every instance
     * rather than only the given ids. No date-format preference is read, because this layout shows
     * no date.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (!((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()
                && QuoteUtils.isNetworkConnected(context)) {
            new WidgetLoadTask(context).execute(new Context[]{context});
        }
    }
}
