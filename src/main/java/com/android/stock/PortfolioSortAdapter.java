/*
 * Backs a drag-to-reorder list of symbol strings for one portfolio. Pressing a row's handle asks
 * dragStartListener to start a drag, and the ItemTouchAdapter callbacks then swap or remove
 * entries in the shared items list. When a dragged row is released, its view holder writes the new
 * order to shared preferences under the portfolio's name.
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
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StockDatabase;
import com.android.stock.ItemTouch.DragStartListener;
import com.android.stock.ItemTouch.ItemTouchAdapter;
import com.android.stock.ItemTouch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortfolioSortAdapter extends RecyclerView.Adapter<PortfolioSortAdapter.SortItemViewHolder> implements ItemTouchAdapter {

	private List<String> items;
	private final DragStartListener dragStartListener;
	private StockDatabase sortCallback;
	private String portfolioName;

	public PortfolioSortAdapter(Context context, DragStartListener dragStartListener,
			String portfolioName, List<String> items, StockDatabase sortCallback) {
		this.dragStartListener = dragStartListener;
		// The list is held by reference, so moves and removals here change the caller's list too.
		this.items = items;
		this.sortCallback = sortCallback;
		this.portfolioName = portfolioName;
	}


	@Override
	public void onBindViewHolder(final SortItemViewHolder holder, int position) {
		holder.title.setText(items.get(position));

		holder.handle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only the initial touch starts a drag; returning false leaves the event to other
				// listeners.
				if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
					getDragStartListener().onStartDrag(holder);
				}
				return false;
			}
		}
		);
	}

	@Override
	public SortItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
		SortItemViewHolder itemViewHolder = new SortItemViewHolder(view);
		return itemViewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onItemDismiss(int position) {
		// The list shrinks right away, but the saved order changes only when onItemClear next
		// runs.
		items.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Exchanges just the two given positions and reports a move, so the rows animate instead
		// of being rebound.
		Collections.swap(items, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	public class SortItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
		public final TextView title;
		public final ImageView handle;
		public final ImageView deleteButton;

		public SortItemViewHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.text);
			handle = (ImageView) itemView.findViewById(R.id.handle);
			deleteButton = (ImageView)itemView.findViewById(R.id.delete);
			// The delete icon is hidden in every row, so removal can only come through
			// onItemDismiss.
			deleteButton.setVisibility(View.GONE);
		}

		@Override
		public void onItemClear() {
			// Clears the gray highlight set by onItemSelected.
			itemView.setBackgroundColor(0);

			// Persist the current order for this portfolio
			ArrayList<String> sortedSymbols = (ArrayList<String>) getItems();
			String sortedColumns = QuoteUtils.joinList(sortedSymbols, ",");

			SharedPreferences sharedPreferences = itemView.getContext().getSharedPreferences("MY_PORTFOLIO_TITLES", 0); 
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// For portfolio "Tech" holding AAPL then MSFT, this stores "AAPL,MSFT" under
			// "Tech_SORTED_COL". commit writes synchronously on the calling thread.
			editor.putString(getPortfolioName() + "_SORTED_COL", sortedColumns);
			editor.commit();

			
		}

		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}
	}


	List getItems() {
		return items;
	}

	String getPortfolioName() {
		return portfolioName;
	}

	DragStartListener getDragStartListener() {
		return dragStartListener;
	}

}
