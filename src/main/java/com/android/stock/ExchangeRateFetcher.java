/*
 * Looks up a currency exchange rate by trying three web sources in turn, each of which returns 0
 * when it has no usable number. fetchRate moves to the next source only on 0. It formats the first
 * positive value to five decimal places and falls back to "1" when every source fails or something
 * throws. The first source walks a chart JSON response down to its close prices, the second reads
 * a single rate field, and the third parses a one-value CSV body.
 */
package com.android.stock;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeRateFetcher {

	public static String fetchRate(String symbol) {
		
		// Kept when no source gives a positive value, so a caller that multiplies by the rate
		// leaves amounts unchanged.
		String rate = "1";
		
		try {
			
			// The symbol is a pair such as "EURUSD"; this first source needs the "=X" suffix
			// added.
			double val = fetchYahooRate(symbol + "=X");
			
			if (val == 0) {
				val =fetchAlphaVantageRate(symbol);
			}
			
			if (val == 0) {
				val =fetchStooqRate(symbol);
			}

			// Negative results are ignored as well, leaving "1".
			if (val > 0) {
				String divisorStr = ""+ThemeHelper.formatDecimalPlaces(val, 5);
				rate = divisorStr;				
			}

         } catch (Exception e) {
       		e.printStackTrace();
         }
		
		return rate;
	}

	public static double fetchYahooRate(String currencyName) {

	    String uri = "https://query1.finance.yahoo.com/v7/finance/chart/" + currencyName + "?range=5d&interval=1d&indicators=quote&includeTimestamps=true";
	   
		try {
			
	        String data = QuoteUtils.downloadUrlAsBrowser(uri);
	       
	        if (data == null || "".equals(data))
	        	return 0;
    	    
    	    JSONObject jObj = new JSONObject(data);

    	    if (!jObj.has("chart"))
    	    	return 0;

    	    // A JSON null error field turns into the text "null". Any other value means the lookup
    	    // failed and gives 0.
    	    String error = jObj.getJSONObject("chart").get("error").toString();

    	    if (!error.equals("null"))
    	    	return 0;
    	    
    	    if (!jObj.has("chart") || jObj.getJSONObject("chart") == null)
    	    	return 0;
    	    
    	    if (!jObj.getJSONObject("chart").has("result"))
    	    	return 0;
    	    
    	    JSONArray jArr = jObj.getJSONObject("chart").getJSONArray("result");
    	    
    	    // Exactly one result entry is required; zero entries or several give 0.
    	    if (jArr == null || jArr.length() != 1)
    	    	return 0;
    	    
    	    JSONObject objMeta = jArr.getJSONObject(0);
    	    
    	    if (!objMeta.has("indicators"))
    	    	return 0;

    	    JSONObject objData = objMeta.getJSONObject("indicators");

    	    if (!objData.has("quote"))
    	    	return 0;
    	    
    	    JSONArray jResp = objData.getJSONArray("quote");
    	    
    	    if (jResp == null) 
    	    	return 0;

    	    // Only the first quote object is read.
    	    JSONObject indicators = jResp.getJSONObject(0);

    	    if (!indicators.has("close"))
    	    	return 0;

    	    JSONArray gmtTime = indicators.getJSONArray("close");

    	    double value = 0;

    	    // the last non-zero close wins
    	    for (int i = 0; i < gmtTime.length(); i++){
    	    	
    	    	try {

    	    		// Entries that are null, empty, the text "null" or that parse to zero are
    	    		// skipped. With closes [1.08, null, 1.09, 0] the result is 1.09.
    	    		if (gmtTime.getString(i) != null && !"".equals(gmtTime.getString(i)) && !"null".equals(gmtTime.getString(i)) 
                 			&&  (QuoteUtils.parseDoubleOrZero(gmtTime.getString(i))) != 0)
    	    		{
    	    			value =  (QuoteUtils.parseDoubleOrZero(gmtTime.getString(i)));
    	    		}
    	    		
    	    	} 
    	    	catch (Exception e) {
    	    		e.printStackTrace();
                }

    	    	
    	    }
    	    
    		return value;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	
	public static double fetchAlphaVantageRate(String pairName) {

		// An "=X" suffix is dropped. The first three characters become the source currency and the
		// rest the target, so "EURUSD=X" gives EUR and USD. A shorter pair makes substring throw
		// outside this method's try; fetchRate catches that and returns "1".
		pairName = pairName.replace("=X", "");
		String fromCurrencyName = pairName.substring(0, 3);
		String toCurrencyName = pairName.substring(3);

		String placeholderUrl = "https://www.alphavantage.co/query?function=CURRENCY_EXCHANGE_RATE&from_currency=XXX&to_currency=YYY&apikey=YOUR_ALPHAVANTAGE_API_KEY";
	    // The XXX and YYY markers in the query are replaced by the two currency codes.
	    String urlStr = placeholderUrl.replace("XXX", fromCurrencyName).replace("YYY", toCurrencyName);
	   
		try {
			
	        String data = QuoteUtils.downloadUrl(urlStr);
	       
	        if (data == null || "".equals(data))
	        	return 0;
	        	
   	    
   	    JSONObject jObj = new JSONObject(data);

   	    if (!jObj.has("Realtime Currency Exchange Rate"))
   	    	return 0;
   	    
   	    JSONObject jObjArr = jObj.getJSONObject("Realtime Currency Exchange Rate");

   	    if (!jObjArr.has("5. Exchange Rate"))
   	    	return 0;
   	    
  	    // A missing rate object or field has already returned 0 before this parse.
  	    return QuoteUtils.parseDoubleOrZero(jObjArr.getString("5. Exchange Rate"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	public static double fetchStooqRate(String symbolStr) {

		// The symbol is passed as given, with no "=X" suffix.
		String placeholderUrl = "https://stooq.com/q/l/?f=c&e=csv&s=" + symbolStr;
	    String urlStr = placeholderUrl;
	   
		try {
			
	        String data = QuoteUtils.downloadUrl(urlStr);
	       
	  	    // The whole response body is parsed as a single number.
	  	    return QuoteUtils.parseDoubleOrZero(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

}
