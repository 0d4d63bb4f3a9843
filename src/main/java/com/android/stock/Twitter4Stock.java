package com.android.stock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import app.defaults.MarketLists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter for the news menu: the business news accounts of MarketLists.twitterAccounts, each
 * opening its page, and a search for a stock's cashtag. searchTweets gives the tweet rows that
 * TwitterRowAdapter binds ("text", "created_at", "profile_image_url").
 */
public class Twitter4Stock extends AppCompatActivity {
	/**
	 * The tweet search the app's news tabs build their Twitter address from.
	 */
	static final String SEARCH_URL = "http://search.twitter.com/search.json?q=";
	private SearchView searchView;

	/**
	 * Reads the search response, whose "results" array holds one object per tweet. An error ends
	 * the read and returns what was gathered; the result is never null.
	 */
	public static List<HashMap<String, String>> searchTweets(String query) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			URL url_ = new URL(SEARCH_URL + URLEncoder.encode(query, "UTF-8"));
			URLConnection connection = url_.openConnection();

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			StringBuilder response = new StringBuilder();
			String line = "";
			try {
				while ( (line = reader.readLine()) != null) {
					response.append(line);
				}
			} finally {
				reader.close();
			}

			JSONObject json = new JSONObject(response.toString());
			JSONArray array = json.getJSONArray("results");

			for(int i = 0; i < array.length(); i++){
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject tweet = array.getJSONObject(i);
				String dt = tweet.getString("created_at");

				map.put("text", tweet.getString("text"));
				// e.g. "Wed, 08 Apr 2009 19:22:10 +0000", the form timeAgo reads by default.
				map.put("created_at", QuoteUtils.timeAgo(dt, null));
				map.put("from_user", tweet.optString("from_user"));
				map.put("profile_image_url", tweet.optString("profile_image_url"));

				list.add(map);
			}
		}catch(MalformedURLException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		setTitle("Twitter");

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MarketLists.twitterAccounts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPage("https://twitter.com/" + MarketLists.twitterAccounts[position]);
			}
		});

		AdManager.loadBannerAd(this);
	}

	private void openPage(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_menu, menu);
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setQueryHint("Stock symbol");
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				String symbol = query.trim().toUpperCase();
				if ("".equals(symbol)) {
					return true;
				}
				searchView.clearFocus();
				// The cashtag search the company news tabs open, e.g. "$AAPL".
				if (!symbol.startsWith("$")) {
					symbol = "$" + symbol;
				}
				try {
					openPage("https://twitter.com/search?q=" + URLEncoder.encode(symbol, "UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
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
