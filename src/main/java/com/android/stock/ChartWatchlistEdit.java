/*
 * Lets the user edit the chart watchlist, a comma-separated symbol string kept in shared
 * preferences, shown as a column of rows that each have a delete button. When the screen opens,
 * loadWatchlist builds one row per stored symbol. The add button appends a row from the input
 * field, and each delete button removes its row from symbolLayout. Save rebuilds the string from
 * the remaining rows in screen order, writes it back and opens ChartTab on the first saved symbol.
 * Back closes the screen without writing anything.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChartWatchlistEdit extends androidx.appcompat.app.AppCompatActivity {
    private LinearLayout symbolLayout;
    /**
     * Holds the typed symbol; addSymbolRow reads it when called with null.
     */
    private EditText symbolInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.chart_watchlist_edit);
        symbolInput = ((EditText) findViewById(R.id.chart_symbol));
        ((ImageButton) findViewById(R.id.addButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty input adds nothing, so a blank row can only come from stored data.
                if ((symbolInput.getText().toString() != null) && !"".equals(symbolInput.getText().toString())) {
                    addSymbolRow(null);
                    // Clearing has to come after addSymbolRow, which still reads the field's text;
                    // the hint is then set from the now empty text.
                    symbolInput.setText("");
                    symbolInput.setHint(symbolInput.getText().toString());
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(symbolInput.getApplicationWindowToken(), 0);
                }
            }
        });
        symbolLayout = ((LinearLayout) findViewById(R.id.symbolLayout));
        Button saveButton = (Button) findViewById(R.id.save);
        Button backButton = (Button) findViewById(R.id.back);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveWatchlist();
                // Reads back what saveWatchlist has just committed. The default list is used only
                // when the key is absent. If every row was deleted, the stored value is an empty
                // string, so the split gives one empty symbol and symbols[0] is "".
                String[] symbols = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getString("CHART_WATCHLIST", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM").split(",");
                Intent intent = new Intent(ChartWatchlistEdit.this, ChartTab.class);
                Bundle extras = new Bundle();
                extras.putString("symbol", symbols[0]);
                extras.putStringArray("symbolsArr", symbols);
                extras.putString("fromWhere", "myChart");
                intent.addFlags(67108864);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(0, intent);
                finish();
            }
        });
        loadWatchlist();
    }

    /**
     * Builds one row holding an upper-cased symbol label and a delete button that removes that
     * same row, captured as final, from symbolLayout. A null symbol means the text is taken from
     * the input field, e.g. typed "msft" shows as MSFT.
     */
    private void addSymbolRow(String symbol) {
        final LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        row.setBackgroundColor(595454);
        TextView symbolText = new TextView(this);
        symbolText.setWidth(200);
        symbolText.setTextSize(18.0F);
        symbolText.setPadding(5, 5, 5, 5);
        if (symbol == null) {
            symbol = symbolInput.getText().toString();
        }
        symbolText.setText(symbol.toUpperCase());
        ImageButton deleteButton = new ImageButton(this, null, android.R.attr.buttonStyleSmall);
        deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                symbolLayout.removeView(row);
            }
        });
        row.addView(symbolText, new LinearLayout.LayoutParams(-2, -2));
        row.addView(deleteButton, new LinearLayout.LayoutParams(-2, -2));
        symbolLayout.addView(row, new LinearLayout.LayoutParams(-1, -2));
    }

    private void loadWatchlist() {
        String str = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getString("CHART_WATCHLIST", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
        String[] watchlistArr = str.split(",");
        // Each stored entry loses any "=X" before it is shown, so saving writes it back without
        // that suffix, e.g. EURUSD=X comes back as EURUSD.
        for (int i = 0; i < watchlistArr.length; i++)
            addSymbolRow(watchlistArr[i].replace("=X", ""));
    }

    /**
     * Rebuilds the comma-separated list from the rows now in symbolLayout, in screen order. It
     * commits synchronously, so the save button's read right afterwards sees the new value.
     */
    private void saveWatchlist() {
        String str = "";
        int i = symbolLayout.getChildCount();
        for (int j = 0; j < i; j++) {
            LinearLayout row = (LinearLayout) symbolLayout.getChildAt(j);
            int k = row.getChildCount();
            for (int m = 0; m < k; m++) {
                View child = row.getChildAt(m);
                // The exact class-name test picks the plain label and skips the ImageButton; any
                // subclass of TextView placed in a row would be skipped too.
                if ("android.widget.TextView".equalsIgnoreCase(child.getClass().getName())) {
                    String text = ((TextView) child).getText().toString();
                    // The first label starts the string and later ones are joined with commas,
                    // e.g. GOOGL then MSFT gives "GOOGL,MSFT".
                    if ("".equals(str)) {
                        str = text.trim();
                    } else {
                        str = str + "," + text.trim();
                    }
                }
            }
        }
        SharedPreferences.Editor editor = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
        editor.putString("CHART_WATCHLIST", str);
        editor.commit();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
