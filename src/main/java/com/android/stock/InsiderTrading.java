/*
 * Shows insider-trading transactions scraped from a web page in three tabbed lists, with a symbol
 * search and a filter by transaction type. The activity builds a ViewPager whose adapter creates
 * one fragment per tab title. Each fragment downloads and parses its page's HTML table in a
 * background task, then fills a RecyclerView on the UI thread. The static fields symbol and
 * transactionType are set by the search box and the options menu and read by each fragment as it
 * loads, so a change only shows after setupViews rebuilds the pages. Typing in the search box
 * fetches symbol suggestions into a shared cache, and the suggestion list is drawn from that
 * cache.
 */
package com.android.stock;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InsiderTrading extends AppCompatActivity  {
    /**
     * Static so the fragments and the listener classes can reach the pager and the progress bar;
     * onDestroy clears these only while they still belong to this instance.
     */
    static ViewPager viewPager;
    SectionsPagerAdapter adapter;
    /**
     * Suggestion rows for the search box; onSuggestionClick indexes this list by the clicked
     * position, so it must hold the rows of the adapter last set on the search view.
     */
    List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
    SearchView searchView;
    static String[] tabTitles = new String[] { "Latest", "Recent Week", "Top 10% Owner"};
    /**
     * Empty means no filter; otherwise fragments keep only the first row whose first column equals
     * it, ignoring case.
     */
    static String symbol;
    Context context = this;
    static ProgressBar progressBar;
    /**
     * Holds the last options-menu item id; fragments compare it with the buy, sale and
     * option-exercise ids to pick a list, and 0 or any other id shows all rows.
     */
    public static int transactionType=0;
    /**
     * Raw search responses keyed by upper-cased query; synchronized because background tasks write
     * it while the UI thread reads it.
     */
    public static Map<String, String> symbolCache = java.util.Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Fetches search results for one query off the UI thread; the response travels through
     * symbolCache rather than the task result, which is always the empty string.
     */
    protected class SymbolSearchTask extends AsyncTask<Context, Integer, String>
    {
        String query;
        SymbolSearchTask(String query){this.query=query;}

        @Override
        protected String doInBackground(Context... params)
        {
            // Upper-casing here and again in onPostExecute makes both sides use the same cache
            // key, so "aapl" and "AAPL" share one entry.
            if(query != null && !"".equals(query))
                query=query.toUpperCase();
            String url = "https://query2.finance.yahoo.com/v1/finance/search?q="+android.net.Uri.encode(query);
            String content = symbolCache.get(query);
            // Downloads only on a cache miss; an empty download is not stored, so the next
            // keystroke with the same text tries again.
            if(content == null || "".equals(content)) {
                content = QuoteUtils.downloadUrl(url);
                if (content != null && !"".equals(content))
                    symbolCache.put(query, content);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                String content = symbolCache.get(query.toUpperCase());
                // Parsing replaces suggestions; when it yields nothing, the previous adapter stays
                // on the search view.
                suggestions=SymbolLookup.parseSearchResults(content, suggestions, false);
                if(suggestions == null || suggestions.size()==0)
                    return;
                searchView.setSuggestionsAdapter(ThemeHelper.buildLookupAdapter(context, suggestions));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Static entry used from the listener classes to rebuild the pager, which makes every page
     * reload with the current symbol and transactionType.
     */
    static void reload(InsiderTrading insiderTrading)
    {
        insiderTrading.setupViews();
    }

    /**
     * One tab page; its position in the pager picks which query of the insider-trading page it
     * loads.
     */
    public static  class InsiderTradingFragment extends Fragment {
        int pageIndex;
        RecyclerView recyclerView;
        InsiderTradingAdapter adapter;
        /**
         * allTransactions holds every kept row; buys, sales and exercises hold the rows whose
         * column 4 reads Buy, Sale or Option Exercise, and they are filled only when no symbol is
         * set.
         */
        List<String[]> allTransactions=new ArrayList<String[]>();
        List<String[]> buys=new ArrayList<String[]>();
        List<String[]> sales=new ArrayList<String[]>();
        List<String[]> exercises=new ArrayList<String[]>();
        static InsiderTradingFragment newInstance(int index)
        {
            InsiderTradingFragment fragment = new InsiderTradingFragment();
            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", index);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Positions 0 to 2 come from newInstance; without arguments the page falls back to 1.
            pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.insider_trading_recycler_view, container, false);
            recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
            // The task starts on each view creation, so a page re-created by the pager downloads
            // again.
            new LoadTableTask(pageIndex).execute(getActivity());
            return v;
        }

        protected class LoadTableTask extends AsyncTask<Context, Integer, String>
        {
            int pageIndex;
            LoadTableTask(int pageIndex){this.pageIndex=pageIndex;}
            @Override
            protected String doInBackground(Context... params)
            {
                // Page 0 uses this base query and pages 1 and 2 swap in their own, matching the
                // tab titles Latest, Recent Week and Top 10% Owner by position.
                String url="http://finviz.com/insidertrading.ashx?tc=7";
                if(pageIndex==1)
                    url="http://finviz.com/insidertrading.ashx?or=-10&tv=100000&tc=7&o=-transactionValue";
                if(pageIndex==2)
                    url="http://finviz.com/insidertrading.ashx?or=10&tv=1000000&tc=7&o=-transactionValue";
                allTransactions.clear();
                try{
                    Document doc = Jsoup.connect(url).get();
                    List<Element> tables=doc.getElementsByTag("table");
                    Iterator<Element> tableIts=tables.iterator();
                    while(tableIts.hasNext()){
                        Element table=tableIts.next();
                        if(table==null)
                            continue;
                        String clazz=table.attr("class");
                        // Only tables whose class contains this text are read; all other tables on
                        // the page are skipped.
                        if(clazz==null || clazz.indexOf("body-table w-full")==-1)
                            continue;
                        List<Element> rows=table.getElementsByTag("tr");
                        Iterator<Element> rowIts=rows.iterator();
                        while(rowIts.hasNext()){
                            Element row=rowIts.next();
                            clazz=row.attr("class");
                            // Rows with no class attribute are skipped.
                            if(clazz==null || "".equals(clazz))
                                continue;
                            String trs[]=new String[11]; // Number of columns, including the URL
                            List<Element> cols=row.getElementsByTag("td");
                            Iterator<Element> colIts=cols.iterator();
                            int index=0;
                            // Each cell's text goes to the next slot; once index reaches 9 or 10
                            // after a write, that cell's first link goes into the following slot.
                            // For ten cells: cell 8 leaves its link in trs[9], then cell 9
                            // overwrites trs[9] with its text and puts its link in trs[10]. An
                            // eleventh cell writes its text to trs[10], and the check at index 11
                            // stops before the array ends.
                            while(colIts.hasNext()){
                                Element col=colIts.next();
                                trs[index]=col.text();
                                index++;
                                if(index>=9 && index<trs.length){
                                    Elements links=col.getElementsByTag("a");
                                    if(links!=null && links.size()>0 && links.get(0).attr("href")!=null)
                                        trs[index]=links.get(0).attr("href");
                                }
                                if(index>10)
                                    break;
                            }
                            // With no symbol, every row is kept and sorted into the type lists;
                            // with a symbol, only the first matching row is kept and the break
                            // ends that table's row loop.
                            if(!"".equals(trs[0])){
                                if(symbol==null || "".equals(symbol)){
                                    InsiderTradingFragment.this.allTransactions.add(trs);
                                    if("Buy".equalsIgnoreCase(trs[4]))
                                        buys.add(trs);
                                    if("Sale".equalsIgnoreCase(trs[4]))
                                        sales.add(trs);
                                    if("Option Exercise".equalsIgnoreCase(trs[4]))
                                        exercises.add(trs);
                                }else if(symbol.equalsIgnoreCase(trs[0])){
                                    InsiderTradingFragment.this.allTransactions.add(trs);
                                    break;
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    // After a network or parse failure, the rows collected so far stay, and
                    // onPostExecute still shows them.
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Starts with all rows and swaps in one of the type lists when transactionType
                // matches its menu item.
                adapter=new InsiderTradingAdapter(allTransactions);
                if(transactionType==R.id.buy_transaction)
                    adapter=new InsiderTradingAdapter(buys);
                if(transactionType==R.id.sale_transaction)
                    adapter=new InsiderTradingAdapter(sales);
                if(transactionType==R.id.option_exercise)
                    adapter=new InsiderTradingAdapter(exercises);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                // Whichever page finishes first hides the shared bar; the null check covers a
                // reference cleared by onDestroy.
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates a fresh fragment for each position and takes the page count and titles from
     * tabTitles.
     */
    public static class SectionsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return InsiderTradingFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        // POSITION_NONE: pages are recreated on every refresh
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Runs on create and again after each search or menu choice: a new adapter replaces the
     * pager's pages and the tabs are rebound to it. It looks up views, so it needs the layout set
     * in onCreate.
     */
    private void setupViews()
    {
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout abl = (AppBarLayout) findViewById(R.id.appbar);
        abl.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Stored in the static field so fragments can hide it when their data arrives.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    @Override
    protected void onDestroy()
    {
        // Compares with this activity's own views, so a newer instance that has already replaced
        // the statics keeps its references.
        if (viewPager == findViewById(R.id.viewpager))
            viewPager = null;
        if (progressBar == findViewById(R.id.progressBar))
            progressBar = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_progressbar); // xml layout with a "pager"

        setTitle("US Insider Trading");
        // Cleared on each create because symbol is static and would otherwise carry over from an
        // earlier instance.
        symbol="";
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.inside_trading_menu, menu);

        // Get the SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener(){
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            public boolean onSuggestionClick(int position) {
                // Takes the symbol from the chosen suggestion row and resets the type filter. The
                // tab shown is saved before the rebuild and selected again once the pager has its
                // new adapter.
                symbol =  suggestions.get(position).get("symbol");
                searchView.setQuery(symbol, false);
                searchView.clearFocus();
                transactionType=0;
                int currentItem=viewPager.getCurrentItem();
                reload(InsiderTrading.this);
                viewPager.setCurrentItem(currentItem);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // A submitted query becomes the symbol as typed, without upper-casing; the
                // fragment compares it ignoring case.
                searchView.setQuery(query, false);
                searchView.clearFocus();
                transactionType=0;
                symbol = query;
                int currentItem=viewPager.getCurrentItem();
                reload(InsiderTrading.this);
                viewPager.setCurrentItem(currentItem);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String url = newText;         //get query
                // Each text change starts its own search task; repeated text is served from
                // symbolCache without a download.
                new SymbolSearchTask(url).execute(context);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The id is stored before the home check, so any other item picked becomes the type
        // filter. Picking one also clears the symbol and rebuilds every page.
        transactionType = item.getItemId();
        if (transactionType == android.R.id.home) {
            onBackPressed();
            return true;
        }
        symbol="";
        setupViews();
        return super.onOptionsItemSelected(item);
    }
}
