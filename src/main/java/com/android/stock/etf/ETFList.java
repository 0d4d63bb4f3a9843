/*
 * Shows a fixed menu of ETF topics as a striped list and opens a matching screen when a row is
 * tapped. onCreate turns each entry of menuTitles into a one-key map under "text" and binds the
 * maps through StripedRowAdapter. It then installs a click listener that reads the tapped title by
 * list position and starts the activity for that title, with the title in the extras. The action
 * bar's up arrow goes back through onBackPressed.
 */
package com.android.stock.etf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.stock.StockConstants;
import com.android.stock.AdManager;
import com.android.stock.R;
import com.android.stock.StripedRowAdapter;
import com.android.stock.ThemeHelper;
import com.android.stock.WebsiteTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ETFList extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Holds the activity so the anonymous click listener below can build intents; inside that
     * listener, this refers to the listener, not the activity.
     */
    Context context = this;

    /**
     * Array order sets both the display order and the position the click handler reads. Each
     * string must equal, ignoring case, one of the checks in onItemClick, or tapping its row
     * starts nothing.
     */
    public static final String[] menuTitles = {"ETF Overview", "ETF Movers", "ETF Categories", "ETF Category Comparisons", "ETF Sectors", "ETF Sector Comparisons", "Major ETF Sites"};
    /**
     * Each entry is a label and a URL joined by '@'. The array is passed unchanged to WebsiteTab
     * as its "defaultItems" extra.
     */
    public static final String[] siteEntries = {"Vanguard@https://investor.vanguard.com/investment-products/list/etfs", "Fidelity@https://digital.fidelity.com/prgw/digital/research/etf", "iShares@https://www.ishares.com/us/products/etf-investments#/?productView=etf", "State Street@https://www.ssga.com/us/en/individual/fund-finder?g=assetclass%3Aequity", "ETFDB.com@http://www.etfdb.com/", "ETF.com@https://www.etf.com/", "Yahoo@https://finance.yahoo.com/markets/etfs/top/"};

    /**
     * Backing data for the adapter: one single-key map per menu title, added in onCreate in the
     * same order as menuTitles, so list positions line up with that array.
     */
    final List<Map<String, String>> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout is inflated under the chosen window theme.
        ThemeHelper.applyWindowTheme(this, true);

        setContentView(R.layout.listview_google_searchad);

        setTitle("Markets");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Example: with seven titles this adds seven maps, so list position 1 is "ETF Movers" and
        // position 6 is "Major ETF Sites".
        for (int i = 0; i < menuTitles.length; i++) {
            Map<String, String> item = new HashMap<>();
            item.put("text", menuTitles[i]);
            items.add(item);
        }

        ListView listview = (ListView) findViewById(R.id.listview);
        // The "text" key of each map is bound to the text1 view in every row layout.
        StripedRowAdapter adapter = new StripedRowAdapter(this, items, R.layout.simple_list_item_color, new String[]{"text"}, new int[]{R.id.text1});
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // These are separate if statements rather than else-ifs, but the titles are
                // distinct, so at most one matches. Every branch passes "title"; only the overview
                // and site branches also pass a "defaultItems" array.
                if ("ETF Overview".equalsIgnoreCase(menuTitles[position])) {
                    Intent intent = new Intent(context, EtfMain.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menuTitles[position]);
                    bundle.putStringArray("defaultItems", StockConstants.etfGroups);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                if ("ETF Movers".equalsIgnoreCase(menuTitles[position])) {
                    Intent intent = new Intent(context, EtfMarketMovers.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menuTitles[position]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                if ("ETF Categories".equalsIgnoreCase(menuTitles[position])) {
                    Intent intent = new Intent(context, ETFCategories.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menuTitles[position]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                if ("ETF Category Comparisons".equalsIgnoreCase(menuTitles[position])) {
                    Intent intent = new Intent(context, ETFCategoryComparisons.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menuTitles[position]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                if ("ETF Sectors".equalsIgnoreCase(menuTitles[position])) {
                    Intent intent = new Intent(context, ETFSectors.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menuTitles[position]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                if ("ETF Sector Comparisons".equalsIgnoreCase(menuTitles[position])) {
                    Intent intent = new Intent(context, ETFSectorComparisons.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menuTitles[position]);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                if ("Major ETF Sites".equalsIgnoreCase(menuTitles[position])) {
                    Intent intent = new Intent(context, WebsiteTab.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menuTitles[position]);
                    bundle.putStringArray("defaultItems", siteEntries);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Requested last, once the content view and the list are in place.
        AdManager.loadBannerAd(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled in onCreate, which is made to act like the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
