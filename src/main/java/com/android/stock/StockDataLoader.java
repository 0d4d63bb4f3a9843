/*
 * Loads historical price and dividend rows for a quote and appends them as string arrays to
 * collections the caller supplies. It does this either by scraping HTML tables with jsoup or by
 * parsing a chart JSON response. Each row starts with a yyyy-MM-dd date, and the table scrapers
 * also key each row by that date in an optional map, so a later row with the same date replaces an
 * earlier one. Every method prints and swallows exceptions, so a failed download leaves the
 * collections empty or partly filled instead of throwing.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StockDataLoader {

	/**
	 * Price history is fetched only when the map is null or empty, so a filled map works as a
	 * cache; dividend rows are fetched on every call.
	 */
	public static void fetchQuotes(String sUrl,
			Map<String, String[]> historicalQuoteTable,
			List<String[]> historicalQuoteTableList, boolean isDividendRow) {
		if (!isDividendRow
				&& (historicalQuoteTable == null || historicalQuoteTable.size() == 0)) {
			fetchTable(sUrl, historicalQuoteTable, historicalQuoteTableList,
					isDividendRow);
		}
		if (isDividendRow) {
			fetchTable(sUrl, historicalQuoteTable, historicalQuoteTableList,
					isDividendRow);
		}
	}

	/**
	 * Expects chart.error to be JSON null, exactly one result and exactly one quote block, then
	 * adds one row per timestamp in the order date, open, high, low, close, adjusted close,
	 * volume.
	 */
	public static void parseChartJson(String quoteUrl, List<String[]> chartList) {
		try {
			String responseContent = QuoteUtils.downloadUrlAsBrowser(quoteUrl);
			JSONObject json = new JSONObject(responseContent);
			// The error field is compared through its string form, so only a JSON null lets
			// parsing go on.
			if (!json.getJSONObject("chart").get("error").toString()
					.equals("null")) {
				return;
			}
			JSONArray result = json.getJSONObject("chart").getJSONArray(
					"result");
			if (result != null && result.length() == 1) {
				JSONObject object = result.getJSONObject(0);
				JSONArray timestamp = object.getJSONArray("timestamp");
				JSONObject indicators = object.getJSONObject("indicators");
				JSONArray quoteHeader = indicators.getJSONArray("quote");
				if (quoteHeader != null && quoteHeader.length() == 1) {
					JSONObject quote = quoteHeader.getJSONObject(0);
					JSONArray adjclose = indicators.getJSONArray("adjclose");
					if (adjclose != null && adjclose.length() == 1) {
						JSONObject tempAdjclose = adjclose.getJSONObject(0);
						adjclose = tempAdjclose.getJSONArray("adjclose");
						JSONArray openlist = quote.getJSONArray("open");
						JSONArray closelist = quote.getJSONArray("close");
						JSONArray highlist = quote.getJSONArray("high");
						JSONArray lowlist = quote.getJSONArray("low");
						JSONArray volumeList = quote.getJSONArray("volume");

						// Indexes run from last to first so the newest day is added first: with 3
						// timestamps, i = 0 reads index 2. Timestamps are epoch seconds,
						// multiplied by 1000 and printed as a New York calendar date.
						for (int i = 0; i < timestamp.length(); i++) {
							try {
								// Define column orders...
								int reverseOrder = timestamp.length() - i - 1;
								String[] cols = { QuoteUtils.formatTimeMillis(
										Long.valueOf(timestamp
												.getString(reverseOrder)) * 1000,
										"yyyy-MM-dd", "America/New_York"), // date
										openlist.getString(reverseOrder), // open
										highlist.getString(reverseOrder), // high
										lowlist.getString(reverseOrder), // low
										closelist.getString(reverseOrder), // close
										adjclose.getString(reverseOrder), // adjusted
										volumeList.getString(reverseOrder) // volume
								};
								// Rows whose close parses to zero through parseDoubleSafe are
								// dropped; a failure on one row is printed and the loop goes on to
								// the next.
								if (QuoteUtils.parseDoubleSafe(cols[4]) == 0) {
									continue;
								}
								try {
									chartList.add(cols);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the list, downloads the page, and reads every table whose text mentions Adj Close or
	 * Dividend, turning each row of td cells into a string array.
	 */
	@SuppressLint("NewApi")
	public static void fetchTable(String sUrl,
			Map<String, String[]> historicalQuoteTable,
			List<String[]> historicalQuoteTableList, boolean isDividendRow) {
		if (historicalQuoteTableList != null) {
			historicalQuoteTableList.clear();
		}

		// Relaxes StrictMode for the calling thread so the blocking network call is allowed even
		// on the main thread, where the platform's default policy would reject it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			Connection conn = Jsoup.connect(sUrl);
			conn.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64)");

			Document doc = conn.get();
			Elements tables = doc.getElementsByTag("table");
			for (Element table : tables) {
				if (table == null)
					continue;
				String ele = table.text();
				if (!ele.contains("Adj Close") && !ele.contains("Dividend")) {
					continue;
				}
				Elements rows = table.getElementsByTag("tr");
				for (Element row : rows) {
					Elements columns = row.getElementsByTag("td");
					// Rows with fewer than two cells are skipped, and when dividend rows are not
					// wanted, rows with fewer than seven cells are skipped too.
					if (columns.size() < 2
							|| (!isDividendRow && columns.size() < 7)) {
						continue;
					}
					// Empty cells are skipped without advancing i, so non-empty texts shift left
					// and the trailing slots stay null; the array length still equals the cell
					// count.
					String[] cols = new String[columns.size()];
					int i = 0;
					for (Element column : columns) {
						if ("".equals(column.text()))
							continue;
						cols[i] = column.text();
						i++;
					}
					if (cols.length == 0) {
						continue;
					}
					// A row with more than three cells is kept only if its fifth value, the close,
					// parses to non-zero; a four-cell row always drops, since check stays 0.
					if (cols.length > 3) {
						double check = cols.length > 4 ? QuoteUtils
								.parseDoubleSafe(cols[4]) : 0;
						if (check == 0) {
							continue;
						}
					}
					// Converts the page's month-name date to the yyyy-MM-dd form that is used as
					// the map key.
					cols[0] = QuoteUtils.reformatDate(
							"MMM dd, yyyy", "yyyy-MM-dd", cols[0]);
					// Keeps only the amount text of a dividend cell, so "0.24 Dividend" becomes
					// "0.24".
					if (isDividendRow) {
						cols[1] = cols[1].toLowerCase().replace("dividends", "")
								.replace("dividend", "").trim();
					}
					// Duplicate dates overwrite each other in the map, while the list keeps every
					// row in page order.
					if (historicalQuoteTable != null) {
						historicalQuoteTable.put(cols[0], cols);
					}
					if (historicalQuoteTableList != null) {
						historicalQuoteTableList.add(cols);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrapes the page the same way as fetchTable but sorts rows by cell count: two-cell rows go
	 * to the dividend list and all others to the price list. Rows of both kinds go into the
	 * date-keyed map. Only the price list is cleared first.
	 */
	public static void fetchTableWithDividends(String sUrl,
			Map<String, String[]> historicalQuoteTable,
			List<String[]> historicalQuoteTableList,
			List<String[]> dividendsDateDetailsList) {
		if (historicalQuoteTableList != null) {
			historicalQuoteTableList.clear();
		}

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			Connection conn = Jsoup.connect(sUrl);
			conn.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64)");

			Document doc = conn.get();
			Elements tables = doc.getElementsByTag("table");
			for (Element table : tables) {
				if (table == null)
					continue;
				String ele = table.text();
				if (!ele.contains("Adj Close") && !ele.contains("Dividend")) {
					continue;
				}
				Elements rows = table.getElementsByTag("tr");
				for (Element row : rows) {
					Elements columns = row.getElementsByTag("td");
					if (columns.size() < 2) {
						continue;
					}
					String[] cols = new String[columns.size()];
					int i = 0;
					for (Element column : columns) {
						if ("".equals(column.text()))
							continue;
						cols[i] = column.text();
						i++;
					}
					if (cols.length == 0) {
						continue;
					}
					if (cols.length > 3) {
						double check = cols.length > 4 ? QuoteUtils
								.parseDoubleSafe(cols[4]) : 0;
						if (check == 0) {
							continue;
						}
					}
					cols[0] = QuoteUtils.reformatDate(
							"MMM dd, yyyy", "yyyy-MM-dd", cols[0]);
					if (columns.size() == 2) {
						cols[1] = cols[1].toLowerCase().replace("dividends", "")
								.replace("dividend", "").trim();
						if (dividendsDateDetailsList != null) {
							dividendsDateDetailsList.add(cols);
						}
					} else {
						if (historicalQuoteTableList != null) {
							historicalQuoteTableList.add(cols);
						}
					}
					// A dividend row and a price row on the same date share one key, so whichever
					// comes later in the page wins.
					if (historicalQuoteTable != null) {
						historicalQuoteTable.put(cols[0], cols);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
