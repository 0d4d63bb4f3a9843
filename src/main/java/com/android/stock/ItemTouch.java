package com.android.stock;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-sort support shared by the list editors: the adapter moves its rows, the row holders
 * show the drag, and a row's handle starts the drag through the DragStartListener.
 */
public class ItemTouch {

	public interface DragStartListener {
		void onStartDrag(RecyclerView.ViewHolder viewHolder);
	}

	public interface ItemTouchAdapter {
		boolean onItemMove(int fromPosition, int toPosition);

		void onItemDismiss(int position);
	}

	public interface ItemTouchViewHolder {
		void onItemSelected();

		void onItemClear();
	}

	/** Drags rows up and down; swiping a row away is on only when swipeEnabled is true. */
	public static class ItemTouchCallback extends ItemTouchHelper.Callback {
		private final ItemTouchAdapter adapter;
		private final boolean swipeEnabled;

		public ItemTouchCallback(ItemTouchAdapter adapter, boolean swipeEnabled) {
			this.adapter = adapter;
			this.swipeEnabled = swipeEnabled;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return swipeEnabled;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
					ItemTouchHelper.START | ItemTouchHelper.END);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			adapter.onItemDismiss(viewHolder.getAdapterPosition());
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
				((ItemTouchViewHolder) viewHolder).onItemSelected();
			}
			super.onSelectedChanged(viewHolder, actionState);
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			if (viewHolder instanceof ItemTouchViewHolder) {
				((ItemTouchViewHolder) viewHolder).onItemClear();
			}
		}
	}
}
