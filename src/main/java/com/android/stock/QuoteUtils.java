/*
 * Static helpers for the quote screens: parsing and formatting numbers kept as strings, converting
 * dates and times, editing comma-separated symbol lists, fetching URLs, parsing CSV and JSON quote
 * replies, sorting quote rows, and building the portfolio HTML page. Most numeric helpers take and
 * return strings and answer a failed parse with "", "0.00", 0 or their own input instead of
 * throwing, so callers can chain them over missing data such as "N/A". Several percent results end
 * in "%25" instead of "%". buildQuoteHtml escapes the data's own "%" the same way and turns every
 * "%25" back into "%" as its final step. parseCsvQuotes splits newline-separated CSV text, like
 * the text buildQuoteLines returns, into rows that buildQuoteHtml reads by fixed column index.
 */
package com.android.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteUtils
{
	// inserts thousands separators while the user types a number
	public static TextWatcher thousandsSeparatorWatcher = new TextWatcher()
	{
		// Guards against re-entry, because editable.replace below fires afterTextChanged again.
		// There is one static watcher, so this flag is shared by every field it is attached to.
		boolean editing;
		
		@Override
		public void afterTextChanged(Editable editable)
		{
			if (editing) return;
			
			editing = true;
			
			try
			{
				// Existing separators are removed before reparsing. Empty text, a leading ".", a
				// lone "-" or "-." and any value whose magnitude is below 1 are left as typed, so
				// partial input such as "0." survives.
				String s = editable.toString().replaceAll(",", "");
				
				if ("".equals(s) || s.startsWith(".") || s.equals("-") || s.equals("-.")
						|| Math.abs(Double.parseDouble(s)) < 1.0)
				{
					editing = false;
					return;
				}
				
				DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
				String formatted;
				
				if (s.indexOf(".") != -1)
				{
					if (s.endsWith("."))
						formatted = format.format(Double.parseDouble(s)) + ".";
					else
					{
						String intPart = s.substring(0, s.indexOf("."));
						String fracPart = s.substring(s.indexOf(".") + 1);
						// Only the integer part is grouped and the fraction is appended as typed:
						// "1234.50" becomes "1,234.50" with its trailing zero kept, and "12345."
						// becomes "12,345.".
						formatted = format.format(Double.parseDouble(intPart)) + "." + fracPart;
					}
				}
				else
					formatted = format.format(Double.parseDouble(s));
				
				editable.replace(0, editable.length(), formatted);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				// Text that still fails to parse, such as "1.2.3", is cleared.
				editable.clear();
			}
			
			editing = false;
		}
		
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
	};
	
	/**
	 * Parses s with the pattern, or with an RFC-822-style default when pattern is null, using the
	 * default locale, and describes its age; any parse failure returns s unchanged.
	 */
	public static String timeAgo(String s, String pattern)
	{
		String ret = "";
		
		try
		{
			if (pattern == null)
				pattern = "EEE, dd MMM yyyy HH:mm:ss z";
			
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			Date d = format.parse(s); 
			
			long diff = (new Date()).getTime() - d.getTime();
			
			// A time in the future gives a negative difference and lands here as "1 minute ago".
			if (diff <= 60*1000)
				ret = "1 minute ago";
			
			// Minutes are rounded up by one: 150000 ms gives 2 + 1, "3 minutes ago".
			if (diff > 60*1000 && diff < 60*60*1000)
				ret = "" + (diff/(60*1000) + 1) + " minutes ago";
			
			// Whole hours are truncated, and exactly 24 hours still counts here: 5400000 ms gives
			// "1 hour ago", and 86400000 ms gives "24 hours ago".
			if (diff >= 60*60*1000 && diff <= 24*60*60*1000)
				if ((diff/(60*60*1000)) == 1)
					ret = "" + (diff/(60*60*1000)) + " hour ago"; 
				else
					ret = "" + (diff/(60*60*1000)) + " hours ago";
			
			if (diff > 24*60*60*1000)
				if ((diff/(24*60*60*1000)) == 1)
					ret = "" + (diff/(24*60*60*1000)) + " day ago";
				else
					ret = "" + (diff/(24*60*60*1000)) + " days ago";

		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = s;
		}
		
		return ret;
	}
	
	/**
	 * Strips "%25" or "%", then signs the value: "1.234%" gives "+1.23%", "-0.5" gives "-0.50%",
	 * and 0 gives "0.00%". On a parse failure the stripped text is returned, so "N/A%" becomes
	 * "N/A".
	 */
	public static String formatPercent(String num)
	{
		try		{
			num = num.replace("%25", "%").replace("%", "");
			
			double n = Double.parseDouble(num);
					
			if (n < 0)
				num = QuoteUtils.formatCurrencyValue(n) + "%";
			else if (n == 0) 
				num = "0.00%";
			else
				num = "+" + QuoteUtils.formatCurrencyValue(n) + "%";
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return num;
	}

	/**
	 * Double.parseDouble also accepts forms such as "1e3", "NaN" and padded whitespace; a null
	 * argument throws instead of returning false.
	 */
	public static boolean isNumeric(String str)
	{
		try {
			double d = Double.parseDouble(str);
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Null and the text "null" in any case both become "".
	 */
	public static String cleanString(String s)
	{
		if (s != null && !"null".equalsIgnoreCase(s))
			s = s.trim();
		else
			s = "";
		
		return s;
	}
	
	/**
	 * An empty factor returns value untouched. Otherwise commas are removed first, so "1,200"
	 * times "2" gives "2400.0", and a failed multiply returns the comma-free value.
	 */
	public static String multiplyValues(String value, String factor)
	{
		if (factor != null && !"".equals(factor))
		{
			try	{
				value = value.replaceAll(",", "");
				value = "" + (Double.valueOf(value.trim()) * Double.valueOf(factor.trim()));
			} catch (Exception e) {	}
		}
		
		return value;
	}
	
	/**
	 * Adds value to a running total and rounds to cents: "10.126" plus "5" gives 1512.6, rounded
	 * to 1513, so "15.13". A value of "0" or "" returns the total unchanged, and a parse failure
	 * returns it as well.
	 */
	public static String addNumericStrings(String value, String total)
	{
		String result = "";
		double v = 0;
		double t = 0;
		
		if ("0".equals(value) || "".equals(value))
			return total;
		
		try	{
			v = Double.valueOf(value.trim());
			
			if (!"".equals(total))
				t = Double.valueOf(total.trim());
			else
				t = 0;
			
			t = t + v;
			t = Math.round(t * 100) / 100.0;

			result = "" + t;
		} catch (Exception e) { return total; }
		
		return result;
	}
	
	/**
	 * Missing or empty table entries encode as "0": for "A,B" with only A mapped to 4.5, the
	 * result is "A:4.5,B:0". parseSymbolValues reads this format back.
	 */
	public static String encodeSymbolValues(String symbols, Hashtable<String, String> values)
	{
		//example:
		// symbols = symbol1,symbol2
		// value encoding: symbol1:4.5,symbol2:5.6
		String ret = "";

		if (symbols == null || "".equals(symbols))
			return ret;
		
		String[] token = symbols.split(",");
		String k = "";
		String v = "";
		
		for (int i = 0; i < token.length; i++)
		{
			k = token[i];
			v = values.get(k);
			
			if (v == null || v.equals("")) v = "0";
			
			v = k + ":" + v;
			
			if ("".equals(ret))
				ret = v;
			else 
				ret += ("," + v);
		}
		
		return ret;
	}
	
	/**
	 * Answers with the strings "YES" or "NO". Only an entry equal to the text "0" counts as zero,
	 * so "0.0" counts as non-zero and a missing entry is skipped.
	 */
	public static String hasNonZeroValue(String symbols, Hashtable<String, String> values)
	{
		// find if there is non-zero value in the hashtable
		String ret = "NO";
		
		if (symbols == null || "".equals(symbols))
			return ret;
		
		String[] token = symbols.split(",");
		String k = "";
		String v = "";
		
		for (int i = 0; i < token.length; i++)
		{
			k = token[i];
			v = values.get(k);
			if (v != null && !"0".equals(v))
			{
				ret = "YES";
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Items without ":" are skipped, and parts after a second ":" are ignored: "A:4.5,B,C:1:2"
	 * maps A to 4.5 and C to 1.
	 */
	public static Hashtable<String, String> parseSymbolValues(String s)
	{
		Hashtable<String, String> ret = new Hashtable<String, String>();
		
		if (s == null || "".equals(s))
			return ret;
		
		String[] token = s.split(",");
		String tmpToken[];
		
		for (int i = 0; i < token.length; i++)
		{
			tmpToken = token[i].split(":");
			if (tmpToken != null && tmpToken.length > 1)
				ret.put(tmpToken[0], tmpToken[1]);
		}
		
		return ret;
	}
	
	/**
	 * Either operand equal to "0" or "" gives "". There is no comma stripping, so "1,000" fails to
	 * parse and also gives "". "3" times "1.1111" gives 3.3333, rounded to "3.33".
	 */
	public static String multiplyRounded(String s1, String s2)
    {
		String rounded = "";
		
		if ("0".equals(s1) || "".equals(s1) || "0".equals(s2) || "".equals(s2))
		    return "";
			
		try {
			double d = Double.parseDouble(s1) * Double.parseDouble(s2);
			rounded = "" + round2(d);
			
		} catch (Exception e) {	return ""; }
		
		return rounded;
    }
	
	/**
	 * Treats s1 as the current value and s2 as the change. The earlier value is |s1| − s2, and the
	 * result is 100·s2 divided by it: "110" and "10" give an earlier value of 100 and the result
	 * "+10.00%25". An empty change gives "0.00%25" without a plus sign.
	 */
	public static String percentChange(String s1, String s2)
    {
		// close price s1 and price change s2
		String ret = "";
		
		if ("0".equals(s1) || "".equals(s1))
		    return "";
		
		try
		{
			float f1 = Math.abs(new Float(s1.trim()).floatValue());
			float f2 = 0;
			
			if (s2 != null && !"".equals(s2))
				f2 = new Float(s2.trim()).floatValue();
			
			float oldClose = f1 - f2;
			float change = 100 * f2 / oldClose;
			
			ret = QuoteUtils.formatCurrencyValue(change) + "%25";
			
			if (f2 > 0) ret = "+" + ret;
			
		}
		catch (Exception e)
		{
			return "";
		}
		
		return ret;
	}
	
	/**
	 * Returns 100·value/purchase rounded to two places with a "%25" suffix and no added plus:
	 * "200" and "-30" give "-15.0%25". Commas are removed first, and a zero purchase gives "".
	 */
	public static String percentGain(String purchase, String value)
    {
		String ret = "";
		
		if ("".equals(purchase) || "".equals(value))
		    return ret;
		
		String p = purchase.replaceAll(",", "");
		String v = value.replaceAll(",", "");

		try
		{
		    double d1 = Double.parseDouble(p);
		    double d2 = Double.parseDouble(v);
		    
		    if (d1 == 0)
		        return "";
		    
		    ret = "" + round2((100*d2) / d1) + "%25";
		}
		catch (Exception e)
		{
			return "";
		}
		
		return ret;
	}
	
	/**
	 * Any exception, or a missing service or network, yields false.
	 */
	public static boolean isNetworkConnected(Context context)
	{
	    try
	    {
    		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    		if (cm == null)	return false;
    	
    		NetworkInfo info = cm.getActiveNetworkInfo();
    	
    		if (info != null && info.isConnected()) return true;
	    }
	    catch (Exception e) { }
	    
		return false;
	}

	/**
	 * Returns the truncated percent move from prevClose to lastPrice as " (5%)" for 100 to 105. It
	 * returns "" for empty inputs, during weekday hours 10 to 15 in the "EST" zone, for exchanges
	 * other than NMS and NYQ, and for moves above 1000%, which includes the infinite result from a
	 * zero close.
	 */
	public static String afterHoursPercent(String lastPrice, String prevClose, String exchange)
	{
		String ret = "";
		String diff = "";
		String cleanP = "";
		String cleanL = "";
		boolean isWeekday = true;
		
		if (prevClose == null || "".equals(prevClose) || lastPrice == null || "".equals(lastPrice))
			return ret;
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("EST")); 
		int hour_of_day = cal.get(Calendar.HOUR_OF_DAY);
			
		int day = cal.get(Calendar.DAY_OF_WEEK);
			
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) isWeekday = false;
			
		// nothing to show during regular weekday trading hours
		if (isWeekday)
			if (hour_of_day > 9 && hour_of_day < 16)	return ret;
	    
		if (!"NMS".equalsIgnoreCase(exchange) && !"NYQ".equalsIgnoreCase(exchange))
			return ret;
			
		
		try
		{
			cleanP = prevClose.replaceAll(",", "");
			cleanL = lastPrice.replaceAll(",", "");
			
			diff = "" + (((Double.parseDouble(cleanL.trim()) - Double.parseDouble(cleanP.trim())) / Double.parseDouble(cleanP.trim()))*100);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return ret;
		}

		if (Math.abs(Double.parseDouble(diff.trim())) > 1000) return ret;
		
		// The cast truncates toward zero, so −0.5% becomes " (0%)".
		diff = "" + (int) Double.parseDouble(diff.trim());
			
		return " (" + diff + "%)";
	}
	
	/**
	 * Formats with two decimals as US currency and removes "$". A negative shown with parentheses
	 * or with a minus both end as "-1,234.50". Empty input gives "", and unparseable input comes
	 * back unchanged.
	 */
	public static String formatDollars(String s)
    {
		if (s == null || "".equals(s)) return "";
		
		try
		{
		    Double d = new Double(s);
		    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
			s = format.format(d.doubleValue());
			s = s.replace("(", "-");
			s = s.replace(")", "");
			s = s.replace("$", "");
		}
		catch (Exception e)
		{	
			// no action need from the catch section
		}
		
		return s;
    }
	
	/**
	 * "N/A" and empty input give "". The US currency format adds grouping, and everything from the
	 * "." on is cut off, so "1234567" becomes "1,234,567".
	 */
	public static String formatVolume(String s)
    {
		if (s == null || "".equals(s) || "N/A".equals(s)) return "";
		
		try
		{
		    Double d = new Double(s);
		    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
			s = format.format(d.doubleValue());
			s = s.replace("$", "");
			
			if (s.indexOf(".") != -1)
				s = s.substring(0,s.indexOf("."));
		}
		catch (Exception e)
		{	
			// no action need from the catch section
		}
		
		return s;
    }
	
	/**
	 * The input is divided by 100 before UK currency formatting: "12345" becomes "£123.45", and
	 * negatives become "-£…". A parse failure gives "".
	 */
	public static String formatPounds(String s)
    {
		if (s == null || "".equals(s)) return "";
		
		try
		{
		    Double d = new Double(s);
		    d = d.doubleValue()/100;
		    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.UK);
			s = format.format(d.doubleValue());
	
			s = s.replace("(", "-");
			s = s.replace(")", "");
		}
		catch (Exception e)
		{	
			s = "";
		}
		
		return s;
    }
	
	/**
	 * Creates only the last directory level when it is missing (mkdir, not mkdirs); the returned
	 * File itself is not created.
	 */
	public static File fileInDirectory(String channelType, String name)
	{
		File dir = new File(channelType);
		
		if (!dir.exists())
			dir.mkdir();
		
		File file = new File(dir.getPath() + "/" + name);
		
		return file;
	}
	
	/**
	 * Forces a "-$" negative prefix, then strips "$" and any parentheses: "-1234.5" gives
	 * "-1,234.50". Empty input gives "", and a parse failure gives "0.00".
	 */
	public static String toCurrencyPlain(String amtValue)
	{
		if (amtValue == null || "".equals(amtValue)) return "";
		amtValue = amtValue.trim();
		
		try {
			amtValue = amtValue.replaceAll(",", "");
			double amtDouble = Double.parseDouble(amtValue);
			
			DecimalFormat format = (DecimalFormat)NumberFormat.getCurrencyInstance(Locale.US);
			format.setNegativePrefix("-" + format.getPositivePrefix()); //make sure negative numbers are in correct format.  java auto sets it up as () ($0)
			
			String result = format.format(amtDouble);
			result = result.replace("$", "");
			result = result.replace("(", "");
			result = result.replace(")", "");
			
			return result;
			
		} catch (Exception e)
		{	return "0.00"; }
		
	}
	
	/**
	 * Removes commas and formats with at most digits decimals through formatCurrencyDigits:
	 * "1234.56789" with 3 gives "1,234.568". On failure the comma-free text is returned.
	 */
	public static String formatDecimal(String s, int digits)
	{
		if (s != null && !"".equals(s))
		{
			try {
				s = s.replaceAll(",", "");
				s = formatCurrencyDigits(Double.valueOf(s), digits);
			} catch (Exception e) { }
		}
		
		return s;
	}
	
	/**
	 * Divides by 100 and gives "2.5" for "250"; unparseable input gives "0.0".
	 */
	public static String toFraction(String s)
	{
		return "" + parseDoubleOrZero(s) / 100.0;
	}
	
	/**
	 * Copies the whole source through channels. IOExceptions propagate to the caller, and the
	 * finally block closes whichever channels were opened.
	 */
	public static boolean copyFile(File srcFile, File dstFile) throws IOException 
	{
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		try {
			inChannel = new FileInputStream(srcFile).getChannel();
			outChannel = new FileOutputStream(dstFile).getChannel();
			
			outChannel.transferFrom(inChannel, 0, inChannel.size());

			return true;
		}
		finally {
			if (inChannel != null)  inChannel.close();
			if (outChannel != null) outChannel.close();
		}
	}
	
	/**
	 * Interprets time as GMT in the given locale and returns epoch milliseconds; empty input or a
	 * failed parse gives 0.
	 */
	public static long parseGmtTime(String time, String pattern, Locale locale)
	{
		if (time == null || "".equals(time)) return 0;
		
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			return format.parse(time).getTime();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Returns the parsed integer, or defaultValue with a printed trace for input such as "1.5".
	 */
	public static int toInt(String s, int defaultValue)
	{
		if (s != null && !"".equals(s))
		{
			try {
				defaultValue = new Integer(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * Same rule as toInt for long values.
	 */
	public static long toLong(String s, long defaultValue)
	{
		if (s != null && !"".equals(s))
		{
			try {
				defaultValue = new Long(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * Null, "null" and "" become "N/A"; other text is trimmed.
	 */
	public static String valueOrNA(String s)
	{
		if (s == null) return "N/A";
		if ("null".equals(s)) return "N/A";
		if ("".equals(s)) return "N/A";
		
		return s.trim();
	}
	
	/**
	 * A null message or view is skipped. Null listeners are replaced: the positive button then
	 * cancels the dialog and the negative one does nothing. Button texts are passed to the builder
	 * as given.
	 */
	public static AlertDialog createDialog(Context context, View view, String title, int icon, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		
		if (message != null)
			builder.setMessage(message);
		
		if (view != null)
			builder.setView(view);
		
		if (positiveListener == null)
		{
			positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};
		}
		builder.setPositiveButton(positiveText, positiveListener);
		
		if (negativeListener == null)
		{
			negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			};
		}
		builder.setNegativeButton(negativeText, negativeListener);
		
		return builder.create();
	}
	
	/**
	 * Reports the change against the earlier price, price − change. "2" with "102" gives
	 * 100·2/100, "+2.00 (+2.0%)", and "-2" with "98" gives "-2.00 (-2.0%)". A change or price of
	 * "0" or "", or any parse failure, gives "".
	 */
	public static String formatChangeWithPercent(String change, String price)
	{
		if ("0".equals(change) || "".equals(change) || "0".equals(price) || "".equals(price))
			return "";
		
		try {
			double c = Double.parseDouble(change.trim());
			String percent = round2(100.0 * c / (Double.parseDouble(price.trim()) - c)) + "%";
			
			if (!change.trim().startsWith("-"))
				return "+" + formatDollars(change.trim()) + " (+" + percent + ")";
			
			return formatDollars(change.trim()) + " (" + percent + ")";
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	/**
	 * The portfolio name is the title up to its last " - ", so title "Main - X" and symbol "ABC"
	 * read key "dividend-Main-ABC-note". A title without that separator throws inside the try and
	 * yields null.
	 */
	public static String getPortfolioNote(Context context, String portfolioTitle, String symbol)
	{
		String note = null;
		
		try {
			String name = portfolioTitle.substring(0, portfolioTitle.lastIndexOf(" - "));
			SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			String key = "dividend-" + name + "-" + symbol + "-";
			note = prefs.getString(key + "note", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return note;
	}
	
	/**
	 * Joins lines with "\n" and adds no final newline, so "\r\n" endings become "\n". Returns null
	 * on an IOException; the reader is closed in finally either way.
	 */
	public static String readAsset(Context context, String fileName)
	{
		BufferedReader reader = null;
		
		try {
			StringBuilder builder = new StringBuilder();
			InputStream stream = context.getAssets().open(fileName);
			reader = new BufferedReader(new InputStreamReader(stream));
			boolean firstLine = true;
			String line;
			
			while ((line = reader.readLine()) != null)
			{
				if (firstLine)
					firstLine = false;
				else
					builder.append('\n');
				
				builder.append(line);
			}
			
			return builder.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Each array element becomes a map of all its keys with string values. A "c" or "cp" value is
	 * also copied under "_up" or "_down" by its leading minus, with "%" added for cp, and a
	 * missing "lt" becomes "". A parse error keeps the elements already read.
	 */
	public static List<Map<String, String>> parseJsonQuotes(String s)
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		if (s == null) return list;
		
		// Every "//" is removed, including any inside values.
		s = s.replace("//", "");
		
		try {
			JSONArray array = new JSONArray(s);
			
			for (int i = 0; i < array.length(); i++)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject object = (JSONObject) array.get(i);
				Iterator<String> keys = object.keys();
				
				while (keys.hasNext())
				{
					String key = keys.next();
					String value = object.getString(key);
					map.put(key, value);
					
					if ("c".equals(key) && value.startsWith("-"))
						map.put("c_down", value);
					if ("c".equals(key) && !value.startsWith("-"))
						map.put("c_up", value);
					if ("cp".equals(key) && value.startsWith("-"))
						map.put("cp_down", value + "%");
					if ("cp".equals(key) && !value.startsWith("-"))
						map.put("cp_up", value + "%");
					if ("t".equals(key))
						map.put(key, value);
				}
				
				if (map.get("lt") == null)
					map.put("lt", "");
				
				list.add(map);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Removes commas and formats to two decimals: "1,234.567" gives "1,234.57". On failure it
	 * returns the comma-free text, or null for null input.
	 */
	public static String formatNumber(String s)
	{
		try {
			s = s.replace(",", "");
			return formatCurrencyValue(Double.parseDouble(s));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return s;
		}
	}
	
	/**
	 * Reads the whole response in 1 KB chunks and decodes it with the platform charset. Any
	 * failure returns "", never null, so callers can test for empty text.
	 */
	public static String downloadUrl(String address)
	{
		// Replaces the calling thread's StrictMode policy with one that permits everything, so a
		// network read on that thread is not flagged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		InputStream inputStream = null;
		
		try {
			inputStream = new URL(address).openConnection().getInputStream();
			BufferedInputStream in = new BufferedInputStream(inputStream);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			
			while ((read = in.read(buffer, 0, 1024)) != -1)
				out.write(buffer, 0, read);
			
			return new String(out.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		finally
		{
			if (inputStream != null)
			{
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same as downloadUrl but sends a desktop browser User-Agent header.
	 */
	public static String downloadUrlAsBrowser(String address)
	{
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		InputStream inputStream = null;
		
		try {
			URLConnection connection = new URL(address).openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
			inputStream = connection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(inputStream);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			
			while ((read = in.read(buffer, 0, 1024)) != -1)
				out.write(buffer, 0, read);
			
			return new String(out.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		finally
		{
			if (inputStream != null)
			{
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * An index past the end or a null entry gives ""; otherwise the entry is trimmed.
	 */
	public static String trimmedItemAt(String[] list, int index)
	{
		String ret = "";
		
		if (index < list.length && list[index] != null)
			ret = list[index].trim();
		
		return ret;
	}
	
	// true when the shown columns do not fit the screen width
	public static boolean hasManyColumns(Context context, String columns)
	{
		int count = 0;
		
		// Each code is found by plain substring search in columns.
		if (columns.indexOf("n") != -1) count++;
		if (columns.indexOf("l1") != -1) count++;
		if (columns.indexOf("c1") != -1) count++;
		if (columns.indexOf("p2") != -1) count++;
		if (columns.indexOf("v") != -1) count++;
		if (columns.indexOf("o") != -1) count++;
		if (columns.indexOf("g") != -1) count++;
		if (columns.indexOf("h") != -1) count++;
		if (columns.indexOf("j1") != -1) count++;
		if (columns.indexOf("r") != -1) count++;
		if (dividendIndex(columns) != -1) count++;
		if (columns.indexOf("y") != -1) count++;
		if (columns.indexOf("t1") != -1) count++;
		if (columns.indexOf("d1") != -1) count++;
		
		// Orientation 2 is landscape and allows up to 9 shown columns; 1 is portrait and allows up
		// to 6. Seven codes in portrait therefore return true.
		int orientation = context.getResources().getConfiguration().orientation;
		
		if (orientation == 2 && count > 9) return true;
		
		return orientation == 1 && count > 6;
	}
	
	/**
	 * Reorders queries in place by the given column and returns the same list; empty or null input
	 * comes back as is. Rows are keyed by their symbol in column 0, so rows sharing a symbol
	 * collapse to the last one.
	 */
	public static List<String[]> sortQuotes(List<String[]> queries, boolean ascending, int column)
	{
		// buildQuoteHtml sorts EPS with id 23 but reads EPS from column 21.
		if (column == 23) column = 21;
		
		if (queries == null || queries.size() == 0) return queries;
		
		HashMap<String, String[]> rows = new HashMap<String, String[]>();
		HashMap<String, Double> values = new HashMap<String, Double>();
		
		// Column 0 sorts symbols as strings, in natural or reverse order.
		if (column == 0)
		{
			List<String> keys = new ArrayList<String>();
			
			for (int i = 0; i < queries.size(); i++)
			{
				keys.add(queries.get(i)[0]);
				rows.put(queries.get(i)[0], queries.get(i));
			}
			
			if (ascending)
				Collections.sort(keys);
			else
				Collections.sort(keys, Collections.reverseOrder());
			
			queries.clear();
			
			for (int i = 0; i < keys.size(); i++)
				queries.add(rows.get(keys.get(i)));
			
			return queries;
		}
		
		for (int i = 0; i < queries.size(); i++)
		{
			rows.put(queries.get(i)[0], queries.get(i));
			String value = queries.get(i)[column];
			// Any "-" after the first character is removed so the value can still parse.
			// parseDoubleSafe then reads "2.5B" as 2.5 and "300M" as 0.3, putting both on one
			// scale.
			if (!value.startsWith("-"))
				value = value.replaceAll("-", "");
			values.put(queries.get(i)[0], parseDoubleSafe(value));
		}
		
		// The final order comes from com.android.stock.ValueComparator, through the TreeMap's key
		// order.
		com.android.stock.ValueComparator comparator = new com.android.stock.ValueComparator(values, ascending);
		TreeMap sorted = new TreeMap(comparator);
		sorted.putAll(values);
		queries.clear();
		
		for (String key : (Set<String>) sorted.keySet())
			queries.add(rows.get(key));
		
		return queries;
	}
	
	/**
	 * Sorts by values derived per symbol from the three tables: 15 shares, 16 market value, 17 day
	 * change, 18 day change percent, 19 cost, 20 original cost, 21 gain/loss and 22 gain/loss
	 * percent. Only those columns put values into the map.
	 */
	public static List<String[]> sortPortfolioQuotes(List<String[]> queries, boolean ascending, int column,
			Hashtable<String, String> sharesTable, Hashtable<String, String> costTable, Hashtable<String, String> feeTable)
	{
		if (queries == null || queries.size() == 0) return queries;
		
		HashMap<String, String[]> rows = new HashMap<String, String[]>();
		HashMap<String, Double> values = new HashMap<String, Double>();
		
		for (int i = 0; i < queries.size(); i++)
		{
			String symbol = queries.get(i)[0];
			rows.put(symbol, queries.get(i));
			
			String shares = normalizeValue(sharesTable.get(symbol));
			String cost = normalizeValue(costTable.get(symbol));
			String fee = normalizeValue(feeTable.get(symbol));
			// Uses the same formulas and argument order as the rows in buildQuoteHtml, so the sort
			// matches what is displayed.
			String marketValue = multiplyRounded(shares, queries.get(i)[2]);
			String dayChange = multiplyRounded(shares, queries.get(i)[3]);
			String dayChangePercent = percentChange(marketValue, dayChange);
			String gainLoss = computeGainLoss(shares, cost, queries.get(i)[2], fee);
			String originalCost = computeMarketValue(shares, cost, fee);
			String gainLossPct = gainLossPercent(originalCost, gainLoss);
			
			if (column == 15) values.put(symbol, parseDoubleSafe(shares));
			if (column == 16) values.put(symbol, parseDoubleSafe(marketValue));
			if (column == 17) values.put(symbol, parseDoubleSafe(dayChange));
			if (column == 18) values.put(symbol, parseDoubleSafe(dayChangePercent));
			if (column == 19) values.put(symbol, parseDoubleSafe(cost));
			if (column == 20) values.put(symbol, parseDoubleSafe(originalCost));
			if (column == 21) values.put(symbol, parseDoubleSafe(gainLoss));
			if (column == 22) values.put(symbol, parseDoubleSafe(gainLossPct));
		}
		
		com.android.stock.ValueComparator comparator = new com.android.stock.ValueComparator(values, ascending);
		TreeMap sorted = new TreeMap(comparator);
		sorted.putAll(values);
		queries.clear();
		
		for (String key : (Set<String>) sorted.keySet())
			queries.add(rows.get(key));
		
		return queries;
	}
	
	/**
	 * Math.round rounds halves upward, so 3.14159 gives 3.14 and −0.125 gives −0.12.
	 */
	public static double round2(double d)
	{
		return Math.round(d*100)/100.0;
	}
	
	/**
	 * Float version of round2; float precision limits the result to about seven significant
	 * digits.
	 */
	public static float round2f(float f)
	{
		return Math.round(f*100)/100.0f;
	}
	
	/**
	 * Adds s1·s2 to total in float arithmetic, rounded to cents. A factor of "0" or "", or a parse
	 * failure, returns total unchanged, and an empty total counts as 0.
	 */
	public static String multiplyAndAdd(String s1, String s2, String total)
    {
		String result = "";
		
		if ("0".equals(s1) || "".equals(s1) || "0".equals(s2) || "".equals(s2))
			return total;
		
		try	{
		    float p = new Float(s1.trim()).floatValue();
		    float q = new Float(s2.trim()).floatValue();
		    float price = p*q;
		    
		    float t = 0;
		    
            if (!"".equals(total))
                t = new Float(total.trim()).floatValue();

            result = "" + round2f(t + price);
		    
		} catch (Exception e) {	return total; }
		
		return result;
    }
	
	/**
	 * Case-insensitive membership test against StockConstants.countryNames; null or empty gives
	 * false.
	 */
	public static boolean isInCodeList(String code)
	{
		boolean ret = false;
	
		if (code == null || "".equals(code)) return false;
	
		for (int i=0; i<StockConstants.countryNames.length; i++)
			if (code.equalsIgnoreCase(StockConstants.countryNames[i])) ret = true;
	
		return ret;
	}
	
	/**
	 * Removing "d1" first stops that code from matching, but the index then refers to the
	 * shortened text: "d1nd" gives 1, not 3. Callers only compare the result with −1.
	 */
	public static int dividendIndex(String s)
	{
	    // index of "d" ignoring "d1"
	    String tmp = s.replace("d1", "");
	    return tmp.indexOf("d");
	}
	
	/**
	 * The loop does not stop at a match, so the last matching index is returned: ["A","B","A"]
	 * with "A" gives 2.
	 */
	public static int indexOfString(String[] list, String s)
	{
	    int index = -1;
	    
	    if (list == null || s == null) return index;
	    
	    for (int i=0; i < list.length; i++)
	    	if (s.equals(list[i]))
	    		index = i;

	    return index;
	}
		
	/**
	 * s is a regular expression for split: ["A@2","B"] with "@" gives ["A","B"]. A null or empty
	 * list gives null.
	 */
	public static String[] firstPartOfEach(String[] list, String s)
	{
	    String[] ret  = null;
	    
	    if (list == null || list.length == 0) return null;
	    
	    ret = new String[list.length];
	    
	    for (int i=0; i<list.length; i++)
	    	ret[i] = list[i].split(s)[0];
	    	    
	    return ret;
	}
	
	/**
	 * Parses time in defaultTimeZone and prints it in newTimeZone: "09:30" with "HH:mm" from "EST"
	 * to "GMT" gives "14:30". A failure returns time unchanged.
	 */
	public static String convertTimeZone(String defaultTimeZone, String newTimeZone, String defaultDateFormat, String newDateFormat, String time)
	{
		String ret = "";
				
		try
		{
			SimpleDateFormat defaultDateFormatter = new SimpleDateFormat(defaultDateFormat);
			defaultDateFormatter.setTimeZone(TimeZone.getTimeZone(defaultTimeZone)); 

			DateFormat gmtFormat = new SimpleDateFormat(newDateFormat);
			gmtFormat.setTimeZone(TimeZone.getTimeZone(newTimeZone));
			
			Date newDate = defaultDateFormatter.parse(time);
			ret = gmtFormat.format(newDate);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = time;
		}
		
		return ret;
		
	}
	
	/**
	 * Both patterns use US names; a failure returns time unchanged.
	 */
	public static String reformatDate(String sourceDateFormat, String targetDateFormat, String time)
	{
		try
		{
			Locale locale = Locale.US;
			SimpleDateFormat sourceDateFormatter = new SimpleDateFormat(sourceDateFormat, locale);
			Date newDate = sourceDateFormatter.parse(time);

			SimpleDateFormat newDateFormatter = new SimpleDateFormat(targetDateFormat, locale);
			time = newDateFormatter.format(newDate);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return time;
	}
	
	public static String mapIndexSymbols(String symbolList)
	{
		String[] token = symbolList.split(",");
		String ret = "";
		
		for (int i=0; i<token.length; i++)
		{
			if (!"".equals(token[i]))
			{
				// The map is rebuilt for each non-empty token; empty tokens are skipped.
				HashMap<String, String> m1 = QuoteUtils.splitToMap(StockConstants.indexSymbols, ":");
				
				String m = m1.get(token[i]);

				if (ret.equals(""))
					ret = m;
				else
					ret = ret + "," + m;
			}
		}
		
		return ret;
	}
	
	/**
	 * Only the first symbol decides. A first symbol without "." gives "US".
	 */
	public static String countryForSymbol(String symbols)
	{
		String[] token = symbols.split(",");
		
		if (token[0].indexOf(".") == -1) return "US";
		
		// symbols.indexOf finds the same position as it would in token[0], because token[0] begins
		// the string.
		String suffix = token[0].substring(symbols.indexOf("."));
		
		// Starts at entry 1. Each entry is split on ":", its second part is compared with the
		// suffix including the dot, and its first part is returned; with no match the result is
		// "US".
		for (int i = 1; i < StockConstants.exchangeSuffixes.length; i++)
		{
			String[] pair = StockConstants.exchangeSuffixes[i].split(":");
			if (pair.length > 1 && suffix.equalsIgnoreCase(pair[1]))
				return pair[0];
		}
		
		return "US";
	}
	
	/**
	 * separator is a regular expression. Items without it are skipped, and a repeated key keeps
	 * its last value.
	 */
	public static HashMap<String, String> splitToMap(String[] list, String separator)
	{
		HashMap<String, String> mp = new HashMap<String, String>();
		String[] token;
		
		for (int i=0; i<list.length; i++)
		{
			token = list[i].split(separator);
			if (token.length != 1)
				mp.put(token[0], token[1]);
		}
		
		return mp;
	}
	
	/**
	 * Same as splitToMap with the two parts swapped, so the second part becomes the key.
	 */
	public static HashMap<String, String> splitToReverseMap(String[] list, String separator)
	{
		HashMap<String, String> mp = new HashMap<String, String>();
		String[] token;
		
		for (int i=0; i<list.length; i++)
		{
			token = list[i].split(separator);
			if (token.length != 1)
				mp.put(token[1], token[0]);
		}
		
		return mp;
	}
	
	/**
	 * The "-$" negative prefix and the removal of "$" give two-decimal text such as "-1,234.57"
	 * for −1234.567. A format failure gives "0.00".
	 */
	public static String formatCurrencyValue(double d)
	{
		String ret = "";
		
		try {
			DecimalFormat format = (DecimalFormat)NumberFormat.getCurrencyInstance(Locale.US);
			format.setNegativePrefix("-" + format.getPositivePrefix()); //make sure negative numbers are in correct format.  java auto sets it up as () ($0)
			
			ret = format.format(d);
			ret = ret.replace("$", "");
			ret = ret.replace(")", "");
			
		} catch (Exception e)
		{	return "0.00"; }
		
		return ret;
	}
	
	/**
	 * As formatCurrencyValue, with at most digit decimals: 1.234567 with 5 gives "1.23457".
	 */
	public static String formatCurrencyDigits(double d, int digit)
	{
		String ret = "";
		
		try {
			DecimalFormat format = (DecimalFormat)NumberFormat.getCurrencyInstance(Locale.US);
			format.setMaximumFractionDigits(digit);
			format.setNegativePrefix("-" + format.getPositivePrefix()); //make sure negative numbers are in correct format.  java auto sets it up as () ($0)
			
			ret = format.format(d);
			ret = ret.replace("$", "");
			ret = ret.replace(")", "");
			
		} catch (Exception e)
		{	return "0.00"; }
		
		return ret;
	}
	
	/**
	 * Returns the keys ordered by numeric value, largest first. Values are cast to String inside
	 * the comparator, and unparseable text counts as 0: {A:"2", B:"10", C:"x"} gives [B, A, C].
	 */
	public static <K, V extends Comparable<? super V>> List<K> sortKeysByValueDesc (Map<K,V> map)
	{
	    int size =  map.size();
	    List list = new ArrayList(size);
	    list.addAll(map.entrySet());
	    Collections.sort(list, new ValueComparator());
	    
	    List<K> result = new ArrayList<K>();
	    for (int i = 0; i < list.size(); i++)
	        result.add(((Map.Entry<K,V>)list.get(i)).getKey());
	    
	    return result;
	}
	
	/**
	 * Compares d2 with d1, so larger numbers sort first.
	 */
	private static final class ValueComparator<V extends Comparable<? super V>> implements 
	Comparator<Map.Entry<?,V>>
	{
	    @Override
	    public int compare (Map.Entry<?,V> o1, Map.Entry<?,V> o2)
	    {
	    	double d1 = QuoteUtils.parseDoubleOrZero((String) o1.getValue());
	    	double d2 = QuoteUtils.parseDoubleOrZero((String) o2.getValue());
	    	
	        return Double.compare(d2, d1); 
	    }
	}
	
	/**
	 * "A,B,C" with 1 gives "A,C". An index past the end returns the input. joinList trims the
	 * later items and blanks any that equal "0".
	 */
	public static String removeItemAt(String arrayList, int index)
	{
		String ret = "";
		
		ArrayList<String> list = QuoteUtils.toArrayList(arrayList.split(","));
		
		if (index > list.size()-1) return arrayList;
		
		list.remove(index);
		
		ret = QuoteUtils.joinList(list, ",");
		
		return ret;
	}
	
	/**
	 * Commas are removed before parsing; null, empty or unparseable text gives 0.
	 */
	public static double parseDoubleOrZero(String v)
	{
		try {
			if (v == null || "".equals(v))
				return 0;
			else
			{
				v = v.replaceAll(",", "");
				double d = Double.valueOf(v);
				return d;
			}
			
		}
		catch (Exception e) { return 0; }
	}
		
	public static String stripSuffixFromEach(String s, String delim)
	{
		// remove @1,@2 in each item of the string.
		
		if ("".equalsIgnoreCase(s)) return "";
		if (s.indexOf(delim) == -1) return s;
		
		// "ABC@2,DEF" with "@" gives "ABC,DEF".
		String[] token = s.split(",");
		String ret = "";
		String tmp = "";
		
		for (int i = 0; i < token.length; i++)
		{
			tmp = token[i];
			if (token[i].indexOf(delim) != -1)			
				tmp = token[i].substring(0, token[i].indexOf(delim));
			
			if ("".equals(ret))
				ret = tmp;
			else
				ret += ("," + tmp);
		}
		
		return ret;
	}
	
	/**
	 * The left and right title views are set only when present. The last block needs context to be
	 * an AppCompatActivity whose action bar custom view contains titleRight; otherwise it throws.
	 */
	public static void updateTitleBar(Activity activity, Context context, String left)
	{
		TextView title = (TextView) activity.findViewById(R.id.titleLeft);
		if (title != null)
		{
			title.setText(left);
			title.setTextColor(Color.WHITE);
		}
		
		title = (TextView) activity.findViewById(R.id.titleRight);
		Calendar cal = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat(StockQuote.dateFormat + " HH:mm:ss");

		if (title != null)
		{
			title.setText("Updated: " + format.format(cal.getTime()));
			title.setTextColor(Color.WHITE);
		}
		
		title = (TextView) ((AppCompatActivity)context).getSupportActionBar().getCustomView().findViewById(R.id.titleRight);
		title.setText(format.format(cal.getTime()));
		title.setTextColor(Color.WHITE);		
	}
	
	/**
	 * Splits q on "\n" and returns one comma-split array per line with all double quotes removed.
	 * A line that throws is printed and skipped.
	 */
	public static List<String[]> parseCsvQuotes(String q, String country)
	{
		List<String[]> queries = new ArrayList<String[]>();

		if (q == null) return queries;

		String[] token = q.split("\n");
		
		String s = "";
		int index = -1;
		int lastIndex = -1;
		String name = "";
		
		for (int i = 0; i < token.length; i++)
		{
			try {
				s = token[i];
				
				// For countries outside StockConstants.countryNames, only the quoted field that
				// follows the first comma is cleaned.
				if (!isInCodeList(country)) {
					
					if (s.indexOf("^GSPC") != -1)
						s = s.replace(",RTH", " RTH");
					
					// quoted name after the first comma: drop commas inside it
					index = s.indexOf(",");
					index = s.indexOf("\"", index+1);
					lastIndex = s.indexOf("\"", index+1);

					if (index != -1 && lastIndex != -1)
					{
						// name runs from the opening quote to just before the closing one, so for
						// the line ABC,"Foo, Inc",1.0 it is "Foo, Inc without the closing quote.
						// The line becomes ABC,"Foo Inc",1.0 and splits into [ABC, Foo Inc, 1.0].
						name = s.substring(index, lastIndex);
						if (s.indexOf("FSICX") != -1)
							s = s.replace(name, "Fidelity Strategic Income");
						
						if (name.indexOf(",") != -1)
						{
							String cleanName = name.replaceAll(",", "");
							s = s.replace(name, cleanName);
						}
					}
				}
				else
				{
					// For listed countries, unless the text after the first comma starts with
					// "Inc", commas before "Inc" and after "AM" or "PM" are turned into spaces.
					if (!s.startsWith("Inc", s.indexOf(",")+1))
					{
						s = s.replace(", Inc", " Inc");
						s = s.replace(",Inc", " Inc");
						s = s.replace("PM,", "PM ");
						s = s.replace("AM,", "AM ");
					}
				}

				String[] tk = s.replaceAll("\"", "").split(",");
				queries.add(tk);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return queries;
	}
	
	/**
	 * Returns shares·price + fee rounded to cents in float: "10", "2.5" and "1" give "26.0". A
	 * shares or price value of "0" or "", or a parse failure, gives "".
	 */
	public static String computeMarketValue(String shares, String price, String fee)
    {
		String result = "";
		
		if ("0".equals(shares) || "".equals(shares) || "0".equals(price) || "".equals(price))
			return "";
		
		try	{
		    float p = new Float(shares).floatValue();
		    float q = new Float(price).floatValue();
		    float d = 0;
		    if (fee != null && !"".equals(fee))
		    	d = new Float(fee.trim()).floatValue();
		    
		    result = "" + round2f((p*q) + d);
		    
		} catch (Exception e) {	return ""; }
		
		return result;
    }
	
	/**
	 * Returns shares·(cost − price) − fee, unrounded. buildQuoteHtml passes the purchase cost
	 * second and the current price third, so 10 shares bought at 5, now 7, with fee 1, give 10·2 −
	 * 1 = "19.0".
	 */
	public static String computeGainLoss(String shares, String price, String cost, String fee)
    {
		String result = "";
		
		if ("0".equals(shares) || "0".equals(price) || "".equals(cost))
			return "";
		
		try	{
		    float p = new Float(shares).floatValue();
		    float q = new Float(price).floatValue();
		    float r = new Float(cost).floatValue();
		    float d = 0;
		    if (fee != null && !"".equals(fee))
		    	d = new Float(fee.trim()).floatValue();
		    
		    result = "" + (p*(r-q) - d);
		} catch (Exception e) {	return ""; }
		
		return result;
    }
	
	/**
	 * Returns 100·gain/|base| in two-decimal currency text with "%25": base "51" and gain "19"
	 * give "37.25%25". A "0" base, a "0" or empty gain, or a parse failure give "".
	 */
	public static String gainLossPercent(String b, String pr)
    {
		String result = "";
		
		if ("0".equals(b) || "0".equals(pr) || "".equals(pr))
			return "";
		
		try	{
		    float p = Math.abs(new Float(b).floatValue());
		    float q = new Float(pr).floatValue();
		    
		    if (p == 0) return "";
		    
		    float percent = (q*100)/p;
		    
		    result = formatCurrencyValue(percent) + "%25";
		    
		} catch (Exception e) {	return "";	}
		
		return result;
    }
	
	/**
	 * The theme colour stays for zero. A leading minus gives RED, and a positive value gives
	 * GREEN, or LimeGreen under the dark theme. value must not be null.
	 */
	public static String colorForValue(String value)
	{
		String ret = "";
		
		ret = StockQuote.themeStyle!=R.style.MyDarkTheme?"BLACK":"WHITE";
		if (value.startsWith("-"))
			ret = "RED";
		
		if (QuoteUtils.parseDoubleSafe(value).doubleValue() > 0)
		{
			ret = "GREEN";
			if (StockQuote.themeStyle == R.style.MyDarkTheme) ret = "LimeGreen";
		}
		
		return ret;
	}
	
	/**
	 * Empty or null input gives WHITE under any theme. "0" and other non-negative text give GREEN,
	 * or LimeGreen under the dark theme, and a leading minus gives RED.
	 */
	public static String colorForChange(String change)
	{
		String color = "WHITE";
		
		if (change == null || "".equals(change))
			return color;
		
		color = "GREEN";
		if (StockQuote.themeStyle == R.style.MyDarkTheme) color = "LimeGreen";
		
		if (change.startsWith("-"))
			color = "RED";
		
		return color;
	}
	
	/**
	 * Removes ",", "%" and "B". A trailing "M" divides by 1000, so "750M" gives 0.75 and "1.2B"
	 * gives 1.2. Null or failure gives 0.
	 */
	public static Double parseDoubleSafe(String s)
	{
		if (s == null)	return 	new Double("0");
		
		try	{
			s = s.replace(",", "");
			s = s.replace("%", "");
			s = s.replace("B", "");
			
			if (s.endsWith("M"))
			{
				s = s.replace("M", "");
				double dd = QuoteUtils.parseDoubleOrZero(s);
				dd = dd/1000;
				s = "" + dd;
			}
			
		    Double d = new Double(s);
			return d;
		}
		catch (Exception e)
		{	
			// no action need from the catch section
		}
		
		return 	new Double("0");
	}
	
	/**
	 * Returns 100·shares/p as two-decimal text with "%". buildQuoteHtml passes the cost and the
	 * dividend column for "Yield on Cost", so cost "50" and dividend "2" give "4.00%". Blank or
	 * "0" cost, or blank or "N/A" second value, give "".
	 */
	private static String percentOfPrice(String p, String shares)
    {
		if (QuoteUtils.normalizeValue(p).equals("") || "0".equalsIgnoreCase(p) || 
			QuoteUtils.normalizeValue(shares).equals("") || "N/A".equalsIgnoreCase(shares))
			return "";
		
		double d1 = QuoteUtils.parseDoubleOrZero(p);
		double d2 = QuoteUtils.parseDoubleOrZero(shares);
		
		if (d1 == 0) return "";
		
		d2 = 100*d2 / d1;
		
		String ret = QuoteUtils.formatDollars(d2 + "") + "%";
		
		return ret;
    }
	
	/**
	 * Only the exact text "0" blanks: " 0 " is checked before trimming, so it becomes "0".
	 */
	public static String normalizeValue(String s)
	{
		if (s == null) return "";
		
		if ("0".equals(s)) return "";
		
		return s.trim(); 
	}
	
	/**
	 * Spaces are removed and symbols uppercased before splitting, and empty items are dropped.
	 */
	public static String normalizeSymbols(String list, String country)
	{
		String symbols = "";
		if (list == null) return symbols;

		String[] token = list.replaceAll(" ", "").toUpperCase().split(",");
		
		String s = "";
		ArrayList<String> allSymbols = new ArrayList<String>();
		
		for (int i=0; i<token.length; i++)
		{
			s = token[i].trim();
			
			if (s == null || "".equals(s)) continue;
			
			// For US and Canada, class suffixes change: "BRK.B" becomes "BRK-B".
			if ("US".equalsIgnoreCase(country) || "Canada".equalsIgnoreCase(country))
			{
				if (s.endsWith(".A"))
					s = s.replaceFirst("\\.A$", "-A");
				if (s.endsWith(".B"))
					s = s.replaceFirst("\\.B$", "-B");
			}
			
			// A non-US symbol without "." or a leading "^" gets its country's suffix from
			// StockConstants.exchangeSuffixes, or none for an unknown country. China uses ".SS"
			// for codes starting with 6 or 9 and ".SZ" for 0 or 2.
			if ((s.indexOf(".") == -1) && !"US".equalsIgnoreCase(country) && !s.startsWith("^"))
			{
				HashMap<String, String> m1 = QuoteUtils.splitToMap(StockConstants.exchangeSuffixes, ":");
				String extension = QuoteUtils.normalizeValue(m1.get(country));
				
				if ("China".equalsIgnoreCase(country))
				{
					if (s.startsWith("6") || s.startsWith("9"))
						extension = ".SS";
					if (s.startsWith("0") || s.startsWith("2"))
						extension = ".SZ";
				}
				
				s = s + extension;
			}

			// Repeats become numbered: "AAA,AAA,AAA" gives "AAA,AAA@2,AAA@3", since the third
			// finds AAA@2 already taken.
			if (allSymbols.contains(s))
			{
				// transfer ALPHA to ALPHA@2
				if (s.indexOf("@") != -1)
					s = s.substring(0, s.indexOf("@"));
				
				s = QuoteUtils.makeUniqueSymbol(s, allSymbols, "@");
			}
			
			allSymbols.add(s);
			
			if ("".equals(symbols))
				symbols = s;
			else
				symbols += ("," + s);
		}
		
		return symbols;
	}
	
	/**
	 * Formats with US names in the given zone; a failure gives "".
	 */
	public static String formatTimeMillis(long timeMillis, String pattern, String timezone)
	{
		String ret = "";
		
		SimpleDateFormat sdf = null;
		
		try {
			sdf = new SimpleDateFormat(pattern, Locale.US);
			
			sdf.setTimeZone(TimeZone.getTimeZone(timezone));
			
			ret = sdf.format(new Date(timeMillis));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns one CSV line per input symbol, in input order and joined by "\n".
	 */
	public static String buildQuoteLines(String symbols)
    {
		// The "@n" suffixes are removed, so a duplicated symbol is fetched once and then emitted
		// once for each time it appears.
		symbols = stripSuffixFromEach(symbols, "@");
		
		String[] symbolList = symbols.split(",");
		HashMap<String, String> queryList = new HashMap<String, String>();

		// get quote data here
		YahooQuoteFetcher.fillQuoteRows(symbols, queryList);

		// Symbols still missing after YahooQuoteFetcher.fillQuoteRows go to
		// AlternateQuoteFetcher.fetchQuotes, and any left after that go to
		// YahooQuoteFetcher.formatMutualFunds.
		ArrayList<String> missingList = QuoteUtils.findMissingSymbols(symbolList, queryList);
		
		if (missingList.size() > 0)
		{
			AlternateQuoteFetcher.fetchQuotes(QuoteUtils.joinList(missingList, ","), null, queryList);
			missingList = QuoteUtils.findMissingSymbols(symbolList, queryList);
		}
		
		if (missingList.size() > 0)
		{
			YahooQuoteFetcher.formatMutualFunds(QuoteUtils.joinList(missingList, ","), queryList);
			QuoteUtils.findMissingSymbols(symbolList, queryList);
		}
		
		String s = "";
		String token = "";
		
		for (int i = 0; i < symbolList.length; i++)
		{
			token = queryList.get(symbolList[i]);

			if (token == null || "".equals(token))
			{
				// A missing symbol of five characters ending "XX" gets a line priced 1.00 with
				// zero change and today's date; other missing symbols get a line filled with
				// "N/A".
				if (symbolList[i].endsWith("XX") && symbolList[i].length() == 5)
				{
					token = symbolList[i] + "," + symbolList[i] + 
					",1.00,0.00,0.00,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,12:00AM EST," + QuoteUtils.formatNow("yyyy-MM-dd") + 
					",N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A";
				}
				else
					token = symbolList[i] + ",N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A,N/A";
			}
			
			if ("".equals(s))
				s = token;
			else
				s += "\n" + token;
		}

		return s;
	}
	
	/**
	 * Adds up map value times column 2 over the rows from index on. buildQuoteHtml passes the
	 * shares table, so this is the holdings' total value. A column 2 containing "%" counts as 1,
	 * and "" is returned when columns has no "v".
	 */
	private static String sumHoldingChanges(int index, List<String[]> queries, Hashtable<String, String> cpMap, String columns)
	{
		String ret = "";
		String[] q;
		String symbol = "";
		int vIndex = columns.indexOf("v");
		
		if (vIndex == -1) return ret;
		
		for (int i=index; i<queries.size(); i++)
		{
			try {
				q = queries.get(i);
				
				symbol = q[0];
				String shares = q[2];
				if (shares != null && shares.indexOf("%")!=-1)
					shares = "1";
				String priceChange = cpMap.get(symbol);
				if (priceChange != null)
					ret = addNumericStrings(QuoteUtils.multiplyRounded(priceChange, shares), ret);				
			}
			catch (Exception e) { }
		}

		return ret;
	}
	
	/**
	 * Only symbolList affects the result, which is buildQuoteLines of that list.
	 */
	public static String buildQuoteData(String symbolList, String country, String showCommaSeperation)
	{
		return QuoteUtils.buildQuoteLines(symbolList);
	}
	
	/**
	 * Returns buildQuoteLines of symbolList; the other arguments do not change the result.
	 */
	public static String buildQuoteDataForCountry(Context activity, String symbolListTmp, String symbolList, String portfolioName,String country) 
	{		
		String s = "";
		
		boolean isUS = false;
		if ("US".equalsIgnoreCase(country))
			isUS = true;
			
		s = QuoteUtils.buildQuoteLines(symbolList);

		return s;
	}
		
	/**
	 * The first item is kept as is. Later items pass through normalizeValue, so ["A"," B","0"]
	 * gives "A,B,". Null or empty input gives "".
	 */
	public static String joinList(ArrayList<String> list, String delim)
    {
		if (list == null || list.size() == 0)
			return "";
		
		String result = list.get(0);

		for (int i=1; i<list.size(); i++)
		{
			String s = QuoteUtils.normalizeValue((String)list.get(i));
			result += (delim + s);
		}
		
		return result;
    }
	
	/**
	 * Trims every item, the first included.
	 */
	public static String joinTrimmed(String[] list, String delim)
    {
		if (list == null || list.length == 0)
			return "";
		
		String result = list[0].trim();

		for (int i=1; i<list.length; i++)
		{
			String s = list[i].trim();
			result += (delim + s);
		}
		
		return result;
    }
	
	/**
	 * True for the eight listed European suffixes only.
	 */
	public static boolean hasExchangeSuffix(String symbol)
	{
		if (symbol == null || "".equals(symbol)) return false;
		boolean ret = false;
		
		String[] suffixList = new String[] 
		{
			".L", ".DE", ".PA", ".BR", ".AS", ".MC", ".MI", ".VX"
		};
		
		for (int i=0; i<suffixList.length; i++)
		{
			if (symbol.endsWith(suffixList[i]))
				ret = true;
		}
		
		return ret;
	}
	
	public static String toExchangeCodes(String symbols)
	{
		String s = "";
		
		if (symbols == null || "".equals(symbols)) return s;

		ArrayList<String> list = toArrayList(symbols.split(","));
		
		// ArrayList.remove(Object) drops only the first "^DJI".
		list.remove("^DJI");
		
		for (int i=0; i<list.size(); i++)
		{
			s = list.get(i);
			
			if (s.endsWith(".TO"))
			{
				// "ABC-UN.TO" gives "TSE:ABC.UN"; the ".V" and ".L" branches also turn dashes into
				// dots.
				s = s.replace(".TO", "").replace("-", ".");
				s = "TSE:" + s;
			}
			else if (s.endsWith(".V"))
			{
				s = s.replace(".V", "").replace("-", ".");
				s = "CVE:" + s;
			}
			else if (s.endsWith(".L"))
			{
				s = s.replace(".L", "");
				s = "LON:" + s;
				s = s.replace("-", ".");
			}
			else if (s.endsWith(".DE"))
			{
				s = s.replace(".DE", "");
				s = "FRA:" + s;
			}
			else if (s.endsWith(".PA"))
			{
				s = s.replace(".PA", "");
				s = "EPA:" + s;
			}
			else if (s.endsWith(".BR"))
			{
				s = s.replace(".BR", "");
				s = "EBR:" + s;
			}
			else if (s.endsWith(".AS"))
			{
				s = s.replace(".AS", "");
				s = "AMS:" + s;
			}
			else if (s.endsWith(".MC"))
			{
				s = s.replace(".MC", "");
				s = "BME:" + s;
			}
			else if (s.endsWith(".MI"))
			{
				// FTSEMIB.MI maps to a fixed index code; other ".MI" symbols get the "BIT:"
				// prefix.
				if (s.indexOf("FTSEMIB.MI") > -1)
					s = "INDEXBIT:FTSEMIB";
				else
				{
					s = s.replace(".MI", "");
					s = "BIT:" + s;
				}
			}
			else if (s.endsWith(".VX"))
			{
				s = s.replace(".VX", "");
				s = "VTX:" + s;
			}
			else if (s.endsWith(".ST"))
			{
				s = s.replace(".ST", "");
				s = "STO:" + s;
			}
			else if (s.endsWith(".AX"))
			{
				s = s.replace(".AX", "");
				s = "ASX:" + s;
			}
			else if (s.endsWith(".NZ"))
			{
				s = s.replace(".NZ", "");
				s = "NZE:" + s;
			}
			else if (s.endsWith(".HK"))
			{
				s = s.replace(".HK", "");
				s = "HKG:" + s;
			}
			else if (s.endsWith(".SI"))
			{
				s = s.replace(".SI", "");
				s = "SGX:" + s;
			}
			else if (s.endsWith(".KS"))
			{
				s = s.replace(".KS", "");
				s = "KRX:" + s;
			}
			else if (s.endsWith(".SA"))
			{
				s = s.replace(".SA", "");
				s = "BVMF:" + s;
			}
			else if (s.endsWith(".TA"))
			{
				s = s.replace(".TA", "");
				s = "TLV:" + s;
			}
			else if (s.endsWith(".NS"))
			{
				s = s.replace(".NS", "");
				s = "NSE:" + s;
			}
			else if (s.endsWith(".SW"))
			{
				s = s.replace(".SW", "");
				s = "SWX:" + s;
			}
			else if (s.endsWith("=X"))
			{
				s = s.replace("=X", "");
				s = "CURRENCY:" + s;
			}
			else
			{
				// Symbols with none of the listed suffixes go through
				// StockConstants.convertIndexSymbol.
				s = StockConstants.convertIndexSymbol(s);
			}

			list.set(i, s);
		}
		
		s = joinList(list, ",");
		
		return s;
	}
	
	/**
	 * Uppercases s and maps it through a fixed table of index symbols, then through suffix rules
	 * for listed shares. Branches are tried in order and only the first match applies: "BRK-B"
	 * gives "BRKB", "ABC-WT" gives "ABC.WS", "EURUSD=X" gives "EURUSD", and "AAV-PF" gives
	 * "AAVPF".
	 */
	public static String toStandardSymbol(String s)
	{
		if (s == null || "".equals(s)) return "";

		String value = s.toUpperCase();

		if ("^DJI".equalsIgnoreCase(value))
			value = "DJIA";
		else if ("^GSPC".equalsIgnoreCase(value))
			value = "SPX";
		else if ("^IXIC".equalsIgnoreCase(value))
			value = "COMP";
		else if ("^FTSE".equalsIgnoreCase(value))
			value = "UK:UKX";
		else if ("^GDAXI".equalsIgnoreCase(value))
			value = "DX:DAX";
		else if ("^FCHI".equalsIgnoreCase(value))
			value = "FR:PX1";
		else if ("^AEX".equalsIgnoreCase(value))
			value = "NL:ZMA";
		else if ("^OSEAX".equalsIgnoreCase(value))
			value = "NO:OSEAX";
		else if ("^SSMI".equalsIgnoreCase(value))
			value = "CH:SMI";
		else if ("^N225".equalsIgnoreCase(value))
			value = "JP:NIK";
		else if ("^HSI".equalsIgnoreCase(value))
			value = "HK:HSI";
		else if ("000001.SS".equalsIgnoreCase(value))
			value = "CN:SHCOMP";
		else if ("SHA:000001".equalsIgnoreCase(value))
			value = "CN:SHCOMP";
		else if ("^STI".equalsIgnoreCase(value))
			value = "SG:STI";
		else if ("^KS11".equalsIgnoreCase(value))
			value = "KR:SEU";
		else if ("^BSESN".equalsIgnoreCase(value))
			value = "IN:1";
		else if ("^AORD".equalsIgnoreCase(value))
			value = "AU:XAO";
		else if ("^AXJO".equalsIgnoreCase(value))
			value = "AU:XJO";
		else if ("^BVSP".equalsIgnoreCase(value))
			value = "BR:BVSP";
		else if ("^RUT".equalsIgnoreCase(value))
			value = "RUT";
		else if ("^W5000".equalsIgnoreCase(value))
			value = "XX:W5000";
		else if ("^TWII".equalsIgnoreCase(value))
			value = "XX:Y9999";
		else if ("^NYA".equalsIgnoreCase(value))
			value = "US:NYA";
		else if ("^VIX".equalsIgnoreCase(value))
			value = "VIX";
		else if ("^GSPTSE".equalsIgnoreCase(value))
			value = "CA:GSPTSE";
		else if ("^IBEX".equalsIgnoreCase(value))
			value = "XX:IBEX";
		else if ("^TA125.TA".equalsIgnoreCase(value))
			value = "XX:TA100";
		else if ("^TNX".equalsIgnoreCase(value))
			value = "BX:TMUBMUSD10Y";
		else if ("^TYX".equalsIgnoreCase(value))
			value = "BX:TMUBMUSD30Y";
		else if ("FTSEMIB.MI".equalsIgnoreCase(value))
			value = "I945";
		else if ("^BFX".equalsIgnoreCase(value))
			value = "BE:BEL20";
		else if ("^OMXC20".equalsIgnoreCase(value))
			value = "DK:OMXC20";
		else if ("^KLSE".equalsIgnoreCase(value))
			value = "FBMKLCI";
		else if ("^JKSE".equalsIgnoreCase(value))
			value = "JAKIDX";
		else if ("^NZ50".equalsIgnoreCase(value))
			value = "NZ50GR";
		
		//normal symbol cases
		else if ("BRK-A".equalsIgnoreCase(value))
			value = "BRKA";
		else if ("BRK-B".equalsIgnoreCase(value))
			value = "BRKB";
		else if (value.endsWith("-WT"))
			value = value.replace("-WT", ".WS");
		else if (value.endsWith("=X"))
			value = value.replace("=X", "");
		else if (value.length() == 7 && value.indexOf("-") == 3)
			// eg. AAV-PF
			value = value.replace("-", "");
		else if (value.endsWith(".TO") || value.endsWith(".V"))
		{
			// "ABC-UN.TO" gives "CA:ABC.UT".
			value = value.replace(".TO", "").replace(".V", "").replace("-UN", ".UT").replace("-", ".");
			value = "CA:" + value;
		}
		else if (value.endsWith(".L"))
		{
			// Two ".L" symbols have fixed results; others get "UK:" with dashes turned into dots.
			if ("REM.L".equalsIgnoreCase(value))
				value = "UK:KDNC";
			else if ("TTA.L".equalsIgnoreCase(value))
				value = "FR:FP";
			else
			{
				value = "UK:" + value.replace(".L", "");

				if (value.indexOf("-") > 0)
					value = value.replace("-", ".");
			}
		}
		else if (value.endsWith(".DE"))
			value = "DE:" + value.replace(".DE", "");
		else if (value.endsWith(".PA"))
			value = "FR:" + value.replace(".PA", "");
		else if (value.endsWith(".BR"))
			value = "BE:" + value.replace(".BR", "");
		else if (value.endsWith(".AS"))
			value = "NL:" + value.replace(".AS", "");
		else if (value.endsWith(".MC"))
			value = "ES:" + value.replace(".MC", "");
		else if (value.endsWith(".MI"))
			value = "IT:" + value.replace(".MI", "");
		else if (value.endsWith(".VX"))
			value = "CH:" + value.replace(".VX", "");
		else if (value.endsWith(".ST"))
			value = "SE:" + value.replace(".ST", "");
		else if (value.endsWith(".AX"))
			value = "AU:" + value.replace(".AX", "");
		else if (value.endsWith(".NZ"))
			value = "NZ:" + value.replace(".NZ", "");
		else if (value.endsWith(".HK"))
			value = "HK:" + value.replace(".HK", "");
		else if (value.endsWith(".SI"))
			value = "SG:" + value.replace(".SI", "");
		else if (value.endsWith(".KS") || value.endsWith(".KQ"))
			value = "KR:" + value.replace(".KS", "").replace(".KQ", "");
		else if (value.endsWith(".SA"))
			value = "BR:" + value.replace(".SA", "");
		else if (value.endsWith(".SW"))
			value = "CH:" + value.replace(".SW", "");
		else if (value.endsWith(".TA"))
			value = "IL:" + value.replace(".TA", "");
		else if (value.endsWith(".NS"))
			value = "IN:" + value.replace(".NS", "");
		else if (value.endsWith(".KL"))
			value = "MY:" + value.replace(".KL", "");
		else
		{
			// "ABC-PB" becomes "ABC.PRB".
			if (value.indexOf("-P") > 0)
				value = value.replace("-P", ".PR");

			// symbols with a three-letter suffix: drop the suffix and the second-to-last character
			if (value.length() > 7 && value.indexOf(".")>0 && value.substring(value.indexOf(".")).length() == 4)
			{
				// "ABCDE.XYZ" gives t "ABCDE", v1 "ABC" and v2 "E", so "ABCE". Symbols starting
				// "NG" keep t whole, and a leading "EH" becomes "ACF". This branch returns early,
				// skipping the clean-up below.
				String t = value.substring(0, value.indexOf("."));
				String v1 = value.substring(0, t.length()-2);
				String v2 = t.substring(t.length()-1);
				String v3 = t;
				if (!value.startsWith("NG"))
					v3 = v1 + v2;
				if (v3.startsWith("EH"))
					v3 = v3.replace("EH", "ACF");
				return v3;
			}
			
			// Remaining symbols lose "^" and "=X", and dashes become dots.
			if (value.startsWith("^"))
				value = value.replace("^", "");
			if (value.endsWith("=X"))
				value = value.replace("=X", "");
			if (value.indexOf("-") > 0)
				value = value.replace("-", ".");
		}
		
		return value;
	}
	
	public static String makeUniqueSymbol(String s, ArrayList<String> allSymbols, String suffix)
	{
		// transfer ALPHA to ALPHA@2
		int index = 2;
		String ret = s + suffix + index;
		
		// Takes the smallest n from 2 upward for which s + suffix + n is not yet in the list.
		while (allSymbols.contains(s + suffix + index))
			index++;

		ret = s + suffix + index;
		
		return ret;
	}
	
	/**
	 * Returns a resizable list; null or "" gives an empty list, not a one-element list.
	 */
	public static ArrayList<String> splitToList(String s)
	{
		ArrayList<String> list = new ArrayList<String>();
		String[] token = null;
		
		if (s == null || "".equals(s)) return list;
		
		token = s.split(",");
		list = new ArrayList<String>(Arrays.asList(token));
		
		return list;
	}
	
	/**
	 * Null or empty arrays give an empty list.
	 */
	public static ArrayList<String> toArrayList(String[] s)
	{
		// create ArrayList from String[]
		
		ArrayList<String> result = new ArrayList<String>();
		
		if (s == null || s.length <= 0) return result;
		
		for (int i=0; i<s.length; i++)
			result.add(s[i]);
		
		return result;
	}
	
	/**
	 * Uses the default time zone and locale.
	 */
	public static String formatNow(String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		
		return format.format(new Date());
	}
	
	/**
	 * Uses the default locale in the named zone.
	 */
	public static String formatNowInZone(String pattern, String timezone)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(timezone));

		return format.format(new Date());
	}
	
	/**
	 * A flag of −1 hides the cell. Callers pass an indexOf result, so a column code absent from
	 * the settings string leaves the HTML unchanged. Only flag, value, color and align shape the
	 * markup, and value is inserted without escaping.
	 */
	public static String appendBoldCellString(int flag, String html, String value, int width, int height, String color, String align)
	{
		if (flag == -1) return html;
		
		if (align == null || "".equals(align)) align = "left";
		
		html += ("<td nowrap align=" + align + "><font color=" + color + ">" + "<b>" + value + "</b></font></td>");

		return html;
	}
	
	public static String appendPlainCellString(int flag, String html, String value, int width, int height, String color, String align)
	{
		if (flag == -1) return html;
		
		if (align == null || "".equals(align)) align = "left";
		
		html += ("<td nowrap align=" + align + "><font color=" + color + ">" + value + "</font></td>");
		
		return html;
	}
	
	/**
	 * The StringBuffer form of appendBoldCellString; it appends to html and returns the same
	 * buffer.
	 */
	public static StringBuffer appendAlignedCell(int flag, StringBuffer html, String value, int width, int height, String color, String align)
	{
		if (flag == -1) return html;
		
		if (align == null || "".equals(align)) align = "left";
		
		html.append("<td nowrap align=" + align + "><font color=" + color + ">" + "<b>" + value + "</b></font></td>");
		
		return html;
	}
	
	/**
	 * Like appendAlignedCell, without the bold tags.
	 */
	public static StringBuffer appendTextCell(int flag, StringBuffer html, String value, int width, int height, String color, String align)
	{
		if (flag == -1) return html;
		
		if (align == null || "".equals(align)) align = "left";
		
		html.append("<td nowrap align=" + align + "><font color=" + color + ">" + "" + value + "</font></td>");

		return html;
	}
	
	// encodes a value for a single-quoted script argument inside a double-quoted attribute
	private static String jsArg(String s)
	{
		// Backslashes are doubled first so the added quote escapes stay distinct, then the HTML
		// encoding protects the surrounding double-quoted attribute. "O'Neil" becomes O\'Neil and
		// is then encoded as O\&#39;Neil, which the attribute decodes back to O\'Neil for the
		// script.
		return TextUtils.htmlEncode(s.replace("\\", "\\\\").replace("'", "\\'"));
	}
	
	/**
	 * Bold cell with no align attribute; a flag of −1 hides it.
	 */
	public static StringBuffer appendHeaderCell(int flag, StringBuffer html, String value, int width, int height, String color)
	{
		if (flag == -1) return html;
		
		html.append("<td nowrap><font color=" + color + ">" + "<b>" + value + "</b></font></td>");
		
		return html;
	}
	
	/**
	 * Returns the text between the first "(" and the first ")": "(abc) x" gives "abc". Empty
	 * input, or input missing either bracket, is returned unchanged.
	 */
	public static String extractParenthesized(String s)
    {
		if (s == null || "".endsWith(s)) return s;
		
		int index1 = s.indexOf("(");
		int index2 = s.indexOf(")");
		
		if (index1 != -1 && index2 != -1)
			s = s.substring(index1+1, index2);
		
		return s;
    }
	
	/**
	 * Restarts the context's own class with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static void restartActivity(Context context)
	{
		Intent intent = new Intent(context, context.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	// builds the HTML page with the index table, the quote table and the portfolio totals
	public static String buildQuoteHtml(Context context, String title, String quoteData, String columns,
			String showShares, String showCost, Hashtable<String, String> sharesTable,
			Hashtable<String, String> costTable, Hashtable<String, String> feeTable, String cash,
			int topPadding, String currency, String indexSymbols, String symbols, boolean sort,
			boolean ascending, int sortColumn, String portfolioColumns, boolean largeScreen)
	{
		// Column visibility comes from two settings strings: a code such as "l1" in columns or "g"
		// in portfolioColumns turns its cell on through the append helpers' −1 flag. The page
		// links call window.quote methods, and the placeholder link colour "#1DE9B6" and the text
		// "summaryPlaceHolder" are replaced at the end.
		float density = context.getResources().getDisplayMetrics().density;
		float fontSize;
		
		if (largeScreen)
			fontSize = 17.0F;
		else
			fontSize = 12.5F;
		
		// Turns every "%" in the data into "%25", the same escape used by the literal texts and
		// percent helpers; the final replaceAll restores all of them together.
		List<String[]> queries = parseCsvQuotes(quoteData.replaceAll("%", "%25"), "US");
		StringBuffer html = new StringBuffer("");
		
		html.append("<script language='javascript'>");
		html.append("function getQuoteDetails(sym) {if(sym==''){sym = document.getElementById('symbol').value;}alert(sym);}");
		html.append("</script>");
		
		String textColor;
		// StockQuote.themeStyle decides between black and white text throughout the page.
		if (StockQuote.themeStyle != R.style.MyDarkTheme)
			textColor = "BLACK";
		else
			textColor = "WHITE";
		
		html.append("<table style=font-size:12px;font-family:sans-serif;>");
		if (topPadding != 0)
			html.append("<tr align=left valign=top height=" + topPadding + "><td>&nbsp;</td></tr>");
		html.append("</table>");
		
		StringBuilder menu = new StringBuilder();
		
		if (!largeScreen)
		{
			html.append("<table cellspacing=4 cellpadding=3 style=font-size:14px;font-family:sans-serif;>");
			menu.append("<tr align=left valign=top><td>");
			menu.append("<a onClick=window.quote.editMarketUpdate()><span style='color:#1DE9B6;'><b>Index</b></span></a>");
			menu.append("</td><td>");
			menu.append("<a onClick=window.quote.marketOverview()><span style='color:#1DE9B6;'><b>Markets</b></span></a>");
			menu.append("</td><td>");
			menu.append("<a onClick=window.quote.chart()><span style='color:#1DE9B6;'><b>Chart</b></span></a>");
			menu.append("</td><td>");
			menu.append("<a onClick=window.quote.news()><span style='color:#1DE9B6;'><b>News</b></span></a>");
			menu.append("</td><td>");
			menu.append("<a onClick=window.quote.futures()><span style='color:#1DE9B6;'><b>Futures</b></span></a>");
			menu.append("</td><td>");
			menu.append("<a onClick=window.quote.currency()><span style='color:#1DE9B6;'><b>Currency</b></span></a>");
			menu.append("</td><td>");
			menu.append("<a onClick=window.quote.extended()><span style='color:#1DE9B6;'><b>Extended</b></span></a>");
			menu.append("</td></tr>");
		}
		else
		{
			html.append("<table cellspacing=5 cellpadding=5 style=font-size:17px;font-family:sans-serif;>");
			menu.append("<tr bgcolor=#67a8e8 align=left valign=top><td align=center width=85 style='border:solid 1px #868686' nowrap>");
			menu.append("<a onClick=window.quote.editMarketUpdate()><span style='color:white;'><b>Index</b></span></a>");
			menu.append("</td><td align=center width=85 style='border:solid 1px #67a8e8'>");
			menu.append("<a onClick=window.quote.marketOverview()><span style='color:white;'><b>Markets</b></span></a>");
			menu.append("</td><td align=center width=85 style='border:solid 1px #67a8e8'>");
			menu.append("<a onClick=window.quote.chart()><span style='color:white;'><b>Chart</b></span></a>");
			menu.append("</td><td align=center width=85 style='border:solid 1px #67a8e8'>");
			menu.append("<a onClick=window.quote.news()><span style='color:white;'><b>News</b></span></a>");
			menu.append("</td><td align=center width=85 style='border:solid 1px #67a8e8'>");
			menu.append("<a onClick=window.quote.futures()><span style='color:white;'><b>Futures</b></span></a>");
			menu.append("</td><td align=center width=85 style='border:solid 1px #67a8e8'>");
			menu.append("<a onClick=window.quote.currency()><span style='color:white;'><b>Currency</b></span></a>");
			menu.append("</td><td align=center width=85 style='border:solid 1px #67a8e8'>");
			menu.append("<a onClick=window.quote.extended()><span style='color:white;'><b>Extended</b></span></a>");
			menu.append("</td></tr>");
		}
		
		html.append(menu.toString());
		html.append("</table>");
		
		if (!largeScreen)
			html.append("<table cellpadding=4 style=font-size:" + fontSize + "px;font-family:sans-serif;>");
		else
			html.append("<table cellpadding=6 style=font-size:" + fontSize + "px;font-family:sans-serif;>");
		
		// index rows come first in the quote list
		int indexCount;
		
		// The first indexCount parsed rows belong to the index symbols, one per item in
		// indexSymbols. Stock rows start after them.
		if (indexSymbols != null && !"".equals(indexSymbols))
		{
			indexCount = indexSymbols.split(",").length;
			
			for (int i = 0; i < indexCount; i++)
			{
				html.append("<tr>");
				
				try {
					String[] q = queries.get(i);
					String name = q[1];
					
					// An empty name falls back to the StockConstants.indexSymbols entry for the
					// symbol, and names are cut to 25 characters.
					if ("".equals(name))
						name = (String) QuoteUtils.splitToMap(StockConstants.indexSymbols, ":").get(q[0]);
					
					if (name.length() > 25)
						name = name.substring(0, 25);
					
					html = appendHeaderCell(0, html, "<a onClick=\"window.quote.clickOnAndroid('index:" + jsArg(q[0])
							+ "')\"><div style='color:#1DE9B6;'>" + TextUtils.htmlEncode(name) + "</div></a>", 14, 120, textColor);
					html = appendTextCell(0, html, toCurrencyPlain(q[2]), 14, 70, textColor, "right");
					html = appendTextCell(0, html, TextUtils.htmlEncode(formatNumber(q[3])), 14, 70, colorForValue(q[3]), "right");
					html = appendTextCell(0, html, TextUtils.htmlEncode(formatPercent(q[4])), 14, 70, colorForValue(q[3]), "right");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				html.append("</tr>");
			}
		}
		else
			indexCount = 0;
		
		html.append("</table>");
		
		StringBuilder titleRow = new StringBuilder();
		
		if (!largeScreen)
		{
			html.append("<table cellspacing=4 cellpadding=3 style=font-size:" + fontSize + "px;font-family:sans-serif;>");
			String titleSpan = "<span style='color:" + textColor + ";font-size:15px;font-weight:bold'>" + TextUtils.htmlEncode(title) + "</span>";
			titleRow.append("<tr align=left valign=top height=20><td nowrap>");
			titleRow.append(titleSpan);
			titleRow.append("</td><td>");
			titleRow.append("<a onClick=window.quote.listview()><span style='color:#1DE9B6;;font-size:15px;'><b>List View</b></span></a>&nbsp;");
			titleRow.append("</td><td>");
			titleRow.append("<a onClick=window.quote.portfolio()><span style='color:#1DE9B6;font-size:15px;'><b>Portfolio</b></span></a>");
		}
		else
		{
			html.append("<table cellspacing=6 cellpadding=6 style=font-size:" + fontSize + "px;font-family:sans-serif;>");
			String titleSpan = "<span style='color:" + textColor + ";font-size:17px;font-weight:bold'>" + TextUtils.htmlEncode(title) + "</span>";
			titleRow.append("<tr align=left valign=top height=30><td nowrap>");
			titleRow.append(titleSpan);
			titleRow.append("</td><td align=center width=110 style='border:solid 1px #67a8e8' bgcolor=#67a8e8 nowrap>");
			titleRow.append("<a onClick=window.quote.listview()><span style='color:white;;font-size:16px;'><b>List View</b></span></a>&nbsp;");
			titleRow.append("</td><td align=center width=110 style='border:solid 1px #67a8e8' bgcolor=#67a8e8 nowrap>");
			titleRow.append("<a onClick=window.quote.portfolio()><span style='color:white;font-size:16px;'><b>Portfolios</b></span></a>");
		}
		
		titleRow.append("</td></tr></table>");
		html.append(titleRow.toString());
		
		// summaryPlaceHolder is a marker that the return statement replaces with the totals
		// summary, or with "" when there are no shares.
		if ("YES".equalsIgnoreCase(showShares))
		{
			html.append("<table style=font-size:" + fontSize + "px;font-family:sans-serif;>");
			html.append("<tr align=left valign=top colspan=3><td nowrap>summaryPlaceHolder</td></tr></table>");
		}
		
		if (!largeScreen)
			html.append("<table cellpadding=4 cellspacing=1 style=font-size:" + fontSize + "px;font-family:sans-serif;><tr>");
		else
			html.append("<table cellpadding=6  cellspacing=2 style=font-size:" + fontSize + "px;font-family:sans-serif;><tr>");
		
		// header row
		html = appendHeaderCell(portfolioColumns.indexOf("x"), html, "", 14, 5, textColor);
		// Headers use the same flags as the row cells below, so header and data columns stay
		// aligned. Each sort link passes the column id that sortQuotes or sortPortfolioQuotes
		// understands.
		html = appendHeaderCell(columns.indexOf("n"), html, "Name", 14, 90, textColor);
		html = appendHeaderCell(0, html,
				"<a onClick=window.quote.sort('0')><span style='color:#1DE9B6;text-decoration:underline;'><b>Symbol</b></span></a>",
				14, 60, textColor);
		html = appendHeaderCell(columns.indexOf("l1"), html,
				"<a onClick=window.quote.sort('2')><span style='color:#1DE9B6;text-decoration:underline;'><b>Price</b></span></a>",
				14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("c1"), html,
				"<a onClick=window.quote.sort('3')><span style='color:#1DE9B6;text-decoration:underline;'><b>Change</b></span></a>",
				14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("p2"), html,
				"<a onClick=window.quote.sort('4')><span style='color:#1DE9B6;text-decoration:underline;'><b>CHG%</b></span></a>",
				14, 55, textColor);
		
		if ("YES".equalsIgnoreCase(showShares))
		{
			html = appendHeaderCell(0, html,
					"<a onClick=window.quote.sort('15')><span style='color:#1DE9B6;text-decoration:underline;'><b>Shares</b></span></a>",
					14, 55, textColor);
			html = appendHeaderCell(0, html,
					"<a onClick=window.quote.sort('16')><span style='color:#1DE9B6;text-decoration:underline;'><b>Mkt Value</b></span></a>",
					14, 55, textColor);
			html = appendHeaderCell(portfolioColumns.indexOf("d"), html,
					"<a onClick=window.quote.sort('17')><span style='color:#1DE9B6;text-decoration:underline;'><b>Day CHG</b></span></a>",
					14, 55, textColor);
			html = appendHeaderCell(portfolioColumns.indexOf("p"), html,
					"<a onClick=window.quote.sort('18')><span style='color:#1DE9B6;text-decoration:underline;'><b>Day CHG%25</b></span></a>",
					14, 55, textColor);
		}
		
		if ("YES".equalsIgnoreCase(showCost))
		{
			html = appendHeaderCell(portfolioColumns.indexOf("c"), html,
					"<a onClick=window.quote.sort('19')><span style='color:#1DE9B6;text-decoration:underline;'><b>Cost/Sh</b></span></a>",
					14, 55, textColor);
		}
		
		if ("YES".equalsIgnoreCase(showShares) && "YES".equalsIgnoreCase(showCost))
		{
			html = appendHeaderCell(portfolioColumns.indexOf("o"), html,
					"<a onClick=window.quote.sort('20')><span style='color:#1DE9B6;text-decoration:underline;'><b>Orig. Cost</b></span></a>",
					14, 55, textColor);
			html = appendHeaderCell(portfolioColumns.indexOf("g"), html,
					"<a onClick=window.quote.sort('21')><span style='color:#1DE9B6;text-decoration:underline;'><b>Gain/Loss</b></span></a>",
					14, 55, textColor);
			html = appendHeaderCell(portfolioColumns.indexOf("l"), html,
					"<a onClick=window.quote.sort('22')><span style='color:#1DE9B6;text-decoration:underline;'><b>Gain/Loss%25</b></span></a>",
					14, 55, textColor);
			html = appendHeaderCell(portfolioColumns.indexOf("v"), html, "Portfolio%25", 14, 80, textColor);
			html = appendHeaderCell(portfolioColumns.indexOf("y"), html, "Yield on Cost%25", 14, 80, textColor);
		}
		
		html = appendHeaderCell(columns.indexOf("v"), html,
				"<a onClick=window.quote.sort('5')><span style='color:#1DE9B6;text-decoration:underline;'><b>Volume</b></span></a>",
				14, 80, textColor);
		html = appendHeaderCell(columns.indexOf("a2"), html, "Avg Vol", 14, 80, textColor);
		html = appendHeaderCell(columns.indexOf("o"), html, "Open", 14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("g"), html, "Day Low", 14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("h"), html, "Day High", 14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("w"), html, "52 week Range", 14, 80, textColor);
		html = appendHeaderCell(columns.indexOf("j1"), html,
				"<a onClick=window.quote.sort('10')><span style='color:#1DE9B6;text-decoration:underline;'><b>Mkt Cap</b></span></a>",
				14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("r"), html,
				"<a onClick=window.quote.sort('11')><span style='color:#1DE9B6;text-decoration:underline;'><b>PE</b></span></a>",
				14, 40, textColor);
		html = appendHeaderCell(columns.indexOf("e"), html,
				"<a onClick=window.quote.sort('23')><span style='color:#1DE9B6;text-decoration:underline;'><b>EPS</b></span></a>",
				14, 40, textColor);
		html = appendHeaderCell(dividendIndex(columns), html,
				"<a onClick=window.quote.sort('12')><span style='color:#1DE9B6;text-decoration:underline;'><b>Div</b></span></a>",
				14, 40, textColor);
		html = appendHeaderCell(columns.indexOf("y"), html,
				"<a onClick=window.quote.sort('13')><span style='color:#1DE9B6;text-decoration:underline;'><b>Yield%25</b></span></a>",
				14, 40, textColor);
		html = appendHeaderCell(columns.indexOf("t1"), html, "Time", 14, 40, textColor);
		html = appendHeaderCell(columns.indexOf("x"), html, "Exch", 14, 55, textColor);
		html = appendHeaderCell(portfolioColumns.indexOf("z"), html, "Note", 14, 55, textColor);
		
		// The trailing Symbol column appears with many columns, shares or cost, and must use the
		// same test as each row.
		if (hasManyColumns(context, columns) || "YES".equalsIgnoreCase(showShares) || "YES".equalsIgnoreCase(showCost))
			html = appendHeaderCell(portfolioColumns.indexOf("s"), html, "Symbol", 14, 60, textColor);
		
		html.append("</tr>");
		
		// With no stock symbols, or fewer rows than index symbols, only the headers are returned,
		// with the same final replacements.
		if (symbols == null || symbols.trim().equals("") || indexCount > queries.size())
			return html.append("</table>").toString().replace("summaryPlaceHolder", "")
					.replace("#1DE9B6", StockQuote.themeStyle != R.style.MyDarkTheme ? "#007FFF" : "#00BFFF")
					.replaceAll("%25", "%");
		
		try {
			// stockQueries is a view of queries, so sorting it reorders those rows inside queries,
			// and the row loop below reads them in that order.
			List<String[]> stockQueries = queries.subList(indexCount, queries.size());
			String[] symbolList = symbols.split(",");
			
			// restore duplicate symbols such as ALPHA@2
			if (symbols.indexOf("@") != -1)
			{
				ArrayList<String> names = new ArrayList<String>(Arrays.asList(symbolList));
				
				for (int i = 0; i < stockQueries.size(); i++)
				{
					// Names come from the symbols list in order, restoring "@n" suffixes lost by
					// buildQuoteLines. A name starting "^DJI" is removed at its position so that
					// the next name takes the row.
					String symbol = names.get(i);
					if (symbol != null && symbol.startsWith("^DJI"))
						names.remove(i);
					stockQueries.get(i)[0] = names.get(i);
				}
			}
			
			if (sort)
			{
				// Ids 15 and above sort on derived portfolio values, except the EPS id 23 and id
				// 24.
				if (sortColumn >= 15 && sortColumn != 23 && sortColumn != 24)
					sortPortfolioQuotes(stockQueries, ascending, sortColumn, sharesTable, costTable, feeTable);
				else
					sortQuotes(stockQueries, ascending, sortColumn);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Total holdings value used as the denominator of Portfolio%; it stays "" unless
		// portfolioColumns contains "v".
		String portfolioValue = sumHoldingChanges(indexCount, queries, sharesTable, portfolioColumns);
		String dayChangeTotal = "";
		String originalCostTotal = "";
		String marketValueTotal = "";
		String gainLossTotal = "";
		
		for (int i = indexCount; i < queries.size(); i++)
		{
			try {
				String[] q = queries.get(i);
				
				String changeColor = "WHITE";
				if (StockQuote.themeStyle != R.style.MyDarkTheme)
					changeColor = "BLACK";
				if (q[3].startsWith("-"))
					changeColor = "RED";
				if (q[3].startsWith("+"))
				{
					changeColor = "LimeGreen";
					if (StockQuote.themeStyle != R.style.MyDarkTheme)
						changeColor = "GREEN";
				}
				
				// i / 2 * 2 == i holds for even i. Even rows get DarkSlateGray, or "F0F0F0" when
				// themeMode is not 0; odd rows get no colour.
				String rowColor = i / 2 * 2 == i ? "#393939" : "";
				if (i / 2 * 2 == i)
					rowColor = "DarkSlateGray";
				if (StockQuote.themeMode != 0 && i / 2 * 2 == i)
					rowColor = "F0F0F0";
				
				// a percentage price is shown as the change percent
				if (q[2] != null && q[2].indexOf("%") != -1)
				{
					// "2.5%25" moves to the percent column and the price becomes "1", so
					// formatPercent shows "+2.50%".
					q[4] = q[2];
					q[2] = "1";
				}
				
				String price = q[2];
				String change = q[3];
				String changePercent = formatPercent(q[4]);
				String symbol = q[0];
				
				if (symbol.indexOf("@") != -1)
					symbol = symbol.substring(0, symbol.indexOf("@"));
				
				// i − indexCount is the row's position among the stock rows after sorting.
				String removeLink = "<a onClick=\"window.quote.clickOnRemove('" + jsArg(q[0]) + "','" + (i - indexCount)
						+ "')\"><div style='color:#1DE9B6;'>X</div></a>";
				String symbolLink = "<a onClick=\"window.quote.clickOnAndroid('" + jsArg(symbol)
						+ "')\"><div style='color:#1DE9B6;'>" + TextUtils.htmlEncode(symbol) + "</div></a>";
				
				html.append("<tr bgcolor=" + rowColor + ">");
				
				String name = q[1];
				if (name.length() > 16)
					name = name.substring(0, 16);
				name = TextUtils.htmlEncode(name);
				
				html = appendAlignedCell(portfolioColumns.indexOf("x"), html, removeLink, 14, 5, textColor, "left");
				html = appendTextCell(columns.indexOf("n"), html, name, 14, 90, textColor, "left");
				html = appendAlignedCell(0, html, symbolLink, 14, 60, textColor, "left");
				html = appendTextCell(columns.indexOf("l1"), html, TextUtils.htmlEncode(price), 14, 55, textColor, "right");
				html = appendTextCell(columns.indexOf("c1"), html, TextUtils.htmlEncode(change), 14, 55, changeColor, "right");
				html = appendTextCell(columns.indexOf("p2"), html, TextUtils.htmlEncode(changePercent), 14, 55, changeColor, "right");
				
				// Table lookups use the full symbol, "@n" included, so duplicate holdings keep
				// separate shares, cost and fee.
				String shares = normalizeValue(sharesTable.get(q[0]));
				String cost = normalizeValue(costTable.get(q[0]));
				String fee = normalizeValue(feeTable.get(q[0]));
				
				if ("YES".equalsIgnoreCase(showShares))
				{
					html = appendTextCell(0, html, shares, 14, 55, textColor, "right");
					// Shares times price; a blank or "0" value on either side gives "", which the
					// totals skip.
					String marketValue = multiplyRounded(shares, price);
					
					// short positions gain when the price falls
					if (shares.startsWith("-"))
					{
						if (change.startsWith("-"))
						{
							changeColor = "LimeGreen";
							if (StockQuote.themeStyle != R.style.MyDarkTheme)
								changeColor = "GREEN";
						}
						if (change.startsWith("+"))
							changeColor = "RED";
					}
					
					if (!"UK".equalsIgnoreCase(currency))
						html = appendTextCell(0, html, formatDollars(marketValue), 14, 55, textColor, "right");
					else
						html = appendTextCell(0, html, formatPounds(marketValue), 14, 55, textColor, "right");
					
					// Running totals go through addNumericStrings, which ignores "" and "0".
					marketValueTotal = addNumericStrings(marketValue, marketValueTotal);
					
					String dayChange = multiplyRounded(shares, change);
					String dayChangePercent = percentChange(marketValue, dayChange);
					
					if (!"UK".equalsIgnoreCase(currency))
						html = appendAlignedCell(portfolioColumns.indexOf("d"), html, formatDollars(dayChange), 14, 55, changeColor, "right");
					else
						html = appendAlignedCell(portfolioColumns.indexOf("d"), html, formatPounds(dayChange), 14, 55, changeColor, "right");
					
					html = appendAlignedCell(portfolioColumns.indexOf("p"), html, dayChangePercent, 14, 55, changeColor, "right");
					dayChangeTotal = addNumericStrings(dayChange, dayChangeTotal);
				}
				
				if ("YES".equalsIgnoreCase(showCost))
					html = appendTextCell(portfolioColumns.indexOf("c"), html, cost, 14, 55, textColor, "right");
				
				if ("YES".equalsIgnoreCase(showShares) && "YES".equalsIgnoreCase(showCost))
				{
					// Original cost is shares·cost + fee, gain/loss is shares·(price − cost) −
					// fee, and the percent is gain over original cost.
					String originalCost = computeMarketValue(shares, cost, fee);
					String gainLoss = computeGainLoss(shares, cost, price, fee);
					String gainLossPct = gainLossPercent(originalCost, gainLoss);
					
					if (!"UK".equalsIgnoreCase(currency))
						html = appendTextCell(portfolioColumns.indexOf("o"), html, formatDollars(originalCost), 14, 55, textColor, "right");
					else
						html = appendTextCell(portfolioColumns.indexOf("o"), html, formatPounds(originalCost), 14, 55, textColor, "right");
					
					if ("UK".equalsIgnoreCase(currency))
						html = appendAlignedCell(portfolioColumns.indexOf("g"), html, formatPounds(gainLoss), 14, 55, colorForChange(gainLoss), "right");
					else
						html = appendAlignedCell(portfolioColumns.indexOf("g"), html, formatDollars(gainLoss), 14, 55, colorForChange(gainLoss), "right");
					
					html = appendAlignedCell(portfolioColumns.indexOf("l"), html, gainLossPct, 14, 55, colorForChange(gainLoss), "right");
					originalCostTotal = addNumericStrings(originalCost, originalCostTotal);
					gainLossTotal = addNumericStrings(gainLoss, gainLossTotal);
					
					// Total "1000" and holding 250 give "25.00%"; with no total the cell is blank.
					double total = parseDoubleOrZero(portfolioValue);
					double holding = parseDoubleOrZero(multiplyRounded(shares, price));
					String portfolioPercent;
					
					if (total != 0.0)
						portfolioPercent = formatDollars("" + holding * 100.0 / total) + "%";
					else
						portfolioPercent = "";
					
					html = appendTextCell(portfolioColumns.indexOf("v"), html, portfolioPercent, 14, 80, textColor, "right");
					// Column 12 is the dividend, so this cell shows 100·dividend/cost.
					html = appendTextCell(portfolioColumns.indexOf("y"), html, percentOfPrice(cost, q[12]), 14, 80, textColor, "right");
				}
				
				if (columns.indexOf("v") != -1)
					html = appendTextCell(columns.indexOf("v"), html, TextUtils.htmlEncode(formatVolume(q[5])), 14, 80, textColor, "right");
				if (columns.indexOf("a2") != -1)
					html = appendTextCell(columns.indexOf("a2"), html, TextUtils.htmlEncode(formatVolume(q[20])), 14, 80, textColor, "right");
				if (columns.indexOf("o") != -1)
					html = appendTextCell(columns.indexOf("o"), html, TextUtils.htmlEncode(q[6]), 14, 55, textColor, "right");
				if (columns.indexOf("g") != -1)
					html = appendTextCell(columns.indexOf("g"), html, TextUtils.htmlEncode(q[7]), 14, 55, textColor, "right");
				if (columns.indexOf("h") != -1)
					html = appendTextCell(columns.indexOf("h"), html, TextUtils.htmlEncode(q[8]), 14, 55, textColor, "right");
				if (columns.indexOf("w") != -1)
					html = appendTextCell(columns.indexOf("w"), html, TextUtils.htmlEncode(q[9]), 14, 80, textColor, "right");
				if (columns.indexOf("j1") != -1)
					html = appendTextCell(columns.indexOf("j1"), html, TextUtils.htmlEncode(q[10]), 14, 55, textColor, "right");
				if (columns.indexOf("r") != -1)
					html = appendTextCell(columns.indexOf("r"), html, TextUtils.htmlEncode(q[11]), 14, 40, textColor, "right");
				if (columns.indexOf("e") != -1)
					html = appendTextCell(columns.indexOf("e"), html, TextUtils.htmlEncode(q[21]), 14, 40, textColor, "right");
				if (dividendIndex(columns) != -1)
					html = appendTextCell(dividendIndex(columns), html, TextUtils.htmlEncode(q[12]), 14, 40, textColor, "right");
				if (columns.indexOf("y") != -1)
					html = appendTextCell(columns.indexOf("y"), html, TextUtils.htmlEncode(q[13]), 14, 40, textColor, "right");
				if (columns.indexOf("t1") != -1)
					html = appendTextCell(columns.indexOf("t1"), html, TextUtils.htmlEncode(q[14]), 14, 40, textColor, "left");
				if (columns.indexOf("x") != -1)
					html = appendTextCell(columns.indexOf("x"), html, TextUtils.htmlEncode(q[16]), 14, 40, textColor, "right");
				
				String noteLink = "<a onClick=\"window.quote.clickOnNote('" + jsArg(symbol)
						+ "')\"><div style='color:#1DE9B6;'><b>note</b></div></a>";
				// The note is found under the page title and the symbol without its "@n" suffix; a
				// shown note is cut to five characters.
				String note = getPortfolioNote(context, title, symbol);
				
				if (portfolioColumns.indexOf("z") != -1 && note != null && !"".equals(note))
				{
					if (note.length() > 5)
						note = note.substring(0, 5);
					noteLink = "<a onClick=\"window.quote.clickOnNote('" + jsArg(symbol)
							+ "')\"><div style='color:Orange;'><b>" + note + "</b></div></a>";
				}
				
				html = appendTextCell(portfolioColumns.indexOf("z"), html, noteLink, 14, 55, textColor, "center");
				
				if (hasManyColumns(context, columns) || "YES".equalsIgnoreCase(showShares) || "YES".equalsIgnoreCase(showCost))
					html = appendAlignedCell(portfolioColumns.indexOf("s"), html, symbolLink, 14, 60, textColor, "left");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			html.append("</tr>");
		}
		
		// With cash, a "Stock" row shows the holdings value, then cash is added into
		// marketValueTotal before the "Cash" row. The totals and the daily percent below therefore
		// include cash.
		if (cash != null && !"".equals(cash.trim()))
		{
			html.append("<tr>");
			html = appendTextCell(portfolioColumns.indexOf("x"), html, "", 14, 5, textColor, "left");
			html = appendTextCell(0, html, "", 14, 60, textColor, "left");
			html = appendTextCell(columns.indexOf("n"), html, "", 14, 100, textColor, "left");
			html = appendTextCell(columns.indexOf("l1"), html, "", 14, 55, textColor, "left");
			html = appendTextCell(columns.indexOf("c1"), html, "", 14, 55, textColor, "left");
			html = appendTextCell(columns.indexOf("p2"), html, "", 14, 55, textColor, "left");
			
			if ("YES".equalsIgnoreCase(showShares))
			{
				html = appendTextCell(0, html, "Stock", 14, 55, textColor, "left");
				html = appendTextCell(0, html, formatDollars(marketValueTotal), 14, 55, textColor, "right");
			}
			
			html.append("</tr>");
			marketValueTotal = addNumericStrings(cash, marketValueTotal);
			html.append("<tr>");
			html = appendTextCell(portfolioColumns.indexOf("x"), html, "", 14, 5, textColor, "left");
			html = appendTextCell(0, html, "", 14, 60, textColor, "left");
			html = appendTextCell(columns.indexOf("n"), html, "", 14, 100, textColor, "left");
			html = appendTextCell(columns.indexOf("l1"), html, "", 14, 55, textColor, "left");
			html = appendTextCell(columns.indexOf("c1"), html, "", 14, 55, textColor, "left");
			html = appendTextCell(columns.indexOf("p2"), html, "", 14, 55, textColor, "left");
			
			if ("YES".equalsIgnoreCase(showShares))
			{
				html = appendTextCell(0, html, "Cash", 14, 55, textColor, "left");
				html = appendTextCell(0, html, formatDollars(cash), 14, 55, textColor, "right");
			}
			
			html.append("</tr>");
		}
		
		// totals row
		html.append("<tr>");
		html = appendHeaderCell(portfolioColumns.indexOf("x"), html, "", 14, 5, textColor);
		html = appendHeaderCell(0, html, "", 14, 60, textColor);
		html = appendHeaderCell(columns.indexOf("n"), html, "", 14, 100, textColor);
		html = appendHeaderCell(columns.indexOf("l1"), html, "", 14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("c1"), html, "", 14, 55, textColor);
		html = appendHeaderCell(columns.indexOf("p2"), html, "", 14, 55, textColor);
		
		String dayChangePercentTotal;
		
		if ("YES".equalsIgnoreCase(showShares))
		{
			html = appendHeaderCell(0, html, "Total", 14, 55, textColor);
			html = appendAlignedCell(0, html,
					"UK".equalsIgnoreCase(currency) ? formatPounds(marketValueTotal) : formatDollars(marketValueTotal),
					14, 55, textColor, "right");
			
			// A non-negative or empty total gets a leading "+". Java number parsing accepts the
			// sign, so the formatters and percentChange below still read the value.
			if (!dayChangeTotal.startsWith("-"))
				dayChangeTotal = "+" + dayChangeTotal;
			
			html = appendAlignedCell(portfolioColumns.indexOf("d"), html,
					"UK".equalsIgnoreCase(currency) ? formatPounds(dayChangeTotal) : formatDollars(dayChangeTotal),
					14, 55, colorForChange(dayChangeTotal), "right");
			// The earlier value is the market total, cash included, minus the day change.
			dayChangePercentTotal = percentChange(marketValueTotal, dayChangeTotal);
			html = appendAlignedCell(portfolioColumns.indexOf("p"), html, dayChangePercentTotal, 14, 55,
					colorForChange(dayChangeTotal), "right");
		}
		else
			dayChangePercentTotal = "";
		
		if ("YES".equalsIgnoreCase(showCost))
			html = appendHeaderCell(portfolioColumns.indexOf("c"), html, "", 14, 55, textColor);
		
		String gainLossPercentTotal;
		
		if ("YES".equalsIgnoreCase(showShares) && "YES".equalsIgnoreCase(showCost))
		{
			String originalCostText;
			if ("UK".equalsIgnoreCase(currency))
				originalCostText = formatPounds(originalCostTotal);
			else
				originalCostText = formatDollars(originalCostTotal);
			
			html = appendAlignedCell(portfolioColumns.indexOf("o"), html, originalCostText, 14, 55, textColor, "right");
			
			String gainLossText;
			if ("UK".equalsIgnoreCase(currency))
				gainLossText = formatPounds(gainLossTotal);
			else
				gainLossText = formatDollars(gainLossTotal);
			
			html = appendAlignedCell(portfolioColumns.indexOf("g"), html, gainLossText, 14, 55, colorForChange(gainLossTotal), "right");
			// Gain over original cost, rounded to two places with "%25" and no plus sign.
			gainLossPercentTotal = percentGain(originalCostTotal, gainLossTotal);
			html = appendAlignedCell(portfolioColumns.indexOf("l"), html, gainLossPercentTotal, 14, 55,
					colorForChange(gainLossTotal), "right");
		}
		else
			gainLossPercentTotal = "";
		
		html.append("</tr>").append("</table>").append("<br><br>");
		
		String summary;
		
		if ("YES".equalsIgnoreCase(showShares))
		{
			boolean uk = "UK".equalsIgnoreCase(currency);
			
			summary = "<font color=" + textColor + "><b>Total:&nbsp;"
					+ (uk ? formatPounds(marketValueTotal) : formatDollars(marketValueTotal))
					+ "<b>&nbsp;</font><font color=" + colorForChange(gainLossPercentTotal) + "><b>"
					+ gainLossPercentTotal + "<b></font>&nbsp;<font color=" + textColor
					+ ">Daily CHG:&nbsp;</font><font color=" + colorForChange(dayChangeTotal) + "><b>"
					+ (uk ? formatPounds(dayChangeTotal) : formatDollars(dayChangeTotal))
					+ "&nbsp;" + dayChangePercentTotal + "<b></font>";
		}
		else
			summary = "";
		
		// The summary replaces the placeholder, the link colour becomes the theme's blue, and
		// "%25" turns back into "%".
		return html.toString().replace("summaryPlaceHolder", summary)
				.replace("#1DE9B6", StockQuote.themeStyle != R.style.MyDarkTheme ? "#007FFF" : "#00BFFF")
				.replaceAll("%25", "%");
	}


	/**
	 * Returns one StockQuote2 per symbol in input order; symbols still missing get an empty
	 * StockQuote2. quotesCache must not be null, because it is read for every symbol.
	 */
	public static List<StockQuote2> loadQuotes(String symbols, Map<String, StockQuote2> quotesCache) {
		if(symbols == null || "".equals(symbols)) {
			return new ArrayList<StockQuote2>();
		}
    	String[] syms = symbols.split(",");
    	// first attempt
    	YahooQuoteFetcher.fetchQuotes(symbols, quotesCache);
    	// A quote counts as missing when it is absent or its last price is 0. Any missing quote,
    	// or an empty cache, triggers YahooQuoteFetcher.scrapeQuotePage for the whole list.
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
	 * Symbols without a cached value, in first-seen order and without repeats.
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
	 * Like findMissingSymbols, but a cached quote whose last price is 0 also counts as missing.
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
		// With symbols "A,B,C" and symArr ["B","D"], "B" is added to quotes and "A,C" is returned.
		// Each symArr entry removes one occurrence, and a failure returns symbols unchanged.
		try {
			ArrayList<String> symList = QuoteUtils.splitToList(symbols);
			for(int i=0; i< symArr.length; i++){
				if(symList.contains(symArr[i])) {
					symList.remove(symArr[i]);
					quotes.add(symArr[i]);
				}
			}
			return QuoteUtils.joinList(symList, ",");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return symbols;
	}
	
    /**
     * JSON null or a missing key gives ""; getString turns numbers and booleans into text.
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
