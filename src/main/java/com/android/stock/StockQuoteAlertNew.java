package com.android.stock;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Price alert editor. Alerts live in MY_PORTFOLIO_TITLES: ALERT_ID holds the comma-separated alert
 * ids, and each id has ALERT_ID_<id> = "symbol,item,condition,value", e.g. "IBM,price,>=,150".
 * StockAlertsServiceNew.getTriggeredAlerts reads them: item "price" and "change" pick those
 * columns, any other item the percent change; condition is ">=" or "<="; a triggered alert writes
 * its text to ALERT_MSG_<id>, shown under the alert here. ALERT_SOUND and ALERT_PERIOD (minutes,
 * read by StockQuote.scheduleAlarm) are set here too.
 */
public class StockQuoteAlertNew extends AppCompatActivity {
	/**
	 * Stored item names, in spinner order, and their labels.
	 */
	public static final String[] ITEMS = {"price", "change", "change%"};
	public static final String[] ITEM_LABELS = {"Price", "Change", "Change %"};
	public static final String[] CONDITIONS = {">=", "<="};
	/**
	 * ALERT_PERIOD values in minutes, in spinner order. scheduleAlarm rounds other values up to
	 * one of these three platform intervals.
	 */
	public static final String[] PERIODS = {"15", "30", "60"};
	public static final String[] PERIOD_LABELS = {"15 minutes", "30 minutes", "1 hour"};

	private Context context = this;
	private EditText symbolInput;
	private EditText valueInput;
	private Spinner itemSpinner;
	private Spinner conditionSpinner;
	private Button saveButton;
	private ListView alertList;
	/**
	 * Alert ids in ALERT_ID order; row i of the list shows alertIds.get(i).
	 */
	private List<String> alertIds = new ArrayList<String>();
	/**
	 * The id whose alert is loaded into the inputs, or null when Add creates a new one.
	 */
	private String editingId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.stock_quote_alert_new);
		setTitle("Stock Price Alert");

		final SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);

		symbolInput = (EditText) findViewById(R.id.alertSymbolInput);
		valueInput = (EditText) findViewById(R.id.alertValueInput);

		ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEM_LABELS);
		itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		itemSpinner = (Spinner) findViewById(R.id.alertItemSpinner);
		itemSpinner.setAdapter(itemAdapter);

		ArrayAdapter<String> conditionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CONDITIONS);
		conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		conditionSpinner = (Spinner) findViewById(R.id.alertConditionSpinner);
		conditionSpinner.setAdapter(conditionAdapter);

		ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, PERIOD_LABELS);
		periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner periodSpinner = (Spinner) findViewById(R.id.alertPeriodSpinner);
		periodSpinner.setAdapter(periodAdapter);
		periodSpinner.setSelection(periodIndex(settings.getString("ALERT_PERIOD", "15")));
		periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner also reports its initial selection; only a real change is saved.
				if (PERIODS[pos].equals(settings.getString("ALERT_PERIOD", "15"))) {
					return;
				}
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("ALERT_PERIOD", PERIODS[pos]);
				editor.commit();
				// Re-arms the repeating check with the new interval (nothing when no alert is set).
				StockQuote.scheduleAlarm(context);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		CheckBox soundCheck = (CheckBox) findViewById(R.id.alertSoundCheck);
		soundCheck.setChecked(settings.getBoolean("ALERT_SOUND", true));
		soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("ALERT_SOUND", isChecked);
				editor.commit();
			}
		});

		saveButton = (Button) findViewById(R.id.alertSaveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				saveAlert();
			}
		});

		alertList = (ListView) findViewById(R.id.alertList);
		alertList.setEmptyView(findViewById(R.id.alertEmptyText));
		alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final String alertId = alertIds.get(position);
				new AlertDialog.Builder(context)
					.setTitle(describeAlert(settings.getString("ALERT_ID_" + alertId, "")))
					.setItems(new String[] {"Edit", "Delete"}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								startEditing(alertId);
							} else {
								deleteAlert(alertId);
							}
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.show();
			}
		});

		loadAlerts();
	}

	/**
	 * Maps a stored ALERT_PERIOD to its spinner position, the way scheduleAlarm rounds it: up to
	 * 15 minutes, up to 30, above that one hour.
	 */
	private static int periodIndex(String period) {
		long minutes = ThemeHelper.parseLongOrDefault(period, 15);
		if (minutes <= 15) {
			return 0;
		}
		if (minutes <= 30) {
			return 1;
		}
		return 2;
	}

	/**
	 * "symbol,item,condition,value" as a line such as "IBM price >= 150".
	 */
	private static String describeAlert(String stored) {
		String[] parts = stored.split(",");
		if (parts.length < 4) {
			return stored;
		}
		String label = parts[1];
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i].equalsIgnoreCase(parts[1])) {
				label = ITEM_LABELS[i];
			}
		}
		return parts[0] + " " + label + " " + parts[2] + " " + parts[3];
	}

	private List<String> readAlertIds() {
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		String ids = settings.getString("ALERT_ID", "");
		List<String> list = new ArrayList<String>();
		if ("".equals(ids)) {
			return list;
		}
		String[] idArray = ids.split(",");
		for (int i = 0; i < idArray.length; i++) {
			if (!"".equals(idArray[i].trim())) {
				list.add(idArray[i].trim());
			}
		}
		return list;
	}

	private void loadAlerts() {
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		alertIds = readAlertIds();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < alertIds.size(); i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("alert", describeAlert(settings.getString("ALERT_ID_" + alertIds.get(i), "")));
			// The last triggered message, written by the alert check.
			row.put("message", settings.getString("ALERT_MSG_" + alertIds.get(i), ""));
			rows.add(row);
		}
		alertList.setAdapter(new SimpleAdapter(this, rows, R.layout.stock_quote_alert_row,
			new String[] {"alert", "message"}, new int[] {R.id.text1, R.id.text2}));
	}

	private void startEditing(String alertId) {
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		String[] parts = settings.getString("ALERT_ID_" + alertId, "").split(",");
		if (parts.length < 4) {
			return;
		}
		editingId = alertId;
		symbolInput.setText(parts[0]);
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i].equalsIgnoreCase(parts[1])) {
				itemSpinner.setSelection(i);
			}
		}
		for (int i = 0; i < CONDITIONS.length; i++) {
			if (CONDITIONS[i].equals(parts[2])) {
				conditionSpinner.setSelection(i);
			}
		}
		valueInput.setText(parts[3]);
		saveButton.setText("Update");
	}

	private void saveAlert() {
		// Commas separate the stored fields, so none may stay in the inputs.
		String symbol = symbolInput.getText().toString().trim().toUpperCase().replace(",", "").replace(" ", "");
		String value = valueInput.getText().toString().trim().replace(",", "");
		if ("".equals(symbol)) {
			Toast.makeText(this, "Please enter a symbol.", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(value) || !QuoteUtils.isNumeric(value)) {
			Toast.makeText(this, "Please enter a number as the alert value.", Toast.LENGTH_SHORT).show();
			return;
		}
		String alert = symbol + "," + ITEMS[itemSpinner.getSelectedItemPosition()] + ","
			+ CONDITIONS[conditionSpinner.getSelectedItemPosition()] + "," + value;

		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		List<String> ids = readAlertIds();
		String alertId = editingId;
		if (alertId == null || !ids.contains(alertId)) {
			// New ids count up from the largest one in use.
			int maxId = 0;
			for (int i = 0; i < ids.size(); i++) {
				maxId = Math.max(maxId, ThemeHelper.parseIntOrDefault(ids.get(i), 0));
			}
			alertId = "" + (maxId + 1);
			ids.add(alertId);
			editor.putString("ALERT_ID", QuoteUtils.joinList(new ArrayList<String>(ids), ","));
		}
		editor.putString("ALERT_ID_" + alertId, alert);
		// A changed alert starts without the message of its earlier condition.
		editor.remove("ALERT_MSG_" + alertId);
		editor.commit();

		editingId = null;
		saveButton.setText("Add");
		symbolInput.setText("");
		valueInput.setText("");
		loadAlerts();
		StockQuote.scheduleAlarm(this);
	}

	private void deleteAlert(String alertId) {
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		List<String> ids = readAlertIds();
		ids.remove(alertId);
		editor.putString("ALERT_ID", QuoteUtils.joinList(new ArrayList<String>(ids), ","));
		editor.remove("ALERT_ID_" + alertId);
		editor.remove("ALERT_MSG_" + alertId);
		editor.commit();
		if (alertId.equals(editingId)) {
			editingId = null;
			saveButton.setText("Add");
		}
		loadAlerts();
		if (ids.size() == 0) {
			cancelAlarm();
		}
	}

	/**
	 * scheduleAlarm leaves the alarm alone once ALERT_ID is empty, so the last delete stops it
	 * here. Same intent and request code as scheduleAlarm, so the PendingIntent matches.
	 */
	private void cancelAlarm() {
		Intent intent = new Intent(this, StockAlertsReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		Toast.makeText(this, "Stock price alerts stopped", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
