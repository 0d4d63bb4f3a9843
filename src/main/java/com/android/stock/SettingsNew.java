/*
 * Shows settings as an eleven-row list in which each row displays a stored preference and changes
 * it when tapped. SettingsAdapter rereads "MY_PORTFOLIO_TITLES" in every getView call and picks
 * one of two row layouts by position. The item-click listener uses the same position split. Rows
 * 0–2 start other activities for a result. Rows 3–7 open pickers that commit a value and restart
 * this screen with CLEAR_TOP so the rows redraw. Rows 8–10 flip the row's switch and commit its
 * new state. onActivityResult restarts the screen after a successful sub-activity, and Back or the
 * home arrow launches StockQuote in a fresh task.
 */
package com.android.stock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.stock.dropbox.DropboxMainActivity;

import java.util.List;

public class SettingsNew extends AppCompatActivity {
	private Context context = this;
	/**
	 * The index of each name is the THEME_INT value: the theme dialog stores the picked index, and
	 * getView reads it back into this array.
	 */
	private String[] themeNames = {"Black", "White"};
	/**
	 * The index of each name is the ACTIONBAR_ID value stored by the toolbar dialog and shown by
	 * getView.
	 */
	private String[] actionBarColorNames = { "Black", "Blue", "Green",
			"Dark Blue", "Red", "Orange", "Android Default" };
	private String[] refreshLabels = { "No auto refresh", "Every 10 seconds",
			"Every 20 seconds", "Every 30 seconds", "Every 45 seconds",
			"Every 60 seconds", "Every 2 minutes", "Every 5 minutes",
			"Every 10 minutes" };
	/**
	 * Paired by index with refreshLabels; each entry is the value for the label at the same
	 * position.
	 */
	private String[] refreshValues = { "10000", "10", "20", "30", "45", "60",
			"120", "300", "600" }; // number of seconds of each refresh
	private String[] dateFormats = { "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd",
			"MM-dd-yyyy", "dd-MM-yyyy", "yyyy-MM-dd" };
	private String[] chartTypes = {"Mountain", "Line"};
	/**
	 * The picker index that the theme dialog stores as "Dark"; any other index is stored as
	 * "Light".
	 */
	private final int theme1 = 0;
	/**
	 * Assigned anew by buildTextSizeLayout each time the text-size dialog is built, and read by
	 * that dialog's OK listener.
	 */
	private EditText textSizeInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initListView();
	}
	/**
	 * Back launches StockQuote with NEW_TASK and CLEAR_TASK, which clears the current task and
	 * makes StockQuote its new root. The method returns false for every key, so no key is reported
	 * as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(SettingsNew.this, StockQuote.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		return false;
	}
	private void initListView() {
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		setTitle("Settings");
		ListView myList = (ListView) findViewById(R.id.listview);
		// The list is null and the resource is -1, because rows come from the overridden getCount
		// and getView and not from the base adapter's data.
		SettingsAdapter adapter = new SettingsAdapter(this, -1, null);
		myList.setAdapter(adapter);
		final SharedPreferences prefs = getSharedPreferences(
				"MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				final String title = ((TextView) view.findViewById(R.id.text1))
						.getText().toString();
				// One editor per click, captured by the dialog listeners below; each picker
				// commits it in its own callback.
				final SharedPreferences.Editor editor = prefs.edit();

				// Positions below 8 are the two-text rows and 8 and above are the switch rows, the
				// same split the adapter uses when choosing a layout.
				if (position < 8) {
					if (position == 0) { // PIN
						final Intent intent = new Intent(
								context, PinSetup.class);
						// PIN, Dropbox and Google Drive all use request code 0, which
						// onActivityResult treats as "refresh this screen".
						SettingsNew.this.startActivityForResult(intent, 0);
					}
					if (position == 1) { // Dropbox
						final Intent intent = new Intent(
								context,
								DropboxMainActivity.class);
						SettingsNew.this.startActivityForResult(intent, 0);
					}
					if (position == 2) { // Google Drive
						final Intent intent = new Intent(
								context,
								GoogleDriveJava.class);
						SettingsNew.this.startActivityForResult(intent, 0);
					}
					if (position == 3) { // Theme color
						AlertDialog.Builder alert = new AlertDialog.Builder(
								context).setTitle("Background color").setItems(
										themeNames, 
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// THEME_INT stores which directly, so the stored int
												// always matches the themeNames index that getView
												// reads back.
												if(which == theme1) { // Dark theme
													editor.putString("THEME", "Dark"); // Dark theme
												}
												else {
													editor.putString("THEME", "Light"); // Light theme
												}
												editor.putInt("THEME_INT", which);
												editor.commit();
												// Restarting SettingsNew with CLEAR_TOP rebuilds the
												// screen, so the new theme is applied and the row
												// shows the new value.
												Intent i = new Intent(context, SettingsNew.class);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												dialog.dismiss();	
											}
										});
						alert.show();
					}
					if (position == 4) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								context).setTitle("Toolbar color").setItems(
										actionBarColorNames,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The picked index is stored directly and later
												// indexes actionBarColorNames in getView.
												editor.putInt("ACTIONBAR_ID", which);
												editor.commit();
												Intent i = new Intent(context, SettingsNew.class);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												dialog.dismiss();	
											}
										});
						alert.show();
					}
					if (position == 5) { // date format
						AlertDialog.Builder alert = new AlertDialog.Builder(
								context).setTitle("Date Format").setItems(
										dateFormats,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The format string itself is stored; getView finds
												// its row text again by prefix match against
												// dateFormats.
												editor.putString("DATE_FORMAT", dateFormats[which]);
												editor.commit();
												Intent i = new Intent(context, SettingsNew.class);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												dialog.dismiss();	
											}
										});
						alert.show();
					}
					if (position == 6) { // Text size
						final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The value is stored as typed, with no range check, so empty text
								// or any number the numeric field accepts is saved.
								final SharedPreferences.Editor edit = prefs
										.edit();
								String text1 = textSizeInput.getText()
										.toString();
								edit.putString("TEXT_SIZE1", text1);
								edit.commit();
								Intent i = new Intent(context,
										SettingsNew.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						};
						// buildTextSizeLayout runs here, before show, so textSizeInput refers to
						// this dialog's field by the time OK can be pressed.
						QuoteUtils.createDialog(
								context, buildTextSizeLayout(),
								"Homepage Text Size (%)",
								android.R.drawable.ic_dialog_info, null,
								SettingsNew.this.getResources().getString(R.string.ok),
								okListener, SettingsNew.this.getResources().getString(R.string.cancel),
								null).show();
					}
					if (position == 7) { // chart type
						AlertDialog.Builder alert = new AlertDialog.Builder(
								context).setTitle("Chart Type").setItems(
										chartTypes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Index 0 is stored as "Mountain" and any other
												// index as "Line"; getView shows the stored string
												// as it is.
												editor.putString("CHART_TYPE", which == 0 ? "Mountain": "Line");
												editor.commit();
												Intent i = new Intent(context, SettingsNew.class);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												dialog.dismiss();	
											}
										});
						alert.show();
					}


				} else {
					// A row without a switch view is ignored, so a layout mismatch cannot cause a
					// write.
					final Switch toggle = (Switch) view.findViewById(R.id.toggle_status);
					if(toggle == null) {
						return;
					}
					// Tapping anywhere on the row flips the switch, and the new state is what gets
					// stored below.
					if(toggle.isChecked()) {
						toggle.setChecked(false);
					} else {
						toggle.setChecked(true);
					}

					if (position == 8) { // news title only
						editor.putBoolean("NEWS_TITLE_ONLY", toggle.isChecked());
					}
					if (position == 9) { // disable zoom control
						final String disableZoom = toggle.isChecked() ? "YES" : "NO";
						editor.putString("DISABLE_ZOOM", disableZoom);
					}
					if (position == 10) { // hide search bar from home
						editor.putBoolean("HIDE_SEARCH_BAR", toggle.isChecked());
					}
					// A single commit covers whichever switch row was tapped.
					editor.commit();
				}
			}
		});
	}
	/**
	 * Builds each row directly from the preferences, not from a backing list, so every redraw
	 * shows the latest committed values.
	 */
	class SettingsAdapter extends ArrayAdapter<String> {
		private List<String> items;
		private int resourceId;

		public SettingsAdapter(Context context, int textViewResourceId, List<String> list) {
			super(context, textViewResourceId, list);
			items = list;
			resourceId = textViewResourceId;
		}

		/**
		 * The row count is fixed, and positions 0–10 must stay in step with the branches in the
		 * click listener.
		 */
		public int getCount() {
			return 11;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
				int toolbarColorId = prefs.getInt("ACTIONBAR_ID", 1);
				// Both ints index arrays directly: the default 1 shows "White" and "Blue". An
				// out-of-range value throws, and the catch below prints it and returns the view
				// with whatever it holds so far.
				int theme = prefs.getInt("THEME_INT", 1);
				prefs.getString("REFRESH_RATE", "10000");
				prefs.getBoolean("ENABLE_REFRESH", false);
				boolean enablePIN = prefs.getBoolean("ENABLE_SECURITY", false);

				SharedPreferences sp = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
				String dropboxToken = sp.getString("access-token", null);
				String googleAccount = prefs.getString("GOOGLE_DRIVE_ACCOUNT", "");
				// date format
				String dateFormat = prefs.getString("DATE_FORMAT", "MM/dd/yyyy");
				int index = 0;
				for(int i = 0; i < dateFormats.length; i++) {
					if(dateFormats[i].startsWith(dateFormat)) {
						index = i;
						break;
					}
				}
				String textSize = prefs.getString("TEXT_SIZE1", "100"); // default is normal 100%
				// a recycled row is reused only when it has the layout this position needs
				if (view != null && (view.findViewById(R.id.toggle_status) != null) != (position >= 8)) {
					view = null;
				}
				LayoutInflater inf = getLayoutInflater();
				if(view == null && position < 8) {
					view = inf.inflate(R.layout.settings_row_two_text, parent, false);
				} else if (view == null) {
					view = inf.inflate(R.layout.settings_row_text_switch, parent, false);
				}
				if(position < 8) { // two textviews
					TextView txtFirst = (TextView) view.findViewById(R.id.text1);
					TextView txtSecond = (TextView) view.findViewById(R.id.text2);
					if (position == 0) { // Enable PIN
						txtFirst.setText("PIN");
						txtSecond.setText(enablePIN ? "Enabled" : "Disabled");
					}
					if (position == 1) { // dropbox
						txtFirst.setText("Dropbox sync");
						// "Connected" only reflects whether an access-token is stored; the token
						// is not checked.
						if (dropboxToken != null) {
							txtSecond.setText("Connected");
						} else {
							txtSecond.setText("Disconnected");
						}
					}
					if (position == 2) { // google drive
						txtFirst.setText("Google Drive");
						txtSecond.setText(googleAccount);
					}
					if (position == 3) {
						txtFirst.setText("Background color");
						txtSecond.setText(themeNames[theme]);
					}
					if (position == 4) {
						txtFirst.setText("Toolbar color");
						txtSecond.setText(actionBarColorNames[toolbarColorId]);
					}
					if (position == 5) {
						txtFirst.setText("Date format");
						txtSecond.setText(dateFormats[index]);
					}
					if (position == 6) {
						txtFirst.setText("Text size percent for home (%)");
						txtSecond.setText(textSize);
					}
					if (position == 7) {
						txtFirst.setText("Chart Type");
						txtSecond.setText(
								sp.getString("CHART_TYPE", "Mountain"));
					}
				} else { // one text view with one toggle switch
					TextView txtFirst = (TextView) view.findViewById(R.id.text1);
					Switch toggle = (Switch) view.findViewById(R.id.toggle_status);
					if (position == 8) { // news title only
						txtFirst.setText("Display news title only");
						toggle.setChecked(prefs.getBoolean("NEWS_TITLE_ONLY", false));
					}
					if (position == 9) { // disable zoom control
						txtFirst.setText("Disable zoom control");
						final String disableZoom = prefs.getString("DISABLE_ZOOM", "NO");
						toggle.setChecked("YES".equalsIgnoreCase(disableZoom));
					}
					if (position == 10) { // hide search bar from home
						txtFirst.setText("Hide search bar from homepage");
						final boolean hideSearch = prefs.getBoolean("HIDE_SEARCH_BAR", false);
						toggle.setChecked(hideSearch);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Builds the text-size dialog body: an input prefilled with the stored TEXT_SIZE1, followed by
	 * a note. The second setInputType replaces the first, so the field takes numbers. The 50–200
	 * range appears only in the note text.
	 */
	private LinearLayout buildTextSizeLayout() {
		SharedPreferences prefs = getSharedPreferences(
				"MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		String textSize = prefs.getString("TEXT_SIZE1", "100");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(15, 15, 15, 15);
		TextView note = new TextView(this);
		note.setText("Note: set the text size zoom between 50 to 200. The default size is 100.");
		textSizeInput = new EditText(this);
		textSizeInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		textSizeInput.setText(textSize);
		textSizeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(textSizeInput, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(note, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is shared by the PIN, Dropbox and Google Drive launches; on success the
		// screen restarts so their rows show the new status.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				Intent in = new Intent(context, SettingsNew.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			// The home arrow sends a synthetic Back key-down event, which onKeyDown handles by
			// launching StockQuote.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
