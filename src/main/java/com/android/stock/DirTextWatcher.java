package com.android.stock;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the folder field while it is empty; DirConfirmListener does not save an empty folder.
 */
class DirTextWatcher implements TextWatcher {
	final GoogleDriveJava activity;
	DirTextWatcher(final GoogleDriveJava activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		if ("".equals(s.toString().trim()))
			activity.dirEditText.setError("Please enter a folder name.");
		else
			activity.dirEditText.setError(null);
	}
}
