package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks one option contract of the "symbol" extra: the chain of the expiration chosen in the
 * action bar is loaded as OptionChainTab loads it, calls first, then puts. A tap returns
 * RESULT_OK with the contract's symbol (e.g. "AAPL240119C00150000") in "contractSymbol".
 */
public class OptionSymbolList extends AppCompatActivity {
	private Context context = this;
	private String symbol;
	private ListView listView;
	private ArrayAdapter<String> spinnerAdapter;
	private List<String> expirationDates = new ArrayList<String>();
	private boolean initialSelection = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);

		symbol = getIntent().getStringExtra("symbol");
		symbol = symbol == null ? "" : symbol.trim().toUpperCase();
		setTitle(symbol);

		listView = (ListView) findViewById(R.id.listview);

		spinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_actionbar_item, expirationDates);
		spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_actionbar_item);

		// Another expiration date loads that date's chain. The first call comes when the list is
		// attached, before any date is known.
		ActionBar.OnNavigationListener spinnerListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				if (!initialSelection && position < expirationDates.size()) {
					new ChainLoadTask(position, expirationDates.get(position)).execute(context);
				}
				initialSelection = false;
				return true;
			}
		};

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, spinnerListener);

		// Index 0 asks for the server's nearest expiration.
		new ChainLoadTask(0, null).execute(context);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected class ChainLoadTask extends AsyncTask<Context, Integer, String> {
		int index;
		String date;
		List<String> dates = new ArrayList<String>();
		List<HashMap<String, String>> options;

		ChainLoadTask(int index, String date) {
			this.index = index;
			this.date = date;
		}

		@Override
		protected String doInBackground(Context... params) {
			// fetchOptionChain reads the expiration from OptionChainTab's fields and fills dates
			// with the server's expirations.
			OptionChainTab.expirationIndex = index;
			OptionChainTab.expirationDate = date;
			options = OptionChainTab.fetchOptionChain(symbol, dates);
			for (HashMap<String, String> option : options) {
				option.put("detail", ("call".equals(option.get("type")) ? "Call" : "Put")
						+ "  Strike " + option.get("strikePrice")
						+ "  Last " + option.get("lastPrice")
						+ "  Bid " + option.get("bid")
						+ "  Ask " + option.get("ask"));
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The date list is filled only on the first load, so the spinner keeps its selection.
			if (expirationDates.size() == 0 && dates.size() > 0) {
				expirationDates.addAll(dates);
				spinnerAdapter.notifyDataSetChanged();
			}
			if (options == null || options.size() == 0) {
				Toast.makeText(context, "No options found for " + symbol + ".", Toast.LENGTH_LONG).show();
			}
			final List<HashMap<String, String>> rows = options == null ? new ArrayList<HashMap<String, String>>() : options;
			listView.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
					new String[] { "symbol", "detail" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.putExtra("contractSymbol", rows.get(position).get("symbol"));
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}
}
