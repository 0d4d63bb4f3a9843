/*
 * Provides the screen for adding or editing an option position and saving it as a row of the
 * stock_report table. Typing in the symbol box starts a background search whose results fill the
 * autocomplete list; picking a result fills the underlying symbol, expiration, strike and call/put
 * fields. Leaving the symbol or strike box, or changing the expiration or type, rebuilds the
 * option symbol shown in the label. In edit mode the fields are loaded from the row named by the
 * rowId extra, and the delete control is shown. OK saves through saveOption, delete removes the
 * row, and both return RESULT_OK with the title extra, while cancel returns RESULT_CANCELED.
 */
package com.android.stock.option;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.stock.R;
import com.android.stock.SymbolLookup;
import com.android.stock.OptionUtils;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;

import app.database.StockDatabase;
import app.database.StockReportLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionAddEdit extends Activity  {
	private Spinner typeSpinner;
	private EditText strikeInput, quantityInput, purchasePriceInput, feeInput, noteInput;
	private RadioButton buyRadio, sellRadio;
	private TextView symbolLabel;
	
	StockDatabase database;
	SimpleAdapter symbolAdapter;
	private Button expirationButton, purchaseDateButton, pendingDateButton;
	/**
	 * Search responses keyed by the uppercased query text. The map is static, so it is shared by
	 * every instance of this screen and every search task, and each read and write is synchronized
	 * because writes happen on background threads.
	 */
	private static HashMap<String, String> symbolCache = new HashMap<String, String>();
	private AutoCompleteTextView symbolInput;
	private String optionSymbol;
	private Button okButton, deleteButton;
	/**
	 * Holds the "edit" intent extra; only the value "YES", in any case, switches the screen to
	 * edit mode.
	 */
	private String editMode;
	
	/**
	 * Date shown by the managed date picker (dialog id 0), with a zero-based month as Calendar
	 * uses; it starts as today and is overwritten by each pick.
	 */
	private int year, month, day;
	private Context context = this;
	private String title = "";
	/**
	 * okMenuId has no initializer, so it is 0, while deleteMenuId is 1; these ids tell the two
	 * action bar items apart in onMenuItemSelected.
	 */
	private static int okMenuId, deleteMenuId = 1;
	
	private DatePickerDialog.OnDateSetListener dateSetListener = 
		new DatePickerDialog.OnDateSetListener() {			
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;
				
				updatePickedDateButton();
			}
		};
	
	List<Map<String, String>> symbolResults = new ArrayList<Map<String, String>>();

//{{{ lifecycle ops
@Override
protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ThemeHelper.applyActivityTheme(this, true);
		setContentView(R.layout.options_add_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		database = new StockDatabase(this);
		
		editMode = getIntent().getStringExtra("edit");
		title = getIntent().getStringExtra("title");
		optionSymbol = getIntent().getStringExtra("optionSymbol");
		
		symbolInput = (AutoCompleteTextView) findViewById(R.id.optionSymbolInput);
		symbolInput.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int pos, long id) {
				// The clicked row is one of the maps built from the search results, and its
				// "symbol" entry is the full option symbol that OptionUtils splits into its parts.
				String symbol = ((Map<String, String>) parent.getItemAtPosition(pos)).get("symbol");
				Map<String, String> map = OptionUtils.parseOptionSymbol(symbol);
				symbolInput.setText(map.get("symbol"));
				expirationButton.setText(map.get("date"));
				strikeInput.setText(map.get("price"));
				// Spinner index 0 stands for a call, which matches buildOptionSymbol, where
				// selected id 0 becomes "C".
				if ("C".equalsIgnoreCase(map.get("type"))) {
					typeSpinner.setSelection(0);
				} else {
					typeSpinner.setSelection(1);
				}
				symbolLabel.setText("Option Symbol: " + symbol);
				
				// hide the keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(symbolInput.getWindowToken(), 0);
				
			}
		});
		symbolInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Searches run only while the text is at most 15 characters long, so longer input
				// starts no new request.
				if (s.length() <= 15) {
					SymbolSearchTask searchTask = new SymbolSearchTask();
					searchTask.execute(context);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {							
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {						
			}
		});
		// With a threshold of 1, the suggestion list can appear after the first typed character.
		symbolInput.setThreshold(1);
		symbolInput.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					buildOptionSymbol();
				}
			}
		});
		
		strikeInput = (EditText) findViewById(R.id.optionStrikeInput);
		strikeInput.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					buildOptionSymbol();
				}
			}
		});
		quantityInput = (EditText) findViewById(R.id.optionQuantityInput);
		purchasePriceInput = (EditText) findViewById(R.id.optionPurchasePriceInput);
		feeInput = (EditText) findViewById(R.id.optionFeeInput);

		expirationButton = (Button) findViewById(R.id.optionExpirationDate);		
		final List<String> expirationDates = OptionUtils.upcomingExpirations();
		// Defaults the expiration to the first entry of the upcoming list; get(0) needs that list
		// to be non-empty.
		expirationButton.setText(expirationDates.get(0));
		expirationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Pick a date");
				builder.setItems(expirationDates.toArray(new String[expirationDates.size()]), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	expirationButton.setText(expirationDates.get(item));
				    	buildOptionSymbol();
				    }
				});
	
		        // "Set Date" closes the list and opens the managed picker for a date that is not
		        // in the list. pendingDateButton is assigned after showDialog, but the picker's
		        // callback only runs once the user confirms, so the field is set by then.
		        builder.setPositiveButton("Set Date", 
		        		new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dlog, int which) {
		        		dlog.cancel();
		        		
		        		showDialog(0);
						pendingDateButton = (Button) view;
		        	}
		        });
		        
				builder.create();
				builder.show();
			}
		});
		
		symbolLabel = (TextView) findViewById(R.id.optionSymbol);
		
		ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, expirationDates);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, OptionUtils.optionTypes);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeSpinner = (Spinner) findViewById(R.id.optionTypeSpinner);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int i, long l) {
				buildOptionSymbol();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// purchase date
		purchaseDateButton = (Button) findViewById(R.id.purchaseDate);
		purchaseDateButton.setText(ThemeHelper.formatCurrentDate("yyyy-MM-dd"));
		View.OnClickListener purchaseDateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				// Opens on the date already on the button; if that text fails to parse, the
				// exception is printed and the picker falls back to today.
				final Calendar initialDate = Calendar.getInstance();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					if (!"".equals(purchaseDateButton.getText().toString())) {
						initialDate.setTime(sdf.parse(purchaseDateButton.getText().toString()));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				final DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker arg0, int year, int month, int day) {
								// DatePicker months are zero-based, so 1 is added, then month and
								// day are zero-padded; for example month index 2 and day 5 give
								// "-03-05".
								month += 1;
								String strMonth = "" + month;
								if (month < 10) {
									strMonth = "0" + strMonth;
								}
								String strDay = "" + day;
								if (day < 10) {
									strDay = "0" + strDay;
								}
								
								purchaseDateButton.setText(ThemeHelper.reformatDate("yyyy-MM-dd",
										"yyyy-MM-dd", year + "-" + strMonth + "-" + strDay));
							}
						}, initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH),
						initialDate.get(Calendar.DAY_OF_MONTH));

				datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
				
				datePickerDialog.show();
			}
		};
		purchaseDateButton.setOnClickListener(purchaseDateClickListener);

		final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        
        noteInput = (EditText) findViewById(R.id.noteInput);
        buyRadio = (RadioButton) findViewById(R.id.rdBuy);
        sellRadio = (RadioButton) findViewById(R.id.rdSell);        
        
        okButton = (Button) findViewById(R.id.optionOK);
        Button cancel = (Button) findViewById(R.id.optionCancel);
        deleteButton = (Button) findViewById(R.id.optionDelete);
        
        // fill the fields from the stored row in edit mode
		if ("YES".equalsIgnoreCase(editMode)) {
			 deleteButton.setVisibility(View.VISIBLE);
			 
			List<Map<String, String>> report = new ArrayList<Map<String, String>>();
			String rowId = getIntent().getStringExtra("rowId");
			String selection = "_id=" + rowId;
			
			StockReportLoader.fillReport(database, selection, report);			
	        Map<String, String> row = report.get(0);
	        symbolInput.setText(row.get("symbol"));
	        strikeInput.setText(row.get("strikePrice"));
	        quantityInput.setText(row.get("quantity"));
	        purchasePriceInput.setText(row.get("price"));
	        feeInput.setText(row.get("fee"));	        
	        noteInput.setText(row.get("note"));
	        // Stored category "C" maps to spinner index 0 (call), and any other value selects
	        // index 1 (put).
	        if ("C".equals(row.get("category"))) {
	        	typeSpinner.setSelection(0);
	        } else {
	        	typeSpinner.setSelection(1);
	        }
	        
	        expirationButton.setText(row.get("expirationDate"));
	        purchaseDateButton.setText(row.get("date"));
	        expirationButton.setText(row.get("expirationDate"));
	        
	        // A status of "buy", in any case, checks the Buy radio button; any other status checks
	        // Sell.
	        if ("buy".equalsIgnoreCase(row.get("status"))) {
	        	 buyRadio.setChecked(true);
	        } else {
	        	 sellRadio.setChecked(true);
	        }
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		
        okButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(final View ignore) {
				// saveOption writes the row or shows the missing-fields alert, and the result is
				// set and the screen finished right after it returns.
				saveOption();
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("title", title);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
        
        deleteButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View ignore) {
				// The database may not have been opened yet on this path, so it is opened on
				// demand before the delete.
				if (!database.isDatabaseOpen()) {
					database.open();
				}
				
				String rowId = getIntent().getStringExtra("rowId");
				String deleteSql = "DELETE from stock_report where " + "_id=" + rowId;
				database.execute(deleteSql);
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("title", title);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
        });
        
        cancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(final View ignore) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});
	}
//}}}

//{{{ custom ops, private
private String buildOptionSymbol() {
		// Builds the option symbol as the uppercased underlying, six date digits, C or P, then
		// eight strike digits. It also writes the symbol to the label, and returns "" without
		// touching the label when the underlying or strike is empty.
		String symbol = symbolInput.getText().toString().trim();
		
		String strikePrice = strikeInput.getText().toString().trim();
		String optionSymbol = "";
		
		 if ( "".equals(symbol) || "".equals(strikePrice) ) {
			return "";
		 }
		
		String expirationDate = expirationButton.getText().toString();
		String optionType = typeSpinner.getSelectedItemId() == 0 ? "C" : "P";
		
		// special treatment force ^VIX = VIX
		if ("VIX".equalsIgnoreCase(symbol) || "^VIX".equalsIgnoreCase(symbol)) {
			// For VIX or ^VIX the expiration text is replaced by OptionUtils.getExpirationDate,
			// and the underlying is written as plain VIX.
			expirationDate = OptionUtils.getExpirationDate(expirationDate);
			symbol = "VIX";
		}
		
		// substring(2) drops the first two year digits of a yyyy-MM-dd text, and removing the
		// dashes leaves six yyMMdd digits.
		String dateDigits = expirationDate.substring(2).replace("-", "");
	    // If formatDollars returns "150.00", removing the dot gives "15000" and appending "0"
	    // gives "150000"; the loop below then pads it to "00150000".
	    String optionPrice = QuoteUtils.formatDollars(strikePrice).replace(".", "") + "0";
		
	    // left-pad the strike digits to eight characters
		optionPrice = optionPrice.trim();
		int length = optionPrice.length();
		// The loop bound uses the length taken before the loop, so it adds exactly 8 - length
		// zeros; a strike text of 8 or more characters is left unpadded.
		for (int j=0; j<8-length; j++) {
			optionPrice = "0"+optionPrice;
		}
		optionSymbol = symbol.toUpperCase() + dateDigits + optionType + optionPrice;

		symbolLabel.setText("Option Symbol: " + optionSymbol);
		
		return optionSymbol;
	}
	
	/**
	 * Repeats the symbol construction of buildOptionSymbol and stores the full entry. Any
	 * exception, such as an unparsable purchase or expiration date, is caught and printed, and
	 * then no row is written.
	 */
	private void saveOption() {
		try {
			String symbol = symbolInput.getText().toString().trim();
				
			//not allowed to be empty...
			String strikePrice = strikeInput.getText().toString().trim();
			 if ( "".equals(symbol) || "".equals(strikePrice) ) {
				 new AlertDialog.Builder(context)
					.setMessage("Please enter required fields!")
					.setTitle("Entry missing!")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.show();
				
				return;
			 }
			 
			String quantity = quantityInput.getText().toString().trim();
			String price = purchasePriceInput.getText().toString().trim();
			String expirationDate = expirationButton.getText().toString();
			String optionType = typeSpinner.getSelectedItemId() == 0 ? "C" : "P";
			
			String optionSymbolLabel = "VIX";
			// special treatment force ^VIX = VIX
			if ("VIX".equalsIgnoreCase(symbol) || "^VIX".equalsIgnoreCase(symbol)) {
				expirationDate = OptionUtils.getExpirationDate(expirationDate);
				symbol = "VIX";
			}
			
			String dateDigits = expirationDate.substring(2).replace("-", "");
		    String optionPrice = QuoteUtils.formatDollars(strikePrice).replace(".", "") + "0";
			
		    // left-pad the strike digits to eight characters
			optionPrice = optionPrice.trim();
			int length = optionPrice.length();
			for (int j=0; j<8-length; j++) {
				optionPrice = "0"+optionPrice;
			}
		    optionSymbolLabel = symbol.toUpperCase() + dateDigits + optionType + optionPrice;
		    
		    String fee = feeInput.getText().toString();
		    String note = noteInput.getText().toString();
		    
		    String inOutFlag = buyRadio.isChecked() ? "Buy" : "Sell";
				
			long timeInMillis = Calendar.getInstance().getTimeInMillis();
			ContentValues values = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			Date purchaseDate = sdf.parse(purchaseDateButton.getText().toString()); 
			// The expiration time is set to the last millisecond of its day, 23:59:59.999 in the
			// default time zone, and that value is stored as the expiry.
			Date expiryDate = sdf.parse(expirationDate);
			Calendar expiryCal = Calendar.getInstance();
			expiryCal.setTimeInMillis(expiryDate.getTime());
			expiryCal.set(Calendar.HOUR_OF_DAY, 23);
			expiryCal.set(Calendar.MINUTE, 59);
			expiryCal.set(Calendar.SECOND, 59);
			expiryCal.set(Calendar.MILLISECOND, 999);
			
			long entryDate = purchaseDate.getTime();
			// In edit mode the entry date comes from the "dateLong" extra rather than from the
			// purchase date button; a missing or unparsable value becomes 0.
			if ("YES".equalsIgnoreCase(editMode)) {
				entryDate = ThemeHelper.parseLongOrDefault(getIntent().getStringExtra("dateLong"), 0L);
			}
			
			values = database.buildValues("Option", symbol,
					optionType, strikePrice, expiryCal.getTimeInMillis(),
					note, "", inOutFlag,
					optionSymbolLabel, entryDate,
					quantity,
					price, fee,
					"", "", "", "",
					"", "",
					timeInMillis, "");
			
			if (!database.isDatabaseOpen()) {
				database.open();
			}
			
			// check if insert or update...
			String rowIdVar = getIntent().getStringExtra("rowId");
			// With no rowId extra a new row is inserted; otherwise the row with that id is
			// updated, and an unparsable id becomes 0.
			if (rowIdVar == null) {
				// insert
				database.insertRow("stock_report", values);
			} else {				
				int rowId = ThemeHelper.parseIntOrDefault(rowIdVar, 0);
				// update route
				database.updateRow("stock_report", rowId, values);
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes the managed picker's date into whichever button opened it; month is zero-based, so 1
	 * is added before the text is reformatted to yyyy-MM-dd.
	 */
	private void updatePickedDateButton() {
		String date = year + "-" + (month+1) + "-" + day;
		date = QuoteUtils.reformatDate("yyyy-MM-dd", "yyyy-MM-dd", date);
		pendingDateButton.setText(date);
	}	
	//}}}
	
//{{{ methods...
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {			
			case 0:
				// Activity creates a managed dialog once per id and then shows the same instance
				// again, so the initial year, month and day are those in effect when it is first
				// shown.
				return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		
		return null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The delete action appears only in edit mode, matching the visibility of the delete
		// button.
		if ("YES".equalsIgnoreCase(editMode)) {
			MenuItem item = menu.add(0, deleteMenuId, 0, R.string.delete);
			item.setIcon(R.drawable.ic_action_discard);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		MenuItem okItem = menu.add(0, okMenuId, 0, R.string.OK);
		okItem.setIcon(R.drawable.ic_action_accept);
		okItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		View selectedButton = null;
		
		if (item.getItemId() == okMenuId) {
			selectedButton = okButton;
		} else if (item.getItemId() == deleteMenuId) {
			selectedButton = deleteButton;
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
		
		// Menu actions reuse the buttons' click handlers through performClick, so OK and delete
		// behave exactly like the on-screen buttons.
		selectedButton.performClick();
		
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	//}}}	

	
	//{{{ task, inner classes
	protected class SymbolSearchTask extends AsyncTask<Context, Integer, String> {
		/**
		 * The query is taken from the text box when the task is created, on the UI thread, and not
		 * when it runs.
		 */
		String query = symbolInput.getText().toString();

		@Override
		protected String doInBackground(Context... params) {
			// The query is uppercased so it matches the cache key used in onPostExecute.
			if (query != null && !"".equals(query)) {
				query = query.toUpperCase();
			}
			
			String queryURL = "https://query2.finance.yahoo.com/v1/finance/search?q=" + android.net.Uri.encode(query);
			String searchData;
			synchronized (symbolCache) {
				searchData = symbolCache.get(query);
			}
			
			// A request goes out only when the cache has no non-empty entry for the query, and
			// only a non-empty response is cached.
			if (searchData == null || "".equals(searchData)) {
				String response = QuoteUtils.downloadUrlAsBrowser(queryURL);
				if (response != null && !"".equals(response)) {
					synchronized (symbolCache) {
						symbolCache.put(query, response);
					}
				}
			}
			
			// The return value is unused; results are passed to onPostExecute through symbolCache.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try { // just-in-case protect from unsuccessful search...
				super.onPostExecute(result);
				String searchData;
				synchronized (symbolCache) {
					// The cache is read with the box's current text, so if the user typed more
					// while the request ran, the key may differ from the query just fetched; any
					// exception from parsing or setting the adapter is caught and printed.
					searchData = symbolCache.get(symbolInput.getText().toString().toUpperCase());
				}
				symbolResults = SymbolLookup.parseSearchResults(searchData, symbolResults, true);
				
				// A new adapter over the parsed results, showing symbol and name in two text
				// fields, replaces the previous one on every completed search.
				symbolAdapter = new SimpleAdapter(context, symbolResults,
						R.layout.row, new String[] { "symbol", "name" }, new int[] { R.id.text1, R.id.text2 });
				
				symbolInput.setAdapter(symbolAdapter);
				symbolAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	//}}}

}
