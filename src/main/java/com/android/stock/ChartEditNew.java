/*
 * Lets the user pick chart options, turns them into a query string of chart codes, saves both the
 * chosen labels and that string in the MY_PORTFOLIO_TITLES preferences, and opens ChartTab with
 * it. Each option list is a static array of "label:code" strings, and the spinners show only the
 * labels. When the screen opens, the saved labels are matched back to spinner positions. Lower
 * indicators are picked through a multi-choice dialog that writes a comma-joined label list into a
 * TextView. The OK handler later splits that list and maps it to the lf, lf2 and lf3 codes, while
 * Cancel finishes with RESULT_CANCELED.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartEditNew extends AppCompatActivity {
	
	/**
	 * Each entry is "label:code"; the label is shown in the spinner and the code follows the
	 * colon. Only the position of the chosen period is saved, as default_tab, so reordering this
	 * array changes which period an existing saved index selects.
	 */
	private String[] periods = new String[] { "1 Day:1d", "5 Days:5d", "1 Months:1m", "3 Months:3m",
			"6 Months:6m", "Year to Date:ytd", "1 Year:1y", "2 Year:2y", "5 Year:5y", "Maximum:my"};
	/**
	 * OK looks up the selected label to get the code sent as type, e.g. "Candlestick" gives
	 * &type=4.
	 */
	public static String[] chartTypes  =  new String[]{"HLC:1", "OHLC:2", "Candlestick:4", "Mountain:8", 
		"Bar Charts:16", "Dot:32", "Line:64", "Logarithmic:128"};
	public static String[] movingAverageTypes  =  new String[]{"None:0", "SMA:1", "SMA (2-line):3", "SMA (3-line):4", 
		"EMA:2", "EMA (2-line):5", "EMA (3-line):6"};
	public static String[] upperIndicators  =  new String[]{"None:0", "MA Envelopes:4", "Bollinger Bands:8", 
		"Parabolic SAR:16", "Volume by Price:32"};
	public static String[] lowerIndicators  =  new String[]{"Volume:1", "RSI:2", "MACD:4", "OBV:8", 
		"Fast Stochastic:16", "Slow Stochastic:32", "ROC:128", "Williams %R:256", "Money Flow:512", "DMI:1024"};
	/**
	 * Unlike the other lists, the codes here are index names rather than numbers; "None:0" sends
	 * compidx=0.
	 */
	public static String[] compareIndices  =  new String[]{"None:0", "SP500:SP500", "DJIA:DJIA", "NASDAQ:NASDAQ", 
		"Russell 2000:RUT", "Technology:XCI"};
	/**
	 * The code goes into the style parameter; ChartFragment falls back to 340, the Blue/White
	 * code, when the saved settings lack a style.
	 */
	public static String[] backgrounds  =  new String[]{"Yellow:320", "Black Grids:330", "Blue/White:340", "Black:350", 
		"Graph Paper:370", "Blue:380"};
	/**
	 * Held so the OK handler's inner class can reach the activity through contextOf when it builds
	 * the Intent.
	 */
	private Context context = this;

	/**
	 * tv's current text is both the input that pre-checks items and the output written on OK, so
	 * its format must stay "label,label" with no spaces around the commas.
	 */
	private void showSelectionDialog(final String[] options, final TextView tv){
		AlertDialog.Builder builder;
		// One flag per option, shared by the item listener and the OK handler; Cancel discards the
		// flags because only OK writes tv.
		final boolean[] checkedOptions = new boolean[options.length];
		final String selection = tv.getText().toString();

		// Pre-checks each option whose label exactly matches a part of the current text; parts
		// that match nothing get -1 from indexOf and are skipped.
		if (selection != null && !"".equals(selection)){
			List<String> lOptions = new ArrayList<String>(Arrays.asList(options));
			String[] currentSelection = selection.split(",");
			for(int i=0;i<currentSelection.length;i++){
				int pos = lOptions.indexOf(currentSelection[i]);
				if (pos<checkedOptions.length && pos!=-1)  checkedOptions[pos] = true;
			}
		}

		builder = new AlertDialog.Builder(this);
		builder.setTitle("Select up to 3 indicators")
		.setMultiChoiceItems(options, checkedOptions, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Only the local flags change while the dialog is open; tv is left untouched until
				// OK.
				checkedOptions[which] = isChecked;
			}})
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	String newSelection="";
	            	int selectionCount=0;
	            	// Walks the options in list order and keeps the first three checked ones, so
	            	// checking OBV, MACD, RSI and Volume in any click order yields
	            	// "Volume,RSI,MACD".
	            	for(int i=0;i<checkedOptions.length;i++){
	            		if (checkedOptions[i]){
		        			if (++selectionCount>3) break;
							if ("".equals(newSelection)) { 
								newSelection = options[i];
							} else {
								newSelection = newSelection + "," + options[i];
							}
	            		}
	        		}
	            	// When nothing is checked an empty string is written, which leaves the field
	            	// blank just as Clear all does.
	            	tv.setText(newSelection);
	            }
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	            }
			})
			.setNeutralButton(R.string.clear_all, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                    // Clears tv without consulting the checked flags.
	                    if (options.length>0) tv.setText(null);
	            }
			})
			.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(3);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.chart_edit_new);
		
		// All chart settings live in this preferences file, which ChartFragment also reads for
		// CHART_SETTINGS.
		SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

		Spinner spinner = (Spinner) findViewById(R.id.dateSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(periods, ":"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Restores the saved period index; with nothing saved it selects index 4, "6 Months".
		spinner.setSelection(preferences.getInt("default_tab", 4)); 

		spinner = (Spinner) findViewById(R.id.chartTypeSpinner);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(chartTypes, ":"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The remaining spinners are restored by label: the saved label is searched among the
		// display labels to find its position.
		String defaultChartType = preferences.getString("chartType", "OHLC");
		if (!"".equals(defaultChartType)) {
			int position = Arrays.asList(QuoteUtils.firstPartOfEach(chartTypes, ":")).indexOf(defaultChartType);
			spinner.setSelection(position);
		}
		final Spinner chartTypeSpinner = spinner;

		spinner = (Spinner) findViewById(R.id.backgroundSpinner);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(backgrounds, ":"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		String defaultBackground = preferences.getString("chartBackground", "Blue/White");
		if (!"".equals(defaultBackground)) {
			int position = Arrays.asList(QuoteUtils.firstPartOfEach(backgrounds, ":")).indexOf(defaultBackground);
			spinner.setSelection(position);
		}
		final Spinner backgroundSpinner = spinner;
		
		spinner = (Spinner) findViewById(R.id.movingAverageSpinner);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(movingAverageTypes, ":"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// An empty default means no saved choice, so the spinner keeps its first entry, "None".
		String defaultMovingAverage = preferences.getString("movingAverage", "");
		if (!"".equals(defaultMovingAverage)) {
			int position = Arrays.asList(QuoteUtils.firstPartOfEach(movingAverageTypes, ":")).indexOf(defaultMovingAverage);
			spinner.setSelection(position);
		}
		final Spinner movingAverageSpinner = spinner;
		
		EditText maValueET = (EditText) findViewById(R.id.movingAverageValue);
		maValueET.setText(preferences.getString("movingAverageValue", ""));
		final EditText movingAverageInput = maValueET;

		spinner = (Spinner) findViewById(R.id.upperIndicatorSpinner);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(upperIndicators, ":"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		String defaultUpperIndicator = preferences.getString("upperIndicator", "");
		if (!"".equals(defaultUpperIndicator)) {
			int position = Arrays.asList(QuoteUtils.firstPartOfEach(upperIndicators, ":")).indexOf(defaultUpperIndicator);
			spinner.setSelection(position);
		}
		final Spinner upperIndicatorSpinner = spinner;

		// A tappable TextView is used here instead of a spinner because several indicators may be
		// chosen; its text is the saved comma-joined label list.
		final TextView tv = (TextView) findViewById(R.id.lowerIndicator);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					showSelectionDialog(QuoteUtils.firstPartOfEach(lowerIndicators, ":"), tv);
			}
		});
		String defaultLowerIndicator = preferences.getString("lowerIndicator", "");
		tv.setText(defaultLowerIndicator);
		final TextView lowerIndicatorView = tv;
		
		spinner = (Spinner) findViewById(R.id.compareToIndexSpinner);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(compareIndices, ":"));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		String defaultCompareIndex = preferences.getString("compareToIndex", "");
		if (!"".equals(defaultCompareIndex)) {
			int position = Arrays.asList(QuoteUtils.firstPartOfEach(compareIndices, ":")).indexOf(defaultCompareIndex);
			spinner.setSelection(position);
		}
		final Spinner compareIndexSpinner = spinner;
		
		EditText compareET = (EditText) findViewById(R.id.compareToSymbol);
		compareET.setText(preferences.getString("compareToSymbol", ""));
		final EditText compareSymbolInput = compareET;

		Button button = (Button) findViewById(R.id.btOk);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Map the chosen lower indicators to their chart codes
				String[] selectedLowerIndicators = lowerIndicatorView.getText().toString().split(",");
				// Code 1 is the Volume code and is kept when the first label has no mapping.
				// Example: "Volume,RSI" splits into two parts, giving lf=1 and lf2=2, and because
				// there is no third part, lf3=0.
				String firstIndicator = "1";
				if (selectedLowerIndicators.length>0) {
					String mapped = (String) QuoteUtils.splitToMap(lowerIndicators, ":").get(selectedLowerIndicators[0]);
					if (mapped!=null) firstIndicator = mapped;
				}
				String lf1 = "0";
				String lf2;
				String lf3;
				if (selectedLowerIndicators.length>1) {
					lf2 = (String) QuoteUtils.splitToMap(lowerIndicators, ":").get(selectedLowerIndicators[1]);
					if (lf2==null) firstIndicator = "0";
				} else {
					lf2 = "0";
				}
				if (selectedLowerIndicators.length>2) {
					lf3 = (String) QuoteUtils.splitToMap(lowerIndicators, ":").get(selectedLowerIndicators[2]);
					if (lf3!=null) lf1 = firstIndicator;
				} else {
					lf3 = "0";
					lf1 = firstIndicator;
				}
				
				// An empty moving-average period is sent as 50, but the raw empty text is what
				// gets saved, so the field reopens blank.
				String maValue = movingAverageInput.getText().toString();
				if ("".equals(maValue)) maValue = "50";
				
				// Each spinner's selected label is mapped back to its code, e.g. the defaults
				// "None", "OHLC" and "Blue/White" give &ma=0, &type=2 and &style=340. The
				// free-text comparison symbol is URI-encoded because it goes into the query string
				// as typed.
				String urlParams = "&ma=" + (String) QuoteUtils.splitToMap(movingAverageTypes, ":").get((String)(movingAverageSpinner.getSelectedItem())) + 
								   "&maval=" + maValue +
								   "&type=" +	(String) QuoteUtils.splitToMap(chartTypes, ":").get((String)(chartTypeSpinner.getSelectedItem())) + 
								   "&style=" + (String) QuoteUtils.splitToMap(backgrounds, ":").get((String)(backgroundSpinner.getSelectedItem())) + 
							       "&uf=" + (String) QuoteUtils.splitToMap(upperIndicators, ":").get((String)(upperIndicatorSpinner.getSelectedItem())) + 
							       "&lf=" + lf1 + 
							       "&lf2="  + lf2 + 
							       "&lf3=" + lf3 + 
							       "&compidx=" +	(String) QuoteUtils.splitToMap(compareIndices, ":").get((String)(compareIndexSpinner.getSelectedItem())) + 
								   "&comp=" + Uri.encode(compareSymbolInput.getText().toString());	
				SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				SharedPreferences.Editor editor = preferences.edit();
				// Labels and the period index are saved, not codes, so onCreate can reselect them;
				// the period is saved only here and is not part of urlParams.
				editor.putInt("default_tab", ((Spinner)findViewById(R.id.dateSpinner)).getSelectedItemPosition());
				editor.putString("chartType", (String)((Spinner)findViewById(R.id.chartTypeSpinner)).getSelectedItem());
				editor.putString("chartBackground", (String)((Spinner)findViewById(R.id.backgroundSpinner)).getSelectedItem());
				editor.putString("movingAverage", (String)((Spinner)findViewById(R.id.movingAverageSpinner)).getSelectedItem());
				editor.putString("movingAverageValue", ((EditText)findViewById(R.id.movingAverageValue)).getText().toString());
				editor.putString("upperIndicator", (String)((Spinner)findViewById(R.id.upperIndicatorSpinner)).getSelectedItem());
				editor.putString("lowerIndicator", ((TextView)findViewById(R.id.lowerIndicator)).getText().toString());
				editor.putString("compareToIndex", (String)((Spinner)findViewById(R.id.compareToIndexSpinner)).getSelectedItem());
				editor.putString("compareToSymbol", ((EditText)findViewById(R.id.compareToSymbol)).getText().toString());
				
				// The assembled query string is saved for ChartFragment, which appends it to each
				// chart URL it builds.
				editor.putString("CHART_SETTINGS", (String)urlParams);
				// commit writes synchronously, so the settings are stored before the next screen
				// starts.
				editor.commit();
				                                                                          
				// Forwards the new settings plus the symbol, range, fund flag and symbol list this
				// screen was opened with.
				Intent intent = new Intent(contextOf(ChartEditNew.this), ChartTab.class);
				Bundle bundle = new Bundle();
				bundle.putString("urlParam", urlParams);
				bundle.putString("fund", getIntent().getStringExtra("isFund"));		
				bundle.putString("symbol", getIntent().getStringExtra("symbol"));
				bundle.putString("range", getIntent().getStringExtra("range"));
				bundle.putStringArray("symbolsArr", getIntent().getStringArrayExtra("symbolsArr"));
				intent.putExtras(bundle);
				// If a ChartTab is already running, CLEAR_TOP brings it forward and closes the
				// activities above it, including this one, instead of stacking another chart
				// screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ChartEditNew.this.startActivity(intent);
			}

		});

		button = (Button) findViewById(R.id.btCancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty result Intent reports that nothing changed; no preferences are written
				// on this path.
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}

		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The toolbar's up button behaves like Back.
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Static accessor used from the OK listener; it returns the activity itself, as stored in
	 * context.
	 */
	static Context contextOf(ChartEditNew a) {
		return a.context;
	}

}
