/*
 * Fetches stock, fund and market quotes from Yahoo Finance's JSON quote, quoteSummary and chart
 * endpoints, and falls back to scraping the Yahoo quote web pages with Jsoup when the JSON path
 * yields nothing. Batch methods take a comma-separated symbol string and store StockQuote2 objects
 * in a symbol-keyed map, either the shared quoteCache or one the caller passes in. Row builders
 * then read that map back in the caller's symbol order and produce comma-joined row strings or
 * String arrays. Single-symbol methods return flat string maps keyed by field name, with alias
 * keys such as price and afterHoursPrice added at the end. Errors are printed and swallowed, so
 * callers see empty or partial results rather than exceptions, and several StockQuote2 setters
 * hold fields other than their names suggest, a mapping the row builders rely on.
 */
package com.android.stock;

import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class YahooQuoteFetcher
{
	/**
	 * Symbol-keyed quotes shared by fetchQuoteRows and fillQuoteRows. fetchQuotes and
	 * scrapeQuotePage write into it and StockApi.fetchQuotes is handed it as well, while the row
	 * builders read from it. Entries therefore persist and are overwritten across calls rather
	 * than rebuilt on each call.
	 */
	public static Map<String, StockQuote2> quoteCache = new HashMap<String, StockQuote2>();

	/**
	 * Returns one StockQuote2 per entry that split produces from the comma-separated list, in the
	 * same order, read from prevQuoteMap after the fetch has refreshed it. The list fetchQuotes
	 * returns is used only to decide whether to scrape. prevQuoteMap is read directly, so it must
	 * be non-null. A symbol that neither source delivered gets a fresh empty StockQuote2, so the
	 * result has one entry per split part.
	 */
	public static List<StockQuote2> loadQuotes(String symbolsStr, Map<String, StockQuote2> prevQuoteMap)
	{
		// Null or empty input returns an empty list without making any network request.
		if(symbolsStr == null || "".equals(symbolsStr))
		{
			return new ArrayList<StockQuote2>();
		}
		
		String[] symbolArr = symbolsStr.split(",");
		
		// fetchQuotes stores each parsed quote into prevQuoteMap under its symbol, and that map is
		// what the loop below reads.
		List<StockQuote2> list =  fetchQuotes(symbolsStr, prevQuoteMap);
		
		// Scraping runs only when the JSON request produced no quotes. It also writes into
		// prevQuoteMap, creating entries as needed.
		if(list == null || list.size() == 0)
		{
			scrapeQuotePage(symbolsStr, prevQuoteMap);
		}
		
		List<StockQuote2> returnList = new ArrayList<StockQuote2>();
		
		for(int i = 0; i < symbolArr.length; i++)
		{
			// Lookup uses the exact split text. A part with extra spaces or a different case from
			// the response's symbol finds nothing and yields an empty quote.
			StockQuote2 quote = prevQuoteMap.get(symbolArr[i]) == null ? new StockQuote2() : prevQuoteMap.get(symbolArr[i]);
			returnList.add(quote);
		}
		
		return returnList;
	}
	
	/**
	 * Turns the fund rows from fetchMutualFundHistory into the same 25-field comma-joined layout
	 * that fillQuoteRows produces, keyed by symbol in updatedQuoteMap, with N/A for everything the
	 * chart data lacks. Column positions must stay aligned with fillQuoteRows because both feed
	 * the same kind of map. Here column 17 carries MUTF instead of the exchange, and column 21
	 * carries the beta placeholder instead of average volume.
	 */
	public static void formatMutualFunds(String symbolsStr, Map<String, String> updatedQuoteMap)
	{
		List<String[]> list = fetchMutualFundHistory(symbolsStr);
    	
    	// fetchMutualFundHistory returns null on an error response, and the null check in the loop
    	// condition then makes this method do nothing.
    	for(int i = 0; list != null && i < list.size(); i++)
    	{
    		try
    		{
    			String[] quoteTmp = list.get(i);
	    			
				// Row slots are 0 symbol, 1 name, 2 close, 3 change, 4 percent, 5 date, 6 time and
				// 7 quote type. A failure on one row is printed and the remaining rows continue.
				if(quoteTmp != null && quoteTmp.length != 0)
		          {
					String symbol = quoteTmp[0];
		              String name = quoteTmp[1].replaceAll(",", "");
		              String price = ThemeHelper.formatNumberNoCommas(quoteTmp[2]);
		              String priceChange = ThemeHelper.formatNumberNoCommas(quoteTmp[3]);
		              // Only a strictly positive change gets a plus sign, so 0.25 becomes +0.25
		              // while zero and negative changes keep their own text.
		              if(QuoteUtils.parseDoubleSafe(quoteTmp[3]) > 0)
		              {
		            	  priceChange = "+" + ThemeHelper.formatNumberNoCommas(quoteTmp[3]);
		              }
		              String priceChangePercent = ThemeHelper.formatNumberNoCommas(quoteTmp[4]);
		              String volume = "N/A";
		              String earningsGrowth = "N/A";
		              String enterpriseValue = "N/A";
		              String priceToSales = "N/A";
		              String dayRange = "N/A";
		              String priceToBook = "N/A";
		              String week52Range = "N/A";
		              String marketCap = "N/A";
		              // The date comes from slot 5 and the time from slot 6, but the row writes
		              // time first and date second, matching the column order fillQuoteRows uses.
		              String date = quoteTmp[5];
		              String time = quoteTmp[6];
		              // Any type text other than MUTUALFUND, compared without regard to case, ends
		              // up as N/A.
		              String type = "MUTUALFUND".equalsIgnoreCase(quoteTmp[7]) ? "MUTF" : "N/A";
		              String pe = "N/A";
		              String dividend = "N/A";
		              String yield = "N/A";
		              String beta = "N/A";
		              String eps = "N/A";
		              String ask = "N/A";
		              String bid = "N/A";
		              String industry = "N/A";

		              // The empty field between the 52-week range (column 19) and beta (column 21)
		              // keeps column 20 blank, giving 25 fields in all.
		              updatedQuoteMap.put(symbol, symbol + "," + name + "," + price + "," + priceChange + "," + priceChangePercent + "," + volume + "," + earningsGrowth + "," + enterpriseValue + "," + priceToSales + "," + dayRange + "," + marketCap + "," + pe + "," + dividend + "," + yield + "," + time + "," + date + "," + type + "," + priceToBook + "," + week52Range + ",," + beta + "," + eps + "," + ask + "," + bid + "," + industry);
		          }
	    		}
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
    	}
	}
	
	/**
	 * Returns short 7-slot rows (symbol, name, price, change, percent, date, time) for the
	 * comma-separated symbols, taken from the JSON quote endpoint in response order. When that
	 * yields no rows, it scrapes the quote pages into quoteCache and builds the rows from there in
	 * the caller's symbol order, skipping symbols the scrape did not find. Failures are printed
	 * and leave whatever rows were built so far.
	 */
	public static List<String[]> fetchQuoteRows(String symbolsStr)
	{
		List<String[]> list = new ArrayList<String[]>();
		
		String firstUrl = "https://query1.finance.yahoo.com/v7/finance/quote?symbols=" + symbolsStr;
		
		try
		{
			// The shared cookie and crumb from HttpHelper go with the request. Any failure here or
			// while parsing the envelope leaves the list empty, which leads to the scrape fallback
			// below.
			String json = HttpHelper.fetchUrl(firstUrl, HttpHelper.cookie, HttpHelper.crumb);
			
			JSONObject rootObject = new JSONObject(json);
			JSONArray resultArray = rootObject.getJSONObject("quoteResponse").getJSONArray("result");
			
			for(int i = 0; i < resultArray.length(); i++)
			{
				try
				{
					JSONObject jObj = resultArray.getJSONObject(i);
					String[] quoteTmp = new String[7]; 
					
					quoteTmp[0] = ThemeHelper.getJsonString(jObj, "symbol");
		    		quoteTmp[1] = ThemeHelper.getJsonString(jObj, "shortName");
		    		// Commas are removed from the name so it cannot split a comma-joined row.
		    		quoteTmp[1] = quoteTmp[1].replaceAll(",", "");
		    		quoteTmp[2] = ThemeHelper.getJsonString(jObj, "regularMarketPrice");
		    		// The change is formatted to 4 decimal places through
		    		// QuoteUtils.formatDecimal, unlike the fallback path below, which uses
		    		// formatNumberNoCommas.
		    		quoteTmp[3] = QuoteUtils.formatDecimal(ThemeHelper.getJsonString(jObj, "regularMarketChange"), 4);
		    		// Concatenating with an empty string turns the parsed double back into text,
		    		// so a whole value such as 2 becomes 2.0.
		    		quoteTmp[4] = QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jObj, "regularMarketChangePercent")) + ""; 
		    		
		    		String tz = ThemeHelper.getJsonString(jObj, "exchangeTimezoneName");
		    		String rawEpochTime = ThemeHelper.getJsonString(jObj, "regularMarketTime");
		    		
		    		// regularMarketTime is in epoch seconds. Long.valueOf throws on non-numeric
		    		// text, and the catch below then drops this symbol's row.
		    		long tmp = Long.valueOf(rawEpochTime);
		    		Calendar cal;
		    		long epoch = tmp * 1000;
		    		// A zero timestamp is replaced with the current time, so the row shows now
		    		// rather than the epoch start.
		    		if(epoch == 0)
		    		{
		        		cal = Calendar.getInstance();
		        		epoch = cal.getTimeInMillis();
		    		}
		    		
		    		// Date and time are both rendered in the exchange's own time zone, not the
		    		// device's.
		    		String zoneDate = QuoteUtils.formatTimeMillis(epoch, StockQuote.dateFormat, tz);
		    		
		    		String zoneTime = QuoteUtils.formatTimeMillis(epoch, "HH:mm", tz);
		    		
		    		quoteTmp[5] = zoneDate;
		    		quoteTmp[6] = zoneTime;
		    		
		    		list.add(quoteTmp);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		if(list.size() == 0)
		{
			// In the fallback, the scrape writes into the shared quoteCache rather than a caller's
			// map, and the rows are built from that cache.
			scrapeQuotePage(symbolsStr, quoteCache);
			
			String[] symbolArr = symbolsStr.split(",");
			
			for(int i = 0; i < symbolArr.length; i++)
			{
				try
				{
					String symbol = symbolArr[i];
					StockQuote2 quote = quoteCache.get(symbol);
					
					if(quote != null)
					{
						String name = QuoteUtils.normalizeValue(quote.getName()).replaceAll(",", "");
	              	    
	              	    // Both spellings of the Dow symbol get a fixed display name in place of
	              	    // the scraped one.
	              	    if("!DJI".equalsIgnoreCase(symbol) || "^DJI".equalsIgnoreCase(symbol))
	              	    {
	              	    	name = "Dow Industrial";
	              	    }
	              	    String price = ThemeHelper.formatNumberNoCommas("" + quote.getLastPrice());
	              	    
	              	    String priceChange = ThemeHelper.formatNumberNoCommas("" + quote.getChange());
		              	// As in formatMutualFunds, only a strictly positive change gets a plus
		              	// sign.
		              	if(QuoteUtils.parseDoubleSafe(priceChange) > 0)
		              	{
		              		priceChange = "+" + ThemeHelper.formatNumberNoCommas(priceChange);
		              	}
		              	String priceChangePercent = ThemeHelper.formatNumberNoCommas("" + quote.getChangePercentage());
	              	    
						String[] quoteTmp = new String[7];
						
						quoteTmp[0] = symbol;
						quoteTmp[1] = name;
						quoteTmp[1] = quoteTmp[1].replaceAll(",", "");
						quoteTmp[2] = price;
						quoteTmp[3] = priceChange;
						quoteTmp[4] = priceChangePercent;

		    			// The scrape gives no quote date, so today's date in StockQuote.dateFormat
		    			// is used. The time is the quote's lastTime exactly as stored.
		    			String date = QuoteUtils.formatNow(StockQuote.dateFormat);
	              	    
	              	    String takenTime = quote.getLastTime();
		        		
	              	    String time = takenTime;
			    		quoteTmp[5] = date;
			    		quoteTmp[6] = time;
			    		
			    		list.add(quoteTmp);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}			
		
		return list;
	}
	
	/**
	 * Parses the JSON quote endpoint into one StockQuote2 per result, in response order. When
	 * prevQuoteMap is non-null, it carries portfolio fields over from the previous quote and
	 * stores the new quote in the map under its symbol. Many values are kept in setters named for
	 * other fields, because fillQuoteRows reads them back from those same places. A bad result
	 * entry is skipped, and a failed request returns an empty list.
	 */
	public static List<StockQuote2> fetchQuotes(String symbolsStr, Map<String, StockQuote2> prevQuoteMap)
	{
		List<StockQuote2> returnList = new ArrayList<StockQuote2>();
		
        String firstUrl = "https://query1.finance.yahoo.com/v7/finance/quote?symbols=" + symbolsStr;

        try
        {
        	String json = HttpHelper.fetchUrl(firstUrl, HttpHelper.cookie, HttpHelper.crumb);

	        JSONObject rootObject = new JSONObject(json);
			JSONArray resultArray = rootObject.getJSONObject("quoteResponse").getJSONArray("result");
			
			for(int i = 0; i < resultArray.length(); i++)
			{
				JSONObject jsonChildObj = null;
				
				try
				{
					jsonChildObj = resultArray.getJSONObject(i);
					StockQuote2 quoteObj = new StockQuote2();
					
					quoteObj.setSymbol(ThemeHelper.getJsonString(jsonChildObj, "symbol"));
					
					// longName is preferred; an empty longName falls back to shortName.
					String name = ThemeHelper.getJsonString(jsonChildObj, "longName");
					if("".equals(name))
					{
						name = ThemeHelper.getJsonString(jsonChildObj, "shortName");
					}
		         	if(name != null)
		         	{
		         		name = name.replaceAll(",", "");
		         	}
		        	quoteObj.setName(name);
					quoteObj.setExchange(ThemeHelper.getJsonString(jsonChildObj, "exchange"));
					quoteObj.setLastPrice(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketPrice")));
					quoteObj.setChange(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketChange")));
					quoteObj.setChangePercentage(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketChangePercent")));
					// The quoteType text is stored through setCurrency, and mutual funds are then
					// marked MUTF there instead.
					quoteObj.setCurrency(ThemeHelper.getJsonString(jsonChildObj, "quoteType"));
		         	if("MUTUALFUND".equalsIgnoreCase(ThemeHelper.getJsonString(jsonChildObj, "quoteType")))
		         	{
		         		quoteObj.setCurrency("MUTF");
		         	}
		         	// The previous close goes into priceToBook, the open into earningsGrowth, and
		         	// the day low and high into enterpriseValue and priceToSales. fillQuoteRows
		         	// later prints these as columns 18, 7, 8 and 9.
		         	if(jsonChildObj.has("regularMarketPreviousClose"))
		         	{
		         		quoteObj.setPriceToBook(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketPreviousClose")));
		         	}
		         	if(jsonChildObj.has("regularMarketOpen"))
		         	{
		         		quoteObj.setEarningsGrowth(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketOpen")));
		         	}
		         	if(jsonChildObj.has("regularMarketDayLow"))
		         	{
		         		quoteObj.setEnterpriseValue(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketDayLow")));
		         	}
		         	if(jsonChildObj.has("regularMarketDayHigh"))
		         	{
		         		quoteObj.setPriceToSales(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketDayHigh")));
		         	}
		         	// Volume is kept twice: as a number in targetPrice and as its raw text in
		         	// volume.
		         	if(jsonChildObj.has("regularMarketVolume"))
		         	{
		         		quoteObj.setTargetPrice(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "regularMarketVolume")));
		         	}
		         	if(jsonChildObj.has("regularMarketVolume"))
		         	{
		         		quoteObj.setVolume(ThemeHelper.getJsonString(jsonChildObj, "regularMarketVolume"));
		         	}
		         	// The 3-month average volume is likewise kept as a number in dayRangeLow and
		         	// as text in avgVolume.
		         	if(jsonChildObj.has("averageDailyVolume3Month"))
		         	{
		         		quoteObj.setDayRangeLow(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "averageDailyVolume3Month")));
		         	}
		         	if(jsonChildObj.has("averageDailyVolume3Month"))
		         	{
		         		quoteObj.setAvgVolume(ThemeHelper.getJsonString(jsonChildObj, "averageDailyVolume3Month"));
		         	}
		         	// Post-market values are read first and pre-market values after them. When the
		         	// response carries both, the pre-market price, change and percent are what
		         	// remain in the extended fields.
		         	if(jsonChildObj.has("postMarketPrice"))
		         	{
		         		quoteObj.setExtendedPrice(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "postMarketPrice")));
		         	}
		         	if(jsonChildObj.has("postMarketChange"))
		         	{
		         		quoteObj.setExtendedChange(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "postMarketChange")));
		         	}
		         	if(jsonChildObj.has("postMarketChangePercent"))
		         	{
		         		quoteObj.setExtendedChangePercentage(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "postMarketChangePercent")));
		         	}
		         	// sector briefly holds the session time in epoch seconds, and the block below
		         	// turns it into a label.
		         	if(jsonChildObj.has("postMarketTime"))
		         	{
		         		quoteObj.setSector(ThemeHelper.getJsonString(jsonChildObj, "postMarketTime"));
		         	}
		         	if(jsonChildObj.has("preMarketPrice"))
		         	{
		         		quoteObj.setExtendedPrice(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "preMarketPrice")));
		         	}
		         	if(jsonChildObj.has("preMarketChange"))
		         	{
		         		quoteObj.setExtendedChange(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "preMarketChange")));
		         	}
		         	if(jsonChildObj.has("preMarketChangePercent"))
		         	{
		         		quoteObj.setExtendedChangePercentage(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "preMarketChangePercent")));
		         	}
		         	if(jsonChildObj.has("preMarketTime"))
		         	{
		         		quoteObj.setSector(ThemeHelper.getJsonString(jsonChildObj, "preMarketTime"));
		         	}
		         	// The epoch seconds in sector become an hh:mma z label in the exchange zone,
		         	// e.g. PreMkt at 08:15AM EDT. When both session times exist, the PostMkt label
		         	// is written last and wins.
		         	if(quoteObj.getSector() != null && !"".equals(quoteObj.getSector()))
		         	{
			         		String tmpTz = ThemeHelper.getJsonString(jsonChildObj, "exchangeTimezoneName");
			         		long tmpEpoch = Long.valueOf(quoteObj.getSector()) * 1000;
			         		String tmpTzTime = QuoteUtils.formatTimeMillis(tmpEpoch, "hh:mma z", tmpTz);
			         		if(jsonChildObj.has("preMarketTime")) //to display preMarket time
			         		{
			        		 	quoteObj.setSector("PreMkt at " + tmpTzTime);
			         		}
			         		if(jsonChildObj.has("postMarketTime")) //to display postMarket time
			         		{
			         			quoteObj.setSector("PostMkt at " + tmpTzTime);
			         		}
		         	}
		         	if(jsonChildObj.has("ask"))
		         	{
		         		quoteObj.setAsk(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "ask")));
		         	}
		         	if(jsonChildObj.has("bid"))
		         	{
		         		quoteObj.setBid(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "bid")));
		         	}
		         	if(jsonChildObj.has("askSize"))
		         	{
		         		quoteObj.setAskSize(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "askSize")));
		         	}
		         	// bidSize is kept in week52High, the 52-week high in dayRangeHigh and the
		         	// 52-week low in roe. fillQuoteRows builds its range column (10) from roe and
		         	// dayRangeHigh.
		         	if(jsonChildObj.has("bidSize"))
		         	{
		         		quoteObj.setWeek52High(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "bidSize")));
		         	}
		         	if(jsonChildObj.has("fiftyTwoWeekHigh"))
		         	{
		         		quoteObj.setDayRangeHigh(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "fiftyTwoWeekHigh")));
		         	}
		         	if(jsonChildObj.has("fiftyTwoWeekLow"))
		         	{
		         		quoteObj.setRoe(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "fiftyTwoWeekLow"))); //52week.low
		         	}
		         	// The dividendDate text is kept in sectorCode, the same slot scrapeQuotePage
		         	// uses for the payment date.
		         	if(jsonChildObj.has("dividendDate"))
		         	{
		         		quoteObj.setSectorCode(ThemeHelper.getJsonString(jsonChildObj, "dividendDate"));
		         	}
		         	if(jsonChildObj.has("trailingPE"))
		         	{
		         		quoteObj.setPeValue(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "trailingPE")));
		         	}
		         	if(jsonChildObj.has("trailingAnnualDividendRate"))
		         	{
		         		quoteObj.setDividend(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "trailingAnnualDividendRate")));
		         	}
		         	// The value is scaled by 100, so a fraction such as 0.0215 is stored as 2.15.
		         	if(jsonChildObj.has("trailingAnnualDividendYield"))
		         	{
		         		quoteObj.setYield(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "trailingAnnualDividendYield")) * 100);
		         	}
		         	if(jsonChildObj.has("epsTrailingTwelveMonths"))
		         	{
		         		quoteObj.setEps(QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "epsTrailingTwelveMonths")));
		         	}
		         	// Values of at least one billion are shown in billions through
		         	// formatDecimalPlaces with 2 places, so 2,500,000,000 becomes 2.50B. Values
		         	// strictly between one million and one billion are shown in millions, so
		         	// 3,200,000 becomes 3.20M. Anything else keeps the whole-number text from the
		         	// int cast, so exactly 1,000,000 stays 1000000.
		         	if(jsonChildObj.has("marketCap"))
		         	{
		         		double rawCap = QuoteUtils.parseDoubleSafe(ThemeHelper.getJsonString(jsonChildObj, "marketCap"));
		         		String marketCap = "" + (int) rawCap;
		         		
		         		if(rawCap >= 1000000000)
		         		{
		         			marketCap = ThemeHelper.formatDecimalPlaces(rawCap / 1000000000, 2) + "B";
		         		}
		         		else if(rawCap > 1000000 && rawCap < 1000000000)
		         		{
		         			marketCap = ThemeHelper.formatDecimalPlaces(rawCap / 1000000, 2) + "M";
		         		}
		         		
		         		quoteObj.setMarketCap(marketCap);
		         	}
		         	
		         	// This runs only when a market time is present. The date goes into status, the
		         	// hh:mma z time into lastTime (both in the exchange zone), and the zone's
		         	// short name into state; fillQuoteRows reads the date back from status.
		         	if(!"".equals(ThemeHelper.getJsonString(jsonChildObj, "regularMarketTime")))
	    		 	{
		         		String tz = ThemeHelper.getJsonString(jsonChildObj, "exchangeTimezoneName");
		         		long epoch = Long.valueOf(ThemeHelper.getJsonString(jsonChildObj, "regularMarketTime")) * 1000;
		         		
		         		String date = QuoteUtils.formatTimeMillis(epoch, StockQuote.dateFormat, tz);
		 	    	    
		         		quoteObj.setLastTime(QuoteUtils.formatTimeMillis(epoch, "hh:mma z", tz));
		         		quoteObj.setStatus(date);
		         		quoteObj.setState(ThemeHelper.getJsonString(jsonChildObj, "exchangeTimezoneShortName"));
	    		 	}
		         	// When a previous quote exists for the symbol, quantity, dayLow and dateString
		         	// are copied over. Then dayHigh = price × quantity, close = dayHigh − dayLow,
		         	// open = change × quantity, and previousClose = close × 100 / dayLow. For
		         	// price 50, quantity 10 and dayLow 400, this gives dayHigh 500, close 100 and
		         	// previousClose 25; a change of 1.5 gives open 15.
		         	if(prevQuoteMap != null)
		         	{
		        		String symbol = quoteObj.getSymbol();
			        		StockQuote2 oldQuote = prevQuoteMap.get(symbol);
			         		if(oldQuote != null)
					        {
			        			quoteObj.setQuantity(oldQuote.getQuantity());
			        			quoteObj.setDayLow(oldQuote.getDayLow());
			        			quoteObj.setDateString(oldQuote.getDateString());
			        			
			        			quoteObj.setDayHigh(quoteObj.getLastPrice() * quoteObj.getQuantity());
				        		quoteObj.setClose(quoteObj.getDayHigh() - quoteObj.getDayLow());
				        		quoteObj.setOpen(quoteObj.getChange() * quoteObj.getQuantity());
				        		
				        		// A zero dayLow leaves previousClose unset instead of dividing by
				        		// zero.
				        		if(quoteObj.getDayLow() != 0)
				        		{
					        		double per = quoteObj.getClose() * 100 / quoteObj.getDayLow();
					        		quoteObj.setPreviousClose(per);
				        		}
				        		
					        	// bid is overwritten with dayHigh plus the previous quote's bid,
					        	// replacing the bid read from the response above.
					        	quoteObj.setBid(quoteObj.getDayHigh() + oldQuote.getBid());
				        	}
				        	
				        	// The new quote is stored even when no previous entry existed, and it
				        	// replaces any old one.
				        	if(symbol != null)
				        	{
					        	prevQuoteMap.put(symbol, quoteObj);
				        	}
			         	}
		        
		         	returnList.add(quoteObj);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
        }
        catch(Exception ex) 
        {
			ex.printStackTrace();
        }
        
		return returnList;
	}
	    
	/**
	 * Refreshes quoteCache from up to three sources, each tried only when the one before produced
	 * no quotes: the JSON endpoint via fetchQuotes, then StockApi.fetchQuotes, then the page
	 * scrape. It then writes one 25-field comma-joined row per cached symbol into updatedQuoteMap,
	 * in the layout formatMutualFunds also uses. Symbols missing from the cache get no row, and a
	 * failure on one symbol skips just that symbol.
	 */
	public static void fillQuoteRows(String symbolsStr, Map<String, String> updatedQuoteMap)
	{    	
	    List<StockQuote2> list =  fetchQuotes(symbolsStr, quoteCache);
        
        if(list == null || list.size() == 0)
        {
    	    list =  StockApi.fetchQuotes(symbolsStr, quoteCache);
        }
        
        if(list == null || list.size() == 0)
        {
			scrapeQuotePage(symbolsStr, quoteCache);
        }
    	
    	// Rows are built from the cache, not from the returned list, so a symbol with an entry
    	// left from an earlier call still gets a row from that older quote.
    	String[] symbolArr = symbolsStr.split(",");
          
    	for(int i = 0; i < symbolArr.length; i++)
    	{
    		try
    		{
    				String symbol = symbolArr[i];
	    			StockQuote2 quote = quoteCache.get(symbol);
	    			
	    			if(quote != null)
	    			{
	              	    String name = QuoteUtils.normalizeValue(quote.getName()).replaceAll(",", "");
	              	    
	              	    if("!DJI".equalsIgnoreCase(symbol) || "^DJI".equalsIgnoreCase(symbol))
	              	    {
	              	    	name = "Dow Industrial";
	              	    }
	              	    // Numbers are rendered by formatNumberNoCommas, and the 0.00 checks below
	              	    // compare against its output.
	              	    String price = ThemeHelper.formatNumberNoCommas("" + quote.getLastPrice());
	              	    String priceChange = ThemeHelper.formatNumberNoCommas("" + quote.getChange());

	              	    if(QuoteUtils.parseDoubleSafe(priceChange) > 0)
	              	    {
	              	    	priceChange = "+" + ThemeHelper.formatNumberNoCommas(priceChange);
	              	    }
	              	    
	              	    String priceChangePercent = ThemeHelper.formatNumberNoCommas("" + quote.getChangePercentage());
	              	    
	              	    String volume = QuoteUtils.valueOrNA(quote.getVolume());
	              	    
	              	    String earningsGrowth = ThemeHelper.formatNumberNoCommas("" + quote.getEarningsGrowth());
	              	    String enterpriseValue = ThemeHelper.formatNumberNoCommas("" + quote.getEnterpriseValue());
	              	    // enterpriseValue holds the day low stored by fetchQuotes. A zero renders
	              	    // as 0.00 and is shown as N/A; the same applies to priceToSales, which
	              	    // holds the day high.
	              	    if(enterpriseValue.equals("0.00"))
	              	    {
		              	    enterpriseValue = "N/A";
	              	    }
	              	    String priceToSales = ThemeHelper.formatNumberNoCommas("" + quote.getPriceToSales());
	              	    if(priceToSales.equals("0.00"))
	              	    {
	              	    	priceToSales = "N/A";
	              	    }
	              	    // This column pairs the 52-week low (kept in roe) with the 52-week high
	              	    // (kept in dayRangeHigh). When both are zero, it shows N/A - N/A.
	              	    String dayRange = ThemeHelper.formatNumberNoCommas("" + quote.getRoe()) + " - " + ThemeHelper.formatNumberNoCommas("" + quote.getDayRangeHigh());
	              	    if(dayRange.equals("0.00 - 0.00"))
	              	    {
	              	    	dayRange = "N/A - N/A";
	              	    }
	              	    String marketCap = QuoteUtils.valueOrNA(quote.getMarketCap());
	              	    
	              	    String pe = ThemeHelper.formatNumberNoCommas("" + quote.getPe());
	              	    String dividend = "N/A";
	              	    String yield = "N/A";
	              	    String dividendStr = ThemeHelper.formatNumberNoCommas("" + quote.getDividend());
	              	    String yieldStr = ThemeHelper.formatNumberNoCommas("" + quote.getYieldValue()); 
	              	    dividend = dividendStr;
	              	    // Only a negative dividend or yield is replaced by N/A; a zero is shown as
	              	    // its number.
	              	    if(quote.getDividend() < 0)
	              	    {
	              	    	dividend = "N/A";
	              	    }
	              	    if(quote.getYieldValue() < 0)
	              	    {
	              	    	yield = "N/A";
	              	    }
	              	    else
	              	    {
	              	    	yield = yieldStr;
	              	    }
	              	    
	              	    // For this one symbol, the dividend and yield columns are left blank.
	              	    if("MCB.TO".equalsIgnoreCase(symbol))
	              	    {
	              			yield = "";
	              			dividend = "";
	              	    }

	              	    String takenTime = quote.getLastTime();
	              	    String time = QuoteUtils.normalizeValue(takenTime);
	              	    
	              	    String takenDate = quote.getStatus(); //the date is kept in the status field
	              	    String date = QuoteUtils.normalizeValue(takenDate);
	              	    
	              	    // The exchange code fills column 17, with commas removed.
	              	    String exchanger = QuoteUtils.normalizeValue(quote.getExchange()).replaceAll(",", "");
	              	    
	              	    // Column 18 is the previous close that fetchQuotes kept in priceToBook.
	              	    // Column 19 joins the day low and day high texts, e.g. 140.10 - 145.20, or
	              	    // N/A - N/A when both were zero.
	              	    String pb = ThemeHelper.formatNumberNoCommas("" + quote.getPriceToBook());
	              	    String rt = enterpriseValue + " - " + priceToSales;
	              	    
	              	    String avgVolume = QuoteUtils.valueOrNA(quote.getAvgVolume());
	              	    String eps = ThemeHelper.formatNumberNoCommas("" + quote.getEps());
	              	    String ask = ThemeHelper.formatNumberNoCommas("" + quote.getAsk());
	              	    String bidPrice = ThemeHelper.formatNumberNoCommas("" + quote.getBidSize());
	              	    
	              	    // The last column starts with what scrapeQuotePage stored in industry,
	              	    // which is the ex-dividend date. It is replaced by exDivDate from
	              	    // SharedCache.cache when that holds a non-empty value for the symbol.
	              	    String industry = QuoteUtils.valueOrNA(quote.getIndustry());
	              	    
	            	    Map<String, Map<String, String>> dividendCache = SharedCache.cache;
	              	    if(dividendCache != null)
	              	    {
		              	    Map<String, String> dividendMap = dividendCache.get(symbol);
		              	    if(dividendMap != null && dividendMap.get("exDivDate") != null && !"".equals(dividendMap.get("exDivDate")))
		              	    {
		              	    	industry = dividendMap.get("exDivDate");
		              	    }
	              	    }
	              	    
	              	    updatedQuoteMap.put(symbol, symbol+","+name+","+price+","+priceChange+","+priceChangePercent+","+volume+","+earningsGrowth+","+enterpriseValue+","+priceToSales+","+dayRange+","+marketCap+","+pe+","+dividend+","+yield+","+time+","+date+","+exchanger+","+pb+","+rt+",,"+avgVolume+","+eps+","+ask+","+bidPrice+","+industry);
	    			}
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
	}
	
	/**
	 * Scrapes two Yahoo quote list pages for the comma-separated symbols and writes the results
	 * into prevQuoteMap, creating a StockQuote2 for any listed symbol that lacks one. The first
	 * page supplies live price fields from its fin-streamer elements, plus names and average
	 * volumes from its table. The second page adds forward dividend and earnings values. Each page
	 * is fetched in its own try block, so a failure on the first does not stop the second, and all
	 * errors are printed and swallowed.
	 */
	public static void scrapeQuotePage(String symbolsStr, Map<String, StockQuote2> prevQuoteMap) 
	{
		List<String> symbolArr = QuoteUtils.splitToList(symbolsStr);
		
        try 
        {
        	// A desktop browser user agent is sent with the request.
        	Document doc = Jsoup.connect("https://finance.yahoo.com/quotes/" + symbolsStr + "/view/v1").userAgent("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0").get();
        	Elements lis = doc.getElementsByTag("fin-streamer");

        	
        	StockQuote2 tmp = null;
        	
        	for(Element li : lis) 
        	{
        		if(li == null)
        		{
        			continue;
        		}
        		
          		String value = li.text().trim();
          		String symbol = li.attr("data-symbol");

          		// Elements for symbols outside the requested list are skipped. The check compares
          		// the untrimmed attribute, so a match needs the exact text.
          		if(symbol == null || !symbolArr.contains(symbol))
				{
					continue;
				}
          		
          		symbol = symbol.trim();
          		
          		// An existing quote is updated in place, so fields this page does not carry keep
          		// their earlier values.
          		tmp = prevQuoteMap.get(symbol);
          		if(prevQuoteMap.get(symbol) == null)
          		{
          			tmp = new StockQuote2();
          			prevQuoteMap.put(symbol, tmp);
          		}

	     		tmp.setSymbol(symbol);
          		
          		if("regularMarketPrice".equalsIgnoreCase(li.attr("data-field")))
          		{
          			tmp.setLastPrice(QuoteUtils.parseDoubleSafe(value));
          		}
          		if("regularMarketChange".equalsIgnoreCase(li.attr("data-field")))
          		{
          			tmp.setChange(QuoteUtils.parseDoubleSafe(value));
          			// earningsGrowth, where fetchQuotes keeps the open, is filled with price minus
          			// change only while it is still zero; price 105 and change 5 give 100. It uses
          			// whatever price has been seen so far, so the result depends on the price
          			// element coming before the change element on the page.
          			if(tmp.getEarningsGrowth() == 0)
          			{
          				tmp.setEarningsGrowth(tmp.getLastPrice() - tmp.getChange());
          			}
          		}
				if("regularMarketChangePercent".equalsIgnoreCase(li.attr("data-field")))
          		{
          			// Percent text such as (+1.25%) loses its parentheses and percent sign before
          			// parsing, leaving +1.25.
          			tmp.setChangePercentage(QuoteUtils.parseDoubleSafe(value.replaceAll("[()]", "").replace("%", "")));
          		}
          		if("regularMarketTime".equalsIgnoreCase(li.attr("data-field")))
          		{
          			tmp.setLastTime(value);
          		}
          		// volume keeps the displayed text without commas, while targetPrice gets the
          		// element's value attribute as a number.
          		if("regularMarketVolume".equalsIgnoreCase(li.attr("data-field")))
          		{
          			value = value.replaceAll(",", "");
          			double rawVal = QuoteUtils.parseDoubleSafe(li.attr("value"));
          			tmp.setTargetPrice(rawVal);
          			tmp.setVolume(value);
          		}
          		// Market cap works the same way: the displayed text goes into marketCap and the
          		// value attribute, as a number, into week52Low.
          		if("marketCap".equalsIgnoreCase(li.attr("data-field")))
          		{
          			String mc = value.replaceAll(",", "");
          			tmp.setWeek52Low(QuoteUtils.parseDoubleSafe(li.attr("value")));
          			tmp.setMarketCap(mc);
          		}
        	}
        	
        	// names and average volumes from the table view of the same page
        	Elements tables = doc.getElementsByTag("table");
        	for(Element table : tables) 
        	{
        		if(table == null)
        		{
        			continue;
        		}
        		
        		Elements rows = table.getElementsByTag("tr");
        		for(Element row : rows)
        		{
        			// key carries the symbol found in this row's links over to the average-volume
        			// cells. If no link in the row qualifies, it stays empty and those cells find
        			// no quote.
        			String key = "";
        			Elements links = row.getElementsByTag("a");
        			for(Element aEl : links)
        			{
        				String href = aEl.attr("href");
        				String title = aEl.attr("title");
        				if(title == null || title.equals("") || href == null || href.indexOf("p=") == -1)
        				{
        					continue;
        				}
        				
        				// The symbol is the text after the first p= in the link, so
        				// /quote/XYZ?p=XYZ gives XYZ. Only links with a non-empty title are
        				// considered, and the title becomes the quote's name with commas removed.
        				key = href.substring(href.indexOf("p=") + 2);
        				
        				if(symbolArr.contains(key))
        				{
        					StockQuote2 quote = prevQuoteMap.get(key);
        					if(quote != null)
        					{
        						quote.setName(title.replaceAll(",", ""));
        					}
        				}
        			}
        			
        			for(Element cell : row.getElementsByTag("td"))
        			{
        				// Cells are recognised by their aria-label, so a label that does not match
        				// leaves the field unfilled and raises no error.
        				if("Avg Vol (3m)".equals(cell.attr("aria-label")))
        				{
        					StockQuote2 quote = prevQuoteMap.get(key);
        					if(quote != null)
        					{
        						quote.setAvgVolume(cell.text().trim().replaceAll(",", ""));
        					}
        				}
        			}
        		}
        	}
        }
        catch(Exception ex) 
        {
			ex.printStackTrace();
        }
        
		try 
        {
        	// On the second page, key is reset for each row and set from the row's symbol link. A
        	// cell is matched to a quote only from the link cell onward within its row.
        	Document doc = Jsoup.connect("https://finance.yahoo.com/quotes/" + symbolsStr + "/view/fv").userAgent("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0").get();
        	Elements tables = doc.getElementsByTag("table");

        	for(Element table : tables) 
        	{
        		if(table == null)
        		{
        			continue;
        		}
        		
        		String key = "";
        		Elements rows = table.getElementsByTag("tr");
        		for(Element row : rows)
        		{
            		Elements cellsContainer = row.getElementsByTag("td");
            		Iterator<Element> cellIter = cellsContainer.iterator();
            		key = "";
            		while(cellIter.hasNext())
            		{
                		Element cell = cellIter.next();
		        		Elements links = cell.getElementsByTag("a");
		        		Iterator<Element> linkIter = links.iterator();
		        		while(linkIter.hasNext())
		        		{
			        		Element aEl = linkIter.next();
			        		String title = aEl.attr("href");
			        		String name = aEl.attr("title");
		        	   		if(name != null && !name.equals("") && title != null)
		        	   		{
								// Links whose href lacks p= are skipped, as on the first page.
								if(title.indexOf("p=") == -1)
	    				   		{
									continue;
	    			   			}
		        				
			        			key = title.substring(title.indexOf("p=") + 2);
		        				
		        				if(key == null)
		        				{
		        					continue;
		        				}
		        				if(!symbolArr.contains(key))
		        				{
		        				}
		        			}
		        		}

			        	// Only cells whose row symbol already has an entry in prevQuoteMap are
			        	// used.
			        	StockQuote2 tmp = prevQuoteMap.get(key);
		        		
		        		if(tmp != null)
		        		{
		        			String value = cell.text().trim();
	        				String attrName = cell.attr("aria-label");
	    					// Dates are converted from MMM dd, yyyy to yyyy-MM-dd, and a lone dash
	    					// is turned into N/A before reformatting.
	    					if("Ex-Div Date".equals(attrName))
	    					{
	    						value = value.equals("-") ? "N/A" : value;
					        		String dateStr = ThemeHelper.reformatDate("MMM dd, yyyy", "yyyy-MM-dd", value);
		    						// The ex-dividend date is kept in industry, which
		    						// fillQuoteRows shows in its last column.
		    						tmp.setIndustry(dateStr);
			    			}

	    					// The next-year EPS and forward P/E overwrite eps and peValue, the
	    					// same slots fetchQuotes fills with trailing values, so whichever call
	    					// runs later wins.
	    					if("EPS Est Next Year".equals(attrName))
	    					{
					        	tmp.setEps(QuoteUtils.parseDoubleSafe(value));
			    			}

	    					if("Forward P/E".equals(attrName))
	    					{
					        	tmp.setPeValue(QuoteUtils.parseDoubleSafe(value));
			    			}
	    					
	    					if("Forward Annual Div Rate".equals(attrName))
	    					{
					        	tmp.setDividend(QuoteUtils.parseDoubleSafe(value));
			    			}
	    					
	    					// Yield text such as 2.15% loses its percent sign, so yield holds
	    					// percent units, like the scaled value in fetchQuotes.
	    					if("Forward Annual Div Yield".equals(attrName))
	    					{
	    						value = value.replace("%", "");
					        	tmp.setYield(QuoteUtils.parseDoubleSafe(value));
			    			}
	    					if("Div Payment Date".equals(attrName))
	    					{
			        			value = value.equals("-") ? "N/A" : value;
					        	String dateStr = ThemeHelper.reformatDate("MMM dd, yyyy", "yyyy-MM-dd", value);
		    				    // The payment date goes into sectorCode, which fetchQuotes also
		    				    // uses for dividendDate.
		    				    tmp.setSectorCode(dateStr);
			    			}
		        		}
        			}
        		}
        	}
        }
        catch(Exception ex) 
        {
			ex.printStackTrace();
        }
    }

	/**
	 * Returns a flat map of display strings for one symbol from the price, summaryDetail and
	 * financialData modules of quoteSummary, mostly the fmt text of each {raw, fmt} value. Alias
	 * keys such as price, priceChange, afterHoursPrice and isAfterHours are added at the end. When
	 * the request fails before anything is stored, the map is empty and the HTML scrape of the
	 * quote page is returned instead.
	 */
	public static Map<String, String> fetchQuoteSummary(String symbol)
	{
		String urlStr = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/" + "IBM" + "?modules=price,summaryDetail,financialData";
		// The symbol is substituted into the URL template in place of the placeholder.
		urlStr = urlStr.replaceAll("IBM", symbol);
		
		Map<String, String> resultMap = new HashMap<String,  String>();
		try
		{
			String json = HttpHelper.fetchUrl(urlStr, HttpHelper.cookie, HttpHelper.crumb);
			// symbol is put only after the request returns. A failed request therefore leaves the
			// map empty and triggers the scrape fallback below, while a later parsing failure
			// keeps the partial map.
			resultMap.put("symbol", symbol);

			JSONObject rootObject = new JSONObject(json);
			JSONObject quoteSummaryObject = rootObject.getJSONObject("quoteSummary");
			JSONArray resultArray = quoteSummaryObject.getJSONArray("result");
			JSONObject resultObj = resultArray.getJSONObject(0);
			
			JSONObject priceObj = resultObj.getJSONObject("price");
			Iterator<?> priceIter = priceObj.keys();
			// Keys are visited in the object's own order, and each is handled in its own try
			// block, so one bad value loses only that key.
			while(priceIter.hasNext())
			{
				try
				{
					String key = (String) priceIter.next();
					
					if("exchange".equalsIgnoreCase(key))
					{
						resultMap.put("exchange", QuoteUtils.normalizeValue(priceObj.getString("exchange")));
					}
					
					if("shortName".equalsIgnoreCase(key))
					{
						resultMap.put("name", QuoteUtils.cleanString(priceObj.getString(key)).replaceAll(",", ""));
					}
					
					if("regularMarketPreviousClose".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(priceObj.getJSONObject(key), "fmt"));
					}
					
					if("regularMarketOpen".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(priceObj.getJSONObject(key), "fmt"));
					}
					
					if("regularMarketPrice".equalsIgnoreCase(key))
					{
						resultMap.put("regularMarketPrice", getFormattedField(priceObj.getJSONObject(key), "fmt"));
					}
					
					if("regularMarketChange".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(priceObj.getJSONObject(key), "fmt"));
					}
					
					if("regularMarketChangePercent".equalsIgnoreCase(key))
					{
						// Percent values are read from raw and multiplied by 100 before
						// formatCurrencyValue, so a raw 0.0123 becomes 1.23.
						resultMap.put(key, QuoteUtils.formatCurrencyValue(getRawDouble(priceObj.getJSONObject(key), "raw") * 100));
					}
					
					if("regularMarketDayLow".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(priceObj.getJSONObject(key), "fmt"));
					}

					if("regularMarketDayHigh".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(priceObj.getJSONObject(key), "fmt"));
					}
					
					if("regularMarketVolume".equalsIgnoreCase(key))
					{
						// Volumes take the raw text instead of fmt.
						resultMap.put(key, getFormattedField(priceObj.getJSONObject(key), "raw"));
					}

					if("averageDailyVolume3Month".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(priceObj.getJSONObject(key), "raw"));
					}

					// The time zone is fixed to New York for every quote from this endpoint, and
					// regularMarketTime is rendered in that zone whatever the exchange.
					resultMap.put("tz", "America/New_York");
					if("regularMarketTime".equalsIgnoreCase(key))
					{
			        	// regularMarketTime is read as a plain number of epoch seconds. The cast
			        	// truncates it before the multiplication by 1000 that gives milliseconds.
			        	long epoch = (long) priceObj.getDouble(key) * 1000;

			        	String time = ThemeHelper.formatEpochDate(epoch, "hh:mm:ss a z", "America/New_York");
			        	resultMap.put("time", time);
						String timeDate = ThemeHelper.formatEpochDate(epoch, "yyyy-MM-dd", "America/New_York");
						resultMap.put("date", timeDate);
			        	
			        	resultMap.put("quoteTime", resultMap.get("time"));
					}

					// marketState chooses the extended session: PRE fills the extended keys from
					// pre-market values, POST or POSTPOST from post-market values, and any other
					// state marks Real-time.
					if("marketState".equalsIgnoreCase(key))
					{
						String postMarket = QuoteUtils.cleanString(priceObj.getString(key));
						if("PRE".equalsIgnoreCase(postMarket))
					    {
							resultMap.put("extendedType", "Pre Market");

							if(priceObj.has("preMarketPrice"))
							{
								resultMap.put("extendedPrice", getFormattedField(priceObj.getJSONObject("preMarketPrice"), "fmt"));
							}
							if(priceObj.has("preMarketChange"))
							{
								resultMap.put("extendedChange", getFormattedField(priceObj.getJSONObject("preMarketChange"), "fmt"));
							}
							if(priceObj.has("preMarketChangePercent"))
							{
								resultMap.put("extendedChangePercent", QuoteUtils.formatCurrencyValue(getRawDouble(priceObj.getJSONObject("preMarketChangePercent"), "raw") * 100));
							}
							if(priceObj.has("preMarketTime"))
							{
				 	        	long sessionPreEpoch = (long) priceObj.getDouble("preMarketTime") * 1000;
				 	        	
					        	String preTime = ThemeHelper.formatEpochDate(sessionPreEpoch, "hh:mm:ss a z", "America/New_York");
					        	
								resultMap.put("extendedTime", preTime);
								resultMap.put("afterHoursQuoteTime", resultMap.get("extendedTime"));
							}
					    }
						else if("POST".equalsIgnoreCase(postMarket) || "POSTPOST".equalsIgnoreCase(postMarket)) 
						{
							resultMap.put("extendedType", "After Hour");

							if(priceObj.has("postMarketPrice"))
							{
								resultMap.put("extendedPrice", getFormattedField(priceObj.getJSONObject("postMarketPrice"), "fmt"));
							}
							if(priceObj.has("postMarketChange"))
							{
								resultMap.put("extendedChange", getFormattedField(priceObj.getJSONObject("postMarketChange"), "fmt"));
							}
							if(priceObj.has("postMarketChangePercent"))
							{
								resultMap.put("extendedChangePercent", QuoteUtils.formatCurrencyValue(getRawDouble(priceObj.getJSONObject("postMarketChangePercent"), "raw") * 100));
							}
							if(priceObj.has("postMarketTime"))
							{
				 	        	long sessionPostEpoch = (long) priceObj.getDouble("postMarketTime") * 1000;
				 	        	
					        	String postTime = ThemeHelper.formatEpochDate(sessionPostEpoch, "hh:mm:ss a z", "America/New_York");
					        	
								resultMap.put("extendedTime", postTime);
								resultMap.put("afterHoursQuoteTime", resultMap.get("extendedTime"));
							}
						
						}
						else
						{
							resultMap.put("extendedType", "Real-time");
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			// financialData is optional, and only its mean target price is used.
			JSONObject financialDataObj = null;
			if(resultObj.has("financialData"))
			{
				financialDataObj = resultObj.getJSONObject("financialData");
				if(financialDataObj.has("targetMeanPrice"))
				{
					resultMap.put("targetMeanPrice", getFormattedField(financialDataObj.getJSONObject("targetMeanPrice"), "fmt"));
				}
			}
			
			// summaryDetail is required. getJSONObject throws when it is missing, which ends
			// parsing and keeps only the keys gathered so far.
			JSONObject summaryDetailObj = resultObj.getJSONObject("summaryDetail");
			if(summaryDetailObj.has("previousClose"))
			{
				resultMap.put("previousClose", getFormattedField(summaryDetailObj.getJSONObject("previousClose"), "fmt"));
			}
			if(summaryDetailObj.has("open"))
			{
				resultMap.put("open", getFormattedField(summaryDetailObj.getJSONObject("open"), "fmt"));
			}
			if(summaryDetailObj.has("dayHigh"))
			{
				resultMap.put("dayHigh", getFormattedField(summaryDetailObj.getJSONObject("dayHigh"), "fmt"));
			}
			if(summaryDetailObj.has("dayLow"))
			{
				resultMap.put("dayLow", getFormattedField(summaryDetailObj.getJSONObject("dayLow"), "fmt"));
			}
			if(summaryDetailObj.has("ask"))
			{
				resultMap.put("ask", getFormattedField(summaryDetailObj.getJSONObject("ask"), "fmt"));
			}
			if(summaryDetailObj.has("bid"))
			{
				resultMap.put("bid", getFormattedField(summaryDetailObj.getJSONObject("bid"), "fmt"));
			}
			if(summaryDetailObj.has("fiftyTwoWeekHigh"))
			{
				resultMap.put("fiftyTwoWeekHigh", getFormattedField(summaryDetailObj.getJSONObject("fiftyTwoWeekHigh"), "fmt"));
			}
			if(summaryDetailObj.has("fiftyTwoWeekLow"))
			{
				resultMap.put("fiftyTwoWeekLow", getFormattedField(summaryDetailObj.getJSONObject("fiftyTwoWeekLow"), "fmt"));
			}
			if(summaryDetailObj.has("fiftyDayAverage"))
			{
				resultMap.put("fiftyDayAverage", getFormattedField(summaryDetailObj.getJSONObject("fiftyDayAverage"), "fmt"));
			}
			if(summaryDetailObj.has("twoHundredDayAverage"))
			{
				resultMap.put("twoHundredDayAverage", getFormattedField(summaryDetailObj.getJSONObject("twoHundredDayAverage"), "fmt"));
			}
			if(summaryDetailObj.has("exDividendDate"))
			{
				resultMap.put("exDividendDate", getFormattedField(summaryDetailObj.getJSONObject("exDividendDate"), "fmt"));
			}
			if(summaryDetailObj.has("beta"))
			{
				resultMap.put("beta", getFormattedField(summaryDetailObj.getJSONObject("beta"), "fmt"));
			}
			if(summaryDetailObj.has("volume"))
			{
				resultMap.put("volume", getFormattedField(summaryDetailObj.getJSONObject("volume"), "raw"));
			}
			if(summaryDetailObj.has("averageVolume"))
			{
				resultMap.put("averageVolume", getFormattedField(summaryDetailObj.getJSONObject("averageVolume"), "raw"));
			}
			if(summaryDetailObj.has("trailingPE"))
			{
				resultMap.put("trailingPE", getFormattedField(summaryDetailObj.getJSONObject("trailingPE"), "fmt"));
			}
			
			// EPS is derived as price divided by trailing P/E when the P/E is positive, so price
			// 150 and P/E 25 give 6. Both inputs are the fmt strings stored above.
			if(QuoteUtils.parseDoubleSafe(resultMap.get("trailingPE")) > 0)
			{
				double eps = QuoteUtils.parseDoubleSafe(resultMap.get("regularMarketPrice")) / QuoteUtils.parseDoubleSafe(resultMap.get("trailingPE"));
				resultMap.put("eps", QuoteUtils.formatCurrencyValue(eps));
			}
			if(summaryDetailObj.has("dividendRate"))
			{
				resultMap.put("dividendRate", getFormattedField(summaryDetailObj.getJSONObject("dividendRate"), "fmt"));
			}
			if(summaryDetailObj.has("dividendYield"))
			{
				String dividendYield = getFormattedField(summaryDetailObj.getJSONObject("dividendYield"), "fmt");
				dividendYield = dividendYield.replace("%", "");
				resultMap.put("dividendYield", dividendYield);
			}
			if(summaryDetailObj.has("yield"))
			{
				// ETFs report their yield in a separate field
				if("ETF".equalsIgnoreCase(getFormattedField(priceObj, "quoteType")))
				{
					String dividendYield = getFormattedField(summaryDetailObj.getJSONObject("yield"), "fmt");
					dividendYield = dividendYield.replace("%", "");
					resultMap.put("dividendYield", dividendYield);

					// The dividend rate is derived as price × yield / 100, so price 400 with yield
					// 1.50 gives 6.
					double dividendRate = QuoteUtils.parseDoubleSafe(resultMap.get("regularMarketPrice"));
					dividendRate = dividendRate * QuoteUtils.parseDoubleSafe(dividendYield);
					dividendRate /= 100;

					resultMap.put("dividendRate", QuoteUtils.formatCurrencyValue(dividendRate));
				}
			}
			if(summaryDetailObj.has("marketCap"))
			{
				resultMap.put("marketCap", getFormattedField(summaryDetailObj.getJSONObject("marketCap"), "fmt"));
			}
			// Extended-session values are copied under the afterHours names whichever session they
			// came from, so a pre-market price also appears as afterHoursPrice.
			if(resultMap.get("extendedPrice") != null)
			{
				resultMap.put("afterHoursPrice", resultMap.get("extendedPrice"));
			}
			if(resultMap.get("extendedChange") != null)
			{
				resultMap.put("afterHoursPriceChange", resultMap.get("extendedChange"));
			}
			if(resultMap.get("extendedChangePercent") != null)
			{
				resultMap.put("afterHoursPriceChangePercent", resultMap.get("extendedChangePercent"));
			}

			// These are generic aliases for the regular-session values. The same block ends
			// scrapeQuoteHtml, so both sources offer the same keys.
			if(resultMap.get("regularMarketPrice") != null)
			{
				resultMap.put("price", resultMap.get("regularMarketPrice"));
			}
			if(resultMap.get("regularMarketChange") != null)
			{
				resultMap.put("priceChange", resultMap.get("regularMarketChange"));
			}
			if(resultMap.get("regularMarketChangePercent") != null)
			{
				resultMap.put("priceChangePercent", resultMap.get("regularMarketChangePercent"));
			}
			if("After Hour".equalsIgnoreCase(resultMap.get("extendedType")))
			{
				resultMap.put("isAfterHours", "true");
			}
			if("Pre Market".equalsIgnoreCase(resultMap.get("extendedType")))
			{
				resultMap.put("isPreMarket", "true");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		if(resultMap.size() == 0)
		{
			// The scrape starts from a new map, so nothing from the failed attempt is kept.
			resultMap = scrapeQuoteHtml(symbol);
		}
		
		return resultMap;
	}
	
	/**
	 * Builds the same kind of map as fetchQuoteSummary by scraping the single-symbol quote page.
	 * fin-streamer elements give the live and extended-session values, the market notice gives the
	 * time, and the quote-summary table cells give the remaining fields through their data-test
	 * attribute. tz is set to New York before anything else, so even a failed scrape returns a
	 * one-entry map.
	 */
	public static Map<String, String> scrapeQuoteHtml(String symbol)
	{
		Map<String, String> resultMap = new HashMap<String,  String>();
		
		resultMap.put("tz", "America/New_York");
		
		try 
        {
        	// The symbol replaces both occurrences of the placeholder in the page address.
        	Document doc = Jsoup.connect("https://finance.yahoo.com/quote/IBM?p=IBM".replaceAll("IBM", symbol)).userAgent("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0").get();
        	Elements lis = doc.getElementsByTag("fin-streamer");
        	
        	for(Element li : lis) 
        	{
        		if(li == null)
        		{
        			continue;
        		}
        		
          		String value = li.text().trim();
        		String tSymbol = li.attr("data-symbol");

          		// Only elements whose data-symbol equals the requested symbol, ignoring case, are
          		// read.
          		if(tSymbol == null || !symbol.equalsIgnoreCase(li.attr("data-symbol")))
				{
					continue;
				}
          		
          		if("regularMarketPrice".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("regularMarketPrice", value);
          		}
          		if("regularMarketChange".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("regularMarketChange", value);
          		}
				if("regularMarketChangePercent".equalsIgnoreCase(li.attr("data-field")))
          		{
					resultMap.put("regularMarketChangePercent", value.replaceAll("[()]", "").replace("%", ""));
          		}
          		if("regularMarketTime".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("regularMarketTime", value);
          		}
          		
          		if("postMarketPrice".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("postMarketPrice", value);
          		}
          		if("postMarketChange".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("postMarketChange", value);
          		}
				if("postMarketChangePercent".equalsIgnoreCase(li.attr("data-field")))
          		{
					resultMap.put("postMarketChangePercent", value.replaceAll("[()]", "").replace("%", ""));
          		}
          		if("postMarketTime".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("postMarketTime", value);
          		}

          		if("preMarketPrice".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("preMarketPrice", value);
          		}
          		if("preMarketChange".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("preMarketChange", value);
          		}
				if("preMarketChangePercent".equalsIgnoreCase(li.attr("data-field")))
          		{
					resultMap.put("preMarketChangePercent", value.replaceAll("[()]", "").replace("%", ""));
          		}
          		if("preMarketTime".equalsIgnoreCase(li.attr("data-field")))
          		{
          			resultMap.put("preMarketTime", value);
          		}
          		
          		// The whole notice text is kept in marketStatus. After upper-casing, the AS OF,
          		// MARKET OPEN. and AT CLOSE: phrases are removed for time and quoteTime, so As of
          		// 4:00PM EDT. Market open. leaves 4:00PM EDT.
          		Element elUp = doc.getElementById("quote-market-notice");
          		if(elUp != null)
          		{
          			String marketStatus = elUp.text().trim();
          			resultMap.put("marketStatus", marketStatus);
          			
         			marketStatus = marketStatus.toUpperCase().replace("AS OF", "");
         			marketStatus = marketStatus.toUpperCase().replace("MARKET OPEN.", "");
         			marketStatus = marketStatus.toUpperCase().replace("AT CLOSE:", "");
         			resultMap.put("time", marketStatus.trim());
					resultMap.put("quoteTime", marketStatus.trim());
          		}
          		
        		// Pre-market values take precedence over post-market ones when both were scraped,
        		// and a non-empty price decides which session is used.
        		if(resultMap.get("preMarketPrice") != null && !"".equalsIgnoreCase(resultMap.get("preMarketPrice")))
        		{
        			resultMap.put("extendedType", "Pre Market");
        			resultMap.put("extendedPrice", resultMap.get("preMarketPrice"));
        			resultMap.put("extendedChange", resultMap.get("preMarketChange"));
        			resultMap.put("extendedChangePercent", resultMap.get("preMarketChangePercent"));
        			resultMap.put("extendedTime", resultMap.get("preMarketTime"));

					resultMap.put("afterHoursQuoteTime", resultMap.get("extendedTime"));
        		}
        		else if(resultMap.get("postMarketPrice") != null && !"".equalsIgnoreCase(resultMap.get("postMarketPrice")))
        		{
        			resultMap.put("extendedType", "After Hour");
        			resultMap.put("extendedPrice", resultMap.get("postMarketPrice"));
        			resultMap.put("extendedChange", resultMap.get("postMarketChange"));
        			resultMap.put("extendedChangePercent", resultMap.get("postMarketChangePercent"));
        			resultMap.put("extendedTime", resultMap.get("postMarketTime"));

					resultMap.put("afterHoursQuoteTime", resultMap.get("extendedTime"));
        		}
        		else
        		{
        			resultMap.put("extendedType", "Real-time");
        		}
        	}
        	
        	// Summary rows without td cells are skipped, and empty cells are ignored.
        	Elements tables = doc.getElementById("quote-summary").getElementsByTag("table");
        	for(Element table : tables) 
        	{
        		if(table == null)
        		{
        			continue;
        		}
        		
        		Elements rows = table.getElementsByTag("tr");
        		for(Element row : rows)
        		{
            		Elements cellsContainer = row.getElementsByTag("td");
            		if(cellsContainer.size() == 0)
            		{
            			continue;
            		}

            		for(Element cell : cellsContainer)
            		{
            			if(!"".equals(cell.text()))
            			{
                			String value = cell.text().trim();

    	        			if("PREV_CLOSE-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("previousClose", value);
	        					resultMap.put("regularMarketPreviousClose", value);
	        		   		}
    	        			
    	        			if("OPEN-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("open", value);
	        					resultMap.put("regularMarketOpen", value);
	        		   		}

    	        			if("BID-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("bid", value);
	        		   		}

    	        			if("ASK-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("ask", value);
	        		   		}
    	        			
    	        			if("DAYS_RANGE-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
    	        				// Ranges are split on the dash, so 140.10 - 145.20 gives dayLow
    	        				// 140.10 and dayHigh 145.20, and the whole text is kept in
    	        				// dayRange.
    	        				String[] arr = value.split("-");
    	        				if(arr.length > 0)
    	        				{
	        					resultMap.put("dayLow", arr[0].trim());
    	        				}
    	        				if(arr.length > 1)
    	        				{
	        					resultMap.put("dayHigh", arr[1].trim());
    	        				}
	        					resultMap.put("dayRange", value);
	        		   		}
    	        			
    	        			if("FIFTY_TWO_WK_RANGE-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
    	        				String[] arr = value.split("-");
    	        				
    	        				if(arr.length > 0)
    	        				{
    	        					resultMap.put("fiftyTwoWeekLow", arr[0].trim()); 
    	        				}
    	        				if(arr.length > 1)
    	        				{
    	        					resultMap.put("fiftyTwoWeekHigh", arr[1].trim()); 
    	        				}
    	        				resultMap.put("wk52Range", value);
	        		   		}
    	        			
    	        			if("TD_VOLUME-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("volume", value);
	        		   		}
    	        			
    	        			if("AVERAGE_VOLUME_3MONTH-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("averageVolume", value);
	        		   		}
    	        			
    	        			if("MARKET_CAP-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("marketCap", value);
	        		   		}
    	        			
    	        			if("BETA_5Y-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("beta", value);
	        		   		}
    	        			
    	        			if("PE_RATIO-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("trailingPE", value);
	        		   		}

    	        			if("EPS_RATIO-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("eps", value);
	        		   		}

    	        			if("EARNINGS_DATE-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("earningsDate", value);
	        		   		}
    	        			
    	        			if("DIVIDEND_AND_YIELD-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
    	        				// Text such as 6.64 (4.20%) is split on the opening parenthesis
    	        				// into dividendRate 6.64 and dividendYield 4.20.
    	        				String[] arr = value.split("\\(");

    	        				if(arr.length > 0)
    	        				{
	        					resultMap.put("dividendRate", arr[0].trim());
    	        				}
    	        				if(arr.length > 1)
    	        				{
	        					resultMap.put("dividendYield", arr[1].trim().replace(")", "").replace("%", ""));
    	        				}
    	        				
	        					resultMap.put("dividendAndYield", value);
	        		   		}
    	        			
    	        			if("EX_DIVIDEND_DATE-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("exDividendDate", value);
	        		   		}
    	        			
    	        			if("ONE_YEAR_TARGET_PRICE-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("targetMeanPrice", value);
	        		   		}
    	        			
    	        			if("EXPENSE_RATIO-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("expenseRatio", value);
	        		   		}
    	        			
    	        			if("FUND_INCEPTION_DATE-value".equalsIgnoreCase(cell.attr("data-test")))
    	        			{
	        					resultMap.put("fundInceptionDate", value);
	        		   		}
            			}
            		}
        		}
        	}
        	
        	// These are the same alias keys that end fetchQuoteSummary.
        	if(resultMap.get("extendedPrice") != null)
			{
				resultMap.put("afterHoursPrice", resultMap.get("extendedPrice"));
			}
			if(resultMap.get("extendedChange") != null)
			{
				resultMap.put("afterHoursPriceChange", resultMap.get("extendedChange"));
			}
			if(resultMap.get("extendedChangePercent") != null)
			{
				resultMap.put("afterHoursPriceChangePercent", resultMap.get("extendedChangePercent"));
			}

			if(resultMap.get("regularMarketPrice") != null)
			{
				resultMap.put("price", resultMap.get("regularMarketPrice"));
			}
			if(resultMap.get("regularMarketChange") != null)
			{
				resultMap.put("priceChange", resultMap.get("regularMarketChange"));
			}
			if(resultMap.get("regularMarketChangePercent") != null)
			{
				resultMap.put("priceChangePercent", resultMap.get("regularMarketChangePercent"));
			}
			if("After Hour".equalsIgnoreCase(resultMap.get("extendedType")))
			{
				resultMap.put("isAfterHours", "true");
			}
			if("Pre Market".equalsIgnoreCase(resultMap.get("extendedType")))
			{
				resultMap.put("isPreMarket", "true");
			}
        	
        }
        catch(Exception ex) 
        {
			ex.printStackTrace();
        }
		
		return resultMap;
	}

	/**
	 * Returns dividend fields for one symbol as fmt strings, from the summaryDetail and
	 * calendarEvents modules of quoteSummary. An empty result list returns an empty map early.
	 * Otherwise, after parsing, dividendYield falls back to yield when it is missing or empty,
	 * which puts a null value under dividendYield when neither exists.
	 */
	public static Map<String, String> fetchDividendInfo(String tsSym)
	{
		String urlStr = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/" + "IBM" + "?modules=summaryDetail,calendarEvents";
		urlStr = urlStr.replace("IBM", tsSym);
		
		Map<String, String> resultMap = new HashMap<String,  String>();

		try
		{
			String json = HttpHelper.fetchUrl(urlStr, HttpHelper.cookie, HttpHelper.crumb);
			
			JSONObject rootObject = new JSONObject(json);
			JSONObject quoteSummaryObject = rootObject.getJSONObject("quoteSummary");
			JSONArray resultArray = quoteSummaryObject.getJSONArray("result");
			
			// getJSONArray throws rather than returning null for a missing array, so the
			// zero-length check is the case that returns early here.
			if(resultArray == null || resultArray.length() == 0)
			{
				return resultMap;
			}
			
			JSONObject resultObj = resultArray.getJSONObject(0);
			JSONObject summaryDetailObj = resultObj.getJSONObject("summaryDetail");
			
			Iterator<?> summaryDetailIter = summaryDetailObj.keys();
			
			while(summaryDetailIter.hasNext())
			{
				try
				{
					String key = (String) summaryDetailIter.next();
					
					if("dividendRate".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(summaryDetailObj.getJSONObject(key), "fmt"));
					}
					if("dividendYield".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(summaryDetailObj.getJSONObject(key), "fmt"));
					}
					if("yield".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(summaryDetailObj.getJSONObject(key), "fmt"));
					}
					if("exDividendDate".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(summaryDetailObj.getJSONObject(key), "fmt"));
					}
					if("fiveYearAvgDividendYield".equalsIgnoreCase(key))
					{
						String fiveYearAvgDividendYield = getFormattedField(summaryDetailObj.getJSONObject(key), "fmt");
						// A percent sign is appended to the five-year average unless it is empty,
						// so 3.5 becomes 3.5%.
						if(fiveYearAvgDividendYield != null && !"".equals(fiveYearAvgDividendYield))
						{
							fiveYearAvgDividendYield += "%";
						}
						resultMap.put(key, fiveYearAvgDividendYield);
					}
					
					if("trailingAnnualDividendRate".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(summaryDetailObj.getJSONObject(key), "fmt"));
					}
					if("trailingAnnualDividendYield".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(summaryDetailObj.getJSONObject(key), "fmt"));
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			// calendarEvents is required. If it is missing, the exception ends parsing and only
			// the summary fields are returned.
			JSONObject calendarEventsObj = resultObj.getJSONObject("calendarEvents");
			Iterator<?> calendarEventsIter = calendarEventsObj.keys();
			
			while(calendarEventsIter.hasNext())
			{
				try
				{
					String key = (String) calendarEventsIter.next();
					
					if("dividendDate".equalsIgnoreCase(key))
					{
						resultMap.put(key, getFormattedField(calendarEventsObj.getJSONObject(key), "fmt"));
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// This runs even after a failure, so the fallback also applies to a partial map.
		if(resultMap.get("dividendYield") == null || "".equals(resultMap.get("dividendYield")))
		{
			resultMap.put("dividendYield", resultMap.get("yield"));
		}
				
		return resultMap;
	}
	
	/**
	 * Downloads urlStr and returns the body as text, or an empty string on any failure. The thread
	 * policy is first set to permit everything, so StrictMode does not flag the network call on
	 * the calling thread. Only the connection phase is bounded by timeout, in milliseconds;
	 * reading uses the connection's default.
	 */
	public static String downloadText(String urlStr, int timeout)
	{
		 String resultTxt = "";
		 InputStream is = null;
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		try
		{
			URL url = new URL(urlStr);

		    URLConnection ucon = url.openConnection();
			ucon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
			ucon.setConnectTimeout(timeout);

		    is = ucon.getInputStream();
		    BufferedInputStream bis = new BufferedInputStream(is);

		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // Reads in 1024-byte chunks until read returns -1 at the end of the stream.
		    byte[] byteChunk = new byte[1024];
		    int n;

		    while ( (n = bis.read(byteChunk, 0, byteChunk.length)) != -1 )
		    {
		      baos.write(byteChunk, 0, n);
		    }
		    // The bytes are decoded with the platform default charset.
		    resultTxt = new String(baos.toByteArray());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// The input stream is closed even after a failure, and errors on closing are only
			// printed.
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return resultTxt;
	}
	
	/**
	 * Returns rows with the latest daily close for each comma-separated fund symbol, taken from
	 * the chart endpoint, which compares the listed symbols against a fixed base chart over 5
	 * daily points. Rows come back in the caller's symbol order, leaving out symbols the response
	 * lacks. An error object in the response, a result count other than one, or null comparisons
	 * return null, while other failures outside the per-fund loop return an empty list.
	 */
	public static List<String[]> fetchMutualFundHistory(String symbolsStr)
	{
		ArrayList<String> symbolList = QuoteUtils.splitToList(symbolsStr);
		String urlStr = "https://query1.finance.yahoo.com/v7/finance/chart/AAPL?comparisons=" + symbolsStr + "&range=5d&interval=1d&indicators=quote&includeTimestamps=true";
		
		List<String[]> fundList = new ArrayList<String[]>();
		
		Map<String, String[]> fundMap = new HashMap<String, String[]>();
		
		try
		{
		    String str = downloadText (urlStr, 30000);

            JSONObject mv = new JSONObject(str);
            // A successful response carries a JSON null error, whose toString is the text null;
            // anything else counts as an error.
            if(!mv.getJSONObject("chart").get("error").toString().equals("null"))
            {
                return null;
            }
            else
		    {
            	JSONArray results = mv.getJSONObject("chart").getJSONArray("result");
    	
		    	if(results == null || results.length() != 1)
    	    	{
    	    		return null;
    	    	}
    	    	else
		    	{
    	    		JSONObject quotesArrObj = results.getJSONObject(0);
    	    		String tz = ThemeHelper.getJsonString(quotesArrObj.getJSONObject("meta"), "exchangeTimezoneName");

    	    		JSONArray timeStamps = quotesArrObj.getJSONArray("timestamp"); //epoch seconds
    	    		JSONArray comparisons = quotesArrObj.getJSONArray("comparisons");
    	    		
    	    		if(comparisons == null)
    	    		{
    	    			return null;
    	    		}
    	    		for(int i = 0; i < comparisons.length(); i++)
		    		{
		    			try
			    		{
		    				String[] quoteTmp = new String[8];
		    				JSONObject compChildObj = comparisons.getJSONObject(i);
		    				JSONArray closeArr = compChildObj.getJSONArray("close");
			    			
		    				if(closeArr == null || closeArr.length() == 0)
		    				{
		    					continue;
		    				}
		    				
	        				double close = 0;
	        				double prevClose = 0;
	        				long dateEpoch = -1;
	        				
			    			// Walks the closes in order, skipping nulls and keeping the last two
			    			// usable values. For closes 10.00, null, 10.50, it ends with prevClose
			    			// 10.00 and close 10.50, so the change is 0.50 and the percentage 5.
			    			for(int j = 0; j < closeArr.length(); j++)
			    			{
		    					if(closeArr.getString(j) == null || "null".equalsIgnoreCase(closeArr.getString(j)))
		    					{
		    						continue;
		    					}

		    					// a non-positive close repeats the previous one
		    					double val = QuoteUtils.parseDoubleSafe(closeArr.getString(j));
		    					if(!(val > 0))
		    					{
		    						val = close;
		    					}
		    					
		    					// The timestamp is taken at the same index as the close, so the
		    					// date shown is that of the last non-null close.
		    					dateEpoch = Long.valueOf(timeStamps.getString(j));
		    					prevClose = close;
		    					close = val;
			    			}
			    			
				    		String symbol = compChildObj.getString("symbol");
				    		double change = close - prevClose;
				    		// With only one usable close, prevClose stays 0, so change and
				    		// percentage are both reported as 0 rather than the full close.
				    		if(prevClose == 0) 
				    		{
				    			change = 0;
				    		}
				    		double percentage = 0;
				    		if(prevClose != 0) 
				    		{
				    			percentage = change * 100 / prevClose;
				    		}
				    		quoteTmp[0] = symbol;
				    		// Slot 1, the name, is the symbol itself, and slot 7 marks every row
				    		// as MUTUALFUND for formatMutualFunds.
				    		quoteTmp[1] = symbol;
				    		quoteTmp[2] = QuoteUtils.formatCurrencyValue(close);
				    		quoteTmp[3] = QuoteUtils.formatCurrencyValue(change);
				    		quoteTmp[4] = QuoteUtils.formatCurrencyValue(percentage);
				    		
			    			// Date and time are rendered in the exchange zone read from the
			    			// chart's meta block.
			    			String dateStr = ThemeHelper.formatEpochDate(dateEpoch * 1000, "MM/dd/yyyy", tz);
				    		quoteTmp[5] = dateStr;
				    		String timeStr = ThemeHelper.formatEpochDate(dateEpoch * 1000, "hh:mm a z", tz);
				    		quoteTmp[6] = timeStr;
				    		
				    		quoteTmp[7] = "MUTUALFUND";
				    		
				    		fundMap.put(symbol, quoteTmp);
			    		}
		    			catch(Exception ex)
		    			{
		    				ex.printStackTrace();
		    			}
		    		}
            	}
            }

            for(int i = 0; i < symbolList.size(); i++)
    	    {
            	if(fundMap.get(symbolList.get(i)) != null)
            	{
            		fundList.add(fundMap.get(symbolList.get(i)));
            	}
    	    }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return fundList;
	}

	/**
	 * Returns the field's text passed through QuoteUtils.cleanString. It returns an empty string
	 * when the field is missing, JSON null, the literal text null, or unreadable, so callers test
	 * for empty rather than null.
	 */
	public static String getFormattedField(JSONObject object, String field) {
		String object2 = "";
		try {
			if (object.isNull(field)) {
				return "";
			}
			object2 = QuoteUtils.cleanString(
					object.getString(field)
					);
			
			if ("null".equalsIgnoreCase(object2)) {
				return "";
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	
		return object2;
	}

	/**
	 * Returns the field as a double, or 0 when it is missing, JSON null or not numeric, so a
	 * missing percent reads as 0.
	 */
	public static double getRawDouble(JSONObject object, String field) {
		double rawData = 0;
		try {
			if (object.isNull(field)) {
				return rawData;
			}
	
			rawData = object.getDouble(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return rawData;
	}

	/**
	 * Copies every field of a Yahoo JSON object into map: a {raw, fmt} value gives its fmt text, a
	 * plain value its text, and arrays are skipped. A null object adds nothing.
	 */
	public static void putFormattedFields(JSONObject object, Map<String, String> map)
	{
		if(object == null)
		{
			return;
		}
		
		Iterator<?> keys = object.keys();
		while(keys.hasNext())
		{
			String key = (String) keys.next();
			Object value = object.opt(key);
			
			if(value instanceof JSONObject)
			{
				map.put(key, getFormattedField((JSONObject) value, "fmt"));
			}
			else if(!(value instanceof JSONArray))
			{
				// A plain value is read through getFormattedField on the parent object, so a JSON
				// null becomes an empty string.
				map.put(key, getFormattedField(object, key));
			}
		}
	}
	
	/**
	 * Adds one row per object of array, in array order, each filled by putFormattedFields. A null
	 * array adds nothing.
	 */
	public static void addFormattedRows(JSONArray array, List<HashMap<String, String>> rows)
	{
		if(array == null)
		{
			return;
		}
		
		for(int i = 0; i < array.length(); i++)
		{
			HashMap<String, String> row = new HashMap<String, String>();
			// optJSONObject gives null for an entry that is not an object, and putFormattedFields
			// then adds nothing. Such an entry still produces an empty row, which keeps positions
			// aligned with the array.
			putFormattedFields(array.optJSONObject(i), row);
			rows.add(row);
		}
	}
	
	/**
	 * The symbols MarketOverview shows, one entry per tab title in the form 'Tab:SYM,SYM,...'.
	 */
	public static final String[] marketOverviewSymbols = {
			"US:^GSPC,^DJI,^IXIC,^NYA,^RUT,^VIX",
			"Asia:^N225,^HSI,000001.SS,^STI,^KS11,^TWII,^BSESN,^AXJO",
			"Europe:^FTSE,^GDAXI,^FCHI,^STOXX50E,^AEX,^IBEX,FTSEMIB.MI,^SSMI",
			"America:^GSPTSE,^BVSP,^MXX,^MERV",
			"Rates:^IRX,^FVX,^TNX,^TYX",
			"Commodities:CL=F,BZ=F,NG=F,GC=F,SI=F,HG=F,ZC=F,ZS=F,ZW=F",
			"Currencies:EURUSD=X,JPY=X,GBPUSD=X,AUDUSD=X,CAD=X,CHF=X,CNY=X",
			"Cryptocurrencies:BTC-USD,ETH-USD,USDT-USD,BNB-USD,SOL-USD,XRP-USD,ADA-USD,DOGE-USD" };
	
	/**
	 * Fills rows and symbols, in the same order, with the quotes of the marketOverviewSymbols
	 * entry named tag. Each row holds the quote's fields (formatted values), plus the change as
	 * "change (percent)" under changeDown when negative, else with a "+" under changeUp. Both
	 * lists are replaced only when quotes arrived, so a failed refresh keeps the rows shown.
	 */
	public static void loadMarketOverview(String tag, List<Map<String, String>> rows, List<String> symbols)
	{
		// The tag is looked up in the map QuoteUtils.splitToMap builds from the entries with a
		// colon separator. A tag with no entry returns at once and leaves both lists as they were.
		String symbolsStr = QuoteUtils.splitToMap(marketOverviewSymbols, ":").get(tag);
		
		if(symbolsStr == null)
		{
			return;
		}
		
		List<Map<String, String>> newRows = new ArrayList<Map<String, String>>();
		List<String> newSymbols = new ArrayList<String>();
		
		// formatted=true is requested so that numeric fields come as {raw, fmt} objects, which
		// putFormattedFields reduces to their fmt text.
		String urlStr = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&symbols=" + symbolsStr;
		
		try
		{
			String json = HttpHelper.fetchUrl(urlStr, HttpHelper.cookie, HttpHelper.crumb);
			
			JSONArray resultArray = new JSONObject(json).getJSONObject("quoteResponse").getJSONArray("result");
			
			for(int i = 0; i < resultArray.length(); i++)
			{
				Map<String, String> row = new HashMap<String, String>();
				putFormattedFields(resultArray.getJSONObject(i), row);
				
				// The label is chosen by a leading minus in the text. -1.20 and -0.85% give
				// changeDown -1.20 (-0.85%), while 2.10 and 0.40% give changeUp +2.10 (0.40%).
				String change = row.get("regularMarketChange") + " (" + row.get("regularMarketChangePercent") + ")";
				if(change.startsWith("-"))
				{
					row.put("changeDown", change);
				}
				else
				{
					row.put("changeUp", "+" + change);
				}
				
				newRows.add(row);
				newSymbols.add(row.get("symbol"));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		if(newRows.size() > 0)
		{
			rows.clear();
			rows.addAll(newRows);
			symbols.clear();
			symbols.addAll(newSymbols);
		}
	}
	
	/**
	 * Reads the all-sectors endpoint: one row per entry of the sector list (data.sectors, or its
	 * "list" when that is an object), in response order, "All Sectors" first. summary, when given,
	 * receives the fields of data.overview and data.performance.
	 */
	public static void loadSectors(String url, List<HashMap<String, String>> rows, Map<String, String> summary)
	{
		loadDomainList(url, "sectors", rows, summary);
	}
	
	/**
	 * Reads one sector: one row per entry of data.industries (name, key, symbol, marketWeight,
	 * regMarketChangePercent, ytdReturn), "All Industries" first. summary, when given, receives the
	 * fields of data.overview and data.performance.
	 */
	public static void loadSectorDetails(String url, List<HashMap<String, String>> rows, Map<String, String> summary)
	{
		loadDomainList(url, "industries", rows, summary);
	}
	
	/**
	 * Shared reader for both endpoints. summary is filled before the list is read, so it can be
	 * filled even when the list part fails. Rows are appended to the caller's list rather than
	 * replacing what it already holds.
	 */
	private static void loadDomainList(String url, String listKey, List<HashMap<String, String>> rows, Map<String, String> summary)
	{
		try
		{
			String json = HttpHelper.fetchUrl(url, HttpHelper.cookie, HttpHelper.crumb);
			
			JSONObject rootObject = new JSONObject(json);
			// The payload may sit under data or at the top level, and both are accepted.
			JSONObject data = rootObject.has("data") ? rootObject.getJSONObject("data") : rootObject;
			
			if(summary != null)
			{
				putFormattedFields(data.optJSONObject("overview"), summary);
				putFormattedFields(data.optJSONObject("performance"), summary);
			}
			
			Object list = data.get(listKey);
			// The list key may hold the array directly or an object whose list field holds it. Any
			// other shape throws and adds no rows.
			addFormattedRows(list instanceof JSONArray ? (JSONArray) list : ((JSONObject) list).getJSONArray("list"), rows);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
