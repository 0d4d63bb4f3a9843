package com.android.stock;

import android.view.View;

/**
 * Opens the account picker; GoogleDriveJava.onActivityResult takes the pick under request 1.
 */
class AuthClickListener implements View.OnClickListener {
	final GoogleDriveJava activity;
	AuthClickListener(final GoogleDriveJava activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.startActivityForResult(activity.credential.newChooseAccountIntent(), 1);
	}
}
