/*
 * Edits one option list in a RecyclerView. onCreate loads the stored keys into symbols and
 * attaches an ItemTouchCallback with swiping turned off, so a row moves only by dragging its
 * handle and leaves the list only through its delete icon. A drag only reorders symbols in memory,
 * and the order is saved when the drag ends. A delete removes the key's record and rewrites the
 * key list at once. Back and Up both finish with RESULT_OK, even when nothing changed.
 */
package com.android.stock;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Reorders and removes the options of one option list (the "title" extra). The keys are kept
 * comma-joined under "OPTION_<title>_symbols" and each key's record under "OPTION_<title>_<key>",
 * in the MY_PORTFOLIO_TITLES preferences. Back returns RESULT_OK so the list screen reloads.
 */
public class OptionListEdit extends AppCompatActivity implements ItemTouch.DragStartListener {
	private Context context = this;
	private ItemTouchHelper touchHelper;
	private ArrayList<String> symbols;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		title = getIntent().getStringExtra("title");
		// A missing extra falls back to "My Options", and that title is then used for every
		// preference key this screen reads and writes.
		if (title == null) title = "My Options";
		setTitle("Edit " + title);

		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		String symbolString = prefs.getString("OPTION_" + title + "_symbols", "");
		symbols = new ArrayList<String>();
		// An empty list is stored as "", which would split into one blank key.
		if (!"".equals(symbolString.trim())) {
			symbols.addAll(Arrays.asList(symbolString.split(",")));
		}

		OptionSortAdapter adapter = new OptionSortAdapter();
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

		// False turns swipe-to-dismiss off, so onItemDismiss is reached only from a row's delete
		// icon.
		ItemTouch.ItemTouchCallback callback = new ItemTouch.ItemTouchCallback(adapter, false);
		touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);
		setContentView(recyclerView);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Drags start only here, from a row handle's touch listener, because ItemTouchCallback
		// turns long-press dragging off.
		touchHelper.startDrag(viewHolder);
	}

	private void saveSymbols() {
		SharedPreferences.Editor editor = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
		// The whole current order is written back as one comma-joined string under the list's key,
		// replacing what was stored.
		editor.putString("OPTION_" + title + "_symbols", QuoteUtils.joinList(symbols, ","));
		editor.commit();
	}

	/**
	 * "AAPL240119C00150000@1" is shown as "AAPL 2024-01-19 Call 150.00"; a key that does not parse
	 * is shown as it is.
	 */
	private static String label(String key) {
		// The part from "@" onward is dropped before parsing, so "AAPL240119C00150000@1" is parsed
		// as "AAPL240119C00150000". If the parsed map has no symbol, the raw key is shown,
		// including its "@" part, and any type other than "C" is labelled Put.
		String contract = key;
		if (contract.indexOf("@") != -1) contract = contract.substring(0, contract.indexOf("@"));
		Map<String, String> props = OptionUtils.parseOptionSymbol(contract);
		if (props.get("symbol") == null) return key;
		return props.get("symbol") + " " + props.get("date") + " "
				+ ("C".equalsIgnoreCase(props.get("type")) ? "Call" : "Put") + " " + props.get("price");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled, by finishing with RESULT_OK and an empty Intent. Other keys are
		// not passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up is turned into a Back key press, so it ends in onKeyDown with the same RESULT_OK.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class OptionSortAdapter extends RecyclerView.Adapter<OptionSortAdapter.OptionViewHolder>
			implements ItemTouch.ItemTouchAdapter {

		@Override
		public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
			return new OptionViewHolder(v);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public void onBindViewHolder(final OptionViewHolder holder, int position) {
			holder.symbolText.setText(label(symbols.get(position)));
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read when the click happens, because the position given at
					// bind time goes stale after moves and deletes. A holder without a position
					// gives -1, which the bounds check in onItemDismiss rejects.
					onItemDismiss(holder.getAdapterPosition());
				}
			});
			holder.handleView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						onStartDrag(holder);
					}
					// Returning false leaves the touch unconsumed, so the row still receives it.
					return false;
				}
			});
		}

		@Override
		public int getItemCount() {
			return symbols.size();
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			// Only the in-memory order changes here; onItemClear saves it once the drag ends.
			Collections.swap(symbols, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		/** Removes the option from the list together with its record. */
		@Override
		public void onItemDismiss(int position) {
			if (position < 0 || position >= symbols.size()) return;
			// Removing "AAPL240119C00150000@1" from "My Options" deletes the record "OPTION_My
			// Options_AAPL240119C00150000@1", then saveSymbols rewrites "OPTION_My
			// Options_symbols" without that key.
			String key = symbols.remove(position);
			notifyItemRemoved(position);
			SharedPreferences.Editor editor = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
			editor.remove("OPTION_" + title + "_" + key);
			editor.commit();
			saveSymbols();
		}

		class OptionViewHolder extends RecyclerView.ViewHolder implements ItemTouch.ItemTouchViewHolder {
			final TextView symbolText;
			final ImageView handleView;
			final ImageView deleteView;

			OptionViewHolder(View itemView) {
				super(itemView);
				symbolText = (TextView) itemView.findViewById(R.id.text);
				handleView = (ImageView) itemView.findViewById(R.id.handle);
				deleteView = (ImageView) itemView.findViewById(R.id.delete);
			}

			@Override
			public void onItemSelected() {
				itemView.setBackgroundColor(Color.LTGRAY);
			}

			@Override
			public void onItemClear() {
				// This runs whenever a drag ends, even one that moved nothing, so the order is
				// saved after every drag.
				itemView.setBackgroundColor(Color.TRANSPARENT);
				saveSymbols();
			}
		}
	}
}
