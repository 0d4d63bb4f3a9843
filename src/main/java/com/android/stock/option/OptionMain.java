/*
 * Lists the option positions of one named portfolio from shared preferences and totals their value
 * once quotes arrive. onCreate resets the state and calls loadOptions, which parses each stored
 * option string into a map, fills the quantity, contract, price and fee tables, binds the adapter
 * and starts a QuoteLoadTask. The task fetches quotes in the background into a copy of the option
 * maps, swaps that copy in, redraws the rows and sums market value, day's change and total change
 * into the summary views. The adapter reads those maps and writes derived strings back into them,
 * and the row click handler passes those strings to the details screen. The refresh button, the
 * refresh menu item and any RESULT_OK return all rerun onCreate(null).
 */
package com.android.stock.option;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.android.stock.OptionDetails;
import com.android.stock.OptionListEdit;
import com.android.stock.R;
import com.android.stock.StockQuote;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class OptionMain extends ListActivity {
	private String title = "My Options";
	private ListView _lv;
	/**
	 * Keyed by the raw stored key, which may keep its "@" suffix. onPostExecute replaces the whole
	 * map with the task's copy.
	 */
	private Map<String, HashMap<String, String>> _options;
	private String _symbolList = "";
	Context _context = this;
	private String[] _symbols;
	OptionAdapter _adapter;
	QuoteLoadTask _quoteTask;
	
	/**
	 * These four tables share the raw keys of _options, and contract holds the quantity scaled by
	 * 100 rather than the raw quantity.
	 */
	Hashtable<String, String> qty = new Hashtable<String, String>();
	Hashtable<String, String> contract = new Hashtable<String, String>();
	Hashtable<String, String> price = new Hashtable<String, String>();
	Hashtable<String, String> fee = new Hashtable<String, String>();
	RelativeLayout summaryLayout;
	TextView marketVal,  todayChange, totalChange;
	/**
	 * Running totals kept as numeric strings and built up with QuoteUtils.addNumericStrings from
	 * an empty start. onCreate resets them because every refresh adds into them again.
	 */
	String _totalMarketValue = "";	
	String _totalCost = "";	
	String _totalChangeToday = "";	
	String _totalChange = "";	
	String _totalChangeTodayInPerc = "";	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyActivityTheme(this, true);
		setContentView(R.layout.option_list_add_edit_button);
		setTitle("Option");

		// A missing "title" extra gives null, which the next check replaces with the default name.
		if(getIntent() != null) {
			title = getIntent().getStringExtra("title");
		}

		if(title == null) {
			title = "My Options";
		}
		// A fresh map, plus cleared tables, so keys removed since the last load leave no stale
		// entries.
		_options = new HashMap<String, HashMap<String, String>>();
		qty.clear();
		contract.clear();
		price.clear();
		fee.clear();
		
		_totalMarketValue = "";	
		_totalCost = "";	
		_totalChange = "";	
		_totalChangeToday = "";	
		_totalChangeTodayInPerc = "";	
        loadOptions();
	}

	private void loadOptions() {
		Button add = (Button)findViewById(R.id.addButton);
		Button edit = (Button)findViewById(R.id.editButton);
		Button refresh = (Button)findViewById(R.id.refreshButton);
		add.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchEditor("NO", null);				
			}
		});

		edit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OptionMain.this._context, OptionListEdit.class); 		
				Bundle bundle = new Bundle();		
				bundle.putString("title", title);
				intent.putExtras(bundle);	
				startActivityForResult(intent, 0);
			}
		});

		refresh.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calls onCreate directly, so the theme, content view, buttons and quote task are
				// all set up again.
				onCreate(null);				
			}
		});

		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// An empty or missing list still splits to a one-element array holding "", so the list
		// shows one row. That row has no stored details and is drawn blank.
		String sym = prefs.getString("OPTION_"+title+"_symbols", "");
		_symbols = sym.split(",");
		HashMap<String, String> map = null;
		for(int i = 0; i < _symbols.length ; i++) {
			map = new HashMap<String, String>();
			String sy = _symbols[i];
			// Everything from the first "@" is dropped for display, so "X@1" and "X@2" both show
			// as "X" but stay separate entries under their raw keys.
			if(sy.indexOf("@") != -1) {
				sy = sy.substring(0, sy.indexOf("@"));
			}
			map.put("sym", sy);

			// Fields by position are underlying, strike, expiry, type ("C" means Call, anything
			// else Put), quantity, purchase price, fee, purchase date and sold date. At least four
			// fields are needed or the indexing throws. split drops trailing empty fields, so
			// "A,5,E,C,," has length 4.
			String opt = prefs.getString("OPTION_"+title + "_" + _symbols[i], null);
			if(opt != null) {
				String[] parts = opt.split(",");
				map.put("stock_symbol", parts[0]);
				map.put("expire", parts[2]);
				map.put("strike", parts[1]);
				map.put("type", "C".equals(parts[3]) ? "Call" : "Put");				
				if(parts.length > 4)
					map.put("qty", parts[4]);
				if(parts.length > 5)
					map.put("purchasePrice", parts[5]);
				if(parts.length > 6)
					map.put("fee", parts[6]);
				if(parts.length > 7)
					map.put("purchaseDate", parts[7]);
				if(parts.length > 8)
					map.put("soldDate", parts[8]);
				
				// Wrapping both sides in commas stops partial matches: with a list of "ABC",
				// ",ABC," does not contain ",AB,", so "AB" is still added.
				if((","+_symbolList+",").indexOf(","+sy+",") == -1) {
					_symbolList += ("".equals(_symbolList)) ? sy :  "," + sy;				
				}
				_options.put(_symbols[i], map);
				if(parts.length > 4) {
					qty.put(_symbols[i], parts[4]);
					// The contract figure, not the raw quantity, is what the market value and
					// change calculations use.
					String cont = QuoteUtils.multiplyRounded("100", parts[4]);
					
					contract.put(_symbols[i], cont);	
				}
				
				if(parts.length > 5) {
					price.put(_symbols[i], parts[5]);	
				}
				
				if(parts.length > 6) {
					fee.put(_symbols[i], parts[6]);	
				}
			}
		}

		_lv = getListView();
		// The adapter is backed by _symbols itself, so a row position is also an index into
		// _symbols for the click handler and getView.
		_adapter = new OptionAdapter(this, R.layout.option_list_row, _symbols);
		setListAdapter(_adapter);
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {				
				// A key with no stored option string has no map, so a click on its row does
				// nothing.
				HashMap<String, String> opt = _options.get(_symbols[pos]);
				if(opt == null || opt.size() == 0)
					return;

				Intent intent = new Intent(_context, OptionDetails.class); 		
				Bundle bundle = new Bundle();		
				bundle.putString("Symbol", opt.get("sym"));
				// Keys such as price, bid and volume come from the quote fetch, while priceChange,
				// marketValue, valueChange and dailyChange exist only once getView has drawn this
				// row. Missing keys go into the bundle as null.
				bundle.putString("Price", opt.get("price"));
				bundle.putString("Price Change", opt.get("priceChange"));
				bundle.putString("Prev Close", opt.get("prevClose"));
				bundle.putString("Open", opt.get("open"));
				bundle.putString("Bid", opt.get("bid"));
				bundle.putString("Ask", opt.get("ask"));
				bundle.putString("Strike", opt.get("strike")+"/"+opt.get("type"));				
				bundle.putString("Expire", opt.get("expire"));
				bundle.putString("Volume", opt.get("volume"));
				bundle.putString("Open Interest", opt.get("openInterest"));
				bundle.putString("Quantity", opt.get("qty"));
				bundle.putString("Price/Qty", opt.get("purchasePrice"));
				bundle.putString("Fee", opt.get("fee"));
				bundle.putString("Daily Change", opt.get("dailyChange"));
				bundle.putString("Market Value", opt.get("marketValue"));
				bundle.putString("Value Change", opt.get("valueChange"));				
				bundle.putString("Purchase Date", opt.get("purchaseDate"));
				bundle.putString("Sold Date", opt.get("soldDate"));
				intent.putExtras(bundle);	
				startActivityForResult(intent, 0);				
			}		
		});

		summaryLayout = (RelativeLayout)findViewById(R.id.summaryLayout);
		marketVal = (TextView) findViewById(R.id.marketValue);
		totalChange = (TextView) findViewById(R.id.valueChange);
		todayChange = (TextView) findViewById(R.id.dailyChange);
		// cancel(true) keeps an older task's onPostExecute from running, so it cannot overwrite
		// _options after this reload.
		if(_quoteTask != null) {
			_quoteTask.cancel(true);
		}
		// The task gets the raw key string, "@" suffixes included, and later walks the same keys
		// for the totals.
		_quoteTask = new QuoteLoadTask(sym);
		_quoteTask.execute(this);
	}	

	protected class QuoteLoadTask extends AsyncTask<Context, Integer, String> {
		String _s;
		Map<String, HashMap<String, String>> _fetched;
		/**
		 * Runs on the UI thread and copies each inner map, so the background fetch writes only to
		 * copies while the adapter keeps reading the old maps until the swap.
		 */
		QuoteLoadTask(String s) {		
			_s = s;
			_fetched = new HashMap<String, HashMap<String, String>>();
			for(Map.Entry<String, HashMap<String, String>> e : _options.entrySet())
				_fetched.put(e.getKey(), new HashMap<String, String>(e.getValue()));
		}
		@Override
		protected String doInBackground(Context... params) {
			ThemeHelper.fetchYahooQuotes(_s, _fetched);			
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			try {	    			
				super.onPostExecute(result);
				// The swap and redraw happen on the UI thread, and the redraw makes getView write
				// derived strings into the new maps.
				_options = _fetched;
				_adapter.notifyDataSetChanged();
				
				//Return if no quotes or if there are no open holdings
				if(_options == null || _options.size() == 0 || "NO".equals(hasHoldings()))
					return;
				
				// The first key with no map returns from the whole method, so the summary views
				// are not updated at all, for example when the list holds a key with no stored
				// details.
				String[] sp = _s.split(",");
				for(int i = 0; i < sp.length; i++) {
					HashMap<String, String> q = _options.get(sp[i]);
					if(q == null)
						return;

					String userPrice = QuoteUtils.normalizeValue(price.get(sp[i]));
					String userFee = QuoteUtils.normalizeValue(fee.get(sp[i]));
					String userContracts = QuoteUtils.normalizeValue(contract.get(sp[i]));
					String lastPrice = q.get("price");
					//Market Value
					String marketVal = QuoteUtils.multiplyRounded(userContracts, lastPrice);		
					_totalMarketValue = QuoteUtils.addNumericStrings(marketVal, _totalMarketValue);	

					//Day's Change
					double chg = QuoteUtils.parseDoubleSafe(lastPrice) - QuoteUtils.parseDoubleSafe(q.get("prevClose"));
					if(q.get("prevClose") == null) {
						chg = QuoteUtils.parseDoubleSafe(q.get("price_change"));
					}
					String change = QuoteUtils.multiplyRounded(userContracts, chg+"");
					_totalChangeToday = QuoteUtils.addNumericStrings(change, _totalChangeToday);	

					// Recomputed on every pass from the running totals, so only the value from the
					// last key, covering all keys, is kept.
					_totalChangeTodayInPerc = QuoteUtils.percentChange(_totalMarketValue, _totalChangeToday);	
					// Turns an encoded "%25" back into a plain percent sign.
					_totalChangeTodayInPerc = _totalChangeTodayInPerc.replace("%25", "%");
					
					//Total change					
					String change2 = QuoteUtils.computeGainLoss(userContracts, userPrice, lastPrice, userFee);
					String mktVal = QuoteUtils.computeMarketValue(userContracts, userPrice, userFee);
					_totalCost = QuoteUtils.addNumericStrings(mktVal, _totalCost);
					_totalChange = QuoteUtils.addNumericStrings(change2, _totalChange);
				}

				// The total percentage comes from the summed cost and the summed gain, not from
				// averaging per-row percentages.
				String _totalChangeInPerc = QuoteUtils.percentGain(_totalCost, _totalChange).replace("%25", "%");	
				String totalChangeFull = QuoteUtils.formatDollars(_totalChange) + " (" +_totalChangeInPerc + ")";	
				summaryLayout.setVisibility(View.VISIBLE);
				marketVal.setText(QuoteUtils.formatDollars(_totalMarketValue));
				totalChange.setText(totalChangeFull);
				todayChange.setText(QuoteUtils.formatDollars(_totalChangeToday) + " (" + _totalChangeTodayInPerc + ")");
				
				//Set the color value
				int totalChangeColor = Color.BLACK;
				if(QuoteUtils.parseDoubleSafe(_totalChange)  > 0) totalChangeColor = StockQuote.accentColor;
				if(QuoteUtils.parseDoubleSafe(_totalChange) < 0)  totalChangeColor = StockQuote.alertColor;
				totalChange.setTextColor(totalChangeColor);
				
				int todayChangeColor = Color.BLACK;
				if(QuoteUtils.parseDoubleSafe(_totalChangeToday)  > 0) todayChangeColor = StockQuote.accentColor;
				if(QuoteUtils.parseDoubleSafe(_totalChangeToday) < 0)  todayChangeColor = StockQuote.alertColor;
				todayChange.setTextColor(todayChangeColor);
			}
			catch(Exception e) {e.printStackTrace();}
		}
	}	
	
	/**
	 * Returns "YES" when any stored entry has a non-empty quantity field and "NO" otherwise,
	 * reading preferences on each call. An entry like "A,5,E,C," splits to four fields and counts
	 * as no holding.
	 */
	private String hasHoldings() {
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		for(int i = 0; i < _symbols.length; i++) {			
			String sym = _symbols[i];
			String[] parts = (prefs.getString("OPTION_"+title+"_"+sym, "")).split(",");
			if(parts.length > 4 && !"".equals(parts[4])) {
				return "YES";
			}
		}
		return "NO";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity here is started with request code 0, so a RESULT_OK from any of them
		// reloads the whole screen.
		if(requestCode == 0 && Activity.RESULT_OK == resultCode) {
			onCreate(null);
		}
	}

	public class OptionAdapter extends ArrayAdapter<String> {
		private int _rowLayout;
		public OptionAdapter(Context context, int rowLayout, String[] symbols) {
			super(context, rowLayout, symbols);
			_rowLayout = rowLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(_symbols == null || _symbols.length == 0)
				return null;

			View v = convertView;
			try {
				if(v == null) {
					LayoutInflater inflater = getLayoutInflater();
					v = inflater.inflate(_rowLayout, parent, false);
				}

				TextView name = (TextView) v.findViewById(R.id.text1);
				TextView price = (TextView) v.findViewById(R.id.text2);
				TextView change = (TextView) v.findViewById(R.id.text3);
				TextView exp = (TextView) v.findViewById(R.id.text4);		
				TextView changeB = (TextView) v.findViewById(R.id.text5);		
				TextView changeC = (TextView) v.findViewById(R.id.text6);		

				// The display symbol loses its "@" part, but every map and table lookup below uses
				// the raw key.
				String symb = _symbols[position];
				if(symb.indexOf("@") != -1) {
					symb = symb.substring(0,symb.indexOf("@"));
				}

				// A key with no stored details gives a null map here, and the row's text is
				// cleared before it is returned.
				HashMap<String, String> q = _options.get(_symbols[position]);
				if(q == null) {
					for(TextView t : new TextView[]{name, price, change, exp, changeB, changeC})
						t.setText("");
					return v;
				}
				exp.setText(q.get("expire"));
				// The line shows underlying, strike and C or P when a strike is stored (or the
				// display symbol is empty), and "Loading..." otherwise.
				if("".equals(QuoteUtils.normalizeValue(symb)) || !"".equals(QuoteUtils.normalizeValue(q.get("strike")))) {
					name.setText(q.get("stock_symbol").toUpperCase() + "," + QuoteUtils.formatDollars(q.get("strike")) + "," + ("Call".equalsIgnoreCase(q.get("type")) ? "C" : "P"));
				}
				else {
					name.setText("Loading...");
				}

				String priceCh = "";
				double change2 = 0.0;
				// The default text color follows themeMode: black for 1, white for any other
				// value.
				int chColor = StockQuote.themeMode == 1 ? Color.BLACK : Color.WHITE;
				String prevClose = q.get("prevClose");
				if(!"".equals(QuoteUtils.normalizeValue(q.get("price")))) {
					if(!"".equals(QuoteUtils.normalizeValue(prevClose))) {
						double prev = QuoteUtils.parseDoubleSafe(prevClose);
						change2 = QuoteUtils.parseDoubleSafe(q.get("price")) - prev;
						// With price 2.50 and prevClose 2.00, change2 is 0.5 and the percentage is
						// 0.5 / 2.0 * 100 = 25.
						priceCh = QuoteUtils.formatDollars(change2+"") + " (" + QuoteUtils.formatDollars((change2 / prev * 100)+"") + "%" + ")";
					}
					else {
						// Without a previous close, the reported change and percentage fields are
						// shown instead.
						change2 = ThemeHelper.parseDoubleOrZero(q.get("price_change"));
						priceCh = QuoteUtils.formatDollars(QuoteUtils.formatDollars(q.get("price_change"))) + " (" + QuoteUtils.formatDollars(q.get("chg_percent")) + "%" + ")";
					}

					if(change2 > 0)
						chColor = StockQuote.accentColor;

					if(change2 < 0)
						chColor = StockQuote.alertColor;	

				}

				price.setText(QuoteUtils.formatDollars(q.get("price")));
				change.setText(priceCh);
				change.setTextColor(chColor);
				// Saved into the map so the click handler can pass it to the details screen.
				q.put("priceChange", priceCh);

				//Check if user has holding
				if("YES".equalsIgnoreCase(hasHoldings())) {
					String userPrice = QuoteUtils.normalizeValue(OptionMain.this.price.get(_symbols[position]));
					String userFee = QuoteUtils.normalizeValue(fee.get(_symbols[position]));
					String userContracts = QuoteUtils.normalizeValue(contract.get(_symbols[position]));
					String lastPrice = q.get("price");

					//Market Value
					String marketVal = QuoteUtils.multiplyRounded(userContracts, lastPrice);				


					//Day's Change
					String change1 = QuoteUtils.multiplyRounded(userContracts, change2+"");				
					// Today's percentage is measured against the current market value of this row.
					String priceChInPerc = QuoteUtils.percentChange(marketVal, change1);	
					priceChInPerc = priceChInPerc.replace("%25", "%");
					String changeWithPerc = QuoteUtils.formatDollars(change1) + " (" + priceChInPerc  + ")";

					//Total change
					String marketVal2 = QuoteUtils.computeMarketValue(userContracts, userPrice, userFee);
					String change3 = QuoteUtils.computeGainLoss(userContracts, userPrice, lastPrice, userFee);
					String totalChInPerc = QuoteUtils.gainLossPercent(marketVal2, change3);	
					totalChInPerc = totalChInPerc.replace("%25", "%");
					String totalChange = QuoteUtils.formatDollars(change3);
					// The percentage is appended only when gainLossPercent returns something
					// non-empty.
					if(!"".equals(totalChInPerc)) {
						totalChange = QuoteUtils.formatDollars(change3) + " (" + totalChInPerc  + ")";
					}

					int color = StockQuote.themeMode == 1 ? Color.BLACK : Color.WHITE;
					if(QuoteUtils.parseDoubleSafe(change3)  > 0)	color = StockQuote.accentColor;
					if(QuoteUtils.parseDoubleSafe(change3) < 0)	color = StockQuote.alertColor;

					changeB.setText(totalChange);
					changeB.setTextColor(color);
					changeC.setText(QuoteUtils.formatDollars(marketVal));
					// These four values feed the details screen through the click handler.
					q.put("marketValue", QuoteUtils.formatDollars(marketVal));									
					q.put("valueChange", totalChange);
					q.put("gain", change3);
					q.put("dailyChange", changeWithPerc);
				}

				LinearLayout row = (LinearLayout)v.findViewById(R.id.topLayout);
				int[] bgColorArr = {Color.BLACK, 0xFF222222};		
				SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				// A missing theme setting defaults to 1, which picks the light pair of row colors.
				int theme = prefs.getInt("THEME_INT", 1);
				if(theme == 1)
					bgColorArr = new int[]{Color.WHITE,  0xFFF0F0F0};		
				// Integer division makes position / 2 * 2 equal position only for even rows: 3 / 2
				// * 2 = 2, so row 3 gets the second color.
				row.setBackgroundColor(position / 2 * 2 == position ? bgColorArr[0] : bgColorArr[1]); //Alternate color			
			}
			catch(Exception e) {e.printStackTrace();}
			return v;
		}
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.option_menu, menu);		
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if(item.getItemId() == R.id.refresh) {			
			onCreate(null);
			return true;
		}
		else if(item.getItemId() == R.id.compose) {			
			launchEditor("NO", null);
			return true;
		}
		else if(item.getItemId() == R.id.edit) {			
			// The menu's edit item opens OptionActivities, while the edit button opens
			// OptionListEdit.
			Intent intent = new Intent(_context, OptionActivities.class); 		
			Bundle bundle = new Bundle();		
			bundle.putString("title", title);
			intent.putExtras(bundle);	
			startActivityForResult(intent, 0);
			return true;
		} 
		else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * The add actions pass "NO" and a null symbol. OptionAddEdit's result comes back with request
	 * code 0, so onActivityResult reloads the list on RESULT_OK.
	 */
	private void launchEditor(String edit, String sym) {		
		Intent intent = new Intent(OptionMain.this, OptionAddEdit.class); 		
		Bundle bundle = new Bundle();		
		bundle.putString("title", title);
		bundle.putString("optionSymbol", sym);
		bundle.putString("edit", edit);
		intent.putExtras(bundle);	
		startActivityForResult(intent, 0);
	}

}
