/*
 * Lists the US key-indicator series from FredCatalog and opens SeriesMain for the tapped one,
 * passing its id in the "series" extra. The toolbar menu is the same fred_menu as FredMain's and
 * drives the same navigation. Menu items start SeriesList or ReleaseAndSourceList with a "mode"
 * extra, and the search field starts SeriesList in search mode with the typed keyword.
 */
package com.android.stock.fred;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import app.fred.FredCatalog;
import app.fred.FredClient;
import fred.SeriesAdapter;

import com.android.stock.R;
import com.android.stock.ThemeHelper;

public class KeyIndicatorList extends AppCompatActivity {

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.listview);
        setTitle("Key Indicators");

        String[] rows = FredCatalog.usSeriesLines;
        // The adapter shows usSeriesLines while the click handler reads
        // FredClient.getUsSeriesIds(), so these two sources must stay in the same order.
        SeriesAdapter adapter = new SeriesAdapter(this, rows);
        ListView listview = findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index and is used directly as the index into the US id list.
                String seriesid = (String) FredClient.getUsSeriesIds().get(position);
                Intent myIntent = new Intent(context, SeriesMain.class);
                Bundle b = new Bundle();
                b.putString("series", seriesid);
                myIntent.putExtras(b);
                KeyIndicatorList.this.startActivity(myIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fred_menu, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The AppCompat SearchView of fred_menu, as in FredMain. It is shown as an open text field rather than an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Enter keyword");
        searchView.setSubmitButtonEnabled(true);
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Reads the view's own text. Empty input is ignored, and a submitted search
                // collapses and clears the field.
                String q = searchView.getQuery().toString();
                if (q == null || "".equals(q)) return true;
                launchSearch(KeyIndicatorList.this, q);
                searchMenuItem.collapseActionView();
                searchView.setQuery("",false);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the field and drops the typed text.
                if(!hasFocus){
                    searchMenuItem.collapseActionView();
                    searchView.setQuery("",false);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent nextScreen;
        Bundle b;

        // Same dispatch as FredMain, except there is no branch for R.id.calendar, so that item
        // goes to the superclass. Branches that set nextScreen are started at the end; the others
        // return early.
        int selectedId = item.getItemId();
        if (selectedId == R.id.update) {
            nextScreen = new Intent(context, SeriesList.class);
            b = new Bundle();
            b.putString("mode", "update");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.category) {
            nextScreen = new Intent(this, CategoryList.class);
        } else if (selectedId == R.id.tag) {
            nextScreen = new Intent(context, ReleaseAndSourceList.class);
            b = new Bundle();
            b.putString("mode", "tag");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.release) {
            nextScreen = new Intent(context, ReleaseAndSourceList.class);
            b = new Bundle();
            b.putString("mode", "release");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.source) {
            nextScreen = new Intent(context, ReleaseAndSourceList.class);
            b = new Bundle();
            b.putString("mode", "source");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.action_search) {
            // Searches with the text already in the field; empty text does nothing.
            String q = searchView.getQuery().toString();
            if (q == null || "".equals(q)) return true;
            startSearchActivity(q);
            return true;
        } else if (selectedId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(nextScreen);
        return true;
    }

    /**
     * Null until onCreateOptionsMenu sets it. The query listeners and the search menu branch read
     * it after that.
     */
    SearchView searchView;
    private void startSearchActivity(String keyword) {
        Intent myIntent = new Intent(context, SeriesList.class);
        Bundle b = new Bundle();
        b.putString("mode", "search");
        b.putString("keyword", keyword);
        myIntent.putExtras(b);
        startActivity(myIntent);
    }

    /**
     * Static helper the query listener calls with this activity to reach the private starter.
     */
    static void launchSearch(KeyIndicatorList app, String query) {
        app.startSearchActivity(query);
    }

}
