/*
 * Shows the option positions saved under one portfolio title, with live quotes, in a WebView
 * table, and offers refresh, clear-all, CSV export by email and add-option menu actions. onCreate
 * calls loadOptions, which reads the title's symbol list from the "MY_PORTFOLIO_TITLES"
 * preferences and then calls refresh. refresh runs fetchQuotes and buildHtml on a background
 * thread, stores the results in the quotes and html fields, and posts updateRunnable to the
 * UI-thread handler to display them. Holdings are read per symbol from comma-separated records
 * under "OPTION_"+title+"_"+symbol, by hasHoldings, buildCsv and buildHtml.
 */
package com.android.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;

public class Options extends Activity {
	/**
	 * Raw entries from the stored symbol list, possibly with an "@" suffix. Holdings keys and
	 * quote rows use these full entries, so two entries for the same underlying symbol keep
	 * separate holdings.
	 */
	private String[] symbols;
	/**
	 * Last page built by buildHtml. The background thread in refresh writes it, and updateRunnable
	 * reads it on the UI thread.
	 */
	private String html = "";
	private Context context = this;
	private String title = "My Options";
	private WebView webView;
	private String market = "US";
	/**
	 * Comma-separated symbols with any "@" suffix stripped and duplicates removed; it is
	 * substituted into the quote URL. loadOptions never clears it, so it only grows while this
	 * instance lives.
	 */
	private String symbolList="";
	private ProgressDialog progressDialog;
	final Handler handler = new Handler();
	/**
	 * Passed to buildHtml as isSortByColumn; false means rows keep the stored symbol order.
	 */
	private boolean refreshing = false;
	private List<String[]> quotes;
	/**
	 * Sort column id passed as sortByCol. Its value 4 is below 15, so sorting, when enabled, goes
	 * through QuoteUtils.sortQuotes.
	 */
	private int flagIndex = 4;
	/**
	 * One sort-direction flag per sort id, 23 entries for ids 0 to 22, matching the ids used in
	 * the header links of buildHtml; flags[flagIndex] becomes ascSort.
	 */
	private boolean[] flags = new boolean[]{false,false,false,false,false,false,
			false,false,false,false,false,false,
			false,false,false,false,false,false,
			false,false,false,false,false};

	// Create runnable for posting
	final Runnable updateRunnable = new Runnable() {
		// Runs on the handler's thread, the UI thread, after loadOptions has returned, so webView
		// is assigned by then. It also closes the dialog that refresh opened.
		public void run() {
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
			progressDialog.dismiss();
		}
	};

	/**
	 * Returns the string "YES" as soon as one stored record has a non-empty fifth field (the
	 * quantity), otherwise "NO"; callers compare it with equalsIgnoreCase. Example: "a,b,c,d,2"
	 * splits into 5 parts with vals[4] "2", giving YES. Because split drops trailing empty
	 * strings, "a,b,c,d," yields only 4 parts and is skipped.
	 */
	private String hasHoldings()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		for (int i=0;i<symbols.length;i++)
		{
			String symbol = symbols[i];
			
			String money = sharedPreferences.getString("OPTION_"+title+"_"+symbol, "");
			String[] vals = money.split(",");
			
			if (vals.length>4 && !"".equals(vals[4]))
			{
				return "YES";
			}
		}
		
		return "NO";
	}
	
	/**
	 * Asks for confirmation before deleting all stored option data for the current title; Cancel
	 * just closes the dialog.
	 */
	private void confirmDeleteAll()
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Delete Confirmation");
		alertbox.setMessage("All option data will be deleted permanently. Do you want to continue?");

		alertbox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// An empty list splits to one empty string, so the loop still runs once and
				// removes the "OPTION_"+title+"_" key.
				String mysymbols = sharedPreferences.getString("OPTION_"+title+"_symbols", "");
				String[] symbolArray = mysymbols.split(",");
				for (int i = 0; i < symbolArray.length; i++) {
					editor.remove("OPTION_"+title+"_symbols");
					editor.remove("OPTION_"+title+"_"+symbolArray[i]);
				}
				// Changes are committed before onCreate(null) rebuilds the screen, so the reload
				// reads an empty list and shows the add-options message.
				editor.commit();
				onCreate(null);
			}
		});

		alertbox.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertbox.show();

	}
	
	/**
	 * Opens OptionsEdit with request code 0, which onActivityResult checks before reloading. The
	 * menu passes "NO" and a null symbol to add a new option.
	 */
	private void openOptionEditor(String edit, String optionSymbol)
	{
		Intent i = new Intent(context, OptionsEdit.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("optionSymbol", optionSymbol);
		bundle.putString("edit", edit);
		i.putExtras(bundle);
		startActivityForResult(i,0);		
	}
	
	/**
	 * Writes the CSV of the last fetched quotes to a file and, only when that succeeds, offers to
	 * send it as an email attachment.
	 */
	private void exportAndEmail()
	{
		String filename = "options.csv";
		String dirname = "sdcard/stockquote";
		// quotes stays null until the first background fetch has finished, so nothing is exported
		// before then.
		if (quotes == null) return;
		String content = buildCsv(quotes);

		boolean success = ExportImport.writeTextFile(dirname, filename, content);
		if (success)
		{
			Toast.makeText(context, "Save the option data to " + dirname + " successfully.", Toast.LENGTH_LONG).show();
			
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Stock Options");
			i.putExtra(android.content.Intent.EXTRA_TEXT, "Send the option data as attachment to your email box");
			// The attachment is the file just written, referenced by the same directory and file
			// name.
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dirname + "/" + filename)));
			startActivity(Intent.createChooser(i, "Send mail..."));
		}
	}
	
	/**
	 * Returns the input unchanged when Float can parse it, otherwise "NA". Examples: "1.25" stays
	 * "1.25"; null, "" and "1,234" all give "NA".
	 */
	private String formatNumber(String number)
	{
		if (number == null || "".equals(number))
		{
			number = "NA";
			return number;
		}
		try
		{
			// Used only as a parse check; the Float object is discarded.
			new Float(number);
		}catch(Exception e)
		{
			number = "NA";
		}	
		
		return number;
	}
	
	private void loadOptions()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);		
		// The market setting falls back to the current field value, "US" the first time, when the
		// title has none stored.
		String myMarket = sharedPreferences.getString(title+"_MARKET", market);
		market = myMarket;
		String mysymbols = sharedPreferences.getString("OPTION_"+title+"_symbols", "");

		// An empty stored list gives a single empty entry; fetchQuotes skips blank entries.
		symbols = mysymbols.split(",");
		
		for (int i = 0; i < symbols.length; i++) {
			String symb = symbols[i];
			// Strips the "@" suffix so entries that differ only by suffix share one quote request,
			// e.g. "ABC@2" becomes "ABC".
			if (symb.indexOf("@")!=-1)symb=symb.substring(0, symb.indexOf("@"));

			// Wrapping both sides in commas matches whole symbols only. With symbolList "ABCD,X",
			// a check for "ABC" looks for ",ABC," in ",ABCD,X," and finds nothing, so it is
			// appended.
			if ((","+symbolList+",").indexOf(","+symb+",")==-1)
			{
				if (!"".equals(symbolList))symb=symbolList+","+symb;
				symbolList=symb;
			}
		}
		
		// The fetch starts before webView is looked up, but its result is shown only through the
		// handler post, which runs after this method returns.
		refresh();

		webView = (WebView) findViewById(R.id.wv);		
		webView.setBackgroundColor(Color.BLACK);
        // Give the WebView focus when it is touched
        webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch unconsumed, so the WebView still
                        // scrolls, zooms and handles link clicks.
                        v.requestFocus();
                        return false;
                }
        });
		
		webView.getSettings().setBuiltInZoomControls(true);        
		// The table's links use JavaScript onClick attributes, which only run with JavaScript
		// enabled.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Null passes through as null instead of throwing.
	 */
	private static String escapeHtml(String value)
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Maps null or empty to "NA"; a string of spaces is returned unchanged.
	 */
	private String orNA(String value)
	{
		if (value==null || "".equals(value))
		{
			return "NA";
		}
		else
		{
			return value;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the editor reloads, with sorting turned off; a cancelled
		// editor leaves the screen as it is.
		if ((requestCode == 0) && (RESULT_OK == resultCode))
		{	
			refreshing = false;
			loadOptions();	
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Also called directly with a null bundle from the Refresh menu item and after Clear All, to
	 * rebuild the whole screen.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ThemeHelper.applyActivityTheme(this, true);

		setContentView(R.layout.webview);
		
        // A missing "title" extra gives null, which the next line replaces with the default title.
        if (getIntent()!=null)title = getIntent().getStringExtra("title");
        if (title==null)title = "My Options";

		refreshing = false;
		loadOptions();	
		AdManager.loadBannerAd(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The last argument sets display order, so the ids 0 to 3 handled in onMenuItemSelected
		// differ from the order shown: Refresh, Clear All, Export/Email, Add Option.
		menu.add(0, 0, 0, R.string.refresh);
		menu.add(0, 2, 1, "Clear All");
		menu.add(0, 3, 2, "Export/Email");
		menu.add(0, 1, 3, "Add Option");

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			onCreate(null);
			return true;
		case 1:
			openOptionEditor("NO", null);			
			return true;
		case 2:
			confirmDeleteAll();
			return true;
		case 3:
			exportAndEmail();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Returns one String[] per non-blank stored symbol entry: slot 0 the full stored entry, 1 the
	 * formatted price, 2 the change, 3 the percent change, and 5 the first parsed column. It
	 * returns an empty list when there are no symbols or when any step throws.
	 */
	public List<String[]> fetchQuotes() 
	{
		List<String[]> quotes = new ArrayList<String[]>();

		if (symbolList==null || "".equals(symbolList.trim()))
		{
			return quotes;
		}  
		
		String quoteSource =   "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20html%20where%20url%3D%22http%3A%2F%2Ffinance.yahoo.com%2Fquotes%2FMSFT120121C00020000%22%20%20and%0Axpath%3D'%2F%2Fdiv%5B%40class%3D%22yfi_module%20yfi-quotes-table%22%5D'&diagnostics=true&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
		String symbolstr = "MSFT120121C00020000";
		// Replaces the single placeholder symbol inside the query with the whole comma-separated
		// symbolList, so one request covers every symbol.
		quoteSource = quoteSource.replace(symbolstr, symbolList);
		
		try {			
			XmlPullParser parser = Xml.newPullParser();
			
	        java.net.URL url = new URL(quoteSource);

	        URLConnection ucon = url.openConnection();

	        // The response is read byte by byte into a growing buffer; close is in finally so the
	        // stream is released even if a read fails.
	        BufferedInputStream instream = new BufferedInputStream( ucon.getInputStream() );

	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        int current=0;
	        try {
	        while((current = instream.read()) != -1){
	                baf.append((byte) current);
	        }        
	        } finally {
	        	instream.close();
	        }
	        // Decoded with the platform default charset before parsing.
	        String yqResult = new String(baf.toByteArray());
			parser.setInput(new StringReader(yqResult));
			
			int event = parser.getEventType();

			String[] quote = null;
			String arrowDirection="";
			boolean quoteFound = false;
			int i=0;
			// Parsing stops at the first closing table tag, so only the first table in the
			// response is read.
			while (event != XmlPullParser.END_DOCUMENT && (!quoteFound)) 
			{
				switch (event) 
				{
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// Each opening row tag starts a fresh 8-slot row and resets the column
					// counter.
					boolean newQuote = tag.equalsIgnoreCase("tr");
					if (newQuote)
					{						
						quote = new String[8];
						i=0;
					}
					else
					{
						// Tags before the first row have no row to fill and are ignored.
						if (quote==null)
						{
							break;
						}
						
						boolean elementIsArrow = tag.equalsIgnoreCase("img");

						if (elementIsArrow)
						{
							// Keeps the first attribute of the latest img tag. It is not reset per
							// row, so a row with no img reuses the value from an earlier row.
							arrowDirection = parser.getAttributeValue(0);
						}						
						boolean elementIsValue = tag.equalsIgnoreCase("span") || tag.equalsIgnoreCase("strong");

						if (elementIsValue)
						{
							// nextText consumes the element's text and its end tag, so the END_TAG
							// case never sees span or strong.
							String value = parser.nextText();

							if (value!=null && !"".equals(value.trim()))
							{
								// At most 7 non-blank values are kept per row, in slots 0 to 6;
								// slot 7 stays null and blank texts do not advance the counter.
								if (i<7)
								{
									value = value.replace("\n", "");										
									// A "Down" arrow turns the change and percent change negative,
									// e.g. "0.15" becomes "-0.15".
									if ((i==2||i==3)&&"Down".equalsIgnoreCase(arrowDirection))value="-"+value;
									quote[i]=value;
									i++;
								}
							}
						}
					}

					break;
				// A closing row tag stores the row built since its opening tag.
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					newQuote = tag.equalsIgnoreCase("tr");

					if (newQuote && (quote !=null))
					{
						quotes.add(quote);					
					}
					else
					{
						boolean endDoc = tag.equalsIgnoreCase("table");
						if (endDoc)
						{
							quoteFound = true;
						}
					}
					break;
				}

				event = parser.next();				
			}
			
			Map<String, String[]> symbolMap = new HashMap<String, String[]>();
			
			String[] tempSymArray = symbolList.split(",");
			
			for (int k=0;k<tempSymArray.length;k++)
			{
				// With no rows parsed, every symbol maps to a 6-slot array of nulls, which later
				// shows as "NA".
				if (quotes.size()==0)
				{
					symbolMap.put(tempSymArray[k], new String[6]);
				}
				else
				{
					// Symbol k is paired with parsed row k+1, so row 0 is never used and row order
					// must follow symbolList order.
					symbolMap.put(tempSymArray[k], quotes.get(k+1));
				}
			}

			quotes = new ArrayList<String[]>();
			
			// Rebuilds the list in stored-entry order, so entries sharing an underlying symbol
			// each get their own row with the same quote data.
			for (int j=0;j<symbols.length;j++)
			{
				String newHoldingQuote[];
				String sym = symbols[j];
	
				if (sym==null||"".equals(sym.trim()))
				{
					continue;
				}
				
				// The lookup uses the stripped symbol, while slot 0 keeps the full entry for
				// holdings lookups later.
				if (sym.indexOf("@")!=-1)sym=sym.substring(0, sym.indexOf("@"));
				String[] Quote = symbolMap.get(sym);
		        // The copy has the source's length, 8 for parsed rows or 6 for the empty fallback;
		        // slot 4 is left null.
		        newHoldingQuote = new String[Quote.length];
		        newHoldingQuote[0]=symbols[j];
		        newHoldingQuote[1]=Quote[1];
		        newHoldingQuote[2]=Quote[2];
		        newHoldingQuote[3]=Quote[3];
		        // Slot 5 takes the first parsed column; buildHtml shows slot 5 only when the
		        // columns string contains "v".
		        newHoldingQuote[5]=Quote[0];
				newHoldingQuote[1]=formatNumber(newHoldingQuote[1]);
				
				quotes.add(newHoldingQuote);
			}
			
		} catch (Exception e) 
		{ 
			// Any failure while fetching, parsing or mapping is logged, and the screen then shows
			// the add-options message.
			e.printStackTrace();
			quotes = new ArrayList<String[]>();
		}

		return quotes;
	}
	
	/**
	 * Builds the export text: a header line, one line per quote, and a totals line. The holding
	 * columns appear only when hasHoldings finds a quantity.
	 */
	public String buildCsv(List<String[]> quotes)
	{
		String hasOption=hasHoldings();

		String symbol = "";
		String last = "";
		String change = "";
		String percentChange = "";		
		String shares = "";
		String costPerShare = "";
		String mktvalue = "";
		String dayChange = "";
		String dayChangePercent = "";
		String origPrice = "";
		String ogl = "";
		String oglPercent = "";
		String totalDayChange = "";		
		String totalMarketValue = "";
		String totalOrigPrice = "";
		String totalOgl = "";
		String storedFees = "";
		
		StringBuffer data = new StringBuffer("");		
		
		StringBuffer str = new StringBuffer("");			
		str = OptionUtils.appendCsv(str, "Symbol");
		str = OptionUtils.appendCsv(str, "Price");
		str = OptionUtils.appendCsv(str, "Change");
		str = OptionUtils.appendCsv(str, "Change%");

		// Header columns must match, in order, the cells appended per row and in the totals line
		// below.
		if ("YES".equalsIgnoreCase(hasOption))
		{
			str = OptionUtils.appendCsv(str, "Quantity");
			str = OptionUtils.appendCsv(str, "Mkt Value");
			str = OptionUtils.appendCsv(str, "Day Chg");
			str = OptionUtils.appendCsv(str, "Day Chg%");
			str = OptionUtils.appendCsv(str, "Cost/Share");
			str = OptionUtils.appendCsv(str, "Orig. Cost");
			str = OptionUtils.appendCsv(str, "Total Gain");
			str = OptionUtils.appendCsv(str, "Gain%");
		}

		data.append(str);
		data.append("\n");
		
		SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		
		Hashtable<String, String> sharesHash = new Hashtable<String, String>();
		Hashtable<String, String> multiplierHash = new Hashtable<String, String>();
		Hashtable<String, String> costPerShareHash = new Hashtable<String, String>();
		Hashtable<String, String> feesHash = new Hashtable<String, String>();
		// Record fields used: index 4 quantity, 5 cost per share, 6 fees. For example
		// "a,b,c,d,3,1.20,5" gives quantity "3", cost "1.20" and fees "5". The multiplier map
		// holds 100 combined with the quantity by QuoteUtils.multiplyRounded.
		for (int i=0;i<symbols.length;i++)
		{
			String money = sharedPreferences.getString("OPTION_"+title+"_"+symbols[i], "");
			String[] vals = money.split(",");
			if (vals.length>4)
			{
				sharesHash.put(symbols[i], vals[4]);

				// The per-symbol multiplier starts from the constant "100" before the quantity is
				// applied.
				String multiplier = "100";
				multiplier = QuoteUtils.multiplyRounded(multiplier, vals[4]);

				multiplierHash.put(symbols[i], multiplier);
			}
			if (vals.length>5)
			{
				costPerShareHash.put(symbols[i], vals[5]);
			}
			if (vals.length>6)
			{
				feesHash.put(symbols[i], vals[6]);
			}				
		}
		
		// Totals start as empty strings and are accumulated with QuoteUtils.addNumericStrings row
		// by row.
		for (int i = 0; i < quotes.size(); i++) 
		{
			try
			{
				String[] quotearr = quotes.get(i);
				
				symbol = quotearr[0];
				if (symbol.indexOf("@")!=-1)symbol=symbol.substring(0, symbol.indexOf("@"));
				
				last = orNA(quotearr[1]);
				change = orNA(quotearr[2]);
				percentChange = orNA(quotearr[3]);
				
				str = new StringBuffer(orNA(quotearr[0]));
				str = OptionUtils.appendCsv(str, last);
				str = OptionUtils.appendCsv(str, change);
				str = OptionUtils.appendCsv(str, percentChange);

				// Lookups use the full stored entry from slot 0, so each "@" variant gets its own
				// holdings; symbols without a record get whatever normalizeValue returns for null.
				shares = QuoteUtils.normalizeValue(sharesHash.get(quotearr[0]));

				costPerShare = QuoteUtils.normalizeValue(costPerShareHash.get(quotearr[0])); 
				storedFees = QuoteUtils.normalizeValue(feesHash.get(quotearr[0]));
				String storedShares = QuoteUtils.normalizeValue(multiplierHash.get(quotearr[0]));
				
				// Values derived from the multiplier rather than the raw quantity fill every
				// holding column except Quantity.
				if ("YES".equalsIgnoreCase(hasOption))
				{
					mktvalue = QuoteUtils.multiplyRounded(storedShares, last);
					totalMarketValue = QuoteUtils.addNumericStrings(mktvalue, totalMarketValue);
					
					dayChange = QuoteUtils.multiplyRounded(storedShares, change);
					dayChangePercent = QuoteUtils.percentChange(mktvalue, dayChange);
					
					totalDayChange = QuoteUtils.addNumericStrings(dayChange, totalDayChange);
					
					origPrice = QuoteUtils.computeMarketValue(storedShares, costPerShare, storedFees);
					ogl = QuoteUtils.computeGainLoss(storedShares, costPerShare, last, storedFees);
					oglPercent = QuoteUtils.gainLossPercent(origPrice, ogl);
											
					totalOrigPrice = QuoteUtils.addNumericStrings(origPrice, totalOrigPrice);
					totalOgl = QuoteUtils.addNumericStrings(ogl, totalOgl);
					
					str = OptionUtils.appendCsv(str, shares);
					//mkt value
					str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(mktvalue));
					//day change
					str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(dayChange));
					//day change percent
					str = OptionUtils.appendCsv(str, dayChangePercent);
											
					//cost per share
					str = OptionUtils.appendCsv(str, costPerShare);
					//origional price
					str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(origPrice));
					//gtotal gain
					str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(ogl));
					//percent gain
					str = OptionUtils.appendCsv(str, oglPercent);
				}
				// The line is appended only after all its cells are built, so a row that throws is
				// dropped whole.
				data.append(str);
				data.append("\n");				
			}catch(Exception e)
			{
				e.printStackTrace();
			}					
		}
		
		// Starts with three commas so the totals line has empty leading fields.
		str = new StringBuffer("");
		str.append(",");
		str.append(",");
		str.append(",");
		
		if ("YES".equalsIgnoreCase(hasOption))
		{
			// Marks a non-negative, non-empty total day change with "+" before the percentage is
			// computed from it.
			if (!totalDayChange.startsWith("-") && !"".equals(totalDayChange))totalDayChange="+"+totalDayChange;
			
			percentChange = QuoteUtils.percentChange(totalMarketValue, totalDayChange);
			oglPercent = QuoteUtils.percentGain(totalOrigPrice, totalOgl);
			
			str = OptionUtils.appendCsv(str, "Total");
			str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(totalMarketValue));
			//day change
			str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(totalDayChange));
			//day change percent
			str = OptionUtils.appendCsv(str, percentChange);
									
			//cost share
			str = OptionUtils.appendCsv(str, "");
			//origional price
			str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(totalOrigPrice));
			//gtotal gain
			str = OptionUtils.appendCsv(str, QuoteUtils.formatDollars(totalOgl));
			//percent gain
			str = OptionUtils.appendCsv(str, oglPercent);
		}
		
		data.append(str); 
		
		// Turns every "%25" sequence in the output into a plain "%".
		return data.toString().replaceAll("%25", "%");		
	}
	
	/**
	 * Builds the HTML page: a title bar, an optional summary line, a header row of sort links, one
	 * row per quote and a totals row. sortByCol and the header sort ids share one numbering: 0 to
	 * 3 for quote columns, 15 to 22 for holding columns.
	 */
	public String buildHtml(Context context, List<String[]> quotes, String columns, boolean isSortByColumn, boolean ascSort, int sortByCol) 
	{
		String text = "";
		int screenDensity = 12;
		
		// Screens with density below 1 get the larger 13px font.
		if (context.getResources().getDisplayMetrics().density<1f)screenDensity=13;
		
		String hasOption=hasHoldings();
		StringBuffer html = new StringBuffer("");

		String title1 = title;
		String titleColor = "WHITE";
		// The title is HTML-escaped because it is inserted into markup.
		String titleHtml = "<span style='color:"+titleColor+";font-size:15px;font-weight:bold'>"+escapeHtml(title1)+"</span>";			

		html.append("<script language='javascript'>");
		html.append("function getQuoteDetails(sym) {if(sym==''){sym = document.getElementById('symbol').value;}alert(sym);}");
		html.append("</script>");
		html.append("<table cellspacing=5 cellpadding=5 style=font-size:" + screenDensity
				+ "px;font-family:sans-serif;>");

		html.append("<tr bgcolor=#595454 align=left valign=top height=20><td nowrap>"+
				titleHtml+
				"&nbsp;<a onClick=window.quote.beta()><span style='color:DeepSkyBlue;text-decoration:underline;font-size:15px;'><b>(beta)</b></span></a></td>"+
				"<td><a onClick=window.quote.optionChain()><span style='color:DeepSkyBlue;text-decoration:underline;font-size:15px;'><b>Option Chain</b></span></a></td></tr></table>");

		// Returns early with only the title bar and a prompt when nothing is stored or the fetch
		// returned no rows.
		if (symbolList==null || "".equals(symbolList.trim()) || quotes.size() ==0)
		{
			text = html.append("<br><div style='color:RED;font-size:16px;font-weight:bold'>Please go to menu to add options!</div>").toString();
			return text;
		}

		// Reserves a slot for the summary, whose totals are known only after all rows are built;
		// the placeholder text is replaced at the end.
		if ("YES".equalsIgnoreCase(hasOption))
		{
			html.append("<table style=font-size:" +screenDensity + "px;font-family:sans-serif;>");
			html.append("<tr align=left valign=top colspan=3><td nowrap>summaryPlaceHolder</td></tr></table>");
		}

		html
		.append("<table cellpadding=5 style=font-size:" + screenDensity
				+ "px;font-family:sans-serif;>");

		html.append("<tr>");

		// Each header's onClick passes its sort id; the shown code calls buildHtml from refresh
		// only, where sortByCol is flagIndex.
		html = QuoteUtils.appendHeaderCell(0, html, "<a onClick=window.quote.sort('0')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Symbol" + "</b></span></a>", 14, 100, "WHITE");

		html = QuoteUtils.appendHeaderCell(columns.indexOf("l1"), html, "<a onClick=window.quote.sort('1')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Price" + "</b></span></a>", 14, 55, "WHITE");
		html = QuoteUtils.appendHeaderCell(columns.indexOf("c1"), html, "<a onClick=window.quote.sort('2')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Change" + "</b></span></a>", 14, 55, "WHITE");
		html = QuoteUtils.appendHeaderCell(columns.indexOf("p2"), html, "<a onClick=window.quote.sort('3')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "CHG%" + "</b></span></a>", 14, 55, "WHITE");

		if ("YES".equalsIgnoreCase(hasOption))
		{
			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('15')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Qty" + "</b></span></a>", 14, 55, "WHITE");

			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('16')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Mkt Value" + "</b></span></a>", 14, 55, "WHITE");
			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('17')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Day CHG" + "</b></span></a>", 14, 55, "WHITE");
			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('18')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Day CHG%" + "</b></span></a>", 14, 55, "WHITE");

			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('19')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Cost/Sh" + "</b></span></a>", 14, 55, "WHITE");
			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('20')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Orig. Cost" + "</b></span></a>", 14, 55, "WHITE");

			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('21')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Gain/Loss" + "</b></span></a>", 14, 55, "WHITE");
			html = QuoteUtils.appendHeaderCell(0, html,"<a onClick=window.quote.sort('22')><span style='color:DeepSkyBlue;text-decoration:underline;'><b>" + "Gain/Loss%" + "</b></span></a>", 14, 55, "WHITE");
		}

		html = QuoteUtils.appendHeaderCell(columns.indexOf("v"), html, "Volume", 14, 80, "WHITE");
		html = QuoteUtils.appendHeaderCell(columns.indexOf("t1"), html, "Time", 14, 40, "WHITE");

		html.append("</tr>");

		SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

		Hashtable<String, String> sharesHash = new Hashtable<String, String>();
		Hashtable<String, String> multiplierHash = new Hashtable<String, String>();
		Hashtable<String, String> costPerShareHash = new Hashtable<String, String>();
		Hashtable<String, String> feesHash = new Hashtable<String, String>();
		for (int i=0;i<symbols.length;i++)
		{
			String money = sharedPreferences.getString("OPTION_"+title+"_"+symbols[i], "");
			String[] vals = money.split(",");
			if (vals.length>4)
			{
				sharesHash.put(symbols[i], vals[4]);

				String multiplier = "100";
				multiplier = QuoteUtils.multiplyRounded(multiplier, vals[4]);

				multiplierHash.put(symbols[i], multiplier);
			}
			if (vals.length>5)
			{
				costPerShareHash.put(symbols[i], vals[5]);
			}
			if (vals.length>6)
			{
				feesHash.put(symbols[i], vals[6]);
			}				
		}

		String textAlign_left = "left";
		String textAlign_right = "right";
		String amountColor;

		// Quote-column ids below 15 sort on quote values; holding-column ids 15 and up need the
		// holdings maps to compute the values they sort on.
		if (isSortByColumn)
		{
			if (sortByCol<15)
			{
				quotes = QuoteUtils.sortQuotes(quotes, ascSort, sortByCol);
			}
			else
			{
				quotes = OptionUtils.sortQuotes(quotes, ascSort, sortByCol, multiplierHash, costPerShareHash, feesHash);
			}
		}

		String mktvalue = "";
		String dayChange = "";
		String dayChangePercent = "";
		String origPrice = "";
		String ogl = "";
		String oglPercent = "";
		String totalDayChange = "";
		String totalMarketValue = "";
		String totalOrigPrice = "";
		String totalOgl = "";
		String percentChange = "";

		for (int i = 0; i < quotes.size(); i++) 
		{
			try{
				String[] quote = quotes.get(i);
				String symbol = quote[0];
				if (symbol.indexOf("@")!=-1)symbol=symbol.substring(0, symbol.indexOf("@"));
				percentChange = quote[3];	
				if (percentChange != null)
				{
					if (percentChange.startsWith("-"))
					{
						amountColor = "RED";
					}
					else
					{
						amountColor = "LimeGreen";
					}
				}
				else
				{
					amountColor = "LimeGreen";
				}

				// Shades even rows: i=2 gives 2/2*2=2, shaded; i=3 gives 3/2*2=2, not equal, so no
				// background.
				String bgcolor = (i / 2 * 2 == i ? "#424242" : "");

				String lastPrice = orNA(quote[1]);

				String changeValue = orNA(quote[2]);

				percentChange = orNA(quote[3]);
				
				// The click handler gets the full stored entry, suffix included, while the cell
				// shows the escaped symbol without its suffix.
				symbol = "<a onClick=window.quote.clickOnAndroid('" + orNA(quote[0])
						+ "')><div style='color:DeepSkyBlue;text-decoration:underline;'>"
						+ escapeHtml(symbol) + "</div></a>";

				html.append("<tr bgcolor=" + bgcolor + ">");
				html = QuoteUtils.appendAlignedCell(0, html, symbol, 14, 100, "WHITE", textAlign_left);

				html = QuoteUtils.appendTextCell(columns.indexOf("l1"), html, escapeHtml(lastPrice), 14, 55, "WHITE", textAlign_right);

				html = QuoteUtils.appendAlignedCell(columns.indexOf("c1"), html, escapeHtml(changeValue), 14, 55, amountColor, textAlign_right);
				html = QuoteUtils.appendAlignedCell(columns.indexOf("p2"), html, escapeHtml(percentChange), 14, 55, amountColor, textAlign_right);

				// Holdings are keyed by the full stored entry, matching how the maps were filled
				// above.
				String sharesx = QuoteUtils.normalizeValue(sharesHash.get(quote[0])); 
				
				String costpershare = QuoteUtils.normalizeValue(costPerShareHash.get(quote[0]));
				
				String fees = QuoteUtils.normalizeValue(feesHash.get(quote[0])); 
				String storedShares2 = QuoteUtils.normalizeValue(multiplierHash.get(quote[0]));
				if ("YES".equalsIgnoreCase(hasOption))
				{
					html = QuoteUtils.appendTextCell(0, html, sharesx, 14, 55, "WHITE", textAlign_right);

					mktvalue = QuoteUtils.multiplyRounded(storedShares2, lastPrice);
					html = QuoteUtils.appendTextCell(0, html, QuoteUtils.formatDollars(mktvalue), 14, 55, "WHITE", textAlign_right);
					totalMarketValue = QuoteUtils.addNumericStrings(mktvalue, totalMarketValue);
					
					dayChange = QuoteUtils.multiplyRounded(storedShares2, changeValue);
					dayChangePercent = QuoteUtils.percentChange(mktvalue, dayChange);
					html = QuoteUtils.appendAlignedCell(0, html, QuoteUtils.formatDollars(dayChange), 14, 55, QuoteUtils.colorForChange(dayChange), textAlign_right);
					html = QuoteUtils.appendAlignedCell(0, html,dayChangePercent, 14, 55, amountColor, textAlign_right);			

					totalDayChange = QuoteUtils.addNumericStrings(dayChange, totalDayChange);

					html = QuoteUtils.appendTextCell(0, html, costpershare, 14, 55, "WHITE", textAlign_right);
					origPrice = QuoteUtils.computeMarketValue(storedShares2, costpershare, fees);
					ogl = QuoteUtils.computeGainLoss(storedShares2, costpershare, lastPrice, fees);
					oglPercent = QuoteUtils.gainLossPercent(origPrice, ogl);

					html = QuoteUtils.appendTextCell(0, html, QuoteUtils.formatDollars(origPrice), 14, 55, "WHITE", textAlign_right);
					html = QuoteUtils.appendAlignedCell(0, html, QuoteUtils.formatDollars(ogl), 14, 55, QuoteUtils.colorForChange(ogl), textAlign_right);
					html = QuoteUtils.appendAlignedCell(0, html, oglPercent, 14, 55, QuoteUtils.colorForChange(ogl), textAlign_right);

					totalOrigPrice = QuoteUtils.addNumericStrings(origPrice, totalOrigPrice);
					totalOgl = QuoteUtils.addNumericStrings(ogl, totalOgl);
				}

				// Picks the time slot: with a volume column loc moves to 5 and quote[++loc] reads
				// slot 6; without one it reads slot 5.
				int loc = 4;
				if (columns.indexOf("v")!=-1)
				{
					html = QuoteUtils.appendTextCell(columns.indexOf("v"), html, escapeHtml(quote[5]), 14, 80, "WHITE", textAlign_right);
					loc++;
				}
				if (columns.indexOf("t1")!=-1)
				{				
					html = QuoteUtils.appendTextCell(columns.indexOf("t1"), html, escapeHtml(quote[++loc]), 14, 40, "WHITE", textAlign_left);
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}				

			html.append("</tr>");
		}

		// The totals row keeps one cell per column so it lines up under the header.
		html.append("<tr>");
		html = QuoteUtils.appendHeaderCell(0, html, "", 14, 100, "WHITE");
		html = QuoteUtils.appendHeaderCell(columns.indexOf("l1"), html, "", 14, 55, "WHITE");
		html = QuoteUtils.appendHeaderCell(columns.indexOf("c1"), html, "", 14, 55, "WHITE");
		html = QuoteUtils.appendHeaderCell(columns.indexOf("p2"), html, "", 14, 55, "WHITE");
		
		String percentChange2="";
		// Only the holding columns have totals; the "Total" label sits in the Qty column.
		if ("YES".equalsIgnoreCase(hasOption))
		{
			html = QuoteUtils.appendHeaderCell(0, html, "Total", 14, 55, "WHITE");

			html = QuoteUtils.appendAlignedCell(0, html, QuoteUtils.formatDollars(totalMarketValue), 14, 55, "WHITE", textAlign_right);
			if (!totalDayChange.startsWith("-") && !"".equals(totalDayChange))totalDayChange="+"+totalDayChange;
			html = QuoteUtils.appendAlignedCell(0, html, QuoteUtils.formatDollars(totalDayChange), 14, 55, QuoteUtils.colorForChange(totalDayChange), textAlign_right);
			percentChange = QuoteUtils.percentChange(totalMarketValue, totalDayChange);
			html = QuoteUtils.appendAlignedCell(0, html, percentChange, 14, 55, QuoteUtils.colorForChange(totalDayChange), textAlign_right);

			html = QuoteUtils.appendHeaderCell(0, html, "", 14, 55, "WHITE");
			html = QuoteUtils.appendAlignedCell(0, html, QuoteUtils.formatDollars(totalOrigPrice), 14, 55, "WHITE", textAlign_right);
			html = QuoteUtils.appendAlignedCell(0, html, QuoteUtils.formatDollars(totalOgl), 14, 55, QuoteUtils.colorForChange(totalOgl), textAlign_right);
			
			percentChange2 = QuoteUtils.percentGain(totalOrigPrice, totalOgl);
			html = QuoteUtils.appendAlignedCell(0, html, percentChange2, 14, 55, QuoteUtils.colorForChange(totalOgl), textAlign_right);
		}
		
		html.append("</tr>");

		html.append("</table>").append("<br><br>");
		
		// Stays empty when there are no holdings, so the placeholder is simply removed.
		String summary = "";
		
		if ("YES".equalsIgnoreCase(hasOption))		
		{
			summary = "<font color=WHITE><b>Total:&nbsp;" +
    				QuoteUtils.formatDollars(totalOgl)+
    				"<b>&nbsp;</font><font color=" + 
    				QuoteUtils.colorForChange(percentChange2) + "><b>" + 
    				percentChange2 + "<b></font>&nbsp;"+
					"<font color=WHITE>Daily CHG:&nbsp;</font>"+
					"<font color=" + 
    				QuoteUtils.colorForChange(totalDayChange)+ "><b>" + 				
    				totalDayChange +"&nbsp;" +percentChange +
    				"<b></font>";
		}

		// Fills in the summary and turns every "%25" into "%", as buildCsv does.
		text = html.toString().replace("summaryPlaceHolder", summary).replaceAll("%25", "%");
		
		return text;
	}
	
	/**
	 * Shows a cancelable progress dialog, then fetches and builds the page off the UI thread.
	 */
	public void refresh() 
	{
		progressDialog = ProgressDialog.show(Options.this, null, "Loading...",
				true, true);

		new Thread() {
			public void run() {
				quotes = fetchQuotes();
				// Sorting is enabled only when refreshing is true, using flags[flagIndex] as the
				// direction and flagIndex as the column id.
				html = buildHtml(context, quotes, "l1c1p2", refreshing, flags[flagIndex], flagIndex);
				// Posting through the handler moves display back to the UI thread, since the
				// WebView and dialog must not be touched from this thread.
				handler.post(updateRunnable);
			}
		}.start();
	}
}
