/*
 * Shows interest-rate series from FRED in swipeable tabs. The activity sets up a ViewPager whose
 * RatePagerAdapter makes one RateFragment per tab, and each fragment picks one of the static
 * series tables by its page index. Each table entry is a "label;series id;unit" string. The
 * fragment hands the whole table to FredRateAdapter for display and keeps only the ids, in the
 * same order, so a tapped row can start SeriesMain with its id under "series". Tab count and
 * titles come from RateList.categories, while the table behind each index is fixed by the
 * fragment's if chain.
 */
package com.android.stock.fred;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fred.FredRateAdapter;

import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class RateMain extends androidx.appcompat.app.AppCompatActivity {

	Context context = this;

	ViewPager viewPager;

	RatePagerAdapter pagerAdapter;
		
	//consumer rates	
	public static final String[] consumerRateSeries = { "Auto Loan 48 Month;TERMCBAUTO48NS;Percent",
			"Credit Card Interest All Accounts;TERMCBCCALLNS;Percent",
			"Credit Card Interest Accounts Assessed Interest;TERMCBCCINTNS;Percent",
			"Personal Loan 24 Month;TERMCBPER24NS;Percent", };

	//cd
	public static final String[] cdRateSeries = { "3-Month or 90-day Rates and Yields: Certificates of Deposit;IR3TCD01USM156N;Percent",
			"Treasury Yield: 3-Month CD;TY3MCD;Percent",
			"Treasury Yield: 6-Month CD;TY6MCD;Percent",
			"Treasury Yield: 12-Month CD;TY12MCD;Percent",
			"Treasury Yield: 24-Month CD;TY24MCD;Percent",
			"Treasury Yield: 36-Month CD;TY36MCD;Percent",
			"Treasury Yield: 60-Month CD;TY60MCD;Percent", };

	//deposit
	public static final String[] depositRateSeries = { "National Deposit Rates: Interest Checking;ICNDR;Percent",
			"Money Market National Deposit Rates;MMTY;Percent",
			"National Deposit Rates: Savings;SNDR;Percent", };

	//commercial paper rates
	public static final String[] commercialPaperSeries = { "1-Month AA Financial Commercial Paper;DCPF1M;Percent",
			"2-Month AA Financial Commercial Paper;DCPF2M;Percent",
			"3-Month AA Financial Commercial Paper;DCPF3M;Percent",
			"1-Month AA Nonfinancial Commercial Paper;DCPN30;Percent",
			"2-Month AA Nonfinancial Commercial Paper;DCPN2M;Percent",
			"3-Month AA Nonfinancial Commercial Paper;DCPN3M;Percent",
			"Overnight AA Asset-backed Commercial Paper;RIFSPPAAAD01NB;Percent",
			"7-Day AA Asset-backed Commercial Paper;RIFSPPAAAD07NB;Percent",
			"15-Day AA Asset-backed Commercial Paper;RIFSPPAAAD15NB;Percent",
			"30-Day AA Asset-backed Commercial Paper;RIFSPPAAAD30NB;Percent",
			"60-Day AA Asset-backed Commercial Paper;RIFSPPAAAD60NB;Percent",
			"90-Day AA Asset-backed Commercial Paper;RIFSPPAAAD90NB;Percent",
			"Overnight AA Financial Commercial Paper;RIFSPPFAAD01NB;Percent",
			"7-Day AA Financial Commercial Paper;RIFSPPFAAD07NB;Percent",
			"15-Day AA Financial Commercial Paper;RIFSPPFAAD15NB;Percent",
			"30-Day AA Financial Commercial Paper;RIFSPPFAAD30NB;Percent",
			"60-Day AA Financial Commercial Paper;RIFSPPFAAD60NB;Percent",
			"90-Day AA Financial Commercial Paper;RIFSPPFAAD90NB;Percent", };
	
	//corporate bond rates
	public static final String[] corporateBondSeries = { "US Corporate AAA Effective Yield;BAMLC0A1CAAAEY;Percent",
			"US Corporate AA Effective Yield;BAMLC0A2CAAEY;Percent",
			"US Corporate BBB Effective Yield;BAMLC0A4CBBBEY;Percent",
			"US High Yield Effective Yield;BAMLH0A0HYM2EY;Percent",
			"US High Yield BB Effective Yield;BAMLH0A1HYBBEY;Percent",
			"US High Yield B Effective Yield;BAMLH0A2HYBEY;Percent",
			"US High Yield CCC or Below Effective Yield;BAMLH0A3HYCEY;Percent", };
	
	//policy rate
	public static final String[] policyRateSeries = {
			"Effective Federal Fund Rate;DFF;Percent",
			"Federal Funds Target Range - Lower Limit;DFEDTARL;Percent",
			"Federal Funds Target Range - Upper Limit;DFEDTARU;Percent",
			"Primary Credit Rate;DPCREDIT;Percent",
			"Bank Primary Loan;DPRIME;Percent" };

	//mortgage rate	
	public static final String[] mortgageRateSeries = {
			"15-Year Fixed Rate Average in US;MORTGAGE15US;Percent",
			"Discount Points for 15-Year Fixed Rate Average in US;MORTPTS15US;Percent",
			"30-Year Fixed Rate Average in US;MORTGAGE30US;Percent",
			"Discount Points for 30-Year Fixed Rate Average in US;MORTPTS30US;Percent",
			"5/1-Year Adjustable Rate Average in US;MORTGAGE5US;Percent",
			"Discount Points for 5/1-Year Adjustable Rate Average in US;MORTPTS5US;Percent", };

	//treasury bills rate
	public static final String[] treasuryBillSeries = { "4-Week Treasury Bill Secondary Market;DTB4WK;Percent",
			"3-Month Treasury Bill Secondary Market;DTB3;Percent",
			"6-Month Treasury Bill Secondary Market;DTB6;Percent",
			"1-Year Treasury Bill Secondary Market;DTB1YR;Percent",
			"1-Month Treasury Bill Constant Maturity;DGS1MO;Percent",
			"3-Month Treasury Bill Constant Maturity;DGS3MO;Percent",
			"6-Month Treasury Bill Constant Maturity;DGS6MO;Percent",
			"1-YEAR Treasury Bill Constant Maturity;DGS1;Percent",
			"2-YEAR Treasury Bill Constant Maturity;DGS2;Percent",
			"3-YEAR Treasury Bill Constant Maturity;DGS3;Percent",
			"5-YEAR Treasury Bill Constant Maturity;DGS5;Percent",
			"7-YEAR Treasury Bill Constant Maturity;DGS7;Percent",
			"10-YEAR Treasury Bill Constant Maturity;DGS10;Percent",
			"20-YEAR Treasury Bill Constant Maturity;DGS20;Percent",
			"30-YEAR Treasury Bill Constant Maturity;DGS30;Percent", };
	
	//treasury inflation indexed
	public static final String[] inflationIndexedSeries = {
			"5-YEAR Treasury Inflation-Indexed Security;DFII5;Percent",
			"7-YEAR Treasury Inflation-Indexed Security;DFII7;Percent",
			"10-YEAR Treasury Inflation-Indexed Security;DFII10;Percent",
			"20-YEAR Treasury Inflation-Indexed Security;DFII20;Percent",
			"30-YEAR Treasury Inflation-Indexed Security;DFII30;Percent",
			"Treasury Inflation-Indexed Long-Term Average Yield;DLTIIT;Percent", };
	
	/**
	 * Returns the middle field of each "label;id;unit" entry, in table order, so list index i
	 * matches table row i; for example "Treasury Yield: 3-Month CD;TY3MCD;Percent" yields
	 * "TY3MCD". An entry with no ';' has no items[1] and throws ArrayIndexOutOfBoundsException.
	 */
	public static ArrayList<String> extractSeriesIds(String[] ar){
		ArrayList<String> list = new ArrayList<>();
		for(int i=0; i<ar.length; i++){
			String[] items = ar[i].split(";");
			list.add(items[1]);
		}
		return list;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.applyWindowTheme(this, false);

		setContentView(R.layout.fragment_tabs_new);

		// The tab to open first comes from the "position" extra, and is 0, the first tab, when the
		// extra is absent.
		int pos = getIntent().getIntExtra("position", 0);
		setTitle("Interest Rate");

		pagerAdapter = new RatePagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		// This must follow setAdapter, because the pager can only move to a page its adapter
		// reports; ViewPager clamps an out-of-range pos to the nearest valid page.
		viewPager.setCurrentItem(pos);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Creates one tab per pager page from getPageTitle and keeps tab selection and swiping in
		// step; it runs after setAdapter so the titles are available.
		tabLayout.setupWithViewPager(viewPager);
				
		
		final androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
		// Installs the toolbar as the support action bar, which getSupportActionBar reads a few
		// lines below.
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		AppBarLayout bar = findViewById(R.id.appbar);
		bar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		// The up arrow's clicks arrive as android.R.id.home in onOptionsItemSelected, which
		// handles them as a back press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		

	}

	
	
	/**
	 * FragmentStatePagerAdapter keeps only saved state for pages that leave the screen, so their
	 * fragments are built again through getItem when the user returns to them.
	 */
	public static class RatePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public RatePagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return RateList.categories.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every existing page as stale whenever notifyDataSetChanged is
			// called, so all pages are recreated through getItem.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return RateList.categories[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Each call makes a new fragment that carries only its index; the fragment derives its
			// rows from that index.
			return RateFragment.newInstance(position);
		}

	}

	public static class RateFragment extends androidx.fragment.app.Fragment {

		/**
		 * Selects which series table this page shows; it is read from the "num" argument in
		 * onCreate.
		 */
		int pageIndex;
		private ListView listView;
		
		/**
		 * Series ids of the shown rows, in row order. The list is empty until onCreateView picks a
		 * table, and the click listener reads it at click time.
		 */
		ArrayList<String> seriesIds = new ArrayList<String>();
		
		/**
		 * The index travels in the argument Bundle rather than a constructor parameter, because
		 * the framework recreates fragments through the no-argument constructor and restores only
		 * their arguments.
		 */
		static RateFragment newInstance(int num) {
			RateFragment f = new RateFragment();

			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to 1, the certificate-of-deposit table, when no arguments were set.
			pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_pager_list, container, false);
							
			listView = (ListView) rootView.findViewById(android.R.id.list);
			
			TextView emptyView = (TextView) rootView
					.findViewById(android.R.id.empty);
			emptyView.setVisibility(View.GONE);
			
			// Lets the list pass its scrolls to a nested-scrolling parent in the layout.
			ViewCompat.setNestedScrollingEnabled(listView, true);
			
			LayoutInflater inflater2 = LayoutInflater.from(getActivity());
			View headerView = inflater2.inflate(R.layout.fred_rate_row, null);
			// The header is added only when the list has none, so header rows never pile up. The
			// header takes list position 0, which the click handler subtracts.
			if (listView.getHeaderViewsCount() == 0)
				listView.addHeaderView(headerView);
			
			// Picks the table for this page: 0 consumer, 1 CD, 2 deposit, 3 commercial paper, 4
			// policy, 5 mortgage, 6 Treasury bill, 7 inflation-indexed, 8 corporate bond. Each
			// branch builds both the adapter and seriesIds from the same array, so row order and
			// id order match. With an index outside 0 to 8 no branch runs, aa stays null and
			// seriesIds stays empty.
			FredRateAdapter aa = null;
			if(pageIndex == 0){
				String[] data = consumerRateSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}
			if(pageIndex == 1){
				String[] data = cdRateSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}if(pageIndex == 2){
				String[] data = depositRateSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}if(pageIndex == 3){
				String[] data = commercialPaperSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}if(pageIndex == 4){
				String[] data = policyRateSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}if(pageIndex == 5){
				String[] data = mortgageRateSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}if(pageIndex == 6){
				String[] data = treasuryBillSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}if(pageIndex == 7){
				String[] data = inflationIndexedSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}if(pageIndex == 8){
				String[] data = corporateBondSeries;
				aa = new FredRateAdapter(getActivity(), data, headerView);
				seriesIds = extractSeriesIds(data);
			}

			listView.setAdapter(aa);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				/**
				 * Fires when the user clicks an item in the rate list.
				 */
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						// the header row was clicked
						// do nothing
						return;
					}
					Intent intent = new Intent(getActivity(),
							SeriesMain.class);
					Bundle args = new Bundle();
					// The header shifts data rows down by one, so position p maps to seriesIds
					// index p-1; on the CD page, position 2 gives index 1, "TY3MCD".
					args.putString("series", seriesIds.get(position - 1));
					intent.putExtras(args);
					startActivity(intent);
				}

			});

			return rootView;

		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow arrives as android.R.id.home and is treated as back; returning
		// true keeps the superclass from handling it again, and all other items go to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
}
