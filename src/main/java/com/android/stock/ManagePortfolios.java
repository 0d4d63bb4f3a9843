/*
 * Lists portfolio titles, kept as one comma-separated preference string, and lets the user
 * reorder, delete, add or edit them. reloadList reads the string, wraps it in PortfolioAdapter on
 * a TouchListView and wires the drag, remove, click and add handlers. Edits and additions open
 * QuoteEdit, and an OK result triggers another reload. Drop and remove write the new order back to
 * preferences at once, so the list and the stored string stay in step.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ManagePortfolios extends AppCompatActivity
{
	private String titlesPref;
	private ListView listView;
	private ArrayList<String> portfolioTitleList;
	/**
	 * Dark stripes by default; getView replaces them with light ones when the stored theme is 1.
	 */
	private int stripeColors[] = new int[] { Color.BLACK, 0xFF222222 };
    private PortfolioAdapter adapter = null;
	private Context context = this;

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    reloadList();
                    break;
            }
        }
    }

	private TouchListView.DropListener dropListener = new TouchListView.DropListener() 
	{
		// The adapter and the stored list are moved separately with the same indexes, which relies
		// on the stored string having the order shown. With A,B,C and a drop from 0 to 2, removing
		// A leaves B,C, and inserting at 2 gives B,C,A in both.
		public void drop(int from, int to) 
		{
			// need to swap list items and titles in preferences
			
			// items
			String item = (String) adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
			
			// preferences
			SharedPreferences sharedPref = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			SharedPreferences.Editor editor = sharedPref.edit();
			String titlesPref = sharedPref.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
			String titles[] = titlesPref.split(",");
			ArrayList<String> portfolioTitleList = new ArrayList<String>(Arrays.asList(titles)); 
			String str=portfolioTitleList.get(from);
			portfolioTitleList.remove(from);			
			portfolioTitleList.add(to, str);	
			editor.putString("MY_PORTFOLIO_TITLES_KEY", QuoteUtils.joinList(portfolioTitleList, ","));
			// commit writes synchronously, so the new order is stored before the next read.
			editor.commit();
		}
	};

	private TouchListView.RemoveListener removeListener =  new TouchListView.RemoveListener() 
	{
		public void remove(int which) 
		{
			adapter.remove((String) adapter.getItem(which));
			// portfolioTitleList backs the adapter, so it already reflects the removal.
			SharedPreferences.Editor editor = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
			editor.putString("MY_PORTFOLIO_TITLES_KEY", QuoteUtils.joinList(portfolioTitleList, ","));
			editor.commit();
		}
	};

	private void reloadList()
	{
		// get the info from preferences
		SharedPreferences sharedPref = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		titlesPref = sharedPref.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
		String titles[] = titlesPref.split(",");
		portfolioTitleList = new ArrayList<String>(Arrays.asList(titles));
		// The cast to TouchListView below needs this view to be one.
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new PortfolioAdapter(context, R.layout.touch_list_row_text_only, portfolioTitleList); 
		listView.setAdapter(adapter);

		// add a horizontal divider
		Drawable divider = listView.getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
		listView.setDivider(divider); 

		// set the listeners
		TouchListView tlv = (TouchListView) listView;
		tlv.setDropListener(dropListener);
		tlv.setRemoveListener(removeListener);

		// click to edit the portfolio
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent edit = new Intent(context, QuoteEdit.class);
				Bundle b = new Bundle();
				// The clicked row's title tells QuoteEdit which portfolio to open; the add button
				// below sends an empty title instead.
				b.putString("title", portfolioTitleList.get(position));
				edit.putExtras(b);
				startActivityForResult(edit, 0);
			}
		});

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getActionBarColor(context)));
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent add = new Intent(context, QuoteEdit.class);
                Bundle b = new Bundle();
                b.putString("title", "");
                add.putExtras(b);
                startActivityForResult(add, 0);
            }
        });
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);

		setContentView(R.layout.touch_list_portfolio);
		setTitle("Manage Portfolio");

		reloadList();
	}

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent data = new Intent();
            Bundle b = new Bundle();
            // Hands back the title this screen was started with, or null when none was given.
            b.putString("title", getIntent().getStringExtra("title"));
            data.putExtras(b);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        return false;
    }

	class PortfolioAdapter extends ArrayAdapter<String>
	{
		private int rowLayout;
		private List<String> items;

		public PortfolioAdapter(final Context context, final int rowLayout, final List<String> items) 
		{
			super(context, rowLayout, items);
			this.items = items;
			this.rowLayout = rowLayout;
		}
		
		@Override 
		public View getView(final int position, final View convertView, final ViewGroup parent) 
		{
			View row = convertView;
			
			// Recycled rows are reused; every field is set again below, so nothing from an earlier
			// position stays.
			if (row == null) 
				row = getLayoutInflater().inflate(rowLayout, parent, false);
			
			// row text
			TextView item = (TextView) row.findViewById(R.id.text1);
			item.setTextSize(18);
			item.setText(items.get(position));

			// # circle
			TextView positionNumber = (TextView) row.findViewById(R.id.number);
			// Rows are numbered from 1.
			positionNumber.setText(""+(position+1));
			int color=Color.CYAN;
			// Positions inside chartColors get their own color, and later positions draw one at
			// random, so their circle color can change on each redraw. If chartColors were empty,
			// nextInt(0) would throw and the catch would keep cyan.
			if(StockConstants.chartColors.length <= position){
				try {
					Random generator = new Random();
					int index= generator.nextInt(StockConstants.chartColors.length);
					color=StockConstants.chartColors[index];
				}catch(Exception e){
					e.printStackTrace();
				}
			}else
				color=StockConstants.chartColors[position];
			LinearLayout icon = (LinearLayout) row.findViewById(R.id.icon);
			Drawable d = new ShapeDrawable(new OvalShape());
			d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			icon.setBackgroundDrawable(d);

			// read current default theme from preferences
            SharedPreferences spref = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			// A missing THEME_INT counts as 1, the light list.
			int default_theme    = spref.getInt("THEME_INT", 1);

			// striping
			int colorPos = position % 2;
			if (default_theme == 1) // if light list
				stripeColors = new int[] { Color.WHITE, 0xFFF0F0F0 };
			row.setBackgroundColor(stripeColors[colorPos]);
			return row;
		}
	}

	/**
	 * No items are added; the up arrow is handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
	}
}
