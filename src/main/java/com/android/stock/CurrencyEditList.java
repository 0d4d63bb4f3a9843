/*
 * Edits the same stored currency-pair list as a reorderable RecyclerView. PortfolioSortAdapter2
 * shows the rows, and an ItemTouchHelper carries out drags when the adapter calls onStartDrag.
 * Pairs are read with hyphens removed, so they are shown and later written as "EURUSD=X". Adding a
 * pair from the spinners, or sorting from the menu, saves the whole list to preferences at once.
 * Home and the back key both return to CurrencyTabs.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StockDatabase;
import com.android.stock.ItemTouch.DragStartListener;
import com.android.stock.ItemTouch.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CurrencyEditList  extends AppCompatActivity implements DragStartListener{
    private Context context = this;
    private Spinner baseSpinner;
    private Spinner toSpinner;
    private ItemTouchHelper itemTouchHelper;
    private PortfolioSortAdapter2 recyclerAdapter;
    private ListView listView;
    /**
     * The same list object is handed to the adapter, so adds and sorts made here appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<String> currencies;
    private StockDatabase quoteAdapter;

    private String currencyPairs;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    private void setupList() {

        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        currencyPairs = prefs.getString("CURRENCY", "EUR-USD=X,USD-JPY=X,GBP-USD=X,CAD-USD=X,USD-HKD=X,USD-CNY=X,AUD-USD=X,USD-CHF=X,USD-MXN=X");
        if ("".equals(currencyPairs))
            currencyPairs = "EUR-USD=X,USD-JPY=X,GBP-USD=X,CAD-USD=X,USD-HKD=X,USD-CNY=X,AUD-USD=X,USD-CHF=X,USD-MXN=X";
        // Removes hyphens, so "EUR-USD=X" becomes "EURUSD=X". The stored string keeps its hyphens
        // until the next add or sort writes the list.
        currencyPairs = currencyPairs.replaceAll("-", "");
        String[] arr = currencyPairs.split(",");
        currencies = new ArrayList<>(Arrays.asList(arr));

        listView = findViewById(android.R.id.list);
        baseSpinner = findViewById(R.id.baseCurrencySpinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, StockConstants.currencyNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baseSpinner.setAdapter(dataAdapter);
        baseSpinner.setSelection(0);
        toSpinner = findViewById(R.id.toCurrencySpinner);
        toSpinner.setAdapter(dataAdapter);
        toSpinner.setSelection(1);
        ImageButton addBtn = findViewById(R.id.addQuoteButton);
        recyclerAdapter = new PortfolioSortAdapter2(this, this, currencies, quoteAdapter);
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The helper is attached to the recycler view so that drag requests passed to onStartDrag
        // act on it.
        ItemTouchCallback callback = new ItemTouchCallback(recyclerAdapter, false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        addBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Item ids equal positions. With "A:EUR" as base and "B:USD" as target the new
                // entry is "EURUSD=X", with no hyphen, matching the list's format. Nothing
                // prevents adding the same pair twice.
                int baseIndex = (int) baseSpinner.getSelectedItemId();
                int toIndex = (int) toSpinner.getSelectedItemId();
                String symbol = StockConstants.currencyNames[baseIndex].split(":")[1]
                        + StockConstants.currencyNames[toIndex].split(":")[1] + "=X";
                currencyPairs = QuoteUtils.joinList(currencies, ",");
                currencies.add(symbol);
                // currencyPairs is rebuilt from the current list, so each add appends to it and
                // saves the whole list.
                if (currencyPairs == null || "".equals(currencyPairs))
                    currencyPairs = symbol.trim();
                else
                    currencyPairs = currencyPairs + "," + symbol.trim();
                // Each add stores the whole list through a synchronous commit.
                SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
                //save to prefs
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CURRENCY", currencyPairs);
                editor.commit();
                //update adapter
                recyclerAdapter.notifyDataSetChanged();
                // Scrolls so the newly added last entry is visible.
                recyclerView.scrollToPosition(currencies.size() - 1);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.currency_edit_list);
        setTitle("Currency Pair Edit");
        // Created before setupList, which passes it to the adapter's constructor.
        quoteAdapter = new StockDatabase(this);
        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.currency_edit_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home returns to an existing CurrencyTabs through CLEAR_TOP, finishing this
                // editor.
                Intent i = new Intent(this, CurrencyTabs.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            case R.id.sort:
                // Sorts the shared list in place, ignoring case, and stores the joined result so
                // the new order lasts.
                Collections.sort(currencies, String.CASE_INSENSITIVE_ORDER);
                String sortedPairs = QuoteUtils.joinList(currencies, ",");
                SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CURRENCY", sortedPairs);
                editor.commit();
                if (recyclerAdapter != null)
                    recyclerAdapter.notifyDataSetChanged();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key takes the same route as the home button.
                Intent i = new Intent(this, CurrencyTabs.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
        }
        return false;
    }
}
