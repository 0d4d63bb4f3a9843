/*
 * Edits the purchase history of one stock and turns it into a share total and an average cost per
 * share for the calling screen. onCreate fills the original-lot fields from the intent.
 * loadSavedState then rebuilds the rows for added lots, dividends and sold shares from shared
 * preferences, and gives each empty section one blank row. All date buttons share one click
 * listener and one date dialog, and the dialog finds the button to update through dateButtons by
 * its id. saveAndReturn reads the rows back, writes them to the same preference keys, computes
 * totals through the lot lists and returns them as the activity result.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AddSharesEdit extends AppCompatActivity
{
    private EditText originalShares, originalCostPerShare, originalFee;
    private EditText noteInput;
    private Context context = this;
    private LinearLayout sharesLayout;
    private LinearLayout dividendLayout;
    private LinearLayout soldSharesLayout;
    private String stockTitle, stockSymbol;
    /** Receive calendar instance and date format. **/
    Calendar calendar = Calendar.getInstance();
	/**
	 * Pattern for every date written onto a date button, whether it is today's date or one picked
	 * in the dialog.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private Button originalDateButton;
	/**
	 * Maps a date button's id, as text, to the button so onDateSet can find which button the open
	 * dialog belongs to. It holds the original button under "-1" and one entry for each row ever
	 * added, including rows later deleted.
	 */
	private HashMap<String, Button> dateButtons = new HashMap<String, Button>();
	/**
	 * Taken from the intent and returned unchanged in the result under "index".
	 */
	private String shareIndex;
	/**
	 * Date shown in the picker: set to today on each date-button click and read by onCreateDialog
	 * and onPrepareDialog; onDateSet overwrites these with the picked date.
	 */
	private int dateYear;
	private int dateMonth;
	private int dateDay;
	/**
	 * Text id of the date button whose dialog is open; it is kept across recreation through
	 * onSaveInstanceState.
	 */
	private String selectedButtonId;
	/**
	 * The counters start again with each new activity instance, so rows rebuilt in loadSavedState
	 * take ids from the start of their ranges.
	 */
	private int nextSharesId = 1;
	private int nextDividendId = 101;
	private int nextSoldId = 1001;
	
	/**
	 * Parallel lot lists, filled only in saveAndReturn, with index 0 as the original lot. dates
	 * gets one entry per shares row; shareCounts and shareCosts get one per row with both fields
	 * filled. shareCosts holds each lot's total cost, which is how averageCost and
	 * deductSoldShares read it.
	 */
	private ArrayList<String> dates = new ArrayList<String>();
	private ArrayList<String> shareCounts = new ArrayList<String>();
	private ArrayList<String> shareCosts = new ArrayList<String>();
	
	/**
	 * Must be set before any row is built, because each add...Row widens its fields to 150 dp when
	 * this is true.
	 */
	boolean isLargeScreen=false;
	
    /**
     * Records which button was clicked, then opens the single date dialog (id 1) preset to today
     * rather than to the button's current text. showDialog reaches onCreateDialog the first time
     * and onPrepareDialog every time.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener(){
	    @Override
	    public void onClick(View v)
	    {
    		Calendar calendar = Calendar.getInstance();
			dateYear = calendar.get(Calendar.YEAR);
			dateMonth = calendar.get(Calendar.MONTH);
			dateDay = calendar.get(Calendar.DAY_OF_MONTH);
			selectedButtonId = "" + v.getId();
			showDialog(1);
	    }
    };
    
    private DatePickerDialog.OnDateSetListener dateSetListener = 
        new DatePickerDialog.OnDateSetListener() {   
            public void onDateSet(
                DatePicker view, int year, int month, int day) 
            {
                dateYear = year;
                dateMonth = month;
                dateDay = day;
                // Builds the date on a fresh calendar from the picked parts so the button text
                // goes through dateFormat; only the date part is formatted.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, dateYear);
                c.set(Calendar.MONTH, dateMonth);
                c.set(Calendar.DAY_OF_MONTH, dateDay);
                
                // A missing entry leaves every button unchanged instead of failing.
                Button dateButton = dateButtons.get(selectedButtonId);
                if (dateButton != null) dateButton.setText(dateFormat.format(c.getTime()));
            }
        };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Restored before any dialog can fire onDateSet, so a date picked after recreation still
        // goes to the button with the saved id.
        if (savedInstanceState != null)
            selectedButtonId = savedInstanceState.getString("selectedButtonId");
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.add_shares_edit);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        TextView titleText = (TextView) findViewById(R.id.originalShareLabel);
        RelativeLayout originalShareLayout = (RelativeLayout) findViewById(R.id.additionalShareLayout);
        RelativeLayout divLayout = (RelativeLayout) findViewById(R.id.divLayout);
        RelativeLayout soldLayout = (RelativeLayout) findViewById(R.id.soldLayout);
        
        stockTitle = getIntent().getStringExtra("title");
        stockSymbol = getIntent().getStringExtra("symbol");
        setTitle(stockTitle + "-" + stockSymbol);
        shareIndex = getIntent().getStringExtra("index");
        // The original lot's shares, cost and fee come from the intent first; loadSavedState later
        // overwrites them when a saved "original" entry exists.
        String origSharesValue = getIntent().getStringExtra("origShares");
        String origCostPerShareValue = getIntent().getStringExtra("origCostPerShare");
        String feeString = getIntent().getStringExtra("origFee");
        
        originalDateButton = (Button) findViewById(R.id.origDateButton);
		originalDateButton.setText(dateFormat.format(calendar.getTime()));
		// Id -1 lies outside every row counter's range, so the original button never shares a
		// dateButtons key with a row button. The id must be set before the put below because the
		// key is read from getId.
		originalDateButton.setId(-1);
		originalDateButton.setOnClickListener(dateClickListener);
		dateButtons.put("" + originalDateButton.getId(), originalDateButton);
		
        originalShares = (EditText) findViewById(R.id.origShares);
        originalShares.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        originalShares.setText(origSharesValue);
        originalCostPerShare = (EditText) findViewById(R.id.origCostPerShare);
        originalCostPerShare.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        originalCostPerShare.setText(origCostPerShareValue);
        originalFee = (EditText) findViewById(R.id.origFee);
        originalFee.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        originalFee.setText(feeString);
        
        sharesLayout = (LinearLayout) findViewById(R.id.sharesLayout);
        dividendLayout = (LinearLayout) findViewById(R.id.dividendLayout);
        soldSharesLayout = (LinearLayout) findViewById(R.id.soldSharesLayout);
        noteInput = (EditText) findViewById(R.id.stockNote);

		ImageButton addSharesButton = (ImageButton) findViewById(R.id.addSharesButton);
		ImageButton addDivButton = (ImageButton) findViewById(R.id.addDividendButton);
		ImageButton addSoldSharesButton = (ImageButton) findViewById(R.id.addSoldSharesButton);

		addSharesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	addSharesRow(null);
            }
        });

		addDivButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	addDividendRow(null);
            }
        });
		
		addSoldSharesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	addSoldSharesRow(null);
            }
        });
		
		Button buttonOK = (Button) findViewById(R.id.addSharesBottomOK);
		Button buttonCancel = (Button) findViewById(R.id.addSharesBottomCancel);
		
		buttonOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	saveAndReturn();
            }
        });
		
		// Cancel returns RESULT_CANCELED without touching preferences, so edits made on this
		// screen are discarded.
		buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent result = new Intent(context, AddShares.class);
				setResult(RESULT_CANCELED, result);
				finish();
            }
        });
		
		// Large and extra-large screen layouts both count as large.
		isLargeScreen=((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
				||((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        
		// Runs last so the size flag is already known to the rows it builds and saved values
		// replace the intent's.
		loadSavedState();
		
    }
    
    /**
     * Appends one row to dividendLayout: a date button, an amount field and a delete button. input
     * is a saved "date:amount" entry from loadSavedState, or null for a blank row dated today.
     * Missing parts keep their defaults: "d:1.5" puts d on the button and 1.5 in the field, while
     * "d" leaves the field empty.
     */
    private void addDividendRow(String input)
    {
    	Resources r = getResources();
    	float px = r.getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(595454);
		row.setGravity(Gravity.CENTER_VERTICAL);

		Button addDividendButton = new Button(this);
		addDividendButton.setWidth(Math.round(120*px));
		addDividendButton.setText(dateFormat.format(calendar.getTime()));
		// The id counts the rows added so far, offset per section: shares from 1,
		// dividends from 101, sold shares from 1001, and the original button is -1. dateButtons is
		// keyed by this id as text, which is how the date listener finds the button to update.
		addDividendButton.setId(nextDividendId++);
		dateButtons.put("" + addDividendButton.getId(), addDividendButton);
		addDividendButton.setOnClickListener(dateClickListener);
		
		EditText divValue = new EditText(this);
		divValue.setWidth(Math.round(100*px));
		divValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		if (input != null)
		{
			String[] vals = input.split(":");
			if (vals.length > 0) addDividendButton.setText(vals[0]);
			if (vals.length > 1) divValue.setText(vals[1]);
		}

		ImageButton deleteButton = new ImageButton(this, null, android.R.attr.buttonStyleSmall);
    	deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View deleteView)
			{
				// The row is captured from the enclosing method, so each delete button removes
				// only its own row; its date button stays in dateButtons.
				dividendLayout.removeView(row);
			}
		});

		row.addView(addDividendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(divValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dividendLayout.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// On large screens these replace the narrower widths set above.
		if (isLargeScreen)
		{
			addDividendButton.setWidth(Math.round(150*px));
			divValue.setWidth(Math.round(150*px));
		}
    }
    
    /**
     * Appends an added-lot row of date button, share count, lot cost and delete button.
     * saveAndReturn relies on this child order, reading index 1 as the count and index 2 as the
     * cost. input is "date:shares:cost": "d:5:40" fills all three fields, and a shorter entry
     * leaves the remaining fields empty.
     */
    private void addSharesRow(String input)
    {
    	Resources r = getResources();
    	float px = r.getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(595454);
		row.setGravity(Gravity.CENTER_VERTICAL);

		Button addSharesButton = new Button(this);
		addSharesButton.setWidth(Math.round(105*px));
		addSharesButton.setText(dateFormat.format(calendar.getTime()));
		addSharesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addSharesButton.setId(nextSharesId++);
		dateButtons.put("" + addSharesButton.getId(), addSharesButton);
		addSharesButton.setOnClickListener(dateClickListener);
		
		EditText sharesText = new EditText(this);
		sharesText.setWidth(Math.round(85*px));
		// Share counts accept a sign, so a row can hold a negative count; costs accept no sign.
		sharesText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		EditText costText = new EditText(this);
		costText.setWidth(Math.round(85*px));
		costText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		if (input != null)
		{
			String[] vals = input.split(":");
			if (vals.length > 0) addSharesButton.setText(vals[0]);
			if (vals.length > 1) sharesText.setText(vals[1]);
			if (vals.length > 2) costText.setText(vals[2]);
		}

		ImageButton deleteButton = new ImageButton(this, null, android.R.attr.buttonStyleSmall);
    	deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View deleteView)
			{
				sharesLayout.removeView(row);
			}
		});

		row.addView(addSharesButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(sharesText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(costText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		sharesLayout.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		if (isLargeScreen)
		{
			addSharesButton.setWidth(Math.round(150*px));
			sharesText.setWidth(Math.round(150*px));
			costText.setWidth(Math.round(150*px));
		}
    }
    
	/**
	 * Builds a sold-shares row laid out like a shares row, with shares sold at index 1 and the
	 * price at index 2, restored from a saved "date:shares:price" entry.
	 */
	private void addSoldSharesRow(String input)
	{
		Resources r = getResources();
		float px = r.getDisplayMetrics().density;
		
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(595454);
		row.setGravity(Gravity.CENTER_VERTICAL);

		Button addSharesButton = new Button(this);
		addSharesButton.setWidth(Math.round(100*px));
		addSharesButton.setText(dateFormat.format(calendar.getTime()));
		addSharesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addSharesButton.setId(nextSoldId++);
		dateButtons.put("" + addSharesButton.getId(), addSharesButton);
		addSharesButton.setOnClickListener(dateClickListener);
		
		EditText sharesText = new EditText(this);
		sharesText.setWidth(Math.round(85*px));
		sharesText.setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		EditText costText = new EditText(this);
		costText.setWidth(Math.round(85*px));
		costText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		if (input != null)
		{
			String[] vals = input.split(":");
			if (vals.length > 0) addSharesButton.setText(vals[0]);
			if (vals.length > 1) sharesText.setText(vals[1]);
			if (vals.length > 2) costText .setText(vals[2]);
		}

		ImageButton deleteButton = new ImageButton(this, null, android.R.attr.buttonStyleSmall);
    	deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View deleteView)
			{
				soldSharesLayout.removeView(row);
			}
		});

		row.addView(addSharesButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(sharesText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(costText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		row.addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		soldSharesLayout.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		if (isLargeScreen)
		{
			addSharesButton.setWidth(Math.round(150*px));
			sharesText.setWidth(Math.round(150*px));
			costText.setWidth(Math.round(150*px));
		}
    }
	
	/**
	 * Sums the lot totals in shareCosts, subtracts strFee (the dividend total from saveAndReturn)
	 * and divides by the summed shares, after any sale deductions. The loop stops at the shortest
	 * of the three lists. Example: lots of 10 shares costing 50 and 5 shares costing 40, with
	 * dividends of 3, give (90 - 3) / 15 = 5.8.
	 */
	private double averageCost(String strFee)
	{
		double totalCost = 0, totalShares = 0;
		for (int i = 0; i < dates.size() && i < shareCounts.size() && i < shareCosts.size(); i++)
		{
			double numShares = QuoteUtils.parseDoubleOrZero(shareCounts.get(i));
			double sharePrice = QuoteUtils.parseDoubleOrZero(shareCosts.get(i));
			totalShares += numShares;
			totalCost += sharePrice;
		}
		if (strFee != null || !"".equals(strFee))
		{
			double fee = QuoteUtils.parseDoubleSafe(strFee);
			totalCost -= fee;
		}
		// When no shares remain, including when every lot has been sold off, this returns 0
		// instead of dividing by zero.
		if (totalShares == 0) return 0;
		else return totalCost / totalShares;
	}
	
	/**
	 * Removes sold shares from the lots oldest first. Each lot is emptied in turn until one holds
	 * more than the amount still to sell, and that lot keeps its remainder at its own per-share
	 * cost. Example: lots of 10 costing 50 and 5 costing 40, selling 12: the first lot is zeroed
	 * with 2 left to sell, and the second becomes 3 shares costing 3 * 8 = 24.
	 */
	private void deductSoldShares(String strSellShares)
	{
		double sharesSold = QuoteUtils.parseDoubleOrZero(strSellShares);
		for (int i = 0; i < shareCounts.size(); i++)
		{
			double numShares = QuoteUtils.parseDoubleOrZero(shareCounts.get(i));
			double sharePrice = QuoteUtils.parseDoubleOrZero(shareCosts.get(i));
			// Skips lots with zero shares, including those emptied by an earlier sale, which also
			// avoids dividing by zero.
			if (numShares != 0)
			{
				double shareCost = sharePrice / numShares;
				double remainder = numShares - sharesSold;
				// A lot larger than the rest of the sale absorbs it and ends the loop; an exact
				// match falls to the else branch and zeroes the lot.
				if (remainder > 0)
				{
					shareCounts.set(i, "" + remainder);
					shareCosts.set(i, "" + (remainder * shareCost));
					break;
				}
				else
				{
					// A sale larger than all lots together zeroes each of them and drops the
					// surplus.
					sharesSold -= numShares;
					shareCounts.set(i, "0.0");
					shareCosts.set(i, "0.0");
				}
			}
		}
	}
	
    /**
     * Rebuilds the form from the preference keys that saveAndReturn writes under the prefix
     * "dividend-<title>-<symbol>-". A section with no saved value gets one blank row.
     */
    private void loadSavedState()
    {
		// Restore preferences
		String strPreference = "dividend-" + stockTitle + "-" + stockSymbol + "-";
		// Any exception is printed and ends the load, so sections after the failure get no rows at
		// all, not even a blank one. An "original" entry with fewer than three comma parts is one
		// such case.
		try
		{
			SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			String noteText = settings.getString(strPreference + "note", null);
			noteInput.setText(noteText);
			
			String strOrig = settings.getString(strPreference + "original", null);
			if (strOrig != null)
			{
				String[] arrayOriginalEntries = strOrig.split(",");
				originalDateButton.setText(arrayOriginalEntries[0]);
				originalShares.setText(arrayOriginalEntries[1]);
				originalCostPerShare.setText(arrayOriginalEntries[2]);
				// The fee is optional because split drops trailing empty strings: an entry saved
				// with an empty fee, "d,10,5,", splits into three parts.
				if (arrayOriginalEntries.length > 3)
					originalFee.setText(arrayOriginalEntries[3]);
			}
			String strShareCost = settings.getString(strPreference + "shares-cost", null);
			// Entries are comma-separated rows, and each one is passed whole to addSharesRow,
			// which splits it on colons.
			if (strShareCost != null && !"".equals(strShareCost))
			{
				String[] arraySharesCostEntries = strShareCost.split(",");
				for (int i = 0; i < arraySharesCostEntries.length; i++)
				{
					addSharesRow(arraySharesCostEntries[i]);
				}
			}
			else addSharesRow(null);
			String strAddDiv = settings.getString(strPreference + "dividend", null);
			if (strAddDiv != null && !"".equals(strAddDiv))
			{
				String[] arrayDivEntries = strAddDiv.split(",");
				for (int d = 0; d < arrayDivEntries.length; d++)
				{
					addDividendRow(arrayDivEntries[d]);
				}
			}
			else addDividendRow(null);
			
			String strSoldShares = settings.getString(strPreference + "shares-sold", null);
			if (strSoldShares != null && !"".equals(strSoldShares))
			{
				String[] arraySoldShareEntries = strSoldShares.split(",");
				for (int i = 0; i < arraySoldShareEntries.length; i++)
				{
					addSoldSharesRow(arraySoldShareEntries[i]);
				}
			}
			else addSoldSharesRow(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Checks the original lot, writes every section back to preferences, and returns the share
     * total, average cost, fee and index to the caller. The sections must run in this order:
     * sold-share deductions act on the lot lists that the original lot and the shares rows fill
     * first, and averageCost reads the result.
     */
    private void saveAndReturn()
    {
    	// Only emptiness is checked; the dialog's OK button just dismisses it, and the activity
    	// stays open with nothing saved.
    	if ("".equals(originalShares.getText().toString()) || "".equals(originalCostPerShare.getText().toString()))
    	{
    		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    		alertbox.setTitle("Alert");
    		alertbox.setMessage("Initial shares and cost per share must be entered!");
    		alertbox.setIcon(android.R.drawable.ic_dialog_alert);

    		// set a positive/yes button and create a listener
    		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick(DialogInterface dialogInterface, int which)
    			{
    			}
    		});

    		alertbox.show();
    		return;
    	}
    	// The original lot goes first in the lot lists, so sales deduct from it before any added
    	// lot. Its cost is stored as the lot total: 10 shares at 5 gives "50.0".
    	dates.add(originalDateButton.getText().toString());
    	shareCounts.add(originalShares.getText().toString());
    	double shareCount = QuoteUtils.parseDoubleOrZero(originalShares.getText().toString());
    	double shareCost = QuoteUtils.parseDoubleOrZero(originalCostPerShare.getText().toString());
    	shareCosts.add("" + (shareCount * shareCost));
    	
    	// strShares starts at the original count and becomes the running share total: each
    	// complete shares row adds its count and each sold row subtracts its count.
    	String strShares = originalShares.getText().toString();
    	String strCost = originalCostPerShare.getText().toString();
    	String strFee = originalFee.getText().toString();
    	String strAverageCost = QuoteUtils.multiplyRounded(strShares, strCost);
    	
		// Saved as "date,shares,cost,fee"; loadSavedState reads the parts back by position.
		String strOriginal = originalDateButton.getText().toString() + "," + originalShares.getText().toString() + ","
                + originalCostPerShare.getText().toString() + "," + originalFee.getText().toString();
		
		// Each row is saved as "date:shares:cost", and rows are joined with commas, the format
		// addSharesRow parses.
		int childCount = sharesLayout.getChildCount();
		String newShares = "";
		for (int i = 0; i < childCount; i++)
		{
			LinearLayout childView = (LinearLayout) sharesLayout.getChildAt(i);
			int childCount2 = childView.getChildCount();
			String newShares2 = "";
			for (int i2 = 0; i2 < childCount2; i2++)
			{
				View v = childView.getChildAt(i2);
				// Matching the exact class name picks out the date button and the two text fields
				// and skips the ImageButton delete button.
				if ("android.widget.Button".equalsIgnoreCase(v.getClass().getName()))
				{
					Button sharesDateButton = (Button) v;
					newShares2 = QuoteUtils.normalizeValue(sharesDateButton.getText().toString());
					dates.add(newShares2);
				}
				if ("android.widget.EditText".equalsIgnoreCase(v.getClass().getName()))
				{
					EditText sharesEditText = (EditText) v;
					String sharesText = sharesEditText.getText().toString();
					// A row counts only when both the share count (child 1) and the cost (child 2)
					// are filled. Checking child 2 while at child 1 stops a half-filled row from
					// adding its count, and clearing the text means the row saves no entry of its
					// own.
					if ("".equals(sharesText) || (i2 == 1 && "".equals(((EditText) childView.getChildAt(2)).getText().toString())))
					{
						newShares2 = "";
						break;
					}
					newShares2 += ":" + QuoteUtils.normalizeValue(sharesText);
					if (i2 == 1)
					{
						// Insert in array
						strShares = QuoteUtils.addNumericStrings(sharesText, strShares);
						shareCounts.add(QuoteUtils.normalizeValue(sharesText));
					}
					if (i2 == 2)
					{
						// Insert in array
						strAverageCost = QuoteUtils.addNumericStrings(sharesText, strAverageCost);
						shareCosts.add(QuoteUtils.normalizeValue(sharesText));
					}
				}
			}

			// Puts this row after the earlier ones with a comma; the first row needs no separator.
			if (!"".equals(newShares)) newShares2 = newShares + "," + newShares2;
			newShares = newShares2;
		}
		
		// Dividend rows are saved as "date:amount", and feeOfDividends adds up the filled amounts.
		// averageCost later subtracts that total from the cost.
		String dividends = "";
		String feeOfDividends = "";
		childCount = dividendLayout.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			LinearLayout childView = (LinearLayout) dividendLayout.getChildAt(i);
			int childCount2 = childView.getChildCount();
			String newDividends2 = "";
			for (int i2 = 0; i2 < childCount2; i2++)
			{
				View v = childView.getChildAt(i2);
				if ("android.widget.Button".equalsIgnoreCase(v.getClass().getName()))
				{
					Button dateButton = (Button) v;
					newDividends2 = QuoteUtils.normalizeValue(dateButton.getText().toString());
				}
				if ("android.widget.EditText".equalsIgnoreCase(v.getClass().getName()))
				{
					EditText dividendEditText = (EditText) v;
					String dividendText = dividendEditText.getText().toString();
					if ("".equals(dividendText))
					{
						newDividends2 = "";
						break;
					}
					newDividends2 += ":" + QuoteUtils.normalizeValue(dividendText);
					// Add
					feeOfDividends = QuoteUtils.addNumericStrings(dividendText, feeOfDividends);
				}
			}

			if (!"".equals(dividends)) newDividends2 = dividends + "," + newDividends2;
			dividends = newDividends2;
		}
		
		// Process sold shares
		childCount = soldSharesLayout.getChildCount();
		String newSoldShares = "";
		// Sold rows are saved as "date:shares:price". Each sold count is subtracted from strShares
		// and passed to deductSoldShares in row order.
		for (int i = 0; i < childCount; i++)
		{
			LinearLayout childView = (LinearLayout) soldSharesLayout.getChildAt(i);
			int childCount2 = childView.getChildCount();
			String newSoldShares2 = "";
			for (int i2 = 0; i2 < childCount2; i2++)
			{
				View v = childView.getChildAt(i2);
				if ("android.widget.Button".equalsIgnoreCase(v.getClass().getName()))
				{
					Button sharesDateButton = (Button) v;
					newSoldShares2 = QuoteUtils.normalizeValue(sharesDateButton.getText().toString());
				}
				if ("android.widget.EditText".equalsIgnoreCase(v.getClass().getName()))
				{
					EditText sharesEditText = (EditText) v;
					String sharesText = sharesEditText.getText().toString();
					if ("".equals(sharesText))
					{
						newSoldShares2 = "";
						break;
					}
					newSoldShares2 += ":" + QuoteUtils.normalizeValue(sharesText);
					if (i2 == 1)
					{
						// Insert in array
						strShares = QuoteUtils.addNumericStrings("-" + sharesText, strShares);
						if (sharesText != null && !"".equals(sharesText))
							deductSoldShares(sharesText);
					}
					if (i2 == 2)
					{
						strAverageCost = QuoteUtils.multiplyRounded(strShares, strCost);
					}
				}
			}

			if (!"".equals(newSoldShares)) newSoldShares2 = newSoldShares + "," + newSoldShares2;
			newSoldShares = newSoldShares2;
		}
		
		String note = noteInput.getText().toString();
		
		// Same key prefix and preference file that loadSavedState reads.
		String strPreference = "dividend-" + stockTitle + "-" + stockSymbol + "-";
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(strPreference + "original", strOriginal);
		editor.putString(strPreference + "shares-cost", newShares);
		editor.putString(strPreference + "dividend", dividends);
		editor.putString(strPreference + "shares-sold", newSoldShares);
		// An empty note removes the key instead of storing an empty string, so loadSavedState gets
		// null and shows an empty note.
		if (note != null && !"".equals(note))
			editor.putString(strPreference + "note", note);
		else
			editor.remove(strPreference + "note");
		
		strAverageCost = QuoteUtils.addNumericStrings("-" + feeOfDividends, strAverageCost);		
		DecimalFormat df = new DecimalFormat("#0.000");
        // The returned cost per share comes from averageCost with the dividend total as the fee,
        // formatted to three decimals. Example: lots reduced to 3 shares costing 24, with
        // dividends of 3, give (24 - 3) / 3 = "7.000".
        strAverageCost = df.format(averageCost(feeOfDividends));

		// commit writes synchronously before finish, so the saved rows are in place when this
		// screen is opened again.
		editor.commit();
		
		// The caller receives the running share total, the average cost, the original fee text and
		// the unchanged index.
		Intent result = new Intent(this, AddShares.class);
		Bundle resultBundle = new Bundle();
		resultBundle.putString("shares", strShares);
		resultBundle.putString("costPerShare", strAverageCost);
		resultBundle.putString("fee", strFee);
		resultBundle.putString("index", shareIndex);
		result.putExtras(resultBundle);
		setResult(RESULT_OK, result);
		finish();
    }
    
    /**
     * Only the selected button id is kept; row contents are rebuilt from preferences in onCreate,
     * not from this bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putString("selectedButtonId", selectedButtonId);
    }
    
    /**
     * Creates the date picker once, for id 1, with the values dateClickListener set; any other id
     * yields null.
     */
    @Override  
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	switch(id)
    	{
    		case 1:
            dialog = new DatePickerDialog(
                                this,
                                dateSetListener,
                                dateYear, dateMonth, dateDay);
    		break;
    	}
    	return dialog;
    }
    
    /**
     * A managed dialog is reused after its first show, so the date is pushed in here, and each
     * reopening starts at the values set by the last click.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	switch(id)
    	{
    		case 1:
    			((DatePickerDialog) dialog).updateDate(dateYear, dateMonth, dateDay); 
    			
    			break;
    		default:
    			break;
    	}  
    }
    
	/**
	 * Adds a single OK item with id 0; the value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps
	 * the item in the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuItem mitem = menu.add(0, 0, 0, R.string.OK).setIcon(
				R.drawable.ic_action_accept);
		mitem.setShowAsAction(2);
		return true;
	}
	
	/**
	 * Id 0 is the OK item added above and saves the same way the bottom OK button does. The home
	 * action behaves as back, which finishes without this activity setting a result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				saveAndReturn();
				return true;

			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
