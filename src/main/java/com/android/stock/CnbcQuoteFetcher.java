/*
 * Converts stock symbols between Yahoo-style and CNBC-style notation and scrapes CNBC quote pages
 * into the caller's quote maps. fetchQuotes converts the requested symbols with toCnbcSymbols and
 * downloads one page for all of them. It cuts the symbolInfo JSON array out of the page's script
 * and turns each entry into a comma-joined CSV line plus a map of named fields. Both results are
 * stored under the symbol converted back with toYahooSymbols. convertSymbolSuffix is the shared
 * step both converters end with, rewriting a trailing exchange code through the exchangeSuffixes
 * table.
 */
package com.android.stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CnbcQuoteFetcher {

	/**
	 * Passed to QuoteUtils.takeCachedSymbols by fetchQuotes.
	 */
	public static String[] indexSymbols = { "^IBEX", "^BSESN", "^TA100", "^TA125.TA"};

	/**
	 * Each entry holds two comma-separated exchange codes. convertSymbolSuffix reads them through
	 * QuoteUtils.splitToMap when rewriting a suffix after a dot, and through splitToReverseMap
	 * when rewriting one after a dash.
	 */
	public static  String[] exchangeSuffixes = { 
			"L,GB", "TO,CA", "DE,DE", "PA,FR", "BR,BE", "AS,NL", "MI,IT", "VX,FF", "ST,SE", "HK,HK",
			"KL,MY", "SI,SG", "SA,BR", "NS,NS", "TA,IL"
		};
	
	/**
	 * Rewrites only the text after the last dot or dash and returns the input unchanged when that
	 * text has no table entry. For example, if the map pairs "L" with "GB", then "VOD.L" becomes
	 * "VOD-GB".
	 */
	public static String convertSymbolSuffix(String myStr, boolean yahooToCnbc) {
		String suffixToFind = "";
		String suffixToReplace = "";
		// The dot branch needs the flag set. The dash branch is reached whenever the dot branch is
		// not taken.
		if (yahooToCnbc && myStr.indexOf(".") > -1) {
			Map<String, String> exchangeSuffixMap = QuoteUtils.splitToMap(exchangeSuffixes, ",");
			String exchangeSuffix = myStr.substring(myStr.lastIndexOf(".") + 1);
			if(exchangeSuffixMap.get(exchangeSuffix) == null) {
				return myStr;
			}
			suffixToFind = "." + exchangeSuffix;
			suffixToReplace = "-" + exchangeSuffixMap.get(exchangeSuffix);
		} else if (myStr.indexOf("-") > -1) {
			Map<String, String> exchangeSuffixMap = QuoteUtils.splitToReverseMap(exchangeSuffixes, ",");
			String exchangeSuffix = myStr.substring(myStr.lastIndexOf("-") + 1);
			if(exchangeSuffixMap.get(exchangeSuffix) == null) {
				return myStr;
			}
			suffixToFind = "-" + exchangeSuffix;
			suffixToReplace = "." + exchangeSuffixMap.get(exchangeSuffix);
		} else {
			return myStr;
		}
		// String.replace swaps every occurrence of the found suffix text, not just the final one.
		return myStr.replace(suffixToFind, suffixToReplace);
	}
	
	/**
	 * Fills csvQuotesMap and jsonQuotesMap in place, keyed by Yahoo-style symbol, and returns ""
	 * on every path, including a failed download. An entry already in jsonQuotesMap is updated
	 * rather than replaced.
	 */
	public static String fetchQuotes(String symbolNamesString, Map<String, String> csvQuotesMap, Map<String, Map<String, String>> jsonQuotesMap) {
		ArrayList<String> retrieveList = new ArrayList<String>();
		String convertedToCnbcSymbols = CnbcQuoteFetcher.toCnbcSymbols(QuoteUtils.takeCachedSymbols(symbolNamesString,
				retrieveList, CnbcQuoteFetcher.indexSymbols));
		// A lone symbol "X" is sent as "X,X". Both copies resolve to the same key, so the second
		// simply overwrites the first.
		convertedToCnbcSymbols = convertedToCnbcSymbols.indexOf(",") == -1? "" + convertedToCnbcSymbols + "," + convertedToCnbcSymbols: convertedToCnbcSymbols; //include 2 items
		String theUrl = "https://www.cnbc.com/quotes/?symbol=" + convertedToCnbcSymbols;
		try {
			Document doc = Jsoup.connect(theUrl)
					.userAgent("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0")
					.get();
			String html = doc.html();
			// Without the marker there is nothing to parse, so the method returns before the
			// trailing symbol scan.
			if(html.indexOf("var symbolInfo") == -1) {
				return "";
			}
			// Turns text such as "var symbolInfo = [ ... ];</script>" into "[ ... ];</script>" by
			// dropping the marker, the equals sign and the surrounding whitespace.
			html = html.substring(html.indexOf("var symbolInfo")).replace("var symbolInfo", "").trim();
			html = html.startsWith("=")? html.substring(1): html;
			html = html.trim();
			// Cutting at the first closing script tag bounds the JSON to this one script block.
			html = html.substring(0,html.indexOf("</script>"));
			// Drops the final semicolon and anything after it. Any other semicolon is deleted as
			// well, including one inside a JSON string.
			html = html.substring(0, html.lastIndexOf(";")).replace(";", "");
			JSONArray mainJsonArray = new JSONArray(html);
			for (int i = 0; i < mainJsonArray.length(); i++) {
				// a malformed entry here ends the whole loop
				JSONObject finalObj = (JSONObject) mainJsonArray.get(i);
				try {
					// EventData and FundamentalData must both be present. getJSONObject throws
					// otherwise, and the entry is skipped.
					JSONObject eventData = finalObj.getJSONObject("EventData");
					JSONObject fundamentalData = finalObj.getJSONObject("FundamentalData");
					String shortName = ThemeHelper.getJsonString(finalObj, "name");
					String symbol = ThemeHelper.getJsonString(finalObj, "symbol");
					// Commas are stripped because csvStr joins fields with commas, and a comma
					// inside the name would shift every later column.
					shortName = shortName.replaceAll(",", "");
					String price = ThemeHelper.getJsonString(finalObj, "last");
					price = ThemeHelper.formatNumberNoCommas(price);
					String change = ThemeHelper.getJsonString(finalObj, "change");
					// Only a positive change gets the plus sign and formatting. Zero or a negative
					// value is kept as the raw string.
					if(QuoteUtils.parseDoubleSafe(change) > 0) {
						change = "+" + ThemeHelper.formatNumberNoCommas(change);
					}
					String changePercent = ThemeHelper.getJsonString(finalObj, "change_pct");
					changePercent = ThemeHelper.formatNumberNoCommas(changePercent);
					int vol = ThemeHelper.parseIntOrDefault(ThemeHelper.getJsonString(finalObj, "volume"), 0);
					String volume = "" + vol;
					String openPrice = ThemeHelper.getJsonString(finalObj, "open");
					openPrice = ThemeHelper.formatNumberNoCommas(openPrice);
					String dayLow = ThemeHelper.getJsonString(finalObj, "low");
					dayLow = ThemeHelper.formatNumberNoCommas(dayLow);
					String dayHigh = ThemeHelper.getJsonString(finalObj, "high");
					dayHigh = ThemeHelper.formatNumberNoCommas(dayHigh);
					String yearLow = ThemeHelper.getJsonString(fundamentalData, "yrloprice");
					yearLow = ThemeHelper.formatNumberNoCommas(yearLow);
					String yearHigh = ThemeHelper.getJsonString(fundamentalData, "yrhiprice");
					yearHigh = ThemeHelper.formatNumberNoCommas(yearHigh);
					String fiftyTwoWeekRange = yearLow + " - " + yearHigh;
					String marketCapStr = ThemeHelper.getJsonString(fundamentalData, "mktcapView");
					String pe = ThemeHelper.getJsonString(fundamentalData, "pe");
					pe = QuoteUtils.toCurrencyPlain(pe);
					String dividend = ThemeHelper.getJsonString(fundamentalData, "dividend");
					dividend = ThemeHelper.formatNumberNoCommas(dividend);
					String dividendYield = ThemeHelper.getJsonString(fundamentalData, "dividendyield");
					// The yield is scaled to a percentage before formatting, so 0.025 becomes 2.5.
					dividendYield = QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleOrZero(dividendYield) * 100);
					String regLastTime = ThemeHelper.getJsonString(finalObj, "reg_last_time");
					String timezone = ThemeHelper.getJsonString(finalObj, "timeZone");
					// Cuts at the last colon and appends the timezone, so "10:15:30" with timezone
					// "EST" becomes "10:15 EST".
					if(!"".equals(regLastTime) && regLastTime.lastIndexOf(":")> -1) {
						regLastTime = regLastTime.substring(0,regLastTime.lastIndexOf(":")) + " " + timezone;
					}
					String lastTime = ThemeHelper.getJsonString(finalObj, "last_time");
					// An exchange value shorter than three characters makes substring throw. The
					// inner catch then skips this entry.
					String exchange = ThemeHelper.getJsonString(finalObj, "exchange").substring(0, 3);
					String previousClose= ThemeHelper.getJsonString(finalObj, "previous_day_closing");
					previousClose = ThemeHelper.formatNumberNoCommas(previousClose);
					String daysRange = dayLow + " - " + dayHigh;
					String quoteTime = "";
					int avgVol10days = ThemeHelper.parseIntOrDefault(ThemeHelper.getJsonString(finalObj, "tendayavgvol"), 0);
					String averageDailyVolume10DayStr = "" + avgVol10days;
					String eps = ThemeHelper.getJsonString(fundamentalData, "eps");
					eps = QuoteUtils.toCurrencyPlain(eps);
					String beta = ThemeHelper.getJsonString(fundamentalData, "beta");
					beta = QuoteUtils.toCurrencyPlain(beta);
					String earningsTimestampStart= "";
					String earningsTimestampEnd= "";
					String exDividendDate = ThemeHelper.getJsonString(eventData, "div_ex_date");
					exDividendDate = "".equals(exDividendDate)?"N/A": exDividendDate;
					// The CNBC symbol is mapped back so both maps stay keyed the way callers asked
					// for it.
					String yahooSymbol = toYahooSymbols(symbol);
					// Column order is fixed at 25 fields. quoteTime and the two earnings
					// timestamps are always empty here.
					String csvStr = yahooSymbol + "," +
							shortName + "," +
							price + "," +
							change + "," +
							changePercent + "," +
							volume + "," +
							openPrice + "," +
							dayLow + "," +
							dayHigh + "," +
							fiftyTwoWeekRange + "," +
							marketCapStr + "," +
							pe + "," +
							dividend + "," +
							dividendYield + "," +
							regLastTime + "," +
							lastTime + "," +
							exchange + "," +
							previousClose + "," +
							daysRange + "," +
							quoteTime  + "," +
							averageDailyVolume10DayStr + "," +
							eps + "," +
							earningsTimestampStart + "," +
							earningsTimestampEnd + "," +
							exDividendDate;
					csvQuotesMap.put(yahooSymbol, csvStr);
					// An existing map for the symbol is reused, so keys not written below, such as
					// isAfterHours from an earlier fetch, keep their old values.
					Map<String, String> jsonQuoteMap = jsonQuotesMap.get(yahooSymbol);
					if(jsonQuoteMap == null) {
						jsonQuoteMap = new HashMap<String, String>();
						jsonQuotesMap.put(yahooSymbol, jsonQuoteMap);
					}
					jsonQuoteMap.put("symbol", yahooSymbol);
					jsonQuoteMap.put("exchange", exchange);
					jsonQuoteMap.put("shortName", shortName);
					jsonQuoteMap.put("previousClose", previousClose);
					jsonQuoteMap.put("open", openPrice);
					jsonQuoteMap.put("regularMarketPrice", price);
					jsonQuoteMap.put("regularMarketChange", change);
					jsonQuoteMap.put("regularMarketChangePercent", changePercent);
					jsonQuoteMap.put("regularMarketDayLow", dayLow);
					jsonQuoteMap.put("regularMarketDayHigh", dayHigh);
					jsonQuoteMap.put("volume", volume);
					jsonQuoteMap.put("averageVolume", averageDailyVolume10DayStr);
					jsonQuoteMap.put("regularMarketTime", regLastTime);
					jsonQuoteMap.put("date", lastTime );
					jsonQuoteMap.put("quoteTime", regLastTime);
					jsonQuoteMap.put("beta", beta);
					jsonQuoteMap.put("eps", eps);
					jsonQuoteMap.put("trailingPE", pe);
					jsonQuoteMap.put("marketCap", marketCapStr);
					jsonQuoteMap.put("dividendRate", dividend);
					jsonQuoteMap.put("dividendYield", dividendYield);
					jsonQuoteMap.put("exchangeTimezone", timezone);
					String curmktstatus = ThemeHelper.getJsonString(finalObj, "curmktstatus");
					// Sets only the flag matching the market status and never writes "false".
					if ("POST_MKT".equalsIgnoreCase(curmktstatus)) {
						jsonQuoteMap.put("isAfterHours", "true");
					}
					if ("PRE_MKT".equalsIgnoreCase(curmktstatus)) {
						jsonQuoteMap.put("isPreMarket", "true");
					}
					if (finalObj.has("ExtendedMktQuote")) {
						JSONObject extendedMktQuote = finalObj.getJSONObject("ExtendedMktQuote");
						if(extendedMktQuote.has("last")) {
							jsonQuoteMap.put("afterHoursPrice", ThemeHelper.getJsonString(extendedMktQuote, "last"));
						}
						if(extendedMktQuote.has("change")) {
							jsonQuoteMap.put("afterHoursPriceChange", ThemeHelper.getJsonString(extendedMktQuote, "change"));
						}
						if(extendedMktQuote.has("change_pct")) {
							jsonQuoteMap.put("afterHoursPriceChangePercent", ThemeHelper.getJsonString(extendedMktQuote, "change_pct"));
						}
						if(extendedMktQuote.has("last_time")) {
							String afterHoursTime = ThemeHelper.getJsonString(extendedMktQuote, "last_time");
							if (!"".equals(afterHoursTime) && afterHoursTime.lastIndexOf(".")> -1) {
								// Keeps the text between the last "T" and the last dot. An
								// ISO-style value ending "T16:05:00.000" gives "16:05:00" plus a
								// space and the timezone. With no "T", the cut starts at index 0.
								afterHoursTime = afterHoursTime.substring(afterHoursTime.lastIndexOf("T")+1, afterHoursTime.lastIndexOf(".")) + " " + timezone;
							}
							jsonQuoteMap.put("afterHoursQuoteTime", afterHoursTime);
						}
					}
					jsonQuotesMap.put(yahooSymbol, jsonQuoteMap);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Symbols that produced no CSV line are added to retrieveList once each, because of the
		// contains check.
		String[] symbolNames = symbolNamesString.split(",");
		for (int i = 0; i < symbolNames.length; i++) {
			if(csvQuotesMap.get(symbolNames[i]) == null) {
				if(!retrieveList.contains(symbolNames[i])) {
					retrieveList.add(symbolNames[i]);
				}
			}
		}
		return "";
	}

	/**
	 * Converts each comma-separated CNBC symbol and rejoins them with commas. The pairs table is
	 * checked against the original token, so ".SPX" yields "^GSPC" regardless of the rewrites
	 * above it.
	 */
	public static String toYahooSymbols(String cnbcSymbolsStr) {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put(".SPX", "^GSPC");
		pairs.put(".SSEC", "000001.SS");
		pairs.put(".FTMIB", "FTSEMIB.MI");

		String resultStr = "";
		String[] sa = cnbcSymbolsStr.split(",");
		for (int i = 0; i < sa.length; i++) {
			String myStr = sa[i];
			// replace changes every dot, so a leading dot turns the whole symbol's dots into
			// carets, as in ".DJI" becoming "^DJI".
			if(myStr.startsWith(".")) {
				myStr = myStr.replace(".", "^");
			}
			myStr = myStr.replace("'", "-P");
			myStr = myStr.replace(".", "-");
			if(pairs.get(sa[i]) != null) {
				myStr = pairs.get(sa[i]);
			} 
			// A false flag sends any dash-suffixed result through the reverse suffix table.
			myStr = convertSymbolSuffix(myStr, false);
			if ("".equals(resultStr)) {
				resultStr = myStr;
			} else {
				resultStr = resultStr + "," + myStr;
			}
		}
		return resultStr;
	}
	
	/**
	 * Mirror of toYahooSymbols: caret to dot, "-P" to apostrophe, dash to dot, then the fixed
	 * pairs and the dot-suffix rewrite.
	 */
	public static String toCnbcSymbols(String yahooSymbolsStr) {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("^GSPC", ".SPX");
		pairs.put("000001.SS", ".SSEC");
		pairs.put("FTSEMIB.MI", ".FTMIB");
	
		String resultStr = "";
		String[] sa = yahooSymbolsStr.split(",");
		for (int i = 0; i < sa.length; i++) {
			String myStr = sa[i];
			if(myStr.startsWith("^")) {
				myStr = myStr.replace("^", ".");
			}
			// This must run before the plain dash rewrite; otherwise "XYZ-PA" would become
			// "XYZ.PA" instead of "XYZ'A".
			myStr = myStr.replace("-P", "'");
			myStr = myStr.replace("-", ".");
			if(pairs.get(sa[i]) != null) {
				myStr = pairs.get(sa[i]);
			} 
			myStr = convertSymbolSuffix(myStr, true);
			if ("".equals(resultStr)) {
				resultStr = myStr;
			} else {
				resultStr = resultStr + "," + myStr;
			}
		}
		return resultStr;
	}
}
