/*
 * Shows a list of cryptocurrency prices with a refresh action and, under one activity title, a
 * news action. onCreateView builds the adapter over the shared prices list and starts
 * FetchPricesTask. That task downloads rows through CryptoPriceFetcher on a background thread,
 * then copies them into prices on the UI thread and notifies the adapter. Tapping a row opens a
 * detail screen for the symbol at the same position in CryptoPriceFetcher.coins.
 */
package currency;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.stock.CompanyNewsTabs;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemedRowAdapter;
import com.android.stock.currency.CryptoDetailTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CryptoListFragment extends Fragment
{
    /**
     * The same list instance goes to the adapter and is filled in place, on the UI thread, by
     * FetchPricesTask.onPostExecute, so notifyDataSetChanged is enough to show new data. Do not
     * reassign it.
     */
    List<Map<String, String>> prices = new ArrayList<>();
    private ListView listView ;
    ThemedRowAdapter adapter;
    TextView emptyView;
    /**
     * Menu item ids checked in onOptionsItemSelected: 0 opens news and 1 refreshes.
     */
    final int newsMenuId = 0;
    final int refreshMenuId = 1;

    public static CryptoListFragment newInstance(String content) {
        CryptoListFragment fragment = new CryptoListFragment();

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The news action always sends the same fixed symbol, quote and market extras, whatever
        // row is shown.
        if(itemId == newsMenuId)
        {
            final Intent i = new Intent(getActivity(), CompanyNewsTabs.class);

            final Bundle extras = new Bundle();

            extras.putString("symbol", "BTCUSD");

            extras.putString("quote", "Cryptocurrencies");
            extras.putString("market", "US");
            i.putExtras(extras);

            startActivity(i);
            return true;
        }

        if(itemId == refreshMenuId)
        {
            // Each refresh starts a new task; tasks started back to back each replace the list
            // when they finish.
            new FetchPricesTask().execute(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and neither action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Refresh is always added. News is added only when the activity title equals "Currencies",
        // ignoring case.
        MenuItem item = menu.add(0, refreshMenuId, 0, "Fresh").setIcon(com.android.stock.R.drawable.ic_action_refresh);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if("Currencies".equalsIgnoreCase(getActivity().getTitle().toString())) {
            MenuItem news = menu.add(0, newsMenuId, 0, "News").setIcon(com.android.stock.R.drawable.ic_news);
            news.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                com.android.stock.R.layout.portfolio_fragment_pager_list, container, false);
        try {
            // Get ListView object from xml
            listView = (ListView)rootView.findViewById(android.R.id.list);
            listView.setNestedScrollingEnabled(true);

            emptyView = (TextView)rootView.findViewById(android.R.id.empty);
            // The placeholder text shows while the list is still empty, before the first fetch
            // completes.
            if(prices == null||prices.size()==0) {
                emptyView.setText(" Loading...");
            }

            // Row keys map in order to text1..text7. For example, "t" fills text1 and "cp_down"
            // fills text7. The keys are those CryptoPriceFetcher writes into each row map.
            adapter = new ThemedRowAdapter(getActivity(), prices,
                    com.android.stock.R.layout.currency_row,
                    new String[]{ "t", "l",
                            "c_up","c_down",
                            "lt","cp_up","cp_down"},
                    new int[]{com.android.stock.R.id.text1,
                            com.android.stock.R.id.text2,
                            com.android.stock.R.id.text3,
                            com.android.stock.R.id.text4,
                            com.android.stock.R.id.text5,
                            com.android.stock.R.id.text6,
                            com.android.stock.R.id.text7});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    // Position i is used as an index into the symbols from
                    // CryptoPriceFetcher.coins. This matches because fetchPrices appends one row
                    // per symbol in that same order, so row 2 maps to the third entry.
                    String[] symbols = QuoteUtils.firstPartOfEach(CryptoPriceFetcher.coins, ",");
                    Intent chartIntent = new Intent(getActivity(),CryptoDetailTab.class);

                    Bundle extras = new Bundle();
                    extras.putString("symbol", symbols[i]);
                    chartIntent.putExtras(extras);

                    startActivity(chartIntent);
                }
            });

            // A fetch starts every time the view is created, not only on the first creation.
            new FetchPricesTask().execute(getActivity());

            // The activity's ad layout is hidden only when the activity contains that view.
            LinearLayout ll = (LinearLayout)getActivity().findViewById(com.android.stock.R.id.adViewLayout);
            if(ll != null) {
                ll.setVisibility(View.GONE );
            }
        } catch( Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Runs the download off the UI thread and hands the result back through the fetched list
     * rather than the String result.
     */
    protected class FetchPricesTask extends AsyncTask<Context, Integer, String>  {
        // The rows are fetched into the task's own list; the shown list changes on the UI thread.
        final List<Map<String, String>> fetched = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(Context... contexts) {
            String[] symbols = QuoteUtils.firstPartOfEach(CryptoPriceFetcher.coins, ",");
            // Builds the comma-separated symbol list that fetchPrices sends in the request and
            // splits again to walk the response.
            String str_symbols = QuoteUtils.joinTrimmed(symbols, ",");

            CryptoPriceFetcher.fetchPrices(str_symbols, "USD", fetched);
            return "";
        }

        /**
         * Runs on the UI thread, so it can replace the adapter's list contents and notify it
         * safely.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The old rows are cleared even when fetched is empty, and the empty view is hidden
            // either way.
            prices.clear();
            prices.addAll(fetched);
            adapter.notifyDataSetChanged();
            if (emptyView != null) emptyView.setVisibility(View.GONE);
        }
    }
}
