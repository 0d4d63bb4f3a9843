/*
 * Computes Fibonacci retracement and extension prices from a high and a low entered by the user or
 * passed in the intent as low,high. calculateLevels reads both fields, rejects a low above the
 * high, and for each of four label tables turns every label into a fraction of the range and fills
 * a list with the label and a four-decimal price. Up-trend retracements subtract from the high and
 * extensions add to it; down-trend retracements add to the low and extensions subtract from it.
 * Each list is resized to show every row, and Reset restarts the activity.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FibonacciCalculator extends AppCompatActivity {
	/**
	 * Labels double as inputs: stripping %, (a) and (b) leaves the percentage, and array order is
	 * display order.
	 */
	public static final String[] RETRACE_UP_LEVELS = {"0% (b)", "23.6%", "38.2%",
			"50%", "61.8%", "76.4%", "100% (a)", "138.2%"};
	public static final String[] EXTEND_UP_LEVELS = {"261.8%", "200%", "161.8%",
			"138.2%", "100%", "61.8%", "50%", "38.2%", "23.6%"};
	public static final String[] RETRACE_DOWN_LEVELS = {"138.2%", "100% (b)",
			"76.4%", "61.8%", "50%", "38.2%", "23.6%", "0% (a)"};
	public static final String[] EXTEND_DOWN_LEVELS = {"23.6%", "38.2%", "50%",
			"61.8%", "100%", "138.2%", "161.8%", "200%", "261.8%"};
	Context context = this;
	EditText dayHighInput;
	EditText dayLowInput;

	/**
	 * Called by the calculate button's listener, and by onCreate through performClick when the
	 * intent carries values.
	 */
	static void performCalculation(FibonacciCalculator calc) {
		calc.calculateLevels();
	}

	private void addHeaderTitle(ListView listView, String title) {
		// Adds a header only to a list that has none, so repeated calculations do not stack
		// headers; the padding is in raw pixels.
		if (listView != null && listView.getHeaderViewsCount() > 0) {
			return;
		}

		TextView textView = new TextView(this);
		textView.setText(title);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		float scale = getResources().getDisplayMetrics().density;

		textView.setPadding(10, 10, 10, 10);

		listView.addHeaderView(textView);
	}

	private void calculateLevels() {
		ListView listView = null;
		TextView textView1 = findViewById(R.id.uptrend);
		TextView textView2 = findViewById(R.id.downtrend);

		textView1.setVisibility(View.VISIBLE);
		textView2.setVisibility(View.VISIBLE);

		double dayHigh = QuoteUtils.parseDoubleOrZero(dayHighInput.getText().toString());
		double dayLow = QuoteUtils.parseDoubleOrZero(dayLowInput.getText().toString());

		// An equal high and low passes this check, giving a zero range, so every level shows the
		// same price.
		if (dayLow > dayHigh) {
			QuoteUtils.createDialog(context,
					null,
					"Alert",
					android.R.drawable.ic_dialog_alert,
					"Day's high value should be bigger than day's low value.",
					getResources().getString(R.string.ok),
					null, null, null).show();
			return;
		}

		List<Map<String, String>> uptrendRetracementLevels = new ArrayList<>();

		for (int i = 0; i < RETRACE_UP_LEVELS.length; i++) {
			Map<String, String> columns = new HashMap<>();

			String level = RETRACE_UP_LEVELS[i];

			level = level.replace("%", "");
			level = level.replace("(a)", "");
			level = level.replace("(b)", "");

			// Example: 61.8% becomes 61.8, then 0.618.
			double levelDouble = QuoteUtils.parseDoubleOrZero(level) / 100;
			double retracePrice = (dayHigh - dayLow) * levelDouble;

			// Example: high 110 and low 100 give a range of 10, so the 61.8% level is 110 - 6.18 =
			// 103.8200.
			retracePrice = dayHigh - retracePrice;

			columns.put("text", RETRACE_UP_LEVELS[i]);
			columns.put("value", String.format("%.4f", retracePrice));

			uptrendRetracementLevels.add(columns);
		}

		listView = findViewById(R.id.uptrendRetracementList);

		addHeaderTitle(listView, "Retracements");

		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, uptrendRetracementLevels, R.layout.row_two_text,
				new String[] {"text", "value"}, new int[] {R.id.text1, R.id.text2});

		listView.setAdapter(simpleAdapter);

		// Resizing each list after setting its adapter lets all rows show at once.
		fitListViewToContent(listView);

		List<Map<String, String>> uptrendExtensionLevels = new ArrayList<>();

		for (int i = 0; i < EXTEND_UP_LEVELS.length; i++) {
			Map<String, String> columns = new HashMap<>();

			String level = EXTEND_UP_LEVELS[i];

			level = level.replace("%", "");
			level = level.replace("(a)", "");
			level = level.replace("(b)", "");

			double levelDouble = QuoteUtils.parseDoubleOrZero(level) / 100;
			double extendPrice = (dayHigh - dayLow) * levelDouble;
			// Example: with range 10 and high 110, the 161.8% extension is 110 + 16.18 = 126.1800.
			extendPrice = dayHigh + extendPrice;

			columns.put("text", EXTEND_UP_LEVELS[i]);
			columns.put("value", String.format("%.4f", extendPrice));
			uptrendExtensionLevels.add(columns);
		}

		listView = findViewById(R.id.uptrendExtensionList);

		addHeaderTitle(listView, "Extensions");

		simpleAdapter = new SimpleAdapter(this, uptrendExtensionLevels,
				R.layout.row_two_text, new String[] {"text", "value"}, new int[] {R.id.text1,
				R.id.text2});

		listView.setAdapter(simpleAdapter);
		fitListViewToContent(listView);

		List<Map<String, String>> downtrendRetracementLevels = new ArrayList<>();

		for (int i = 0; i < RETRACE_DOWN_LEVELS.length; i++) {
			Map<String, String> columns = new HashMap<>();

			String level = RETRACE_DOWN_LEVELS[i];

			level = level.replace("%", "");
			level = level.replace("(a)", "");
			level = level.replace("(b)", "");

			double levelDouble = QuoteUtils.parseDoubleOrZero(level) / 100;
			double retracePrice = (dayHigh - dayLow) * levelDouble;
			// Example: with range 10 and low 100, the 38.2% level is 100 + 3.82 = 103.8200.
			retracePrice = dayLow + retracePrice;
			columns.put("text", RETRACE_DOWN_LEVELS[i]);
			columns.put("value", String.format("%.4f", retracePrice));

			downtrendRetracementLevels.add(columns);
		}

		listView = findViewById(R.id.downtrendRetracementList);

		addHeaderTitle(listView, "Retracements");

		simpleAdapter = new SimpleAdapter(this,
				downtrendRetracementLevels,
				R.layout.row_two_text,
				new String[] {"text", "value"},
				new int[] {R.id.text1, R.id.text2});

		listView.setAdapter(simpleAdapter);

		fitListViewToContent(listView);

		List<Map<String, String>> downtrendExtensionLevels = new ArrayList<>();

		for (int i = 0; i < EXTEND_DOWN_LEVELS.length; i++) {
			Map<String, String> columns = new HashMap<>();

			String level = EXTEND_DOWN_LEVELS[i];

			level = level.replace("%", "");
			level = level.replace("(a)", "");
			level = level.replace("(b)", "");

			double levelDouble = QuoteUtils.parseDoubleOrZero(level) / 100;
			double extendPrice = (dayHigh - dayLow) * levelDouble;
			// Example: with range 10 and low 100, the 261.8% extension is 100 - 26.18 = 73.8200.
			extendPrice = dayLow - extendPrice;
			columns.put("text", EXTEND_DOWN_LEVELS[i]);
			columns.put("value", String.format("%.4f", extendPrice));
			downtrendExtensionLevels.add(columns);
		}

		listView = findViewById(R.id.downtrendExtensionList);

		addHeaderTitle(listView, "Extensions");

		simpleAdapter = new SimpleAdapter(this,
				downtrendExtensionLevels,
				R.layout.row_two_text,
				new String[] {"text", "value"},
				new int[] {R.id.text1, R.id.text2});

		listView.setAdapter(simpleAdapter);
		fitListViewToContent(listView);
	}

	/**
	 * Sets the list view's height to the sum of its rows so it shows all rows without scrolling.
	 */
	public static boolean fitListViewToContent(ListView listView) {
		// Returns false and changes nothing when no adapter is set. When the list has header
		// views, its adapter wraps them, so headers are measured and counted too. Each row is
		// measured with an unspecified size of zero, and one divider height is added per counted
		// row; example: nine 48-pixel rows with 1-pixel dividers give 432 + 9 = 441.
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View item = listAdapter.getView(i, null, listView);
				item.measure(0, 0);
				totalHeight += item.getMeasuredHeight();
			}
			int totalDividersHeight = listView.getDividerHeight() * count;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();

			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ThemeHelper.applyWindowTheme(this, true);

		setContentView(R.layout.fibonacci_calculator);

		setTitle("Fibonacci Calculator");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Button calculateButton = findViewById(R.id.calc);
		Button resetButton = findViewById(R.id.reset);

		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuoteUtils.restartActivity(context);
			}
		});

		calculateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				performCalculation(FibonacciCalculator.this);
			}
		});

		dayHighInput = findViewById(R.id.dayHigh);
		dayLowInput = findViewById(R.id.dayLow);

		Intent intent = getIntent();
		String symbol = intent.getStringExtra("symbol");

		String value = intent.getStringExtra("value");

		// The value extra is read as low,high; a value without a comma throws when reading the
		// second part and is caught below, leaving the fields as set so far.
		if (value != null && !"".equalsIgnoreCase(value)) {
			String values[] = null;
			String lowString = null;
			String highString = null;

			try {
				values = value.split(",");
				lowString = values[0];
				highString = values[1];
				dayHighInput.setText(highString);
				dayLowInput.setText(lowString);

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// Runs the calculation straight away with the keyboard kept hidden.
				calculateButton.performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A symbol extra replaces the default title set above.
		if (symbol != null) {
			setTitle("Fibonacci" + " - " + symbol);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 0 shows the info dialog, and the home button acts as back.
		switch (item.getItemId()) {
			case 0: {
				QuoteUtils.createDialog(context, null, "Pivot Point Calculation",
						android.R.drawable.ic_dialog_alert,
						getResources().getString(R.string.pivot_point_info),
						getResources().getString(R.string.ok), null, null, null).show();
				return true;
			}

			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
