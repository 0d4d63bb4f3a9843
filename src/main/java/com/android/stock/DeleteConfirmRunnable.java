/*
 * Shows a Yes/No dialog asking whether to delete one quote, and carries the activity, symbol and
 * row index that the Yes handler needs.
 */
package com.android.stock;

import android.app.AlertDialog;

class DeleteConfirmRunnable implements Runnable {
	final StockQuote quote;
	final String symbol;
	/**
	 * Row position reported by the page; the Yes handler may replace it with a symbol lookup.
	 */
	final int index;
	DeleteConfirmRunnable(final StockQuote quote, final String symbol, final int index) {
		this.quote = quote;
		this.symbol = symbol;
		this.index = index;
	}

	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StockQuote.getContext(quote));
		builder.setTitle("Delete confirmation?").setMessage("Are you sure that you want to delete quote: " +
				symbol + "?").setPositiveButton(
				"Yes",
				new DeleteConfirmListener(this)).setNegativeButton("No", new DeleteCancelListener(this)).show();
	}
}
