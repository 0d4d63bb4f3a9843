/*
 * Handles the calculate button of one gain/loss tab: it hides the keyboard, gathers the purchase
 * inputs and starts a DividendTask. The listener also carries every view the task needs once
 * loading ends, so DividendTask reads the fragment, symbol and result views from it rather than
 * taking them as arguments.
 */
package com.android.stock;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

class DividendClickListener implements View.OnClickListener {
    /**
     * Fragment whose loader and showResults the task calls, and whose position selects the quote
     * row.
     */
    final QuoteGainLossNew.GainLossFragment fragment;
    final EditText shareInput;
    final CheckBox reinvestBox;
    final EditText costInput;
    final EditText yearInput;
    final EditText monthInput;
    final EditText dayInput;
    final View rootView;
    final TextView loadingView;
    /**
     * Symbol of the tab; the task loads its dividends and stores the inputs under it in
     * savedInputs.
     */
    final String symbol;
    final EditText feeInput;
    final LinearLayout resultsLayout;
    final TextView investmentPeriod;
    final TextView origCost;
    final TextView currentValue;
    final TextView gainLoss;
    final TextView returnPercentage;
    final TextView annualizedRoi;
    final TextView compoundRoi;
    final ListView listView;
    final EditText noteInput;
    /**
     * Heading the task sets to say whether any dividends were found.
     */
    final TextView divTitle;
    DividendClickListener(QuoteGainLossNew.GainLossFragment fragment,
            EditText shareInput,
            CheckBox reinvestBox,
            EditText costInput,
            EditText yearInput,
            EditText monthInput,
            EditText dayInput,
            View rootView,
            TextView loadingView,
            String symbol,
            EditText feeInput,
            LinearLayout resultsLayout,
            TextView investmentPeriod,
            TextView origCost,
            TextView currentValue,
            TextView gainLoss,
            TextView returnPercentage,
            TextView annualizedRoi,
            TextView compoundRoi,
            ListView listView,
            EditText noteInput,
            TextView divTitle) {
        this.fragment = fragment;
        this.shareInput = shareInput;
        this.reinvestBox = reinvestBox;
        this.costInput = costInput;
        this.yearInput = yearInput;
        this.monthInput = monthInput;
        this.dayInput = dayInput;
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.symbol = symbol;
        this.feeInput = feeInput;
        this.resultsLayout = resultsLayout;
        this.investmentPeriod = investmentPeriod;
        this.origCost = origCost;
        this.currentValue = currentValue;
        this.gainLoss = gainLoss;
        this.returnPercentage = returnPercentage;
        this.annualizedRoi = annualizedRoi;
        this.compoundRoi = compoundRoi;
        this.listView = listView;
        this.noteInput = noteInput;
        this.divTitle = divTitle;
    }
    @Override
    public void onClick(View v) {
        // Any failure, such as a tab with no quote row, is only printed, and no task starts.
        try {
            ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
              .hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            // An empty or zero share count becomes 1 in the field itself, so the task and
            // showResults both read 1.
            if(QuoteUtils.parseDoubleSafe(shareInput.getText().toString()).doubleValue() == 0) {
                shareInput.setText("1");
            }
            Boolean drip = reinvestBox.isChecked();
            double priceInput = QuoteUtils.parseDoubleOrZero(costInput.getText().toString());
            // The current price is column 2 of this tab's quote row.
            double curPrice = QuoteUtils.parseDoubleOrZero(QuoteGainLossNew.allRows2.get(fragment.position)[2]);
            double sharesInput1 = QuoteUtils.parseDoubleOrZero(shareInput.getText().toString());
            // Year, month and day are joined with hyphens exactly as typed, with no padding added.
            String date = yearInput.getText().toString() + "-" + monthInput.getText().toString() + "-" + dayInput.getText().toString();
            (new DividendTask(this, date, sharesInput1, priceInput, curPrice, drip)).execute();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
