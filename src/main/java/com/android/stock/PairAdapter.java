/*
 * Lists currency pair strings for reordering and deletion, and each row's handle starts a drag
 * through the supplied listener. Moves swap entries in the list passed in, which is the caller's
 * own list, not a copy. Deletion, swipe dismissal and onItemClear all save the list as a
 * comma-joined string under "CURRENCY_PAIRS" in the "MY_PORTFOLIO_TITLES" preferences. The list
 * must be an ArrayList for the cast used when joining.
 */
package com.android.stock;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Simple Adapter for drag reordering
public class PairAdapter extends RecyclerView.Adapter<PairAdapter.PairViewHolder>
        implements ItemTouch.ItemTouchAdapter {

    private List<String> pairs;
    private final ItemTouch.DragStartListener dragListener;
    private Context context;

    public PairAdapter(Context context, ItemTouch.DragStartListener dragListener,
                       List<String> items) {
        this.dragListener = dragListener;
        this.pairs = items;
        this.context = context;
    }

    @Override
    public PairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sort, parent, false);
        return new PairViewHolder(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final PairViewHolder holder, final int position) {
        holder.symbolText.setText(pairs.get(position));
        // Dragging starts on the first touch of the handle, with no long press; returning false
        // leaves the event to the view's normal handling.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's current position at click time, not the bound one, because
                // earlier removals shift rows. NO_POSITION means the holder is no longer in the
                // list, so the click is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    removeAndSave(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pairs.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries: moving 0 to 1 in [A, B, C] gives [B, A, C]. The new order is
        // saved later in onItemClear, not here.
        Collections.swap(pairs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        removeAndSave(position);
    }

    /**
     * Removes the entry and tells the RecyclerView, so the rows after it rebind with their new
     * positions, then commits the new list synchronously.
     */
    private void removeAndSave(final int position) {
        pairs.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, pairs.size());
        String joined = QuoteUtils.joinList((ArrayList<String>) pairs, ",");
        SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("CURRENCY_PAIRS", joined);
        e.commit();
    }

    /**
     * A view holder that implements {@link ItemTouch.ItemTouchViewHolder} and has a
     * "handle" view that initiates a drag event when touched.
     */
    public class PairViewHolder extends RecyclerView.ViewHolder implements ItemTouch.ItemTouchViewHolder {

        public final TextView symbolText;
        public final ImageView handleView;
        public final ImageView deleteButton;

        public PairViewHolder(View itemView) {
            super(itemView);
            symbolText = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Resets the highlight from onItemSelected and saves the list's current order under the
         * same key that removeAndSave uses.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
            String joined = QuoteUtils.joinList((ArrayList<String>) pairs, ",");
            SharedPreferences prefs = itemView.getContext().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putString("CURRENCY_PAIRS", joined);
            e.commit();
        }

        /**
         * Marks the selected row with a light grey background until onItemClear resets it.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

}
