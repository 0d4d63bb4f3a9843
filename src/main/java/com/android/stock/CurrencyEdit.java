/*
 * Edits the list of currency pairs stored under the "CURRENCY" key of the "MY_PORTFOLIO_TITLES"
 * preferences. onCreate loads the stored list, or a default, into quoteLayout as rows, each a
 * TextView plus a delete button. The add button builds a new row from the two spinners. Save walks
 * the rows, writes them back as a comma-separated list with "=X" added again, and returns to
 * CurrencyTabs. Until Save, the rows on screen are the only copy of any edits.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CurrencyEdit extends AppCompatActivity {
    private Context context = this;

    private Spinner baseSpinner;
     private Spinner toSpinner;

    private LinearLayout quoteLayout;


    /**
     * A null symbol means the pair is built from the current spinner selections. saveQuotes later
     * reads only the row's TextView.
     */
    private void addQuoteRow(String symbol) {
        final LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(0x915FE);
        TextView tv = new TextView(this);
        tv.setWidth(280);
        tv.setTextSize(18f);
        tv.setPadding(5,5,5,5);
        if (symbol == null) {
            // ArrayAdapter item ids equal positions, so these index into currencyNames. The text
            // after ':' is taken as the code, so entries "A:EUR" and "B:USD" give "EUR-USD".
            int baseIndex = (int) baseSpinner.getSelectedItemId();
            int toIndex = (int) toSpinner.getSelectedItemId();
            symbol = StockConstants.currencyNames[baseIndex].split(":")[1]
                    + "-" +  StockConstants.currencyNames[toIndex].split(":")[1];
        }
        tv.setText(symbol);
        ImageButton deleteBtn = new ImageButton(this, null, android.R.attr.buttonStyleSmall);
        deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
        // The listener captures its own row, so a click removes exactly that row. The removal is
        // stored only when Save is pressed.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quoteLayout.removeView(row);
            }
        });
        row.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        row.addView(deleteBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        quoteLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    private void openTabs() {
        Intent intent = new Intent(this, CurrencyTabs.class);
        // CLEAR_TOP returns to an existing CurrencyTabs in the task and finishes the activities
        // above it, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void loadQuotes() {
        SharedPreferences prefs =  getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        String list = prefs.getString("CURRENCY", "EUR-USD=X,USD-JPY=X,GBP-USD=X,CAD-USD=X,USD-HKD=X,USD-CNY=X,AUD-USD=X,USD-CHF=X,USD-MXN=X");
        // An empty stored string also falls back to the defaults, so saving with no rows brings
        // the default pairs back on the next load.
        if ("".equals(list))
            list = "EUR-USD=X,USD-JPY=X,GBP-USD=X,CAD-USD=X,USD-HKD=X,USD-CNY=X,AUD-USD=X,USD-CHF=X,USD-MXN=X";
        String[] arr = list.split(",");
        for (int i = 0; i < arr.length; i++) {
            // Strips "=X" for display. saveQuotes appends it again, so "EUR-USD=X" comes back
            // unchanged after passing through the row text "EUR-USD".
            arr[i] = arr[i].replace("=X", "");
            addQuoteRow(arr[i]);
        }
    }
    private void saveQuotes() {
        int childCount = quoteLayout.getChildCount();
        String result = "";
        for (int i = 0; i < childCount; i++) {
            // Assumes every child of quoteLayout is a row built by addQuoteRow.
            LinearLayout row = ((LinearLayout) quoteLayout.getChildAt(i));
            int rowCount = row.getChildCount();
            for (int j = 0; j < rowCount; j++) {
                View v = row.getChildAt(j);
                String className = v.getClass().getName();
                // An exact class-name match picks out the plain TextView and skips the delete
                // ImageButton.
                if ("android.widget.TextView".equalsIgnoreCase(className)) {
                    String text = ((TextView) v).getText().toString() + "=X";
                    // The first entry starts the list and later entries get a leading comma, so
                    // the result never starts with one. With no rows, the result stays empty.
                    if ("".equals(result))
                        result = text.trim();
                    else
                        result = result + "," + text.trim();
                }
            }
        }
        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CURRENCY", result);
        // commit writes synchronously, so the new list is stored before openTabs starts the tabs
        // screen.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.currency_edit);

        baseSpinner = findViewById(R.id.baseCurrencySpinner);
        // One adapter serves both spinners. The base spinner starts on entry 1 and the target
        // spinner on entry 0.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, StockConstants.currencyNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baseSpinner.setAdapter(dataAdapter);
        baseSpinner.setSelection(1);
        toSpinner = findViewById(R.id.toCurrencySpinner);
        toSpinner.setAdapter(dataAdapter);
        toSpinner.setSelection(0);
        quoteLayout = findViewById(R.id.currencyQuoteLayout);
        ImageButton addBtn = findViewById(R.id.addQuoteButton);
        addBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addQuoteRow(null);
            }
        });
        Button save = findViewById(R.id.save);
        Button back = findViewById(R.id.back);


        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveQuotes();
                // Save writes the list first and then leaves; Back, below, leaves without saving.
                openTabs();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openTabs();
            }
        });

        // Runs last because addQuoteRow needs quoteLayout to be assigned.
        loadQuotes();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            // The hardware back key also returns to the tabs and drops any unsaved row changes.
            case KeyEvent.KEYCODE_BACK:
                openTabs();
                break;
        }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openTabs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
