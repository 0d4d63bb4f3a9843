package com.android.stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuoteUtils {

	/**
	 * Returns one quote per symbol in input order, with duplicates repeated and an empty
	 * StockQuote2 where nothing was found. Null or empty symbols return an empty list without
	 * fetching. The page scrape runs when the cache is empty or any symbol is missing or priced at
	 * zero.
	 */
	public static List<StockQuote2> loadQuotes(String symbols, Map<String, StockQuote2> quotesCache) {
		if(symbols == null || "".equals(symbols)) {
			return new ArrayList<StockQuote2>();
		}
    	String[] syms = symbols.split(",");
    	// first attempt
    	YahooQuoteFetcher.fetchQuotes(symbols, quotesCache);
    	ArrayList<String> missingSymbols = findMissingQuotes(syms, quotesCache);
    	if(quotesCache == null || quotesCache.size() == 0 || (missingSymbols != null && missingSymbols.size() > 0)) {
    		// second attempt
    		YahooQuoteFetcher.scrapeQuotePage(symbols, quotesCache);
    	}
    	List<StockQuote2> quotes = new ArrayList<StockQuote2>();
       	for(int i=0; i< syms.length; i++){
       		quotes.add(quotesCache.get(syms[i]) == null ? new StockQuote2() : quotesCache.get(syms[i]));
       	}    	
    	return quotes;
	}
	
	/**
	 * Lists each symbol with no cached price once, in first-seen order.
	 */
	public static ArrayList<String> findMissingSymbols(String[] syms, Map<String, String> priceCache) {
		ArrayList<String> symList = new ArrayList<String>();
		for(int i=0; i< syms.length; i++){
			if(priceCache.get(syms[i]) == null) {
				if(!symList.contains(syms[i])) {
					symList.add(syms[i]);
				}
			}
		}
		return symList;
	}
	/**
	 * A symbol counts as missing when it has no quote or its last price is 0.
	 */
	public static ArrayList<String> findMissingQuotes(String[] syms, Map<String, StockQuote2> quotesCache) {
		ArrayList<String> symList = new ArrayList<String>();
		for(int i=0; i< syms.length; i++){
			StockQuote2 quote = quotesCache.get(syms[i]);
			if(quote == null || quote.getLastPrice() == 0) {
				if(!symList.contains(syms[i])) {
					symList.add(syms[i]);
				}
			}
		}
		return symList;
	}
	// moves the symbols of symArr from the list into quotes and returns the rest joined
	public static String takeCachedSymbols(String symbols, ArrayList<String> quotes, String[] symArr) {
		try {
			ArrayList<String> symList = StockUtils.splitToList(symbols);
			for(int i=0; i< symArr.length; i++){
				if(symList.contains(symArr[i])) {
					symList.remove(symArr[i]);
					quotes.add(symArr[i]);
				}
			}
			return StockUtils.joinList(symList, ",");
		} catch (Exception e) {
			// On failure the input is returned unchanged, even if some symbols were already added
			// to quotes.
			e.printStackTrace();
		}
		return symbols;
	}
	
    /**
     * A missing key, a JSON null or any read error gives "".
     */
    public static String optString(JSONObject json,String key) {
    	try {
        if(json.isNull(key))
        	return "";
        return json.getString(key);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return ""; 
    }
    
}
