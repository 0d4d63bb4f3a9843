/*
 * Lists finance websites grouped by category in an expandable, checkable list and saves which site
 * titles the user has checked. onCreate creates the group and child lists, then loadUrlList shows
 * a progress dialog and parses the asset file finance_urls.txt on a background thread, appending
 * to those lists. The handler then runs updateRunnable on the UI thread, which builds the adapter,
 * expands every group, restores the checks from a comma-joined title list in shared preferences
 * and writes every later toggle back to it.
 */
package com.android.stock.news;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import app.defaults.FeedCatalog;

import com.android.stock.R;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSitesExpandableList extends ExpandableListActivity {

	private ExpandableListView expandableList;
	List<Map<String, String>> countries;
	List<List<Map<String, String>>> childrenByCountry;
	private ProgressDialog progressDialog;
	/**
	 * Preference key for the comma-joined titles of the checked sites.
	 */
	private String prefsKey = "SORTED_WEB_LINKS";
	/**
	 * Kept so the anonymous Runnable can hand the activity to the adapter.
	 */
	private Context context = this;

	public NewsSitesExpandableList() {
		super();
	}

	public void loadUrlList() {
		progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);

		Thread thread = new Thread() {
			public void run() {
				parseUrlFile();
				// handler was created with the activity on its thread, so the adapter is built
				// there once parsing has finished.
				handler.post(updateRunnable);
			}
		};

		thread.start();
		
	}

	/**
	 * Each usable line is "category;title;url"; blank lines, lines starting with # and lines with
	 * fewer than three parts are skipped. A new category starts a group and a repeated one appends
	 * to the most recently created group, so a category's lines need to be contiguous, e.g. A, B,
	 * A puts the third site under B.
	 */
	public void parseUrlFile() {
		BufferedReader in = null;
		try {
			InputStream is = getAssets().open("finance_urls.txt");
			InputStreamReader streamReader = new InputStreamReader(is);
			in = new BufferedReader(streamReader);
			String line;

			// Replaced here, while childrenByCountry is only created in onCreate, so onCreate must
			// run first.
			countries = new ArrayList<Map<String, String>>();

			ArrayList<String> cats = new ArrayList<String>();
			
			SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();			
			
			StringBuffer linkBuffer = new StringBuffer();
			while ((line = in.readLine()) != null) {
				if ("".equals(line.trim())) {
					continue;
				}

				if (line.startsWith("#")) {
					continue;
				}

				String[] parts = line.split(";");

				if (parts.length < 3) {
					continue;
				}

				String catTitle = parts[0].trim();
				String title = parts[1].trim();
				String url = parts[2].trim();
				// Every parsed entry is kept as "category;title;url", joined with commas and no
				// leading comma, e.g. "A;x;u1,A;y;u2".
				linkBuffer.append("".equals(linkBuffer.toString().trim()) ? catTitle + ";" + title + ";" + url : "," + catTitle + ";" + title + ";" + url);

				if(!cats.contains(catTitle)) {
					cats.add(catTitle);
					HashMap<String, String> n = new HashMap<String, String>();
					countries.add(n);
					n.put("country", catTitle);
					List<Map<String, String>> secList = new ArrayList<Map<String, String>>();

					HashMap<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("title", title);
					itemMap.put("url", url);
					secList.add(itemMap);
					childrenByCountry.add(secList);
				}
				else {
					List<Map<String, String>> secList = childrenByCountry.get(childrenByCountry.size() - 1);
					HashMap<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("title", title);
					itemMap.put("url", url);
					secList.add(itemMap);
				}
			}
			
			// Written only after the whole file was read; an exception skips this save, and the
			// groups parsed up to that point are still shown.
			editor.putString("WEB_LINKS", linkBuffer.toString());
			editor.commit();

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException closeEx) {
					closeEx.printStackTrace();
				}
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyActivityTheme(this, true);
		expandableList = getExpandableListView();
		getExpandableListView().setGroupIndicator(null);
		
		countries = new ArrayList<Map<String, String>>();
		childrenByCountry = new ArrayList<List<Map<String, String>>>();
		
		loadUrlList();
	}

	final Runnable updateRunnable = new Runnable() {
		public void run() {

			// Group rows show the "country" value and child rows show "title" in multiple-choice
			// rows.
			SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(context, countries, R.layout.group_row, new String[] { "country" },
					new int[] { android.R.id.text1 }, childrenByCountry, android.R.layout.simple_list_item_multiple_choice,
					new String[] { "title" }, new int[] { android.R.id.text1 });

			expandableList.setItemsCanFocus(false);
			expandableList.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);

			setListAdapter(adapter);
			
			// All groups are expanded before the checks below are set, because the flat positions
			// they compute count every child of each earlier group.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				expandableList.expandGroup(i);
			}

			SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			
			String[] allSiteTitles = QuoteUtils.firstPartOfEach(FeedCatalog.financeSiteLinks, ";");
			
			String selectedTitles = settings.getString(prefsKey, null);
			// On first use every title from the built-in site list counts as checked and is saved.
			if(selectedTitles == null) {
				selectedTitles = QuoteUtils.joinTrimmed(allSiteTitles, ",");
				editor.putString(prefsKey, selectedTitles);
				editor.commit();
			}

			final ArrayList<String> titles = new ArrayList<String>(Arrays.asList(selectedTitles.split(",")));
			for (int i = 0; i < countries.size(); i++) {
				List<Map<String, String>> secList = childrenByCountry.get(i);
				for (int j = 0; j < secList.size(); j++) {
					String title = (String) secList.get(j).get("title");
					
					if(titles.contains(title)) {
						// The flat position counts one header row per group plus all children of
						// earlier groups, e.g. group sizes 3 and 2 put the second child of group 1
						// at 2 + (1 + 3) = 6.
						int group = j + 1;
						for(int p=0; p < i; p++) {
							if(i > 0) {
								group = group + 1;
								List<Map<String, String>> sList = childrenByCountry.get(p);
								group = group + sList.size();
							}
						}
						
						expandableList.setItemChecked(group, true);
					}
				}
			}
			
			expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					Map<String, String> child = (Map<String, String>) childrenByCountry.get(groupPosition).get(childPosition);
					// Same flat position as above, except that collapsed earlier groups add only
					// their header row, since their children are not in the list.
					int groupAbsolutePos = childPosition + 1;
					for(int p=0; p < groupPosition; p++) {
						if(groupPosition > 0) {
							int groupSize = childrenByCountry.get(p).size();
							if(!parent.isGroupExpanded(p)) {
								groupSize = 0;
							}

							groupAbsolutePos = groupAbsolutePos + 1;
							groupAbsolutePos = groupAbsolutePos + groupSize;
						}
					}

					// The new state comes from the saved title list, not from the row's own
					// checked state, and is then flipped.
					boolean checked = titles.contains(child.get("title"));
					parent.setItemChecked(groupAbsolutePos, !checked);

					String title = child.get("title");
					
				
					if(checked) {
						titles.remove(title);
					}
					else {
						if(!titles.contains(title))
							titles.add(title);
					}
					
					// Each toggle is written at once, joined with commas.
					editor.putString(prefsKey, QuoteUtils.joinList(titles, ","));
					editor.commit();
					
					// Returning true marks the click as handled.
					return true;
				}
				
			});

			// Closes the dialog opened in loadUrlList.
			progressDialog.dismiss();
		}
	};

	// Handling feed list related events.
	final Handler handler = new Handler();

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with an empty intent before finishing; false is returned for
		// every key, the back key included, so no key is marked as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		}

		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		// the Home button is pressed.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
