/*
 * Shows a fixed menu of market tools as a striped list and starts the screen for the row that is
 * tapped. Row labels come from toolNames in array order, wrapped in one-key maps for the adapter.
 * The click handler compares the label at the tapped position with literal names to pick the
 * target. Three rows load an HTML asset and hand it, with the row title, to WebWidgetTab; the
 * others start a calculator activity with no extras. The action bar's up arrow acts as back.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolList extends AppCompatActivity
{
  /**
   * Order here sets both the row order and the position lookup in the click handler; each entry
   * must match one of the literals tested there, ignoring case, or its row does nothing when
   * tapped.
   */
  public static final String[] toolNames = {"Crypto Coins Heatmap",
                                            "US Stock Heatmap",
                                            "US Stock Screener",
                                            "Stock Return Calculator",
                                            "Stock Dividend Calculator",
                                            "Pivot Point Calculator",
                                            "Fibonacci Calculator",
                                            "Forex Position Size Calculator",
                                            "Forex Pip Value Calculator",
                                            "Forex Margin Calculator",
                                            "Forex Stop Loss/Take Profit Calculator"
                                           };

  Context context = this;

  /**
   * One map per tool with its label under "text", bound to text1 of each row.
   */
  final List<Map<String, String>> items = new ArrayList<Map<String, String>>();

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Applied before setContentView inflates the layout.
    ThemeHelper.applyWindowTheme(this, true);
    setContentView(R.layout.listview);
    setTitle("Tools");
    // The up arrow shown here is handled in onOptionsItemSelected.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    for (int i = 0; i < toolNames.length; i++) {
      Map<String, String> map = new HashMap<String, String>();
      map.put("text", toolNames[i]);
      items.add(map);
    }
    ListView localListView = (ListView)findViewById(R.id.listview);
    StripedRowAdapter adapter = new StripedRowAdapter(this, items, R.layout.simple_list_item_color, new String[] {"text"}, new int[] {R.id.text1});
    localListView.setAdapter(adapter);
    localListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
       public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
       {
         // The tests are separate ifs, not else-if, so every check runs; because all names differ
         // even ignoring case, at most one matches a tap.
         if ("Crypto Coins Heatmap".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          // The heatmap and screener rows pass the asset HTML itself, not a file name, along with
          // the row title to WebWidgetTab.
          String html = QuoteUtils.readAsset(context, "tradingview_crypto_coins_heatmap.html");
          Intent localIntent = new Intent(context, WebWidgetTab.class);
          Bundle localBundle = new Bundle();
          localBundle.putString("title", toolNames[paramAnonymousInt]);
          localBundle.putString("html", html);
          localIntent.putExtras(localBundle);
          startActivity(localIntent);
        }
         // Same path as the crypto row, with the stock heatmap asset.
         if ("US Stock Heatmap".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          String html = QuoteUtils.readAsset(context, "tradingview_us_stock_heatmap.html");
          Intent localIntent = new Intent(context, WebWidgetTab.class);
          Bundle localBundle = new Bundle();
          localBundle.putString("title", toolNames[paramAnonymousInt]);
          localBundle.putString("html", html);
          localIntent.putExtras(localBundle);
          startActivity(localIntent);
        }
        if ("US Stock Screener".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          String html = QuoteUtils.readAsset(context, "tradingview_us_stock_screener.html");
          Intent localIntent = new Intent(context, WebWidgetTab.class);
          Bundle localBundle = new Bundle();
          localBundle.putString("title", toolNames[paramAnonymousInt]);
          localBundle.putString("html", html);
          localIntent.putExtras(localBundle);
          startActivity(localIntent);
        }
        // Calculator rows start their activity with no extras.
        if ("Stock Return Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, StockROICalculator.class));
        }
        if ("Stock Dividend Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, StockDividendCalculator.class));
        }
        if ("Pivot Point Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, PivotPointCalculator.class));
        }
        if ("Fibonacci Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, FibonacciCalculator.class));
        }
        if ("Forex Position Size Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, ForexPositionSizeCalculator.class));
        }
        if ("Forex Pip Value Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, ForexPipValueCalculator.class));
        }
        if ("Forex Margin Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, ForexMarginCalculator.class));
        }
        if ("Forex Stop Loss/Take Profit Calculator".equalsIgnoreCase(toolNames[paramAnonymousInt])) {
          startActivity(new Intent(context, ForexProfitCalculator.class));
        }
      }
    }
    );
  }
  
  /**
   * The up arrow goes back like the system back key; other items fall through to the default
   * handling.
   */
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    switch (paramMenuItem.getItemId()) {
      default:
        return super.onOptionsItemSelected(paramMenuItem);
      case android.R.id.home:
        onBackPressed();
        return true;
    }   
  }
}
