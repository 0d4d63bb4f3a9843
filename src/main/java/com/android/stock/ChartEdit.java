/*
 * Lets the user choose chart settings (range, chart type, scale, comparison symbols, indicators
 * and overlays), storing them as one query-style string under "CHART_SETTINGS" in the
 * "MY_PORTFOLIO_TITLES" preferences and reopening ChartTab with it. bindViews fills the spinners
 * from the "label:code" arrays, then parses any saved string back into spinner selections and
 * checkbox states. The OK listener rebuilds the string from the widgets in the same segment order,
 * t, q, l, c, a, p, that the parser reads by position. Reset deletes the saved values and reopens
 * ChartTab without them, and Cancel only finishes.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChartEdit extends AppCompatActivity {

    private Spinner dateSpinner;
    private Spinner typeSpinner;
    private Spinner scaleSpinner;
    private CheckBox sp500Box;
    private CheckBox nasdaqBox;
    private CheckBox dowBox;
    private EditText compareInput;
    private CheckBox macdBox;
    private CheckBox mfiBox;
    private CheckBox rocBox;
    private CheckBox rsiBox;
    private CheckBox slowStochBox;
    private CheckBox fastStochBox;
    private CheckBox volumeBox;
    private CheckBox volumeMaBox;
    private CheckBox wrBox;
    private CheckBox ma5Box;
    private CheckBox ma10Box;
    private CheckBox ma20Box;
    private CheckBox ma50Box;
    private CheckBox ma100Box;
    private CheckBox ma200Box;
    private CheckBox ema5Box;
    private CheckBox ema10Box;
    private CheckBox ema20Box;
    private CheckBox ema50Box;
    private CheckBox ema100Box;
    private CheckBox ema200Box;
    private CheckBox bollingerBox;
    private CheckBox parabolicBox;
    private CheckBox splitsBox;
    private CheckBox volumeOverlayBox;
    /**
     * Each entry is "display label:code"; the text before the colon fills the spinner and the code
     * after it is what the settings string stores, e.g. "3 Months:3m" shows "3 Months" and saves
     * "3m".
     */
    private String[] rangeLabels = new String[]{"1 Day:1d", "5 Days:5d", "1 Months:1m", "3 Months:3m", "6 Months:6m",
            "1 Year:1y", "2 Year:2y", "5 Year:5y", "Maximum:my"};
    /**
     * Maps a saved code back to a spinner position by comparing it with the trimmed text after the
     * colon of each entry, e.g. "3m" in rangeLabels gives 3; an entry whose split fails is logged
     * and skipped.
     */
    private int indexOfLabel(String [] rangeLabels, String rangeLabel) {
        for(int i = 0; i < rangeLabels.length; i++) {
            try {
                String rLabel = rangeLabels[i].split(":")[1].trim();
                if(rangeLabel.equals(rLabel)) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An unknown code, or a null one, which throws inside the try and is logged, falls back to
        // the first entry.
        return 0;
    }
    private String[] typeLabels = new String[]{"Line:l", "Bar:b", "Candle:c"};
    private String[] scaleLabels = new String[]{"Log:on", "Linear:off"};
    /**
     * Kept as a field so the anonymous click listeners below can pass the activity as the Intent
     * context, since this inside them is the listener.
     */
    private Context hostContext = this;


    // Position of the volume code "v", ignoring the volume moving average code "vm".
    public static int indexOfVolumeCode(String portfolioCodesIn) {

        // Removing "vm" first keeps the volume moving average from counting as volume: "a=v,vm"
        // becomes "a=v," and gives 2, while "a=,vm" becomes "a=," and gives -1.
        portfolioCodesIn = portfolioCodesIn.replace("vm", "");
        return portfolioCodesIn.indexOf("v");

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.chart_edit);
        // Only the size bits of screenLayout are kept so they can be compared against the LARGE
        // and XLARGE constants.
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isTabletSize = false;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isTabletSize = true;
        }
        // Screens smaller than large are locked to landscape; large and extra-large screens keep
        // free rotation.
        if (!isTabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Views must be looked up before bindViews reads saved settings into them, so it runs only
        // after setContentView.
        bindViews();
    }

    public void bindViews() {
        dateSpinner = findViewById(R.id.dateSpinner);
        typeSpinner = findViewById(R.id.typeSpinner);
        scaleSpinner = findViewById(R.id.scaleSpinner);
        compareInput = findViewById(R.id.compare);
        sp500Box = findViewById(R.id.sp);
        nasdaqBox = findViewById(R.id.nasdaq);
        dowBox = findViewById(R.id.dow);
        macdBox = findViewById(R.id.macd);
        mfiBox = findViewById(R.id.mfi);
        rocBox = findViewById(R.id.roc);
        rsiBox = findViewById(R.id.rsi);
        slowStochBox = findViewById(R.id.slowStoch);
        fastStochBox = findViewById(R.id.fastStoch);
        volumeBox = findViewById(R.id.volume);
        volumeMaBox = findViewById(R.id.volume_ma);
        wrBox = findViewById(R.id.wr);
        ma5Box = findViewById(R.id.m5);
        ma10Box = findViewById(R.id.m10);
        ma20Box = findViewById(R.id.m20);
        ma50Box = findViewById(R.id.m50);
        ma100Box = findViewById(R.id.m100);
        ma200Box = findViewById(R.id.m200);
        ema5Box = findViewById(R.id.e5);
        ema10Box = findViewById(R.id.e10);
        ema20Box = findViewById(R.id.e20);
        ema50Box = findViewById(R.id.e50);
        ema100Box = findViewById(R.id.e100);
        ema200Box = findViewById(R.id.e200);
        bollingerBox = findViewById(R.id.bollinger);
        parabolicBox = findViewById(R.id.parabolic);
        splitsBox = findViewById(R.id.splits);
        volumeOverlayBox = findViewById(R.id.volume_overlay);

        ArrayAdapter<String> dateSpinnerArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(rangeLabels, ":"));
        dateSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateSpinnerArrayAdapter);

        ArrayAdapter<String>  typeSpinnerArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(typeLabels, ":"));
        typeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeSpinnerArrayAdapter);

        ArrayAdapter<String>  scaleSpinnerArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, QuoteUtils.firstPartOfEach(scaleLabels, ":"));
        scaleSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scaleSpinner.setAdapter(scaleSpinnerArrayAdapter);

        // These maps are looked up by the label shown in each spinner to get the code written into
        // the settings string when OK is pressed.
        Map<String, String> qtMap = QuoteUtils.splitToMap(rangeLabels, ":");
        Map<String, String> qcMap = QuoteUtils.splitToMap(typeLabels, ":");
        Map<String, String> lMap = QuoteUtils.splitToMap(scaleLabels, ":");

        SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        // Null means nothing has been saved yet or Reset removed it, which takes the else branch
        // with default checkboxes.
        String params = settings.getString("CHART_SETTINGS", null);
        if (params != null) {
            // The stored string begins with "&", so dropping the first character keeps split from
            // producing an empty first segment; the rest splits into "t=…", "q=…", "l=…", "c=…",
            // "a=…", "p=…" in that order.
            String urlParams = params.substring(1);
            String[] nvps = urlParams.split("&");
            if (nvps.length > 0) {
                // substring(2) drops the two-character "t=" prefix, leaving the range code such as
                // "1y"; the q, l and c segments below are stripped the same way.
                String ptStr = nvps[0].substring(2);
                int selectIndex = indexOfLabel(rangeLabels, ptStr);
                dateSpinner.setSelection(selectIndex);
            }
            if (nvps.length > 1) {
                String qcStr = nvps[1].substring(2);
                int selectIndex = indexOfLabel(typeLabels, qcStr);
                typeSpinner.setSelection(selectIndex);
            }
            if (nvps.length > 2) {
                String lStr = nvps[2].substring(2);
                int selectIndex = indexOfLabel(scaleLabels, lStr);
                scaleSpinner.setSelection(selectIndex);
            }
            if (nvps.length > 3) {
                String cStr = nvps[3].substring(2);
                // The index symbols are removed from the text field, along with a comma before
                // each, because they are shown as checkboxes instead, e.g. "MSFT,^GSPC" leaves
                // "MSFT" in the field and checks the S&P 500 box.
                compareInput.setText(cStr.replaceAll(",?\\^(GSPC|IXIC|DJI)", ""));
                if (cStr.indexOf("^GSPC") != -1) {
                    sp500Box.setChecked(true);
                }
                if (cStr.indexOf("^IXIC") != -1) {
                    nasdaqBox.setChecked(true);
                }
                if (cStr.indexOf("^DJI") != -1) {
                    dowBox.setChecked(true);
                }
            }
            if (nvps.length > 4) {
                // This segment keeps its "a=" prefix, and each indicator is found by substring
                // search over the whole segment, e.g. "a=v,r14,w14" checks volume, RSI and
                // Williams %R.
                String aStr = nvps[4];
                if (aStr.indexOf("m26-12-9") != -1) {
                    macdBox.setChecked(true);
                }
                if (aStr.indexOf("f14") != -1) {
                    mfiBox.setChecked(true);
                }
                if (aStr.indexOf("p12") != -1) {
                    rocBox.setChecked(true);
                }
                if (aStr.indexOf("r14") != -1) {
                    rsiBox.setChecked(true);
                }
                if (aStr.indexOf("ss") != -1) {
                    slowStochBox.setChecked(true);
                }
                if (aStr.indexOf("fs") != -1) {
                    fastStochBox.setChecked(true);
                }
                // Volume uses the helper rather than a plain search for "v", which would also
                // match the "vm" code.
                if (indexOfVolumeCode(aStr) != -1) {
                    volumeBox.setChecked(true);
                }
                if (aStr.indexOf("vm") != -1) {
                    volumeMaBox.setChecked(true);
                }
                if (aStr.indexOf("w14") != -1) {
                    wrBox.setChecked(true);
                }
            }
            if (nvps.length > 5) {
                String pStr = nvps[5];
                if (pStr != null) {
                    // Overlays are matched as whole comma-separated tokens rather than substrings,
                    // so "m5" does not also match "m50". Saved p segments start with "p=," so
                    // "p=,m5,b" splits into "p=", "m5", "b" and the first token never matches a
                    // code.
                    String[] pStrArr = pStr.split(",");
                    List<String> pStrList = new ArrayList<>(Arrays.asList(pStrArr));
                    if (pStrList.indexOf("m5") != -1) {
                        ma5Box.setChecked(true);
                    }
                    if (pStrList.indexOf("m10") != -1) {
                        ma10Box.setChecked(true);
                    }
                    if (pStrList.indexOf("m20") != -1) {
                        ma20Box.setChecked(true);
                    }
                    if (pStrList.indexOf("m50") != -1) {
                        ma50Box.setChecked(true);
                    }
                    if (pStrList.indexOf("m100") != -1) {
                        ma100Box.setChecked(true);
                    }
                    if (pStrList.indexOf("m200") != -1) {
                        ma200Box.setChecked(true);
                    }
                    if (pStrList.indexOf("e5") != -1) {
                        ema5Box.setChecked(true);
                    }
                    if (pStrList.indexOf("e10") != -1) {
                        ema10Box.setChecked(true);
                    }
                    if (pStrList.indexOf("e20") != -1) {
                        ema20Box.setChecked(true);
                    }
                    if (pStrList.indexOf("e50") != -1) {
                        ema50Box.setChecked(true);
                    }
                    if (pStrList.indexOf("e100") != -1) {
                        ema100Box.setChecked(true);
                    }
                    if (pStrList.indexOf("e200") != -1) {
                        ema200Box.setChecked(true);
                    }
                    // Whole-token matching lets single-letter codes like "b", "p", "s" and "v" be
                    // told apart from longer codes that contain them.
                    if (pStrList.indexOf("b") != -1) {
                        bollingerBox.setChecked(true);
                    }
                    if (pStrList.indexOf("p") != -1) {
                        parabolicBox.setChecked(true);
                    }
                    if (pStrList.indexOf("s") != -1) {
                        splitsBox.setChecked(true);
                    }
                    if (pStrList.indexOf("v") != -1) {
                        volumeOverlayBox.setChecked(true);
                    }
                }
            }
        } else {
            // With no saved settings only the volume box starts checked; every other checkbox
            // keeps its layout state.
            volumeBox.setChecked(true);
        }

        CheckBox landScapeBox = findViewById(R.id.landscape);
        // The landscape preference is stored separately from the settings string and defaults to
        // unchecked.
        landScapeBox.setChecked(settings.getBoolean("landscape", false));


        Button btOk = findViewById(R.id.btOk);
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Spaces typed between symbols become commas, so "MSFT AAPL" turns into
                // "MSFT,AAPL".
                String comp = compareInput.getText().toString();
                String compStr = "";
                if (comp != null && !"".equals(comp)) {
                    compStr = comp.replace(" ", ",");
                }
                // Each checked index symbol is appended once with a leading comma, giving ",^GSPC"
                // when the field is empty; the comma is optional in the load-time pattern so both
                // forms are removed when reloading.
                if (sp500Box.isChecked()) {
                    if (compStr.indexOf("^GSPC") == -1) {
                        compStr += ",^GSPC";
                    }
                }
                if (nasdaqBox.isChecked()) {
                    if (compStr.indexOf("^IXIC") == -1) {
                        compStr += ",^IXIC";
                    }
                }
                if (dowBox.isChecked()) {
                    if (compStr.indexOf("^DJI") == -1) {
                        compStr += ",^DJI";
                    }
                }
                // Volume is written first and without a comma, so "v,r14" starts with "v" while an
                // unchecked volume box gives a leading comma as in ",r14".
                String aStr = "";
                if (volumeBox.isChecked()) {
                    aStr = aStr + "v";
                }
                if(macdBox.isChecked()) {
                    aStr += ",m26-12-9";
                }
                if(mfiBox.isChecked()) {
                    aStr += ",f14";
                }
                if(rocBox.isChecked()) {
                    aStr += ",p12";
                }
                if(rsiBox.isChecked()) {
                    aStr += ",r14";
                }
                if(slowStochBox.isChecked()) {
                    aStr += ",ss";
                }
                if(fastStochBox.isChecked()) {
                    aStr += ",fs";
                }
                if(volumeMaBox.isChecked()) {
                    aStr += ",vm";
                }
                if(wrBox.isChecked()) {
                    aStr += ",w14";
                }
                // pStr
                String pStr = "";
                // Every overlay code is appended with a leading comma, so the saved segment reads
                // "p=,m5,…", matching the token split used when loading.
                if (ma5Box.isChecked()) {
                    pStr += ",m5";
                }
                if (ma10Box.isChecked()) {
                    pStr += ",m10";
                }
                if (ma20Box.isChecked()) {
                    pStr += ",m20";
                }
                if (ma50Box.isChecked()) {
                    pStr += ",m50";
                }
                if (ma100Box.isChecked()) {
                    pStr += ",m100";
                }
                if (ma200Box.isChecked()) {
                    pStr += ",m200";
                }
                if (ema5Box.isChecked()) {
                    pStr += ",e5";
                }
                if (ema10Box.isChecked()) {
                    pStr += ",e10";
                }
                if (ema20Box.isChecked()) {
                    pStr += ",e20";
                }
                if (ema50Box.isChecked()) {
                    pStr += ",e50";
                }
                if (ema100Box.isChecked()) {
                    pStr += ",e100";
                }
                if (ema200Box.isChecked()) {
                    pStr += ",e200";
                }
                if (bollingerBox.isChecked()) {
                    pStr += ",b";
                }
                if (parabolicBox.isChecked()) {
                    pStr += ",p";
                }
                if (splitsBox.isChecked()) {
                    pStr += ",s";
                }
                if (volumeOverlayBox.isChecked()) {
                    pStr += ",v";
                }

                // Segment order must stay t, q, l, c, a, p, because loading reads them by position
                // rather than by name. Example: "&t=1y&q=c&l=on&c=MSFT&a=v&p=,m50".
                String params = "&t=" + qtMap.get(dateSpinner.getSelectedItem().toString()) + "&q=" +
                        qcMap.get(typeSpinner.getSelectedItem().toString()) + "&l=" +
                        lMap.get(scaleSpinner.getSelectedItem().toString()) + "&c=" + compStr +
                        "&a=" + aStr + "&p=" + pStr;
                SharedPreferences settings = getSharedPreferences(
                        "MY_PORTFOLIO_TITLES", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CHART_SETTINGS", params);
                editor.putBoolean("landscape", landScapeBox.isChecked());
                // commit writes synchronously, so the saved settings are in place before ChartTab
                // starts.
                editor.commit();
                // ChartTab receives the new string as "urlParam" along with the fund, symbol,
                // range and symbol array passed into this activity, so it can redraw the same
                // chart.
                Intent intent = new Intent(hostContext, ChartTab.class);
                Bundle bundle = new Bundle();
                bundle.putString("urlParam", params);
                bundle.putString("fund", getIntent().getStringExtra("fund"));
                bundle.putString("symbol", getIntent().getStringExtra("symbol"));
                bundle.putString("range", getIntent().getStringExtra("range"));
                bundle.putStringArray("symbolsArr", getIntent().getStringArrayExtra("symbolsArr"));
                intent.putExtras(bundle);
                // CLEAR_TOP returns to an existing ChartTab in the task, clearing the activities
                // above it, rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        Button btCancel = findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancel saves nothing and returns RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        Button btReset = findViewById(R.id.btReset);
        btReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences(
                        "MY_PORTFOLIO_TITLES", 0);
                SharedPreferences.Editor editor = settings.edit();
                // Removing both keys makes the next bindViews take the no-settings branch, with
                // only volume checked and landscape unchecked.
                editor.remove("CHART_SETTINGS");
                editor.remove("landscape");
                editor.commit();
                // Unlike OK, no "urlParam" is passed, so ChartTab gets only the forwarded symbol
                // data.
                Intent intent = new Intent(hostContext, ChartTab.class);
                Bundle bundle = new Bundle();
                bundle.putString("fund", getIntent().getStringExtra("fund"));
                bundle.putString("symbol", getIntent().getStringExtra("symbol"));
                bundle.putString("range", getIntent().getStringExtra("range"));
                bundle.putStringArray("symbolsArr", getIntent().getStringArrayExtra("symbolsArr"));
                intent.putExtras(bundle);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
