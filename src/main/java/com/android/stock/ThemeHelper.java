/*
 * Static helpers for a stock app that parse and format numbers, dates and currency, apply themes,
 * and fetch messages, RSS items, quotes and chart images over the network. Most parsing and
 * formatting methods catch their own exceptions and return a default, the input or an empty value
 * instead of throwing. The theme methods read THEME_INT and ACTIONBAR_ID from the
 * MY_PORTFOLIO_TITLES preferences and call setTheme, so they must run before the activity inflates
 * its views. The network methods block the calling thread and return what they gathered, an empty
 * list or null on failure. getChartBitmap relies on that null from downloadBitmap to step through
 * symbol variants, and sortRowsByChange ranks rows through sortKeysByValueDesc and its descending
 * comparator.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ThemeHelper {

	/**
	 * Orders entries by value parsed as a double, largest first. Values must be Strings at runtime
	 * whatever V is, or the cast throws. Equal values return 0.
	 */
	private static final class EntryValueComparator<V extends Comparable<? super V>>
			implements Comparator<Map.Entry<?, V>> {
		/**
		 * The arguments are swapped (o2 before o1), so Double.compare gives descending order: for
		 * values "3" and "1.5", the "3" entry compares as smaller and is placed first.
		 */
		@Override
		public int compare(Map.Entry<?, V> o1, Map.Entry<?, V> o2) {
			return Double.compare(QuoteUtils.parseDoubleSafe((String) o2.getValue()), QuoteUtils.parseDoubleSafe((String) o1.getValue()));
		}
	}

	/**
	 * One shared static watcher regroups the text with US thousands separators after each edit.
	 * Because it is a single instance, the updating flag below is shared by every field it is
	 * attached to.
	 */
	public static TextWatcher thousandsWatcher = new TextWatcher() {
		// Guards against re-entry: s.replace below fires afterTextChanged again, and this flag
		// turns that nested call into a no-op instead of formatting endlessly.
		boolean updating;
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			if ( !updating ) {
				updating = true;
				try {
					// Existing commas are removed first so the digits can be reparsed. For
					// example, "1,2345" becomes "12345" and is then formatted as "12,345".
					String eString = s.toString().replaceAll(",", "");
					
					// Leave a lone leading decimal point or minus sign unformatted
					if ( eString.startsWith(".") || eString.equals("-") ) {
						// The flag must be cleared here because this early return skips the reset
						// at the end of the block.
						updating = false;
						return;
					}
					
					NumberFormat nf = (NumberFormat) DecimalFormat.getInstance(Locale.US);	
					
					// With a decimal point, only the integer part is reformatted and the fraction
					// is reattached as typed. "1234.5" splits into before "1234" and after "5" and
					// gives "1,234.5". A trailing point, as in "1234.", is kept as "1,234.".
					if ( eString.indexOf(".") != -1 ) {
						if ( eString.endsWith(".") ) {
							eString = nf.format(Double.parseDouble(eString)) + ".";
						}else {
							String before = eString.substring( 0, eString.indexOf(".") );
							String after = eString.substring( eString.indexOf(".") + 1 );
							
							eString = nf.format(Double.parseDouble(before)) + "." + after;
						}
					}else {
						eString = nf.format(Double.parseDouble(eString));
					}
					
					// Replacing the whole Editable re-enters this method, which the updating flag
					// turns into a no-op.
					s.replace(0, s.length(), eString);
				}catch( NumberFormatException nfe2 ) {
					// Unparsable input makes parseDouble throw and the field is cleared. Examples
					// are letters, or an empty field after the last digit is deleted.
					s.clear();
				}
				updating = false;
			}
		}
	};	
	
	/**
	 * Display names of quote sources. The index of each name is the tab value that buildQuoteUrl
	 * maps to that source's page, so the two must stay in the same order.
	 */
	public static String[] sourceNames = null;
	static {
		sourceNames = new String[8];
		sourceNames[0] = "Yahoo Finance";
		sourceNames[1] = "Google Finance";
		sourceNames[2] = "CNBC";
		sourceNames[3] = "Nasdaq.com";
		sourceNames[4] = "Market Watch";
		sourceNames[5] = "Seeking Alpha";
		sourceNames[6] = "MSN Money";
		sourceNames[7] = "Bloomberg";
	}

	/**
	 * Downloads a feed in which each response line is a JSON object holding a "messages" array.
	 * Returns one map per message with keys text, created_at, from_user and profile_image_url. Any
	 * network or JSON error is printed and the messages gathered so far are returned, so the list
	 * may be empty or partial.
	 */
	public static List<HashMap<String, String>> fetchMessages(String url) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		BufferedReader reader = null;
		try {
			URL url_ = new URL(url);
			URLConnection connection = url_.openConnection();

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String line = "";
			while ( (line = reader.readLine()) != null) {
				// Every line is parsed on its own, so a JSON body split over several lines fails
				// on its first line and ends the read.
				JSONObject json = new JSONObject(line);

				JSONArray array = json.getJSONArray("messages");

				for(int i = 0; i < array.length(); i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject tweet = (JSONObject) array.get(i);
					String dt = tweet.getString("created_at");
					String text = tweet.getString("body");

					map.put("text", text);
					// The raw created_at value is replaced by what QuoteUtils.timeAgo returns for
					// it under an ISO-style pattern whose trailing Z is a quoted literal.
					map.put("created_at", QuoteUtils.timeAgo(dt, "yyyy-MM-dd'T'HH:mm:ss'Z'") );

					// The user field is read back as a string and reparsed into its own JSONObject
					// to get the name and avatar URL.
					String user = tweet.getString("user");
					
					JSONObject object = new JSONObject(user);

					String from_user = object.getString("name");
					String profile_image_url = object.getString("avatar_url");

					map.put("from_user", from_user);
					map.put("profile_image_url", profile_image_url);

					list.add(map);
				}
			}
		}catch(MalformedURLException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		}finally {
			// Closing in finally releases the stream on both the success and the failure path.
			if ( reader != null ) {
				try {
					reader.close();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns the Sunday-to-Saturday range of the week offsetDays weeks from today, as "yyyy-MM-dd
	 * - yyyy-MM-dd". Offset 0 is the current week and -1 the previous one. Any error yields an
	 * empty string.
	 */
	public static String getWeekRange(int offsetDays) {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
			Calendar cal = Calendar.getInstance(Locale.US);

			// Adding offsetDays*7 days shifts by whole weeks; for example, offset 2 moves 14 days
			// ahead before the weekday is pinned.
			cal.add(Calendar.DAY_OF_WEEK, offsetDays*7);
			// With Locale.US the week starts on Sunday, so setting SUNDAY and then SATURDAY lands
			// on the first and last day of the same week.
			cal.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
			
			Long startDate = new Long( cal.getTimeInMillis() );  
			result = sdf.format(new Date(startDate));
			
			cal.set( Calendar.DAY_OF_WEEK, Calendar.SATURDAY );
			
			Long endDate = new Long( cal.getTimeInMillis() );
			SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
			result += " - " + sdf2.format(new Date(endDate));
		}catch(Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Uses the same week computation as getWeekRange, but both ends are formatted with the
	 * caller's SimpleDateFormat pattern. An invalid pattern makes the constructor throw, and the
	 * result is an empty string.
	 */
	public static String getWeekRangeFormatted( int offsetDays, String formatStr ) {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.US);
			Calendar cal = Calendar.getInstance(Locale.US);

			cal.add(Calendar.DAY_OF_WEEK, offsetDays*7);
			cal.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
			
			Long startDate = new Long( cal.getTimeInMillis() );  
			result = sdf.format(new Date(startDate));
			
			cal.set( Calendar.DAY_OF_WEEK, Calendar.SATURDAY );
			
			Long endDate = new Long( cal.getTimeInMillis() );
			SimpleDateFormat sdf2 = new SimpleDateFormat( formatStr, Locale.US );
			result += " - " + sdf2.format(new Date(endDate));
		}catch(Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * Takes the current date, swaps in the given year, and checks whether that year has more than
	 * 365 days; 366 means a leap year.
	 */
	public static boolean isLeapYear( int year ) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		return c.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
	}

	/**
	 * True when the text, with commas removed, parses as a double: "1,234.5" and "-3" pass, while
	 * "" and "12a" fail. A null argument throws NullPointerException, which is not caught here.
	 */
	public static boolean isNumeric(String s1) {
		boolean isCurrency = false;
		try {
			Double.parseDouble(s1.replaceAll(",", ""));
			isCurrency = true;
		}catch(NumberFormatException nfe) {
			isCurrency = false;
		}
		return isCurrency;
	}
	
	/**
	 * Checks only the weekday and the hour in New York time. Hours 9 through 15 on Monday to
	 * Friday count as open, so 9:05 is open and 16:00 is closed.
	 */
	public static boolean isMarketOpen() {
		boolean isOpen = false;
		try {
			Calendar updateCal = Calendar.getInstance( TimeZone.getTimeZone("America/New_York") );
			// amPm holds the 24-hour hour of the day.
			int amPm = updateCal.get(Calendar.HOUR_OF_DAY);
			
			int dayOfWeek = updateCal.get(Calendar.DAY_OF_WEEK);
			
			if ( amPm >= 9 && amPm < 16 && dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY ) {
				isOpen = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	/**
	 * Streams an RSS document with a pull parser and returns one map per item, with keys link,
	 * description, image, pubDate and title when present. Reading stops at the end of the
	 * document, at the closing channel tag, or once limit items are collected. Any exception ends
	 * parsing and returns the items completed before it.
	 */
	public static List<HashMap<String, String>> parseRssFeed( String rssUrl, int limit, int maxSummaryChar, boolean loadImages ) {
		boolean done = false;
		List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> currentLine = null;

		XmlPullParser parser = Xml.newPullParser();
		InputStream content = null;
		try {
			URL url = new URL(rssUrl);
			URLConnection conn = url.openConnection();
			// A browser-style User-Agent header is sent with the request.
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
			content = (InputStream) conn.getContent();
			parser.setInput( content, null );
			 
			int eventType = parser.getEventType();
			// Because mapList.size() < limit is part of the loop condition, a limit of 0 or less
			// returns an empty list without reading any item.
			while ( eventType != XmlPullParser.END_DOCUMENT && !done && mapList.size() < limit ) {
				String name = null;
				switch ( eventType ) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						// Tag names are compared without case. Child tags are only captured once
						// an item has started, so channel-level title and link tags before the
						// first item are ignored.
						if ( name.equalsIgnoreCase("item") ) {
							currentLine = new HashMap<String, String>();
						}else if ( currentLine != null ) {
							if ( name.equalsIgnoreCase("link") ){
								currentLine.put("link", QuoteUtils.cleanString(parser.nextText()));
							}else if ( name.equalsIgnoreCase("description") ) {
								String queryResult = parser.nextText();
								// The image URL is taken from the raw HTML before the tags are
								// stripped, since stripping would remove any img element.
								String imgUrl = FeedReader.extractImageUrl(queryResult); 
								
								// Tags are removed with a regex first, and then Html.fromHtml
								// decodes entities such as &amp; in the remaining text.
								queryResult = Html.fromHtml(queryResult.replaceAll("\\<[^>]*>","")).toString();
								
								// A maxSummaryChar of -1 disables trimming. Otherwise, longer text
								// is cut to that many characters and " ..." is appended; 10 on a
								// 25-character summary keeps 10 characters plus the marker. A
								// value of 0 gives an empty summary with no marker, and a cut that
								// is only whitespace also gets no marker.
								if ( maxSummaryChar != -1 ) {
									if ( maxSummaryChar < queryResult.length() ) {
										queryResult = queryResult.substring(0, maxSummaryChar);
										
										if ( maxSummaryChar == 0 ) {
											queryResult = "";
										}
										
										if ( !"".equals(queryResult.trim()) ) {
											queryResult += " ...";
										}
									}
								}
								
								// Only the first description in an item is kept. The image entry,
								// however, is overwritten on every description, image or content
								// tag, so the last one seen wins.
								if ( currentLine.get("description") == null ) {
									currentLine.put( "description", QuoteUtils.cleanString(queryResult) );
								}
								
								currentLine.put("image", imgUrl);
							}else if ( name.equalsIgnoreCase("pubDate") ) {
								// pubDate is stored as the value QuoteUtils.timeAgo returns for
								// the raw text with a null pattern, then cleaned.
								currentLine.put("pubDate", QuoteUtils.cleanString(QuoteUtils.timeAgo(parser.nextText(),null) ));
							}else if ( name.equalsIgnoreCase("title") ) {
								String queryResult = parser.nextText();
								queryResult = Html.fromHtml(queryResult).toString();
								// Newlines are removed so a multi-line title becomes one line. As
								// with description, only the first title of an item is kept.
								queryResult = queryResult.replaceAll("\n", "");
								
								if ( currentLine.get("title") == null ) {
									currentLine.put("title", QuoteUtils.cleanString(queryResult));
								}
							}else if ( name.equalsIgnoreCase("image") ) {
								try {
									currentLine.put("image", parser.nextText() );
								}catch( Exception e ) {
									e.printStackTrace();
								}
							}else if ( name.equalsIgnoreCase("content") ) {
								try {
									// For content tags, the image comes from the url attribute in
									// the empty namespace rather than from the tag text.
									currentLine.put("image", parser.getAttributeValue("", "url") );
								}catch( Exception e ) {
									e.printStackTrace();
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						// An item is added only at its closing tag, so a document cut off mid-item
						// drops that item.
						if ( name.equalsIgnoreCase("item") && currentLine != null ){
							mapList.add(currentLine);
						}else if ( name.equalsIgnoreCase("channel") ){
							done = true;
						}
						break;
				}
				// nextText() in the branches above already moved the parser to the matching end
				// tag, so next() continues after that child element.
				eventType = parser.next();
			}
		}catch( Exception e ) {
			e.printStackTrace();
		}finally {
			if ( content != null ) {
				try {
					content.close();
				}catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return mapList;
	}
	
	/**
	 * Returns the text before the first '@': "abc@def" gives "abc". Input without '@' comes back
	 * unchanged, and a null argument throws.
	 */
	public static String stripAtSuffix(String s1) {
		String result = s1;
		if ( result.indexOf("@") != -1 ) {
			result = result.substring(0, result.indexOf("@"));
		}
		return result;
	}
	
	/**
	 * Applies the blue selector background, bold white 16sp text and a 1-pixel minimum width and
	 * height to the button.
	 */
	public static void styleButton( Context c, Button b1 ) {
		b1.setBackgroundResource(R.drawable.button_blue_selector);
		b1.setTypeface(null, Typeface.BOLD);
		b1.setTextColor(Color.WHITE);
		b1.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
		b1.setMinHeight(1);
		b1.setMinWidth(1);
	}
	
	/**
	 * Reads THEME_INT and ACTIONBAR_ID from the private MY_PORTFOLIO_TITLES preferences, both
	 * defaulting to 1. THEME_INT 1 selects the light theme and any other value the dark one.
	 * setTheme only affects views inflated afterwards, so this has to run before the layout is
	 * set.
	 */
	public static void applyActivityTheme( Activity activity, boolean isTitleBar ) {
		SharedPreferences settings = activity.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		int themeID = settings.getInt("THEME_INT", 1);
		
		if ( themeID == 1 ) {
			activity.setTheme(R.style.MyLightTheme);
		}else {
			activity.setTheme(R.style.MyDarkTheme);
		}
		
		// This uses the framework action bar rather than the support one. When getActionBar
		// returns null, both the up button and the background steps are skipped.
		if ( isTitleBar ) {
			if ( activity.getActionBar() != null ) {
				activity.getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			
			int actionBarID = settings.getInt("ACTIONBAR_ID", 1);
			
			int id = -1;
			// Accent IDs 0 through 5 map to selector drawables. ID 6 keeps the theme's own
			// action-bar background, and any other value leaves id at -1, so nothing is changed in
			// that case either.
			if ( actionBarID == 0 ) {
				id = R.drawable.background_black_selector;
			}else if ( actionBarID == 1 ) {
				id = R.drawable.background_blue_selector;
			}else if ( actionBarID == 2 ) {
				id = R.drawable.background_green_selector;
			}else if ( actionBarID == 3 ) {
				id = R.drawable.background_purple_selector;
			}else if ( actionBarID == 4 ) {
				id = R.drawable.background_red_selector;
			}else if ( actionBarID == 5 ) {
				id = R.drawable.background_yellow_selector;
			}else if ( actionBarID == 6 ) {
				return;
			}
			
			// Found
			if ( id != -1 ) {
				if ( activity.getActionBar() != null ) {
					activity.getActionBar().setBackgroundDrawable( activity.getResources().getDrawable(id) );
				}
			}
		}
	}
	
	/**
	 * Chooses the light or dark theme, with or without an action bar depending on isTitleBar. It
	 * then colours the status bar and the support action bar by ACTIONBAR_ID. Like
	 * applyActivityTheme, it must run before the content view is inflated for the theme to take
	 * effect.
	 */
	public static void applyWindowTheme( AppCompatActivity activity, boolean isTitleBar ) {
		SharedPreferences settings = activity.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		int themeID = settings.getInt("THEME_INT", 1);
		
		if ( isTitleBar ) {
			if ( themeID == 1 ) {
				activity.setTheme(R.style.MyLightTheme);
			}else {
				activity.setTheme(R.style.MyDarkTheme);
			}	
		}else {
			if ( themeID == 1 ) {
				activity.setTheme(R.style.MyLightTheme_NoActionBar);
			}else {
				activity.setTheme(R.style.MyDarkTheme_NoActionBar);
			}	
		}
		
		// -1 marks that no accent matched. IDs outside 0–6 leave both the status bar and the
		// action bar untouched.
		int color = -1;
		
		Window window = activity.getWindow();
		
		int actionBar = settings.getInt("ACTIONBAR_ID", 1);

		if ( activity.getSupportActionBar() != null ) {
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// Each accent ID sets two colours, one for the action bar and one for the status bar. The
		// action-bar values here are the same as those returned by getActionBarColor, so both
		// places need changing together.
		if ( actionBar == 0 ) {
			color = -13027015;
			
			window.setStatusBarColor(-16777216);
		}else if ( actionBar == 1 ) {
			color = -16540699;
			
			window.setStatusBarColor(-16614217);
		}else if ( actionBar == 2 ) {
			color = -15753896;
			
			window.setStatusBarColor(-16023485);
		}else if ( actionBar == 3 ) {
			color = -11309570;
			
			window.setStatusBarColor(-12429365);
		}else if ( actionBar == 4 ) {
			color = -2473162;
			
			window.setStatusBarColor(-4640223);
		}else if ( actionBar == 5 ) {
			color = -1086464;
			
			window.setStatusBarColor(-4237824);
		}else if ( actionBar == 6 ) {
			color = -16738680;
			
			window.setStatusBarColor(-16746133);
		}
		
		// Found
		if ( color != -1 ) {
			if ( activity.getSupportActionBar() != null ) {
				activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
			}
		}
	}
	
	/**
	 * Picks one theme from the combination of THEME_INT (1 for light, otherwise dark) and
	 * ACTIONBAR_ID (accent 0–6). An accent outside 0–6 leaves resID at MyLightTheme in both
	 * branches, including the dark one.
	 */
	public static void applyNoActionBarTheme( AppCompatActivity activity ) {
		SharedPreferences settings = activity.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		
		int themeID = settings.getInt("THEME_INT", 1);
		int accentID = settings.getInt("ACTIONBAR_ID", 1);
		
		if ( themeID != 1 ) {
			int resID = R.style.MyLightTheme;
			if ( accentID == 0 ) {
				resID = R.style.MyDarkTheme_NoActionBar_Black;
			}else if ( accentID == 1 ) {
				resID = R.style.MyDarkTheme_NoActionBar_Blue;
			}else if ( accentID == 2 ) {
				resID= R.style.MyDarkTheme_NoActionBar_Green;
			}else if ( accentID == 3 ) {
				resID = R.style.MyDarkTheme_NoActionBar_SlateBlue;
			}else if ( accentID == 4 ) {
				resID = R.style.MyDarkTheme_NoActionBar_Red;
			}else if ( accentID == 5 ) {
				resID = R.style.MyDarkTheme_NoActionBar_Orange;
			}else if ( accentID == 6 ) {
				resID = R.style.MyDarkTheme_NoActionBar;
			}
			
			activity.setTheme(resID);
		}else {
			int resID = R.style.MyLightTheme;
			if ( accentID == 0 ) {
				resID = R.style.MyLightTheme_NoActionBar_Black;
			}else if ( accentID == 1 ) {
				resID = R.style.MyLightTheme_NoActionBar_Blue;
			}else if ( accentID == 2 ) {
				resID= R.style.MyLightTheme_NoActionBar_Green;
			}else if ( accentID == 3 ) {
				resID = R.style.MyLightTheme_NoActionBar_SlateBlue;
			}else if ( accentID == 4 ) {
				resID = R.style.MyLightTheme_NoActionBar_Red;
			}else if ( accentID == 5 ) {
				resID = R.style.MyLightTheme_NoActionBar_Orange;
			}else if ( accentID == 6 ) {
				resID = R.style.MyLightTheme_NoActionBar;
			}
			
			activity.setTheme(resID);
		}	
	}
	
	/**
	 * Parses with Integer and returns def for null or empty text, and also, after printing the
	 * trace, for anything unparsable. Commas are not removed, so "1,000" gives def while "-42"
	 * gives -42.
	 */
	public static int parseIntOrDefault( String s1, int def ) {
		int result = def;
		if ( s1 != null && !"".equals(s1) ) {
			try {
				result = new Integer(s1).intValue();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Works like parseIntOrDefault but for longs, with commas removed first: "1,234,567" becomes
	 * 1234567, while "12.5" fails and returns def.
	 */
	public static long parseLongOrDefault( String s1, long def ) {
		long result = def;
		if ( s1 != null && !"".equals(s1) ) {
			try {
				s1 = s1.replaceAll(",", "");				
				result = new Long(s1).longValue();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Formats as US currency and removes the dollar sign, so 1234.5 becomes "1,234.50". "0.00" is
	 * the fallback if formatting throws.
	 */
	public static String formatCurrency(double input) {
		String result = "0.00";
		try {
			NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US); 
			result = nf.format(input).replace("$", "");
		}catch( Exception e ) {
		}
		return result;
	}
	
	/**
	 * Returns "" when the key is absent or holds JSON null, since isNull is true in both cases.
	 * Otherwise, getString converts numbers and booleans to text.
	 */
	public static String getJsonString( JSONObject json, String key ) {
		String result = "";
		try {
			if ( json.isNull(key) ) {
				result = "";
			}else {
				result = json.getString(key);
			}
		}catch( JSONException je ) {
			je.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns 0 for an absent or null key. It also returns 0, after printing the exception, when
	 * the value cannot be read as a double, such as a non-numeric string.
	 */
	public static double getJsonDouble( JSONObject json, String key ) {
		double result = 0;
		try {
			if ( json.isNull(key) ) {
				result = 0;
			}else {
				result = json.getDouble(key);
			}
		}catch( Exception e ) {
			e.printStackTrace();
		}	
		return result;
	}
	
	/**
	 * Parses dateInput with oldPattern and rewrites it with newPattern in the default locale. If
	 * parsing fails, the input is returned unchanged, so the result alone does not show whether
	 * conversion happened.
	 */
	public static String reformatDate(String oldPattern, String newPattern, String dateInput) {
		String result = dateInput;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(oldPattern);
			Date date = sdf.parse(dateInput);
			
			SimpleDateFormat output = new SimpleDateFormat(newPattern);
			result = output.format(date);
		}catch(Exception e) {
			e.printStackTrace();
		}	
		return result;
	}
	
	/**
	 * Rounds to two decimals by scaling to cents: 1.006 becomes 100.6, rounds to 101 and returns
	 * 1.01. Math.round sends halves toward positive infinity, and binary doubles can make a value
	 * that looks like an exact half round down.
	 */
	public static double roundToCents( double input ) {
		double result = (double) Math.round(input*100)/100;
		return result;
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone and locale. An invalid pattern
	 * returns "".
	 */
	public static String formatEpochDate( long epochDate, String newPattern ) {
		String formatDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(newPattern);
			formatDate = sdf.format( new Date(epochDate) );
		}catch( Exception e ) {
			e.printStackTrace();
		}
		return formatDate;
	}
	
	/**
	 * Works like the two-argument version, but in the named time zone, such as "GMT-05:00" or
	 * "America/New_York". TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
	 */
	public static String formatEpochDate( long epochDate, String newPattern, String timezoneOffset ) {
		String formatDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(newPattern);
			sdf.setTimeZone( TimeZone.getTimeZone(timezoneOffset) );
			
			formatDate = sdf.format( new Date(epochDate) );
		}catch( Exception e ) {
			e.printStackTrace();
		}
		return formatDate;
	}
	
	/**
	 * Returns a Calendar set to the parsed date, or to the current time when parsing fails, so bad
	 * input cannot be told apart from now.
	 */
	public static Calendar parseCalendar( String dateInput, String oldPattern ) {
		Calendar result = Calendar.getInstance();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(oldPattern);
			Date date = sdf.parse(dateInput);
			
			result.setTime(date);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns epoch milliseconds for s1 under the given pattern and locale. On failure it returns
	 * 0, which callers see as the epoch itself.
	 */
	public static long parseDateMillis( String s1, String pattern, Locale l ) {
		long result = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, l);
			result = sdf.parse(s1).getTime();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Behaves like parseIntOrDefault: null or empty text returns fallback, and an unparsable value
	 * prints the trace and returns fallback.
	 */
	public static int parseIntWithFallback(String value, int fallback) {
		int result = fallback;
		try {
			if (value != null && !"".equals(value)) {
				result = new Integer(value).intValue();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	/**
	 * Strips commas and parses without logging, so "1,234.5" gives 1234.5. Null, empty or
	 * unparsable text returns 0.
	 */
	public static double parseDoubleOrZero(String value) {
		double result = 0;
		try {
			if (value != null && !"".equals(value)) {
				result = Double.valueOf(value.replaceAll(",", ""));
			}
		} catch (Exception exception) {
		}
		return result;
	}

	/**
	 * A comma-tolerant long parse that returns 0 without logging on failure. Decimal text such as
	 * "12.5" is rejected by Long.valueOf and also returns 0.
	 */
	public static long parseLongOrZero(String value) {
		long result = 0;
		try {
			if (value != null && !"".equals(value)) {
				result = Long.valueOf(value.replaceAll(",", ""));
			}
		} catch (Exception exception) {
		}
		return result;
	}

	/**
	 * Formats as US currency with at most maxDigits fraction digits and no dollar sign. The
	 * currency format keeps two fraction digits as the minimum when maxDigits is 2 or more, so 5
	 * gives "5.00" and 1.23456 with 4 gives "1.2346".
	 */
	public static String formatCurrencyDigits(double value, int maxDigits) {
		String result = "0.00";
		try {
			DecimalFormat df = (DecimalFormat)NumberFormat.getCurrencyInstance(Locale.US);
			df.setMaximumFractionDigits(maxDigits);

			// Show negatives with a leading minus instead of parentheses
			df.setNegativePrefix("-" + df.getPositivePrefix());
			// The negative prefix becomes "-$", so removing "$" leaves a leading minus, and any
			// ")" is stripped as well. For example, -12.5 with 2 digits gives "-12.50".
			result = df.format(value).replace("$", "").replace(")", "");
		} catch(Exception exception) {
		}
		return result;
	}

	/**
	 * Strips commas and formats through formatCurrencyDigits with at most four fraction digits, so
	 * "1,234.5" gives "1,234.50". Null or empty input is returned as is. Non-numeric text comes
	 * back with its commas removed, because result was already reassigned when parsing throws.
	 */
	public static String formatCurrencyString(String value, int maxDigits) {
		String result = value;
		try {
			if (value != null && !"".equals(value)) {
				value = value.replaceAll(",", "");
				result = value;
		        result = formatCurrencyDigits(Double.valueOf(value), 4);
			}
		} catch(Exception exception) {
		}
		return result;
	}

	/**
	 * Gives the same output as the two-argument formatEpochDate, in the default time zone, and
	 * returns "" with a printed trace on an invalid pattern.
	 */
	public static String formatEpochDateLogged( long epochDate, String newPattern ) {
		String formatDate = "";
		try {
			SimpleDateFormat sdf2 = new SimpleDateFormat(newPattern);
			formatDate = sdf2.format( new Date(epochDate) );
		}catch( Exception e ) {
			e.printStackTrace();
		}
		return formatDate;
	}

	/**
	 * Converts a date string from pattern1 to pattern2 without logging. On any failure the
	 * original string is returned.
	 */
	public static String reformatDateSilently(String expiryDate, String pattern1, String pattern2) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern1);
			Date newDate = sdf.parse(expiryDate);

			sdf = new SimpleDateFormat(pattern2);
			expiryDate = sdf.format(newDate);
		} catch (Exception exception) {
		}
		return expiryDate;
	}

	/**
	 * Formats with a fixed number of decimals and no thousands grouping. 3, 4 or 5 select that
	 * many decimals and any other value gives two, so 1234.5 with 2 becomes "1234.50".
	 * DecimalFormat rounds half-even by default.
	 */
	public static String formatDecimalPlaces(double result, int decimalPlace) {
		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		df.applyPattern("#0.00");

		if (decimalPlace == 3) {
			df.applyPattern("#0.000");
		}

		if (decimalPlace == 4) {
			df.applyPattern("#0.0000");
		}

		if (decimalPlace == 5) {
			df.applyPattern("#0.00000");
		}

		return df.format(result);
	}

	/**
	 * Reformats a numeric string. If it contains a decimal point, the caller's pattern is applied;
	 * otherwise the default US format groups thousands, so "1234" becomes "1,234". Commas are
	 * removed before parsing. Unparsable text returns with its commas stripped, and null or empty
	 * input returns "".
	 */
	public static String formatWithPattern(String value, String pattern) {
		if (value != null && !"".equals(value)) {
			DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
			if (value.indexOf(".") != -1) {
				df.applyPattern(pattern);
			}

			try {
				value = value.replaceAll(",", "");
				value = df.format(Double.valueOf(value));
			} catch (NumberFormatException exception) {
				exception.printStackTrace();
			}
			return value;
		}
		return "";
	}

	/**
	 * Normalises a number string to up to four decimals with no grouping. Null or empty input is
	 * treated as "0" and gives "0.00", and "1234.5" gives "1234.50".
	 */
	public static String formatNumberNoCommas(String value) {
		if (value == null || "".equals(value)) {
			value = "0";
		}
		String result = formatCurrencyString(value, 4);
		if (result != null) {
			result = result.replaceAll(",", "");
		} 
		return result;
	}

	/**
	 * Returns the action-bar colour for the saved ACTIONBAR_ID. The initial value equals the entry
	 * for 6, so unknown IDs get that same colour. The values are the same as the action-bar
	 * colours in applyWindowTheme.
	 */
	public static int getActionBarColor(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		int actionBar = settings.getInt("ACTIONBAR_ID", 1);

		int color = -16738680;
		if (actionBar == 0) {
			color = -13027015;
		} else if (actionBar == 1) {
			color = -16540699;
		} else if (actionBar == 2) {
			color = -15753896;
		} else if (actionBar == 3) {
			color = -11309570;
		} else if (actionBar == 4) {
			color = -2473162;
		} else if (actionBar == 5) {
			color = -1086464;
		} else if (actionBar == 6) {
			color = -16738680;
		}
		return color;
	}

	/**
	 * Builds a cursor adapter over lookup results for the lookup_row layout, binding symbol, name
	 * and exchDisp to text1, text2 and text3. CursorAdapter requires an _id column, so each row
	 * gets a sequential id starting at 0.
	 */
	public static androidx.cursoradapter.widget.SimpleCursorAdapter buildLookupAdapter(Context context, List<Map<String, String>> lookupResults) {
		String[] columnNames = {"_id", "symbol", "name", "exchDisp"};

		MatrixCursor cursor = new MatrixCursor(columnNames);
		String[] temp = new String[4];
		int id = 0;
		for (int i = 0; i < lookupResults.size(); i++) {
			Map<String, String> map = lookupResults.get(i);

			temp[0] = Integer.toString(id++);
			// A missing key puts null in that cell.
			temp[1] = map.get("symbol");
			temp[2] = map.get("name");
			temp[3] = map.get("exchDisp");

			cursor.addRow(temp);
		}

		String[] from = {"symbol", "name", "exchDisp"};
		int[] to = {R.id.text1, R.id.text2, R.id.text3};

		return new androidx.cursoradapter.widget.SimpleCursorAdapter(context, R.layout.lookup_row, cursor, from, to);
	}

	/**
	 * Formats the current time with the pattern in the default locale and trims surrounding
	 * whitespace. An invalid pattern gives "".
	 */
	public static String formatCurrentDate(String pattern) {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			result = sdf.format(new Date());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result.trim();
	}

	/**
	 * Downloads and decodes an image, returning null on any failure. Responses that report fewer
	 * than 2000 bytes, including an unknown length of -1, are not decoded and also yield null;
	 * getChartBitmap treats that as a miss.
	 */
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL uri = new URL(url);
			URLConnection conn = uri.openConnection();

			if (conn == null || conn.getContentLength() >= 2000) {
				InputStream is = (InputStream) conn.getContent();
				if (is != null) {
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						// The stream is closed in finally, even when decoding throws.
						is.close();
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Splits each string with the regex and stores the second part as key and the first as value,
	 * so "a=b" with "=" maps b to a. Strings without a match are skipped, parts after the second
	 * are ignored, and a later duplicate key overwrites an earlier one. The separator is a regex,
	 * so characters such as | or . need escaping.
	 */
	public static HashMap<String, String> splitPairsMap( String[] stringPair, String regex ) {
		HashMap<String,String> strMap = new HashMap<String, String>();
		for (int j = 0; j < stringPair.length; j++) {
			String[] tempStr = stringPair[j].split(regex);

			if ( tempStr.length != 1 ) {
				strMap.put( tempStr[1], tempStr[0] );
			}
		}
		return strMap;
	}

	/**
	 * Works like splitPairsMap but trims both parts, so "a = b" maps "b" to "a".
	 */
	public static HashMap<String, String> splitPairsTrimmed( String[] stringPair, String regex ) {
		HashMap<String,String> strMap = new HashMap<String, String>();
		for (int j = 0; j < stringPair.length; j++) {
			String[] tempStr = stringPair[j].split(regex);

			if ( tempStr.length != 1 ) {
				strMap.put( tempStr[1].trim(), tempStr[0].trim() );
			}
		}
		return strMap;
	}

	/**
	 * Returns the keys ordered by their values parsed as doubles, largest first. For example,
	 * {0:"1.5", 1:"-2", 2:"3"} gives [2, 0, 1]. The values must be Strings at runtime for the
	 * comparator to work.
	 */
	public static <K, V extends Comparable<? super V>> List<K> sortKeysByValueDesc( Map<K, V> map ) {
		final int size = map.size();
        List<Map.Entry<K, V>> list = new ArrayList<Map.Entry<K, V>>(size);
        list.addAll(map.entrySet());
        final EntryValueComparator<V> vc = new EntryValueComparator<V>();

        // Collections.sort is stable, so equal values keep the iteration order of the input map.
        Collections.sort(list,vc);

        List<K> keys = new ArrayList<K>();
        for (int i = 0; i < list.size(); i++) {
            Map.Entry<K,V> entry = list.get(i);
            keys.add(entry.getKey());
        }
        return keys;
	}

	/**
	 * Builds a web page URL for the symbol. tab matches an index in sourceNames, and 0 or any
	 * unlisted value keeps the first URL.
	 */
	public static String buildQuoteUrl(String symbol, String theValue, int tab) {
		String theURL = "https://finance.yahoo.com/quote/" + symbol;

		if ( tab == 1 ) {
			String googleSymbol = CompanyNews.toMarketSymbol(symbol, QuoteUtils.countryForSymbol(symbol));

			theURL = "http://www.google.com/finance?q=" + googleSymbol + " stock";

			// A five-character symbol ending in X gets a different path with a :MUTF suffix
			// instead of a search query.
			if ( symbol.endsWith("X") && symbol.length() == 5 ) {
				theURL = "https://www.google.com/finance/quote/" + symbol + ":MUTF";
			}
		}

		if ( tab == 2 ) {
			theURL = "https://www.cnbc.com/quotes/" + CnbcQuoteFetcher.toCnbcSymbols(symbol);
		}

		if ( tab == 3 ) {
			theURL = "https://www.nasdaq.com/symbol/" + symbol;
		}

		// A standardised symbol of the form "prefix:ticker" becomes "ticker?countrycode=prefix".
		// Without a colon, the symbol is used unchanged.
		if ( tab == 4 ) {
			String standardSymbol = QuoteUtils.toStandardSymbol(symbol);
			String[] symbolParts = standardSymbol.split(":");

			if ( symbolParts.length > 1 ) {
				standardSymbol = symbolParts[1] + "?countrycode=" + symbolParts[0];
			}

			theURL = "https://www.marketwatch.com/investing/stock/" + standardSymbol;
		}

		if ( tab == 5 ) {
			theURL = "https://seekingalpha.com/symbol/" + symbol;
		}

		if ( tab == 6 ) {
			theURL = "https://www.bing.com/search?q=" + SymbolConverter.convertSymbols(symbol) + "+stock";
		}

		if ( tab == 7 ) {
			// Joins symbol and theValue with a colon.
			theURL = "https://www.bloomberg.com/quote/" + symbol + ":" + theValue;
		}
		return theURL;
	}

	/**
	 * Requests quotes for the tickers and merges the fields into stockMap, keyed by symbol. An
	 * existing inner map is reused, so keys not written here are kept. The request blocks the
	 * calling thread; errors are printed, and whatever was merged before them stays in stockMap.
	 */
	public static void fetchYahooQuotes(String tickers, Map<String, HashMap<String, String>> stockMap) {
		// A permit-all StrictMode policy lets the network call run on the current thread,
		// including the main thread. The policy stays in force on that thread after this method
		// returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		String fetchURL = "http://finance.yahoo.com/webservice/v1/symbols/" + tickers + "/quote?format=json&view=detail";
		BufferedReader in = null;
		try {
			URL url = new URL(fetchURL);
			URLConnection connection = url.openConnection();

			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			// All lines are joined into one string before parsing, so the JSON may span several
			// lines.
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = in.readLine()) != null) {
				builder.append(line);
			}

			String json = builder.toString();

			JSONObject jsonObj = new JSONObject(json);
			JSONObject list = (JSONObject) jsonObj.get("list");
			JSONArray resources = list.getJSONArray("resources");

			for ( int i = 0; i < resources.length(); i++ ) {
				JSONObject resource = (JSONObject) resources.get(i);
				// Each entry is read from list.resources[i].resource.fields. A missing level
				// throws JSONException, which stops the loop.
				JSONObject resourceObj = (JSONObject) resource.get("resource");
				JSONObject fields = (JSONObject) resourceObj.get("fields");

				String symbol = getJsonString(fields, "symbol");

				HashMap<String,String> tempMap = stockMap.get(symbol);

				if ( tempMap == null ) {
					tempMap = new HashMap<String,String>();
				}

				tempMap.put("symbol", symbol);
				tempMap.put("price", getJsonString(fields, "price"));
				tempMap.put("price_change", getJsonString(fields, "change"));
				tempMap.put("chg_percent", getJsonString(fields, "chg_percent"));
				// change combines the raw change and the percentage: change 1.2 and chg_percent
				// 0.5 give "1.2(0.5%)". Missing fields become empty strings through getJsonString.
				tempMap.put("change", getJsonString(fields, "change") + "(" + getJsonString(fields, "chg_percent") + "%)");
				tempMap.put("volume", getJsonString(fields, "volume"));
				tempMap.put("name", getJsonString(fields, "name"));
				tempMap.put("high", getJsonString(fields, "day_high"));
				tempMap.put("low", getJsonString(fields, "day_low"));
				tempMap.put("ts", getJsonString(fields, "ts"));
				tempMap.put("year_high", getJsonString(fields, "year_high"));
				tempMap.put("year_low", getJsonString(fields, "year_low"));

				stockMap.put(symbol, tempMap);
			}
		} catch( MalformedURLException me ) {
			me.printStackTrace();
		} catch( JSONException je ) {
			je.printStackTrace();
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( in != null ) {
				try {
					in.close();
				} catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads a chart image for the symbol, taking the size from scaleUp, the chart style from
	 * QuoteDetailsPortfolio.chartType and dark mode from StockQuote.themeStyle. The symbol is
	 * rewritten into the chart service's form. For plain tickers, several exchange suffixes are
	 * tried in turn, relying on downloadBitmap returning null for a miss.
	 */
	public static Bitmap getChartBitmap(String symbol, boolean scaleUp) {
		String chartURL = "https://www.reuters.wallst.com/reuters/next/chart/pricelinechart?numberOfDays=1&width=320&height=200&scaleFactor=1&realtime=0&showVolume=false&cultureName=en-US&darkStyle=false&show24hrLabels=false&symbols=";

		if ( scaleUp ) {
			chartURL = "https://www.reuters.wallst.com/reuters/next/chart/pricelinechart?numberOfDays=1&width=480&height=300&scaleFactor=1&realtime=0&showVolume=false&cultureName=en-US&darkStyle=false&show24hrLabels=false&symbols=";
		}

		// Line charts use a different endpoint, with a duration parameter in place of
		// numberOfDays.
		if ( "Line".equalsIgnoreCase(QuoteDetailsPortfolio.chartType) ) {
			chartURL = "https://www.reuters.wallst.com/reuters/enhancements/chartapi/chart_api.asp?width=320&height=200&duration=2&showLastClose=1&headerType=none&symbol=";

			if ( scaleUp ) {
				chartURL = "https://www.reuters.wallst.com/reuters/enhancements/chartapi/chart_api.asp?width=480&height=300&duration=2&showLastClose=1&headerType=none&symbol=";
			}
		}

		// Any theme other than MyLightTheme switches the darkStyle flag on.
		if (StockQuote.themeStyle != R.style.MyLightTheme) {
			chartURL = chartURL.replace("darkStyle=false", "darkStyle=true");
		}

		String finalURL = "";

		// Add or change ticker symbol if needed
		if ( symbol.startsWith("^") ) {
			// Index symbols start with '.', so "^GSPC" becomes ".SPX".
			String tickerIndex = symbol.replace("^", ".").replace("GSPC", "SPX");
			finalURL = chartURL + tickerIndex;
		} else if ( symbol.startsWith("BT-A.L") ) {
			String tickerIndex = symbol.replace("BT-A.L", "BT.L");
			finalURL = chartURL + tickerIndex;
		} else if ( symbol.startsWith("EIG.L") ) {
			String tickerIndex = symbol.replace("EIG.L", "EIGI.L");
			finalURL = chartURL + tickerIndex;
		} else if ( symbol.startsWith("DEDR-L.TA") ) {
			String tickerIndex = symbol.replace("DEDR-L.TA", "DEDRp.TA");
			finalURL = chartURL + tickerIndex;
		} else if ( symbol.startsWith("000001.SS") ) {
			String tickerIndex = symbol.replace("000001.SS", ".SSEC");
			finalURL = chartURL + tickerIndex;
		} else if ( symbol.indexOf("-A") == -1 && symbol.indexOf("-B") == -1 ) {
			if ( symbol.indexOf("-P") == -1 ) {
				if ( symbol.indexOf("-UN.TO") != -1 ) {
					// For example, "XYZ-UN.TO" becomes "XYZ_u.TO".
					symbol = symbol.replace("-UN.TO", "_u.TO");
				}

				// Five-character symbols ending in X get a 30-day chart with an ".O" suffix and
				// only one download attempt.
				if ( symbol.length() == 5 && symbol.endsWith("X") ) {
					chartURL = chartURL.replace("duration=1", "duration=30");
					
					finalURL = chartURL.replace("numberOfDays=1","numberOfDays=30") + symbol + ".O";
					return downloadBitmap(finalURL);
				}

				// A symbol with an exchange suffix is tried once, with .VX and .SW mapped to .S.
				// It is retried with a 5-day chart when the first download returns null.
				if ( symbol.indexOf(".") > -1 ) {
					if ( symbol.endsWith(".VX") ) {
						symbol = symbol.replace(".VX",".S");	
					}

					if ( symbol.endsWith(".SW") ) {
						symbol = symbol.replace(".SW",".S");	
					}

					finalURL = chartURL + symbol;						
					Bitmap tempBitmap = downloadBitmap(finalURL);

					if ( tempBitmap == null ) {
						chartURL = chartURL.replace("duration=1", "duration=5");

						finalURL = chartURL.replace("numberOfDays=1","numberOfDays=5") + symbol;
						return downloadBitmap(finalURL);
					}
					return tempBitmap;
				}

				finalURL = chartURL + symbol;
				// Plain tickers try no suffix, then .O, .A, .P and .PK, each only after the
				// previous attempt failed. A last try uses a 5-day chart with no suffix.
				Bitmap tempBitmap = downloadBitmap(finalURL);

				if ( tempBitmap == null ) {
					finalURL = chartURL + symbol + ".O";
					tempBitmap = downloadBitmap(finalURL);
				}

				if ( tempBitmap == null ) {
					finalURL = chartURL + symbol + ".A";
					tempBitmap = downloadBitmap(finalURL);
				}

				// The .P attempt also runs when a bitmap was decoded but uses fewer than 2000
				// bytes of memory.
				if ( tempBitmap == null || tempBitmap.getByteCount() < 2000 ) {
					finalURL = chartURL + symbol + ".P";
					tempBitmap = downloadBitmap(finalURL);
				}  		

				if ( tempBitmap == null ) {
					finalURL = chartURL + symbol + ".PK";
					tempBitmap = downloadBitmap(finalURL);
				}  

				if ( tempBitmap == null ) {
					chartURL = chartURL.replace("numberOfDays=1","numberOfDays=5");
					return downloadBitmap(chartURL + symbol);
				}

				return tempBitmap;
			} else {
				// Index of the first dash
				int index = symbol.indexOf("-");

				// The part before the first dash keeps its case while the rest is lowercased; then
				// "-p" becomes "_p" and the exchange suffix is uppercased. For example, "ABC-P.TO"
				// becomes "ABC_p.TO".
				String changeSection = symbol.substring(0, index);
				String theSymbol = symbol.toLowerCase();
				theSymbol = theSymbol.replace(changeSection.toLowerCase(), changeSection.toUpperCase());
				theSymbol = theSymbol.replace("-p", "_p");
				
				if ( theSymbol.indexOf(".") != -1 ) {
					theSymbol = theSymbol.substring(0, theSymbol.indexOf(".")) + "." + theSymbol.substring( theSymbol.indexOf(".") + 1 ).toUpperCase();
				}

				finalURL = chartURL + theSymbol;
			}
		} else {
			String tickerSymbol = symbol;

			// Class-share dashes are folded into a lowercase letter, so "XYZ-B" becomes "XYZb".
			tickerSymbol = tickerSymbol.replace("-A", "a");
			tickerSymbol = tickerSymbol.replace("-B", "b");

			finalURL = chartURL + tickerSymbol;
		}

		return downloadBitmap(finalURL);
	}

	/**
	 * Orders rows by the change percentage in column 4, highest first, and returns a new list.
	 * Null or empty input returns the original list, as does any exception, such as a row with
	 * fewer than five columns.
	 */
	public static List<String[]> sortRowsByChange(List<String[]> tempList) {
		try {
			if ( tempList == null || tempList.size() == 0 ) {
				return tempList;
			}

			Map<Integer, String> tempMap = new HashMap<Integer, String>();

			for ( int j = 0; j < tempList.size(); j++ ) {
				// Quotes, plus signs and percent signs are removed, so "+1.5%" becomes "1.5". Text
				// that is not a plain signed decimal, such as "N/A", is ranked as 0.
				String chgPer = tempList.get(j)[4];

				chgPer = chgPer.replace("+", "");
				chgPer = chgPer.replace("%", "");
				chgPer = chgPer.replaceAll("\"","");

				if ( !chgPer.matches("[+-]?\\d*(\\.\\d+)?") ) {
					chgPer = "0";
				}

				// Row indices are the map keys, so the sorted keys map straight back to rows.
				// Changes of 1.5, -0.3 and 2 give the order 2, 1.5, -0.3.
				tempMap.put( j, chgPer );
			}

			List<Integer> sortedIntList = sortKeysByValueDesc(tempMap);

			List<String[]> sortList = new ArrayList<String[]>();
			for ( int j = 0; j < tempList.size(); j++ ) {
				sortList.add( tempList.get( sortedIntList.get(j) ) );
			}
			return sortList;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return tempList;
	}
}
