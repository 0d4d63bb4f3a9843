/*
 * Shows one watchlist's symbols for reordering and deletion, and rows alternate background colors
 * chosen by the saved theme. The delete button and onItemClear save the list, comma-joined, under
 * listKey plus "_symbols" in the "MY_PORTFOLIO_TITLES" preferences; for example, listKey "Tech"
 * writes "Tech_symbols". Swipe dismissal only changes the in-memory list. The list is the caller's
 * own and must be an ArrayList for the cast used when joining.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchlistAdapter extends RecyclerView.Adapter<WatchlistAdapter.WatchlistViewHolder>
        implements ItemTouch.ItemTouchAdapter {

    private List<String> items;
    private final ItemTouch.DragStartListener dragListener;
    private SharedPreferences prefs;
    private Context context;
    private String listKey;
    // Row colors
    private int[] rowColors = new int[]{Color.BLACK, 0xFF222222};

    public WatchlistAdapter(Context context, ItemTouch.DragStartListener dragListener,
                            List<String> items, String listKey) {
        this.dragListener = dragListener;
        this.items = items;
        prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
        this.context = context;
        this.listKey = listKey;
    }

    @Override
    public WatchlistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sort, parent, false);
        return new WatchlistViewHolder(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final WatchlistViewHolder holder, final int position) {
        holder.symbolText.setText(items.get(position));
        // An empty listener makes the row clickable while doing nothing on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is found by its displayed text rather than by its bound position, which
                // can be stale after earlier removals. indexOf returns the first match, so with
                // duplicate symbols the first occurrence is removed.
                String symbol = holder.symbolText.getText().toString().trim();
                int i = items.indexOf(symbol);
                items.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, items.size());
                // Update shared preferences:
                String joined = QuoteUtils.joinList((ArrayList<String>) items, ",");
                SharedPreferences.Editor e = context.getSharedPreferences("MY_PORTFOLIO_TITLES",
                        Context.MODE_PRIVATE).edit();
                e.putString(listKey + "_symbols", joined);
                e.commit();
            }
        });

        // Touching the handle starts a drag at once, with no long press; returning false lets the
        // view handle the event as usual.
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

        // Alternates row colors by position parity, so position 3 gives index 1. When THEME_INT is
        // 1, which is also its default, the light pair replaces the field for all later binds.
        int ci = position % 2;
        int t = prefs.getInt("THEME_INT", 1);
        if (t == 1)
            rowColors = new int[]{Color.WHITE, 0x1848ADFF};
        holder.itemLayout.setBackgroundColor(rowColors[ci]);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries; the order is persisted in onItemClear rather than on each
        // step.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry in memory without writing preferences, unlike the delete button.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A view holder that implements {@link ItemTouch.ItemTouchViewHolder} and has a
     * "handle" view that initiates a drag event when touched.
     */
    public class WatchlistViewHolder extends RecyclerView.ViewHolder implements ItemTouch.ItemTouchViewHolder {

        public final TextView symbolText;
        public final ImageView handleView;
        public final ImageView deleteButton;
        public final RelativeLayout itemLayout;

        public WatchlistViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
            this.symbolText = (TextView) itemView.findViewById(R.id.text);
            this.handleView = (ImageView) itemView.findViewById(R.id.handle);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Resets the highlight from onItemSelected and saves the current order under the list's
         * key.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
            String joined = QuoteUtils.joinList((ArrayList<String>) items, ",");
            SharedPreferences.Editor e = context.getSharedPreferences("MY_PORTFOLIO_TITLES",
                    Context.MODE_PRIVATE).edit();
            e.putString(listKey + "_symbols", joined);
            e.commit();
        }

        /**
         * Shows a light grey background on the selected row until onItemClear resets it.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

}
