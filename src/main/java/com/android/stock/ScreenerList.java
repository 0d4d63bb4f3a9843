/*
 * Lists a fixed set of stock screener names and opens ScreenerMain for the one tapped. onCreate
 * wraps each name in a map under "text" for StripedRowAdapter. The click handler sends the tapped
 * row's index as "index", which equals the name's index in screenerNames because the rows are
 * built in array order.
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

public class ScreenerList extends AppCompatActivity {

	/**
	 * The index sent to ScreenerMain for each name follows this array's order, so reordering
	 * changes which index a name sends.
	 */
	public static final String[] screenerNames = new String[]{
		"Aggressive Small Caps",
		"Conservative Foreign Funds",
		"Day Gainers",
		"Day Losers",
		"Growth Technology Stocks",
		"High Yield Bond",
		"Most Actives",
		"Most Shorted Stocks",
		"Portfolio Anchors",
		"Small Cap Gainers",
		"Solid Large Growth Funds",
		"Solid MidCap Growth Funds",
		"Top Mutual Funds",
		"Undervalued Growth Stocks",
		"Undervalued Large Caps"};

	/**
	 * Captured at construction for use inside the anonymous click listener, where this would refer
	 * to the listener.
	 */
	Context context = this;

	@Override protected void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		setTitle("US Stock Screener");

		final List<Map<String,String>> values = new ArrayList<Map<String,String>>();

		// One map per name, keyed "text" to match the from-array given to StripedRowAdapter below.
		for (int i = 0; i < screenerNames.length; i++) {
			Map<String,String> data = new HashMap<String, String>();
			data.put("text", screenerNames[i]);
			values.add(data);
		}

		ListView menuList = (ListView) findViewById(R.id.listview);


		menuList.setAdapter(new StripedRowAdapter(this,
				  values, R.layout.simple_list_item_color, new String[]{"text"}, new int[]{R.id.text1}));


		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ScreenerMain.class);

				Bundle b = new Bundle();
				// position is the list row, which is also the index into screenerNames.
				b.putInt("index", position);

				intent.putExtras(b);

				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar up arrow behaves like the back button.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
