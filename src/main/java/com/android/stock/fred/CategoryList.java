/*
 * Shows FredCatalog.categoryLines as a striped list and opens SubCategoryList for the tapped row,
 * passing its id in the "categoryId" extra. Each row's text comes from QuoteUtils.firstPartOfEach
 * over those lines with ';' as separator. The tap handler turns that text back into an id through
 * QuoteUtils.splitToMap over the same lines, so the list order and the id lookup both depend on
 * FredCatalog.categoryLines.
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

import app.fred.FredCatalog;

import com.android.stock.R;
import com.android.stock.StripedRowAdapter;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryList extends AppCompatActivity {
    Context context = this;
    /**
     * One map per row. Its only key, "text", is the one key the adapter binds to R.id.text1, and
     * row positions match indexes into categoryLines.
     */
    final List<Map<String, String>> categoryRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.listview);

        setTitle("Categories");

        for (int i = 0; i < FredCatalog.categoryLines.length; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("text", QuoteUtils.firstPartOfEach(FredCatalog.categoryLines, ";")[i]);
            categoryRows.add(m);
        }

        ListView listview = findViewById(R.id.listview);
        StripedRowAdapter adapter = new StripedRowAdapter(this, categoryRows,
                R.layout.simple_list_item_color,
                new String[]{"text"},
                new int[]{R.id.text1});
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The displayed title is the key into the map from splitToMap, so the id sent
                // under "categoryId" is whatever that map holds for this exact text.
                String categorytitle = (String) categoryRows.get(position).get("text");
                String categoryid = (String) QuoteUtils.splitToMap(FredCatalog.categoryLines, ";").get(categorytitle);

                Intent myIntent = new Intent(context, SubCategoryList.class);
                Bundle b = new Bundle();
                b.putString("categoryId", categoryid);
                myIntent.putExtras(b);
                startActivity(myIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
