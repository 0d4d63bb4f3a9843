/*
 * Provides the screen for adding, editing or deleting one option position in a portfolio kept in
 * the "MY_PORTFOLIO_TITLES" preferences. The intent extras "edit", "title" and "optionSymbol"
 * select the mode, the portfolio and the stored record; in edit mode the record's comma-separated
 * fields prefill the form. Typing a symbol starts a SymbolLookupTask that caches a downloaded
 * search response in a static map and feeds suggestions back to the autocomplete field. Picking a
 * suggestion, or returning from OptionSymbolList, fills expiration, strike and type. OK builds a
 * contract code, rewrites the portfolio's symbol list and record, and finishes with RESULT_OK
 * carrying the title.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionsEdit extends AppCompatActivity {
	/**
	 * The activity itself, kept so anonymous listeners and the lookup task can build dialogs and
	 * adapters.
	 */
	private Context context = this;
	
	/**
	 * Key of the record being edited, taken from the intent; the OK handler declares a local of
	 * the same name, so the field is reached there as OptionsEdit.this.optionSymbol.
	 */
	private String optionSymbol;
	private String title = "";
	private String editMode;
	/**
	 * Used as the item id both when the OK menu item is added and when a selected item is matched.
	 */
	private static int okMenuId;

	private AutoCompleteTextView symbolInput;
	private TextView symbolView;
	private Spinner typeSpinner;
	private Button expirationButton;
	private EditText strikeInput;
	private EditText quantityInput;
	private EditText purchasePriceInput;
	private EditText feeInput;
	private Button purchaseDateButton;
	private Button soldDateButton;

	private Button okButton;

	/**
	 * Date the picker opens on; month is zero-based as Calendar returns it. Set to today in
	 * onCreate and overwritten by each pick.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Button that receives the next picked date; each date-opening click sets it right after
	 * showDialog, before the user can pick.
	 */
	private Button selectedDateButton;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
		public void onDateSet(DatePicker view, int y, int m, int d) {
			year = y;
			month = m;
			day = d;
			updateDateButton();
		}
	};

	/**
	 * Static, so cached responses outlive the activity and are shared by every lookup task; keys
	 * are upper-cased query text, values raw search responses, and all access is synchronized on
	 * the map because tasks write from a background thread.
	 */
	private static HashMap<String, String> symbolCache = new HashMap<String, String>();

	SimpleAdapter lookupAdapter;
	/**
	 * Reused on every lookup: passed back into parseSearchResults, whose return value replaces it.
	 */
	List<Map<String, String>> lookupResults = new ArrayList<Map<String, String>>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the OptionSymbolList launch from symbolView. The returned contract is
		// parsed into date, price and type; type "C" in any case selects spinner position 0
		// (call), anything else position 1. Any failure, for example a missing extra, is only
		// printed.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try{
				String contractCode = intent.getStringExtra("contractSymbol");
				Map<String, String> props = OptionUtils
						.parseOptionSymbol(contractCode);
				symbolView.setText(contractCode);
				expirationButton.setText(props.get("date"));
				strikeInput.setText(props.get("price"));
				if ("C".equalsIgnoreCase(props.get("type"))) {
					typeSpinner.setSelection(0);
				} else {
					typeSpinner.setSelection(1);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeHelper.applyWindowTheme(this, true);

		
		setContentView(R.layout.options_edit);

		// Keeps the keyboard closed when the form opens, even though the symbol field is first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = getIntent();
		editMode = intent.getStringExtra("edit");
		title = intent.getStringExtra("title");
		optionSymbol = intent.getStringExtra("optionSymbol");
		SharedPreferences settings = getSharedPreferences(
				"MY_PORTFOLIO_TITLES", 0);
		
		// Empty when no record exists for this portfolio and contract; checked at the end of
		// onCreate before prefilling.
		String oldRecord = settings.getString(
				"OPTION_" + title + "_" + optionSymbol, "");
		
		symbolInput = (AutoCompleteTextView) findViewById(R.id.optionSymbolInput);
		symbolInput
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter,
							View listItem, int position, long id) {
						@SuppressWarnings("unchecked")
						Map<String, String> item = (Map<String, String>) adapter
								.getItemAtPosition(position);
						// The suggestion's symbol is tried as an option contract; when parsing
						// yields an underlying, the input shows the underlying and symbolView the
						// full contract, otherwise the input keeps the plain suggestion symbol and
						// symbolView is untouched.
						final String optionSymbol = item.get("symbol");
						Map<String, String> props = OptionUtils
								.parseOptionSymbol(optionSymbol);
						String symbol = props.get("symbol");
						if (symbol != null && !"".equals(symbol)) {
							symbolInput.setText(props.get("symbol"));
							symbolView.setText(optionSymbol);
						}else {
							symbolInput.setText(item.get("symbol"));
						}
						// Moves the cursor to the end after the programmatic setText.
						symbolInput.setSelection(symbolInput.getText().toString().length());

						expirationButton.setText(props.get("date"));
						strikeInput.setText(props.get("price"));
						if ("C".equalsIgnoreCase(props.get("type"))) {
							typeSpinner.setSelection(0);
						} else {
							typeSpinner.setSelection(1);
						}
						final InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(symbolInput
								.getWindowToken(), 0);
					}

				});

		// Every text change, including the setText calls made when filling from a suggestion,
		// starts a new lookup task; a threshold of 1 lets suggestions show from the first
		// character.
		symbolInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				new SymbolLookupTask().execute(context);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		symbolInput.setThreshold(1);

		strikeInput = (EditText) findViewById(R.id.optionStrikeInput);
		quantityInput = (EditText) findViewById(R.id.optionQuantityInput);
		purchasePriceInput = (EditText) findViewById(R.id.optionPurchasePriceInput);
		feeInput = (EditText) findViewById(R.id.optionFeeInput);

		expirationButton = (Button) findViewById(R.id.optionExpirationDate);
		// Drives the default expiration text, the list in the expiration dialog and the
		// spinner-style adapter below; with an empty or null list the button keeps its layout
		// text.
		final List<String> expirations = OptionUtils.upcomingExpirations();
		if(expirations!=null&&expirations.size()>0) {
			expirationButton.setText((String)expirations.get(0));
		}
		
		expirationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {

						// Tapping a listed expiration copies it to the button; "Set Date" closes
						// this dialog and opens the shared date picker aimed at the expiration
						// button instead.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("Pick a date");

						builder.setItems(expirations
								.toArray(new String[expirations.size()]),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										expirationButton
												.setText((String) expirations
														.get(item));
									}
								});

						builder.setPositiveButton("Set Date",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										dialog.cancel();
										OptionsEdit.this.showDialog(0);
										selectedDateButton = (Button) view;
									}
								});

						AlertDialog alert = builder.create();

						builder.show();
					}
				});

		symbolView = (TextView) findViewById(R.id.optionSymbol);
		symbolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// A contract can only be browsed once a stock symbol is typed; the list is started
				// with request code 0 so onActivityResult handles its answer.
				if ("".equals(symbolInput.getText().toString().trim())) {
					QuoteUtils.createDialog(context, null, "Alert",
							android.R.drawable.ic_dialog_info,
							"Please enter a stock symbol.", "OK", null, null,
							null).show();
				} else {
					Intent intent = new Intent(context, OptionSymbolList.class);
					Bundle bundle = new Bundle();
					bundle.putString("symbol", symbolInput.getText().toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}

			}
		});
		ArrayAdapter<String> dateTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, expirations);
		dateTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		
		ArrayAdapter<String> optionTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, OptionUtils.optionTypes);
		optionTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Position 0 is treated as a call and position 1 as a put everywhere in this class.
		typeSpinner = (Spinner) findViewById(R.id.optionTypeSpinner);
		typeSpinner.setAdapter(optionTypeAdapter);
		purchaseDateButton = (Button) findViewById(R.id.purchaseDate);
		soldDateButton = (Button) findViewById(R.id.soldDate);

		// Both date buttons share dialog id 0; only selectedDateButton tells the listener which
		// one to update.
		purchaseDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				OptionsEdit.this.showDialog(0);
				selectedDateButton = (Button) view;
			}
		});

		soldDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				OptionsEdit.this.showDialog(0);
				selectedDateButton = (Button) view;
			}
		});
		// Today is the picker's starting date until the user sets one.
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		okButton = (Button) findViewById(R.id.optionOK);
		Button cancelButton = (Button) findViewById(R.id.optionCancel);
		final Button deleteButton = (Button) findViewById(R.id.optionDelete);
		// Deleting is offered only when the screen was opened to edit an existing record.
		if("YES".equalsIgnoreCase(editMode)) {
			deleteButton.setVisibility(View.VISIBLE);
		}else {
			deleteButton.setVisibility(View.GONE);
		}
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				String symbol = symbolInput.getText().toString().trim();
				String strikePrice = strikeInput.getText().toString().trim();
				// A contract must have been chosen: symbolView still reading "Click to select"
				// counts as a missing field.
				if (!"".equals(symbol) && !"".equals(strikePrice)
						&& !"Click to select".equals(symbolView.getText().toString())) {										
					String optionQuantity = quantityInput.getText().toString().trim();
					String optionPrice = purchasePriceInput.getText().toString().trim();
					// Quantity and purchase price must be both filled or both empty; exactly one
					// filled shows an alert and saves nothing.
					if(("".equals(optionQuantity)&&!"".equals(optionPrice))	|| (!"".equals(optionQuantity)&&"".equals(optionPrice))) {
						AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(context);
						alertDialogBuilder.setMessage("Please enter both Quantity and Price!")
							.setTitle("Entry missing!")
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){
		    					public void onClick(DialogInterface dialog, int id) {
		    						dialog.cancel();
		    					}
		    			});
						AlertDialog alert = alertDialogBuilder.show();    			
						return;						
					}
	    			String optionDate = expirationButton.getText().toString();
					String optionType ="";
					if(typeSpinner.getSelectedItemId()==0) {
						optionType = "C";
					}else {
						optionType = "P";
					}
					// VIX entries have their date converted by getExpirationDate and the symbol
					// normalized to "VIX", so "^VIX" and "vix" store alike.
					if("VIX".equalsIgnoreCase(symbol)||"^VIX".equalsIgnoreCase(symbol)) {
						optionDate = OptionUtils.getExpirationDate(optionDate);
						symbol = "VIX";
					}

				  // Drops the first two characters of a yyyy-MM-dd date and its dashes, giving the
				  // yyMMdd part of the contract code.
				  String dateCode = optionDate.substring(2).replace("-", "");
					// Removes the grouping commas and the decimal point from the formatted strike
					// and appends one zero.
					// For a two-decimal result such as 12.50 this gives 12500, which is the strike
					// times 1000.
					String cents =QuoteUtils.formatDollars(strikePrice).replace(",","").replace(".","")+"0";
					cents = cents.trim();
					// left-pad the strike code to 8 digits
					int centsLength = cents.length();					
					// Left-pads to 8 digits, e.g. "12500" has 5 characters, so three zeros give
					// "00012500"; strings of 8 or more are left unchanged.
					for(int i=0;i<(8-centsLength);i++) {
						cents = "0"+cents;
					}

					// Contract code is the upper-cased symbol, yyMMdd date, C or P and the 8-digit
					// strike, e.g. "ABC" plus the date code plus "C00012500" for a 12.50 call.
					String optionSymbol = symbol.toUpperCase() + dateCode + optionType + cents;

					SharedPreferences settings = getSharedPreferences(
							"MY_PORTFOLIO_TITLES", 0);
					SharedPreferences.Editor editor = settings.edit();
					String oldTitles = settings.getString(
							"MY_OPTION_TITLES_KEY", null);
					// Ensures the option portfolio title list exists, defaulting to "My Options".
					if(oldTitles==null||"".equals(oldTitles)) {
						editor.putString("MY_OPTION_TITLES_KEY", "My Options");
					}
					// The portfolio's contracts are stored as one comma-separated string under
					// "OPTION_<title>_symbols"; an empty string yields an empty list.
					String oldValues = settings.getString("OPTION_" + title
							+ "_" + "symbols", "");
					List<String> oldList = new ArrayList<String>();
					if(!"".equals(oldValues.trim())) {
						String[] strs = oldValues.split(",");

						oldList = new ArrayList<String>(Arrays.asList(strs));
					}
					
					// When editing a position stored under an "@" key of the same contract, that
					// key is kept.
					if("YES".equalsIgnoreCase(editMode) && OptionsEdit.this.optionSymbol != null
							&& OptionsEdit.this.optionSymbol.startsWith(optionSymbol + "@")) {
						optionSymbol = OptionsEdit.this.optionSymbol;
					}
					// When adding a contract already in the list, any "@" suffix is stripped and
					// makeUniqueSymbol is given the base code, the list and "@" to produce a
					// distinct key, so two positions in one contract can coexist.
					if(oldList.contains(optionSymbol)&&!"YES".equalsIgnoreCase(editMode)) {
						if(optionSymbol.indexOf("@")!=-1) {
							optionSymbol = optionSymbol.substring(0,optionSymbol.indexOf("@"));
						}
						optionSymbol = QuoteUtils.makeUniqueSymbol(optionSymbol, new ArrayList<String>(oldList), "@");
					}
					
					// Editing keeps the list order by replacing the old key in place, and drops
					// the old record before the new one is written under the possibly changed key.
					if("YES".equalsIgnoreCase(editMode)) {
						int pos = oldList.indexOf(OptionsEdit.this.optionSymbol);
						if(pos!=-1) {
							oldList.set(pos, optionSymbol);
						}
						editor.remove("OPTION_" + title + "_"
								+ OptionsEdit.this.optionSymbol);	
					}else {
						oldList.add(optionSymbol);
					}
					
					String newValues = QuoteUtils.joinList(new ArrayList<String>(oldList), ",");
					
					editor.putString("OPTION_" + title + "_" + "symbols",
							newValues);
					// Nine fields in the order onCreate reads back as indices 0 to 8: symbol,
					// strike, expiration, type, quantity, price, fee, purchase date, sold date.
					String optionValues = symbol
							+ ","
							+ strikePrice
							+ ","
							+ optionDate
							+ ","
							+ optionType
							+ ","
							+ quantityInput.getText().toString().trim()
							+ ","
							+ purchasePriceInput.getText().toString().trim()
							+ ","
							+ feeInput.getText().toString().trim()
							+ ","
							+ purchaseDateButton.getText().toString().trim()
							+ ","
							+ soldDateButton.getText().toString().trim();

					editor.putString("OPTION_" + title + "_" + optionSymbol,
							optionValues);
					// commit writes synchronously, so the calling screen sees the change once this
					// activity finishes.
					editor.commit();
					// The title tells the caller which portfolio to refresh.
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putString("title", title);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					OptionsEdit.this.finish();
				} else {
					AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage("Please enter required fields!")
						.setTitle("Entry missing!")
						.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	    					public void onClick(DialogInterface dialog, int id) {
	    						dialog.cancel();
	    					}
	    			});
					AlertDialog alert = alertDialogBuilder.show();    			
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				SharedPreferences settings = getSharedPreferences(
						"MY_PORTFOLIO_TITLES", 0);
				SharedPreferences.Editor editor = settings.edit();
				String oldValues = settings.getString("OPTION_" + title
						+ "_" + "symbols", "");
					
					// Splitting an empty list string gives one empty entry, which the join writes
					// back.
					String[] strs = oldValues.split(",");

				List<String> oldList = new ArrayList<String>(Arrays.asList(strs));
				// Removes the first matching key from the list, then the record itself, keyed by
				// the optionSymbol field from the intent.
				oldList.remove(optionSymbol);
				String newValues = QuoteUtils.joinList(new ArrayList<String>(oldList), ",");
				editor.putString("OPTION_" + title + "_" + "symbols",
						newValues);
				editor.remove("OPTION_" + title + "_"
						+ OptionsEdit.this.optionSymbol);
				editor.commit();
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("title", title);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				OptionsEdit.this.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Intent intent = new Intent();
				// Leaves preferences untouched and reports RESULT_CANCELED.
				setResult(RESULT_CANCELED, intent);
				OptionsEdit.this.finish();
			}

		});

		// Prefill runs only when editMode is exactly "YES" and a record exists; fields past the
		// type are optional so shorter records still load.
		if ("YES".equals(editMode)&&!"".equals(oldRecord)) {
			String[] options = oldRecord.split(",");
			symbolInput.setText(options[0]);
			symbolView.setText(optionSymbol);
			strikeInput.setText(options[1]);
			expirationButton.setText(options[2]);
			if ("C".equals(options[3])) {
				typeSpinner.setSelection(0);
			} else {
				typeSpinner.setSelection(1);
			}

			if (options.length > 4) {
				quantityInput.setText(options[4]);
			}
			if (options.length > 5) {
				purchasePriceInput.setText(options[5]);
			}
			if (options.length > 6) {
				feeInput.setText(options[6]);
			}
			if (options.length > 7) {
				purchaseDateButton.setText(options[7]);
			}
			if (options.length > 8) {
				soldDateButton.setText(options[8]);
			}
		}

	}

	/**
	 * Activity-managed dialogs are created once per id and then reused, so the picker's starting
	 * date comes from year, month and day at first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		return null;
	}

	private void updateDateButton() {
		// Adds 1 because Calendar months are zero-based, then passes the text through reformatDate
		// with yyyy-MM-dd as both input and output pattern.
		String old = year+"-"+(month+1)+"-"+day;
		String newDate = QuoteUtils.reformatDate("yyyy-MM-dd","yyyy-MM-dd",old);		
		selectedDateButton
				.setText(newDate);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The OK action is always shown in the action bar.
		MenuItem item = menu.add(0, okMenuId, 0, R.string.OK);
		item.setIcon(R.drawable.ic_action_accept)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The menu OK item reuses the button's validation and save by simulating its click; the
		// home arrow behaves like back.
		if(id == okMenuId) {
			okButton.performClick();
			return true;
		}
		else if(id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Captures the input text when the task is constructed on the UI thread, downloads and caches
	 * the search response in the background, then rebuilds the suggestion adapter from the cache.
	 */
	protected class SymbolLookupTask extends AsyncTask<Context, Integer, String> {
		String symbol = symbolInput.getText().toString();

		@Override
		protected String doInBackground(Context... activity) {
			if(symbol!=null&&!"".equals(symbol)) {
				symbol = symbol.toUpperCase();
			}
			String url = "https://query2.finance.yahoo.com/v1/finance/search?q="
					+ Uri.encode(symbol);
			String result;
			synchronized (symbolCache) {
				result = symbolCache.get(symbol);
			}
			// Downloads only on a cache miss or empty entry, and caches only non-empty responses,
			// so failed lookups are retried on the next change.
			if (result == null || "".equals(result)) {
				result = QuoteUtils.downloadUrlAsBrowser(url);
				if (result != null && !"".equals(result)) {
					synchronized (symbolCache) {
						symbolCache.put(symbol, result);
					}
				}
			}

			// The response travels through symbolCache, not the return value.
			return "";
		}

		@Override
		protected void onPostExecute(String nil) {
			try {
				super.onPostExecute(nil);
			
				String result;
				synchronized (symbolCache) {
					// Looks up by the current input rather than this task's query, so a late task
					// shows results for the latest text only if they are already cached.
					result = symbolCache.get(symbolInput.getText().toString().toUpperCase());
				}
				lookupResults = SymbolLookup.parseSearchResults(result,
						lookupResults,true);
	
				// Each row shows the suggestion's symbol, name and exchange in the three text
				// views of lookup_row.
				lookupAdapter = new SimpleAdapter(context, lookupResults,
						R.layout.lookup_row,
						new String[] { "symbol", "name", "exchDisp" },
						new int[] { R.id.text1, R.id.text2, R.id.text3 });
	
	
				symbolInput.setAdapter(lookupAdapter);
				lookupAdapter.notifyDataSetChanged();
				
			}catch(Exception e) {
				e.printStackTrace();
			}

		}
	}	
}
