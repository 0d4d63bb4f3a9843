/*
 * Edits the share count, cost per share and fee for each symbol of one portfolio, plus its cash
 * balance, and saves them to shared preferences. Three parallel vertical layouts are built in
 * onCreate, with one text field per symbol in each, so child index i in every layout belongs to
 * symbols[i]. Saving packs each column into a "SYMBOL:value" list under keys derived from the
 * portfolio title. Tapping a symbol opens a per-row editor, and its result is written back into
 * the fields at the returned index. The back button, the menu accept item and both OK buttons all
 * save; only the cancel buttons leave without saving.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class AddShares extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Holds the share-count fields, one per symbol and in symbol order; costLayout and feeLayout
	 * follow the same order.
	 */
	private LinearLayout sharesLayout;
	private LinearLayout costLayout;
	private LinearLayout feeLayout;
	/**
	 * Symbols split from the stored comma list; index i matches child i of each column layout and
	 * the id of the i-th symbol button.
	 */
	private String[] symbols;
	private EditText cashBalanceEdit;
	private String portfolioTitle;
	/**
	 * Used by the click listener to start the row editor.
	 */
	private Context context = this;
	private boolean largeScreen = false;

	/**
	 * Returns without writing preferences, so earlier saved values stay as they were.
	 */
	public void cancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Blanks only the on-screen fields; nothing is saved until okAction runs.
	 */
	public void clearFields() {
		int tmpCount = sharesLayout.getChildCount();
		for (int i = 0; i < tmpCount; i++) {
			View shareView = sharesLayout.getChildAt(i);
			View costView = costLayout.getChildAt(i);
			View feeView = feeLayout.getChildAt(i);
			// Compares the exact class, so only plain EditText children are cleared, which matches
			// the fields built in onCreate.
			if (shareView != null && shareView.getClass() == EditText.class) {
				EditText share = (EditText)shareView;
				share.setText("");
			}
			if (costView != null && costView.getClass() == EditText.class) {
				EditText cost = (EditText)costView;
				cost.setText("");
			}
			if (feeView != null && feeView.getClass() == EditText.class) {
				EditText fee = (EditText)feeView;
				fee.setText("");
			}
		}
		cashBalanceEdit.setText("");
	}
	
	/**
	 * Packs each column into a comma-separated "SYMBOL:value" string. For example, with symbols
	 * GOOGL and MSFT, shares "10" and "" give "GOOGL:10,MSFT:0". The strings are then committed
	 * and the activity finishes with the portfolio title as its result. The view argument is not
	 * read, which lets the back and menu handlers pass null.
	 */
	public void okAction(View view) {
		int tmpCount = sharesLayout.getChildCount();
		String valStr = "";
		String costStr = "";
		String feeStr = "";
		for (int i = 0; i < tmpCount; i++) {
			View shareView = sharesLayout.getChildAt(i);
			View costView = costLayout.getChildAt(i);
			View feeView = feeLayout.getChildAt(i);
			// If the child at i is not an EditText, the entry stays a bare "0" with no symbol
			// prefix.
			String nextValue = "0";
			if (shareView != null && shareView.getClass() == EditText.class) {
				EditText share = (EditText)shareView;
				String val = share.getText().toString();
				if ("".equals(val)) {
					val = "0";
					nextValue = symbols[i] + ":" + val;
				} else {
					nextValue = symbols[i] + ":" + val;
				}
			}
			if (i == 0) {
				// Share entries are trimmed; cost and fee entries are appended without trimming.
				valStr = nextValue.trim();
			} else {
				valStr = valStr + "," + nextValue.trim();
			}
			
			nextValue = "0";
			if (costView != null && costView.getClass() == EditText.class) {
				EditText costEdit = (EditText)costView;
				String val = costEdit.getText().toString();
				// A cost typed as "0" is stored as "0.00", while an empty cost is stored as "0".
				if ("0".equals(val)) {
					val = "0.00";
				}
				if ("".equals(val)) {
					val = "0";
					nextValue = symbols[i] + ":" + val;
				} else {
					nextValue = symbols[i] + ":" + val;
				}
			}
			if (i == 0) {
				costStr = nextValue.toString();
			} else {
				costStr = costStr + "," + nextValue.toString();
			}
			
			nextValue = "0";
			if (feeView != null && feeView.getClass() == EditText.class) {
				EditText feeEdit = (EditText)feeView;
				String val = feeEdit.getText().toString();
				if ("".equals(val)) {
					val = "0";
					nextValue = symbols[i] + ":" + val;
				} else {
					nextValue = symbols[i] + ":" + val;
				}
			}
			if (i == 0) {
				feeStr = nextValue.toString();
			} else {
				feeStr = feeStr + "," + nextValue.toString();
			}
		}
		// The preference file name and the "_STOCK_SHARES", "_STOCK_COST", "_STOCK_FEE" and
		// "_CASH_BALANCE" key suffixes must match the keys onCreate reads back.
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(portfolioTitle + "_STOCK_SHARES", valStr);
		editor.putString(portfolioTitle + "_STOCK_COST", costStr);
		editor.putString(portfolioTitle + "_STOCK_FEE", feeStr);
		editor.putString(portfolioTitle + "_CASH_BALANCE", cashBalanceEdit.getText().toString());
		// commit writes synchronously, so the values are stored before the result is delivered to
		// the caller.
		editor.commit();
		
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putString("title", portfolioTitle);
		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// check requestCode
		if (requestCode == 0) {
			// check resultCode
			if (Activity.RESULT_OK == resultCode) {
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						String indexStr = bundle.getString("index");
						String shares = bundle.getString("shares");
						String costPerShare = bundle.getString("costPerShare");
						String fee = bundle.getString("fee");
						// The editor sends back the index string it was given, so it converts
						// directly to a child index in all three layouts.
						int index = new Integer(indexStr);
						EditText sharesEdit = (EditText)sharesLayout.getChildAt(index);
						sharesEdit.setText(shares);
						EditText costEdit = (EditText)costLayout.getChildAt(index);
						costEdit.setText(costPerShare);
						EditText feeEdit = (EditText)feeLayout.getChildAt(index);
						feeEdit.setText(fee);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back saves the current fields instead of discarding them.
		okAction(null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.add_shares);

		LinearLayout symbolLayout = (LinearLayout)findViewById(R.id.symbolLayout);
		sharesLayout = (LinearLayout)findViewById(R.id.sharesLayout);
		costLayout = (LinearLayout)findViewById(R.id.costLayout);
		feeLayout = (LinearLayout)findViewById(R.id.feeLayout);
		cashBalanceEdit = (EditText)findViewById(R.id.cashBalance);
		// The title both names the dialog and prefixes every preference key read and written here.
		portfolioTitle = getIntent().getStringExtra("title");
		
		TextView addShareTitle = (TextView)findViewById(R.id.addShareTitle);
		addShareTitle.setText(portfolioTitle);

		SharedPreferences settings =
				getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// If no symbol list is stored for this portfolio, a default list of seven symbols is used.
		final String symbolString = settings.getString(portfolioTitle  + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
		final String valueString = settings.getString(portfolioTitle  + "_STOCK_SHARES", "");
		final String costString = settings.getString(portfolioTitle  + "_STOCK_COST", "");
		final String feeString = settings.getString(portfolioTitle  + "_STOCK_FEE", "");
		String cashBalance = settings.getString(portfolioTitle  + "_CASH_BALANCE", "");
		cashBalanceEdit.setText(cashBalance);
		// Each stored string maps symbol to value, so fields are filled by symbol name and not by
		// position in the stored string.
		Hashtable<String, String> values = QuoteUtils.parseSymbolValues(valueString);
		Hashtable<String, String> costs = QuoteUtils.parseSymbolValues(costString);
		Hashtable<String, String> fees = QuoteUtils.parseSymbolValues(feeString);

		Button okButton = (Button)findViewById(R.id.addSharesOK);
		Button cancelButton = (Button)findViewById(R.id.addSharesCancel);
		Button clearButton = (Button)findViewById(R.id.addSharesClear);
		Button okBottomButton = (Button)findViewById(R.id.addSharesBottomOK);
		Button cancelBottomButton = (Button)findViewById(R.id.addSharesBottomCancel);
		Button clearBottomButton = (Button)findViewById(R.id.addSharesBottomClear);
		// One listener serves the fixed buttons and every symbol button; these are told apart by
		// view id.
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(final View view) {
				if (view.getId() == R.id.addSharesOK ||
						view.getId() == R.id.addSharesBottomOK) {
					okAction(view);
				}
				
				if (view.getId() == R.id.addSharesCancel ||
						view.getId() == R.id.addSharesBottomCancel) {
					cancel();
				}
				
				if (view.getId() == R.id.addSharesClear ||
						view.getId() == R.id.addSharesBottomClear) {
					clearFields();
				}
				
				// Symbol buttons use their row index as view id
				if (view.getId() >= 0 &&
						view.getId() < symbols.length) {
					EditText edit = (EditText)sharesLayout.getChildAt(view.getId());
					String origShares = edit.getText().toString();
					edit = (EditText)costLayout.getChildAt(view.getId());
					String origCostPerShare = edit.getText().toString();
					edit = (EditText)feeLayout.getChildAt(view.getId());
					String origFee = edit.getText().toString();
					// Sends the row index and the current field texts so the editor can start from
					// them and report which row to update.
					Intent intent = new Intent(context, AddSharesEdit.class);
					Bundle b = new Bundle();
					b.putString("index", "" + view.getId());
					b.putString("title", portfolioTitle);
					b.putString("symbol", symbols[view.getId()]);
					b.putString("origShares", origShares);
					b.putString("origCostPerShare", origCostPerShare);
					b.putString("origFee", origFee);
					intent.putExtras(b);
					startActivityForResult(intent, 0);
				}
			}
		};
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		okBottomButton.setOnClickListener(clickListener);
		cancelBottomButton.setOnClickListener(clickListener);
		clearBottomButton.setOnClickListener(clickListener);

		// Must be set before any click, because the listener reads symbols; clicks can only arrive
		// after onCreate returns.
		symbols = symbolString.split(",");
		
		// Accepts only digits and '.'. If any inserted character fails, the whole chunk is dropped
		// by returning "", so pasting "12a" inserts nothing; returning null keeps the input
		// unchanged.
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source,
					int start,
					int end,
					Spanned dest,
					int dstart,
					int dend) {

				for (int i = start; i < end; i++) {
					if (Character.isDigit(source.charAt(i))) {
						
					} else if (source.charAt(i) == '.') {
						
					} else {
						return "";
					}
				}
				return null;
			}
		};
		// Same as filter but also allows '-', so share counts may be negative while cost and fee
		// may not.
		InputFilter filter2 = new InputFilter() {
			public CharSequence filter(CharSequence source,
					int start,
					int end,
					Spanned dest,
					int dstart,
					int dend) {

				for (int i = start; i < end; i++) {
					if (Character.isDigit(source.charAt(i))) {
						
					} else if (source.charAt(i) == '.') {
						
					} else if (source.charAt(i) == '-') {
						
					} else {
						return "";
					}
				}
				return null;
			}
		};
		float factor = getResources().getDisplayMetrics().density;
		// Large and extra-large screens both count as large and get fixed column widths below.
		largeScreen = (getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
				(getResources().getConfiguration().screenLayout &
						Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Row height is 50 dp converted to pixels; at a density of 2.0 this is 100 px.
		int height = Math.round(50.0f * factor);
		for (int i = 0; i < symbols.length; i++) {
			String symbol = symbols[i];
			Button symbolButton = new Button(this);
			// The row index is used as the id, which the shared click listener uses to find the
			// row's fields.
			symbolButton.setId(i);
			symbolButton.setText(symbol);
			symbolButton.setGravity(Gravity.CENTER_VERTICAL);
			symbolButton.setOnClickListener(clickListener);
			EditText shares = new EditText(this);
			shares.setText(QuoteUtils.normalizeValue(values.get(symbol)));
			shares.setInputType(InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL |
					InputType.TYPE_NUMBER_FLAG_SIGNED);
			shares.setFilters(new InputFilter[] { filter2 });
			
			EditText cost = new EditText(this);
			cost.setText(QuoteUtils.normalizeValue(costs.get(symbol)));
			cost.setInputType(InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL |
					InputType.TYPE_NUMBER_FLAG_SIGNED);
			cost.setFilters(new InputFilter[] { filter });
			
			EditText fee = new EditText(this);
			fee.setText(QuoteUtils.normalizeValue(fees.get(symbol)));
			fee.setInputType(InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL |
					InputType.TYPE_NUMBER_FLAG_SIGNED);
			fee.setFilters(new InputFilter[] { filter });
			LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			// All four views of a row are added at the same index so the columns stay aligned by
			// position.
			symbolLayout.addView(symbolButton, childParam);
			sharesLayout.addView(shares, childParam);
			costLayout.addView(cost, childParam);
			feeLayout.addView(fee, childParam);
			if (largeScreen) {
				symbolButton.setWidth(Math.round(150.0f * factor));
				shares.setWidth(Math.round(150.0f * factor));
				cost.setWidth(Math.round(150.0f * factor));
				fee.setWidth(Math.round(100.0f * factor));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Menu item id 0 is the accept action, handled as a save in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.note).setIcon(R.drawable.ic_action_accept)
	    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		// Id 0 is the accept item added in onCreateOptionsMenu and saves like OK.
		if (id == 0) {
			okAction(null);
			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return true;
        }
		return super.onOptionsItemSelected(item);
	}
}
