/*
 * Reads a period's high, low and close from three fields, rejects a low above the high, derives
 * the pivot and its six levels, and shows them as label and value rows in a list under a header
 * that appears with the first result. When the "value" extra is present, onCreate fills the fields
 * and clicks the calculate button itself, so the results show without any input. Reset restarts
 * the activity, and the Info menu item explains the calculation.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

/**
 * Computes the classic (floor) pivot point and its three resistance and support levels from a
 * period's high, low and close.
 */
public class PivotPointCalculator extends AppCompatActivity {
	/**
	 * Row labels in display order, highest level first.
	 */
	public static final String[] LEVELS = {"R3", "R2", "R1", "Pivot Point", "S1", "S2", "S3"};
	Context context = this;
	EditText dayHighInput;
	EditText dayLowInput;
	EditText closeInput;

	/**
	 * Runs on each Calculate click, including the automatic click from onCreate, and rebuilds the
	 * whole list each time.
	 */
	private void calculateLevels() {
		// Each field is trimmed before parsing.
		double high = QuoteUtils.parseDoubleOrZero(dayHighInput.getText().toString().trim());
		double low = QuoteUtils.parseDoubleOrZero(dayLowInput.getText().toString().trim());
		double close = QuoteUtils.parseDoubleOrZero(closeInput.getText().toString().trim());

		// Equal high and low are accepted; every level then equals the pivot.
		if (low > high) {
			new AlertDialog.Builder(context)
					.setTitle("Alert")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("Day's high value should be bigger than day's low value.")
					.setPositiveButton(getResources().getString(R.string.ok), null)
					.show();
			return;
		}

		// Example: high 110, low 100, close 105 give P = 105, R1 = 110, S1 = 100, R2 = 115,
		// S2 = 95, R3 = 120, S3 = 90.
		double pivot = (high + low + close) / 3;
		// R1 and S1 mirror the opposite extreme through the pivot.
		double r1 = 2 * pivot - low;
		double s1 = 2 * pivot - high;
		// R2 and S2 sit one full range (high − low) above and below the pivot.
		double r2 = pivot + (high - low);
		double s2 = pivot - (high - low);
		// R3 and S3 work out to R1 plus one range and S1 minus one range, e.g. 110 + 10 = 120 in
		// the example above.
		double r3 = high + 2 * (pivot - low);
		double s3 = low - 2 * (high - pivot);
		// The order must match LEVELS so that index i pairs each label with its number.
		double[] values = {r3, r2, r1, pivot, s1, s2, s3};

		List<Map<String, String>> levels = new ArrayList<>();
		for (int i = 0; i < LEVELS.length; i++) {
			Map<String, String> columns = new HashMap<>();
			columns.put("text", LEVELS[i]);
			// Four decimal places keep pip-sized differences visible for forex prices.
			columns.put("value", ThemeHelper.formatDecimalPlaces(values[i], 4));
			levels.add(columns);
		}

		TextView header = findViewById(R.id.pivotHeader);
		header.setVisibility(View.VISIBLE);

		ListView listView = findViewById(R.id.pivotList);
		// The keys "text" and "value" map to the label and number views of each row_two_text row.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, levels, R.layout.row_two_text,
				new String[] {"text", "value"}, new int[] {R.id.text1, R.id.text2});
		listView.setAdapter(simpleAdapter);
		// The list sits in a ScrollView, so it is sized to show every row.
		FibonacciCalculator.fitListViewToContent(listView);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ThemeHelper.applyWindowTheme(this, true);

		setContentView(R.layout.pivot_point_calculator);

		setTitle("Pivot Point Calculator");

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
				calculateLevels();
			}
		});

		// These fields must be assigned before the performClick below, since calculateLevels reads
		// them.
		dayHighInput = findViewById(R.id.dayHigh);
		dayLowInput = findViewById(R.id.dayLow);
		closeInput = findViewById(R.id.prevClose);

		Intent intent = getIntent();
		String symbol = intent.getStringExtra("symbol");

		String value = intent.getStringExtra("value");

		// The "value" extra is "low,high,prevClose" in that order. A value with fewer parts throws
		// before the fields are set, so no calculation runs.
		if (value != null && !"".equalsIgnoreCase(value)) {
			try {
				String[] values = value.split(",");
				String lowString = values[0].trim();
				String highString = values[1].trim();
				String closeString = values[2].trim();
				dayHighInput.setText(highString);
				dayLowInput.setText(lowString);
				closeInput.setText(closeString);

				// The results appear at once, so the soft keyboard stays hidden.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// Goes through the same listener as a tap, which hides the keyboard and calls
				// calculateLevels.
				calculateButton.performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This replaces the generic title set above when a symbol is passed.
		if (symbol != null) {
			setTitle("Pivot Point" + " - " + symbol);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the case that onOptionsItemSelected handles to show the info dialog.
		menu.add(0, 0, 0, "Info").setIcon(android.R.drawable.ic_menu_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0: {
				new AlertDialog.Builder(context)
						.setTitle("Pivot Point Calculation")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(getResources().getString(R.string.pivot_point_info))
						.setPositiveButton(getResources().getString(R.string.ok), null)
						.show();
				return true;
			}

			// The up arrow enabled in onCreate arrives as this id and acts like Back.
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
