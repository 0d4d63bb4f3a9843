/*
 * Opens the choice dialog for one screener criterion row. The row's position picks which static
 * option array of ScreenerSelection fills the shared OptionAdapter's values and valueMap. A plain
 * ListView dialog is then built over those values. DialogItemClickListener is attached with this
 * listener, so it can read the same adapter arrays and write back to valueView.
 */
package com.android.stock;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

class RowClickListener implements View.OnClickListener {

    final int position;

    final ScreenerSelection.OptionsFragment.OptionAdapter adapter;

    final TextView valueView;

    RowClickListener(ScreenerSelection.OptionsFragment.OptionAdapter adapter, int position, TextView valueView) {
        this.adapter = adapter;
        this.position = position;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {

        // Positions 0 to 7 follow the order of ScreenerSelection.criteriaNames (Index, Sector,
        // Market Cap., and so on up to Price). Any other position leaves values and valueMap as
        // the last click set them, so the dialog would show that earlier list.
        if (position == 0) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.indexOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.indexOptions,",");
        }
        if (position == 1) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.sectorOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.sectorOptions,",");
        }
        if (position == 2) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.marketCapOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.marketCapOptions,",");
        }
        if (position == 3) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.dividendOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.dividendOptions,",");
        }
        if (position == 4) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.analystOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.analystOptions,",");
        }
        if (position == 5) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.avgVolumeOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.avgVolumeOptions,",");
        }
        if (position == 6) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.curVolumeOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.curVolumeOptions,",");
        }
        if (position == 7) {
            adapter.values = QuoteUtils.firstPartOfEach(ScreenerSelection.priceOptions,",");
            adapter.valueMap = QuoteUtils.splitToMap(ScreenerSelection.priceOptions,",");
        }

        // A null parent is passed because the view becomes the dialog's content through
        // setContentView, not part of an existing hierarchy.
        View alertView = adapter.fragment.getActivity().getLayoutInflater().inflate(R.layout.listview, null);

        ListView listView =  (ListView)alertView.findViewById(R.id.listview);

        // The dialog lists adapter.values directly. DialogItemClickListener indexes that same
        // array by list position, so the two stay aligned as long as values is not reassigned
        // while the dialog is open.
        ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(adapter.fragment.getActivity(),
                android.R.layout.simple_list_item_1, adapter.values);

        listView.setAdapter(dialogAdapter);

        final Dialog dialog = new Dialog(adapter.fragment.getActivity());
        dialog.setTitle(R.string.please_select);
        dialog.setContentView(alertView);
        dialog.show();

        // The listener gets this object, not copies of its fields. It reads adapter.values at tap
        // time and updates valueView, the second text of the tapped row.
        listView.setOnItemClickListener(new DialogItemClickListener(this,dialog));



    }
}
