/*
 * Handles the Yes button of the delete confirmation. It removes one holding at the same position
 * from the portfolio's four parallel comma-separated preference lists (symbols, shares, cost,
 * fee), commits them, drops the symbol's dividend entries and reloads the quote page.
 */
package com.android.stock;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteConfirmRunnable runnable;
	DeleteConfirmListener(final DeleteConfirmRunnable runnable) {
		this.runnable = runnable;
	}

	public void onClick(DialogInterface dialog, int which) {
    	StockQuote quote = runnable.quote;
    	String portfolioTitle = StockQuote.getPortfolioTitle(quote);
    	SharedPreferences prefs = quote.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
   	 	SharedPreferences.Editor settingsEditor = prefs.edit();
   	 	String oldSymbolsStr = prefs.getString(portfolioTitle + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
   	 	String oldQuantityStr = prefs.getString(portfolioTitle + "_STOCK_SHARES", "");
   	 	String oldCostStr = prefs.getString(portfolioTitle + "_STOCK_COST", "");
   	 	String oldFeeStr = prefs.getString(portfolioTitle + "_STOCK_FEE", "");

   	 	// find idx. Delete if exists.
   	 	int idx = runnable.index;
   	 	// While the activity has a reload pending, which the page's sort callback sets, the row
   	 	// index from the page is not used; the symbol's position in the stored list is used
   	 	// instead. An empty list or an absent symbol ends the delete without changes.
   	 	if (StockQuote.isReloadPending(quote)) {
   	 		if (oldSymbolsStr == null || "".equals(oldSymbolsStr)) {
   	 			return;
   	 		}

   	 		idx = QuoteUtils.indexOfString(oldSymbolsStr.split(","), runnable.symbol);
   	 		if (idx == -1) {
   	 			return;
   	 		}
   	 	}

   	 	// All four lists lose the same position so their entries stay aligned by index.
   	 	String newSymbolsStr = QuoteUtils.removeItemAt(oldSymbolsStr, idx);
   	 	String newQuantityStr = QuoteUtils.removeItemAt(oldQuantityStr, idx);
   	 	String newCostStr = QuoteUtils.removeItemAt(oldCostStr, idx);
   	 	String newFeeStr = QuoteUtils.removeItemAt(oldFeeStr, idx);

   	 	settingsEditor.putString(portfolioTitle + "_symbols", newSymbolsStr);
   	 	settingsEditor.putString(portfolioTitle + "_STOCK_SHARES", newQuantityStr);
   	 	settingsEditor.putString(portfolioTitle + "_STOCK_COST", newCostStr);
   	 	settingsEditor.putString(portfolioTitle + "_STOCK_FEE", newFeeStr);
   	 	settingsEditor.commit();

   	 	// Runs after the commit and is handed the same editor.
   	 	QuoteEdit.removeDividendEntries(runnable.symbol, portfolioTitle, settingsEditor);

   	 	quote.reloadQuotes();
	}
}
