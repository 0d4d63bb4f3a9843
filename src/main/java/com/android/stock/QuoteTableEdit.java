/*
 * Lets the user choose and reorder the columns of the portfolio table named by the "title" extra.
 * The chosen columns are kept in shared preferences under the title plus "_SORTED_COL" as a
 * comma-separated string. loadColumns reads that string, defaulting to the joined column names,
 * and rebuilds a drag-sortable RecyclerView as the whole content view. The Edit menu opens a
 * multiple-choice dialog whose checked columns are written back and then reloaded, and drags
 * started from the list's adapter reach the ItemTouchHelper through onStartDrag.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StockDatabase;
import com.android.stock.ItemTouch.DragStartListener;
import com.android.stock.ItemTouch.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteTableEdit extends AppCompatActivity implements DragStartListener {
	private StockDatabase columnHelper;

	private Context context = this;
	/**
	 * The text before ":" in each COLUMN_WIDTHS entry; this order sets both the dialog's order and
	 * the order in which checked columns are saved.
	 */
	private String[] allColumns = QuoteUtils.firstPartOfEach(QuoteTable.COLUMN_WIDTHS, ":"); 
	private List<String> columns;
	private ListView columnList;
	private ItemTouchHelper touchHelper;
	private String title = "";
	
	
	private void loadColumns() {
		SharedPreferences settings = this.getSharedPreferences(
				"MY_PORTFOLIO_TITLES", 0);
		// The default applies only when the key is absent; an empty stored string falls to the
		// else branch below.
		String sortedColumns = settings.getString(this.title + "_SORTED_COL",
				QuoteUtils.joinTrimmed(QuoteTable.COLUMN_NAMES, ","));

		if (sortedColumns != null && !"".equals(sortedColumns)) {
			String[] columnsArr = sortedColumns.split(",");

			// Wrapped in an ArrayList because Arrays.asList returns a fixed-size list and the
			// adapter gets this list to reorder.
			columns = new ArrayList<String>(Arrays.asList(columnsArr));
		} else {

			columns = new ArrayList<String>(Arrays.asList(allColumns));
		}

		PortfolioSortAdapter sortAdapter = new PortfolioSortAdapter(this,
				this, this.title, columns,
				columnHelper);

		// A new RecyclerView and ItemTouchHelper are built on each call and replace the content
		// view, which is how the screen refreshes after the dialog or a reset.
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(sortAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

		ItemTouchCallback callback = new ItemTouchCallback(
				sortAdapter, false);
		touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);

		setContentView(recyclerView);
	}

	private void showColumnDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
				.setTitle("Please check column:").setView(buildColumnChooser());

		dialogBuilder.setPositiveButton("OK",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				StringBuffer columns = new StringBuffer("");
				// Checked columns are saved in allColumns order, not the previous drag order; e.g.
				// checking the 1st and 3rd of "A", "B", "C" saves "A,C", and checking none saves
				// "", which loadColumns treats as all columns.
				for (int i = 0; i < allColumns.length; i++) {
					if (columnList.getCheckedItemPositions().get(i) == true) {
						columns.append((columns.toString().equals("") ? allColumns[i]
								.trim()
								: ","
										+ allColumns[i].trim()));
					}
				}

				SharedPreferences settings = getSharedPreferences(
						"MY_PORTFOLIO_TITLES", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(title + "_SORTED_COL", columns.toString());
				// commit writes synchronously, so loadColumns below reads the new value.
				editor.commit();

				loadColumns();
			}
		});

		dialogBuilder.setNegativeButton("Cancel",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	private LinearLayout buildColumnChooser() {
		LinearLayout li = new LinearLayout(this);
		li.setOrientation(LinearLayout.VERTICAL);
		columnList = new ListView(this);

		final ArrayAdapter<String> columnAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_multiple_choice,
				allColumns);
		columnList.setAdapter(columnAdapter);
		columnList.setItemsCanFocus(false);
		columnList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		SharedPreferences settings = this.getSharedPreferences(
				"MY_PORTFOLIO_TITLES", 0);
		String sortedColumns = settings.getString(this.title + "_SORTED_COL",
				QuoteUtils.joinTrimmed(QuoteTable.COLUMN_NAMES, ","));
		String[] columns = sortedColumns.split(",");

		// An empty stored string checks every column in the chooser.
		if ("".equals(sortedColumns)) {
			columns = allColumns;
		}

		if (columns != null)
			for (int i = 0; i < columns.length; i++) {
				for (int j = 0; j < allColumns.length; j++) {
					// Matching is by substring, so a saved name checks every column whose name
					// contains it.
					if (allColumns[j].indexOf(columns[i]) > -1) {
						columnList.setItemChecked(j, true);
					}
				}
			}

		li.addView(columnList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return li;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Called by the sort adapter when a drag handle is touched; touchHelper is the one
		// attached to the current RecyclerView.
		touchHelper.startDrag(viewHolder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this,true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The title prefixes the preference key; a missing extra makes the prefix the text "null".
		this.title = getIntent().getStringExtra("title");

		setTitle(this.title);

		columnHelper = new StockDatabase(this);
		loadColumns();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item id 1 is matched in onOptionsItemSelected to open the column dialog.
		menu.add(0, 1, 0, "Edit").setIcon(R.drawable.ic_action_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// -1 is the value of RESULT_OK, returned to the caller before this screen closes on
			// back.
			setResult(-1, new Intent());
			finish();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// treat the up button like the back key
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			return true;
		case 1:
			showColumnDialog();
			return true;
		// Removing the key makes loadColumns fall back to the default column list.
		case 0:

			SharedPreferences settings = getSharedPreferences(
					"MY_PORTFOLIO_TITLES", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(this.title + "_SORTED_COL");
			editor.commit();
			loadColumns();
			return true;
		default:
		}
		return false;
	}

}
