/*
 * Fills one list in two stages. onCreate shows a single "Loading..." row at once; LoadItemsTask
 * then fetches the real rows off the main thread and puts in an adapter built on the fetched list.
 * The items field is shared: the task reassigns it in the background, and clicks read rows from
 * whatever adapter the list holds at that moment. The mode extra sets the title, decides which
 * FRED request the task sends and decides where a tap leads.
 */
package com.android.stock.fred;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.fred.FredClient;

import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.android.stock.ThemedRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists releases, sources, one source's releases or tags, chosen by the "mode" extra. Tapping a
 * source lists its releases here; other rows open SeriesList with the matching mode and id.
 */
public class ReleaseAndSourceList extends androidx.appcompat.app.AppCompatActivity {

	Context context = this;

	ListView listView;

	ThemedRowAdapter adapter;

	/**
	 * Row maps read by the keys "name", "link" and "id". The field starts as the one-row loading
	 * list and is replaced by the fetched list.
	 */
	List<Map<String, String>> items = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeHelper.applyWindowTheme(this, true);

		setContentView(R.layout.listview);
		
		// Mode is read once and captured by the click listener. A null or unrecognized mode sets
		// no title here, and the task handles it like "source_release".
		String mode = getIntent().getStringExtra("mode");
		if ("release".equalsIgnoreCase(mode)) {
			setTitle("Browse Releases");
		}
		if ("source".equalsIgnoreCase(mode)) {
			setTitle("Browse Sources");
		}
		if ("source_release".equalsIgnoreCase(mode)) {
			setTitle("Browse Releases from Source");
		}
		if("tag".equalsIgnoreCase(mode)){
			setTitle("Browse Tags");
		}
				
				
		// Shown alone until LoadItemsTask finishes, so the screen shows progress while the request
		// runs.
		final Map<String, String> placeholder = new HashMap<String, String>();
		placeholder.put("name", "Loading...");
		items.add(placeholder);
		adapter = new ThemedRowAdapter(context, items,
				R.layout.fred_series_search_row, new String[] { "name", "link" },
				new int[] { R.id.text1, R.id.text2 });
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) arg0.getItemAtPosition(position);
				// The loading row is recognized by reference, not by its text. The fetched list
				// holds new maps, so every row acts on a tap once loading ends.
				if (item == placeholder) {
					return;
				}
				String id = item.get("id");
				// Rows in either releases mode pass their "id" as releaseId to SeriesList in
				// "release" mode.
				if("release".equalsIgnoreCase(mode) || "source_release".equalsIgnoreCase(mode)){
					Intent intent = new Intent(context, SeriesList.class);
					Bundle bundle = new Bundle();
					bundle.putString("mode", "release");
					bundle.putString("releaseId", id);					
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// A tapped source opens this list in "source_release" mode for that source id.
				if("source".equalsIgnoreCase(mode)){
					Intent intent = new Intent(context, ReleaseAndSourceList.class);
					Bundle bundle = new Bundle();
					bundle.putString("sourceId", id);
					bundle.putString("mode", "source_release");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				if("tag".equalsIgnoreCase(mode)){
					// A tag row is passed by its "name" value, not by an "id", under tagId.
					String tag = item.get("name");
					Intent intent = new Intent(context, SeriesList.class);
					Bundle bundle = new Bundle();
					bundle.putString("tagId", tag);
					bundle.putString("mode", "tag");
					intent.putExtras(bundle);
					startActivity(intent);
				}

				
				
				
			}
			
		});

		// Started last, after the adapter and listener exist, so onPostExecute finds the list in
		// place.
		new LoadItemsTask(mode)
				.execute(new Context[] { this });

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected class LoadItemsTask extends AsyncTask<Context, Integer, String> {

		String mode;
		
		LoadItemsTask(String mode) {
			this.mode = mode;
		}

		@Override
		protected String doInBackground(Context... params) {
			// Each mode maps to one request. Anything other than release, source or tag, null
			// included, loads the releases of the source given in the "sourceId" extra.
			if ("release".equalsIgnoreCase(mode)){
				String url = "https://api.stlouisfed.org/fred/releases?api_key=YOUR_FRED_API_KEY&file_type=json";
				// Reassigning items here, off the main thread, leaves the visible adapter on the
				// old list until onPostExecute builds a new one.
				items = FredClient.getReleases(url);
			}else if ("source".equalsIgnoreCase(mode)) {
				String url = "https://api.stlouisfed.org/fred/sources?api_key=YOUR_FRED_API_KEY&file_type=json";
				items = FredClient.getSources(url);
			}else if("tag".equalsIgnoreCase(mode)) {
				String url = "https://api.stlouisfed.org/fred/tags?api_key=YOUR_FRED_API_KEY&order_by=popularity&file_type=json";
				items = FredClient.getTags(url);
			} else {
				String source_id = getIntent().getStringExtra("sourceId");
				String url = "https://api.stlouisfed.org/fred/source/releases?api_key=YOUR_FRED_API_KEY&file_type=json&source_id="
						+ source_id;
				items = FredClient.getReleases(url);

			}
			// onPostExecute reads the fetched rows from items, not from this return value.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (adapter != null) {
					// A new adapter is built because the old one was given the loading list
					// object, and reassigning items does not change the list it holds.
					adapter = new ThemedRowAdapter(context, items,
							R.layout.fred_series_search_row, new String[] {
									"name", "link" }, new int[] { R.id.text1,
									R.id.text2 });
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				// Any exception while rebuilding the list is printed and not rethrown.
				e.printStackTrace();
			}
		}
	}
}
