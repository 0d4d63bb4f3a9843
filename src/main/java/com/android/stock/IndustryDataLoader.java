package com.android.stock;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndustryDataLoader
{
	/**
	 * The fund columns of the ETF tables (ETFCategories.buildTable), which read and sort them.
	 */
	static final String[] fundKeys = { "totalAssets", "totalAssetsRaw", "regularMarketPrice", "regularMarketChangePercent",
			"fiveDaysReturn", "oneMonthReturn", "threeMonthReturn", "sixMonthReturn", "ytdReturnPct",
			"oneYearTotalReturn", "threeYearTotalReturn", "fiveYearTotalReturn", "tenYearTotalReturn" };
	
	/**
	 * Reads one industry from Yahoo's industries endpoint. summary receives the fields of
	 * data.overview (marketCap, marketWeight, ...) and data.performance (regMarketChangePercent,
	 * ytdChangePercent, oneYearChangePercent, threeYearChangePercent, fiveYearChangePercent).
	 * The three lists get one row per company of data.topCompanies, data.topPerformingCompanies and
	 * data.topGrowthCompanies (symbol, name, lastPrice, ytdReturn, marketWeight, targetPrice,
	 * growthEstimate, ...). Values are Yahoo's formatted texts.
	 */
	public static void load(String url, Map<String, String> summary, List<HashMap<String, String>> largest, List<HashMap<String, String>> top, List<HashMap<String, String>> growth)
	{
		try
		{
			String json = HttpHelper.fetchUrl(url, HttpHelper.cookie, HttpHelper.crumb);
			
			JSONObject data = new JSONObject(json).getJSONObject("data");
			
			YahooQuoteFetcher.putFormattedFields(data.optJSONObject("overview"), summary);
			YahooQuoteFetcher.putFormattedFields(data.optJSONObject("performance"), summary);
			
			YahooQuoteFetcher.addFormattedRows(data.optJSONArray("topCompanies"), largest);
			YahooQuoteFetcher.addFormattedRows(data.optJSONArray("topPerformingCompanies"), top);
			YahooQuoteFetcher.addFormattedRows(data.optJSONArray("topGrowthCompanies"), growth);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Puts one map per fund of the comma-separated symbols into quotes, keyed by symbol, from one
	 * quoteSummary request per symbol: the fields of price (regularMarketPrice,
	 * regularMarketChangePercent, ...) and of quoteUnadjustedPerformanceOverview.performanceOverview
	 * (fiveDaysReturn, oneMonthReturn, threeMonthReturn, sixMonthReturn, ytdReturnPct,
	 * oneYearTotalReturn, threeYearTotalReturn, fiveYearTotalReturn, tenYearTotalReturn), plus
	 * summaryDetail.totalAssets as totalAssets (formatted) and totalAssetsRaw (raw). Every key of
	 * fundKeys is present, "" when the response lacks it. A symbol whose response cannot be read is
	 * left out. A non-null context first refreshes the Yahoo cookie and crumb.
	 */
	public static void loadQuotes(String symbols, Context context, Map<String, HashMap<String, String>> quotes)
	{
		HttpHelper.refreshCookieAndCrumb(context, false);
		
		List<String> symbolList = QuoteUtils.splitToList(symbols);
		
		for(int i = 0; i < symbolList.size(); i++)
		{
			String symbol = symbolList.get(i);
			
			try
			{
				String urlStr = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/" + symbol + "?modules=price,summaryDetail,quoteUnadjustedPerformanceOverview";
				String json = HttpHelper.fetchUrl(urlStr, HttpHelper.cookie, HttpHelper.crumb);
				
				JSONObject resultObj = new JSONObject(json).getJSONObject("quoteSummary").getJSONArray("result").getJSONObject(0);
				
				HashMap<String, String> quote = new HashMap<String, String>();
				for(int j = 0; j < fundKeys.length; j++)
				{
					quote.put(fundKeys[j], "");
				}
				YahooQuoteFetcher.putFormattedFields(resultObj.optJSONObject("price"), quote);
				
				JSONObject performanceObj = resultObj.optJSONObject("quoteUnadjustedPerformanceOverview");
				if(performanceObj != null)
				{
					YahooQuoteFetcher.putFormattedFields(performanceObj.optJSONObject("performanceOverview"), quote);
				}
				
				JSONObject summaryDetailObj = resultObj.optJSONObject("summaryDetail");
				if(summaryDetailObj != null && summaryDetailObj.optJSONObject("totalAssets") != null)
				{
					quote.put("totalAssets", YahooQuoteFetcher.getFormattedField(summaryDetailObj.getJSONObject("totalAssets"), "fmt"));
					quote.put("totalAssetsRaw", YahooQuoteFetcher.getFormattedField(summaryDetailObj.getJSONObject("totalAssets"), "raw"));
				}
				
				quote.put("symbol", symbol);
				quotes.put(symbol, quote);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
