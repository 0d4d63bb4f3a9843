/*
 * Shows the ETFs of one category in a scrolling table of performance over one day, one, three and
 * six months, one, two and five years, and year to date, and lets the user sort the rows by
 * tapping a column header. onCreate takes the category index from the arguments, and onCreateView
 * splits that category's comma-separated list into symbols and installs a SymbolAdapter. Binding a
 * row looks up quoteCache by symbol. On a miss, a LoadQuotesTask fetches quotes for the whole list
 * if the adapter has none yet, downloads five years of monthly bars for that symbol, derives the
 * period figures, stores them in quoteCache and then fills the row. Header taps call showPeriod,
 * which ranks only symbols already cached for that period and installs a new adapter.
 */
package com.android.stock.etf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.stock.QuoteDetails;
import com.android.stock.R;
import com.android.stock.StockConstants;
import com.android.stock.StockDataLoader;
import com.android.stock.StockQuote2;
import com.android.stock.QuoteUtils;
import com.android.stock.SummaryMarket;
import com.android.stock.YahooQuoteFetcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment created through newInstance so that the category index arrives as the "num" argument
 * before onCreate reads it.
 */
public class PerformanceFragment extends Fragment {
   /**
    * Replaced by a new SymbolAdapter each time showPeriod re-sorts, so the adapter's quotes list
    * starts empty again after a sort.
    */
   SymbolAdapter adapter;
   RecyclerView recyclerView;
   /**
    * Index into periods; it picks both the category shown and the title passed to QuoteDetails.
    */
   int periodIndex;
   /**
    * Comma-separated symbols of the selected category, taken from periodSymbols.
    */
   String symbolList;
   String selectedPeriod;

   // category titles and the symbol list of each category
   String[] periods = QuoteUtils.firstPartOfEach(StockConstants.etfCategories, ":");
   Map<String, String> periodSymbols = QuoteUtils.splitToMap(StockConstants.etfCategories, ":");

   boolean ascending = false; // for listing sorted symbols

   public PerformanceFragment() {
   }

   /**
    * Static, so every instance shares one pair of row colours; onBindViewHolder overwrites it on
    * each bind from the saved theme preference.
    */
   static private int[] themeColors = { Color.BLACK, 0xFF222222 };

   static int[] getThemeColors() { return themeColors; }
   static void setThemeColors(int[] colors) { themeColors = colors; }
   /**
    * Stores num under "num", which onCreate reads back as periodIndex.
    */
   static PerformanceFragment newInstance(int num) {
      PerformanceFragment f = new PerformanceFragment();
      // Supply num input as an argument
      Bundle args = new Bundle();
      args.putInt("num", num);
      f.setArguments(args);
      return f;
   }

   /**
    * Strips the percent sign, parses the rest (parseDoubleOrZero, so unparsable text gives 0) and
    * formats the number with formatCurrencyValue; for example "1.5%" is parsed as 1.5 before
    * formatting.
    */
   public static String formatPercent(String text) {
      return "" + QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleOrZero(text.replace("%", "")));
   }

   /**
    * Null text blanks the view and keeps its current colour; otherwise the colour follows the
    * sign, so "-1.2%" gets downColor and "0.00" or "3%" gets upColor.
    */
   private void setRowText(TextView textView, String text) {
      textView.setText(text);
      if (text == null) return;
      boolean negative = text.trim().startsWith("-");
      textView.setTextColor(negative ? StockConstants.downColor : StockConstants.upColor);
   }

   /**
    * Per-symbol results keyed by "1d", "1m", "3m", "6m", "1y", "2y", "5y", "ytd" and "name";
    * filled by LoadQuotesTask and read by row binding, showPeriod and onPostExecute.
    */
   HashMap<String, HashMap<String, String>> quoteCache = new HashMap<>();
   Map<String, List<StockQuote2>> quoteLists = new HashMap<>();

   /**
    * Re-sorts the rows by period key p, using only figures already in quoteCache.
    */
   private void showPeriod(String[] symbols, String p) {
      Map<String, String> valueMap = new HashMap<>();
      for (int i = 0; i < symbols.length; i++) {
         HashMap<String, String> map = quoteCache.get(symbols[i]);
         // Symbols not yet loaded, or lacking a value for p, are left out of the sorted list, so
         // they vanish from the table until a later sort.
         if (map != null && map.get(p) != null) {
            String value = map.get(p).replace("%", "");
            valueMap.put(symbols[i], value);
         }
      }
      // Values such as A=5 and B=-2 come back as [A, B]; on the next tap the flag is true, so the
      // list is reversed to [B, A]. The flag is shared by all headers, so a tap on another column
      // also alternates direction.
      List<String> keys = QuoteUtils.sortKeysByValueDesc(valueMap);
      // reverse on second click
      if (ascending) {
         Collections.reverse(keys);
         ascending = false;
      } else
         ascending = true;
      symbols = keys.toArray(new String[keys.size()]);

      adapter = new SymbolAdapter(symbols);
      recyclerView.setAdapter(adapter);
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onCreate(Bundle inState) {
      super.onCreate(inState);
      // retrieve category index from args
      periodIndex = getArguments() != null ? getArguments().getInt("num") : 1;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState) {
      View root = inflater.inflate(R.layout.etf_fragment_pager_list, container, false);

      recyclerView = root.findViewById(R.id.my_recycler_view);
      setHasOptionsMenu(true);
      getActivity().setTitle("ETF Performance");

      // periodIndex must be within periods, or this lookup throws.
      selectedPeriod = periods[periodIndex];
      symbolList = periodSymbols.get(selectedPeriod);
      // String.split drops trailing empty strings, so the array is empty only when the list holds
      // nothing but commas; an empty string still gives one blank symbol.
      final String[] symbolArray = symbolList.split(",");

      if (symbolArray.length == 0) return root;

      adapter = new SymbolAdapter(symbolArray);
      recyclerView.setAdapter(adapter);
      recyclerView.setHasFixedSize(true);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
      int colorMode = sharedPreferences.getInt("THEME_INT", 1);
      // Theme value 1 means a light background; any other stored value gives black.
      recyclerView.setBackgroundColor(colorMode == 1 ? Color.WHITE : Color.BLACK);

      // Header cells text1 to text7 and ytd map in order to the keys 1d, 1m, 3m, 6m, 1y, 2y, 5y
      // and ytd in the listeners below; the header's ytd view is held in nameView.
      TextView oneDayView = (TextView) root.findViewById(R.id.text1);
      TextView oneMonthView = (TextView) root.findViewById(R.id.text2);
      TextView threeMonthView = (TextView) root.findViewById(R.id.text3);
      TextView sixMonthView = (TextView) root.findViewById(R.id.text4);
      TextView oneYearView = (TextView) root.findViewById(R.id.text5);
      TextView twoYearView = (TextView) root.findViewById(R.id.text6);
      TextView fiveYearView = (TextView) root.findViewById(R.id.text7);
      TextView nameView = (TextView) root.findViewById(R.id.ytd);

      oneDayView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "1d");
         }
      });

      oneMonthView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "1m");
         }
      });

      threeMonthView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "3m");
         }
      });

      sixMonthView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "6m");
         }
      });

      oneYearView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "1y");
         }
      });

      twoYearView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "2y");
         }
      });

      fiveYearView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "5y");
         }
      });

      nameView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPeriod(symbolArray, "ytd");
         }
      });

      return root;
   }

   /**
    * Caches the views of one summary_row; in a row, text8 holds the name line and ytd holds the
    * year-to-date figure.
    */
   public static class RowHolder extends RecyclerView.ViewHolder {
      LinearLayout topLayout;
      TextView oneDayView;
      TextView oneMonthView;
      TextView threeMonthView;
      TextView sixMonthView;
      TextView nameView;
      TextView sincePeriodView;
      TextView oneYearView;
      TextView twoYearView;
      TextView fiveYearView;

      public RowHolder(LayoutInflater inflater, ViewGroup parent) {
         super(inflater.inflate(R.layout.summary_row, parent, false));

         topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
         oneDayView = (TextView) itemView.findViewById(R.id.text1);
         oneMonthView = (TextView) itemView.findViewById(R.id.text2);
         threeMonthView = (TextView) itemView.findViewById(R.id.text3);
         sixMonthView = (TextView) itemView.findViewById(R.id.text4);
         oneYearView = (TextView) itemView.findViewById(R.id.text5);
         twoYearView = (TextView) itemView.findViewById(R.id.text6);
         fiveYearView = (TextView) itemView.findViewById(R.id.text7);
         nameView = (TextView) itemView.findViewById(R.id.text8);
         sincePeriodView = (TextView) itemView.findViewById(R.id.ytd);
      }

   }

   /**
    * Binds one row per symbol, starting a background load for any symbol missing from quoteCache.
    */
   public class SymbolAdapter extends RecyclerView.Adapter<RowHolder> {
      private String[] symbols;
      /**
       * Quotes for the whole symbol list, filled by the first LoadQuotesTask that finds it null or
       * empty; each task picks its quote by the row's index.
       */
      List<StockQuote2> quotes;

      public SymbolAdapter(String[] _symbols) {
         symbols = _symbols;
      }

      @Override
      public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         LayoutInflater inflater = LayoutInflater.from(parent.getContext());
         return new RowHolder(inflater, parent);
      }

      @Override
      public int getItemCount() {
         return symbols.length;
      }

      @Override
      public void onBindViewHolder(RowHolder holder, int position) {
         // Placeholders are set at once so that a recycled holder does not keep another symbol's
         // figures while the load runs.
         if (symbols == null) return;
         HashMap<String, String> resultsMap = quoteCache.get(symbols[position]);
         if (resultsMap == null) {
            new LoadQuotesTask(position, holder, symbols).execute(getActivity());
            setRowText(holder.oneDayView, null);
            setRowText(holder.oneMonthView, null);
            setRowText(holder.threeMonthView, null);
            setRowText(holder.sixMonthView, null);
            setRowText(holder.oneYearView, null);
            setRowText(holder.twoYearView, null);
            setRowText(holder.fiveYearView, null);
            setRowText(holder.sincePeriodView, null);
            holder.nameView.setText("loading...");
         } else {
            setRowText(holder.oneDayView, resultsMap.get("1d"));
            setRowText(holder.oneMonthView, resultsMap.get("1m"));
            setRowText(holder.threeMonthView, resultsMap.get("3m"));
            setRowText(holder.sixMonthView, resultsMap.get("6m"));
            setRowText(holder.oneYearView, resultsMap.get("1y"));
            setRowText(holder.twoYearView, resultsMap.get("2y"));
            setRowText(holder.fiveYearView, resultsMap.get("5y"));
            setRowText(holder.sincePeriodView, resultsMap.get("ytd"));
            holder.nameView.setText(resultsMap.get("name"));
         }
         SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
         int colorMode = sharedPreferences.getInt("THEME_INT", 1);

         // The preference is read on every bind, and the static theme colours are reset before
         // use; rows alternate by position % 2, so position 3 takes the second colour.
         if (colorMode == 1) setThemeColors( new int[]{Color.WHITE, 0x1848ADFF} );
         else setThemeColors( new int[]{Color.BLACK, 0xFF222222} );
         holder.topLayout.setBackgroundColor(getThemeColors()[position % getThemeColors().length]);

         holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reads the adapter's current array when the row is tapped, so the intent carries
               // the symbol order this adapter shows.
               String[] symbols = SymbolAdapter.this.symbols;
               Intent intent = new Intent(getActivity(), QuoteDetails.class);
               Bundle b = new Bundle();
               b.putInt("position", position);
               b.putString("symbol", symbols[position]);
               b.putString("market", "US");
               // periods already holds the first parts, so splitting again on ":" leaves each
               // title unchanged.
               b.putString("title", QuoteUtils.firstPartOfEach(periods, ":")[periodIndex]);
               b.putStringArray("titles", symbols);
               intent.putExtras(b);
               startActivity(intent);
            }
         });
      }

      /**
       * Loads one row's performance figures off the main thread, then writes them into quoteCache
       * for all later binds.
       */
      protected class LoadQuotesTask extends AsyncTask<Context, Integer, String> {
         int position;
         RowHolder holder;
         String[] symbols;

         LoadQuotesTask(int _position, RowHolder _holder, String[] _symbols) {
            position = _position;
            holder = _holder;
            symbols = _symbols;
         }

         @Override
         protected String doInBackground(Context... activities) {
            try {
               // Another task or an earlier bind may already have filled this symbol, so no
               // download is repeated.
               if (quoteCache.containsKey(symbols[position])) return "";
               String periodSelected = periods[periodIndex];
               if (quotes == null || quotes.size() == 0) {
                  quotes = YahooQuoteFetcher.loadQuotes(QuoteUtils.joinTrimmed(symbols, ","), new HashMap<>());
               }
               // monthly chart from the 1st of this month five years ago to the 4th of this month
               Calendar calendar = Calendar.getInstance();
               calendar.set(Calendar.DATE, 4);
               // Dividing by 1000 turns milliseconds into the epoch seconds used by period1 and
               // period2 in the URLs.
               long period2 = calendar.getTimeInMillis() / 1000L;
               calendar = Calendar.getInstance();
               calendar.add(Calendar.YEAR, -5);
               calendar.set(Calendar.DATE, 1);
               long period1 = calendar.getTimeInMillis() / 1000L;
               String monthURL = "https://query1.finance.yahoo.com/v7/finance/chart/" + symbols[position] + "?period1=" + period1 + "&period2=" + period2 + "&interval=1mo&indicators=quote&includeTimestamps=true";
               List<String[]> quoteList = new ArrayList<>();
               StockDataLoader.parseChartJson(monthURL, quoteList);
               // Falls back to reading the history page table only when the chart JSON yields no
               // rows.
               if (quoteList.size() == 0) {
                  String pageURL = "https://finance.yahoo.com/quote/" + symbols[position] + "/history?" + "period1=" + period1 + "&period2=" + period2 + "&interval=1mo&filter=history&frequency=1mo";
                  StockDataLoader.fetchTable(pageURL, null, quoteList, false);
               }

               // Nothing is cached in this case. onPostExecute then gets a null map and marks the
               // row as not available.
               if (position >= quotes.size()) return "";
               StockQuote2 stockQuote = quotes.get(position);
               // The monthly bars plus the quote's last price and change percentage give the
               // period figures; the name entry adds a label such as "name (SYM): price".
               HashMap<String, String> resultsMap = SummaryMarket.performanceFromQuotes(quoteList, stockQuote.getLastPrice() + "", stockQuote.getChangePercentage() + "");
               StockQuote2 q = stockQuote;
               resultsMap.put("name", q.getName() + " (" + q.getSymbol() + "): " + q.getLastPrice());
               // put them in hashmap
               quoteCache.put(symbols[position], resultsMap);
               if (resultsMap.size() > 0) {
                  String name = symbols[position];
                  String oneDayPerformance = formatPercent(resultsMap.get("1d"));
                  String oneMonthPerformance = formatPercent(resultsMap.get("1m"));
                  String threeMonthPerformance = formatPercent(resultsMap.get("3m"));
                  String sixMonthPerformance = formatPercent(resultsMap.get("6m"));
                  String sincePeriodPerformance = formatPercent(resultsMap.get("ytd"));
                  String oneYearPerformance = formatPercent(resultsMap.get("1y"));
                  String twoYearPerformance = formatPercent(resultsMap.get("2y"));
                  String fiveYearPerformance = formatPercent(resultsMap.get("5y"));
               }
            } catch (Exception e) {
               // A failed download leaves the symbol out of quoteCache, so onPostExecute reports
               // it as not available and a later bind starts a new task.
               e.printStackTrace();
            }
            return "";
         }

         @Override
         protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
               // The holder may have been recycled for another row during the load; stale results
               // are dropped, and the row picks them up from quoteCache when it is bound again.
               if (holder.getAdapterPosition() != position) return;
               HashMap<String, String> resultsMap = quoteCache.get(symbols[position]);
               if (resultsMap == null) {
                  holder.nameView.setText(symbols[position] + ": not available");
                  return;
               }
               String oneDay = resultsMap.get("1d");
               // Only the one-day figure is reformatted through formatCurrencyValue here; the
               // other periods are shown as stored, and a missing one-day value parses as 0.
               String oneDayValue = oneDay != null ? oneDay.replace("%", "") : oneDay;
               String currency = QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleOrZero(oneDayValue));
               setRowText(holder.oneDayView, currency);
               setRowText(holder.oneMonthView, resultsMap.get("1m"));
               setRowText(holder.threeMonthView, resultsMap.get("3m"));
               setRowText(holder.sixMonthView, resultsMap.get("6m"));
               setRowText(holder.oneYearView, resultsMap.get("1y"));
               setRowText(holder.twoYearView, resultsMap.get("2y"));
               setRowText(holder.fiveYearView, resultsMap.get("5y"));
               holder.nameView.setText(resultsMap.get("name"));
               setRowText(holder.sincePeriodView, resultsMap.get("ytd"));
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      }


   }

}
