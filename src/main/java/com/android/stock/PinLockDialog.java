package com.android.stock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks for the PIN that PinSetup saved under NEW_PIN: the right PIN dismisses the dialog, any
 * other entry cancels it (the caller then closes the app).
 */
public class PinLockDialog extends Dialog {

	public PinLockDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_lock_dialog);
		setCanceledOnTouchOutside(false);
		final EditText pinInput = (EditText) findViewById(R.id.pinInput);
		Button unlock = (Button) findViewById(R.id.unlock);
		unlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin = getContext().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getString("NEW_PIN", null);
				if (pin != null && pin.equals(pinInput.getText().toString())) {
					dismiss();
				} else {
					cancel();
				}
			}
		});
	}
}
