/*
 * Computes the return on a stock holding between two dates chosen in date-picker dialogs.
 * bindViews wires the inputs and buttons and seeds the dates. The calc listener reads the prices,
 * fees, shares and the date-button text, derives the holding period, the gain and the simple and
 * compound annual returns, and shows them. onCreateDialog and onPrepareDialog both record the
 * dialog id in pickerTarget, so the one shared listener knows which date fields to update.
 */
package com.android.stock;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StockROICalculator extends AppCompatActivity {

	// Input items
	Button purchaseDateButton;
	Button soldDateButton;
	// Date selected
	private int purchaseYear;
	private int purchaseMonth;
	private int purchaseDay;
	private int soldYear;
	private int soldMonth;
	private int soldDay;

	private Context context = this;
	private String reportText;

	/**
	 * Selects which date the shared listener writes: 0 for purchase and 1 for sale, matching the
	 * ids passed to showDialog. It is set in onCreateDialog and onPrepareDialog before the picker
	 * is shown.
	 */
	int pickerTarget = 0;

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date in the fields chosen by pickerTarget and redraws that button. The
		// month arrives zero-based, like Calendar.MONTH, and is kept that way.
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			switch (pickerTarget) {
			case 0:
				purchaseYear = year;
				purchaseMonth = monthOfYear;
				purchaseDay = dayOfMonth;
				updatePurchaseDateButton();
				break;
			case 1:
				soldYear = year;
				soldMonth = monthOfYear;
				soldDay = dayOfMonth;
				updateSoldDateButton();
				break;
			}
		}
	};

	/**
	 * Parses DateString with format1 and formats the result with format2. If parsing throws, the
	 * input string is returned unchanged. With the same pattern on both sides it pads the fields,
	 * turning 2021-5-9 into 2021-05-09.
	 */
	public static String reformatDate(String format1, String format2, String DateString){
		try {
			Date date = new SimpleDateFormat(format1).parse(DateString);
			DateString = new SimpleDateFormat(format2).format(date);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return DateString;
	}

	/**
	 * Looks up the views of the current layout and attaches listeners, so it must run after each
	 * setContentView. It also reseeds all six date fields, so a rebind drops any dates picked
	 * earlier.
	 */
	private void bindViews() {
		final EditText purchasePriceInput = (EditText) findViewById(R.id.purchasePrice);
		purchasePriceInput.addTextChangedListener(ThemeHelper.thousandsWatcher);
		final EditText soldPriceInput = (EditText) findViewById(R.id.soldPrice);
		soldPriceInput.addTextChangedListener(ThemeHelper.thousandsWatcher);

		final EditText purchaseFeeInput = (EditText) findViewById(R.id.purchaseFee);
		purchaseFeeInput.addTextChangedListener(ThemeHelper.thousandsWatcher);
		final EditText soldFeeInput = (EditText) findViewById(R.id.soldFee);
		soldFeeInput.addTextChangedListener(ThemeHelper.thousandsWatcher);

		final EditText sharesInput = (EditText) findViewById(R.id.sharesOwned);
		sharesInput.addTextChangedListener(ThemeHelper.thousandsWatcher);

		final Button calcButton = (Button) findViewById(R.id.calc);
		final Button resetButton = (Button) findViewById(R.id.reset);
		final Button emailButton = (Button) findViewById(R.id.email);

		final TextView investmentPeriod = (TextView) findViewById(R.id.investmentPeriod);
		final TextView gainLoss = (TextView) findViewById(R.id.gainLoss);
		final TextView returnPercentage = (TextView) findViewById(R.id.returnPercentage);
		final TextView annualizedROI = (TextView) findViewById(R.id.annualizedROI);
		final TextView compoundAnnualizedROI = (TextView) findViewById(R.id.compoundAnnualizedROI);

		// capture our View elements
		purchaseDateButton = (Button) findViewById(R.id.purchaseDate);
		soldDateButton = (Button) findViewById(R.id.soldDate);
		// add a click listener to the button
		purchaseDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(0);
			}
		});
		soldDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});
		// get the current date
		final Calendar cal = Calendar.getInstance();
		// The default purchase date is today's month and day one year back, and the sale date is
		// today. Only the fields are set here, so the buttons keep their layout text until a date
		// is picked.
		purchaseYear = cal.get(Calendar.YEAR)-1;
		purchaseMonth = cal.get(Calendar.MONTH);
		purchaseDay = cal.get(Calendar.DAY_OF_MONTH);

		soldYear = cal.get(Calendar.YEAR);
		soldMonth = cal.get(Calendar.MONTH);
		soldDay = cal.get(Calendar.DAY_OF_MONTH);

		final LinearLayout results = (LinearLayout) findViewById(R.id.results);

		calcButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Manually hide keyboard after button click
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

				try {
					final double purchasePrice = ThemeHelper.parseDoubleOrZero(purchasePriceInput.getText().toString());
					final double soldPrice = ThemeHelper.parseDoubleOrZero(soldPriceInput.getText().toString());
					final double purchaseFee = ThemeHelper.parseDoubleOrZero(purchaseFeeInput.getText().toString());
					final double soldFee = ThemeHelper.parseDoubleOrZero(soldFeeInput.getText().toString());
					final double numberOfShares = ThemeHelper.parseDoubleOrZero(sharesInput.getText().toString());

					// Counts whole months from the year and month fields, less one when the sale
					// day falls more than one day before the purchase day. Example: purchase
					// 2020-03-15 and sale 2021-05-10 give (2021*12+4) - (2020*12+2) = 14, and 10 <
					// 14 lowers it to 13.
					int diffMonth = 0;
					if(!"".equals(purchaseDateButton.getText().toString()) && !"".equals(soldDateButton.getText().toString())) {	
						diffMonth = soldYear * 12 + soldMonth - (purchaseYear * 12 + purchaseMonth );
						if (soldDay < purchaseDay - 1)
							diffMonth--;
					}

					// Compute the difference in days for two given dates
					String purchaseDateString = purchaseDateButton.getText().toString();
					String soldDateString = soldDateButton.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					Date purchaseDate = (Date)sdf.parse(purchaseDateString);
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTime(purchaseDate);
					Date soldDate = (Date)sdf.parse(soldDateString);
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.setTime(soldDate);
					//finding the day difference
					int days = (int)Math.round((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
					// Leftover days are the plain day-of-month difference. When the sale day is
					// earlier in its month, they are counted instead from the purchase
					// day-of-month in the month before the sale. In the example above, that runs
					// from 2021-04-15 to 2021-05-10, giving 25.
					int diffDay = soldDay - purchaseDay;

					if (soldDay < purchaseDay) {
						Calendar roughRoundingCalendar = Calendar.getInstance();
						roughRoundingCalendar.setTime(soldDate);
						roughRoundingCalendar.set(Calendar.DAY_OF_MONTH, purchaseDay);
						roughRoundingCalendar.add(Calendar.MONTH, -1);

						diffDay = (int)Math.round((endCalendar.getTimeInMillis() - roughRoundingCalendar.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
					}

					// A zero-day period is rejected because the annual figures below divide by the
					// period in years.
					if (days == 0 || "".equals(purchaseDateButton.getText().toString()) || "".equals(soldDateButton.getText().toString())) {
						QuoteUtils.createDialog(context,
								null, "Alert", android.R.drawable.ic_dialog_alert,
								"Please enter a valid number.", "OK", null, null, null).show();
						return;
					}
						
					// Cost adds the purchase fee and proceeds subtract the sale fee. Example: 100
					// shares bought at 10 and sold at 12, each with fee 5, give cost 1005,
					// proceeds 1195, gain 190 and a return of about 18.9%. Over 730 days (2
					// years), that is about 9.45% simple and (1195/1005)^(1/2) - 1, about 9.04%,
					// compound.
					final double cost = purchasePrice * numberOfShares + purchaseFee;
					final double proceeds = soldPrice * numberOfShares - soldFee;
					final double diff = proceeds - cost;
					final double returnPercentageValue = (diff *100)/cost;
					final double investmentPeriodInYears = Double.valueOf(days)/365;
					final double annualizedPercentageValue = returnPercentageValue/investmentPeriodInYears;
					final double cagr2 = (Math.pow(proceeds/cost, 1/investmentPeriodInYears) - 1)*100;

					gainLoss.setText(""+ThemeHelper.formatCurrency(diff));
					returnPercentage.setText(ThemeHelper.roundToCents(returnPercentageValue)+"%");
					annualizedROI.setText(ThemeHelper.roundToCents(annualizedPercentageValue)+"%");
					compoundAnnualizedROI.setText(ThemeHelper.roundToCents(cagr2)+"%");
					// 0 is View.VISIBLE, which reveals the results panel.
					results.setVisibility(0);
					// Integer division and remainder split the month count, so 13 months reads as
					// 1 yr 1 mo.
					String yearsStr = ""+(diffMonth/12);
					String monthsStr = ""+(diffMonth%12);
					String periodString = yearsStr+" yr  "+monthsStr+" mo  "+diffDay+" d";
					investmentPeriod.setText(periodString);

					// Rebuilt from scratch on each successful calculation as a plain-text summary
					// of the raw inputs and the shown results.
					reportText = "Purchased Price: " + purchasePriceInput.getText().toString() +"\n";
					reportText += "Sold Price: " + soldPriceInput.getText().toString() +"\n";
					reportText += "Purchased Fee: " + purchaseFeeInput.getText().toString() +"\n";
					reportText += "Sold Fee: " + soldFeeInput.getText().toString() +"\n";
					reportText += "Shares Owned: " + sharesInput.getText().toString() +"\n";
					reportText += "Investment period from " + purchaseDateButton.getText().toString() +" to " + soldDateButton.getText().toString() +"\n";
					reportText += "\nReturn on Investment: " + "\n\n";
					reportText += "Investment period: " + periodString +"\n";
					reportText += "Gain or Loss: " + ThemeHelper.formatCurrency(diff) +"\n";
					reportText += "Return on Investment: " + ThemeHelper.roundToCents(returnPercentageValue) +"%\n";
					reportText += "Simple Annualized ROI: " + ThemeHelper.roundToCents(annualizedPercentageValue) +"%\n";
					reportText += "Compound Annual ROI: " + ThemeHelper.roundToCents(cagr2) +"%\n";
					// end of display result

				}
				// Handle invalid input
				catch (Exception e) {
					// log error
					e.printStackTrace();
					QuoteUtils.createDialog(context,
							null, "Alert", android.R.drawable.ic_dialog_alert,
							"Please enter a valid number.", "OK", null, null, null).show();
				}
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				QuoteUtils.restartActivity(context);
			}
		});
	}

	/**
	 * Updates the date shown on the purchase date button
	 */
	private void updatePurchaseDateButton() {
		// The stored month is zero-based, so one is added before reformatDate pads the string to
		// yyyy-MM-dd.
		String dateString = purchaseYear+"-"+(purchaseMonth+1)+"-"+purchaseDay;
		dateString = reformatDate("yyyy-MM-dd", "yyyy-MM-dd", dateString);
		purchaseDateButton.setText(dateString);
	}

	private void updateSoldDateButton() {
		String dateString = soldYear+"-"+(soldMonth+1)+"-"+soldDay;
		dateString = reformatDate("yyyy-MM-dd", "yyyy-MM-dd", dateString);
		soldDateButton.setText(dateString);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.stock_roi_calculator);
		bindViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setTitle("Stock Return Calculator");
		setContentView(R.layout.stock_roi_calculator);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bindViews();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		pickerTarget = id;
		Dialog picker = null;

		switch (id) {
		case 0:
			try {
				picker = new DatePickerDialog(this,
						dateSetListener,
						purchaseYear, purchaseMonth, purchaseDay);
			} catch (Exception e) {
				final Calendar cal = Calendar.getInstance();
				picker = new DatePickerDialog(this,
						dateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			break;
		case 1:
			try {
				picker = new DatePickerDialog(this,
						dateSetListener,
						soldYear, soldMonth, soldDay);
			} catch (Exception e) {
				final Calendar cal = Calendar.getInstance();
				picker = new DatePickerDialog(this,
						dateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
		}
		return picker;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		pickerTarget = id;
		switch (id) {
		case 0:
			((DatePickerDialog) dialog).updateDate(purchaseYear, purchaseMonth, purchaseDay);
			break;
		case 1:
			((DatePickerDialog) dialog).updateDate(soldYear, soldMonth, soldDay);
		}
	}

}
