/*
 * Lets the user reorder portfolios by drag and open them in QuoteEdit for editing or adding.
 * loadPortfolios reads the comma-separated titles from preferences, builds a RecyclerView with an
 * ItemTouchHelper and makes it the whole screen; each successful edit reloads it. Extras from each
 * successful edit pile up in result, which the back key returns to the caller.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public class ManagePortfolioNew extends AppCompatActivity implements ItemTouch.DragStartListener {
	private String portfolioTitles;
    private ArrayList<String> portfolioList;
    private Context context = this;
    private ItemTouchHelper touchHelper;
    /**
     * Reused across edits: putExtras merges each returned bundle, so a later title overwrites an
     * earlier one.
     */
    private Intent result = new Intent();

    /**
     * Request code 0 comes from the Add action and the rows. On RESULT_OK the list is rebuilt from
     * preferences, and the title QuoteEdit returns is kept for this screen's own result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    loadPortfolios();
                    result.putExtras(data);
                    break;
            }
        }
    }

   @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder)
   {
        // touchHelper exists only after loadPortfolios, which onCreate runs before any row can
        // start a drag.
        touchHelper.startDrag(viewHolder);
    }

    private void loadPortfolios()
    {
        // get the info from preferences
        SharedPreferences sharedPref = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        portfolioTitles = sharedPref.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
        // A stored "A,B" gives two rows; an empty stored string still gives one empty row, because
        // split returns a single element for it.
        String titles[] = portfolioTitles.split(",");
        portfolioList = new ArrayList<>(Arrays.asList(titles));
        QuoteListAdapter listAdapter = new QuoteListAdapter(this, this, portfolioList);

        RecyclerView rv = new RecyclerView(this);
        rv.setHasFixedSize(true);
        rv.setAdapter(listAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        ItemTouch.ItemTouchCallback callback = new ItemTouch.ItemTouchCallback(listAdapter, false);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        touchHelper = mItemTouchHelper;
        mItemTouchHelper.attachToRecyclerView(rv);
        // Replacing the content view drops the previous list, so each reload builds a new adapter
        // and a new touch helper.
        setContentView(rv);
    }

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // for back arrow
		setTitle("Edit Portfolio");

        loadPortfolios();
	}

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back always reports RESULT_OK, so the caller reloads and shows the portfolio last
            // added, renamed or left after a delete. Returning false leaves other keys unhandled.
            setResult(Activity.RESULT_OK, result);
            finish();
        }
        return false;
    }

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuItem mi = menu.add(0, 1, 0, "Add");
		mi.setIcon(R.drawable.ic_action_new);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId()) {
            case android.R.id.home:{
                // Sends a synthetic back key so the up arrow goes through onKeyDown and returns
                // the same result.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return true;
            }
            case 1:{
                Intent add = new Intent(context, QuoteEdit.class);
                Bundle b = new Bundle();
                // Add sends an empty title, where a row would send an existing one; request code 0
                // routes the answer to onActivityResult.
                b.putString("title", "");
                add.putExtras(b);
                startActivityForResult(add, 0);
                return true;
            }
        }
        return false;
	}
}
