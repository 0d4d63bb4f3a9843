/*
 * Shows a two-column list of option fields for a single position, with labels on the left and
 * values passed in as intent extras on the right. onCreate builds one name/value map per label and
 * hands the list to an adapter, which renders each row and colours the change rows by sign.
 */
package com.android.stock;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OptionDetails extends AppCompatActivity {
    /**
     * One map per label, with keys "name" and "value"; the adapter reads rows from this same list
     * by position.
     */
    private List<HashMap<String, String>> details;
    OptionDetailAdapter detailAdapter;
    Context context = this;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyWindowTheme(this, true);
        setContentView(com.android.stock.R.layout.listview);

        details = new ArrayList<HashMap<String, String>>();

        // Each label is both the text shown on a row and the intent-extra key its value is read
        // from, so the sending screen must use these exact strings.
        String[] labels = new String[]{"Symbol", "Strike", "Price", "Price Change", "Prev Close", "Open", "Expire", "Volume", "Open Interest", "Quantity", "Price/Qty", "Fee", "Daily Change", "Market Value", "Value Change", "Purchase Date", "Sold Date"};
        for (int l = 0; l < labels.length; l++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("name",  labels[l]);
            item.put("value", QuoteUtils.normalizeValue(getIntent().getStringExtra(labels[l])));
            details.add(item);
        }

        ListView listview = (ListView) findViewById(com.android.stock.R.id.listview);
        listview.setAdapter(detailAdapter = new OptionDetailAdapter(this, com.android.stock.R.layout.option_detail_row, details));
    }


    /**
     * Renders one label/value row, with the text colour depending on the theme and, for the change
     * rows, on the value's sign.
     */
    public class OptionDetailAdapter extends ArrayAdapter<HashMap<String, String>> {
        private int layoutResource;

        public OptionDetailAdapter(Context context1, int layoutResource1, List<HashMap<String, String>> details1) {
            super(context1, layoutResource1, details1);
            layoutResource = layoutResource1;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            View v = view;

            try {
                if (v == null) {
                    // A recycled row view is reused; a new one is inflated only when the list
                    // offers none.
                    v = getLayoutInflater().inflate(layoutResource, viewgroup, false);
                }

                TextView text1 = v.findViewById(com.android.stock.R.id.text1);
                TextView text2 = v.findViewById(com.android.stock.R.id.text2);
                HashMap<String, String> details1 = details.get(position);

                String name  =  QuoteUtils.normalizeValue(details1.get("name"));
                // A value that normalizes to the text "null" is shown as N/A.
                String price = QuoteUtils.normalizeValue(details1.get("value")).replace("null", "N/A");

                // Default text is white on the dark theme and black otherwise.
                int color = com.android.stock.StockQuote.themeStyle == com.android.stock.R.style.MyDarkTheme ? 0xffffffff : 0xff000000;

                // For the three change rows, a value starting with "-" turns red-orange, a
                // non-negative value other than "0.0" takes the accent colour, and "0.0" keeps the
                // default colour.
                if ("Price Change".equals(name) || "Daily Change".equals(name) || "Value Change".equals(name)) {
                    color = !price.startsWith("-") && !"0.0".equals(price) ? com.android.stock.StockQuote.accentColor : color;
                    color = price.startsWith("-") ? 0xffff3300 : color;
                }

                text1.setText(name);
                text2.setText(price);
                text2.setTextColor(color);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow in the toolbar behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
