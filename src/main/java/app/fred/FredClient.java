/*
 * Fetches FRED web-service JSON from a URL and flattens the array it holds (release dates,
 * observations, series, releases, sources, categories or tags) into lists of string maps ready for
 * display. Every list method takes the same path: fetchUrl reads the body, a null or empty body
 * yields an empty list, the named top-level array is walked entry by entry, and a JSONException is
 * printed and ends parsing with whatever rows were built so far. getStringOrEmpty and
 * getOptionalString absorb absent fields, while getUsSeriesIds and getWorldSeriesIds read ids from
 * FredCatalog instead of the network. No state is kept between calls.
 */
package app.fred;

import com.android.stock.QuoteUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FredClient {
	
	/**
	 * Each entry of "release_dates" becomes a map with id, name and date. Missing or null fields
	 * become "" through getStringOrEmpty, so every row has all three keys.
	 */
	public static List<Map<String, String>> getReleaseDates(String url) {
		String jsonStr = "";
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		try {
			jsonStr = fetchUrl(url);
			// A null body means fetchUrl failed. Both null and empty return the empty list before
			// JSONObject would throw on an empty string.
			if (jsonStr == null || "".equals(jsonStr)) {
				return returnList;
			}
			JSONObject jsonObj = new JSONObject(jsonStr);
		
			JSONArray jsonArray = jsonObj.getJSONArray("release_dates");
			for (int i = 0; i < jsonArray.length(); i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = (JSONObject)jsonArray.get(i);
				String id = getStringOrEmpty(obj,"release_id");
				String name = getStringOrEmpty(obj,"release_name");
				String date = getStringOrEmpty(obj,"date");
				map.put("id", id);
				map.put("name", name);
				map.put("date", date);
				
				returnList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

	/**
	 * Returns date/value pairs from "observations" in the order the response lists them. Entries
	 * whose value fails QuoteUtils.isNumeric are dropped, so the list can be shorter than the
	 * array. A missing "date" or "value" throws and ends the loop early.
	 */
	public static List<HashMap<String, String>> getObservations(String url) {
		String jsonStr = "";
		List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
		try {
			jsonStr = fetchUrl(url);
			if (jsonStr == null || "".equals(jsonStr)) {
	            return returnList;
			}
			JSONObject jsonObj = new JSONObject(jsonStr);
		
			JSONArray jsonArray = jsonObj.getJSONArray("observations");
		
			for (int i = 0; i < jsonArray.length(); i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = (JSONObject)jsonArray.get(i);
				String date = obj.getString("date");
				String value = obj.getString("value");
				if (QuoteUtils.isNumeric(value)) {
					// The value passes through float before string concatenation, so "100" is
					// stored as "100.0" and long decimals are rounded to float precision.
					map.put("value", ""+((float)QuoteUtils.parseDoubleSafe(value).doubleValue()));
					map.put("date", date);
					returnList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

	/**
	 * Twelve series fields are read with getString, so a series missing any of them throws, ends
	 * the loop and leaves only the earlier series in the list. Only "notes" is optional and
	 * defaults to "".
	 */
	public static List<Map<String, String>> getSeries(String url) {
		String jsonStr = "";
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		try {
			jsonStr = fetchUrl(url);
			if (jsonStr == null || "".equals(jsonStr)) {
           		return returnList;
			}
			JSONObject jsonObj = new JSONObject(jsonStr);
		
			JSONArray jsonArray = jsonObj.getJSONArray("seriess");
		
			for (int i = 0; i < jsonArray.length(); i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = (JSONObject)jsonArray.get(i);
				String id = obj.getString("id");
				String title = obj.getString("title");
				String observation_start = obj.getString("observation_start");
				String observation_end = obj.getString("observation_end");
				String frequency = obj.getString("frequency");
				String frequencyShort = obj.getString("frequency_short");
				String units = obj.getString("units");
				String unitsShort = obj.getString("units_short");
				String sa = obj.getString("seasonal_adjustment");
				String saShort = obj.getString("seasonal_adjustment_short");
				String lastUpdated = obj.getString("last_updated");
				String popularity = obj.getString("popularity");
				String notes = getOptionalString(obj,"notes");
				
				map.put("id", id);
				map.put("title", title);
				map.put("observation_start", observation_start);
				map.put("observation_end", observation_end);
				map.put("frequency", frequency);
				map.put("frequency_short", frequencyShort);
				map.put("units", units);
				map.put("units_short", unitsShort);
				map.put("seasonal_adjustment", sa);
				map.put("seasonal_adjustment_short", saShort);
				map.put("last_updated", lastUpdated);
				map.put("popularity", popularity);
				map.put("notes", notes);
				// "desc" is a ready-made summary line. For example, the short fields M, % and SA
				// with id UNRATE give "Series ID: UNRATE, Freq: M, Units: %, Seas Adj: SA".
				map.put("desc", "Series ID: " + map.get("id")
						+ ", Freq: " + map.get("frequency_short")
						+ ", Units: " + map.get("units_short")
						+ ", Seas Adj: " + map.get("seasonal_adjustment_short"));
				returnList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

	/** Returns US series IDs from the built-in catalog. */
	public static ArrayList<String> getUsSeriesIds() {
		ArrayList<String> returnList = new ArrayList<String>();
		for (int i = 0; i < FredCatalog.usSeriesLines.length; i++) {
			// Each catalog line is "title;id;units", so index 1 of the split is the series id. The
			// list keeps the order of usSeriesLines.
			String[] parts = FredCatalog.usSeriesLines[i].split(";");
			returnList.add(parts[1]);
		}
		return returnList;
	}

	/** Returns world series IDs from the built-in catalog. */
	public static ArrayList<String> getWorldSeriesIds() {
		ArrayList<String> returnList = new ArrayList<String>();
		for (int i = 0; i < FredCatalog.worldSeriesLines.length; i++) {
			// Same split as for the US lines. Spaces around a field are kept as written, so only
			// the id at index 1 is used here.
			String[] parts = FredCatalog.worldSeriesLines[i].split(";");
			returnList.add(parts[1]);
		}
		return returnList;
	}

	/**
	 * Flattens "releases" into id, name, press_release and link, each defaulting to "" when absent
	 * or null.
	 */
	public static List<Map<String, String>> getReleases(String url) {
		String jsonStr = "";
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		try {
			jsonStr = fetchUrl(url);
			if (jsonStr == null || "".equals(jsonStr)) {
	      		return returnList;
			}
			JSONObject jsonObj = new JSONObject(jsonStr);
		
			JSONArray jsonArray = jsonObj.getJSONArray("releases");
		
			for (int i = 0; i < jsonArray.length(); i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = (JSONObject)jsonArray.get(i);
				String id = getStringOrEmpty(obj,"id");
				String name = getStringOrEmpty(obj,"name");
				String pressRelease = getStringOrEmpty(obj,"press_release");
				String link = getStringOrEmpty(obj,"link");
				map.put("id", id);
				map.put("name", name);
				map.put("press_release", pressRelease);
				map.put("link", link);
				
				returnList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

	public static List<Map<String, String>> getSources(String url) {
		String jsonStr = "";
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		try {
			jsonStr = fetchUrl(url);
			if (jsonStr == null || "".equals(jsonStr)) {
				return returnList;
			}
			JSONObject jsonObj = new JSONObject(jsonStr);
		
			JSONArray jsonArray = jsonObj.getJSONArray("sources");
		
			for (int i = 0; i < jsonArray.length(); i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = (JSONObject)jsonArray.get(i);
				String id = getStringOrEmpty(obj,"id");
				String name = getStringOrEmpty(obj,"name");
				// "sources" rows keep only id, name and link. The local named pressRelease holds
				// the link value.
				String pressRelease = getStringOrEmpty(obj,"link");
				map.put("id", id);
				map.put("name", name);
				map.put("link", pressRelease);
				
				returnList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}
	
	/** Reads the whole response body of the URL; returns null on failure. */
	public static String fetchUrl(String urlFull) {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();

		try {
	    	   URL url = new URL(urlFull);
	    	   reader = new BufferedReader(new InputStreamReader(url.openStream()));
		       String str;
	    	   // readLine drops line terminators, so a multi-line body is joined into one line.
	    	   // JSON parsing is unaffected by this.
	    	   while((str = reader.readLine()) != null){
		           builder.append(str);
		       }
	    	   reader.close();
	    	   return builder.toString();

	      } catch (MalformedURLException e) {
	        e.printStackTrace();
	      } catch (IOException e) {
	        e.printStackTrace();
	      } finally {
	        // Closes the reader on the exception paths too. On success it was already closed
	        // above.
	        if (reader != null) {
	          try {
	            reader.close();
	          } catch (IOException e) {
	            e.printStackTrace();
	          }
	        }
	      }
	      // Reached only after a caught exception. Callers treat null like an empty body.
	      return null;
	}
	
	/**
	 * Rows carry id, name and parent_id. A category is left out when its name, after
	 * QuoteUtils.normalizeValue, equals one of the listed names, ignoring case.
	 */
	public static List<Map<String, String>> getCategories(String url) {
		String jsonStr = "";
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		try {
			jsonStr = fetchUrl(url);
			if (jsonStr == null || "".equals(jsonStr)) {
				return returnList;
			}
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObj.getJSONArray("categories");
			
			for (int i = 0; i < jsonArray.length(); i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = (JSONObject)jsonArray.get(i);
				// normalizeValue is called again for each comparison. Any match skips the entry
				// through continue.
				if (QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Bond Market Indexes")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Consumer Financial Condition Indexes")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Bankers Acceptance Rate")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Eurodollar Deposits")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Long-Term Securities")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("By Country")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Condition of Banks")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("8th District Banking Performance")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Foreign Exchange Intervention")
						|| QuoteUtils.normalizeValue(obj.getString("name")).equalsIgnoreCase("Interest Rate Swaps")
						|| QuoteUtils.normalizeValue(obj.getString("name")).
								equalsIgnoreCase("Commercial and Industrial Loans by Time that Pricing Terms Were Set and by Commitment")
						|| QuoteUtils.normalizeValue(obj.getString("name")).
								equalsIgnoreCase("Commercial and Industrial Loans Made by All Commercial Banks")
						|| QuoteUtils.normalizeValue(obj.getString("name")).
								equalsIgnoreCase("Commercial and Industrial Loans Made by Large Domestic Banks")
						|| QuoteUtils.normalizeValue(obj.getString("name")).
								equalsIgnoreCase("Commercial and Industrial Loans Made by U.S. Branches and Agencies of Foreign Banks")) {
					continue;
				}
				map.put("id", obj.getString("id"));
				map.put("name", obj.getString("name"));
				map.put("parent_id", obj.getString("parent_id"));
				returnList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}

	/**
	 * Every tag field goes through getStringOrEmpty, so unlike getSeries no missing key ends the
	 * loop.
	 */
	public static List<Map<String, String>> getTags(String url) {
		String jsonStr = "";
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		try {
			jsonStr = fetchUrl(url);
			if (jsonStr == null || "".equals(jsonStr)) {
				return returnList;
			}
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObj.getJSONArray("tags");
			
			for (int i = 0; i < jsonArray.length(); i++) {
			    HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = (JSONObject)jsonArray.get(i);
				map.put("id", getStringOrEmpty(obj,"id"));
				map.put("group_id", getStringOrEmpty(obj,"group_id"));
				map.put("name", getStringOrEmpty(obj,"name"));
				map.put("popularity", getStringOrEmpty(obj,"popularity"));
				map.put("series_count", getStringOrEmpty(obj,"series_count"));
				String notes = getStringOrEmpty(obj,"notes");
				// "link" joins notes and count. Notes "Foo" with series_count 12 give "Foo, Series
				// count:12", and empty notes give "Series count:12".
				String link = "Series count:" + getStringOrEmpty(obj,"series_count");
				if (!"".equals(notes)) {
					link = notes + ", " + link;
				}
				map.put("link", link);
				map.put("notes", notes);
				returnList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}
	
	/**
	 * Returns "" when the key is absent; a present key is read with getString.
	 */
	public static String getOptionalString(JSONObject obj, String key) {
		try {
			if (obj.has(key)) {
				return obj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * isNull is true both for an absent key and for an explicit JSON null, so either case yields
	 * "". A getString failure also falls back to "".
	 */
	public static String getStringOrEmpty(JSONObject obj, String key) {
		try {
			if (obj.isNull(key)) {
				return "";
			}
			return obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
