/*
 * Shows insider trading rows, each one a string array, in a RecyclerView list, binding each field
 * by column index. Columns 0 and 3 through 8 fill the first seven text fields, and columns 1 and 2
 * are joined into the eighth. A tap on the row opens QuoteDetailsOld for the column-0 symbol. A
 * tap on the form link opens column 10 as a URI.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class InsiderTradingAdapter extends RecyclerView.Adapter<InsiderTradingAdapter.InsiderRowViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and used by the click listeners; binding always
     * follows creation, so it is set before any tap.
     */
    Context context;
    // The List of rows
    private List<String[]> rows;

    public InsiderTradingAdapter(List<String[]> rows) {
        this.rows = rows;
    }

    @Override
    public InsiderRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new InsiderRowViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(final InsiderRowViewHolder holder, int i) {
        try {
            // Listeners are reattached on every bind because holders are recycled. Each one
            // captures this row, so a tap acts on the row last bound to the holder.
            final String[] row = rows.get(i);
            holder.text1.setText(QuoteUtils.trimmedItemAt(row, 0));
            holder.text2.setText(QuoteUtils.trimmedItemAt(row, 3));
            holder.text3.setText(QuoteUtils.trimmedItemAt(row, 4));
            holder.text4.setText(QuoteUtils.trimmedItemAt(row, 5));
            holder.text5.setText(QuoteUtils.trimmedItemAt(row, 6));
            holder.text6.setText(QuoteUtils.trimmedItemAt(row, 7));
            holder.text7.setText(QuoteUtils.trimmedItemAt(row, 8));
            // For example, columns 1 and 2 holding "A" and "B" are shown as "A, B".
            holder.text8.setText(QuoteUtils.trimmedItemAt(row, 1) + ", " + QuoteUtils.trimmedItemAt(row, 2));

            holder.topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, QuoteDetailsOld.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("symbol", QuoteUtils.trimmedItemAt(row, 0));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            holder.secForm4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Column 10 is parsed as a URI and passed to whatever activity handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(QuoteUtils.trimmedItemAt(row, 10)));
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any exception while binding is only printed, leaving the holder with the fields and
            // listeners that were set before it.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the ten views of the insider_trading_row layout once per holder, so binding avoids
     * repeated searches.
     */
    public class InsiderRowViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;
        TextView text7;
        TextView text8;
        TextView secForm4;
        LinearLayout topLayout;

        public InsiderRowViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.insider_trading_row, parent, false));
            topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            text3 = (TextView) itemView.findViewById(R.id.text3);
            text4 = (TextView) itemView.findViewById(R.id.text4);
            text5 = (TextView) itemView.findViewById(R.id.text5);
            text6 = (TextView) itemView.findViewById(R.id.text6);
            text7 = (TextView) itemView.findViewById(R.id.text7);
            text8 = (TextView) itemView.findViewById(R.id.text8);
            secForm4 = (TextView) itemView.findViewById(R.id.secForm4);
        }

    }

}
