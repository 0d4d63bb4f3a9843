/*
 * Moves focus to the next EditText as soon as the watched field holds exactly the given number of
 * characters.
 */
package com.android.stock;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class AutoAdvanceWatcher implements TextWatcher {

	private EditText currentField;
	private EditText nextField;
	int maxLength;

	public AutoAdvanceWatcher(EditText current, EditText next, int max) {
		currentField = current;
		nextField = next;
		maxLength = max;
	}

	public void afterTextChanged(Editable s) {}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Exact match only: text longer than maxLength does not advance focus.
		if (currentField.getText().toString().length() == maxLength) {
			nextField.requestFocus();
		}
	}

}
