/*
 * Lists saved ETF portfolios and shows each one's weighted return over eight periods. Each
 * portfolio is a name mapped in the MY_PORTFOLIO_TITLES preferences to a "SYMBOL,weight;..."
 * allocation. onCreateView seeds five default portfolios when none exist and binds their names to
 * PortfolioAdapter. Binding a row with no cached figures starts a PerformanceTask, which fetches
 * quotes and five years of monthly history per ticker off the main thread. Its onPostExecute
 * merges the per-ticker figures into quoteData, sums them by weight under the portfolio name, and
 * repaints the row if it still shows that portfolio. Header clicks re-sort the rows from
 * quoteData, and the menu opens the editor, a chart or a help note.
 */
package com.android.stock.etf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StockDatabase;

import com.android.stock.StockConstants;
import com.android.stock.YahooQuoteFetcher;
import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.RoboPortfolioList;
import com.android.stock.StockDataLoader;
import com.android.stock.StockQuote2;
import com.android.stock.SummaryMarket;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EtfPortfolioListFragment extends Fragment {

	public static int selectedTab = 1;

	RecyclerView recyclerView;

	/**
	 * Portfolio names split from the comma-separated ROBO_PORTFOLIO preference, not tickers; these
	 * are the keys populateList sorts and the chart screen receives as symArr.
	 */
	String[] symbols;

	String title;

	int index;

	StockDatabase store;

	/**
	 * Sort-direction toggle flipped by every populateList call, shared by all columns, so a click
	 * on a new column right after another inherits the flipped direction.
	 */
	boolean reversed = false;

	/**
	 * Strips every percent sign, parses what is left and reformats it through the currency
	 * formatter; used only for the CSV rows built after each task finishes.
	 */
	public static String formatPercent(String value)
	{
		return "" + QuoteUtils.formatCurrencyValue(
				QuoteUtils.parseDoubleOrZero(value.replace("%", "")));
	}

	// store quote data
	HashMap<String, HashMap<String, String>> quoteData = new HashMap<>();
	ArrayList<String> loadedSymbols = new ArrayList<>();
	/**
	 * Portfolio name to its raw allocation string, filled when a row is bound, read by
	 * PerformanceTask.onPostExecute for the weights and passed whole to the chart screen.
	 */
	HashMap<String, String> nameMap= new HashMap<>();

	HashMap<String, HashMap<String, String>> summaryMap= new HashMap<>();

	// adds the weighted performance (in percent of the weight) to the running total
	private String computeContribution(String lastPriceStr, String option, String lastPriceStr100){

		double lastPrice = QuoteUtils.parseDoubleOrZero(lastPriceStr);
		double strike100 = QuoteUtils.parseDoubleOrZero(lastPriceStr100);
		// Example: running total 0.2, a ticker's 1m figure 2.0 and weight 20 give 0.2 + 2.0 * 20 /
		// 100 = 0.6; weights are percents, so a 100-weight single-ticker portfolio returns that
		// ticker's figure unchanged.
		return QuoteUtils.formatCurrencyValue(lastPrice + QuoteUtils.parseDoubleOrZero(option) * strike100 / 100);
	}


	private void applyColoredText(TextView tv, String str) {
		tv.setText(str);
		// A null value clears the text but returns before the colour is set, so the view keeps
		// whatever colour it had.
		if(str == null)
			return;

		str = str.trim();
		// Trimming first lets a value with leading spaces still be read by its sign; any value not
		// starting with a minus, including an empty string, gets the up colour.
		int color = str.startsWith("-")? StockConstants.downColor: StockConstants.upColor;
		tv.setTextColor(color);
	}

	private void populateList(String[] symbols, String period) {

		HashMap<String, String> sortPerf = new HashMap<String, String>();
		// Only portfolios whose figures have already arrived and include this period enter the
		// map, so rows still loading drop out of the sorted list.
		for(int i=0; i < symbols.length; i++){
			HashMap<String, String>data = quoteData.get(symbols[i]);
			if(data!=null && data.get(period) !=null){
				String cur = data.get(period).replace("%", "");
				sortPerf.put(symbols[i], cur);
			}
		}

		List<String> sortedKeys = QuoteUtils.sortKeysByValueDesc(sortPerf);
		// The first call keeps the helper's order and arms the toggle; the next call reverses that
		// order and disarms it.
		if(reversed){
			Collections.reverse(sortedKeys);
			reversed = false;
		}
		else{
			reversed = true;
		}

		String[] symbolArr = sortedKeys.toArray(new String[sortedKeys.size()]);
		// A fresh adapter over the sorted names replaces the old one; its rows bind from the
		// cached quoteData, so no new fetch starts for portfolios already computed.
		adapter =  new PortfolioAdapter(symbolArr);

		recyclerView.setAdapter(adapter);

		recyclerView.setHasFixedSize(true);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		adapter.notifyDataSetChanged();
	}

	// row background colors
	private static int[] rowColors = new int[]{Color.BLACK, 0xff222222};

	/**
	 * The "num" argument is read back in onCreate; index falls back to 1 when getArguments() returns null.
	 */
	static EtfPortfolioListFragment newInstance(int num){
		EtfPortfolioListFragment f = new EtfPortfolioListFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to index 1, matching the default documented on newInstance.
		index = getArguments() != null ? getArguments().getInt("num") : 1;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi){
		// Item ids here match those given in onCreateOptionsMenu: 0 adds a portfolio, 1 opens the
		// chart, 2 shows the note.
		switch(mi.getItemId()){
			case 0:
				// Request code 2 is the one onActivityResult watches to rebuild the list after a
				// portfolio is added.
				startActivityForResult(new Intent(getActivity(), RoboPortfolioList.class), 2);
				return true;
			case 1: 
				Intent i = new Intent(getActivity(), EtfPortfoliloChart.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("title", this.title);
				bundle.putStringArray("symArr", this.symbols);
				i.putExtras(bundle);
				
				// HashMap is Serializable, so the cached figures and allocations travel to the
				// chart screen as extras; it only has data for portfolios whose tasks have
				// finished.
				i.putExtra("myData", quoteData);
				i.putExtra("nameMap", nameMap);				
				startActivity(i);
				return true;
			case 2:
				new AlertDialog.Builder(this.getActivity())
					.setTitle(R.string.note)
					.setMessage("1. Monthly and Yearly performance are calculated based on the recent month-end and month-start prices.\n" +
							"2. Click column title to sort and click again to sort reversely.")
					.setPositiveButton("OK", null)
					.show();				
				return true;
			default: 
				return super.onOptionsItemSelected(mi);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2){
			if (Activity.RESULT_OK == resultCode){
					// Detaching and re-attaching re-runs onCreateView, which clears every cache
					// and re-reads the portfolio list, so edits made in the other screen show up
					// and are re-fetched.
					getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu m, MenuInflater mi) {

		// These ids are the cases handled in onOptionsItemSelected.
		m.add(Menu.NONE, 2, Menu.NONE, R.string.note)
		.setIcon(R.drawable.ic_action_help)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		m.add(Menu.NONE, 1, Menu.NONE, R.string.chart)
		.setIcon(R.drawable.ic_chart)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		m.add(Menu.NONE, 0, Menu.NONE, R.string.add)
		.setIcon(R.drawable.ic_action_new)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);		
		
		super.onCreateOptionsMenu(m, mi);
	}

	PortfolioAdapter adapter;
	ArrayList<String> csvRows = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.etf_fragment_pager_list, container, false);

        this.recyclerView = v.findViewById(R.id.my_recycler_view);

        setHasOptionsMenu(true);
		
		store = new StockDatabase(getActivity());



		// Clearing here matters because onCreateView runs again after the detach/attach refresh;
		// without it stale figures would be shown instead of fetched again.
		nameMap.clear();
		loadedSymbols.clear();
		quoteData.clear();

		summaryMap.clear();
		csvRows.clear();

		SharedPreferences myPrefs = getActivity().
				getSharedPreferences("MY_PORTFOLIO_TITLES", getActivity().MODE_PRIVATE);

		String defPortfolio = myPrefs.getString("ROBO_PORTFOLIO", null);
		// A missing ROBO_PORTFOLIO key means first use: the five names and their allocations are
		// written and committed synchronously before being read back below.
		if(defPortfolio == null){
			// add robo portfolios as default
			defPortfolio = "Total Market,Total Bond,Aggresive,Moderate,Conservative";
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putString("ROBO_PORTFOLIO", defPortfolio);
			editor.putString("ROBO_PORTFOLIO_Total Market", "VTI,100");
			editor.putString("ROBO_PORTFOLIO_Total Bond", "BND,100");
			editor.putString("ROBO_PORTFOLIO_Aggresive", "VV,20;VO,20;VB,20;VXUS,20;VWO,10;BIV,10");
			editor.putString("ROBO_PORTFOLIO_Moderate", "VV,20;VO,20;VB,10;VXUS,15;VWO,5;BIV,30");
			editor.putString("ROBO_PORTFOLIO_Conservative", "VV,25;VO,10;VB,10;VXUS,5;BIV,40;BSV,10");

			editor.commit();
		}
		// Splitting on commas gives the portfolio names, so a name containing a comma would break
		// into two rows.
		this.symbols = defPortfolio.split(",");
		adapter =  new PortfolioAdapter(symbols);

		recyclerView.setAdapter(adapter);

		recyclerView.setHasFixedSize(true);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		int themeColor = myPrefs.getInt("THEME_INT", 1);

		// Theme 1 paints the list white (-1 is 0xFFFFFFFF); any other theme value paints it black
		// (-16777216 is 0xFF000000).
		if (themeColor == 1) {
			this.recyclerView.setBackgroundColor(-1);
		}
		else {
			this.recyclerView.setBackgroundColor(-16777216);
		}

		TextView text1 = (TextView)v.findViewById(R.id.text1);
		TextView text2 = (TextView)v.findViewById(R.id.text2);
		TextView text3 = (TextView)v.findViewById(R.id.text3);
		TextView text4 = (TextView)v.findViewById(R.id.text4);
		TextView text5 = (TextView)v.findViewById(R.id.text5);
		TextView text6 = (TextView)v.findViewById(R.id.text6);
		TextView text7 = (TextView)v.findViewById(R.id.text7);
		TextView ytd = (TextView)v.findViewById(R.id.ytd);
        // Each header maps to one key of the per-portfolio map built in onPostExecute: text1 to
        // text7 are 1d, 1m, 3m, 6m, 1y, 2y and 5y, and ytd is ytd.
        text1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "1d");
            }
        });
        text2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "1m");
            }
        });
        text3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "3m");
            }
        });
        text4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "6m");
            }
        });
        text5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "1y");
            }
        });
        text6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "2y");
            }
        });
        text7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "5y");
            }
        });
        ytd.setOnClickListener(new View.OnClickListener(){			
            @Override
            public void onClick(View view) {
				populateList(EtfPortfolioListFragment.this.symbols, "ytd");
            }
        });
		
		return v;
	}

	/**
	 * Binds one portfolio name per row; rows without cached figures start their own
	 * PerformanceTask and fill in when it finishes.
	 */
	public class PortfolioAdapter extends RecyclerView.Adapter<PortfolioViewHolder> {
		private String[] items;

		public PortfolioAdapter (String[] items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(PortfolioViewHolder holder, final int position) {

			if(items == null)
				return;

			// The tag records which portfolio this holder shows, so a finished task can tell
			// whether the recycled holder still belongs to it.
			holder.itemView.setTag(items[position]);

			SharedPreferences myPrefs = getActivity().
					getSharedPreferences("MY_PORTFOLIO_TITLES", getActivity().MODE_PRIVATE);

			ArrayList<String> csv = new ArrayList<String>();

			loadedSymbols.add(items[position]);

			String portfolio = myPrefs.getString("ROBO_PORTFOLIO_" + items[position], null);

			// A name without a stored allocation leaves the row exactly as it was last bound.
			if(portfolio == null)
				return;

			nameMap.put(items[position], portfolio);

			// Entries are "SYMBOL,weight" separated by semicolons; an entry without a comma is
			// skipped, and repeated tickers are kept once, in first-seen order.
			String[] arr = portfolio.split(";");
			for(int j=0; j< arr.length; j++){
				String[] sub = arr[j].split(",");
				if(sub.length > 1){
					if(!csv.contains(sub[0]))
						csv.add(sub[0]);
				}
			}

			String host = QuoteUtils.joinList(csv, ",");

			String[] symbols = host.split(",");

			HashMap<String, String> perMap = quoteData.get(items[position]);

			// Figures are cached only in onPostExecute, so binding this row again before a task
			// finishes starts another task for the same portfolio.
			if(perMap == null){
				PerformanceTask task = new PerformanceTask(position, holder, symbols, items[position]);
				task.execute(getActivity());
				applyColoredText(holder.dayText, null);
				applyColoredText(holder.monthText, null);
				applyColoredText(holder.threeMonthText, null);
				applyColoredText(holder.sixMonthText, null);
				applyColoredText(holder.yearText, null);
				applyColoredText(holder.twoYearText, null);
				applyColoredText(holder.fiveYearText, null);
				applyColoredText(holder.ytdText, null);
				holder.nameText.setText("loading...");
			}
			else{

				applyColoredText(holder.dayText, perMap.get("1d"));
				applyColoredText(holder.monthText, perMap.get("1m"));
				applyColoredText(holder.threeMonthText, perMap.get("3m"));
				applyColoredText(holder.sixMonthText, perMap.get("6m"));
				applyColoredText(holder.yearText, perMap.get("1y"));
				applyColoredText(holder.twoYearText, perMap.get("2y"));
				applyColoredText(holder.fiveYearText, perMap.get("5y"));
				applyColoredText(holder.ytdText, perMap.get("ytd"));
				holder.nameText.setText(
								perMap.get("name"));

			}

			int themeColor = myPrefs.getInt("THEME_INT", 1);

			if (themeColor == 1) {
				rowColors = new int[]{-1, 0x1848ADFF};
			} else {
				rowColors = new int[]{Color.BLACK, 0xff222222};
			}
			// Rows alternate between the two theme colours by position parity.
			holder.topLayout.setBackgroundColor(rowColors[position%rowColors.length]);

			holder.topLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), RoboPortfolioList.class);
					Bundle bundle = new Bundle();
					bundle.putString("portfolio", items[position]);
					i.putExtras(bundle);
					// Shares request code 2 with the add action, so saving edits from this screen
					// triggers the same full refresh.
					startActivityForResult(i, 2);
				}
			});

		}

		@Override
		public PortfolioViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
			return new PortfolioViewHolder(LayoutInflater.from(container.getContext()), container);
		}

		@Override
		public int getItemCount() {
			return items.length;
		}

		/**
		 * Loads per-ticker performance for one portfolio on a background thread, then on the main
		 * thread combines it by weight and updates the shared caches and the row.
		 */
		protected class PerformanceTask extends AsyncTask<Context, Integer, String>{
			int position;
			PortfolioViewHolder holder;
			String[] symbols;
			String name;
			HashMap<String, HashMap<String, String>> results = new HashMap<>();

			PerformanceTask(int position, PortfolioViewHolder holder, String[] symbols, String name){
				this.position = position;
				this.holder = holder;
				this.symbols = symbols;
				this.name = name;
			}

			@Override
			protected String doInBackground(Context... arg0) {

				// The loop below assumes the returned list lines up with this.symbols by index.
				List<StockQuote2> quotes = YahooQuoteFetcher.loadQuotes(
						QuoteUtils.joinTrimmed(this.symbols, ","), new HashMap<>());
				for(int i=0; i < this.symbols.length; i++){
					try{
						HashMap<String, String> data = new HashMap<String, String>();

						// If fewer quotes came back than tickers were asked for, the task stops at
						// the first missing index, and tickers after it get no figures.
						if(i >= quotes.size())
							return "";

						if(quotes.get(i) != null){
							Calendar cal=Calendar.getInstance();
                            // The window runs from the 1st of the month five years back to the 4th
                            // of the current month; when today is before the 4th, that end lies a
                            // few days ahead.
                            cal.set(Calendar.DATE, 4);

                            long endTime = cal.getTimeInMillis()/1000L;
                            Calendar startCal = Calendar.getInstance();
                            startCal.add(Calendar.YEAR, -5);
                            startCal.set(Calendar.DATE, 1);
                            long stime = startCal.getTimeInMillis()/1000L;

                            String url = "https://query1.finance.yahoo.com/v7/finance/" +
								"chart/" +
                                    symbols[i] +
								"?period1=" +
                                    stime +
								"&period2=" +
                                    endTime +
								"&interval=1mo&indicators=quote&includeTimestamps=true";

                            List<String[]> histData = new ArrayList<String[]>();
                            StockDataLoader.parseChartJson(url, histData);
							// fall back to the history page when the chart data is empty
							if(histData.size() == 0){
								String url2 = "https://finance.yahoo.com/quote/" +
										symbols[i] +
										"/history?period1=" +
										stime +
										"&period2=" +
										endTime +
										"&interval=1mo&filter=history&frequency=1mo";
								StockDataLoader.fetchTable(url2, null, histData, false);
							}

                            if(i >= quotes.size())
                                return "";
							if(quotes.get(i) != null){
								// get the data
								StockQuote2 quote = quotes.get(i);
								// Each ticker's period figures are derived from its monthly
								// history plus the live last price and change percentage.
								data = SummaryMarket.performanceFromQuotes(histData,
                                        "" + quote.getLastPrice(),
                                        "" + quote.getChangePercentage());

								results.put(this.symbols[i], data);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return "";
			}

			@Override
			protected void onPostExecute(String data){
				super.onPostExecute(data);
				// Runs on the main thread, so writing into the fragment's shared maps here does
				// not race the binding code.
				quoteData.putAll(results);
				try{

					// A name missing from nameMap throws here; the catch below logs it and the row
					// stays on "loading...".
					String allocation = nameMap.get(name);
					String[] arr = allocation.split(";");
					HashMap<String, String> map = new HashMap<String, String>();
					for(int i=0; i< arr.length; i++){
						String[] sub = arr[i].split(",");
						if(sub.length > 1)
							map.put(sub[0], sub[1]);
					}

					String day = "";
					String month = "";
					String threemonth = "";
					String sixmonth = "";
					String year = "";
					String twoyear = "";
					String fiveyear = "";
					String ytd = "";

					// Tickers without figures are skipped and the remaining weights are not
					// rescaled, so the total covers only the loaded part of the allocation.
					for(int i=0; i< symbols.length; i++){
						HashMap<String, String> performance = quoteData.get(symbols[i]);
						if(performance != null){

							day = EtfPortfolioListFragment.this.computeContribution(
									day,
									performance.get("1d"),
									map.get(symbols[i]));

							month = EtfPortfolioListFragment.this.computeContribution(
									month,
									performance.get("1m"),
									map.get(symbols[i]));

							threemonth = EtfPortfolioListFragment.this.computeContribution(
									threemonth,
									performance.get("3m"),
									map.get(symbols[i]));

							sixmonth = EtfPortfolioListFragment.this.computeContribution(
									sixmonth,
									performance.get("6m"),
									map.get(symbols[i]));

							year = EtfPortfolioListFragment.this.computeContribution(
									year,
									performance.get("1y"),
									map.get(symbols[i]));

							twoyear = EtfPortfolioListFragment.this.computeContribution(
									twoyear,
									performance.get("2y"),
									map.get(symbols[i]));

							fiveyear = EtfPortfolioListFragment.this.computeContribution(
									fiveyear,
									performance.get("5y"),
									map.get(symbols[i]));

							ytd = EtfPortfolioListFragment.this.computeContribution(
									ytd,
									performance.get("ytd"),
									map.get(symbols[i]));
						}
					}

					HashMap<String, String> cur = new HashMap<>();
					cur.put("1d", day);
					cur.put("1m", month);
					cur.put("3m", threemonth);
					cur.put("6m", sixmonth);
					cur.put("1y", year);
					cur.put("2y", twoyear);
					cur.put("5y", fiveyear);
					cur.put("ytd", ytd);
					cur.put("name", this.name);
					// Portfolio totals go into the same map as the per-ticker figures, keyed by
					// portfolio name; populateList and the cached bind path read them from here.
					quoteData.put(name, cur);

					// Repaints only if the holder still carries this portfolio's tag and is
					// attached; otherwise the cached figures are shown on the next bind.
					if(name.equals(holder.itemView.getTag())
							&& holder.getAdapterPosition() != RecyclerView.NO_POSITION){
					applyColoredText(holder.dayText, cur.get("1d"));
					applyColoredText(holder.monthText, cur.get("1m"));
					applyColoredText(holder.threeMonthText, cur.get("3m"));
					applyColoredText(holder.sixMonthText, cur.get("6m"));
					applyColoredText(holder.yearText, cur.get("1y"));
					applyColoredText(holder.twoYearText, cur.get("2y"));
					applyColoredText(holder.fiveYearText, cur.get("5y"));
					applyColoredText(holder.ytdText, cur.get("ytd"));
					holder.nameText.setText(
							cur.get("name")+": "+
							nameMap.get(cur.get("name")));
					}

					if(cur.size() >0){
						// Column order here puts ytd before 1y, unlike the on-screen order; one
						// row is appended per finished task.
						String csv = this.name
										+","+ formatPercent(cur.get("1d"))
										+","+ formatPercent(cur.get("1m"))
										+","+ formatPercent(cur.get("3m"))
										+","+ formatPercent(cur.get("6m"))
										+","+ formatPercent(cur.get("ytd"))
										+","+ formatPercent(cur.get("1y"))
										+","+ formatPercent(cur.get("2y"))
										+","+ formatPercent(cur.get("5y"));
						csvRows.add(csv);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the row's container, name view and the eight period views; the ids match those used by
	 * the header views in onCreateView.
	 */
	public static class PortfolioViewHolder extends RecyclerView.ViewHolder {
		LinearLayout topLayout;
		TextView nameText;
		TextView dayText;
		TextView monthText;
		TextView threeMonthText;
		TextView sixMonthText;
		TextView yearText;
		TextView twoYearText;
		TextView fiveYearText;
		TextView ytdText;

		public PortfolioViewHolder (LayoutInflater inflater, ViewGroup parent) {
			super(inflater.inflate(R.layout.summary_row, parent, false));
			topLayout = (LinearLayout)itemView.findViewById(R.id.topLayout);
			nameText = (TextView)itemView.findViewById(R.id.text8);
			dayText = (TextView)itemView.findViewById(R.id.text1);
			monthText = (TextView)itemView.findViewById(R.id.text2);
			threeMonthText = (TextView)itemView.findViewById(R.id.text3);
			sixMonthText = (TextView)itemView.findViewById(R.id.text4);
			yearText = (TextView)itemView.findViewById(R.id.text5);
			twoYearText = (TextView)itemView.findViewById(R.id.text6);
			fiveYearText = (TextView)itemView.findViewById(R.id.text7);
			ytdText = (TextView)itemView.findViewById(R.id.ytd);
		}
	}

}
