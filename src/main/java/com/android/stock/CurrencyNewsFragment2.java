/*
 * Shows a news list for the currency picked in a spinner and remembers the pick in shared
 * preferences. onCreateView builds the spinner from the saved position, derives a Google News RSS
 * search URL from the selected entry and calls loadNews. loadNews reads the feed on a background
 * thread and posts the items back to the UI thread, where updateViewRunnable binds them to the
 * RecyclerView. A generation counter makes sure only the newest load reaches the screen. Later
 * spinner changes save the new position, rebuild the URL and load again.
 */
package com.android.stock;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.defaults.NewsAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment to display news for the currency selected in a spinner
 */
public final class CurrencyNewsFragment2 extends Fragment {
	private RecyclerView recyclerView;
	NewsAdapter newsAdapter;
	final Handler uiHandler = new Handler();
	private Spinner currencySpinner;
	/**
	 * Starts true so the spinner's first selection callback, which follows the initial setup, does
	 * not trigger a second load.
	 */
	private boolean ignoringSelection = true;
	private List<HashMap<String, String>> newsItems;
	/**
	 * Rebuilt on each currency change and read by loadNews when it starts.
	 */
	private String feedUrl;
	/** Incremented on the UI thread for each load; only the newest load's results are shown. */
	private int loadGeneration;

	/**
	 * Saved and restored across instance-state changes. None of the shown methods display it.
	 */
	private String mContent = "???";
	
	/**
	 * Create a new instance of CurrencyNewsFragment2, providing "content"
	 * as an argument.
	 */
	public static CurrencyNewsFragment2 newInstance(String content) {
		CurrencyNewsFragment2 f = new CurrencyNewsFragment2();

		// Repeats the content 20 times with single spaces between copies. "EUR" becomes twenty
		// "EUR" tokens, with the trailing space removed by deleteCharAt.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);
		f.mContent = builder.toString();

		return f;
	}

	/**
	 * Saves the content string.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CurrencyNewsFragment:Content", mContent);
	}

	/**
	 * Runs on the UI thread after newsItems is set. It shows an alert when the feed returned only
	 * a not-found item, but still binds that list.
	 */
	final Runnable updateViewRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if(newsItems.size() == 1 &&
						newsItems.get(0) != null &&
						newsItems.get(0).get("title").contains("RSS feed not found")) {
					DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					};
					QuoteUtils.createDialog(getActivity(), null, "Alert", android.R.drawable.ic_dialog_alert, "No Information at this time.", 
							"OK", buttonListener, null, null).show();
				}
				if(newsItems == null) {
					return;
				}

				// A new adapter and layout manager are created on every load rather than updating
				// the old ones.
				newsAdapter = new NewsAdapter(newsItems);
				recyclerView.setAdapter(newsAdapter);
				recyclerView.setHasFixedSize(true);

				RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(layoutManager);
				// THEME_INT defaults to 1, which gives the light grey background. Any other value
				// gives black.
				int exchangeInt = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0)
						.getInt("THEME_INT",1);

				if(exchangeInt == 1) {
					recyclerView.setBackgroundColor(Color.rgb(220, 220, 220));
				} else {
					recyclerView.setBackgroundColor(Color.BLACK);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	public void loadNews() {
		final int generation = ++loadGeneration;
		// Copies feedUrl now, so a URL change made while the thread runs does not affect this
		// load.
		final String url = feedUrl;
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread. newsItems is set on the UI thread and then read by
				// updateViewRunnable.
				final List<HashMap<String, String>> items = FeedReader.parseRssFeed(url, 10, 300, true);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer loadNews call has bumped loadGeneration, so these results are
						// discarded rather than overwriting the newer list.
						if (generation == loadGeneration) {
							newsItems = items;
							updateViewRunnable.run();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Restores the content string saved by onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key matches the one written in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("CurrencyNewsFragment:Content")) {
			mContent = savedInstanceState.getString("CurrencyNewsFragment:Content");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.currency_news_listview, null); 
		recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

		// The saved spinner position defaults to 0, the first currency.
		int spinnerPos = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0)
				.getInt("CURRENCY_NEWS",0);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, StockConstants.currencyNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner = (Spinner) view.findViewById(R.id.currencySpinner);
		currencySpinner.setAdapter(adapter);
		if(spinnerPos != currencySpinner.getSelectedItemPosition()) {
			currencySpinner.setSelection(spinnerPos);
		}
		String entry = currencySpinner.getSelectedItem().toString();
		// Entries must contain a colon. The trimmed text after it is the currency code, so a
		// hypothetical "Euro: EUR" gives "EUR".
		String[] sArray = entry.split(":");
		String currency = sArray[1].trim();
		feedUrl = "https://news.google.com/news/rss/search/section/q/stock/stock?hl=en&ned=us";
		// replaceAll swaps both "stock" segments, giving
		// ".../q/currency+EUR/currency+EUR?hl=en&ned=us".
		feedUrl = feedUrl.replaceAll("stock", "currency+" + currency);

		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0,
					View selectedItemView, int pos, long arg3) {
				// the first callback comes from the initial selection and is skipped
				if(ignoringSelection)
				{
					// Clears the flag so every later selection saves its position and reloads.
					ignoringSelection = false;
				}
				else
				{
					android.content.SharedPreferences.Editor prefsPrivateEditor = getActivity().getSharedPreferences(
							"MY_PORTFOLIO_TITLES", 0).edit();
					String entry = currencySpinner.getSelectedItem().toString();
					prefsPrivateEditor.putInt("CURRENCY_NEWS", currencySpinner.getSelectedItemPosition());
					// commit writes synchronously, so the new position is stored before the load
					// starts.
					prefsPrivateEditor.commit();
					String[] sArray = entry.split(":");
					String currency = sArray[1].trim();
					feedUrl = "https://news.google.com/news/rss/search/section/q/stock/stock?hl=en&ned=us";
					feedUrl = feedUrl.replaceAll("stock", "currency+" + currency);

					loadNews();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});//currencySpinner

		// Performs the initial load for the restored selection, which is why the first listener
		// callback is skipped.
		loadNews();
		
		return view;
	}//onCreateView
}
