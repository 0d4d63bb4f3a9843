/*
 * Helpers for stock options and portfolio rows: a table of monthly expiration dates built at class
 * load, a filter for the dates still to come, and a decoder and encoder for option symbols. These
 * symbols end in a six-digit yyMMdd date, one type letter and eight price digits in thousandths.
 * Most parsing and formatting is delegated to QuoteUtils. sortQuotes reorders quote rows by one
 * numeric value derived from the shares, costs and fees tables.
 */
package com.android.stock;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OptionUtils {

	public static final String[] optionTypes = new String[] {"Call", "Put"};
	
	/**
	 * Built once at class load, so the 48 dates start from the month the class was loaded, not the
	 * month in which they are later read.
	 */
	public static final String[] expirationDates = thirdFridays(48);

	// The third Friday of this month and of each following month, count months in all
	private static String[] thirdFridays(int count) {
		String[] dates = new String[count];
		for (int i = 0; i < count; i++) {
			Calendar cal = Calendar.getInstance();
			// Moving to day 1 before adding months keeps a day such as the 31st from rolling into
			// the following month.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, i);
			// Setting DAY_OF_WEEK together with DAY_OF_WEEK_IN_MONTH makes the calendar resolve to
			// the third Friday of the month reached above.
			cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
			dates[i] = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		return dates;
	}

	public OptionUtils() {
	}

	/**
	 * Commas inside the value are dropped, not escaped, so "1,234" is appended as 1234. A
	 * separating comma is added only when sb already holds text, and a null value throws.
	 */
	public static StringBuffer appendCsv (StringBuffer sb, String value) {
		String finalValue      = "";
		if (value.indexOf (",") != -1) {
			value              = value.replace (",", "");
		}
		finalValue = value;
		if ("".equals (sb.toString()) == false){ 
			finalValue = "," + value;
		}
		sb.append(finalValue);	
		return sb;
	}			
		
	/**
	 * Keeps, in table order, each date that is today or later; parse failures are silently
	 * skipped.
	 */
	public static List<String> upcomingExpirations () {
		DateFormat   format1  = new SimpleDateFormat ("yyyy-MM-dd");
		String       date1    = "";
		Date date2            = null;
		Date date3            = null;
		List <String> dates   = new ArrayList <String> ();
		
		for (int i=0; i<expirationDates.length; i++) {
			try {
				date1     = expirationDates[i];
				date2     = format1.parse (date1);
				date3     = new Date ();
				// The parsed date is midnight, which is before now, so today's date is matched by
				// comparing formatted strings.
				if (format1.format (date3).equals(format1.format (date2))) {
					dates.add (expirationDates[i]);
				}else if (date2.after (date3)) {
					dates.add (expirationDates[i]);					
				}
			}catch (Exception e) {
			}
		}
		
		return dates;
	}
	
	// Returns the third Wednesday of the given date's month
	public static String getExpirationDate(String expDate) {
		DateFormat       format1     = new SimpleDateFormat ("yyyy-MM-dd");
		String           date1       = "";
		String           result      = expDate;

		Calendar myCal               = Calendar.getInstance();
		int dayOfWeek                = 0;
		// An unparsable input is returned unchanged.
		try {
			date1                    = expDate;
			Date thisDate            = format1.parse(date1);
			myCal.setTime            (thisDate);
			myCal.set(Calendar.DATE,  1);
			// Steps forward from the 1st to the first Wednesday, which takes at most six steps.
			for (int i = 0; i<31; i++) {
				dayOfWeek = myCal.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek != Calendar.WEDNESDAY) {
					myCal.add(Calendar.DATE, 1);
				}else {
					break;
				}
			}
			// Two weeks after the first Wednesday is the third: if the 1st is a Monday, the loop
			// stops on the 3rd and this moves to the 17th.
			myCal.add(Calendar.DATE, 14);
			result = format1.format (myCal.getTime());
		}catch (Exception e) {
			return result;
		}
		return result;
	}

	/**
	 * For a tail such as "C00150000", type is C and the price is 150000/1000 = 150, formatted by
	 * formatDollars with commas removed. An exception before the puts leaves the map empty.
	 */
	public static Map <String, String> parseOptionSymbol (String optionOriginal) {
		int position         = 0;
		double price         = 0D;
		Map <String, String> map = new HashMap <String, String> ();
		try {
			// Inputs shorter than nine characters make position negative, so substring throws and
			// is caught below.
			position         = optionOriginal.length() - 9;
			String type     = optionOriginal.substring (position, position + 1);
			String p        = optionOriginal.substring (0, position);
			price           = price = QuoteUtils.parseDoubleOrZero(optionOriginal.substring (position + 1));
			String newPrice = QuoteUtils.formatDollars(price/1000 + "").replace(",", "");
			String newDate  = p.substring (p.length() - 6);
			String symbol   = p.substring (0, p.length() - 6);
			newDate         = QuoteUtils.reformatDate("yyMMdd", "yyyy-MM-dd", newDate);
			map.put("type", type);
			map.put("price", newPrice);
			map.put("date", newDate);
			map.put("symbol", symbol);
		}catch (Exception e) {
			e.printStackTrace ();
		}
		return map;
	}

	/**
	 * Reorders the caller's rows in place by the value chosen with fieldCount: 15 share count, 16
	 * share×price, 17 share×day change, 18 percentChange of those two, 19 cost, 20
	 * computeMarketValue, 21 computeGainLoss, 22 gainLossPercent. A fieldCount outside 15–22
	 * leaves map2 empty, so the list comes back empty.
	 */
	public static List<String[]> sortQuotes(List<String[]> quotes, boolean byPercent, int fieldCount, Hashtable<String, String> shares, Hashtable<String, String> costs, Hashtable<String, String> fees) {
		if (quotes == null || quotes.size () == 0) {
			return quotes;
		}

		Map <String, String[]> map   = new HashMap<String, String[]>();
		Map <String, Double> map2    = new HashMap<String, Double>();
		String share                 = "";
		String cost                  = "";
		String fee                   = "";		
		String total                 = "";
		String free                  = "";
		String fee2                  = "";
		String totalDayChange        = "";
		String grossGainLoss         = "";
		String grossCost             = "";
		
		for (int i=0;i<quotes.size();i++) {
			// Rows are keyed by the symbol in field 0, so a repeated symbol keeps only its last
			// row. The three tables must be non-null, and a missing symbol passes null to
			// normalizeValue.
			map.put (quotes.get(i)[0], quotes.get(i));
			share               = shares.get (quotes.get(i)[0]);
			share               = QuoteUtils.normalizeValue(share);
			cost                = costs.get  (quotes.get(i)[0]);
			cost                = QuoteUtils.normalizeValue(cost);
			fee                 = fees.get   (quotes.get(i)[0]);
			fee                 = QuoteUtils.normalizeValue(fee);
			total               = QuoteUtils.multiplyRounded (share, quotes.get(i)[1]);
			totalDayChange      = QuoteUtils.multiplyRounded (share, quotes.get(i)[2]);
			free                = QuoteUtils.percentChange (total, totalDayChange);
			fee2                = QuoteUtils.computeGainLoss (share, cost, quotes.get(i)[1], fee); 
			grossCost           = QuoteUtils.computeMarketValue (share, cost, fee);
			grossGainLoss       = QuoteUtils.gainLossPercent (grossCost, fee2);
			if (fieldCount == 15) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (share)); 
			}
			if (fieldCount == 16) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (total)); 
			}
			if (fieldCount == 17) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (totalDayChange)); 
			}
			if (fieldCount == 18) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (free)); 
			}
			if (fieldCount == 19) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (cost)); 
			}
			if (fieldCount == 20) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (grossCost)); 
			}
			if (fieldCount == 21) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (fee2)); 
			}
			if (fieldCount == 22) {
				map2.put (quotes.get (i)[0], QuoteUtils.parseDoubleSafe (grossGainLoss)); 
			}
		}
		
		// ValueComparator, given map2 and byPercent, sets the key order; the TreeMap's key
		// iteration then drives the rebuild below.
		ValueComparator bvc  =  new ValueComparator(map2, byPercent);
		TreeMap<String,Double> sorted_map = new TreeMap <String,Double>(bvc);
		sorted_map.putAll(map2);
		// The same list instance that was passed in is cleared, refilled and returned.
		quotes.clear ();
		Set <String> set             = sorted_map.keySet ();
		Iterator <String> it         = set.iterator ();
		while (it.hasNext ()) {
			String key = it.next ();
			quotes.add (map.get(key));
		}

		return quotes;
	}
	
	// Builds a code of the form symbol#<month letter><ddyy><price width letter><price digits>
	public static String buildOptionCode (String optionOriginal) {
		// Month number minus one indexes these arrays, giving A–L for calls and M–X for puts; any
		// type other than P uses the call letters.
		String [] calls          = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L"};
		String [] puts           = new String[] {"M","N","O","P","Q","R","S","T","U","V","W","X"};
		double price             = 0D;
		String optionCode        = "";
		try {
			int position             = optionOriginal.length() - 9;
			String type              = optionOriginal.substring (position, position + 1);
			String p                 = optionOriginal.substring (0, position);		
			price                    = QuoteUtils.parseDoubleOrZero(optionOriginal.substring (position + 1));
			String price1            = "" + price/1000;
			price1                   = QuoteUtils.formatDollars (price1);		
			String q                 = p.substring (p.length() - 6);
			String sym               = p.substring (0, p.length() - 6);
			String day               = QuoteUtils.reformatDate("yyMMdd", "ddyy", q);
			String monthCal          = QuoteUtils.reformatDate("yyMMdd", "M", q);
			String monthCode         = calls[QuoteUtils.toInt (monthCal, 1) - 1];
			if ("P".equalsIgnoreCase (type)) {
				monthCode          = puts [QuoteUtils.toInt (monthCal, 1) - 1];
			}
		    // The length of the formatted price picks the decimal places and the letter. For
		    // example, "12.50" (length 5) uses #0.0000, giving 12.5000 and then 125000 with letter
		    // D. Length 6 keeps C with three decimals, and lengths outside 4–7 keep #0.00 and C.
		    DecimalFormat df = null;
		    df          = new DecimalFormat("#0.00");
		    type        = "C";
			if (price1.length() == 4) {
			    df    = new DecimalFormat("#0.00000");
			    type  = "E";
			}
			if (price1.length() == 5) {
			    df          = new DecimalFormat("#0.0000");
			    type        = "D";
			}
			if (price1.length() == 6) {
				df          = new DecimalFormat("#0.000");
			}
			if (price1.length() == 7) {
				df          = new DecimalFormat("#0.00");
				type        = "B";
			}
			price1       = df.format(QuoteUtils.parseDoubleSafe(price1));
			price1       = price1.replace(".", "");	
			optionCode   = sym + "#" + monthCode + day + type + price1;
		} catch (Exception e) {
			e.printStackTrace ();
		}
		return optionCode;
	}
}
