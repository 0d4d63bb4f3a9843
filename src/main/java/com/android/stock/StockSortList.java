/*
 * Lets the user reorder or alphabetize one portfolio's stock symbols, with an action-bar dropdown
 * to switch portfolios. Titles and each portfolio's symbols are comma-separated strings in the
 * MY_PORTFOLIO_TITLES preferences, with the symbols stored under the title plus _symbols. Each
 * dropdown selection reloads the list through setupRecyclerView. The sort menu item writes the
 * sorted list back to the same key.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.stock.ItemTouch.DragStartListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class StockSortList extends AppCompatActivity implements DragStartListener {
	private WatchlistAdapter adapter;
	private ArrayList<String> symbols;
	private Context context = this;
	private ItemTouchHelper itemTouchHelper;
	private String portfolioTitle;
	private ArrayList<String> portfolioTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle("Sort Stocks");

		SharedPreferences portfolios = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String defaultTitles = "My Portfolio";
		String portfolioTitleString = portfolios.getString("MY_PORTFOLIO_TITLES_KEY", defaultTitles);
		
		String[] tempTitles = portfolioTitleString.split(",");
		portfolioTitles = new ArrayList<String>(Arrays.asList(tempTitles));
		
		// The intent's title picks the initial dropdown entry. indexOf gives -1 when that title is
		// not among the stored titles.
		portfolioTitle = getIntent().getStringExtra("title");
		
		int dropdownPosition = portfolioTitles.indexOf(portfolioTitle);

		ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_actionbar_item, portfolioTitles);
		dropdownAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		ActionBar.OnNavigationListener dropdownListener = new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				// Switching portfolio changes the preference key used by setupRecyclerView and by
				// the sort action, then reloads the list.
				portfolioTitle = portfolioTitles.get(position);
				
				setupRecyclerView();
				return true;
			}
		};
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		getSupportActionBar().setListNavigationCallbacks(dropdownAdapter, dropdownListener);
		
		getSupportActionBar().setSelectedNavigationItem(dropdownPosition);

		setupRecyclerView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.currency_edit_menu, menu);
    	
		return true;
	}

	/**
	 * A back key press returns RESULT_OK with an empty intent and closes the screen. False is
	 * returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.sort:
    		// Sorts, ignoring case, the same list handed to the adapter. It then saves the list
    		// under this portfolio's key with a synchronous commit and asks the adapter to redraw.
    		Collections.sort(symbols, String.CASE_INSENSITIVE_ORDER);

    		String symbolString = QuoteUtils.joinList(symbols, ",");
    		
    		//save info in preferences
    		SharedPreferences portfolios = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
    		SharedPreferences.Editor prefsEditor = portfolios.edit();
    		prefsEditor.putString(portfolioTitle+"_symbols", symbolString);

    		// Commit the edits
    		prefsEditor.commit();
    		
    		if(adapter != null) {
               adapter.notifyDataSetChanged();
    		}
    		return true;
    	case android.R.id.home:
    		// Up navigation is sent as a back key-down event, so it follows the same
    		// result-and-finish path.
    		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Reloads the current portfolio's symbols, or a fixed default list when none are stored. It
     * replaces the content view with a new RecyclerView, adapter and item-touch helper each time.
     */
    private void setupRecyclerView() {
        SharedPreferences portfolios = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
	    
		String defaultSymbols = "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM";
		
		String symbolsString = portfolios.getString(portfolioTitle+"_symbols", defaultSymbols);
		
		String[] dow = symbolsString.split(",");
		
		symbols  = new ArrayList<String>(Arrays.asList(dow));
		adapter = new WatchlistAdapter(this,this, symbols,portfolioTitle);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemTouch.ItemTouchCallback callback = new ItemTouch.ItemTouchCallback(adapter,false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        setContentView(recyclerView);
    }

}
