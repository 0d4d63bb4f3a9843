/*
 * Hosts a tabbed stock-screener picker: a ViewPager shows OptionsFragment pages, and each page
 * lists the criterion names. Tapping a row opens a dialog of that criterion's choices through
 * RowClickListener and DialogItemClickListener. Chosen filters collect in the static
 * selectedFilters map, keyed by the label shown in the row. The OK menu item joins the map's
 * values with commas and starts ScreenerResult with them as the "f" extra, while Clear restarts
 * the activity. The option arrays hold "label,code" strings, and their order must match the
 * positions RowClickListener checks against criteriaNames.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenerSelection extends AppCompatActivity {

    /**
     * Supplies one OptionsFragment per entry of tabTitles, built fresh from its index by
     * newInstance.
     */
    public static class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return OptionsFragment.newInstance(pos);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        } // 获取数量

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position]; // 获取标题
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells the pager that no existing page keeps its place. A
            // notifyDataSetChanged call therefore recreates every page rather than reusing the old
            // fragments.
            return -2; // POSITION_NONE
        }

    }



    /**
     * One pager page: a list with one row per criterion name, each row opening that criterion's
     * choice dialog.
     */
    public static class OptionsFragment extends Fragment {

        int pageIndex;

        List<String[]> rows = new ArrayList<String[]>();

        OptionAdapter rowAdapter;

        private ListView listView;


        /**
         * The page index goes into the arguments Bundle so the framework can restore it if it
         * recreates the fragment.
         */
        static OptionsFragment newInstance(int num) {
            OptionsFragment f = new OptionsFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * Retrieves this page's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the index falls back to 1.
            pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_pager_list, container, false);
            listView = ((ListView) v.findViewById(android.R.id.list));
            // This lets the list take part in nested scrolling with its parent layout.
            androidx.core.view.ViewCompat.setNestedScrollingEnabled(listView, true);
            TextView emptyText = (TextView) v.findViewById(android.R.id.empty);
            // The empty-state text is hidden because the list always receives the non-empty
            // criteriaNames array.
            emptyText.setVisibility(View.GONE);

            // Every page gets the same criteriaNames rows; pageIndex is not consulted here.
            rowAdapter = new OptionAdapter(getActivity(), R.layout.settings_row_two_text, criteriaNames);

            listView.setAdapter(rowAdapter);

            return v;
        }


        /**
         * Row adapter for the criteria list. It also carries the values and valueMap that
         * RowClickListener fills just before showing a dialog, so the dialog listener can read
         * them back.
         */
        public class OptionAdapter extends ArrayAdapter<String>  {
            public OptionAdapter(Context context, int rowLayoutId, String[] allRows) {
                super(context, rowLayoutId, allRows);
                this.allRows = allRows;
                this.rowLayoutId = rowLayoutId;
                // The theme is read once, when the adapter is built, from the
                // "MY_PORTFOLIO_TITLES" preferences, defaulting to 1. A later theme change shows
                // only on a new adapter.
                SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
                theme =  settings.getInt("THEME_INT",1);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                try {
                    // A recycled convertView is reused as is; only a missing row is inflated.
                    if (row == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        row = inflater.inflate(rowLayoutId, parent, false);
                    }
                    // Alternating row background, depending on the theme
                    if (theme == 1) {
                        // Integer division drops the remainder, so this holds only for even
                        // positions. For example, 4/2*2 is 4, but 5/2*2 is 4, not 5.
                        if (position / 2 * 2 == position) {
                            row.setBackgroundColor(Color.WHITE);
                        } else {
                            row.setBackgroundColor(0x1848ADFF);
                        }
                    } else {
                        if (position / 2 * 2 == position) {
                            row.setBackgroundColor(Color.BLACK);
                        } else {
                            row.setBackgroundColor(0xFF222222);
                        }
                    }

                    RelativeLayout topLayout = (RelativeLayout) row.findViewById(R.id.topLayout);

                    TextView textView1 = (TextView) row.findViewById(R.id.text1);
                    textView1.setText(allRows[position]);

                    TextView textView2 = (TextView) row.findViewById(R.id.text2);
                    // A new listener is attached on every bind because recycled rows move between
                    // positions. The listener must carry the current position and this row's
                    // text2.
                    topLayout.setOnClickListener(new RowClickListener(this,position,textView2));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return row;
            }

            private int rowLayoutId;

            private String[] allRows;

            /**
             * Filled by RowClickListener with the labels of the criterion last clicked, and
             * indexed by DialogItemClickListener.
             */
            String[] values;
            /**
             * Maps each label of the current criterion to the value stored in selectedFilters.
             */
            Map<String,String> valueMap;

            String region = "US";

            int theme = 1;

            // Enclosing fragment, used by the row click listener
            final OptionsFragment fragment = OptionsFragment.this;

        }
    }



    /**
     * Static, so it refers to the pager of the instance that ran setupViews last, until that
     * instance is destroyed.
     */
    static ViewPager viewPager;

    /**
     * The pager adapter uses the support fragment manager, so the pages are support-library
     * fragments.
     */
    private void setupViews() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // The "tab" intent extra picks the opening page, defaulting to 0.
        viewPager.setCurrentItem(getIntent().getIntExtra ("tab",0));

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // With the single "Descriptive" title, the tab strip is hidden.
        if (tabTitles.length <= 1 ) {
            tabLayout.setVisibility(View.GONE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above; calling it
        // earlier would return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The static pager is cleared only if it still belongs to this instance. A newer instance
        // may already have replaced it, and its reference must stay.
        if (viewPager != null && viewPager == findViewById(R.id.viewpager)) {
            viewPager = null;
        }
        super.onDestroy();
    }

    Context activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after ThemeHelper has applied the
        // window theme.
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        setTitle("US Stock Screener");

        // Every new activity instance starts with an empty map, dropping selections left from an
        // earlier instance.
        selectedFilters = new HashMap<String,String>();

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item ids 0 (Clear) and 1 (OK) are the cases handled in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, "Clear")
                .setIcon(R.drawable.ic_clear_all);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, 1, Menu.NONE, "OK").setIcon(
                R.drawable.ic_action_accept);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Only the map's values are sent; the label keys are dropped. With two selections
            // their values are joined as "a,b", in the HashMap's iteration order, not in the order
            // they were picked.
            case 1:
                ArrayList<String> keys = new ArrayList<String>(selectedFilters.values());
                Intent intent=new Intent(this,ScreenerResult.class);
                Bundle bundle=new Bundle();
                bundle.putString("f", QuoteUtils.joinList(keys,","));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Clear goes through QuoteUtils.restartActivity. A fresh onCreate replaces
            // selectedFilters and rebuilds rows without chosen labels.
            case 0:
                QuoteUtils.restartActivity(activity);
                break;
            // Placing default before the home case does not change matching: the home id still
            // reaches its own case.
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    TabPagerAdapter pagerAdapter;

    /**
     * Each title yields one pager page.
     */
    static String[] tabTitles = {"Descriptive"};
    /**
     * The index of each name is the position RowClickListener maps to an option array: 0 Index, 1
     * Sector, 2 Market Cap., 3 Dividend Yield, 4 Analyst Recom., 5 Average Volume, 6 Current
     * Volume, 7 Price.
     */
    static String[] criteriaNames = {"Index","Sector","Market Cap.","Dividend Yield","Analyst Recom.","Average Volume","Current Volume","Price"};


    /**
     * Each entry after "Any" is a shown label, a comma, then the value stored in selectedFilters.
     * "Any" has no comma and is what DialogItemClickListener treats as clearing the criterion.
     */
    static String[] marketCapOptions = {"Any","Mega ($200bln and more),cap_mega","Large ($10bln to $200bln),cap_large","Mid ($2bln to $10bln),cap_mid","Small ($300mln to $2bln),cap_small","Micro ($50mln to $300mln),cap_micro","Nano (under $50mln),cap_nano","+Large (over $10bln),cap_largeover","+Mid (over $2bln),cap_midover","+Small (over $300mln),cap_smallover","+Micro (over $50mln),cap_microover","-Large (under $200bln),cap_largeunder","-Mid (under $10bln),cap_midunder","-Small (under $2bln),cap_smallunder","-Micro (under $300mln),cap_microunder"};
    static String[] indexOptions = {"Any","S&P 500,idx_sp500","DOW,idx_dji"};
    static String[] sectorOptions = {"Any","Basic Materials,sec_basicmaterials","Conglomerates,sec_conglomerates","Consumer Goods,sec_consumergoods","Financial,sec_financial","Healthcare,sec_healthcare","Industrial Goods,sec_industrialgoods","Services,sec_services","Technology,sec_technology","Utilities,sec_utilities"};
    static String[] dividendOptions = {"Any","None (0%),fa_div_none","Positive (>0%),fa_div_pos","High (>5%),fa_div_high","Very High (>10%),fa_div_veryhigh","Over 1%,fa_div_o1","Over 2%,fa_div_o2","Over 3%,fa_div_o3","Over 4%,fa_div_o4","Over 5%,fa_div_o5","Over 6%,fa_div_o6","Over 7%,fa_div_o7","Over 8%,fa_div_o8","Over 9%,fa_div_o9","Over 10%,fa_div_o10"};
    static String[] analystOptions = {"Any","Strong Buy (1),an_recom_strongbuy","Buy or better,an_recom_buybetter","Buy,an_recom_buy","Hold or better,an_recom_holdbetter","Hold,an_recom_hold","Hold or worse,an_recom_holdworse","Sell,an_recom_sell","Sell or worse,an_recom_sellworse","Strong Sell (5),an_recom_strongsell"};
    static String[] avgVolumeOptions = {"Any","Avg Under 50K,sh_avgvol_u50","Avg Under 100K,sh_avgvol_u100","Avg Under 500K,sh_avgvol_u500","Avg Under 750K,sh_avgvol_u750","Avg Under 1M,sh_avgvol_u1000","Avg Over 50K,sh_avgvol_o50","Avg Over 100K,sh_avgvol_o100","Avg Over 200K,sh_avgvol_o200","Avg Over 300K,sh_avgvol_o300","Avg Over 400K,sh_avgvol_o400","Avg Over 500K,sh_avgvol_o500","Avg Over 750K,sh_avgvol_o750","Avg Over 1M,sh_avgvol_o1000","Avg Over 2M,sh_avgvol_o2000","Avg 100K to 500K,sh_avgvol_100to500","Avg 100K to 1M,sh_avgvol_100to1000","Avg 500K to 1M,sh_avgvol_500to1000","Avg 500K to 10M,sh_avgvol_500to10000"};
    static String[] curVolumeOptions = {"Any","Under 50K,sh_curvol_u50","Under 100K,sh_curvol_u100","Under 500K,sh_curvol_u500","Under 750K,sh_curvol_u750","Under 1M,sh_curvol_u1000","Over 0,sh_curvol_o0","Over 50K,sh_curvol_o50","Over 100K,sh_curvol_o100","Over 200K,sh_curvol_o200","Over 300K,sh_curvol_o300","Over 400K,sh_curvol_o400","Over 500K,sh_curvol_o500","Over 750K,sh_curvol_o750","Over 1M,sh_curvol_o1000","Over 2M,sh_curvol_o2000","Over 5M,sh_curvol_o5000","Over 10M,sh_curvol_o10000","Over 20M,sh_curvol_o20000"};
    static String[] priceOptions = {"Any","Under $1,sh_price_u1","Under $2,sh_price_u2","Under $3,sh_price_u3","Under $4,sh_price_u4","Under $5,sh_price_u5","Under $7,sh_price_u7","Under $10,sh_price_u10","Under $15,sh_price_u15","Under $20,sh_price_u20","Under $30,sh_price_u30","Under $40,sh_price_u40","Under $50,sh_price_u50","Over $1,sh_price_o1","Over $2,sh_price_o2","Over $3,sh_price_o3","Over $4,sh_price_o4","Over $5,sh_price_o5","Over $7,sh_price_o7","Over $10,sh_price_o10","Over $15,sh_price_o15","Over $20,sh_price_o20","Over $30,sh_price_o30","Over $40,sh_price_o40","Over $50,sh_price_o50","Over $60,sh_price_o60","Over $70,sh_price_o70","Over $80,sh_price_o80","Over $90,sh_price_o90","Over $100,sh_price_o100","$1 to $5,sh_price_1to5","$1 to $10,sh_price_1to10","$1 to $20,sh_price_1to20","$5 to $10,sh_price_5to10","$5 to $20,sh_price_5to20","$5 to $50,sh_price_5to50","$10 to $20,sh_price_10to20","$10 to $50,sh_price_10to50","$20 to $50,sh_price_20to50"};

    /**
     * Built once, when the class initializes, from MarketSignalList.SIGNAL_SCREENS, using ";" as
     * the separator rather than the comma the option arrays use.
     */
    static Map<String,String> marketSignalMap = QuoteUtils.splitToMap(MarketSignalList.SIGNAL_SCREENS, ";");

    static String emptyString = "";

    /**
     * Static and shared by the activity and both listeners. Keys are the labels shown in the rows,
     * and values come from the current valueMap.
     */
    static Map<String,String> selectedFilters =  new HashMap<String,String>();
}
