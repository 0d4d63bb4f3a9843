/*
 * Lets the user edit seven named symbol groups (Index, Dow 30, ETF, Bond, Mutual Fund, Wide Held,
 * Others), each in its own text field, and keeps them in the "MARKET" shared preferences. onCreate
 * fills each field from its stored value, or from that group's entry in
 * StockConstants.symbolGroups when nothing has been stored yet. okAction writes all seven back and
 * finishes with RESULT_OK. cancelEdit finishes with RESULT_CANCELED and leaves the preferences
 * unchanged. Both buttons send touches and clicks to these same two methods.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MarketEdit extends Activity {
    private Button okButton; 
    private Button cancelButton;
    private EditText indexField;
    private EditText dow30Field;
    private EditText etfField;
    private EditText bondField;
    private EditText fundField;
    private EditText wideHeldField;
    private EditText othersField;
    /**
     * Working copies of the seven groups: onCreate fills them from preferences, and okAction
     * refills them from the fields just before saving.
     */
    private String indexValue = "";
    private String dow30Value = "";
    private String etfValue = "";
    private String bondValue = "";
    private String wideHeldValue = "";
    private String mutualFundValue="";
    private String othersValue = "";
    
    
    /**
     * Finishes with an empty intent and never opens the preferences editor, so the stored groups
     * keep their last committed values.
     */
    public void cancelEdit() {
        Intent mIntent = new Intent();

        setResult(RESULT_CANCELED, mIntent);
        finish();  
    }
    /**
     * Writes every group under the same key onCreate reads. Because a stored key wins over the
     * default, a group saved as "" stays empty rather than reverting to its StockConstants
     * default. commit() writes synchronously before the result is set.
     */
    public void okAction(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("MARKET",0).edit();

        indexValue = indexField.getText().toString();
        dow30Value = dow30Field.getText().toString();
        bondValue = bondField.getText().toString();
        mutualFundValue = fundField.getText().toString();
        etfValue = etfField.getText().toString();
        wideHeldValue = wideHeldField.getText().toString();
        othersValue = othersField.getText().toString();

        editor.putString("Index",indexValue);
        editor.putString("Dow 30",dow30Value);
        editor.putString("Mutual Fund", mutualFundValue);
        editor.putString("Wide Held",wideHeldValue);
        editor.putString("Bond",bondValue);
        editor.putString("ETF",etfValue);
        editor.putString("Others",othersValue);
        editor.commit();
        
        // The bundle carries nothing, so the caller gets only RESULT_OK and must reread the
        // "MARKET" preferences to see the new groups.
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();   
    }

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ThemeHelper.applyActivityTheme(this, true);
        setContentView(R.layout.market_edit);
        indexField = (EditText)findViewById(R.id.indexSymbol);
        bondField = (EditText)findViewById(R.id.bondSymbol);
        fundField = (EditText)findViewById(R.id.fundSymbol);
        etfField = (EditText)findViewById(R.id.etfSymbol);
        dow30Field = (EditText)findViewById(R.id.dow30Symbol);
        wideHeldField = (EditText)findViewById(R.id.wideHeldSymbol);
        othersField = (EditText)findViewById(R.id.othersSymbol);

        okButton=(Button) findViewById(R.id.marketOK);
        cancelButton=(Button)findViewById(R.id.marketCancel);

        // A group never saved falls back to its entry in StockConstants.symbolGroups, split on ":".
        // The defaults string is re-split for each key.
        SharedPreferences sp = getSharedPreferences("MARKET", 0);
        // getString returns the default only when the key is absent. If symbolGroups has no entry
        // for a key, the default passed in is null.
        indexValue = sp.getString("Index", (String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("Index"));
        dow30Value = sp.getString("Dow 30", (String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("Dow 30"));
        etfValue = sp.getString("ETF", (String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("ETF"));
        bondValue = sp.getString("Bond", (String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("Bond"));
        mutualFundValue = sp.getString("Mutual Fund", (String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("Mutual Fund"));
        wideHeldValue = sp.getString("Wide Held", (String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("Wide Held"));
        othersValue = sp.getString("Others", (String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("Others"));
        
        
        // Fields are filled only after all seven values are resolved, so each field shows either
        // the saved text or the default group.
        indexField.setText(indexValue);
        bondField.setText(bondValue);
        dow30Field.setText(dow30Value);
        etfField.setText(etfValue);
        fundField.setText(mutualFundValue);
        wideHeldField.setText(wideHeldValue);
        othersField.setText(othersValue);


        // onTouch returns false, so the event is not consumed and the button's normal click
        // handling still takes place.
        View.OnTouchListener mTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (v.getId() == R.id.marketOK)
                    okAction(v);
                if (v.getId() == R.id.marketCancel)
                    cancelEdit();
                return false;
            }
        };

        okButton.setOnTouchListener(mTouchListener);
        cancelButton.setOnTouchListener(mTouchListener);

        // Chooses the action by view id, so one listener instance serves both buttons.
        View.OnClickListener mClickListener = new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                if (v.getId() == R.id.marketOK)
                    okAction(v);
                if (v.getId() == R.id.marketCancel)
                    cancelEdit();
            }
        };

        okButton.setOnClickListener(mClickListener);
        cancelButton.setOnClickListener(mClickListener);

    }
}
