/*
 * Shows a settings form, loads stored values into its widgets, and writes them back to the
 * "MY_PORTFOLIO_TITLES" preferences. onCreate applies the window theme, keeps the "title" extra,
 * hides the keyboard, inflates the layout and calls initViews. initViews assigns every widget
 * field, fills each widget from the preferences and wires the listeners, so it must run before
 * saveSettings can read those fields. The OK button runs saveSettings, which checks the refresh
 * rate, commits all values and returns the title with RESULT_OK. Cancel returns RESULT_CANCELED
 * without writing anything.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class Settings extends AppCompatActivity {
	/**
	 * Replaced in initViews by the stored TEXT_SIZE1 (default "100") and in saveSettings by the
	 * input text, so this initial value is never written.
	 */
	private String textSize = "Normal";
	/**
	 * Set by the three colour radio listeners and by initViews from the preferences; saveSettings
	 * writes whatever it holds last, so a stored value that matches no radio is written back
	 * unchanged.
	 */
	private String newsTitleColor = "WHITE";
	String disableZoom = "NO"; // NO or YES
	CheckBox disableZoomBox;
	CheckBox enableRefreshBox;
	EditText textSizeInput;
	CheckBox newsTitleOnlyBox;
	RadioButton darkThemeButton;
	RadioButton lightThemeButton;
	private String pageTitle;
	Context context = this;
	Spinner dateFormatSpinner;
	Spinner actionBarColorSpinner;
	EditText refreshRateInput;
	/**
	 * Spinner positions index this array both when loading and when saving, so its order ties each
	 * position to one format.
	 */
	private String[] dateFormats = {"MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd",
			"MM-dd-yyyy", "dd-MM-yyyy", "yyyy-MM-dd"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Settings");
		ThemeHelper.applyWindowTheme(this, true);
		Intent intent = getIntent();
		// Kept only so it can be returned unchanged in the result bundle built by saveSettings.
		pageTitle = intent.getStringExtra("title");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//keep the keyboard hidden
		setContentView(R.layout.settings);
		// Must follow setContentView, because initViews looks up its widgets with findViewById on
		// the inflated layout.
		initViews();
	}
	private void saveSettings() {
		// The check runs before anything is written and whether or not auto refresh is checked.
		// For example, "5" gives 5 < 10, so the alert is shown, nothing is saved and the activity
		// stays open.
		if(QuoteUtils.parseDoubleOrZero(refreshRateInput.getText().toString()) < 10d) {
			new AlertDialog.Builder(this).setMessage("Please set auto refresh rate larger than 10 seconds!")
			.setTitle("Alert").setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface di, int i) {
					di.cancel();
				}
			}).show();
			return;
		}

		// 0 is Dark and 1 is Light, the same values compared with StockQuote.themeMode in initViews.
		int theme = 0;
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES",
				MODE_PRIVATE);
		disableZoom = disableZoomBox.isChecked() ? "YES" : "NO";
		textSize = textSizeInput.getText().toString();
		// The chained assignment also updates the static StockQuote.dateFormat at once, before the
		// preferences are committed.
		String dateFmt = StockQuote.dateFormat = dateFormats[dateFormatSpinner.getSelectedItemPosition()];
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("TEXT_SIZE1", textSize);
		editor.putString("DISABLE_ZOOM", disableZoom);
		editor.putString("DATE_FORMAT", dateFmt);
		editor.putBoolean("ENABLE_REFRESH", enableRefreshBox.isChecked());
		editor.putString("REFRESH_RATE", refreshRateInput.getText().toString());
		editor.putBoolean("NEWS_TITLE_ONLY", newsTitleOnlyBox.isChecked());
		editor.putString("NEWS_TITLE_COLOR", newsTitleColor);
		// The theme is stored twice, as the string THEME and as THEME_INT, with 0 for Dark and 1
		// for Light.
		if(darkThemeButton.isChecked()) { // Dark theme
			editor.putString("THEME", "Dark"); // Dark theme
		} else { // Light theme
			theme = 1;  // LIGHT THEME
			editor.putString("THEME", "Light"); // Light theme
		}
		editor.putInt("THEME_INT", theme);
		// The raw spinner position is stored, and initViews restores it with setSelection; it
		// indexes the values array there.
		editor.putInt("ACTIONBAR_ID", actionBarColorSpinner.getSelectedItemPosition());

		// commit writes synchronously, so the new values are stored before the result is delivered
		// and the activity finishes.
		editor.commit();

		Bundle bun = new Bundle();
		Intent intent = new Intent();
		bun.putString("title", pageTitle);
		intent.putExtras(bun);

		setResult(RESULT_OK, intent);
		finish();
	}
	private void initViews() {
		final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		String[] values = { "Black", "Blue", "Green", "Slate Blue", "Red", "Yellow", "Android Default" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_dropdown_item, values);
		final Window actionBarWindow = this.getWindow();
		// With the default 1, the spinner opens on "Blue" in values.
		int actionBarId = prefs.getInt("ACTIONBAR_ID", 1);
		actionBarColorSpinner = (Spinner) findViewById(R.id.actionBarColorSpinner);
		actionBarColorSpinner.setAdapter(adapter);
		actionBarColorSpinner.setSelection(actionBarId);
		actionBarColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override 
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
				// Positions outside 0..6 keep this default drawable; each case sets the toolbar
				// colour and the status bar colour together for one entry of values.
				ColorDrawable d = new ColorDrawable(0xFFFFFFFF);
				switch(position) {
				case 0:
					d = new ColorDrawable(0xFF393939);
					actionBarWindow.setStatusBarColor(0xFF000000); //darker
					break;
				case 1:
					d = new ColorDrawable(0xFF039BE5);
					actionBarWindow.setStatusBarColor(0xFF027CB7); //darker
					break;
				case 2:
					d = new ColorDrawable(0xFF0F9D58);
					actionBarWindow.setStatusBarColor(0xFF0B8043); //darker
					break;
				case 3:
					d = new ColorDrawable(0xFF536DFE);
					actionBarWindow.setStatusBarColor(0xFF4257CB); //darker
					break;
				case 4:
					d = new ColorDrawable(0xFFDA4336);
					actionBarWindow.setStatusBarColor(0xFFB93221); //darker
					break;
				case 5:
					d = new ColorDrawable(0xFFEF6C00);
					actionBarWindow.setStatusBarColor(0xFFBF5600); //darker
					break;
				case 6:
					d = new ColorDrawable(0xFF009688);
					actionBarWindow.setStatusBarColor(0xFF00796B); //darker
					break;
				}
				// Only previews the choice on this screen; the position is stored only when
				// saveSettings runs.
				Settings.this.getSupportActionBar().setBackgroundDrawable(d);
			} 

			@Override
			public void onNothingSelected(AdapterView<?> parent) { 
			} 
		});

		textSizeInput = (EditText) findViewById(R.id.textSizeInput);
		textSize = prefs.getString("TEXT_SIZE1", "100");
		textSizeInput.setText(textSize);

		darkThemeButton = (RadioButton) findViewById(R.id.themeDark);
		lightThemeButton = (RadioButton) findViewById(R.id.themeLight);
		// If themeMode is neither 0 nor 1, both radios stay unchecked, and saving then falls into
		// the Light branch.
		if(StockQuote.themeMode == 0) // Black theme
			darkThemeButton.setChecked(true);
		if(StockQuote.themeMode == 1) // White theme
			lightThemeButton.setChecked(true);

		disableZoomBox = (CheckBox) findViewById(R.id.disableZoomControl);
		disableZoom = prefs.getString("DISABLE_ZOOM", "NO");		
		// Any stored value other than "NO" (case-insensitive) checks the box, including an
		// unexpected string.
		if ("NO".equalsIgnoreCase(disableZoom)) {
			disableZoomBox.setChecked(false);
		} else {
			disableZoomBox.setChecked(true);
		}

		// The stored string is matched by prefix, so "dd-MM-yyyy" selects index 4; a string that
		// matches no entry leaves index 0.
		String dateFmt = prefs.getString("DATE_FORMAT", "MM/dd/yyyy");
		int index = 0;
		for(int i = 0; i < dateFormats.length; i++) {
			if(dateFormats[i].startsWith(dateFmt)) {
				index = i;
				break;
			}
		}
		ArrayAdapter<String> dateFormatsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dateFormats);
		dateFormatsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateFormatSpinner = (Spinner) findViewById(R.id.dateFormatsSpinner);
		dateFormatSpinner.setAdapter(dateFormatsAdapter);
		dateFormatSpinner.setSelection(index);

		boolean enabled = prefs.getBoolean("ENABLE_REFRESH", false);
		enableRefreshBox = (CheckBox)findViewById(R.id.enableRefresh);
		enableRefreshBox.setChecked(enabled);

		refreshRateInput = (EditText) findViewById(R.id.autoRefreshRate);
		String rate = prefs.getString("REFRESH_RATE", "20"); // default is 20 seconds
		refreshRateInput.setText(rate);
		// On load, the rate field's enabled state follows the stored flag; the click listener
		// below keeps it in step afterwards.
		if(enableRefreshBox.isChecked()) {
			refreshRateInput.setEnabled(true);
		} else {
			refreshRateInput.setEnabled(false);
		}
		enableRefreshBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if(checked) {
					refreshRateInput.setEnabled(true);
				} else {
					refreshRateInput.setEnabled(false);
				}
			}
		});

		newsTitleOnlyBox = (CheckBox) findViewById(R.id.newsTitleOnly);
		newsTitleOnlyBox.setChecked(prefs.getBoolean("NEWS_TITLE_ONLY", false));
		RadioButton blueBoton = (RadioButton) findViewById(R.id.blue);
		blueBoton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsTitleColor = "BLUE";
			}});
		RadioButton orangeBoton = (RadioButton) findViewById(R.id.orange);
		orangeBoton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsTitleColor = "ORANGE";
			}});
		RadioButton whiteBoton = (RadioButton) findViewById(R.id.white);
		whiteBoton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsTitleColor = "WHITE";
			}});
		// If the stored colour is none of the three, no radio is checked, but newsTitleColor still
		// holds that value and is saved again on OK.
		String color = prefs.getString("NEWS_TITLE_COLOR", "WHITE");
		newsTitleColor = color;
		if("BLUE".equalsIgnoreCase(color)) {
			blueBoton.setChecked(true);
		}
		if("ORANGE".equalsIgnoreCase(color)) {
			orangeBoton.setChecked(true);
		}
		if("WHITE".equalsIgnoreCase(color)) {
			whiteBoton.setChecked(true);
		}

		Button btOK = (Button) findViewById(R.id.btOk);
		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});

		Button btCancel = (Button) findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel result carries no extras, unlike the OK result.
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar home arrow behaves like the Back key.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
