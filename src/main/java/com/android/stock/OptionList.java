/*
 * Shows one named list of option contracts kept in shared preferences, fetches their quotes in the
 * background, and displays per-row and total position figures. onCreate resolves the list title
 * and calls loadOptions, which parses each saved record into optionDetails and the per-symbol
 * tables, binds OptionListAdapter and starts OptionQuoteTask. The task's onPostExecute writes
 * quote fields into the same optionDetails maps, redraws the list and sums the totals shown in the
 * summary area, while getView reads those maps for each row. Every editor is started with request
 * code 0, and an OK result restarts the activity so the list reloads from preferences.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OptionList extends AppCompatActivity {
	/**
	 * Saved list entries in stored order; an entry may carry an "@" suffix, and the full entry,
	 * not the stripped symbol, is the key into optionDetails and the tables below.
	 */
	String [] symbols;
	OptionListAdapter adapter = null;
	private String title = "My Options";
	private String symbolList = "";
	Context context = this;
	private ListView listView;
	/**
	 * Created in onCreate before loadOptions writes to it; filled from saved records first, then
	 * given quote fields by OptionQuoteTask.
	 */
	private Map<String, HashMap<String, String> > optionDetails;
	
	Hashtable<String, String> quantities = new Hashtable<String, String>();
	/**
	 * Holds quantity times 100 for each entry, so a quantity of "2" is stored as "200"; all
	 * position math uses this share count rather than the raw quantity.
	 */
	Hashtable<String, String> shares = new Hashtable<String, String>();
	Hashtable<String, String> purchasePrices = new Hashtable<String, String>();
	Hashtable<String, String> fees = new Hashtable<String, String>();
	RelativeLayout summaryLayout;
	TextView marketValueView, valueChangeView, dailyChangeView;
	/**
	 * Running totals kept as numeric strings; onPostExecute adds into them, so they must be
	 * cleared before each reload or the sums would double.
	 */
	String totalMarketValue = "";
	String totalDailyChange = "";
	String totalGain = "";
	String totalValueChange = "";
	String totalValueChangePercent = "";
	
	/**
	 * Answers "YES" once any saved record has a non-empty fifth field, which is the quantity; a
	 * missing record reads as "", splits into one element and counts as no position. It rereads
	 * preferences on every call, including once per drawn row.
	 */
	private String hasAnyPosition() {
		SharedPreferences myPortfolio = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		for(int i=0; i<symbols.length; i++) {
			String optionDetail = myPortfolio.getString("OPTION_" + title + "_" + symbols[i], "");
			String pp[] = optionDetail.split(",");
			if (pp.length > 4 && !"".equals(pp[4])) return "YES";
		}		
		return "NO";
	}

	/**
	 * "NO" marks a new option, so no symbol is passed; the result returns through onActivityResult
	 * with request code 0.
	 */
	private void launchOptionEditor(String edit, String symbol) {
		Intent myIntent = new Intent(OptionList.this, OptionsEdit.class);
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("optionSymbol", symbol);
		b.putString("edit", edit);
		myIntent.putExtras(b);
        startActivityForResult(myIntent, 0);
	}
	
	/**
	 * Records are comma-separated as stock symbol, strike, expiry, C or P, then optional quantity,
	 * purchase price, fee, purchase date and sold date; the first four fields must be present.
	 */
	private void loadOptions() {
		
		Button add = (Button) findViewById(R.id.addButton);
		Button edit = (Button) findViewById(R.id.editButton);
		Button refresh = (Button) findViewById(R.id.refreshButton);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchOptionEditor("NO", null);
			}
		});
    	edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(context, OptionListEdit.class);
				Bundle b = new Bundle();
				b.putString("title", title);
				myIntent.putExtras(b);
		        startActivityForResult(myIntent, 0);
			}
		});
    	refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {            		
        		// Totals are cleared here because the next quote task adds into them again.
        		totalMarketValue = "";
        		totalDailyChange = "";
        		totalGain = "";
        		totalValueChange = "";
        		totalValueChangePercent = "";
        		loadOptions();
			}
		});
		
		SharedPreferences myPortfolio = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		String symbols_raw = myPortfolio.getString("OPTION_" + title + "_symbols", "");
		// An empty saved list splits into a single empty entry, which normally has no record and
		// is skipped below, leaving one blank row.
		symbols = symbols_raw.split(",");
		
		for(int i=0; i<symbols.length; i++) {
			HashMap<String, String> op = new HashMap<String, String>();
			String sym = symbols[i];
			// Drops the "@" suffix for the display symbol, so "X@2" becomes "X" while symbols[i]
			// stays "X@2".
			if (sym.indexOf("@") != -1) sym = sym.substring(0, sym.indexOf("@"));
			op.put("sym", sym);
			
			String optionDetail = myPortfolio.getString("OPTION_" + title + "_" + symbols[i], null);
			// An entry without a record gets no map, and getView blanks its row.
			if (optionDetail == null) continue;
			String pp[] = optionDetail.split(",");
			op.put("stock_symbol", pp[0]);
			op.put("strike", pp[1]);
			op.put("expire", pp[2]);
			// Any type code other than "C" is treated as a Put.
			op.put("type", "C".equals(pp[3])?"Call":"Put");
			if (pp.length > 4) {
				op.put("qty", pp[4]);
			}
			if (pp.length > 5) {
				op.put("purchasePrice", pp[5]);
			}
			if (pp.length > 6) {
				op.put("fee", pp[6]);
			}
			if (pp.length > 7) {
				op.put("purchaseDate", pp[7]);
			}
			if (pp.length > 8) {
				op.put("soldDate", pp[8]);
			}
			// Wrapping both strings in commas makes the match whole-token, so "AB" is not found
			// inside "AAB,X" and each base symbol is added once.
			if (("," + symbolList + ",").indexOf("," + sym + ",") == -1) {
				if ("".equals(symbolList)) symbolList = sym;
				else symbolList += "," + sym;
			}
			optionDetails.put(symbols[i], op);
			if (pp.length > 4) {
				quantities.put(symbols[i], pp[4]);
				String newqty = QuoteUtils.multiplyRounded("100", pp[4]);
				shares.put(symbols[i], newqty);
			}
			if (pp.length > 5) {
				purchasePrices.put(symbols[i], pp[5]);
			}
			if (pp.length > 6) fees.put(symbols[i], pp[6]);
			
        }

		listView = (ListView)findViewById(android.R.id.list);		
		// The adapter is backed by the symbols array itself; row text comes from optionDetails, so
		// rows fill in once the quote task calls notifyDataSetChanged.
		adapter = new OptionListAdapter(this, R.layout.option_list_row, symbols);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	String optionSymbol = symbols[position];
		    	Intent myIntent = new Intent(context, OptionsEdit.class);
		    	Bundle b = new Bundle();
		    	b.putString("title", title);
				b.putString("optionSymbol", optionSymbol);
				b.putString("edit", "YES");
		    	myIntent.putExtras(b);
		        startActivityForResult(myIntent, 0);
		    }
		});
		summaryLayout = (RelativeLayout)findViewById(R.id.summaryLayout);
		marketValueView = (TextView)findViewById(R.id.marketValue);
		valueChangeView = (TextView)findViewById(R.id.valueChange);
		dailyChangeView = (TextView)findViewById(R.id.dailyChange);
		// Quotes are requested for the full raw list string, including any "@" suffixes.
		OptionQuoteTask quotetask = new OptionQuoteTask(symbols_raw);
		quotetask.execute(this);
	}

	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	 
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);

        setContentView(R.layout.option_list_add_edit_button);
        setTitle("Option");
        if(getIntent()!=null)
        	title = getIntent().getStringExtra("title");
        if(title==null) title = "My Options";
        // Reset before loadOptions, so a recreated activity starts with empty details and totals.
        optionDetails = new HashMap<String, HashMap<String, String>>();
        totalMarketValue = "";
    	totalDailyChange = "";
    	totalGain = "";
    	totalValueChange = "";
    	totalValueChangePercent = "";
		loadOptions();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Every editor launch uses request code 0; only an OK result restarts, and a cancelled
	    // edit keeps the current screen.
	    if (requestCode ==0  && RESULT_OK == resultCode) {
	    	QuoteUtils.restartActivity(context);
	    }
	}
    
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	int menuItemId = item.getItemId();
    	if (menuItemId == R.id.refresh) {
    		QuoteUtils.restartActivity(context);
    		return true;
    	} else if (menuItemId == R.id.compose) {
    		launchOptionEditor("NO", null);
    		return true;
    	} else if (menuItemId == R.id.edit) {
    		Intent myIntent = new Intent(context, OptionListEdit.class);
    		Bundle b = new Bundle();
    		b.putString("title", title);
    		myIntent.putExtras(b);
            startActivityForResult(myIntent, 0);
    		return true;
    	} else if(menuItemId == android.R.id.home){
    		this.onBackPressed();
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }

    /**
     * Quote rows are string arrays: column 0 is the symbol, 2 the price, 3 the change and 4 the
     * change percent. If the fetch throws, quotes stays null and the loop in onPostExecute fails
     * into its catch, leaving the summary unchanged.
     */
    protected class OptionQuoteTask extends AsyncTask<Context, Integer, String> {
		List<String[]> quotes;
		String symbolList;
		OptionQuoteTask(String symbolList) {
			this.symbolList = symbolList;
		}
		protected String doInBackground(Context... params) {
			try {
				quotes = YahooQuoteFetcher.fetchQuoteRows(symbolList);
			} catch(Exception ee) {
				ee.printStackTrace();
			}
	        return "";
	    }

	    protected void onPostExecute(String x) {
	    	try {
		    	super.onPostExecute(x);
		    	// When no option has a quantity, the method returns just below, so quote fields
		    	// are never stored and rows show no price.
		    	adapter.notifyDataSetChanged();
		    	// totals are only shown when some option has a quantity
		    	if (optionDetails == null || optionDetails.size() == 0) return;
		    	if ("NO".equals(hasAnyPosition())) return;
		    	for(int i = 0; i<quotes.size(); i++) {
		    		String[] qu = quotes.get(i);
		    		String symbol = qu[0];
		    		// A quoted symbol that is not a saved entry key gets a fresh map, so quotes
		    		// are matched to rows only when the returned symbol equals the stored entry.
		    		HashMap<String, String> op = optionDetails.get(symbol);
		    		if (op == null) {
		    			op = new HashMap<String, String>();
		    			optionDetails.put(symbol, op);
		    		}
		    		op.put("symbol", symbol.toUpperCase());
		    		op.put("price", qu[2]);
		    		op.put("change", qu[3]);
		    		op.put("changePercent", qu[4]);
		    		String aa = qu[3] + " (" + QuoteUtils.toCurrencyPlain(qu[4]) + "%)";
		    		// A positive change without a sign gets a leading "+", so "1.5" displays as
		    		// "+1.5 (…%)".
		    		if (QuoteUtils.parseDoubleOrZero(qu[3]) > 0 && !qu[3].startsWith("+")) aa = "+" + qu[3] + " (" + QuoteUtils.toCurrencyPlain(qu[4]) + "%)";
		    		op.put("priceChange", aa);
		    		String purchasePrice = QuoteUtils.normalizeValue(purchasePrices.get(symbol));
					String fee = QuoteUtils.normalizeValue(fees.get(symbol));
					String numShares = QuoteUtils.normalizeValue(shares.get(symbol));
			    	
			    	String value = qu[2];
			    	// With 200 shares and a price of 3.10, the market value is 620.
			    	String marketValue = QuoteUtils.multiplyRounded(numShares, value);
			    	
			    	totalMarketValue = QuoteUtils.addNumericStrings(marketValue, totalMarketValue);
			    	String marketValueDailyChange = QuoteUtils.multiplyRounded(numShares, ""+QuoteUtils.parseDoubleSafe(qu[3]).doubleValue());
			    	totalValueChange = QuoteUtils.addNumericStrings(marketValueDailyChange, totalValueChange);
			    	// The percent is recomputed from the running totals on each pass, so only the
			    	// value after the last row matters.
			    	totalValueChangePercent = QuoteUtils.percentChange(totalMarketValue, totalValueChange);
			    	totalValueChangePercent = totalValueChangePercent.replace("%25", "%");
			    	String gain = QuoteUtils.computeGainLoss(numShares, purchasePrice, value, fee);
			    	
			    	String costBasis = QuoteUtils.computeMarketValue(numShares, purchasePrice, fee);
			    	// This total collects cost basis, not daily change; it becomes the base of the
			    	// overall gain percent below.
			    	totalDailyChange = QuoteUtils.addNumericStrings(costBasis, totalDailyChange);
			    	totalGain = QuoteUtils.addNumericStrings(gain, totalGain);
		    	}
		    	
		    	// Gain percent is the summed gain over the summed cost basis.
		    	String totalGainPercent = QuoteUtils.percentGain(totalDailyChange, totalGain);
		    	totalGainPercent = totalGainPercent.replace("%25", "%");
		    	String totalGainDisplay = QuoteUtils.formatDollars(totalGain) + " (" + totalGainPercent + ")";
		    	
		    	summaryLayout.setVisibility(View.VISIBLE);
		    	marketValueView.setText(QuoteUtils.formatDollars(totalMarketValue));
		    	valueChangeView.setText(totalGainDisplay);
		    	dailyChangeView.setText(QuoteUtils.formatDollars(totalValueChange)+" ("+totalValueChangePercent+")");
		    	
		    	// A total of exactly zero keeps the default black text.
		    	int amountColor = Color.BLACK;
				int changeColor = Color.BLACK;
				if (QuoteUtils.parseDoubleSafe(totalGain) > 0) amountColor = StockConstants.upColor;
				if (QuoteUtils.parseDoubleSafe(totalGain) < 0) amountColor = StockQuote.alertColor;
				
				valueChangeView.setTextColor(amountColor);
				if (QuoteUtils.parseDoubleSafe(totalValueChange) > 0) changeColor = StockConstants.upColor;
				if (QuoteUtils.parseDoubleSafe(totalValueChange) < 0) changeColor = StockQuote.alertColor;
				
				dailyChangeView.setTextColor(changeColor);
		    	
	    	} catch(Exception up) { up.printStackTrace(); }
	        return;
	    }
	}
    
    public class OptionListAdapter extends ArrayAdapter<String> {
    	 private int rowLayout;
    	 public OptionListAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			this.rowLayout = textViewResourceId;
		}
    	 @Override
         public View getView(int position, View convertView, ViewGroup parent) {
    		// Rows are recycled: an existing convertView is refilled, and a new row is inflated
    		// only when none is given.
    		if (symbols == null || symbols.length == 0) return null;
    		View v = convertView;
            if (v == null) {
                try {
                	v = getLayoutInflater().inflate(this.rowLayout, parent, false);
                } catch(Exception eee) { eee.printStackTrace(); return convertView; }
            }
            try {
            	TextView t1 = (v.findViewById(R.id.text1));
    		    TextView t2 = (v.findViewById(R.id.text2));
    		    TextView t3 = (v.findViewById(R.id.text3));
    		    TextView t4 = (v.findViewById(R.id.text4));
    		    TextView t5 = (v.findViewById(R.id.text5));
    		    TextView t6 = (v.findViewById(R.id.text6));
    		    String symbol = symbols[position];
    		    // The stripped symbol is used only to decide whether to show the "Loading..."
    		    // placeholder.
    		    if (symbol.indexOf("@") != -1) symbol = symbol.substring(0, symbol.indexOf("@"));
    		    HashMap<String, String> op = optionDetails.get(symbols[position]);
    		    if (op == null) {
    		    	t1.setText(""); t2.setText(""); t3.setText("");
    		    	t4.setText(""); t5.setText(""); t6.setText("");
    		    	return v;
    		    }
    		    t4.setText(op.get("expire"));
    		    // A non-empty symbol with an empty strike shows a placeholder instead of the
    		    // strike, underlying and type.
    		    if (!"".equals(QuoteUtils.normalizeValue(symbol)) && "".equals(QuoteUtils.normalizeValue(op.get("strike")))) {
    		    	t1.setText("Loading...");
    		    } else {
    		    	String infoSymbol = op.get("stock_symbol").toUpperCase();
    			    String infoOptionType = "Call".equalsIgnoreCase(op.get("type")) ? "C" : "P";
    			    t1.setText(op.get("strike")+", "+infoSymbol+", "+infoOptionType);
    		    }
        		// The default text color follows the theme mode; a positive or negative change
        		// overrides it.
        		int upColor = Color.WHITE; if (StockQuote.themeMode == 1) upColor = Color.BLACK;
        		if (QuoteUtils.parseDoubleSafe(op.get("change")) > 0) upColor = StockQuote.accentColor;
                if (QuoteUtils.parseDoubleSafe(op.get("change")) < 0) upColor = StockQuote.alertColor;
                t2.setText(op.get("price"));
                t3.setText(op.get("priceChange"));
                t3.setTextColor(upColor);
                
                // Position figures are drawn only when some option has a quantity; rows without
                // their own quantity normalise the missing values before the math.
                if ("YES".equalsIgnoreCase(hasAnyPosition())) {
                	String qty = QuoteUtils.normalizeValue(quantities.get(symbols[position]));
        			String purchasePrice = QuoteUtils.normalizeValue(purchasePrices.get(symbols[position]));
        			String fee = QuoteUtils.normalizeValue(fees.get(symbols[position]));
        			String numShares = QuoteUtils.normalizeValue(shares.get(symbols[position]));
        			
        			String value = op.get("price");
        			String marketValue = QuoteUtils.multiplyRounded(numShares, value);
        			// The daily value change is shares times the per-contract change, for example
        			// 200 times 0.05 giving 10.
        			String marketValueDailyChange = QuoteUtils.multiplyRounded(numShares, ""+QuoteUtils.parseDoubleOrZero(op.get("change")));
        			String todayValueChangePercent = QuoteUtils.percentChange(marketValue, marketValueDailyChange);
        			todayValueChangePercent = todayValueChangePercent.replace("%25", "%");
        			String dailyChangeDisplay = QuoteUtils.formatDollars(marketValueDailyChange) + " (" + todayValueChangePercent + ")";
        			
        			String gain = QuoteUtils.computeGainLoss(numShares, purchasePrice, value, fee);
        			String costBasis = QuoteUtils.computeMarketValue(numShares, purchasePrice, fee);
        			
        			// The gain percent is measured against this row's cost basis; an empty result
        			// omits the parenthesised part below.
        			String gainPercent = QuoteUtils.gainLossPercent(costBasis, gain);
        			gainPercent = gainPercent.replace("%25", "%");
        			String gainDisplay = QuoteUtils.formatDollars(gain);
        			if (!"".equals(gainPercent)) {
        				gainDisplay += " (" + gainPercent + ")";
        			}
        			
        			
        			
        			int changeColor = Color.WHITE; if (StockQuote.themeMode == 1) changeColor = Color.BLACK;
        			if (QuoteUtils.parseDoubleSafe(gain) > 0) changeColor = StockQuote.accentColor;
        			if (QuoteUtils.parseDoubleSafe(gain) < 0) changeColor = StockQuote.alertColor;
        			t5.setText(gainDisplay);
        			t5.setTextColor(changeColor);
        			t6.setText(QuoteUtils.formatDollars(marketValue));
        			// Formatted results are written back into the row's map so other readers of
        			// optionDetails see the same figures.
        			op.put("marketValue", QuoteUtils.formatDollars(marketValue));
        			op.put("valueChange", gainDisplay);
        			op.put("gain", gain);
        			op.put("dailyChange", dailyChangeDisplay);
        			
        			
        		}
        		
                LinearLayout ll = (LinearLayout) v.findViewById(R.id.topLayout);
        		// The two entries are the alternating row backgrounds, chosen by the current theme
        		// style.
        		int [] colors = new int[] { Color.BLACK, (0xff << 24) | (0x22 << 16) | (0x22 << 8) | 0x22 };
        		if (StockQuote.themeStyle != R.style.MyDarkTheme) {
        			colors = new int[] { Color.WHITE, (0x18 << 24) | (0x48 << 16) | (0xad << 8) | 0xff };
        		}
        		// Integer division makes position / 2 * 2 equal position only for even rows: 4
        		// gives 4 and uses colors[0], while 5 gives 4 and uses colors[1].
        		ll.setBackgroundColor(position / 2 * 2 == position ? colors[0] : colors[1]);
                
            } catch(Exception e){ e.printStackTrace(); }
            return v;
    	 }
    }
    
}
