/*
 * Runs one dividend calculation: the fragment's loader runs on a background thread, then the
 * result rows are shown and the inputs remembered, all through the views held by the listener. The
 * results field is written in doInBackground and read in onPostExecute, which runs after it on the
 * UI thread.
 */
package com.android.stock;

import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

class DividendTask extends AsyncTask<String, String, String> {
    final String date;
    final double shares;
    final double costPerShare;
    final double price;
    final Boolean reinvest;
    List<Map<String, String>> results;
    final DividendClickListener listener;
    DividendTask(DividendClickListener listener, String date, double shares, double costPerShare, double price, Boolean reinvest) {
        this.listener = listener;
        this.date = date;
        this.shares = shares;
        this.costPerShare = costPerShare;
        this.price = price;
        this.reinvest = reinvest;
    }
    @Override
    protected String doInBackground(String... params) {
        results = QuoteGainLossNew.GainLossFragment.loadDividends(listener.fragment, listener.symbol, date, shares, costPerShare, price, reinvest);
        return null;
    }
    @Override
    protected void onPostExecute(String unused) {
        listener.fragment.showResults(date, listener.shareInput, listener.costInput, listener.feeInput, listener.resultsLayout, listener.investmentPeriod, listener.origCost, listener.currentValue, listener.gainLoss, listener.returnPercentage, listener.annualizedRoi, listener.compoundRoi, listener.listView, results);
        // Stored as "date,shares,cost,note" under the symbol calculated. Doubles print as, for
        // example, "100.0".
        String key = date + "," + shares + "," + costPerShare + "," + listener.noteInput.getText().toString();
        listener.fragment.savedInputs.put(listener.symbol, key); // save date, shares, cost and note
        // The list holds a purchase row and a today row, so more than two rows means at least one
        // dividend; an empty list from a failed load also reads as none.
        String divText = (results.size() > 2 ? "Dividends From " : "No Dividend From ") + date + " To " + QuoteUtils.formatNow("yyyy-MM-dd");
        listener.divTitle.setText(divText);
        if(listener.loadingView != null) {
            listener.loadingView.setText(null);
        }
    }
    @Override
    protected void onPreExecute() {
        // The loading text appears only when both the root view and the loading view exist.
        if(listener.rootView != null) {
            if(listener.loadingView != null) {
                listener.loadingView.setText("loading...");
            }
        }
    }
}
