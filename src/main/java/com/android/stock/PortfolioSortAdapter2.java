/*
 * Backs a drag-to-reorder list of title strings shown in item_sort rows, each with a drag handle
 * and a delete icon. The caller's list is modified in place by deletes and moves. The order is
 * written back as a comma-joined string under CURRENCY in the MY_PORTFOLIO_TITLES preferences when
 * a row is deleted and when the holder's onItemClear runs. Touching a handle asks the
 * DragStartListener to start a drag; moves then arrive through onItemMove, and row highlighting
 * through the holder's onItemSelected and onItemClear.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StockDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortfolioSortAdapter2 extends RecyclerView.Adapter<PortfolioSortAdapter2.SortViewHolder> implements ItemTouch.ItemTouchAdapter {

	private       List<String>                  titles;
	private       Context                       context;
	/**
	 * Dark stripe pair. onBindViewHolder replaces it with the light pair when THEME_INT is 1, and
	 * that replacement stays in place for all later binds.
	 */
	private       int[]                         stripeColors  = { Color.BLACK, 0xff222222 };
	private       SharedPreferences             prefs;
	private       StockDatabase   changeListener;
	private final ItemTouch.DragStartListener dragStartListener;

	public PortfolioSortAdapter2(Context context, ItemTouch.DragStartListener dragStartListener, List<String> titles, StockDatabase changeListener) {
		this.dragStartListener = dragStartListener;
		this.titles = titles;
		this.changeListener = changeListener;
		prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		this.context = context;
	}

	@Override
	public void onBindViewHolder(final SortViewHolder holder, int position) {
		holder.titleText.setText(titles.get(position));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the row by its text rather than by the holder's position, so with
				// duplicate titles indexOf removes the first match. The range change rebinds the
				// later rows so that their stripe colors follow their new positions.
				String symbol = holder.titleText.getText().toString().trim();
				int i = titles.indexOf(symbol);
				titles.remove(i);
				notifyItemRemoved(i);
				notifyItemRangeChanged(i, titles.size());
				// The cast requires the caller's list to be an ArrayList; any other List type
				// throws ClassCastException here and in onItemClear.
				String joinedTitles = QuoteUtils.joinList((ArrayList<String>) titles, ",");
				SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				SharedPreferences.Editor spEdit = settings.edit();
				spEdit.putString("CURRENCY", joinedTitles);
				spEdit.commit();
			}
		});
		holder.handleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					dragStartListener.onStartDrag(holder);
				}
				// Returning false leaves the touch unconsumed, so other handling of the event
				// still takes place.
				return false;
			}
		});
		// Even positions take the first stripe color and odd positions the second.
		int colorPos = position % 2;
		int THEME_INT = prefs.getInt("THEME_INT", 1);
		if (THEME_INT == 1) {
			stripeColors = new int[]{ Color.WHITE, 0x1848ADFF };
		}
		holder.itemLayout.setBackgroundColor(stripeColors[colorPos]);
	}

	@Override
	public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View   view     = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
		SortViewHolder holder = new SortViewHolder(view);
		return holder;
	}

	@Override
	public void onItemDismiss(int position) {
		// Changes only the list and the view; no preferences are written here.
		titles.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Swaps only the two given positions; a longer drag arrives as a sequence of such calls.
		// It returns true for every move.
		Collections.swap(titles, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public int getItemCount() {
		return titles.size();
	}

	public class SortViewHolder extends RecyclerView.ViewHolder implements ItemTouch.ItemTouchViewHolder {
		public final TextView     titleText;
		public final RelativeLayout       itemLayout;
		public final ImageView    handleView, deleteView;

		public SortViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
			titleText = (TextView) itemView.findViewById(R.id.text);
			handleView = (ImageView) itemView.findViewById(R.id.handle);
			deleteView = (ImageView) itemView.findViewById(R.id.delete);
		}

		@Override
		public void onItemClear() {
			// Restores the transparent background that replaces onItemSelected's grey highlight,
			// then saves the current order of the list.
			itemView.setBackgroundColor(Color.TRANSPARENT);
			String joinedTitles = QuoteUtils.joinList((ArrayList<String>) titles, ",");
			SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
			SharedPreferences.Editor spEdit = settings.edit();
			spEdit.putString("CURRENCY", joinedTitles);
			spEdit.commit();
		}

		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(0xFFCCCCCC);
		}
	}
}
