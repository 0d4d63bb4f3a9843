/*
 * Edits, creates or deletes one stock portfolio whose settings live in the "MY_PORTFOLIO_TITLES"
 * shared preferences file, under keys made of the portfolio title plus a suffix, with a
 * comma-separated title list under "MY_PORTFOLIO_TITLES_KEY". onCreate takes the title from the
 * launching intent (absent or empty means a new portfolio) and loads the symbols, market, default
 * flag and two column code strings into the form. okAction checks the form, turns the checkboxes
 * back into code strings and writes them under the entered title, moving the old title's keys on a
 * rename. confirmDelete removes the portfolio's keys and its list entry. OK and delete end with
 * RESULT_OK and a "title" extra; cancel ends with RESULT_CANCELED.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class QuoteEdit extends AppCompatActivity {
    /**
     * Title the screen was opened with, from the intent's "title" extra; null or empty for a new
     * portfolio. Reads, removals and renames all build their old keys from this value, while the
     * entered title is used for new keys.
     */
    private String portfolioTitle = "";

    private EditText titleEdit;

    /**
     * Fallback symbol list, used when the preferences hold no "_symbols" entry for the title;
     * okAction overwrites it with the normalized, uppercased form text.
     */
    private String symbols = "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM";
    private EditText symbolsEdit;

    private CheckBox exchangeCheck;
    private CheckBox companyCheck;
    private CheckBox priceCheck;
    private CheckBox changeCheck;
    private CheckBox changePercentageCheck;
    private CheckBox volumeCheck;
    private CheckBox avgVolumeCheck;
    private CheckBox openCheck;
    private CheckBox dayLowCheck;
    private CheckBox dayHighCheck;
    private CheckBox marketCapCheck;
    private CheckBox peCheck;
    private CheckBox dividendCheck;
    private CheckBox yieldCheck;
    private CheckBox tradeTimeCheck;
    private CheckBox tradeDateCheck;
    private CheckBox week52RangeCheck;
    private CheckBox noteCheck;
    private CheckBox deleteLinkCheck;
    private CheckBox symbolLastCheck;
    private CheckBox epsCheck;
    private CheckBox yieldOnCostCheck;
    private CheckBox valuePerCheck;

    private CheckBox dayChangeCheck;
    private CheckBox dayChangePercentageCheck;
    private CheckBox costPerShareCheck;
    private CheckBox origCostCheck;
    private CheckBox gainLossCheck;
    private CheckBox gainLossPercentageCheck;

    private Button okButton;
    private Button cancelButton;
    private Button deleteButton;

    /**
     * Fallback quote column codes when "_function" is missing; onCreate ticks a box when its code
     * is a substring, so "snl1c1p2" ticks company (n), price (l1), change (c1) and change
     * percentage (p2).
     */
    private String quoteFunction = "snl1c1p2";
    /**
     * Fallback share cost codes when "_SHARE_COST_FUNCTION" is missing; with these letters
     * onCreate also ticks cost per share (c), gain/loss percentage (l), delete link (x) and
     * symbol-last (s).
     */
    private String shareCostFunction = "dpcoglxs";//d: day change p: day change percentage o: original cost g: gain/loss
    private Spinner marketSpinner;
    private String market = "US";
    /**
     * Held so the anonymous dialog listener in confirmDelete can build its Intent, since "this"
     * inside the listener is the listener itself.
     */
    private Context activityContext = this;
    /**
     * Set in onCreate when no title came in; okAction then appends to the title list instead of
     * renaming, and the delete button is hidden.
     */
    private boolean isNewPortfolio = false;

    private CheckBox defaultPortfolioCheck;
    /**
     * True when the opened title matches "DEFAULT_PORTFOLIO" ignoring case, so saving with the box
     * unticked or deleting can drop that key.
     */
    private boolean wasDefaultPortfolio;

    /**
     * Symbols as loaded in onCreate; okAction compares the new list against it to decide whether
     * shares, cost and fee must be re-encoded.
     */
    private String originalSymbols;

    /**
     * Removes the four per-symbol entries "dividend-<title>-<symbol>-original", "-shares-cost",
     * "-dividend" and "-note" for every symbol in the title's "_symbols" list. It reads that list,
     * so it must run before "_symbols" is removed. With title "Tech" and symbols "AAPL,IBM" it
     * removes eight keys. No symbol list means nothing to do; any exception is printed and not
     * rethrown.
     */
    private void deletePortfolioPrefs() {
        try {
            SharedPreferences portfolioTitles =
                    getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
            Editor portfolioTitleEditor = portfolioTitles.edit();
            String symbolsString = portfolioTitles.getString(portfolioTitle + "_symbols",
                    null);
            // Without a stored symbol list there is no way to know which per-symbol keys exist.
            if(symbolsString == null) {
                return;
            }
            String[] symbols = symbolsString.split(",");
            for(int i=0; i<symbols.length; i++) {
                String key = "dividend-" + portfolioTitle + "-" + 
                    symbols[i] + "-";
                portfolioTitleEditor.remove(key +
                        "original");
                portfolioTitleEditor.remove(key +
                        "shares-cost");
                portfolioTitleEditor.remove(key +
                        "dividend");
                portfolioTitleEditor.remove(key +
                        "note");
            }
            portfolioTitleEditor.commit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-symbol form of the same removal, working on an editor the caller supplies. It commits
     * that editor itself, so any other edits already pending in it are committed at the same time.
     * A null symbol does nothing.
     */
    public static void removeDividendEntries(String symbol, String portfolioTitle, 
                Editor portfolioTitleEditor) {

        if(symbol == null) {
            return;
        }

        String key = "dividend-" + portfolioTitle + "-" + 
            symbol + "-";
        portfolioTitleEditor.remove(key +
                "original");
        portfolioTitleEditor.remove(key +
                "shares-cost");
        portfolioTitleEditor.remove(key +
                "dividend");
        portfolioTitleEditor.remove(key +
                "note");

        portfolioTitleEditor.commit();
    }

    /**
     * Renames the per-symbol dividend entries from the opened title to newTitle: for each symbol
     * in the old title's list it reads the four values, removes the old keys and writes the values
     * under "dividend-<newTitle>-<symbol>-". It commits its own editor, separately from
     * okAction's, and runs while the old "_symbols" key is still committed, so the old list is
     * what drives the move.
     */
    private void moveDividends(final String newTitle) {
        try {
            SharedPreferences portfolioTitles =
                    getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
            Editor portfolioTitleEditor = portfolioTitles.edit();
            String symbolsString = portfolioTitles.getString(portfolioTitle + "_symbols",
                    null);
            if(symbolsString == null) {
                return;
            }
            String[] symbols = symbolsString.split(",");
            for(int i=0; i<symbols.length; i++) {
                String key = "dividend-" + portfolioTitle + "-" + 
                    symbols[i] + "-";
                // Reads come from the stored preferences, not the editor, so the removals queued
                // just after cannot hide these values.
                String originalCost = portfolioTitles.getString(
                    key + "original", null);
                String numShares = portfolioTitles.getString(
                    key + "shares-cost", null);
                String unitValue = portfolioTitles.getString(
                    key + "dividend", null);
                String note = portfolioTitles.getString(
                    key + "note", null);

                portfolioTitleEditor.remove(key + "original");
                portfolioTitleEditor.remove(key + "shares-cost");
                portfolioTitleEditor.remove(key + "dividend");
                portfolioTitleEditor.remove(key + "note");

                key = "dividend-" + newTitle + "-" + 
                    symbols[i] + "-";
                // A value that was missing stays null here; on Android, putString with a null
                // value acts as a remove, so absent entries stay absent under the new title.
                portfolioTitleEditor.putString(
                    key + "original", originalCost);
                portfolioTitleEditor.putString(
                    key + "shares-cost", numShares);
                portfolioTitleEditor.putString(
                    key + "dividend", unitValue);
                portfolioTitleEditor.putString(
                    key + "note", note);
            }
            portfolioTitleEditor.commit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves without saving; the caller gets RESULT_CANCELED and no title.
     */
    public void cancelEdit() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Asks for confirmation and does nothing on "No". On "Yes" it removes the per-symbol dividend
     * entries, then the portfolio's per-title keys, then the title from the list, and finally
     * returns the first remaining title so the caller can switch to it.
     */
    public void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle("Delete confirmation?")
                .setMessage("Are you sure that you want to delete portfolio: " + 
                            portfolioTitle + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Must come before the "_symbols" removal below, because it reads that key
                        // to find the symbols.
                        deletePortfolioPrefs();
                        //clear preferences
                        SharedPreferences portfolioTitles = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
                        Editor portfolioTitleEditor = portfolioTitles.edit();
                        portfolioTitleEditor.remove(portfolioTitle + "_symbols");
                        portfolioTitleEditor.remove(portfolioTitle + "_MARKET_INDEX");
                        portfolioTitleEditor.remove(portfolioTitle + "_function");
                        portfolioTitleEditor.remove(portfolioTitle + "_SHARE_COST_FUNCTION");
                        portfolioTitleEditor.remove(portfolioTitle + "_MARKET");
                        portfolioTitleEditor.remove(portfolioTitle + "_STOCK_COST");
                        portfolioTitleEditor.remove(portfolioTitle + "_STOCK_SHARES");
                        portfolioTitleEditor.remove(portfolioTitle + "_SAVED_QUOTES");
                        portfolioTitleEditor.remove(portfolioTitle + "_SAVED_TIME");
                        portfolioTitleEditor.remove(portfolioTitle + "_STOCK_FEE");
                        portfolioTitleEditor.remove(portfolioTitle + "_CASH_BALANCE");
                        // The default entry is dropped only when it named this portfolio, so
                        // another portfolio's default setting survives.
                        if(wasDefaultPortfolio) {
                            portfolioTitleEditor.remove("DEFAULT_PORTFOLIO");
                        }

                        portfolioTitleEditor.commit();

                        // Read again after the commit so the title list reflects the stored state;
                        // if the key is missing the list falls back to "My Portfolio".
                        portfolioTitles = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
                        portfolioTitleEditor = portfolioTitles.edit();
                        String currentTitles = portfolioTitles.getString(
                                "MY_PORTFOLIO_TITLES_KEY",
                                "My Portfolio");
                        ArrayList<String> titleList = QuoteUtils.splitToList(currentTitles);
                        // Removes one matching entry. For "My Portfolio,Tech,Div", deleting "Tech"
                        // leaves "My Portfolio,Div" once joined with commas.
                        titleList.remove(portfolioTitle);
                        currentTitles = QuoteUtils.joinList(titleList, ",");
                        portfolioTitleEditor.putString("MY_PORTFOLIO_TITLES_KEY", currentTitles);
                        portfolioTitleEditor.commit();

                        // The delete button is hidden when the list holds one title, so at least
                        // one title remains here; in the example above the result title is "My
                        // Portfolio".
                        String[] titles = currentTitles.split(",");
                        //go back to first portfolio
                        Intent result = new Intent(activityContext, StockQuote.class);
                        Bundle b = new Bundle();
                        b.putString("title", titles[0]);
                        result.putExtras(b);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //don't do anything
                    }
                })
                .show();
    }

    /**
     * Saves the form. It runs the checks in order (title present, symbols present, no Dow index,
     * title not a duplicate) and returns after showing a dialog when one fails, with nothing
     * written. Otherwise it builds the two code strings, writes the portfolio under the entered
     * title, updates the default flag, commits and finishes with the title. The view argument is
     * not used, so the menu passes null.
     */
    public void okAction(View view) {
        String tmpTitle = titleEdit.getText().toString();
        if (tmpTitle == null || "".equals(tmpTitle)) {
            new AlertDialog.Builder(this).setMessage("Please enter a title!")
                    .setTitle("Title missing!").setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
            return;
        }
        symbols = symbolsEdit.getText().toString();
        if (symbols == null || "".equals(symbols)) {
            new AlertDialog.Builder(this).setMessage(
                    "Please enter stock symbols!").setTitle(
                    "Stock symbols missing!").setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
            return;
        }

        // The match ignores case, so "aapl,^dji" is rejected too.
        if (symbols != null && symbols.toUpperCase().indexOf("^DJI") != -1) {
            QuoteUtils.createDialog(this, null, "Alert!",
                    android.R.drawable.ic_dialog_alert, "Dow index ^DJI is not supported in a portfolio. Please select it from index section!",
                    "OK", null, null, null).show();
            return;
        }

        // The spinner label is both stored as "_MARKET" and passed to normalizeSymbols so symbols
        // match that market.
        market = marketSpinner.getSelectedItem().toString();
        symbols = QuoteUtils.normalizeSymbols(symbols, market);

        symbols = symbols.toUpperCase();
        // Codes are appended in this fixed order, so ticking company, price and change percentage
        // gives "nl1p2". onCreate only looks for substrings, so order does not matter when reading
        // back.
        String tmpFunction = "";
        if (companyCheck.isChecked()) {
            companyCheck.setChecked(true);
            tmpFunction += "n";
        }
        if (priceCheck.isChecked()) {
            priceCheck.setChecked(true);
            tmpFunction += "l1";
        }
        if (changeCheck.isChecked()) {
            changeCheck.setChecked(true);
            tmpFunction += "c1";
        }
        if (changePercentageCheck.isChecked()) {
            changePercentageCheck.setChecked(true);
            tmpFunction += "p2";
        }
        if (volumeCheck.isChecked()) {
            volumeCheck.setChecked(true);
            tmpFunction += "v";
        }
        if (openCheck.isChecked()) {
            openCheck.setChecked(true);
            tmpFunction += "o";
        }
        if (dayLowCheck.isChecked()) {
            dayLowCheck.setChecked(true);
            tmpFunction += "g";
        }
        if (dayHighCheck.isChecked()) {
            dayHighCheck.setChecked(true);
            tmpFunction += "h";
        }
        if (week52RangeCheck.isChecked()) {
            week52RangeCheck.setChecked(true);
            tmpFunction += "w";
        }
        if (marketCapCheck.isChecked()) {
            marketCapCheck.setChecked(true);
            tmpFunction += "j1";
        }
        if (peCheck.isChecked()) {
            peCheck.setChecked(true);
            tmpFunction += "r";
        }
        if (dividendCheck.isChecked()) {
            dividendCheck.setChecked(true);
            tmpFunction += "d";
        }
        if (yieldCheck.isChecked()) {
            yieldCheck.setChecked(true);
            tmpFunction += "y";
        }
        if (tradeTimeCheck.isChecked()) {
            tradeTimeCheck.setChecked(true);
            tmpFunction += "t1";
        }
        if (tradeDateCheck.isChecked()) {
            tradeDateCheck.setChecked(true);
            tmpFunction += "q";
        }
        if (exchangeCheck.isChecked()) {
            exchangeCheck.setChecked(true);
            tmpFunction += "x";
        }

        if (avgVolumeCheck.isChecked()) {
            avgVolumeCheck.setChecked(true);
            tmpFunction += "a2";
        }

        if (epsCheck.isChecked()) {
            epsCheck.setChecked(true);
            tmpFunction += "e";
        }

        // Same idea for the share cost columns: ticking day change, gain/loss and note gives
        // "dgz".
        String tmpCostFunction = "";
        if (dayChangeCheck.isChecked()) {
            dayChangeCheck.setChecked(true);
            tmpCostFunction += "d";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("d", "");
        }
        if (dayChangePercentageCheck.isChecked()) {
            dayChangePercentageCheck.setChecked(true);
            tmpCostFunction += "p";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("p", "");
        }
        if (costPerShareCheck.isChecked()) {
            costPerShareCheck.setChecked(true);
            tmpCostFunction += "c";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("c", "");
        }
        if (origCostCheck.isChecked()) {
            origCostCheck.setChecked(true);
            tmpCostFunction += "o";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("o", "");
        }
        if (gainLossCheck.isChecked()) {
            gainLossCheck.setChecked(true);
            tmpCostFunction += "g";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("g", "");
        }
        if (gainLossPercentageCheck.isChecked()) {
            gainLossPercentageCheck.setChecked(true);
            tmpCostFunction += "l";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("l", "");
        }
       
        if (noteCheck.isChecked()) {
            noteCheck.setChecked(true);
            tmpCostFunction += "z";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("z", "");
        }

        if (deleteLinkCheck.isChecked()) {
            deleteLinkCheck.setChecked(true);
            tmpCostFunction += "x";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("x", "");
        }

        if (symbolLastCheck.isChecked()) {
            symbolLastCheck.setChecked(true);
            tmpCostFunction += "s";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("s", "");
        }

        if (yieldOnCostCheck.isChecked()) {
            yieldOnCostCheck.setChecked(true);
            tmpCostFunction += "y";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("y", "");
        }

        if (valuePerCheck.isChecked()) {
            valuePerCheck.setChecked(true);
            tmpCostFunction += "v";
        } else {
            tmpCostFunction = tmpCostFunction.replaceAll("v", "");
        }

        SharedPreferences portfolioTitles = getSharedPreferences(
                "MY_PORTFOLIO_TITLES", MODE_PRIVATE);
        Editor portfolioTitleEditor = portfolioTitles.edit();
        String currentTitles = portfolioTitles.getString(
                "MY_PORTFOLIO_TITLES_KEY",
                "My Portfolio");
        // The trimmed title is rejected when it is already in the list and differs, ignoring case,
        // from the opened title. With list "My Portfolio,Tech" and "Tech" opened, "Tech" may be
        // kept but "My Portfolio" is refused. For a new portfolio the opened title is null, so any
        // existing name is refused.
        if (QuoteUtils.toArrayList(currentTitles.split(",")).contains(tmpTitle.trim()) && !tmpTitle.trim().equalsIgnoreCase(portfolioTitle)) {
            new AlertDialog.Builder(this).setTitle("Duplicated Title!")
                    .setMessage("The title exists. Please enter a new title.")
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
            return;
        }
        
        // A new portfolio is appended to the list, for example "My Portfolio" becomes "My
        // Portfolio,Tech", and gets only its symbols, codes and market; no shares, cost or fee are
        // written.
        if(isNewPortfolio) { 
            //add new
            portfolioTitleEditor.putString(
                    "MY_PORTFOLIO_TITLES_KEY", currentTitles + ","
                    + tmpTitle);
            portfolioTitleEditor.putString(tmpTitle + "_symbols",
                    symbols);
            portfolioTitleEditor.putString(tmpTitle + "_function",
                    tmpFunction);
            portfolioTitleEditor.putString(tmpTitle + "_SHARE_COST_FUNCTION",
                    tmpCostFunction);
            portfolioTitleEditor.putString(tmpTitle + "_MARKET",
                    market);
        } else {
            //update title
            currentTitles = ("," + currentTitles + ",").replace("," + portfolioTitle + ",", "," + tmpTitle + ",");
            currentTitles = currentTitles.substring(1, currentTitles.length() - 1);
            // The first editor has nothing queued yet, so replacing it loses no edits.
            portfolioTitles = getSharedPreferences(
                    "MY_PORTFOLIO_TITLES", MODE_PRIVATE);
            portfolioTitleEditor = portfolioTitles.edit();
            portfolioTitleEditor.putString("MY_PORTFOLIO_TITLES_KEY", currentTitles);
            portfolioTitleEditor.putString(tmpTitle + "_symbols",
                    symbols);
            portfolioTitleEditor.putString(tmpTitle + "_function",
                    tmpFunction);
            portfolioTitleEditor.putString(tmpTitle + "_SHARE_COST_FUNCTION",
                    tmpCostFunction);
            portfolioTitleEditor.putString(tmpTitle + "_MARKET",
                    market);

            //if has new symbols, add to shares and cost
            if(!symbols.startsWith(originalSymbols) || !portfolioTitle.equals(tmpTitle)) {
                // Values are read under the opened title from the stored preferences, so a rename
                // still finds them before they are removed below.
                String shares = portfolioTitles.getString(portfolioTitle+"_STOCK_SHARES", "");
                String cost = portfolioTitles.getString(portfolioTitle+"_STOCK_COST", "");
                String fee = portfolioTitles.getString(portfolioTitle+"_STOCK_FEE", "");

                Hashtable<String, String> sharesHashtable=QuoteUtils.parseSymbolValues(shares);
                Hashtable<String, String> costHashtable=QuoteUtils.parseSymbolValues(cost);
                Hashtable<String, String> feeHashtable=QuoteUtils.parseSymbolValues(fee);

                // Each string is re-encoded in the order of the new symbol list, using the values
                // parsed from the old string.
                shares = QuoteUtils.encodeSymbolValues(symbols, sharesHashtable);
                cost = QuoteUtils.encodeSymbolValues(symbols, costHashtable);
                fee = QuoteUtils.encodeSymbolValues(symbols, feeHashtable);

                portfolioTitleEditor.putString(tmpTitle + "_STOCK_SHARES", shares);
                portfolioTitleEditor.putString(tmpTitle + "_STOCK_COST", cost);
                portfolioTitleEditor.putString(tmpTitle + "_STOCK_FEE", fee);
            }
  
            // On a rename the old title's keys are moved under the new title. moveDividends
            // commits on its own before this editor's commit, while the old "_symbols" is still
            // stored.
            if(!portfolioTitle.equals(tmpTitle)) {
                //move dividends to new key
                moveDividends(tmpTitle);

                portfolioTitleEditor.remove(portfolioTitle + "_symbols");
                portfolioTitleEditor.remove(portfolioTitle + "_function");
                portfolioTitleEditor.remove(portfolioTitle + "_SHARE_COST_FUNCTION");
                portfolioTitleEditor.remove(portfolioTitle + "_MARKET");
                portfolioTitleEditor.remove(portfolioTitle+"_STOCK_SHARES");
                portfolioTitleEditor.remove(portfolioTitle+"_STOCK_COST");
                portfolioTitleEditor.remove(portfolioTitle+"_STOCK_FEE");
                // The cash balance is copied even when absent, and is then stored as an empty
                // string.
                portfolioTitleEditor.putString(tmpTitle + "_CASH_BALANCE", portfolioTitles.getString(portfolioTitle + "_CASH_BALANCE", ""));
                portfolioTitleEditor.remove(portfolioTitle + "_CASH_BALANCE");
    
                // The market index is moved only when one was stored, so no empty entry is created
                // for the new title.
                String marketIndex = portfolioTitles.getString(portfolioTitle + "_MARKET_INDEX", null);
                if(marketIndex != null) {
                    portfolioTitleEditor.putString(tmpTitle + "_MARKET_INDEX", marketIndex);
                    portfolioTitleEditor.remove(portfolioTitle + "_MARKET_INDEX");
                }
            }
        }

        // Writing the entered title also keeps the default correct after a rename.
        if(defaultPortfolioCheck.isChecked()) {
            portfolioTitleEditor.putString("DEFAULT_PORTFOLIO", tmpTitle);
        }
        
        //default portfolio changed
        if(wasDefaultPortfolio && !defaultPortfolioCheck.isChecked()) {
            portfolioTitleEditor.remove("DEFAULT_PORTFOLIO");
        }
        // One commit applies every edit queued since the editor was created at the list rename or
        // creation step.
        portfolioTitleEditor.commit();

        Bundle b = new Bundle();
        Intent result = new Intent();
        // Both branches return the same "title" extra, so the caller gets the saved title either
        // way.
        if(!isNewPortfolio) {
            b.putString("title", tmpTitle);
            result.putExtras(b);
        } else {
            b.putString("title", tmpTitle);
            result.putExtras(b);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Called when the activity is first created. This is where you should do all of your normal static set up: create views, bind data to lists and other UI widgets, and so on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window theme is applied before the layout is inflated.
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.quote_edit);

        // An absent or empty extra marks a new portfolio; the title field is left empty for the
        // user to fill.
        final String title = getIntent().getStringExtra("title");
        portfolioTitle = title;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        titleEdit = (EditText) findViewById(R.id.titleInput);
        titleEdit.setHint("Enter a portfolio title");
        if (title != null && !"".equals(title)) {
            titleEdit.setText(title);
        } else {
            isNewPortfolio = true;
        }

        symbolsEdit = (EditText) findViewById(R.id.symbol);
        symbolsEdit.setHint("Enter stock symbols separated by comma");

        okButton = (Button) findViewById(R.id.stockEditOK);
        cancelButton = (Button) findViewById(R.id.stockEditCancel);
        deleteButton = (Button) findViewById(R.id.stockEditDelete);

        SharedPreferences portfolioTitles = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
        // For a new portfolio there is no stored key, so the fallbacks stay. The fallback symbols
        // are not shown in the field, because the text is set only for an existing portfolio
        // further down.
        symbols = portfolioTitles.getString(portfolioTitle + "_symbols", symbols);
        originalSymbols = symbols;

        quoteFunction = portfolioTitles.getString(portfolioTitle + "_function", quoteFunction);
        shareCostFunction = portfolioTitles.getString(portfolioTitle + "_SHARE_COST_FUNCTION", shareCostFunction);

        String currentTitles = portfolioTitles.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");

        market = portfolioTitles.getString(portfolioTitle + "_MARKET", market);

        defaultPortfolioCheck = (CheckBox) findViewById(R.id.defaultPortfolio);
        String defaultPortfolio = portfolioTitles.getString("DEFAULT_PORTFOLIO", null);
        if(portfolioTitle != null && portfolioTitle.equalsIgnoreCase(defaultPortfolio)) {
            defaultPortfolioCheck.setChecked(true);
            wasDefaultPortfolio = true;
        }

        String [] titles = currentTitles.split(",");

        // Delete is offered only for an existing portfolio when more than one title is stored, so
        // the list is never emptied from this screen.
        if (isNewPortfolio || titles.length == 1) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        if (symbols != null && !isNewPortfolio) {
            symbolsEdit.setText(symbols);
        }

        //SYMBOL, MARKET
        Spinner spinner = (Spinner) findViewById(R.id.marketSpinner);

        // Spinner labels are the part of each exchange suffix entry before ":", and the stored
        // market is selected by matching one of those labels.
        String[] exchanges = StockConstants.exchangeSuffixes;
        String[] items = QuoteUtils.firstPartOfEach(exchanges, ":");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marketSpinner = spinner;
        marketSpinner.setAdapter(adapter);
        int selected = QuoteUtils.indexOfString(QuoteUtils.firstPartOfEach(exchanges, ":"), market);
        marketSpinner.setSelection(selected);

        //FUNCTIONS
        companyCheck = (CheckBox) findViewById(R.id.company);
        priceCheck = (CheckBox) findViewById(R.id.price);
        changeCheck = (CheckBox) findViewById(R.id.change);
        changePercentageCheck = (CheckBox) findViewById(R.id.changePercentage);
        volumeCheck = (CheckBox) findViewById(R.id.volume);
        avgVolumeCheck = (CheckBox) findViewById(R.id.avgVolume);
        openCheck = (CheckBox) findViewById(R.id.open);
        dayLowCheck = (CheckBox) findViewById(R.id.dayLow);
        dayHighCheck = (CheckBox) findViewById(R.id.dayHigh);
        marketCapCheck = (CheckBox) findViewById(R.id.mktCap);
        peCheck = (CheckBox) findViewById(R.id.pe);
        dividendCheck = (CheckBox) findViewById(R.id.div);
        yieldCheck = (CheckBox) findViewById(R.id.yield);
        tradeTimeCheck = (CheckBox) findViewById(R.id.tradeTime);
        tradeDateCheck = (CheckBox) findViewById(R.id.tradeDate);
        week52RangeCheck = (CheckBox) findViewById(R.id.week52Range);
        noteCheck = (CheckBox) findViewById(R.id.note);
        deleteLinkCheck = (CheckBox) findViewById(R.id.deleteLink);
        exchangeCheck = (CheckBox) findViewById(R.id.exch);
        symbolLastCheck = (CheckBox) findViewById(R.id.symbolLast);
        epsCheck = (CheckBox) findViewById(R.id.eps);
        yieldOnCostCheck = (CheckBox) findViewById(R.id.yieldOnCost);
        valuePerCheck = (CheckBox) findViewById(R.id.valuePer);

        // Each box is ticked when its code appears anywhere in the stored string, so the code
        // order written by okAction is irrelevant here.
        if (quoteFunction.indexOf("n") != -1) {
            companyCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("l1") != -1) {
            priceCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("c1") != -1) {
            changeCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("p2") != -1) {
            changePercentageCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("v") != -1) {
            volumeCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("a2") != -1) {
            avgVolumeCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("o") != -1) {
            openCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("g") != -1) {
            dayLowCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("h") != -1) {
            dayHighCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("j1") != -1) {
            marketCapCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("r") != -1) {
            peCheck.setChecked(true);
        }
        // The dividend box is detected through QuoteUtils.dividendIndex rather than a plain
        // indexOf of "d".
        if (QuoteUtils.dividendIndex(quoteFunction) != -1) {
            dividendCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("y") != -1) {
            yieldCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("t1") != -1) {
            tradeTimeCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("q") != -1) {
            tradeDateCheck.setChecked(true);
        }
        if (quoteFunction.indexOf("w") != -1) {
            week52RangeCheck.setChecked(true);
        }

        if (quoteFunction.indexOf("x") != -1) {
            exchangeCheck.setChecked(true);
        }

        if (shareCostFunction.indexOf("z") != -1) {
            noteCheck.setChecked(true);
        }

        if (shareCostFunction.indexOf("x") != -1) {
            deleteLinkCheck.setChecked(true);
        }

        if (shareCostFunction.indexOf("s") != -1) {
            symbolLastCheck.setChecked(true);
        }

        if (quoteFunction.indexOf("e") != -1) {
            epsCheck.setChecked(true);
        }

        if (shareCostFunction.indexOf("y") != -1) {
            yieldOnCostCheck.setChecked(true);
        }

        if (shareCostFunction.indexOf("v") != -1) {
            valuePerCheck.setChecked(true);
        }

        // The share cost boxes must be bound here as well; okAction reads all of them without null
        // checks.
        dayChangeCheck = (CheckBox) findViewById(R.id.dayChange);
        dayChangePercentageCheck = (CheckBox) findViewById(R.id.dayChangePercentage);
        costPerShareCheck = (CheckBox) findViewById(R.id.costPerShare);
        origCostCheck = (CheckBox) findViewById(R.id.origCost);
        gainLossCheck = (CheckBox) findViewById(R.id.gainLoss);
        gainLossPercentageCheck = (CheckBox) findViewById(R.id.gainLossPercentage);

        if (shareCostFunction.indexOf("d") != -1) {
            dayChangeCheck.setChecked(true);
        }
        if (shareCostFunction.indexOf("p") != -1) {
            dayChangePercentageCheck.setChecked(true);
        }
        if (shareCostFunction.indexOf("c") != -1) {
            costPerShareCheck.setChecked(true);
        }
        if (shareCostFunction.indexOf("o") != -1) {
            origCostCheck.setChecked(true);
        }

        if (shareCostFunction.indexOf("g") != -1) {
            gainLossCheck.setChecked(true);
        }

        if (shareCostFunction.indexOf("l") != -1) {
            gainLossPercentageCheck.setChecked(true);
        }

        // One listener serves the three buttons and chooses the action by view id.
        View.OnClickListener handler = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.stockEditOK) {
                    okAction(v);
                }
                if (v.getId() == R.id.stockEditCancel) {
                    cancelEdit();
                }
                if (v.getId() == R.id.stockEditDelete) {
                    confirmDelete();
                }
            }
        };
        okButton.setOnClickListener(handler);
        cancelButton.setOnClickListener(handler);
        deleteButton.setOnClickListener(handler);

        // Sorts the symbols in the field using String's natural order, which is case-sensitive and
        // runs before trimming. "MSFT, AAPL,IBM" gives " AAPL", "IBM", "MSFT" because a leading
        // space sorts first. The result is only shown; nothing is saved until OK.
        Button sort = (Button) findViewById(R.id.sort);
        sort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String symbols = symbolsEdit.getText().toString();
                if (symbols == null || "".equals(symbols)) {
                    return;
                }

                //sort the comma-separated symbols alphabetically
                String [] tokens = symbols.split(",");
                Arrays.sort(tokens);

                symbols = QuoteUtils.joinTrimmed(tokens, ",");
                symbolsEdit.setText(symbols);
            }
        });


        // Shows the India note only while "India" is the selected market, compared ignoring case.
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                TextView note = findViewById(R.id.indianMarketNote);
                note.setVisibility("India".equalsIgnoreCase(
                            marketSpinner.getSelectedItem().toString()) ?
                        TextView.VISIBLE : TextView.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    /**
     * Adds one always-visible action with item id 0 and the accept icon, which saves like the OK
     * button.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, R.string.note)
            .setIcon(R.drawable.ic_action_accept)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Same as pressing OK; okAction does not use the view, so null is passed.
        case 0:
            okAction(null);
            return true;
        // Back leaves without saving anything.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }


}
