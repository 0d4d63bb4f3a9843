/*
 * Keeps a user's list of stock symbols with above and below price alerts, all stored in the
 * "MY_PORTFOLIO_TITLES" preferences. onCreate reads the comma-separated symbol list, downloads
 * quotes through QuoteUtils on a worker thread, then on the UI thread wires the buttons, fills the
 * list through AlertRowAdapter and starts a repeating alarm for StockAlertsService. The symbols
 * and quotes fields are shared by row position between the adapter, its listeners and toggleAlert.
 * Delete, clear, add and reset rewrite preferences and then restart the activity, which rebuilds
 * the screen from storage.
 */
package com.android.stock;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as click listener for the Add and Reset buttons, and onClick tells them apart only by
 * their label text.
 */
public class StockPriceAlerts extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set on the worker thread only when a symbol list is saved, otherwise null; a row position
	 * doubles as the index here, the view id of that row's widgets and the index into quotes.
	 */
	private String[] symbols;

	/**
	 * Parsed quote rows, read as parallel to symbols; column 2 is shown as the row's current
	 * price.
	 */
	private List<String[]> quotes;

	private Button resetButton;

	private Button addButton;

	private EditText symbolInput;

	/**
	 * Built with request code 0 and the same service intent each time, so cancel in scheduleAlarm
	 * and cancelAlarm matches the alarm set earlier.
	 */
	private PendingIntent alertIntent;

	/**
	 * Refers to this activity, so the inner listeners can use it for dialogs and restarts.
	 */
	private Context context = this;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.stock_alerts);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle("Stock Price Alert");
		Intent intent = new Intent(this, StockAlertsService.class);
		alertIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		// An empty default means no symbols have been saved, and the screen then shows an empty
		// list with no alarm.
		final String symbolString = sharedPreferences.getString("ALERT_SYMBOLS", "");
		new Thread() {
			public void run() {
				// The quotes are downloaded off the UI thread, which then fills the screen.
				// StrictMode checks are lifted on this thread before the QuoteUtils calls below.
				StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(threadPolicy);
				if ((symbolString != null) && !"".equals(symbolString)) {
					// For example "AAPL,MSFT" gives symbols ["AAPL","MSFT"], so row 0 is AAPL; the
					// whole comma list is then sent to QuoteUtils in one request.
					symbols = symbolString.split(",");
					String csvData = QuoteUtils.buildQuoteData(symbolString, "l1p2", "US");
					if (csvData == null || "".equals(csvData)) {
						// With no quote data, the screen is left as it is. The buttons get no
						// listeners, the list gets no adapter, and no alarm is scheduled.
						return;
					}
					quotes = QuoteUtils.parseCsvQuotes(csvData, "US");
				}
				// Views are looked up and given listeners only here, after symbols and quotes are
				// assigned, because the adapter reads both fields.
				runOnUiThread(new Runnable() {
					public void run() {
						addButton = (Button) StockPriceAlerts.this.findViewById(R.id.addButton);
						addButton.setOnClickListener(StockPriceAlerts.this);
						resetButton = (Button) StockPriceAlerts.this.findViewById(R.id.reset);
						resetButton.setOnClickListener(StockPriceAlerts.this);
						symbolInput = (EditText) StockPriceAlerts.this.findViewById(R.id.symbol);
						ListView rowList = (ListView) findViewById(android.R.id.list);
						if (!"".equals(symbolString)) {
							rowList.setAdapter(new AlertRowAdapter(StockPriceAlerts.this));
							rowList.setItemsCanFocus(true);
						} else {
							rowList.setAdapter(null);
						}
						// scheduleAlarm reads symbols.length, so it is called only when the saved
						// list is non-empty and symbols has been set.
						if (!(symbolString == null) && !"".equals(symbolString)) scheduleAlarm();
					}
				});
			}
		}.start();
	}

	/**
	 * True only when both strings parse as doubles and the alert lies strictly on the chosen side
	 * of the quote; quote "10.5" with alert "12" is valid for above, while alert "10.5" is valid
	 * for neither side, and unparsable text is caught and gives false.
	 */
	private boolean isAlertPriceValid(boolean isAbove, String stockQuotePrice, String alertPrice) {
		boolean isAlertPriceValid = false;
		if ((stockQuotePrice != null) && !"".equals(stockQuotePrice) && (alertPrice != null) && !"".equals(alertPrice)) {
			try {
				double stockQuote = new Double(stockQuotePrice);
				double price = new Double(alertPrice);
				if (isAbove && price > stockQuote) isAlertPriceValid = true;
				if (!isAbove && price < stockQuote) isAlertPriceValid = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isAlertPriceValid;
	}

	/**
	 * Runs after a click has already flipped the box, so isChecked is the new state; switching on
	 * with a bad price shows a dialog and unchecks it, switching off only removes the stored flag
	 * and leaves the alarm running.
	 */
	private void toggleAlert(boolean isAbove, CheckBox checkBox, String stockQuote, String alertPrice) {
		String alertInstructionsText = "The alert price should be above the current stock price: " + stockQuote;
		if (!isAbove) alertInstructionsText = "The alert price should be below the current stock price: " + stockQuote;
		String aboveBelowText = "BELOW";
		if (isAbove) aboveBelowText = "ABOVE";
		if (checkBox.isChecked()) {
			if (!isAlertPriceValid(isAbove, stockQuote, alertPrice)) {
				new AlertDialog.Builder(context).setMessage(alertInstructionsText).setTitle("Alert").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface v, int buttonId) {
						v.cancel();
					}
				}).show();
				checkBox.setChecked(false);
				return;
			}
			checkBox.setText("Started");
			SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The box id was set to its row position in getView, so it picks this row's symbol;
			// the key is for example ALERT_SYMBOLS_CHECKBOX_ABOVE_AAPL.
			editor.putString("ALERT_SYMBOLS_CHECKBOX_" + aboveBelowText + "_" + symbols[checkBox.getId()], "YES");
			editor.commit();
			// Cancelling first inside scheduleAlarm means re-enabling restarts the schedule with
			// an immediate first run instead of adding a second alarm.
			scheduleAlarm();
		} else {
			SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("ALERT_SYMBOLS_CHECKBOX_" + aboveBelowText + "_" + symbols[checkBox.getId()]);
			editor.commit();
			checkBox.setText("Stopped");
		}
	}

	private void scheduleAlarm() {
		if (symbols.length == 0) return;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(alertIntent);
		// ELAPSED_REALTIME does not wake a sleeping device; the first run is due now, then every
		// 900000 ms, which is 15 minutes.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 15 * 60 * 1000, alertIntent);
	}

	/**
	 * Used only by Reset; the toast tells the user alerts were stopped.
	 */
	private void cancelAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(alertIntent);
		Toast.makeText(this, R.string.stopStockQuoteAlert, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds one row per symbol and keeps each row's holder in rowHolders by position, so click
	 * and text listeners can find a row's other widgets from a view id.
	 */
	private class AlertRowAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * Holds only the most recently built row; listeners look rows up in rowHolders instead,
		 * since this field moves on with every getView call.
		 */
		private AlertRowHolder currentHolder;

		private List<AlertRowHolder> rowHolders = new ArrayList<AlertRowHolder>();

		public AlertRowAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (symbols.length);
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ignores convertView and inflates a fresh row each time, so every call attaches new
		 * listeners and replaces the stored holder for that position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			currentHolder = new AlertRowHolder();
			convertView = inflater.inflate(R.layout.alerts_row, null);
			currentHolder.layout = (LinearLayout) convertView.findViewById(R.id.alertsLayout);
			currentHolder.nameText = (TextView) convertView.findViewById(R.id.text1);
			currentHolder.priceText = (TextView) convertView.findViewById(R.id.text2);
			currentHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
			currentHolder.clearButton = (Button) convertView.findViewById(R.id.clear);
			currentHolder.aboveCheck = (CheckBox) convertView.findViewById(R.id.cbAbove);
			currentHolder.belowCheck = (CheckBox) convertView.findViewById(R.id.cbBelow);
			currentHolder.aboveInput = (EditText) convertView.findViewById(R.id.etAbove);
			currentHolder.belowInput = (EditText) convertView.findViewById(R.id.etBelow);
			currentHolder.messageText = (TextView) convertView.findViewById(R.id.alertMsg);
			convertView.setTag(currentHolder);
			SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			// Five per-symbol keys hold the above price, above flag, below price, below flag and a
			// message, all defaulting to empty.
			String aboveInputText = sharedPreferences.getString("ALERT_SYMBOLS_ABOVE_" + symbols[position], "");
			String aboveCheckText = sharedPreferences.getString("ALERT_SYMBOLS_CHECKBOX_ABOVE_" + symbols[position], "");
			String belowInputText = sharedPreferences.getString("ALERT_SYMBOLS_BELOW_" + symbols[position], "");
			String belowCheckText = sharedPreferences.getString("ALERT_SYMBOLS_CHECKBOX_BELOW_" + symbols[position], "");
			String messageText = sharedPreferences.getString("ALERT_SYMBOLS_MSG_" + symbols[position], "");
			currentHolder.layout.setFocusable(true);
			currentHolder.layout.setId(position);
			currentHolder.nameText.setText(symbols[position]);
			// Relies on quotes having at least as many rows as symbols, in the same order.
			currentHolder.priceText.setText(quotes.get(position)[2]);
			currentHolder.deleteButton.setId(position);
			currentHolder.deleteButton.setClickable(true);
			currentHolder.clearButton.setId(position);
			currentHolder.aboveInput.setFocusable(true);
			currentHolder.aboveInput.setId(position);
			currentHolder.aboveInput.setText(aboveInputText);
			currentHolder.belowInput.setFocusable(true);
			currentHolder.belowInput.setId(position);
			currentHolder.belowInput.setText(belowInputText);
			currentHolder.aboveCheck.setId(position);
			currentHolder.belowCheck.setId(position);
			// A box shows as started only when its flag is "YES" and a price is also stored; a
			// flag without a price shows as stopped.
			if ("YES".equalsIgnoreCase(aboveCheckText) && !"".equals(aboveInputText)) {
				currentHolder.aboveCheck.setChecked(true);
				currentHolder.aboveCheck.setText("Started");
			} else {
				currentHolder.aboveCheck.setChecked(false);
				currentHolder.aboveCheck.setText("Stopped");
			}
			if ("YES".equalsIgnoreCase(belowCheckText) && !"".equals(belowInputText)) {
				currentHolder.belowCheck.setChecked(true);
				currentHolder.belowCheck.setText("Started");
			} else {
				currentHolder.belowCheck.setChecked(false);
				currentHolder.belowCheck.setText("Stopped");
			}
			currentHolder.messageText.setText(messageText);
			while (rowHolders.size() <= position) rowHolders.add(null);
			rowHolders.set(position, currentHolder);
			currentHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removes the entry at the button's position from a copy; with symbols [A,B,C]
					// and id 1 this saves "A,C" and drops B's five keys, while the symbols array
					// still holds B for the key names.
					ArrayList<String> symbolList = QuoteUtils.toArrayList(symbols);
					symbolList.remove(v.getId());
					String updatedSymbols = QuoteUtils.joinList(symbolList, ",");
					SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("ALERT_SYMBOLS", updatedSymbols);
					editor.remove("ALERT_SYMBOLS_CHECKBOX_ABOVE_" + symbols[v.getId()]);
					editor.remove("ALERT_SYMBOLS_ABOVE_" + symbols[v.getId()]);
					editor.remove("ALERT_SYMBOLS_CHECKBOX_BELOW_" + symbols[v.getId()]);
					editor.remove("ALERT_SYMBOLS_BELOW_" + symbols[v.getId()]);
					editor.remove("ALERT_SYMBOLS_MSG_" + symbols[v.getId()]);
					editor.commit();
					QuoteUtils.restartActivity(context);
				}
			});
			// Clears only the row's stored message, leaving prices and flags in place.
			currentHolder.clearButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.remove("ALERT_SYMBOLS_MSG_" + symbols[v.getId()]);
					editor.commit();
					QuoteUtils.restartActivity(context);
				}
			});
			// Watchers are added after the restored text is set, so filling the fields from
			// preferences does not clear the started flags.
			currentHolder.aboveInput.addTextChangedListener(new PriceTextWatcher(true, position));
			currentHolder.belowInput.addTextChangedListener(new PriceTextWatcher(false, position));
			currentHolder.aboveCheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					AlertRowHolder alertRowHolder = rowHolders.get(v.getId());
					// Reads the quote shown in the row and the typed price from the holder stored
					// for the clicked box's position.
					toggleAlert(true, checkBox, alertRowHolder.priceText.getText().toString(), alertRowHolder.aboveInput.getText().toString());
					InputMethodManager inputManager = (InputMethodManager) getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(alertRowHolder.aboveInput.getApplicationWindowToken(), 0);
				}
			});
			currentHolder.belowCheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					AlertRowHolder alertRowHolder = rowHolders.get(v.getId());
					toggleAlert(false, checkBox, alertRowHolder.priceText.getText().toString(), alertRowHolder.belowInput.getText().toString());
					InputMethodManager inputManager = (InputMethodManager) getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(alertRowHolder.belowInput.getApplicationWindowToken(), 0);
				}
			});
			return convertView;
		}

		class AlertRowHolder {
			LinearLayout layout;

			TextView nameText;

			TextView priceText;

			Button deleteButton;

			Button clearButton;

			EditText aboveInput;

			EditText belowInput;

			CheckBox aboveCheck;

			CheckBox belowCheck;

			TextView messageText;
		}

		/**
		 * On each edit of a price field, stores the new text and drops that side's started flag,
		 * so a changed price must be switched on again before it counts.
		 */
		class PriceTextWatcher implements TextWatcher {
			private int position;

			private boolean isAbove;

			public PriceTextWatcher(boolean isAbove, int position) {
				this.position = position;
				this.isAbove = isAbove;
			}

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AlertRowHolder rowHolder = rowHolders.get(position);
				SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (isAbove) {
					// Remove and put on the same key in one editor leave the key holding the new
					// text, while the flag key stays removed.
					editor.remove("ALERT_SYMBOLS_ABOVE_" + symbols[position]);
					editor.remove("ALERT_SYMBOLS_CHECKBOX_ABOVE_" + symbols[position]);
					// setChecked does not fire the box's click listener, so toggleAlert is not
					// called here.
					rowHolder.aboveCheck.setChecked(false);
					editor.putString("ALERT_SYMBOLS_ABOVE_" + symbols[position], s.toString());
				} else {
					editor.remove("ALERT_SYMBOLS_BELOW_" + symbols[position]);
					editor.remove("ALERT_SYMBOLS_CHECKBOX_BELOW_" + symbols[position]);
					rowHolder.belowCheck.setChecked(false);
					editor.putString("ALERT_SYMBOLS_BELOW_" + symbols[position], s.toString());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Reset removes the per-symbol alert keys but keeps ALERT_SYMBOLS itself, so the symbols come
	 * back with blank alerts after the restart.
	 */
	public void onClick(View v) {
		Button button = (Button) v;
		if ("Reset".equalsIgnoreCase(button.getText().toString())) {
			SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// symbols is null when no list was saved, and the loop then does nothing.
			for (int i = 0; symbols != null && i < symbols.length; i++) {
				editor.remove("ALERT_SYMBOLS_CHECKBOX_ABOVE_" + symbols[i]);
				editor.remove("ALERT_SYMBOLS_ABOVE_" + symbols[i]);
				editor.remove("ALERT_SYMBOLS_CHECKBOX_BELOW_" + symbols[i]);
				editor.remove("ALERT_SYMBOLS_BELOW_" + symbols[i]);
				editor.remove("ALERT_SYMBOLS_MSG_" + symbols[i]);
			}
			editor.commit();
			cancelAlarm();
			QuoteUtils.restartActivity(context);
			return;
		}
		// Add with an empty symbol field returns without a message.
		if ("".equals(symbolInput.getText().toString())) return;
		// Trimmed and upper-cased, so " aapl " is stored as "AAPL".
		String newSymbol = symbolInput.getText().toString().trim().toUpperCase();
		if ("Add".equalsIgnoreCase(button.getText().toString())) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(symbolInput.getApplicationWindowToken(), 0);
			SharedPreferences sharedPreferences = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String symbolString = sharedPreferences.getString("ALERT_SYMBOLS", "");
			if (!("".equals(symbolString))) {
				// The duplicate check uses the list in preferences, not the symbols field, so it
				// also holds when the screen was filled before the last save.
				String[] symbols = symbolString.split(",");
				List<String> symbolList = new ArrayList<String>(Arrays.asList(symbols));
				if (symbolList.contains(newSymbol)) {
					new AlertDialog.Builder(context).setMessage("This stock is already in your alert list!").setTitle("Alert").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface v, int buttonId) {
							v.cancel();
						}
					}).show();
					return;
				}
			}
			// With no saved list the symbol becomes the whole value, "AAPL"; otherwise it is
			// appended, giving "AAPL,MSFT".
			editor.putString("ALERT_SYMBOLS", ("".equals(symbolString) ? newSymbol : symbolString + "," + newSymbol));
			editor.commit();
			// The restart reruns onCreate, which rereads the list and downloads quotes for the new
			// symbol.
			QuoteUtils.restartActivity(context);
		}
	}

	/**
	 * The up button in the action bar goes back like the system back key; other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
