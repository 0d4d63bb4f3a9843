/*
 * Shows the stored lock flags in two check boxes and, on Save, checks the PIN pair, then writes
 * the PIN, ENABLE_SECURITY and SCREEN_LOCK together in one commit and closes with RESULT_OK. A
 * rejected PIN keeps the screen open and writes nothing.
 */
package com.android.stock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Turns the app's PIN lock on or off (ENABLE_SECURITY, NEW_PIN) and chooses the phone's own screen
 * lock instead (SCREEN_LOCK), which StockQuote and MainActivity check at start.
 */
public class PinSetup extends AppCompatActivity {
	private CheckBox enablePin;
	private CheckBox screenLock;
	private EditText pinInput;
	private EditText confirmInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.pin_setup);
		setTitle("PIN Setup");

		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		enablePin = (CheckBox) findViewById(R.id.enablePin);
		screenLock = (CheckBox) findViewById(R.id.screenLock);
		pinInput = (EditText) findViewById(R.id.pinInput);
		confirmInput = (EditText) findViewById(R.id.confirmInput);
		enablePin.setChecked(prefs.getBoolean("ENABLE_SECURITY", false));
		screenLock.setChecked(prefs.getBoolean("SCREEN_LOCK", false));

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String pin = pinInput.getText().toString();
		SharedPreferences.Editor editor = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
		if (enablePin.isChecked()) {
			// Only the length and the match are checked: "1234" typed twice passes, while "123" or
			// a different confirmation shows the toast.
			if (pin.length() < 4 || !pin.equals(confirmInput.getText().toString())) {
				Toast.makeText(this, "Enter the same PIN of at least 4 digits twice.", Toast.LENGTH_LONG).show();
				return;
			}
			editor.putString("NEW_PIN", pin);
		} else {
			// With the lock off, no PIN is stored, so PinLockDialog finds none and cancels on any
			// entry.
			editor.remove("NEW_PIN");
		}
		editor.putBoolean("ENABLE_SECURITY", enablePin.isChecked());
		// SCREEN_LOCK is saved whether or not the PIN lock is on.
		editor.putBoolean("SCREEN_LOCK", screenLock.isChecked());
		// commit writes synchronously, so the values are stored before the caller gets RESULT_OK.
		editor.commit();
		setResult(RESULT_OK);
		finish();
	}
}
