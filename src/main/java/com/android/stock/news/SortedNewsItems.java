package com.android.stock.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.stock.ItemTouch;
import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One news list of MainNews (the "sorted_key" extra names where its order is kept, "defaultItems"
 * is the order until one is saved, "tabId" which list it is). The rows are dragged into a new
 * order, saved comma-joined under sorted_key in the MY_PORTFOLIO_TITLES preferences. Rows are
 * never removed: MainNews has as many tabs as its catalog and reads a title for each of them.
 * Tab 0 is the order of MainNews' own tabs; in the other lists a tap opens the source.
 */
public class SortedNewsItems extends AppCompatActivity implements ItemTouch.DragStartListener {
	private Context context = this;
	private ItemTouchHelper touchHelper;
	private ArrayList<String> items;
	private String sortedKey;
	private int tabId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		sortedKey = intent.getStringExtra("sorted_key");
		tabId = intent.getIntExtra("tabId", 0);
		String[] defaultItems = intent.getStringArrayExtra("defaultItems");

		if (tabId == 0) {
			setTitle("Sort News Tabs");
		} else if (tabId == 1) {
			setTitle("Major News");
		} else if (tabId == 3) {
			setTitle("Videos");
		} else {
			setTitle("More News");
		}

		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String sortedItems = prefs.getString(sortedKey, null);
		if (sortedItems != null) {
			items = new ArrayList<String>(Arrays.asList(sortedItems.split(",")));
		} else {
			items = new ArrayList<String>(Arrays.asList(defaultItems));
		}

		NewsSortAdapter adapter = new NewsSortAdapter();
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

		ItemTouch.ItemTouchCallback callback = new ItemTouch.ItemTouchCallback(adapter, false);
		touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);
		setContentView(recyclerView);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		touchHelper.startDrag(viewHolder);
	}

	private void saveItems() {
		SharedPreferences.Editor editor = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
		editor.putString(sortedKey, QuoteUtils.joinList(items, ","));
		editor.commit();
	}

	/**
	 * Opens the source of a row: the major news sources in RssBusinessNews, the blogs in
	 * PersonalFinanceBlogs and every other video or news list in NewsItemList, each by its title.
	 */
	private void openItem(String title) {
		Intent intent;
		if (tabId == 1) {
			intent = new Intent(context, RssBusinessNews.class);
		} else if ("Financial Blogs".equals(title)) {
			intent = new Intent(context, PersonalFinanceBlogs.class);
		} else {
			intent = new Intent(context, NewsItemList.class);
		}
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// MainNews rebuilds its tabs on RESULT_OK.
			setResult(RESULT_OK, new Intent());
			finish();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class NewsSortAdapter extends RecyclerView.Adapter<NewsSortAdapter.NewsViewHolder>
			implements ItemTouch.ItemTouchAdapter {

		@Override
		public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
			return new NewsViewHolder(v);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public void onBindViewHolder(final NewsViewHolder holder, int position) {
			holder.titleText.setText(items.get(position));
			holder.deleteView.setVisibility(View.GONE);
			holder.handleView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						onStartDrag(holder);
					}
					return false;
				}
			});
			if (tabId != 0) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openItem(items.get(holder.getAdapterPosition()));
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			Collections.swap(items, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public void onItemDismiss(int position) {
			// Swiping is off (ItemTouchCallback with false), and no row may be removed.
		}

		class NewsViewHolder extends RecyclerView.ViewHolder implements ItemTouch.ItemTouchViewHolder {
			final TextView titleText;
			final ImageView handleView;
			final ImageView deleteView;

			NewsViewHolder(View itemView) {
				super(itemView);
				titleText = (TextView) itemView.findViewById(R.id.text);
				handleView = (ImageView) itemView.findViewById(R.id.handle);
				deleteView = (ImageView) itemView.findViewById(R.id.delete);
			}

			@Override
			public void onItemSelected() {
				itemView.setBackgroundColor(Color.LTGRAY);
			}

			@Override
			public void onItemClear() {
				itemView.setBackgroundColor(Color.TRANSPARENT);
				saveItems();
			}
		}
	}
}
