/*
 * Shows the categories array as a striped one-column list and opens RateMain for the tapped row.
 * Each row is a one-entry map under the key "text", which StripedRowAdapter binds to R.id.text1.
 * The row index sent as "position" is the index into categories, so RateMain's page order must
 * match the array.
 */
package com.android.stock.fred;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.stock.R;
import com.android.stock.StripedRowAdapter;
import com.android.stock.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the interest-rate categories; tapping one opens RateMain on that category's tab, passed as
 * the int extra "position".
 */
public class RateList extends AppCompatActivity {
    /** The tab titles of RateMain, in the order of its pages. */
    public static String[] categories = {"Consumer Rates", "CD Rates", "Deposit Rates",
            "Commercial Paper", "Policy Rates", "Mortgage Rates", "Treasury Bills",
            "Inflation-Indexed (TIPS)", "Corporate Bonds"};
    /**
     * The activity itself, kept so the click listener, where this is the listener, can build the
     * intent.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.listview);
        setTitle("Interest Rate");

        // For example, "CD Rates" becomes the map {"text" -> "CD Rates"} at index 1.
        List<Map<String, String>> rows = new ArrayList<>();
        for (String category : categories) {
            Map<String, String> m = new HashMap<>();
            m.put("text", category);
            rows.add(m);
        }

        ListView listview = findViewById(R.id.listview);
        listview.setAdapter(new StripedRowAdapter(this, rows, R.layout.simple_list_item_color,
                new String[]{"text"}, new int[]{R.id.text1}));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(context, RateMain.class);
                // Tapping "Policy Rates" sends position 4.
                myIntent.putExtra("position", position);
                startActivity(myIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to the screen that opened this list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
