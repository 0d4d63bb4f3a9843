/*
 * Lets the user keep an ordered list of currency pairs, stored as one comma-separated string under
 * CURRENCY_PAIRS in the MY_PORTFOLIO_TITLES preferences. setupUi rebuilds the whole screen from
 * that string each time it runs. Two spinners and an add button append a FROM/TO pair, and a
 * RecyclerView shows the list, with drags routed through onStartDrag to the ItemTouchHelper. The
 * menu can delete the key to fall back to the default pairs, or open a checklist of the defaults
 * whose selection replaces the stored string. Leaving by back or by the home arrow reports
 * RESULT_OK to the caller.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.android.stock.ItemTouch.DragStartListener;
import com.android.stock.ItemTouch.ItemTouchCallback;

public class ForexCurrencyPairEdit extends AppCompatActivity implements DragStartListener {
	private Context context = this;
	/**
	 * Working copy loaded by setupUi; the same list object is handed to PairAdapter and changed by
	 * the add button, and onClick casts it to ArrayList, so it must stay one.
	 */
	private List<String> currencyPairs;
	private String[] defaultPairs = ForexPositionSizeCalculator.defaultPairs;
	/**
	 * A new helper is created on every setupUi call, and onStartDrag uses whichever one is
	 * attached to the current RecyclerView.
	 */
	private ItemTouchHelper itemTouchHelper;
	/**
	 * Set by buildPairList and read by the dialog's OK handler to find which default rows are
	 * checked.
	 */
	private ListView pairListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.applyWindowTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("Edit Currency Pairs");
		setupUi();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Default").setIcon(R.drawable.ic_clear_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 1, "Select").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always ends with RESULT_OK, even when nothing changed, so the calling screen treats
		// every exit as an edit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		return false;	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case 0:
				SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				SharedPreferences.Editor editor = preferences.edit();
		        // Removing the key, rather than storing the defaults, makes every later read fall
		        // back to the joined default pairs.
		        editor.remove("CURRENCY_PAIRS");
		        editor.commit();
		        setupUi();
				return true;
		    case 1:
		    	showPairDialog();
		        return true;
		    case android.R.id.home:
		        // The home arrow becomes a back key event so it takes the same RESULT_OK exit path
		        // in onKeyDown.
		        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		        return true;
		    default:
		        return false;
		}		
	}
	
	private void setupUi() {
		// Setting the content view again discards the old spinners and list, so the menu and the
		// dialog can refresh the screen just by calling this method.
		setContentView(R.layout.forex_currency_pair_edit);
		
		final SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String tempstr = preferences.getString("CURRENCY_PAIRS", QuoteUtils.joinTrimmed(ForexPositionSizeCalculator.defaultPairs, ","));
		// getString returns the joined defaults when the key is absent, so this branch only covers
		// a null result.
		if(tempstr == null){
			currencyPairs = new ArrayList<String>(Arrays.asList(defaultPairs));
		}else{
			String[] tempArray = tempstr.split(",");
			currencyPairs = new ArrayList<String>(Arrays.asList(tempArray));
		}
		final String[] displayNames = new String[StockConstants.currencyNames.length];
		for(int i=0; i<StockConstants.currencyNames.length; i++){
			String temp = StockConstants.currencyNames[i];
			// Keeps the text after the first colon, so "XXX:YYY" gives "YYY"; an entry without a
			// colon is used whole, because indexOf returns -1 and substring(0) is the full string.
			displayNames[i] = temp.substring(temp.indexOf(":")+1);
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, displayNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner fromSpinner = (Spinner) findViewById(R.id.fromCurrencySpinner);
		fromSpinner.setAdapter(adapter);
		final Spinner toSpinner = (Spinner) findViewById(R.id.toCurrencySpinner);
		toSpinner.setAdapter(adapter);
		// Starting the second spinner on the next entry keeps the first pair from joining a
		// currency with itself.
		toSpinner.setSelection(1);
		final Button addButton = (Button) findViewById(R.id.add);
		
	    final PairAdapter pairAdapter = new PairAdapter(this, this, currencyPairs);
		  
	    final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
	    recyclerView.setHasFixedSize(true);
	    recyclerView.setAdapter(pairAdapter);
	    recyclerView.setLayoutManager(new LinearLayoutManager(this));
  
	    recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
	  
	    ItemTouchCallback callback = new ItemTouchCallback(pairAdapter, false);
	    itemTouchHelper = new ItemTouchHelper(callback);
	    itemTouchHelper.attachToRecyclerView(recyclerView);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Builds the pair from the two display names, so with entries A and B selected the
				// list gets "A/B".
				String pair = displayNames[fromSpinner.getSelectedItemPosition()] + "/"
							+ displayNames[toSpinner.getSelectedItemPosition()];

				// A pair already in the list is not added again, but the list is still saved and
				// redrawn.
				if(currencyPairs.indexOf(pair) == -1){
					currencyPairs.add(pair);
				}
				// The whole list overwrites the stored string in whatever order it currently has.
				String joinedString = QuoteUtils.joinList((ArrayList<String>) currencyPairs, ",");
				SharedPreferences.Editor editor = preferences.edit();
		        editor.putString("CURRENCY_PAIRS", joinedString);
		        editor.commit();
		        pairAdapter.notifyDataSetChanged();
				// Scrolls to the last row, where a newly added pair lands.
				recyclerView.scrollToPosition(currencyPairs.size() - 1);
			}
		});
	}
	
	private void showPairDialog(){
		final AlertDialog.Builder adb = new AlertDialog.Builder(context)
			.setTitle("Please check the currencyPairs:")
	        .setView(buildPairList())
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
	    	        	StringBuffer buffer = new StringBuffer("");
	    	        	// Walks the defaults by index because the checklist rows were built from
	    	        	// defaultPairs in the same order, so positions map one to one.
	    	        	for(int i=0; i<defaultPairs.length; i++){
	    	        		if(pairListView.getCheckedItemPositions().get(i)){
	        	        		// A comma goes only before entries after the first, giving
	        	        		// "EUR/USD,GBP/USD" for two checked rows; with nothing checked an
	        	        		// empty string is stored.
	        	        		buffer.append(buffer.toString().equals("") ? defaultPairs[i].trim() : "," + defaultPairs[i].trim());
	    	        		}
	    	        	}
	    	        	SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
	    	        	SharedPreferences.Editor editor = preferences.edit();
	    	        	editor.putString("CURRENCY_PAIRS", buffer.toString());
	    	        	editor.commit();
	    	        	// Rebuilds the screen so the list shows the new selection.
	    	        	ForexCurrencyPairEdit.this.setupUi();
	    	        }
	        	})
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        	   	public void onClick(DialogInterface dialog, int whichButton) {	        		
	        	   	 }
	        	});
		
		adb.create().show();
		
	}
	
	private LinearLayout buildPairList(){
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pairListView = new ListView(this);
		pairListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, defaultPairs));
		pairListView.setItemsCanFocus(false);
		pairListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		final SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String tempstr = preferences.getString("CURRENCY_PAIRS", QuoteUtils.joinTrimmed(ForexPositionSizeCalculator.defaultPairs, ","));
		String[] tempArray = tempstr.split(",");
		// An empty stored string checks every default instead of none.
		if ("".equals(tempstr)){
			tempArray = defaultPairs;
		}
		for(int i=0; tempArray!=null && i<tempArray.length; i++){
			for(int j=0; j<defaultPairs.length; j++){
				// Matching is by substring: a default row is checked when it contains a stored
				// entry. Stored pairs that are not among the defaults check nothing, and pressing
				// OK then drops them, since only checked defaults are written.
				if(defaultPairs[j].indexOf(tempArray[i]) > -1){
					pairListView.setItemChecked(j, true);
				}
			}
		}
		layout.addView(pairListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
		return layout;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Receives drag starts from the list rows, because this activity is passed to PairAdapter
		// as the listener, and hands them to the current ItemTouchHelper.
		itemTouchHelper.startDrag(viewHolder);
	}
}
