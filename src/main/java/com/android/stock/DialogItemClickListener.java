/*
 * Lets the user pick one choice for a screener criterion from a dialog list. It records the choice
 * in the shared ScreenerSelection.selectedFilters map and shows the chosen label in the row, or
 * clears both when "Any" is picked.
 */
package com.android.stock;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {

    final Dialog dialog;

    final RowClickListener rowListener;

    DialogItemClickListener(RowClickListener rowListener, Dialog dialog) {
        this.rowListener = rowListener;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPos, long id) {

        dialog.dismiss();
        // The label the row shows now is the key of its earlier selection. Removing it first means
        // picking "S&P 500" after "DOW" replaces the old filter instead of adding a second one.
        String title = rowListener.valueView.getText().toString();
        ScreenerSelection.selectedFilters.remove(title);
        if (!"Any".equalsIgnoreCase(rowListener.adapter.values[listPos])) {
            ScreenerSelection.selectedFilters.put(rowListener.adapter.values[listPos]
                    , rowListener.adapter.valueMap.get(rowListener.adapter.values[listPos]));
            rowListener.valueView.setText(rowListener.adapter.values[listPos]);
        } else {
            rowListener.valueView.setText(null);
        }

    }




}
