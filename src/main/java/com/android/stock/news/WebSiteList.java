/*
 * Shows a reorderable, removable list of finance web sites and opens the chosen site's URL with a
 * view intent. loadSites takes the names from the built-in catalog, then replaces the order with
 * the comma-joined names saved under SORTED_WEB_LINKS and the URLs with the saved WEB_LINKS
 * entries when those preferences exist. The drop and remove listeners keep siteKeys, the adapter
 * rows and the saved order in step, because a row click looks up its URL through siteKeys at the
 * clicked position. An editor started with request code 1 that returns OK restarts this screen, so
 * loadSites runs again.
 */
package com.android.stock.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.defaults.FeedCatalog;

import com.android.stock.R;
import com.android.stock.StockConstants;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;
import com.android.stock.TouchListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WebSiteList extends AppCompatActivity
{

	/**
	 * Site names in displayed row order; row clicks index into this array, so it must match the
	 * adapter after every move or removal.
	 */
	private String[] siteKeys;
	private ArrayList<String> siteList;
	/**
	 * Maps a site name to its URL, built from the catalog entries or from the saved WEB_LINKS
	 * value.
	 */
	private Map<String, String> siteUrls;
	/**
	 * Alternating row backgrounds for even and odd positions; getView replaces them with dark
	 * shades when the saved theme is 0.
	 */
	private int[] rowColors = new int[]
			{ Color.WHITE, 0xfff0f0f0 };

	/**
	 * Preference key holding the site names joined with commas in the user's chosen order.
	 */
	private String sortedLinksKey = "SORTED_WEB_LINKS";
	private Context context = this;
	private ArrayAdapter<String> adapter;

	private TouchListView.DropListener dropListener = new TouchListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			try
			{
				String item = (String) adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);

				SharedPreferences PREFS = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				Editor prefsPrivateEditor = PREFS.edit();

				// Rereads the saved order before moving, so the move applies to the stored list;
				// with no saved order the current siteKeys is used.
				String sortedLinks = PREFS.getString(sortedLinksKey, null);

				if (sortedLinks != null)
				{
					siteKeys = sortedLinks.split(",");
				}

				// Applies the same move to the name array: with names A,B,C, drop(0, 2) takes A
				// out and inserts it at index 2, giving B,C,A, which is saved as "B,C,A".
				ArrayList list = new ArrayList(Arrays.asList(siteKeys));
				String fromItem = (String) list.get(from);
				list.remove(from);
				list.add(to, fromItem);

				String stockNames = QuoteUtils.joinList(list, ",");
				siteKeys = stockNames.split(",");

				prefsPrivateEditor.putString(sortedLinksKey, stockNames);
				prefsPrivateEditor.commit();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private TouchListView.RemoveListener removeListener = new TouchListView.RemoveListener()
	{
		@Override
		public void remove(int which)
		{
			String item = (String) adapter.getItem(which);
			adapter.remove(item);

			// Keeps siteKeys and the saved order aligned with the remaining rows.
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(siteKeys));
			list.remove(which);
			siteKeys = list.toArray(new String[0]);

			SharedPreferences PREFS = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			Editor prefsPrivateEditor = PREFS.edit();
			prefsPrivateEditor.putString(sortedLinksKey, QuoteUtils.joinList(list, ","));
			prefsPrivateEditor.commit();
		}
	};

	class SiteAdapter extends ArrayAdapter<String>
	{

		private List<String> items;
		private int layoutResourceId;

		public SiteAdapter(Context context, int layoutResourceId, List<String> items)
		{
			super(context, layoutResourceId, items);
			this.items = items;
			this.layoutResourceId = layoutResourceId;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(layoutResourceId, parent, false);
			}

			TextView heading = (TextView) view.findViewById(R.id.text1);
			heading.setTextSize(18);
			heading.setText(items.get(position));

			TextView number = (TextView) view.findViewById(R.id.number);
			// Row numbers are one-based, so position 0 shows "1".
			number.setText("" + (position + 1));

			int color = Color.CYAN;
			// Positions inside the chart palette get the palette color at that index; later
			// positions get a random palette color, so their dot color can change each time the
			// row is drawn.
			if (StockConstants.chartColors.length <= position)
			{
				try
				{
					// for more than the chart number
					Random random = new Random();
					int col = random.nextInt(StockConstants.chartColors.length);
					color = StockConstants.chartColors[col];
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				color = StockConstants.chartColors[position];
			}

			LinearLayout ll = (LinearLayout) view.findViewById(R.id.icon);
			Drawable d = new ShapeDrawable(new OvalShape());
			d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			ll.setBackgroundDrawable(d);

			SharedPreferences PREFS = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

			// Theme defaults to 1 when unset; only 0 switches to the dark pair, and the field
			// keeps that pair for every later row.
			int theme = PREFS.getInt("THEME_INT", 1);
			if (theme == 0)
			{
				rowColors = new int[]
				{ Color.BLACK, 0xff222222 };
			}

			// Even positions take the first color and odd positions the second.
			int colorPos = position % 2;

			view.setBackgroundColor(rowColors[colorPos]);

			return view;
		}
	}

	private void loadSites()
	{
		String[] sites = FeedCatalog.financeSiteLinks;
		// Each catalog entry is split on ";" and its first part becomes the displayed name.
		siteKeys = QuoteUtils.firstPartOfEach(sites, ";");
		siteList = new ArrayList<String>(Arrays.asList(siteKeys));

		SharedPreferences PREFS;
		PREFS = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

		String sortedLinks = PREFS.getString(sortedLinksKey, null);
		String savedLinks = PREFS.getString("WEB_LINKS", null);

		if (sortedLinks != null)
		{
			siteKeys = sortedLinks.split(",");
			siteList = new ArrayList<String>(Arrays.asList(siteKeys));
		}

		// Default URLs come from the same catalog entries; a saved WEB_LINKS value replaces the
		// whole map rather than merging into it.
		siteUrls = QuoteUtils.splitToMap(sites, ";");

		if (savedLinks != null)
		{
			siteUrls = parseUrlMap(savedLinks, ",");
		}

		ListView listView = (ListView) findViewById(android.R.id.list);
		// The adapter is kept in the field so the drop and remove listeners edit the same rows the
		// list shows.
		listView.setAdapter(adapter = new SiteAdapter(this, R.layout.touch_list_row_text_only, siteList));
		listView.setDivider(listView.getResources().getDrawable(android.R.drawable.divider_horizontal_dim_dark));
		((TouchListView) listView).setDropListener(dropListener);
		((TouchListView) listView).setRemoveListener(removeListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				// The lookup goes through siteKeys rather than the adapter; a name with no entry
				// in siteUrls gives a null URL here.
				String url = siteUrls.get(siteKeys[position]);
				Intent callbackIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

				startActivity(callbackIntent);
			}
		});
	}

	/**
	 * Parses items joined by separator, each split on ";", using the second field as the key and
	 * the third as the URL: "x;News;u" maps News to u. An item with fewer than three fields throws
	 * ArrayIndexOutOfBoundsException, and a repeated name keeps the later URL.
	 */
	public static HashMap<String, String> parseUrlMap(String list, String separator)
	{
		String[] items = list.split(separator);
		HashMap<String, String> stringMap = new HashMap<String, String>();
		for (int i = 0; i < items.length; i++)
		{
			String[] pairs = items[i].split(";");
			stringMap.put(pairs[1], pairs[2]);
		}

		return stringMap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case (1):
			{
				// After the site editor returns OK, the screen restarts itself with
				// FLAG_ACTIVITY_CLEAR_TOP so loadSites rereads the saved lists.
				if (Activity.RESULT_OK == resultCode)
				{
					Intent addIntent = new Intent(context, WebSiteList.class);
					addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(addIntent);
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.news_touch_list_items);

		loadSites();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuItem item;
		item = menu.add(0, 1, 0, R.string.edit).setIcon(R.drawable.ic_action_edit);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		switch (keyCode)
		{
			// Back reports RESULT_OK to the caller before finishing; every key, back included,
			// returns false.
			case (KeyEvent.KEYCODE_BACK):
			{
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_OK, resultIntent);
				finish();

				break;
			}
			default:
			{
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent home = null;
		switch (item.getItemId())
		{

			case (1):
			{
				home = new Intent(this, NewsSitesExpandableList.class);
				startActivityForResult(home, 1);
				return true;
			}
			// Item id 2 erases both saved preferences and rebuilds the list from the catalog
			// defaults.
			case (2):
			{
				SharedPreferences PREFS;
				PREFS = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				Editor prefsPrivateEditor = PREFS.edit();
				prefsPrivateEditor.remove(sortedLinksKey);
				prefsPrivateEditor.remove("WEB_LINKS");
				prefsPrivateEditor.commit();

				loadSites();
				return true;
			}

			case android.R.id.home:
			{
				onBackPressed();
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
