/*
 * Shows portfolio titles in a RecyclerView that the user can reorder by dragging a handle and open
 * by tapping. Touching a row's handle asks the drag listener to start a drag. Moves swap entries
 * in the shared title list. When a drag ends, the holder writes the whole list, comma-joined, back
 * to shared preferences. Tapping a row starts the edit screen for that title, so the context must
 * be an Activity.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuoteListAdapter extends RecyclerView.Adapter<QuoteListAdapter.QuoteViewHolder> implements ItemTouch.ItemTouchAdapter{
    private final ItemTouch.DragStartListener dragStartListener;
    /**
     * This list is the same one that moves and dismissals change and that onItemClear saves, so
     * its order is the saved order.
     */
    private List<String> items;
    private Context context;

    public QuoteListAdapter(Context context,ItemTouch.DragStartListener dragStartListener,List<String> items) {
        this.dragStartListener = dragStartListener;
        this.items = items;
        this.context = context;
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);

        return new QuoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuoteViewHolder holder, int position) {
        holder.titleText.setText(items.get(position));
        // Only a press going down on the handle starts a drag, and returning false leaves the
        // touch unconsumed for further handling.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (androidx.core.view.MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 String  inputStr = holder.titleText.getText().toString().trim();



                 // The trimmed title text is passed as the "title" extra, and the result comes
                 // back to the hosting Activity with request code 0.
                 Intent intent = new Intent(context, QuoteEdit.class);
                 Bundle args = new Bundle();
                 args.putString("title", inputStr);
                 intent.putExtras(args);
                 ((Activity) context).startActivityForResult(intent, 0);

            }
        });
    }

    public  class QuoteViewHolder extends RecyclerView.ViewHolder implements ItemTouch.ItemTouchViewHolder {
        public final TextView titleText;
        public final ImageView handleView;

        public final ImageView deleteView;

        public QuoteViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.text);
            handleView = (ImageView) view.findViewById(R.id.handle);
            deleteView = (ImageView) view.findViewById(R.id.delete);
            // The delete icon from the shared row layout is always hidden here, so removal happens
            // only through onItemDismiss.
            deleteView.setVisibility(View.GONE);
        }

        @Override
        public void onItemClear() {
            // Called when a drag or swipe interaction ends, so it clears the highlight set by
            // onItemSelected and then saves the order.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // persist the current order of portfolio titles
        	String titlesList = QuoteUtils.joinList((ArrayList)items, ",");

        	SharedPreferences prefs = itemView
					.getContext().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = prefs.edit();

			edt.putString("MY_PORTFOLIO_TITLES_KEY", titlesList);

			// commit writes synchronously, so the new order is stored before this method returns.
			edt.commit();
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);

        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the title from the list and the screen only, and the removal is saved the next
        // time onItemClear runs.
        items.remove(position);
        notifyItemRemoved(position);
    }

   @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries rather than shifting the ones between them, and always reports the
        // move as accepted.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition,toPosition);
        return true;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
