/*
 * Lists market signal screens by name and opens MarketSignals for the one tapped. Each
 * SIGNAL_SCREENS entry is a title and a relative screener path joined by ';'. onCreate splits each
 * entry, fills the title list and the title-to-path map, and turns each title into a one-key row
 * for the striped list adapter. A tap passes only the row position as "tab", which equals the
 * entry's index in SIGNAL_SCREENS because rows are built in array order.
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

public class MarketSignalList extends AppCompatActivity {
	Context context = this;

	/**
	 * Order matters, since a tapped row's position is its index here. Each entry needs a ';'
	 * because title and path are taken as parts 0 and 1 of the split; an entry without one would
	 * make st[1] throw ArrayIndexOutOfBoundsException.
	 */
	public static final String[] SIGNAL_SCREENS = {
        "Top Gainers;screener.ashx?v=111&s=ta_topgainers",
		"Top Losers;screener.ashx?v=111&s=ta_toplosers",
		"New High;screener.ashx?v=111&s=ta_newhigh",				
		"New Low;screener.ashx?v=111&s=ta_newlow",				
		"Most Volatile;screener.ashx?v=111&s=ta_mostvolatile",	
		"Most Active;screener.ashx?v=111&s=ta_mostactive",	
		"Unusual Volume;screener.ashx?v=111&s=ta_unusualvolume",
		"Overbought;screener.ashx?v=111&s=ta_overbought",	
		"Oversold;screener.ashx?v=111&s=ta_oversold",	
		"Downgrades;screener.ashx?v=111&s=n_downgrades",	
		"Upgrades;screener.ashx?v=111&s=n_upgrades",	
		"Earnings Before;screener.ashx?v=111&s=n_earningsbefore",	
		"Earnings After;screener.ashx?v=111&s=n_earningsafter",	
		"Recent Insider Buying;screener.ashx?v=111&s=it_latestbuys",	
		"Recent Insider Selling;screener.ashx?v=111&s=it_latestsales",	
		"Major News;screener.ashx?v=111&s=n_majornews",	
		"Horizontal S/R;screener.ashx?v=111&s=ta_p_horizontal",
		"TL Resistance;screener.ashx?v=111&s=ta_p_tlresistance",
		"TL Support;screener.ashx?v=111&s=ta_p_tlsupport",
		"Wedge Up;screener.ashx?v=111&s=ta_p_wedgeup",
		"Wedge Down;screener.ashx?v=111&s=ta_p_wedgedown",
		"Triangle Ascending;screener.ashx?v=111&s=ta_p_wedgeresistance",
		"Triangle Descending;screener.ashx?v=111&s=ta_p_wedgesupport",
		"Wedge;screener.ashx?v=111&s=ta_p_wedge",
		"Channel Up;screener.ashx?v=111&s=ta_p_channelup",
		"Channel Down;screener.ashx?v=111&s=ta_p_channeldown",
		"Channel;screener.ashx?v=111&s=ta_p_channel",
		"Double Top;screener.ashx?v=111&s=ta_p_doubletop",
		"Double Bottom;screener.ashx?v=111&s=ta_p_doublebottom",
		"Multiple Top;screener.ashx?v=111&s=ta_p_multipletop",
		"Multiple Bottom;screener.ashx?v=111&s=ta_p_multiplebottom",
		"Head & Shoulders;screener.ashx?v=111&s=ta_p_headandshoulders",
		"Head & Shoulders Inverse;screener.ashx?v=111&s=ta_p_headandshouldersinv"

		};


	/**
	 * One map per screen with the single key "text", which the adapter binds to R.id.text1.
	 */
	final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private Map<String, String> urlsByTitle = new HashMap<String, String>();
	private List<String> titles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		this.setTitle("US Market Signals");

		
		// getSupportActionBar() is used without a null check, so the theme must supply an action
		// bar; the up button is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Map<String, String> map = null;
		
		for (int i = 0; i < SIGNAL_SCREENS.length; i++) {
			String line = SIGNAL_SCREENS[i];
			// Example: "Top Losers;screener.ashx?v=111&s=ta_toplosers" gives the title "Top
			// Losers" and that path. A repeated title would overwrite the earlier path in
			// urlsByTitle.
			String[] st = line.split(";");
			
			titles.add(st[0]);
			urlsByTitle.put(st[0], st[1]);

			map = new HashMap<String, String>();

			map.put("text", st[0]);

			rows.add(map);

		}

		ListView listView = (ListView) findViewById(R.id.listview);

		StripedRowAdapter mSchedule = new StripedRowAdapter(this, rows,
				R.layout.simple_list_item_color, new String[] { "text" },
				new int[] { R.id.text1 });

		listView.setAdapter(mSchedule);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int scrNumber, long id) {


						Intent intent = new Intent(context, MarketSignals.class);
						Bundle bundle = new Bundle();
					    // Example: tapping "Top Losers", the second row, sends tab 1.
					    bundle.putInt("tab", scrNumber);
					
						intent.putExtras(bundle);
						startActivity(intent);
				

			}
		});

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button behaves like back.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
