/*
 * Downloads quote, price-history and dividend-history JSON from one data service and turns it into
 * app objects. fetchQuotes maps each quote object's keys onto StockQuote2 setters, several of them
 * with names that differ from the JSON key. It merges holding data from a caller-supplied map
 * keyed by symbol and returns only quotes that have a symbol and a positive price. The history
 * methods fill caller-supplied row lists with string arrays, plus a date-keyed map for prices, and
 * both return an empty list. Errors are printed and swallowed for each entry and for the whole
 * call, so callers get partial or empty results rather than exceptions.
 */
package com.android.stock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockApi {

    /**
     * lotsBySymbol is both read and written. Each parsed quote takes over the stored entry's
     * quantity, DayLow and date string, then replaces that entry.
     */
    public static List<StockQuote2> fetchQuotes(final String symbol,
            final Map<String, StockQuote2> lotsBySymbol) {

        List<StockQuote2> stockPositions = new ArrayList<StockQuote2>();

        try {
 
            String answer = QuoteUtils.downloadUrl("https://financialmodelingprep.com/api/v3/quote/" + symbol + "?apikey=YOUR_FMP_API_KEY");

            JSONArray jArray = new JSONArray(answer);

            for (int i=0; i < jArray.length(); i++)
            {

               JSONObject object = (JSONObject) jArray.get(i);

               // Keys are visited in the object's own order and tested against every name below.
               // The names are all distinct, so each key matches at most one branch.
               Iterator<?> keys = object.keys();

               StockQuote2 position = new StockQuote2();

               while (keys.hasNext() ){

                   // a failing key is skipped, the remaining keys are still read
                   try {

                       String k = (String)keys.next();

                       if("symbol".equalsIgnoreCase(k))
                       {
                           position.setSymbol(QuoteUtils.cleanString(object.getString(k)));
                       }

                       if("exchange".equalsIgnoreCase(k))
                       {
                           position.setExchange(QuoteUtils.cleanString(object.getString(k)));
                       }

                       if("name".equalsIgnoreCase(k))
                       {
                           String name = QuoteUtils.cleanString(object.getString(k));
                           // Commas are removed from the name, so "Acme, Inc." becomes "Acme
                           // Inc.".
                           name = name.replaceAll(",", "");
                           position.setName(name);
                       }
                       
                       if("price".equalsIgnoreCase(k))
                       {
                           double price = object.getDouble(k); 
                           position.setLastPrice(price);
                       }

                       if("changesPercentage".equalsIgnoreCase(k))
                       {
                           position.setChangePercentage(object.getDouble(k));
                       }

                       if("change".equalsIgnoreCase(k))
                       {
                           position.setChange(object.getDouble(k));
                       }
                       
                       if("dayLow".equalsIgnoreCase(k))
                       {
                           // From here the day range, year range, averages, open and previous
                           // close are stored through setters named for other fields. dayLow goes
                           // to EnterpriseValue, dayHigh to PriceToSales, yearLow to Roe and
                           // yearHigh to DayRangeHigh. Code reading these values must use the
                           // matching getters.
                           position.setEnterpriseValue(object.getDouble(k));
                       }

                       if("dayHigh".equalsIgnoreCase(k))
                       {
                           position.setPriceToSales(object.getDouble(k));
                       }

                       if("yearLow".equalsIgnoreCase(k))
                       {
                           position.setRoe(object.getDouble(k));
                       }

                       if("yearHigh".equalsIgnoreCase(k))
                       {
                           position.setDayRangeHigh(object.getDouble(k));
                       }

                       if("marketCap".equalsIgnoreCase(k))
                       {	
                    	   
                    	   // formatVolume of the raw string is kept for values up to one million.
                    	   // 2,500,000,000 becomes formatCurrencyValue(2.5) plus "B", and
                    	   // 45,000,000 becomes formatCurrencyValue(45) plus "M". Exactly
                    	   // 1,000,000 keeps the formatVolume text because the lower bound is
                    	   // strict. Commas are then removed.
                    	   String mcap = QuoteUtils.formatVolume(object.getString(k));
                    	   double val = object.getDouble(k);
                    	   if (val >= 1000000000)
                    		   mcap = QuoteUtils.formatCurrencyValue(val/(1000000000d)) +"B";
                    	   if (val > 1000000 && val < 1000000000)
                    		   mcap = QuoteUtils.formatCurrencyValue(val/(1000000d)) +"M";
                    	   if (mcap != null) 
                    		   mcap = mcap.replace(",","");
 
                           // The raw market-cap number is kept through setWeek52Low, beside the
                           // formatted text.
                           position.setWeek52Low(val);
                           position.setMarketCap(mcap); 
                       }
                       
                       if("priceAvg50".equalsIgnoreCase(k))
                       {
                           position.setBeta(object.getDouble(k));
                       }

                       if("priceAvg200".equalsIgnoreCase(k))
                       {
                           position.setPegRatio(object.getDouble(k));
                       }

                       if("volume".equalsIgnoreCase(k))
                       {
                           // Volume is stored twice, as a number through setTargetPrice and as the
                           // original string.
                           position.setTargetPrice(object.getDouble(k));
                           position.setVolume(object.getString(k));
                       }
                       
                       if("avgVolume".equalsIgnoreCase(k))
                       {
                           // Average volume is likewise stored as a number through setDayRangeLow
                           // and as the string.
                           position.setDayRangeLow(object.getDouble(k));
                           position.setAvgVolume(object.getString(k));
                       }
                       
                       if("open".equalsIgnoreCase(k))
                       {
                           position.setEarningsGrowth(object.getDouble(k));
                       }
                       
                       if("previousClose".equalsIgnoreCase(k))
                       {
                           position.setPriceToBook(object.getDouble(k));
                       }
                       
                       if("eps".equalsIgnoreCase(k))
                       {
                           position.setEps(object.getDouble(k));
                       }

                       if("pe".equalsIgnoreCase(k))
                       {
                           position.setPeValue(object.getDouble(k));
                       }

                       // Runs for every key, so any quote with at least one key ends with dividend
                       // and yield at -1 whatever the response holds.
                       position.setDividend(-1);
                       position.setYield(-1);
                       
                       if("timestamp".equalsIgnoreCase(k))
                       {
                           // The timestamp is in seconds; multiplying by 1000 gives milliseconds.
                           // It is then formatted as New York clock time and as a yyyy-MM-dd date
                           // stored through setStatus.
                           long tstamp = ((long)object.getDouble(k)) * 1000;
                           String lastTimeStr = QuoteUtils.formatTimeMillis(tstamp, "hh:mm:ss a z", "America/New_York");
                           String statusStr = QuoteUtils.formatTimeMillis(tstamp, "yyyy-MM-dd", "America/New_York");
                           position.setLastTime(lastTimeStr);
                           position.setStatus(statusStr);
                       }
                       
                       if("earningsAnnouncement".equalsIgnoreCase(k))
                       {
                          	String str = object.getString(k);
                          	// Keeps the text before the first "T" and stores it through
                          	// setCountry. A value with no "T" makes substring throw, and only this
                          	// key is lost.
                          	if (str != null)
                          		position.setCountry(str.substring(0, str.indexOf("T")));
                       }

                   } catch (Exception e2) {
                       e2.printStackTrace();
                   }

               }

               // Without a map, no holding data is merged and nothing is recorded.
               if (lotsBySymbol != null)
               {
            	   String symbolValue = position.getSymbol();
                   StockQuote2 existingPos = lotsBySymbol.get(symbolValue);
                   if (existingPos != null)
                   {
                       // Worked example: price 50, quantity 10, stored DayLow 400. DayHigh is 500,
                       // Close is 100, PreviousClose is 100*100/400 = 25 and Bid is 100. Open is
                       // change times quantity, so a change of 1.5 gives 15.
                       position.setQuantity(existingPos.getQuantity());
                       position.setDayLow(existingPos.getDayLow());
                       position.setDateString(existingPos.getDateString());
                       // DayHigh for lot
                       position.setDayHigh(position.getLastPrice() * position.getQuantity() );
                       position.setClose( position.getDayHigh() - position.getDayLow());
                       // Change for lot (this change contains quantity * change)
                       position.setOpen( position.getChange() * position.getQuantity() );
                       // With DayLow 0 the division is skipped and PreviousClose keeps its earlier
                       // value.
                       if (position.getDayLow() != 0)
                    	   position.setPreviousClose(position.getClose() * 100 / position.getDayLow()); 
                       position.setBid( position.getDayHigh() - position.getDayLow() );
                   
                   }
                   // The parsed quote replaces the stored one even when the filter below leaves it
                   // out of the result, and it is added for symbols not yet in the map.
                   if (symbolValue != null) {
                	   lotsBySymbol.put(symbolValue, position);
                   }
                   
               }
               // only show the valid quotes, otherwise ignore
               if (!"".equals(position.getSymbol()) && position.getLastPrice() > 0)
               stockPositions.add(position);

            }

        } catch (Exception e) {
            e.printStackTrace(); 
        }
        
        return stockPositions;
    }
    
    public static List<StockQuote2> fetchPriceHistory(final String symbol,
            final Map<String, String[]>map, final List<String[]> rows, String fromDateStr, String toDateStr) {

        List<StockQuote2> stockPositions = new ArrayList<StockQuote2>();
        
        try {

        	// The from and to dates are appended as query parameters only when given. The returned
        	// rows are not checked against them here.
        	String urlAddress = "https://financialmodelingprep.com/api/v3/historical-price-full/" + symbol + "?apikey=YOUR_FMP_API_KEY";
        	if (fromDateStr != null)
        		urlAddress += "&from=" + fromDateStr;
        	if (toDateStr != null)
        		urlAddress += "&to=" + toDateStr;

            String answer = QuoteUtils.downloadUrl(urlAddress);

            JSONObject obj = new JSONObject(answer);
            JSONArray jArray = obj.getJSONArray("historical");

            for (int i=0; i < jArray.length(); i++)
            {

            	try {

	            	 JSONObject object = (JSONObject) jArray.get(i);
	            	 
	            	 // Columns come in a fixed order: date, open, high, low, close, adjClose,
	            	 // volume, all as cleaned strings. An entry missing any of them throws and is
	            	 // skipped.
	            	 String[] quoteValue = { 
	            			 QuoteUtils.cleanString(object.getString("date")),
	            			 QuoteUtils.cleanString(object.getString("open")),
	            			 QuoteUtils.cleanString(object.getString("high")),
	            			 QuoteUtils.cleanString(object.getString("low")),
	            			 QuoteUtils.cleanString(object.getString("close")),
	            			 QuoteUtils.cleanString(object.getString("adjClose")),
	            			 QuoteUtils.cleanString(object.getString("volume"))
	            	 };
	            	 
	            	 if (rows != null)
	            		 rows.add(quoteValue);

	            	 // Keyed by date string, so a repeated date overwrites the earlier array in
	            	 // the map while rows keeps both.
	            	 if (map != null)
	            		 map.put(quoteValue[0], quoteValue);

            	} catch (Exception e2) {
                    e2.printStackTrace();   
                }  
            }

        } catch (Exception e) {
            e.printStackTrace(); 
        }
        
        return stockPositions;
    }

    public static List<StockQuote2> fetchDividendHistory(final String symbol,
            final List<String[]> rows, String fromDateStr, String toDateStr) {

        List<StockQuote2> stockPositions = new ArrayList<StockQuote2>();
        
        try {

        	// No date parameters are sent; the range is applied after download.
        	String urlAddress = "https://financialmodelingprep.com/api/v3/historical-price-full/stock_dividend/" + symbol + "?apikey=YOUR_FMP_API_KEY";
        	
            String answer = QuoteUtils.downloadUrl(urlAddress);

            // A bound is applied only when its string was given; the 0 here is never compared
            // otherwise.
            long fromDate = 0;
            long toDate = 0;
            
            // Both bounds are parsed as US-locale yyyy-MM-dd dates, the same format used for each
            // entry below.
            if (fromDateStr != null) fromDate = ThemeHelper.parseDateMillis(fromDateStr, "yyyy-MM-dd", Locale.US);
            if (toDateStr != null) toDate = ThemeHelper.parseDateMillis(toDateStr, "yyyy-MM-dd", Locale.US);

            
            JSONObject obj = new JSONObject(answer);
            JSONArray jArray = obj.getJSONArray("historical");

            for (int i=0; i < jArray.length(); i++)
            {

            	try {

	            	 JSONObject object = (JSONObject) jArray.get(i);
	            	 
	            	 // Each row holds the date and the adjDividend amount as cleaned strings.
	            	 String[] quoteValue = { 
	            			 QuoteUtils.cleanString(object.getString("date")),
	            			 QuoteUtils.cleanString(object.getString("adjDividend")) // dividend
	            	 };
	            	 
	            	 // The range is inclusive at both ends: with from and to on the same day, a
	            	 // dividend on that day is kept. rows is used without a null check, so with a
	            	 // null list every matching entry would throw and be skipped.
	            	 long valDate = ThemeHelper.parseDateMillis(quoteValue[0], "yyyy-MM-dd", Locale.US);
	            	 if ( 
	            			 (fromDateStr == null || valDate >= fromDate) 
	            			 &&
	            			 (toDateStr == null || valDate <= toDate) 
	            			 )
	            	     rows.add(quoteValue);
	            	 
            	} catch (Exception e2) {
                    e2.printStackTrace();   
                }  
            }

        } catch (Exception e) {
            e.printStackTrace(); 
        }
        
        return stockPositions;
    }

}
