/*
 * Shows one tab per portfolio symbol and, on each tab, works out what a holding bought on a given
 * date is worth today with its dividends, optionally reinvested. The activity fills static tables
 * (symbols, quote rows, and per-symbol shares, cost and fee) from preferences and intent extras,
 * and each fragment reads them by its page position. A tab's calculate button starts DividendTask,
 * which calls loadDividends off the UI thread and then showResults with the rows. Inputs from the
 * last calculation are kept per symbol and written to preferences by the SAVE menu item; the note
 * is also saved straight from its edit dialog.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuoteGainLossNew extends AppCompatActivity {

	/**
	 * Per-symbol cost, share and fee values parsed from the title's _STOCK_COST, _STOCK_SHARES and
	 * _STOCK_FEE preferences; fragments prefill their fields from them.
	 */
	static Hashtable<String, String> t_syms_cost;
	static Hashtable<String, String> t_syms_shares;
	static Hashtable<String, String> t_syms_fee;

	/**
	 * Quote rows with the market-index rows removed, indexed by page position; column 0 goes into
	 * the title as the symbol and column 2 is used as the current price.
	 */
	static List<String []> allRows2;
	/**
	 * Page symbols in tab order; the array length is the page count.
	 */
	static String[] syms;
	QuotePagerAdapter pagerAdapter;
	private int startTab =1;
	/**
	 * Static so fragments can read the current page in saveDividendInputs.
	 */
	static ViewPager pager;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeHelper.applyWindowTheme(this, false);

		setContentView(R.layout.fragment_tabs_new);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");

		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Symbols are stored comma-joined under "<title>_symbols"; the default list applies when
		// the portfolio has none.
		syms = settings.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM").split(",");

		allRows2 = QuoteUtils.parseCsvQuotes(getIntent().getStringExtra("allQuotes"), getIntent().getStringExtra("market"));

		// delete the first several "market index" rows
		String markIndex = settings.getString(title + "_MARKET_INDEX", "DOW,NASDAQ,S&P 500");
		String[] markArray = markIndex.trim().split(",");
		boolean ifHomepage = settings.getBoolean("HOMEPAGE", false);
		// Drops the first row once per configured index name, e.g. three rows for the default
		// "DOW,NASDAQ,S&P 500". Nothing is dropped when the setting is empty, which split alone
		// would turn into one empty entry, or when HOMEPAGE is set.
		for (int i=0; i<markArray.length; i++) {
			if ("".equals(markIndex) || ifHomepage) {
				break;
			}
			allRows2.remove(0);
		}
		// Page to open first, as passed by the caller.
		int positionForJump = getIntent().getIntExtra("position", 0);

		pagerAdapter = new QuotePagerAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		findViewById(R.id.appbar).setBackgroundColor(ThemeHelper.getActionBarColor(this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getIntent().getStringExtra("quote"));

		// Retitles the bar with the symbol and price columns of the selected page's row.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				String[] p = allRows2.get(arg0);
				String t = p[0] + " " + p[2];
				setTitle(t);
			}
		});

		pager.setCurrentItem(positionForJump);

		String shares_str = settings.getString(title + "_STOCK_SHARES", "");		
		String cost_str = settings.getString(title + "_STOCK_COST", "");
		String fee_str = settings.getString(title + "_STOCK_FEE", "");

		// Fragments read these tables when they build their views in onCreateView.
		t_syms_shares = QuoteUtils.parseSymbolValues(shares_str);
		t_syms_cost = QuoteUtils.parseSymbolValues(cost_str);
		t_syms_fee = QuoteUtils.parseSymbolValues(fee_str);

		// hide keyboard when screen is loaded
		QuoteGainLossNew.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow acts as back.
		case android.R.id.home:
			onBackPressed();
			return true;
	
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Creates one GainLossFragment per symbol; as a state pager adapter it may destroy off-screen
	 * fragments and rebuild them from their arguments.
	 */
	static public class QuotePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public QuotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

		@Override
		public int getCount() {
			return syms.length;
		}

        @Override
        public Fragment getItem(int position) {
            return GainLossFragment.newInstance(position);
        }

		@Override
		public CharSequence getPageTitle(int position) {
			return syms[position];
		}
	}

	static public class GainLossFragment extends Fragment {
		/**
		 * Page index of this fragment; it selects the symbol, its quote row and its table entries.
		 */
		int position, total;
		/**
		 * Non-private entry so DividendTask, a separate class, can reach the private loader on a
		 * given fragment.
		 */
		static List loadDividends(GainLossFragment f, String symbol, String date, double shares, double costPerShare, double price, boolean reinvest) {
			return f.loadDividends(symbol, date, shares, costPerShare, price, reinvest);
}
		/**
		 * The position travels in the arguments under "num" so it comes back if the framework
		 * recreates the fragment.
		 */
		static GainLossFragment newInstance(int position) {
			GainLossFragment f = new GainLossFragment();
			Bundle args = new Bundle();
            args.putInt("num", position);
            f.setArguments(args);
            return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Needed for onCreateOptionsMenu to be called, so the SAVE item appears.
			setHasOptionsMenu(true);

			// Without arguments the fragment falls back to page 1.
			position = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			// onOptionsItemSelected maps item id 0 to saveDividendInputs.
			menu.add(0, 0, 0, "SAVE").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		/**
		 * Spinner entries: index 0 is a prompt that does nothing, 1 is year-to-date, and 2 to 6
		 * mean one to five years back.
		 */
		String[] dateRanges = new String[] { "Date Range", "YTD", "1Y", "2Y", "3Y", "4Y", "5Y" };
		/**
		 * Symbol to "date,shares,cost,note" from the last finished calculation, as DividendTask
		 * stores it; read by saveDividendInputs.
		 */
		final Map<String, String> savedInputs = new HashMap<String, String>();
	
	/**
	 * Persists the last calculated inputs for the symbol on the pager's current page: the date
	 * line with its carried fee, the note, and rebuilt share and cost lists for all symbols.
	 * Nothing is written when no calculation has stored inputs for that symbol, and any exception
	 * is only printed.
	 */
	private void saveDividendInputs() {
		try {
			Context context = getActivity();
			SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
            SharedPreferences.Editor editor = settings.edit();

			String s = QuoteGainLossNew.syms[QuoteGainLossNew.pager.getCurrentItem()];
			String title = getActivity().getIntent().getStringExtra("title");
			// Per-symbol keys: "<key>original" holds the date line and "<key>note" the note;
			// onCreateView reads both back.
			String key = "dividend-" + title + "-" + s + "-";
			// The line is date,shares,cost,fee, as AddSharesEdit writes and reads it. The fee, its
			// fourth field, is carried over, defaulting to "0"; the note has a key of its own.
			String o = settings.getString(key + "original", null);
			String fee = "0";
			if(o != null) {
				String oo[] = o.split(",");
				if(oo.length > 3) {
					fee = oo[3];
				}
			}
			String input = savedInputs.get(s);
			if(input != null) {
				// A limit of -1 keeps a trailing empty note, so inputs[3] exists even when the
				// note field was blank.
				String inputs[] = input.split(",", -1);
				// Updating the shared tables means pages built later prefill the saved shares and
				// cost.
				t_syms_shares.put(s, inputs[1]);
				t_syms_cost.put(s, inputs[2]);	
				String newNote = inputs[3];
				
                input = inputs[0] + "," + inputs[1] + "," + inputs[2] + "," + fee;
                
    			String shares_str = "";		
    			String cost_str= "";

                String line = "";
                
                // Rebuilds both lists over every symbol as "SYM:value" joined by commas, writing 0
                // where the normalized value is empty; e.g. symbols S1 and S2 with normalized
                // shares "10" and "" give "S1:10,S2:0".
                for (int i = 0; i < QuoteGainLossNew.syms.length; i++) {
                    String sharesTemp = "";
                    if (t_syms_shares != null) {
                        sharesTemp = QuoteUtils.normalizeValue(t_syms_shares.get(QuoteGainLossNew.syms[i]));
						if ("".equals(sharesTemp))
							line = QuoteGainLossNew.syms[i] + ":" + 0;
						else
							line = QuoteGainLossNew.syms[i] + ":" + sharesTemp;
                    }
                    else line = 0 + "";
                    
                    if (i == 0) {
                    	shares_str += line.trim();
                    } else {
						shares_str += "," + line.trim();
                    }

                    String costTemp = "";
                    if (t_syms_cost != null ) {

                        costTemp = QuoteUtils.normalizeValue(t_syms_cost.get(QuoteGainLossNew.syms[i]));
                    	// A cost of "0" is stored as "0.00".
                    	if ("0".equals(costTemp))
                    		costTemp="0.00";
                    	if("".equals(costTemp))
                    		line = QuoteGainLossNew.syms[i] + ":" + 0;
                    	else	
                    		line = QuoteGainLossNew.syms[i] + ":" + costTemp;
                    }
                    else line = 0 + "";
                    
                    if (i == 0) {
                    	cost_str += line.toString();
                    } else {
						cost_str += "," + line.toString();
                    }
                }

	      		editor.putString(key + "original", input);
	      		editor.putString(key + "note", newNote);

				editor.putString(title + "_STOCK_SHARES", shares_str);
				editor.putString(title + "_STOCK_COST", cost_str);

	      		// commit writes synchronously, so the values are stored before the method returns.
	      		editor.commit();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case 0:				
				saveDividendInputs();				
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		@Override
		public void onSaveInstanceState(Bundle outState) {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }
		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View root = inflater.inflate(R.layout.quote_gain_loss_new, container, false);
			final EditText y = (EditText)root.findViewById(R.id.purchaseYear);
			final EditText m = (EditText)root.findViewById(R.id.purchaseMonth);
			final EditText d = (EditText)root.findViewById(R.id.purchaseDay);

			final EditText shares = (EditText)root.findViewById(R.id.shareInput);
			final EditText cost = (EditText)root.findViewById(R.id.costPerShareInput);
			final EditText fee = (EditText)root.findViewById(R.id.feeInput);
			final EditText note = (EditText)root.findViewById(R.id.noteInput);

            final LinearLayout results = (LinearLayout)root.findViewById(R.id.results);
            final TextView investmentPeriod = (TextView)root.findViewById(R.id.investmentPeriod);
            final TextView origCost = (TextView)root.findViewById(R.id.origCost);
            final TextView currentValue = (TextView)root.findViewById(R.id.currentValue);
            final TextView gainLoss = (TextView)root.findViewById(R.id.gainLoss);
            final TextView returnPercentage = (TextView)root.findViewById(R.id.returnPercentage);
            final TextView annualizedROI = (TextView)root.findViewById(R.id.annualizedROI);
            final TextView compoundAnnualizedROI = (TextView)root.findViewById(R.id.compoundAnnualizedROI);

			y.addTextChangedListener(new AutoAdvanceWatcher(y, m, 4));
			m.addTextChangedListener(new AutoAdvanceWatcher(m, d, 2));
			d.addTextChangedListener(new AutoAdvanceWatcher(d, shares, 2));
            shares.addTextChangedListener(ThemeHelper.thousandsWatcher);            
			cost.addTextChangedListener(ThemeHelper.thousandsWatcher);
			
			// Prefills from the activity's tables for this page's symbol; a symbol missing from a
			// table leaves the field empty.
			shares.setText(QuoteGainLossNew.t_syms_shares.get(QuoteGainLossNew.syms[position]));
			cost.setText(QuoteGainLossNew.t_syms_cost.get(QuoteGainLossNew.syms[position]));
			fee.setText(QuoteGainLossNew.t_syms_fee.get(QuoteGainLossNew.syms[position]));
			final String s = QuoteGainLossNew.syms[position];
			final String title = getActivity().getIntent().getStringExtra("title");
			// Same key prefix as saveDividendInputs, so a saved date and note come back here.
			final String key = "dividend-" + title + "-" + s + "-";
			final SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);			
			String o = settings.getString(key + "original", null);
			if(o != null) {
				// The first field of the saved line is the date; its "-" parts fill year, month
				// and day as far as they exist.
				String date = o.split(",")[0];
				if(!"".equals(date)) {
					String parts[] = date.split("-");
					if(parts.length > 0) {
						y.setText(parts[0]);
					}
					if(parts.length > 1) {
						m.setText(parts[1]);
					}
					if(parts.length > 2) {
						d.setText(parts[2]);
					}
				}
			}
			String notes = settings.getString(key + "note", null);
			note.setText(notes);
			
			EditText noteInput = note;
			// Focusing the note opens a larger multi-line editor in a dialog; Save writes the note
			// to preferences at once and copies it back into the field, Cancel keeps the old text.
			noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		   		    @Override
		   		    public void onFocusChange(View v, boolean hasFocus) {
		   		    	if(hasFocus) {
		   					final EditText et = new EditText(getActivity());
		   					et.setText(note.getText().toString());
		   					et.setGravity(Gravity.TOP);		
		   					et.setHeight(300);
		   					et.setScroller(new Scroller(getActivity()));
		   					et.setMaxLines(1);
		   					et.setVerticalScrollBarEnabled(true);
		   					et.setMovementMethod(new ScrollingMovementMethod());
		   					et.setMaxLines(100);
		   					
		   					et.requestFocus();
		   					// Runs 200 ms later, after the dialog below has been shown, to raise
		   					// the keyboard for the editor.
		   					et.postDelayed(new Runnable() {
	   			   				@Override
	   			   				public void run() {
	   			   					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	   			   					imm.showSoftInput(et, 0);
	   			   				}
	   			   			}, 200);   				 
		   					
		   							
		   					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		   					dialog
		   					.setTitle(title + ": " + s)
		   					.setView(et)
		   					.setPositiveButton("Save", new DialogInterface.OnClickListener() {
		   						public void onClick(DialogInterface dialog, int whichButton) {
		   							String note = et.getText().toString();											
		   							SharedPreferences.Editor editor = settings.edit();
		   					   		editor.putString(key + "note", note);
		   					   		editor.commit();
		   					   		
		   							((EditText)root.findViewById(R.id.noteInput)).setText(note);
		   						}
		   					})
		   					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   						public void onClick(DialogInterface dialog,  int whichButton) {
		   						}});
		   					AlertDialog alert = dialog.create();
		   					alert.show();

		   		    	}
					}
				});

			final CheckBox reinvest = (CheckBox)root.findViewById(R.id.dividendReinvest);

			final TextView loading = (TextView)root.findViewById(R.id.loading);
			final Button calc = (Button)root.findViewById(R.id.calc);
			final TextView divTitle = (TextView)root.findViewById(R.id.divTitle);
            final ListView listView = (ListView) root.findViewById(R.id.listview);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.simple_spinner_item, dateRanges);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			Spinner dateRangeSpinner = (Spinner) root.findViewById(R.id.dateRangeSpinner);
	        // attaching data adapter to spinner
			dateRangeSpinner.setAdapter(adapter);

			dateRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Index 0 is the prompt and leaves the date as it is.
					if(arg2 == 0) return;
					try {
						int year = 0;
						int month = 0;
						int day = 0;
						Calendar c = Calendar.getInstance();
						year = c.get(Calendar.YEAR);
						month = c.get(Calendar.MONTH) + 1;
						day = c.get(Calendar.DATE);
						String monthS = month + "";
						if(month < 10) {
							monthS = "0" + month;
						}
						String dayS = day + "";
						if(day < 10) {
							dayS = "0" + day;
						}
						// YTD sets the first of January of this year; other entries go back arg2 -
						// 1 years to today's month and day, e.g. "1Y" (index 2) gives last year
						// and "5Y" (index 6) five years back. Month and day are zero-padded to two
						// digits.
						if(arg2 == 1) {
							y.setText(year + "");
							m.setText("01");
							d.setText("01");
						} else {
							y.setText((year - arg2 + 1) + "");
							m.setText(monthS);
							d.setText(dayS);
						}
						// Runs the calculation for the new date.
						calc.performClick();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// The listener reads all these views when clicked and hands them on to DividendTask.
			calc.setOnClickListener(new DividendClickListener(this, shares, reinvest, cost, y, m, d,
					root, loading, s, fee, results, investmentPeriod, origCost, currentValue, gainLoss,
					returnPercentage, annualizedROI, compoundAnnualizedROI, listView, noteInput, divTitle));

			// With a saved date, the prompt entry keeps the restored date and the calculation
			// starts now; otherwise YTD is selected, and its handler fills the date and clicks
			// calculate.
			if (o != null) {
				dateRangeSpinner.setSelection(0);
				calc.performClick();
			} else {
				dateRangeSpinner.setSelection(1);
			}

			AdManager.loadBannerAd(getActivity());
			return root;
		}

		/**
		 * Runs on the DividendTask worker thread. Each row has keys date, price, div ("cash|shares
		 * bought"), shares and total. Rows are the purchase row, one per dividend between date and
		 * today, and one for today. On any exception an empty list is returned.
		 */
		private List<Map<String, String>> loadDividends(String symbol, String date, double shares, double costPerShare, double price, boolean reinvest) {
			List<Map<String, String>> ListDividend = new ArrayList<Map<String, String>>();
			try {
				List<String[]> result = new ArrayList<String[]>();
				Map<String, String[]> history = new HashMap<String, String[]>();
				List<String[]> dividends = new ArrayList<String[]>();
				String today = QuoteUtils.formatNow("yyyy-MM-dd");
				// Both dates become GMT seconds since the epoch; t1 and t2 also bound which
				// dividends count below.
				long t1 = QuoteUtils.parseGmtTime(date, "yyyy-MM-dd", Locale.US) / 1000;
				long t2 = QuoteUtils.parseGmtTime(today, "yyyy-MM-dd", Locale.US) / 1000;
				// Whole days held, passed as a range such as "365d" for a 365-day holding.
				long day = (t2 - t1) / (24 * 60 * 60);
				// The fetchers fill history (rows keyed by date), result (price rows) and
				// dividends (each a date and a per-share amount); the date-based fetch runs only
				// when the range fetch found no rows.
				HistoryFetcher.fetchByRange(symbol, day + "d", history, result, dividends);
				if(result.size() == 0) {
					FallbackFetcher.fetchByDates(symbol, date, today, history, result, dividends);
				}
				// Without an entered cost, column 5 of the last fetched row is taken as the
				// purchase price.
				if(costPerShare == 0 && result.size() > 0) {
					costPerShare = QuoteUtils.parseDoubleSafe(result.get(result.size() - 1)[5]);
				}
				// Zero shares count as one, as the click listener also enforces.
				if(shares == 0) shares = 1;
				double res = costPerShare * shares;
				Map<String, String> map = new HashMap<String, String>();
				map.put("date", date);
				map.put("price", QuoteUtils.formatCurrencyValue(costPerShare));
				map.put("div", "0.00|0.00");
				map.put("shares", QuoteUtils.formatCurrencyValue(shares));
				map.put("total", QuoteUtils.formatCurrencyValue(res));
				ListDividend.add(map);
				// from most recent
				double totalDividends = 0;
				for(int i = 0; i < dividends.size(); i++) {
					String dt[] = dividends.get(dividends.size() - 1 - i);
					// Only dividends dated from purchase through today, inclusive, make rows.
					if(ThemeHelper.parseDateMillis(dt[0], "yyyy-MM-dd", Locale.US) / 1000 >= t1
							&& ThemeHelper.parseDateMillis(dt[0], "yyyy-MM-dd", Locale.US) / 1000 <= t2) {
						// The price row on the dividend date is required; if history has no such
						// date the lookup fails and the catch empties the whole list.
						String lastRecord[] = history.get(dt[0]);
						double price2 = QuoteUtils.parseDoubleSafe(lastRecord[5]);
						// Cash is the per-share amount times the shares held so far, which grow
						// with each reinvestment. E.g. 100 shares, 0.50 per share at price 25:
						// cash 50 buys 2 shares, giving 102 shares worth 2550. Without
						// reinvesting, shares stay 100 and the total is 2500 plus all cash so far,
						// also 2550.
						double dividends2 = QuoteUtils.parseDoubleSafe(dt[1]) * shares;
						totalDividends += dividends2;
						double shares2 = dividends2 / price2;
						if(!reinvest) {
							shares2 = 0;
						}
						shares += shares2;
						double total2 = shares * price2;
						if(!reinvest) {
							total2 = price2 * shares + totalDividends;
						}
						map = new HashMap<String, String>();
						map.put("date", lastRecord[0]);
						map.put("price", QuoteUtils.formatDecimal(lastRecord[5], 4));
						map.put("div", QuoteUtils.formatDecimal(dividends2 + "", 4) + "|" + QuoteUtils.formatDecimal(shares2 + "", 4));
						map.put("shares", QuoteUtils.formatDecimal(shares + "", 4));
						map.put("total", QuoteUtils.formatDecimal(total2 + "", 4));
						ListDividend.add(map);
					}
				}
				// Without a quoted current price, column 5 of the first fetched row is used; with
				// no rows this throws and the list is emptied.
				if(price == 0) {
					price = QuoteUtils.parseDoubleSafe(result.get(0)[5]);
				}
				// Today's row holds the final value: reinvested shares at price, or original
				// shares at price plus all dividend cash; showResults reads this total.
				double total = price * shares;
				if(!reinvest) {
					total = shares * price + totalDividends;
				}
				map = new HashMap<String, String>();
				map.put("date", today);
				map.put("price", QuoteUtils.formatCurrencyValue(price));
				map.put("div", "0.00|0.00");
				map.put("shares", QuoteUtils.formatCurrencyValue(shares));
				map.put("total", QuoteUtils.formatCurrencyValue(total));
				ListDividend.add(map);
			} catch(Exception ex) {
				ex.printStackTrace();
				ListDividend.clear();
			}

			return ListDividend;
		}

		/**
		 * Fills the summary views and the row list for a finished calculation, on the UI thread.
		 * It returns early on an empty date or a zero cost, and prints any exception without
		 * touching the remaining views.
		 */
		void showResults(
				String date,
				TextView shares,
				TextView cost,
				TextView fee,		
				LinearLayout results, TextView investmentPeriod,
				TextView origCost, TextView currentValue,
				TextView gainLoss, TextView returnPercentage,
				TextView annualizedROI, TextView compoundAnnualizedROI,
				ListView listView, List<Map<String, String>> data)
		{
			if ("".equals(date)) {
				return;
			}
			try {
				// Values come from the fields as now displayed, and the current price from column
				// 2 of this page's quote row.
				double costPerShare = QuoteUtils.parseDoubleOrZero(cost.getText().toString());
				double price = QuoteUtils.parseDoubleOrZero(QuoteGainLossNew.allRows2.get(position)[2]);
				double numOfShares = QuoteUtils.parseDoubleOrZero(shares.getText().toString());
				double feeInput = QuoteUtils.parseDoubleOrZero(fee.getText().toString());
				// without an entered cost, take the price of the first row
				if((costPerShare == 0) && (data != null)) {
					// Row 0 is the purchase row, whose price is the fetched cost when none was
					// entered; writing it back shows the cost that was used.
					Map<String, String> last = data.get(0);
					if(last != null) {
						costPerShare = QuoteUtils.parseDoubleSafe(last.get("price"));
						cost.setText(QuoteUtils.formatCurrencyValue(costPerShare));
					}
				}
				if (costPerShare == 0) {
					return;
				}

				// whole months and remaining days between the purchase date and today
				Calendar now = Calendar.getInstance();
				int nowYear = now.get(Calendar.YEAR);
				int nowMonth = now.get(Calendar.MONTH);
				int nowDay = now.get(Calendar.DATE);
				Date purchaseDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
				Calendar purchase = Calendar.getInstance();
				purchase.setTime(purchaseDate);
				int buyYear = purchase.get(Calendar.YEAR);
				int buyMonth = purchase.get(Calendar.MONTH);
				int buyDay = purchase.get(Calendar.DATE);
				// Months differ by one per month boundary, less one when today's day-of-month is
				// below the purchase day; e.g. bought on day 20 of month 3 and now day 5 of month
				// 7 gives 4 - 1 = 3.
				int months = nowYear * 12 + nowMonth - (buyYear * 12 + buyMonth);
				if (nowDay < buyDay) {
					months--;
				}
				Calendar today = Calendar.getInstance();
				// Full days from purchase midnight to now; a future date makes this negative and
				// leads to the alert below.
				int days = (int) ((today.getTimeInMillis() - purchase.getTimeInMillis()) / 86400000L);
				// Days past the last monthly anniversary; when today's day-of-month is below the
				// purchase day, it counts from that day in the previous month instead.
				int dayRemainder = nowDay - buyDay;
				if (nowDay < buyDay) {
					Calendar monthStart = Calendar.getInstance();
					monthStart.set(Calendar.DATE, buyDay);
					monthStart.add(Calendar.MONTH, -1);
					dayRemainder = (int) ((today.getTimeInMillis() - monthStart.getTimeInMillis()) / 86400000L) + 1;
				}

				if (days >= 0 && !"".equals(date)) {
					// E.g. cost 20, 100 shares and fee 10 give 2010; at price 25 the shares are
					// worth 2500.
					double purchaseAmount = costPerShare * numOfShares + feeInput;
					// amount today
					double amountToday = price * numOfShares;

					// the last row's total includes the dividends received
					double dividendsReceived = 0;
					double amountTodayWithDividends = amountToday;
					if (data != null) {
						// An empty list makes this lookup throw, so the catch leaves the summary
						// unchanged.
						Map<String, String> last = data.get(data.size() - 1);
						if (last != null) {
							amountTodayWithDividends = QuoteUtils.parseDoubleSafe(last.get("total"));
							// Anything above the plain share value counts as dividends, floored at
							// 0; with reinvestment it is the value of the bought shares. A last
							// total of 2550 against 2500 gives 50.
							dividendsReceived = amountTodayWithDividends - amountToday;
							if (dividendsReceived < 0) {
								dividendsReceived = 0;
							}
						}
					}
					
					double gains = amountTodayWithDividends - purchaseAmount; // capital gains plus dividends

					// show results

					origCost.setText(""
	                        + QuoteUtils.formatCurrencyValue(purchaseAmount));
	                currentValue.setText(QuoteUtils.formatCurrencyValue(amountTodayWithDividends)
							+ " (" + QuoteUtils.formatCurrencyValue(amountToday)
	                        + " + " + QuoteUtils.formatCurrencyValue(dividendsReceived) + ")");

					gainLoss.setText(""
	                        + QuoteUtils.formatCurrencyValue(gains));

					// A zero gain keeps whatever color the view had.
					if (gains > 0)
						gainLoss.setTextColor(StockQuote.accentColor);

					if (gains < 0)
						gainLoss.setTextColor(StockQuote.alertColor);

					double rp = 0;

					if (purchaseAmount != 0) {
						// E.g. gains 2550 - 2010 = 540 give 540 * 100 / 2010, about 26.87%.
						rp = gains * 100/ purchaseAmount;
					}

					// years
					double years = Double.valueOf(days) / 365;

					// average yearly gain
					double agains = 0;
					if (years != 0) {
						// Simple average: over 2 years, 26.87% gives about 13.43% a year.
						agains = rp / years;
					}
					
					double compoundAnnualGains = 0;
					if (purchaseAmount != 0 && years != 0) {
						// Compound rate: over 2 years, (2550 / 2010)^(1/2) - 1 is about 12.64%.
						compoundAnnualGains = (Math.pow( amountTodayWithDividends/purchaseAmount, 1.0 / years ) - 1)*100;
					}
					
					
					returnPercentage.setText(""
	                        + QuoteUtils.formatCurrencyValue(rp) + "%");
					if (years != 0)
						annualizedROI.setText(""
	                            + QuoteUtils.formatCurrencyValue(agains) + "%");
					if (years != 0)
						compoundAnnualizedROI.setText(""
	                            + QuoteUtils.formatCurrencyValue(compoundAnnualGains) + "%");
					
					results.setVisibility(View.VISIBLE);

					// Period text from the month count, e.g. 14 months and 3 days give "1 yr  2 mo
					// 3 d".
					String year = (months / 12)  + "";
					String month = (months % 12) + "";
					 	
					String daysyears = (year + " yr" +"  " +month + " mo" +"  " +dayRemainder +" d");
					investmentPeriod.setText(daysyears);
					

					// Each row's five keys go to the five text views of the row layout, in that
					// order.
					ThemedRowAdapter adapter = new ThemedRowAdapter(getActivity(), data, R.layout.row_five_text_even, new String[] {
							"date", "price", "div", "shares", "total" }, new int[] { R.id.text1, R.id.text2, R.id.text3,
							R.id.text4, R.id.text5 });
					listView.setAdapter(adapter);

					// Sizes the list to the summed row heights so every row is laid out at once
					// without scrolling inside the list.
					int totalHeight = 0;
					for (int i = 0; i < adapter.getCount(); i++) {
						View listItem = adapter.getView(i, null, listView);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}

					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = totalHeight;
					listView.setLayoutParams(params);
					listView.requestLayout();
				} else {
					QuoteUtils.createDialog(getActivity(), null, "Alert", android.R.drawable.ic_dialog_alert,
							"Please enter a valid date.", "OK", null, null, null).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
