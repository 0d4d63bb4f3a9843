/*
 * Shows, for each selected currency pair, the margin needed to open a position: position size
 * divided by leverage, converted into the chosen account currency using the rate of the pair's
 * base currency against it. fetchQuotes runs on an AsyncTask worker, builds =X symbols and fills
 * quoteCache. buildTable then runs on the UI thread and draws only from that cache and the current
 * inputs. Changing the account currency triggers a fetch and a rebuild, while edits to position
 * size or leverage only rebuild. The pair list comes from the CURRENCY_PAIRS preference that
 * ForexCurrencyPairEdit writes, and returning from that screen restarts this one to reload it.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ForexMarginCalculator extends AppCompatActivity {
	EditText positionSizeInput;
	AutoCompleteTextView leverageInput;
	Spinner accountCurrencySpinner;
    /**
     * Order matters: fetchQuotes maps the spinner's selected position straight back into this
     * array.
     */
    public static String[] currencies = {"USD", "EUR", "CHF", "GBP", "JPY", 
    	"CAD", "AUD", "NZD", "RUB", "TRY", "CNY", "INR", "BRL"};
    /**
     * Joined with commas and used as the pair list when nothing is stored.
     */
    public static String [] pairs = {"AUD/CAD", "AUD/CHF", "AUD/JPY", "AUD/NZD", "AUD/USD",
	    "CAD/JPY", "CHF/JPY", "EUR/AUD", "EUR/CAD", "EUR/CHF", "EUR/GBP", "EUR/JPY", 
	    "EUR/NZD", "EUR/USD", "GBP/AUD", "GBP/CAD", "GBP/CHF", "GBP/JPY", "GBP/NZD", 
	    "GBP/USD", "NZD/JPY", "NZD/USD", "USD/BRL", "USD/CAD", "USD/CHF", "USD/CNY", 
	    "USD/INR", "USD/JPY", "USD/RUB", "USD/TRY"};
    /**
     * Column order is fixed: buildTable fills column j by index, with 0 the pair price, 1 the
     * conversion pair, 2 its rate and 3 the margin.
     */
    public static String[] columnHeaders = {"Price", "Pair", "Exch Rate", "Margin"};
    /**
     * Suggestions for the leverage field; any typed number is still accepted.
     */
    public static String[] leverageOptions = {"1", "5", "10", "20", "25",  "30",  "40", "50",
    	"100", "200", "250", "300", "400", "500", "1000"};
	int headerTextColor = 0xFF007FFF;
	private int[] rowColors = new int[]{Color.BLACK, 0xFF222222};
	private Context context = this;
	private String placeholder = "";
	private final int baseIndex = 0;
	int pairColumnWidth = 60;
	
	/**
	 * Quote rows keyed by their t field. fetchQuotes writes them on a worker thread and buildTable
	 * reads them on the UI thread. Entries are only added or replaced here, so quotes from earlier
	 * fetches stay available.
	 */
	Map<String, Map<String, String>> quoteCache = new ConcurrentHashMap<String, Map<String, String>>(); 
	
	ArrayList<String> selectedPairs = new ArrayList<String>();
	/**
	 * Parallel to selectedPairs: entry i is the conversion symbol for pair i, e.g. EURJPY=X for
	 * EUR/USD with a JPY account.
	 */
	ArrayList<String> convertedSymbols;
	/**
	 * This code only adds to it, so symbols for account currencies chosen earlier keep being
	 * requested on later fetches.
	 */
	ArrayList<String> requestSymbols = new ArrayList<String>();

	/**
	 * Reapplied to both scroll views on each rebuild.
	 */
	int scrollX = 0;
	int scrollY = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.applyWindowTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.forex_margin_calculator);
		
		SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// THEME_INT 1, also the default, gives light alternating rows; 0 changes the header text
		// colour; any value other than 1 keeps dark rows.
		int background = preferences.getInt("THEME_INT", 1);
		if(background == 0) {
			headerTextColor = -14816842;
		}
		if(background == 1){
			rowColors = new int[]{-1, 0x1848ADFF};
		}else{
			rowColors = new int[]{Color.BLACK, 0xFF222222};
		}
		
		String tempstr = preferences.getString("CURRENCY_PAIRS", QuoteUtils.joinTrimmed(pairs, ","));
		selectedPairs = QuoteUtils.splitToList(tempstr);

		final ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this,
			   android.R.layout.simple_spinner_item, currencies);
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountCurrencySpinner = (Spinner) findViewById(R.id.accountCurrencySpinner);
		accountCurrencySpinner.setAdapter(currencyAdapter);
	   
		accountCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	    	@Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    		    // Quotes are fetched in doInBackground, and the table is built in
	    		    // onPostExecute on the UI thread once the cache has been filled.
	    		    new AsyncTask<String, String, String>() {
	    				@Override
	    				protected String doInBackground(String... str) {
	    					fetchQuotes();
	    					return null;
	    				}
			
	    				@Override
	    				protected void onPostExecute(String weather) {
	    					buildTable();
	    				}
	    			}.execute();
	    	}

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {		    		
		    }
		});

        TextWatcher myTextWatcher = new TextWatcher(){
				@Override
				public void afterTextChanged(Editable arg0) {					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				    // Any keystroke rebuilds the whole table from cached quotes; nothing is
				    // fetched here.
				    buildTable();
				}
			};
			
		positionSizeInput = (EditText) findViewById(R.id.positionSizeInput);
		positionSizeInput.addTextChangedListener(myTextWatcher);
		positionSizeInput.addTextChangedListener(QuoteUtils.thousandsSeparatorWatcher);
		// Initial fetch, so the table fills without waiting for a spinner selection.
		new AsyncTask<String, String, String>() {
			List<Map<String, Object>> weatherList = new ArrayList<Map<String, Object>>();
			@Override
			protected String doInBackground(String... str) {
				fetchQuotes();
				return null;
			}
	
			@Override
			protected void onPostExecute(String weather) {
				buildTable();
			}
		}.execute();
		
		ArrayAdapter<String> leverageAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, leverageOptions);
		
		leverageInput = (AutoCompleteTextView) findViewById(R.id.leverageInput);
		// Suggestions appear after one typed character.
		leverageInput.setThreshold(1);
		leverageInput.setAdapter(leverageAdapter);
		leverageInput.addTextChangedListener(myTextWatcher);
		
		AdManager.loadBannerAd(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Edit").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case R.id.refresh:
		    	// Refresh only redraws from the cache and the current inputs; it fetches nothing.
		    	buildTable();
				return true;
		    case 0:
		    	Intent settingactivity = new Intent(this, ForexCurrencyPairEdit.class);
				// Request code 0 matches the case in onActivityResult.
				startActivityForResult(settingactivity, 0);
		        return true;
		    case android.R.id.home:
		        onBackPressed();
		        return true;
		    default:
				return super.onOptionsItemSelected(item);
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 0:
				if (RESULT_OK == resultCode) {
					// The edit screen reports RESULT_OK on every exit, so the activity restarts
					// and onCreate reads the stored pairs again.
					QuoteUtils.restartActivity(context);
				}
				break;
		}
	}
	
	private void fetchQuotes(){
		// Reads the spinner position on the worker thread and maps it through the currencies
		// array.
		String accountCurrency = currencies[accountCurrencySpinner.getSelectedItemPosition()];
		 
		ArrayList<String> newConvertedSymbols = new ArrayList<String>(); //use this in buildTable
		for(int i=0; i<selectedPairs.size(); i++){
			String pair = selectedPairs.get(i).replace("/", "");
			// Each symbol is requested once, even when several pairs share a base currency.
			if(!requestSymbols.contains(pair+"=X")){
				requestSymbols.add(pair+"=X");
			}
			// The conversion symbol joins the base currency (the first three letters) with the
			// account currency: EUR/GBP with a USD account gives EURUSD=X. This assumes six
			// letters once the slash is removed.
			newConvertedSymbols.add(pair.substring(0, 3) + accountCurrency + "=X");
			if(!requestSymbols.contains(pair.substring(0, 3) + accountCurrency + "=X")){
				requestSymbols.add(pair.substring(0, 3) + accountCurrency + "=X");
			}
		}
		// Assigned only after the list is complete, so buildTable, which copies the reference
		// once, sees either the old list or the new one.
		convertedSymbols = newConvertedSymbols;
		String symbols = QuoteUtils.joinList(requestSymbols, ",");
		// The second source is tried only when the first returns null or no rows.
		List quotes = CurrenciesFragment.buildQuoteRows(symbols);
		if(quotes == null || quotes.size() == 0){
			quotes = CurrenciesFragment.fetchStooqRows(symbols);
		}
		for(int i=0; i<quotes.size(); i++){
			Map quote = (Map) quotes.get(i);
			// Rows without a t value are skipped, since t is the cache key that buildTable looks
			// up with the =X symbols.
			if(quote.get("t") != null && !"".equals(quote.get("t"))){ //filter out error rows
				quoteCache.put((String)quote.get("t"), quote);				
			}
		}
	}
	
	private void buildTable() {
		final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

		TableLayout fixedheader = (TableLayout) findViewById(R.id.table_header0);
		if (fixedheader.getChildCount() > 0){
			fixedheader.removeAllViews();
		}
		fixedheader.addView( createHeaderCell("Currency ", pairColumnWidth, 80));
		final MyHorizontalScrollView headerScrollView = (MyHorizontalScrollView) findViewById(R.id.headerScrollView);
		final MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id.tableScrollView);		
		// Restores the stored offsets on both scroll views so the header and the body start
		// aligned.
		scrollView.scrollTo(scrollX, scrollY);
		headerScrollView.scrollTo(scrollX, scrollY);
		TableRow headerRow = new TableRow(this);
		TableLayout tableheader = (TableLayout) findViewById(R.id.table_header);
		if (tableheader.getChildCount() > 0){
			tableheader.removeAllViews();
		}
		
		headerRow.setLayoutParams(params);

		for (int i = 0; i < columnHeaders.length; i++) {
			headerRow.addView(createHeaderCell(columnHeaders[i], 80, 80));
		}
		tableheader.addView(headerRow);

        TableLayout fixedcolumn = (TableLayout) findViewById(R.id.fixed_column);
        if (fixedcolumn.getChildCount() > 0){
			fixedcolumn.removeAllViews();
		}
        
		TableLayout table = (TableLayout) findViewById(R.id.scrollable_part);
		if (table.getChildCount() > 0){
			table.removeAllViews();
		}			
		final ArrayList<String> tableSymbols = convertedSymbols;
		// The loop follows selectedPairs and reads tableSymbols by the same index; nothing is
		// drawn until a fetch has set convertedSymbols.
		for (int i = 0; tableSymbols != null && i < selectedPairs.size(); i++) {
			String symbol = selectedPairs.get(i).replace("/", "") + "=X";	
			String convertedSymbol = tableSymbols.get(i);
			Map<String, String> quoteMap = quoteCache.get(symbol);
			Map<String, String> convertedMap = quoteCache.get(convertedSymbol);

			// A pair is left out entirely when its conversion rate is not cached; a missing pair
			// quote only blanks the price cell through placeholder.
			if(convertedMap == null || convertedMap.size() == 0){
				continue;
			}
			String convertedQuote = convertedMap.get("l");
			String quote = quoteMap == null ? placeholder : quoteMap.get("l");
					
			fixedcolumn.addView(createHeaderCell(selectedPairs.get(i), pairColumnWidth, 80));
			TableRow row = new TableRow(this);
			row.setLayoutParams(params);
			row.setGravity(Gravity.CENTER);
			// Colour alternates by pair index, not by drawn row, so a skipped pair can leave two
			// rows of the same colour next to each other.
			row.setBackgroundColor(rowColors[i % rowColors.length]);
 			double positionSize = QuoteUtils.parseDoubleSafe(positionSizeInput.getText().toString());
			double leverage = QuoteUtils.parseDoubleSafe(leverageInput.getText().toString());

			String itemText = "";
			for (int j = 0; j < columnHeaders.length; j++) {
				if(j==0){
					itemText = quote;
				}
				if(j==1){
					itemText = convertedSymbol.replace("=X", "");
				}
				if(j==2){
					itemText = convertedQuote;
				}
				if(j==3){
					// Margin is position size / leverage × conversion rate: 100000 / 50 × 1.10
					// gives 2200 in the account currency. Because this is double arithmetic, a
					// leverage of 0 yields Infinity or NaN instead of an exception.
					itemText = QuoteUtils.formatCurrencyValue(positionSize / leverage * QuoteUtils.parseDoubleSafe(convertedQuote));
				}			
				row.addView(createCell(itemText, 80, 80, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			}
			table.addView(row);
		}
		// The two listeners keep the header and the body at the same horizontal offset; each
		// rebuild replaces them.
		scrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
			   @Override
			   public void onScrolled(int l, int t, int old_l, int old_t) {
				   headerScrollView.scrollTo(scrollView.getScrollX(), t);
			   }
			});
		headerScrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
			   @Override
			   public void onScrolled(int l, int t, int old_l, int old_t) {
				   scrollView.scrollTo(headerScrollView.getScrollX(), t);
			   }
			});
	}
	
	public TextView createHeaderCell(String text, int width, int height) {
		// Header cells are centred, bold and drawn in headerTextColor.
		TextView headerCell = createCell(text, width, height, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		headerCell.setTypeface(null, Typeface.BOLD);
		headerCell.setTextColor(headerTextColor);
		return headerCell;
	}

	public TextView createCell(String text, int width, int height, int gravity) {
		final float scale = getResources().getDisplayMetrics().density;
		// Converts the width from dp to pixels with rounding: 80 at density 2.0 gives 160.5, cast
		// to 160.
		int pixels = (int) (width * scale + 0.5f);
		
		TextView cell = new TextView(this);
		cell.setText(text);
		cell.setGravity(gravity);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		cell.setSingleLine(true);
		cell.setWidth(pixels);
		// Height goes to setHeight as raw pixels, without the density scaling applied to the
		// width.
		cell.setHeight(height);
		cell.setPadding(5, 5, 5, 5);

		return cell;
	}
}
