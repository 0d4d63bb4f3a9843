/*
 * Shows an option chain for one stock symbol as an HTML table in a WebView. initViews restores the
 * default option type, fills the expiration and type spinners and, when the launching intent
 * carries a symbol, calls fetchOptionChain, which shows a progress dialog and starts
 * ChainFetchThread. buildTableHtml downloads pageUrl, keeps the XML rows whose side matches
 * optionSide, falls back to scraping a quote web page when none are found, and renders striped
 * rows coloured by theme and change direction. TitleLoader builds the activity title from quote
 * data off the main thread, and the options menu lets the user choose the default option type.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Options Chain
 */
public class OptionChain extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Position in OptionSpinnerData.optionTypes; the menu dialog offers Call at 0 and Put at 1,
	 * and the value starts from the OPTION_TYPE preference.
	 */
	private int optionTypeIndex = 0;
	
	Context context = this;
    final Handler handler = new Handler();
    
    String symbol;
    
    /**
     * Address buildTableHtml downloads; if it is null the URL constructor throws and the method
     * returns an empty string.
     */
    String pageUrl;
    
    String chainUrl;
	EditText symbolInput;
	Spinner expirationSpinner, optionTypeSpinner;
    WebView webView;
    
    ProgressDialog progressDialog;
    
    /**
     * Compared case-insensitively with the second attribute of each option element, so with the
     * empty default only options whose side attribute is empty are kept.
     */
    String optionSide = "";
	
	final Runnable updateRunnable = new ChainRefreshRunnable(this);	
    
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
	    
	    setContentView(R.layout.option_chain);
	    
	    initViews();
	}
	
	protected class TitleLoader extends AsyncTask{
		
		@Override
		protected Object doInBackground(Object[] params) {
			// The passed contexts are ignored; loadTitle reads the activity's symbol field
			// instead.
			return this.loadTitle((Context[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.setTitleText((String)result);
		}
		
		protected String loadTitle(Context... context) {
			String title = "";
			
			String rawQuote = QuoteUtils.buildQuoteData(symbol, "snl1c1p2d1t1", "US");
			List<String[]> quoteList = QuoteUtils.parseCsvQuotes(rawQuote, "US");
			
			if( quoteList != null && quoteList.size() != 0 ){
				String[] quoteArray = quoteList.get(0);
				
				// Assumes the first quote row has at least seven fields; a row [a, b, c, d, e, f,
				// g] gives the title "a - c at g", and an empty quote list leaves the title empty.
				title = quoteArray[0]+" - "+quoteArray[2]+" at "+ quoteArray[6];				
			}
			return title;
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected void setTitleText(String result){
			// Runs on the UI thread because it is reached from onPostExecute, which is why
			// setTitle is safe to call here.
			super.onPostExecute(result);
			setTitle(result);
		}
	}
	
	/**
     * Sets up the views and fetches the option chain when a symbol was passed in.
     */
    final void initViews(){
	    android.content.SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		
		optionTypeIndex = prefs.getInt("OPTION_TYPE", 0);
		
	    webView = (WebView)findViewById(R.id.wv);
	    
	    // The dark theme gets a black page background to match the white font chosen in
	    // buildTableHtml.
	    if( StockQuote.themeStyle == R.style.MyDarkTheme ){
	    	webView.setBackgroundColor(android.graphics.Color.BLACK);
	    }
        
        webView.getSettings().setBuiltInZoomControls(true);
	    
	    Intent intent = getIntent();

		    // Null when the activity is opened without a symbol extra; the field is then filled
		    // only by later input.
		    symbol = intent.getStringExtra("symbol");
		        		    
			symbolInput = (EditText)findViewById(R.id.stockInput);
	
		    if( symbol != null ){
			    symbolInput.setText(symbol);					    
			    webView.requestFocus();
		    }				
	
		// The same list is indexed by the selected item id in buildTableHtml, so both calls must
		// return entries in the same order.
		java.util.List<String> strSpinnerList = OptionSpinnerData.getExpirations();
	
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strSpinnerList);
	
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
		
		expirationSpinner = (Spinner)findViewById(R.id.expirationSpinner);
		expirationSpinner.setAdapter(spinnerArrayAdapter);
		
		ArrayAdapter<String> optionTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, OptionSpinnerData.optionTypes);
		
		optionTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		
		optionTypeSpinner = (Spinner)findViewById(R.id.optionTypeSpinner);
		optionTypeSpinner.setAdapter(optionTypeAdapter);
		optionTypeSpinner.setSelection(optionTypeIndex);
		
		Button btnGo = (Button)findViewById(R.id.goOptionChain);
		
		btnGo.setOnClickListener(new GoButtonListener(this));
		
		// The chain is fetched automatically only for a non-empty symbol; otherwise the user
		// starts it with the Go button.
		if( symbol != null && !"".equals(symbol)){
			fetchOptionChain();
		}
	
		AdManager.loadBannerAd(this);
	}
    
	/**
	 * Builds the option chain table as HTML.
	 */
	final String buildTableHtml(){
		String tableHtml = "";

		// The whole build sits in one try, so a failure returns whatever HTML was accumulated so
		// far, from an empty string up to a partial table.
		try{
			URL url = new URL(pageUrl);
			URLConnection urlConnection = url.openConnection();
			InputStream is = urlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// Starts at 50 bytes and grows as the stream is copied one byte at a time.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte)current);
				}
			} finally {
				bis.close();
			}
			
			// Decoded with the platform default charset.
			String xmlFullText = new String(baf.toByteArray());
		
		String bgColor = "#F0F0F0";
		String fontColor = "BLACK";
		
		if( StockQuote.themeStyle == R.style.MyDarkTheme ){
			fontColor = "WHITE";
		}		
		
	    // Large and extra-large screens get wider cell spacing and a bigger font.
	    if( (getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE || 
	    	(getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ){			    	
	    	tableHtml = tableHtml + "<table cellspacing=10 style=font-size:17px;font-family:sans-serif;>";
	    } else {
	    	tableHtml = tableHtml + "<table cellspacing=3 style=font-size:13px;font-family:sans-serif;>";
	    }
		
	    // A parse exception jumps to the catch, so the scrape fallback below runs only when the
	    // text parses but holds no rows for the current side.
	    List<java.util.HashMap<String,String>> optionList = parseOptionXml(xmlFullText);
	    
		java.util.List<String> strSpinnerList = OptionSpinnerData.getExpirations();
		
		// An ArrayAdapter reports the position as the item id; the chosen expiration is reduced
		// from year-month-day to year-month for the scrape address.
		String expiration = QuoteUtils.reformatDate("yyyy-MM-dd", "yyyy-MM", strSpinnerList.get((int)expirationSpinner.getSelectedItemId()));
		
		if( optionList == null || optionList.size() == 0 ){
			optionList = this.scrapeOptionChain(symbol, expiration);
		}
		
		tableHtml = tableHtml + "<tr>";
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "Strike", 14, 60, fontColor, "right");
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "&nbsp;Price&nbsp;",14, 60, fontColor, "right");
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "&nbsp;&nbsp;Chg&nbsp;&nbsp;", 14, 60, fontColor, "right");
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "&nbsp;&nbsp;Bid&nbsp;&nbsp;", 14, 60, fontColor, "right");
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "&nbsp;&nbsp;Ask&nbsp;&nbsp;", 14, 60, fontColor, "right");
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "Volume", 14, 60, fontColor, "right");
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "OpenInt", 14, 60, fontColor, "right");
		tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, "Symbol", 14, 120, fontColor, "center");
		tableHtml = tableHtml + "</tr>";
		
		/**
		 * 1. strikePrice
		 * 2. lastPrice
		 * 3. change
		 * 4. bid
		 * 5. ask
		 * 6. volume
		 * 7. openInterest
		 * 8. symbol
		 * 9. ChangeDirection
		 */
		java.util.HashMap<String, String> optionMap = null;
		
		// Stripes alternate by row: for i = 3, (3/2)*2 = 2 differs from 3, so odd rows keep an
		// empty colour, while even rows get #424242 in the dark theme and #F0F0F0 otherwise.
		for( int i=0;i < optionList.size();i++ ){
			optionMap = optionList.get(i);
			
			bgColor = "";
			
			if( (i / 2)*2 == i ) bgColor = "#424242";
			
			if( StockQuote.themeStyle != R.style.MyDarkTheme ){
				if( (i / 2)*2 == i ) bgColor = "#F0F0F0";
			}
			
			String volume = optionMap.get("vol");
			String openInterest = optionMap.get("openInt");
			
			// Missing counts reported as NaN are shown as 0.
			if( "NaN".equalsIgnoreCase(volume) )	volume = "0";
			
			if( "NaN".equalsIgnoreCase(openInterest) ) openInterest = "0";
			
			tableHtml = tableHtml + "<tr bgcolor="+bgColor+">";
			tableHtml = QuoteUtils.appendPlainCellString(0, tableHtml, escapeHtml(optionMap.get("strikePrice")), 12, 60, fontColor, "right");
			tableHtml = QuoteUtils.appendPlainCellString(0, tableHtml, escapeHtml(optionMap.get("lastPrice")), 12, 60, fontColor, "right");
			
			String changeDir = optionMap.get("changeDir");
			
			String fontColorDir = getChangeColor(changeDir);
			
			tableHtml = QuoteUtils.appendBoldCellString(0, tableHtml, escapeHtml(optionMap.get("change")), 12, 60, fontColorDir, "right");			
			
			tableHtml = QuoteUtils.appendPlainCellString(0, tableHtml, escapeHtml(optionMap.get("bid")), 12, 60, fontColor, "right");
			tableHtml = QuoteUtils.appendPlainCellString(0, tableHtml, escapeHtml(optionMap.get("ask")), 12, 60, fontColor, "right");
			tableHtml = QuoteUtils.appendPlainCellString(0, tableHtml, escapeHtml(volume), 12, 60, fontColor, "right");
			tableHtml = QuoteUtils.appendPlainCellString(0, tableHtml, escapeHtml(openInterest), 12, 60, fontColor, "right");
			// The symbol cell goes through buildCell because it takes a font size string, here
			// "11", and it is right-aligned although its header cell is centred.
			tableHtml = buildCell(0, tableHtml, escapeHtml(optionMap.get("symbol")), "11", 120, fontColor, "right");
			tableHtml = tableHtml + "</tr>";			
		}
		tableHtml = tableHtml + "</table>";
		tableHtml = tableHtml + "</br></br>";
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return tableHtml;
	}
    
	/**
	 * Fetch option chain
	 */
    public void fetchOptionChain(){
	    // Kept in a field, where ChainFetchThread, which receives this activity, can reach it.
	    progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
	    
    	ChainFetchThread chainFetchThread = new ChainFetchThread(this);
    	
    	chainFetchThread.start();	    
	}
    
    private static String escapeHtml(String text){
    	// Null passes through unchanged; otherwise characters such as <, > and & become HTML
    	// entities.
    	return text == null ? null : TextUtils.htmlEncode(text);
    }
    
    /**
     * Worked cases: "Up" in the dark theme gives #00FF00, "Up" in the light theme gives #088A08,
     * "Down" gives #FF0000 in either theme, and any other value, null included, gives WHITE in the
     * dark theme or BLACK otherwise.
     */
    private String getChangeColor(final String changeDirection){
    	String start = "BLACK";
    	
    	String fontColor = start;
    	
	    if( StockQuote.themeStyle == R.style.MyDarkTheme ){
	    	start = "WHITE";
	    	fontColor = start;    	
	    }
	    
		if( "Up".equalsIgnoreCase(changeDirection) ) fontColor = "#00FF00";
		
		if( "Up".equalsIgnoreCase(changeDirection) ){ 
		 	if( StockQuote.themeStyle != R.style.MyDarkTheme) fontColor = "#088A08";// Dark Green 
		}
		
		if( "Down".equalsIgnoreCase(changeDirection) ) fontColor = "#FF0000";	
		
		return fontColor;
    }
    
    /**
     * Parses the option chain XML into one map per option of the current side.
     */
	private List<java.util.HashMap<String, String>> parseOptionXml(String xmlText) throws IOException, XmlPullParserException {
		List<java.util.HashMap<String, String>> list = new ArrayList<java.util.HashMap<String, String>>();
		
		int i = 0;
		String field = null;
		String value = null;
		String startTag = null;
		String curSide = null;
		
		java.util.HashMap<String, String> optionMap = null;

	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(true);
	    XmlPullParser xpp = factory.newPullParser();

	    xpp.setInput(new StringReader(xmlText));
	    int eventType = xpp.getEventType();
	    
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	    	if(eventType == XmlPullParser.START_DOCUMENT) {
	    	} else if(eventType == XmlPullParser.END_DOCUMENT) {
	    	} else if(eventType == XmlPullParser.START_TAG) {
	    		
	    		// Only option elements with exactly two attributes start a row: attribute 0 is
	    		// taken as the option symbol and attribute 1 as its side.
	    		if( "option".equalsIgnoreCase(xpp.getName()) && xpp.getAttributeCount() == 2 ){
	    			field = xpp.getAttributeValue(0);
	    			curSide = xpp.getAttributeValue(1);		
	    			
	    			i++;
	    			
	    			// Each option of the requested side opens a new map, so later text events fill
	    			// that map until the next matching option.
	    			if( optionSide.equalsIgnoreCase(curSide) && field != null ){
	    				optionMap = new java.util.HashMap<String, String>();
	    				list.add(optionMap);	    				
	    			}
	    		}
	    				    		
	    		// Only these eight child elements set startTag; any other start tag or any end tag
	    		// resets it to null.
	    		if( "strikePrice".equalsIgnoreCase(xpp.getName()) 
	    				|| "lastPrice".equalsIgnoreCase(xpp.getName()) 
	    				|| "change".equalsIgnoreCase(xpp.getName())
	    				|| "changeDir".equalsIgnoreCase(xpp.getName())
	    				|| "bid".equalsIgnoreCase(xpp.getName())
	    				|| "ask".equalsIgnoreCase(xpp.getName())
	    				|| "vol".equalsIgnoreCase(xpp.getName())
	    				|| "openInt".equalsIgnoreCase(xpp.getName()) ){
	    			startTag = xpp.getName();
	    		} else {
	    			startTag = null;
	    		}
	    	} else if( eventType == XmlPullParser.END_TAG) {
	    		startTag = null;
	    	} else if(eventType == XmlPullParser.TEXT) {
	    		value = xpp.getText();
	    		
	    		// For example, an option with attributes X and C followed by a strikePrice element
	    		// holding 10, when optionSide is "C", yields {symbol=X, strikePrice=10}.
	    		if( optionSide.equalsIgnoreCase(curSide) && field != null ){
	    			optionMap.put("symbol", field);
			    	optionMap.put(startTag, value);
	    		}
	    	}
	    	eventType = xpp.next();
	    }
		
		return list;
	}
	
	public static String buildCell(int size, String tableHtml, String content, String fontSize, int width, String fontColor, String align){
		// A size of -1 suppresses the cell; a null or empty align becomes left, so buildCell(0,
		// "", "X", "11", 120, "RED", null) appends <td nowrap align=left><span
		// style=color:RED;font-size:11>X</span></td>.
		if( size != -1 ){
		   tableHtml = tableHtml + "<td nowrap align="+(align == null || "".equals(align) ? "left" : align)+"><span style=color:"+fontColor+";font-size:"+fontSize+">"+content+"</span></td>";
		}
		return tableHtml;
	}
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Item id 0 is the case onOptionsItemSelected handles with the default-type dialog.
		MenuItem defaultOptionTypeMenu = menu.add(0, 0, 0, "Set Default Option Type");
		defaultOptionTypeMenu.setIcon(R.drawable.ic_action_settings);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){	  	
		boolean ret = true;
		
		switch (item.getItemId()) {	 		
		  case 0:
		    // Item order must match optionTypeIndex positions, Call at 0 and Put at 1, since that
		    // index preselects the choice.
		    final CharSequence[] items = { "Call", "Put" };
		
		    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		    
		    String title = "Pick a option type as default";
		    builder.setTitle(title);
		    
		    builder.setSingleChoiceItems(items, optionTypeIndex, new OptionTypeChoiceListener(this));
		    
			builder.show();			
		    break;		
		  case android.R.id.home:
				this.onBackPressed();
				break;		  
		  default:
		    ret = super.onOptionsItemSelected(item);
		    break;
		}
		return ret;
	}
	
	@SuppressLint("NewApi")
	private List<java.util.HashMap<String, String>> scrapeOptionChain(String symbol, String expiration){
		List<java.util.HashMap<String, String>> optionList = new ArrayList<java.util.HashMap<String, String>>();
		
		// Symbol and year-month expiration are appended as query parameters to a fixed quote-page
		// address.
		String chainPageUrl = "http://ca.finance.yahoo.com/q/op?s=" + symbol + "&m=" + expiration;
		
		// Lets Jsoup open the connection on whatever thread calls this method.
		StrictMode.ThreadPolicy gfgPolicy =  new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(gfgPolicy);			
				
		try{
			Document doc = Jsoup.connect(chainPageUrl).get();
			
			Elements trElements = doc.getElementsByTag("tr");
			
			boolean isOptionHeader = false;
			
			java.util.HashMap<String, String> optionMap = null;
			
			int validOptionRow = 0;
			
			for (Element trElement : trElements) {				
				String rowText = trElement.text();
				
				// Only rows after the first row containing "Open Int" are read as data; that
				// header row itself is skipped because the flag is set after this check.
				if( isOptionHeader ){
					Elements tdElements = trElement.getElementsByTag("td");
					
					String[] optionRow = new String[tdElements.size()];
					
		            optionMap = new java.util.HashMap<String, String>();

					int i=0;
					
	                for (Element element : tdElements) {
	                	String cellHtml = "";
	                	
	                	optionRow[i] = element.text().trim();
	                	
	                	if( i == 3 ){
	                		String rawCellHtml = element.html();
	                		cellHtml = CalendarEarningsNew.stripHtml(rawCellHtml);
	                		
	                		// A change cell drawn in a red font is stored with a leading minus and
	                		// marked Down; otherwise a value above zero is marked Up and zero
	                		// leaves no direction.
	                		if( rawCellHtml.contains("#cc0000") || rawCellHtml.contains("#CC0000") || rawCellHtml.contains("#ff0000") || rawCellHtml.contains("#FF0000") ){
	                			optionRow[i] = "-" + element.text().trim();
	                			
		                		optionMap.put("changeDir", "Down");
	                		} else {
	                			if( QuoteUtils.parseDoubleOrZero(optionRow[i]) > 0 ){
	                				optionMap.put("changeDir", "Up");
	                			}
	                		}
	                	}
	                	
	                	i++;
	                }
	                
	                if( optionTypeSpinner.getSelectedItemPosition() == 0 ){//When Call, to avoid Put Options
	                	if( optionRow.length > 0 ){
	                		// In Call mode the first row starting the put section ends the whole
	                		// scan, so nothing after it is read.
	                		if( optionRow[0].contains("Put Options") ){
	                			break;
	                		}
	                	}
	                }
	                
					// Rows without exactly eight cells, such as separators, are skipped after
					// their cells have been read.
					if( optionRow.length != 8 ){
						continue;//Avoid any break line
					}
					if( optionTypeSpinner.getSelectedItemPosition() == 1 ){//when put, to avoid Call Options
						// In Put mode the underlying symbol is removed from the option symbol
						// cell, and a row is skipped if any C or c remains.
						String optionSymbolInStrike = optionRow[1].replace(this.symbol, "");
						
						if( optionSymbolInStrike.contains("C") || optionSymbolInStrike.contains("c") ){
							continue;
						}						
					}
	                
	                // Cells map in order to strike, option symbol, last price, change, bid, ask,
	                // volume and open interest, the same keys parseOptionXml produces.
	                optionMap.put("strikePrice", optionRow[0]);
	                optionMap.put("symbol", optionRow[1]);
	                optionMap.put("lastPrice", optionRow[2]);
	                
	                optionMap.put("change", optionRow[3]);
	                optionMap.put("bid", optionRow[4]);
	                optionMap.put("ask", optionRow[5]);
	                optionMap.put("vol", optionRow[6]);
	                optionMap.put("openInt", optionRow[7]);
	                
	                optionList.add(optionMap);
	                
	                validOptionRow++;
	                
				} 
				
				if( rowText.contains("Open Int") ){
					isOptionHeader = true;
				}
			}
			
		} catch(Exception e) {
			// Any fetch or parse failure ends the scan, and the rows collected before it are still
			// returned.
			e.printStackTrace();
		}	
		
        return optionList;
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  // Ad visibility is updated for the new orientation before the superclass handles the
		  // change.
		  AdManager.setAdLayoutVisible(this, newConfig.orientation);
		  
		  super.onConfigurationChanged(newConfig);			
	}
}
