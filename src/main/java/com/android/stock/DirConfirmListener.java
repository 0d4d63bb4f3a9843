package com.android.stock;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

/**
 * OK of the folder dialog: the typed folder is shown on the button and saved under dirKey
 * (DRIVE_DB_DIR or DRIVE_CSV_DIR). An empty entry keeps the previous folder.
 */
class DirConfirmListener implements DialogInterface.OnClickListener {
	final GoogleDriveJava activity;
	final Button button;
	final SharedPreferences.Editor editor;
	final String dirKey;
	DirConfirmListener(final GoogleDriveJava activity, final Button button, final SharedPreferences.Editor editor, final String dirKey) {
		this.activity = activity;
		this.button = button;
		this.editor = editor;
		this.dirKey = dirKey;
	}

	public void onClick(DialogInterface dialog, int which) {
		String dir = activity.dirEditText.getText().toString().trim();
		if (!"".equals(dir)) {
			button.setText(dir);
			editor.putString(dirKey, dir);
			editor.commit();
		}
	}
}
