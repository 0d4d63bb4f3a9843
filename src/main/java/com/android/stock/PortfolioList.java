package com.android.stock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Picks one of the saved portfolios for the chart screen (ChartTab or ChartTabStockCharts, menu
 * "from portfolio"). A tap opens that screen again with the portfolio's "title", "fromWhere" =
 * "portfolio", its symbols comma-joined in "urlParam", and "symbol" / "symbolsArr" for the charts.
 */
public class PortfolioList extends AppCompatActivity {
	private String[] titles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		setTitle("Select Portfolio");

		// Titles are stored comma-joined, with "My Portfolio" when nothing is saved.
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		titles = prefs.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio").split(",");

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String title = titles[position];
				SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				String symbols = prefs.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
				String[] symbolsArr = symbols.split(",");

				// The chart screen that asked is opened again on the portfolio's symbols, the way
				// ChartWatchlistEdit opens it on the watch list: its own restart on RESULT_OK
				// would start it without any symbol.
				Intent intent = new Intent(PortfolioList.this, ChartTab.class);
				if (getCallingActivity() != null) {
					intent.setComponent(getCallingActivity());
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("fromWhere", "portfolio");
				bundle.putString("urlParam", symbols);
				bundle.putString("symbol", symbolsArr[0]);
				bundle.putStringArray("symbolsArr", symbolsArr);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
