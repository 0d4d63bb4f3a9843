/*
 * Lets the user pick a default futures category from six radio buttons and saves it to the shared
 * preferences file only when OK is pressed. Each button's listener only updates selectedCommodity.
 * setupControls then overwrites that field with the stored value, "Equity Index" by default, and
 * checks the matching button. OK writes the field and finishes with RESULT_OK; Cancel finishes
 * with RESULT_CANCELED and writes nothing.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

public class CommoditySettings extends AppCompatActivity {
	/**
	 * Holds the current choice; setupControls replaces the initial "Energy" with the stored
	 * preference before the user can click.
	 */
	private String selectedCommodity = "Energy";

	static String getSelected(CommoditySettings commoditySettings) {
		return commoditySettings.selectedCommodity;
	}

	static void setSelected(CommoditySettings commoditySettings, String selectedCommodity) {
		commoditySettings.selectedCommodity = selectedCommodity;
	}

	String status = "NO";

	private void setupControls() {
		RadioButton energy = (RadioButton) findViewById(R.id.energy);
		// Clicks only change the in-memory choice; nothing is stored until OK is pressed.
		energy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(CommoditySettings.this, "Energy");
			}
		});

		RadioButton metals = (RadioButton) findViewById(R.id.metals);
		metals.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(CommoditySettings.this, "Metals");

			}
		});

		RadioButton grains = (RadioButton) findViewById(R.id.grains);
		grains.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(CommoditySettings.this, "Grains");
			}
		});

		RadioButton livestock = (RadioButton) findViewById(R.id.livestock);
		livestock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(CommoditySettings.this, "Livestock");
			}
		});

		RadioButton softs = (RadioButton) findViewById(R.id.softs);
		softs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(CommoditySettings.this, "Softs");
			}
		});

		RadioButton equityIndex = (RadioButton) findViewById(R.id.equityIndex);
		equityIndex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(CommoditySettings.this, "Equity Index");
			}
		});

		final SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		// Read after the listeners are attached but before any button is checked, so the checks
		// below reflect the stored value.
		selectedCommodity = prefs.getString("DEFAULT_FUTURES", "Equity Index");

		// Matching ignores case. If the stored value matches none of the six labels, every button
		// stays unchecked while selectedCommodity still holds that value, and OK would save it
		// back unchanged.
		if ("Energy".equalsIgnoreCase(selectedCommodity)) {
			energy.setChecked(true);
		}

		if ("Metals".equalsIgnoreCase(selectedCommodity)) {
			metals.setChecked(true);
		}

		if ("Grains".equalsIgnoreCase(selectedCommodity)) {
			grains.setChecked(true);
		}

		if ("Livestock".equalsIgnoreCase(selectedCommodity)) {
			livestock.setChecked(true);
		}

		if ("Softs".equalsIgnoreCase(selectedCommodity)) {
			softs.setChecked(true);
		}

		if ("Equity Index".equalsIgnoreCase(selectedCommodity)) {
			equityIndex.setChecked(true);
		}

		Button button = (Button) findViewById(R.id.btOk);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("DEFAULT_FUTURES", getSelected(CommoditySettings.this));
				// commit writes synchronously, so the new default is already stored when the
				// calling activity receives RESULT_OK.
				editor.commit();

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button btCancel = (Button) findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setTitle("Commodity Settings");
		setContentView(R.layout.commodity_settings);

		setupControls();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The toolbar's up arrow acts like the back key, which finishes without setting a result
		// here.
		case android.R.id.home:
			onBackPressed();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

}
