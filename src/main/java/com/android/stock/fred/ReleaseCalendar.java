/*
 * Shows a release calendar as pageCount scrollable tabs, one week per tab, each chosen by a week
 * offset. Each tab's CalendarFragment turns its page index into that offset, gets the week's text
 * from ThemeHelper.getWeekRange, and runs ReleaseDatesTask to fetch FRED release dates in that
 * range. Fetched rows show a date and a name; tapping one opens SeriesList in "release" mode with
 * the row's id. Tab titles and fetches use the same offset formula, so a tab's title and its rows
 * cover the same week.
 */
package com.android.stock.fred;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fred.FredClient;

import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.android.stock.ThemedRowAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReleaseCalendar extends androidx.appcompat.app.AppCompatActivity{

	Context context = this;
	
	ViewPager viewPager;
	
	CalendarPagerAdapter pagerAdapter;
	
	/**
	 * Shared by the page count, the offset formula and the starting tab. With 10, offsets run from
	 * -9 at position 0 to 0 at position 9.
	 */
	static int pageCount = 10;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.applyWindowTheme(this, false);
		
		setContentView(R.layout.fragment_tabs_new);
		setTitle("Release Calendar");
		
		
		pagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// Scrollable mode lets the pageCount date-range tabs run past the screen width and be
		// swiped rather than squeezed.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		
		final androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		AppBarLayout bar = findViewById(R.id.appbar);
		bar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		
		// Opens on the last tab, offset 0. This runs after the pager has its adapter, which
		// setCurrentItem needs in order to know the page count.
		viewPager.setCurrentItem(pageCount - 1);
		
	}

	
	
	/**
	 * Pages are numbered 0 to pageCount-1, and each fragment gets only its position, from which it
	 * works out its week.
	 */
	public static class CalendarPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public CalendarPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page whenever notifyDataSetChanged is
			// called.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			 // the last page is the current week, earlier pages go back one week each
			 return ThemeHelper.getWeekRange(position-pageCount+1);
		}
		
		
		@Override
		public Fragment getItem(int position) {
			return CalendarFragment.newInstance(position);
		}

	}

	public static class CalendarFragment extends androidx.fragment.app.Fragment {

		int pageIndex;
		private ListView listView;
		
		TextView emptyView;
		
		/**
		 * Rows read by the keys "date", "name" and "id". The list is empty until ReleaseDatesTask
		 * replaces it; the click listener reads the field at click time, so taps use the latest
		 * list.
		 */
		List<Map<String,String>> items = new ArrayList<Map<String,String>>();
				
		/**
		 * Static accessor the inner task uses to reach this fragment's list; it returns null until
		 * onCreateView has run.
		 */
		static ListView getListView(CalendarFragment fragment) {
			return fragment.listView;
		}

		static CalendarFragment newInstance(int num) {
			CalendarFragment f = new CalendarFragment();

			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the page defaults to index 1, which with pageCount 10 is offset
			// 1-10+1 = -8.
			pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_pager_list, container, false);
			
			listView = (ListView) rootView.findViewById(android.R.id.list);
			emptyView = (TextView) rootView.findViewById(android.R.id.empty);
			
			listView.setNestedScrollingEnabled(true);
			
			// Starts with an adapter on the empty items list, so no rows show until the fetch
			// result replaces it.
			ThemedRowAdapter adapter = new ThemedRowAdapter(getActivity(), items,
					R.layout.fred_series_search_row, new String[] { "date", "name" }, new int[] {
							R.id.text1, R.id.text2 });
									
			listView.setAdapter(adapter);
					

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				/**
				 * Fires when the user clicks an item in the release list.
				 */
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// No header is added on these pages, so the click position indexes items
					// directly.
					Map<String,String> item = items.get(position);
					String releaseId = item.get("id");
					Intent intent = new Intent(getActivity(),
							SeriesList.class);
					Bundle args = new Bundle();
					args.putString("mode", "release");	
					args.putString("releaseId", releaseId);
					intent.putExtras(args);
					startActivity(intent);
				}

			});

			// Uses the same formula as the tab title; for example page 7 of 10 gives
			// getWeekRange(-2).
			String dateRange = ThemeHelper.getWeekRange(pageIndex-pageCount+1);			
			// A new fetch starts on every onCreateView, so a page rebuilt by the pager reloads its
			// dates.
			new ReleaseDatesTask(dateRange).execute(new Context[] { getActivity() });
			

			

			return rootView;

		}

		protected class ReleaseDatesTask extends AsyncTask<Context, Integer, String>{
			
			String dateRange;
			
			ReleaseDatesTask(String dateRange){
				this.dateRange = dateRange;
			}
			

			@Override
			protected String doInBackground(Context... params) {
				// Splits on " - " with its spaces. The first part becomes realtime_start and the
				// second realtime_end, and text without that separator has no index 1 and throws.
				String[] dateRangeArray = dateRange.split(" - ");
				String url = "https://api.stlouisfed.org/fred/releases/dates?api_key=YOUR_FRED_API_KEY&file_type=json"
						+ "&realtime_start=" + dateRangeArray[0]
						+ "&realtime_end=" + dateRangeArray[1];
				// Reassigns the fragment's items from the background thread; the list keeps its
				// old adapter until onPostExecute runs.
				items = FredClient.getReleaseDates(url);
				return "";
			}
			
			@Override
			protected void onPostExecute(String result){
				try {
					super.onPostExecute(result);
					if(getListView(CalendarFragment.this) != null){
						
						// A fresh adapter is needed because the earlier one was given the previous
						// list object.
						BaseAdapter adapter = new ThemedRowAdapter(getActivity(), items,
								R.layout.fred_series_search_row, new String[] { "date", "name" }, new int[] {
										R.id.text1, R.id.text2 });
		
						getListView(CalendarFragment.this).setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
						// Hides the empty-state text once the new adapter is set, including when
						// the fetch returned no rows.
						emptyView.setVisibility(View.GONE);
						
						
						
					}
		
				} catch (Exception e) {
					// Exceptions while refreshing the page are printed instead of thrown.
					e.printStackTrace();
				}
			}
			
			
		}
		
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow arrives as android.R.id.home and is handled as a back press;
		// other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		
		}
		return super.onOptionsItemSelected(item);
	}

	
}
