/*
 * Lets the user create, edit or delete a named portfolio of symbols with percent weights, kept in
 * the "MY_PORTFOLIO_TITLES" preferences. Those preferences hold a comma-joined name list under
 * "ROBO_PORTFOLIO" and, for each portfolio, a "symbol,percent;symbol,percent" string under
 * "ROBO_PORTFOLIO_" plus the name. onCreate wires the buttons and, when a "portfolio" extra is
 * present, rebuilds rows from storage through loadPortfolio. Each row pairs a percent field with a
 * text view whose tag holds the symbol. Tapping the text view opens RoboETFExpandableList for a
 * result, and onActivityResult writes the chosen symbol back into the row. Save validates the rows
 * and writes them, delete removes the portfolio, and both then finish with a result.
 */
package com.android.stock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class RoboPortfolioList extends AppCompatActivity {
	private Context context;
	private EditText nameInput;
	private LinearLayout subCategoryLayout;
	/**
	 * Rejects the whole inserted chunk if any character in it is an apostrophe or a comma;
	 * returning "" drops the input and null keeps it, so pasting "a,b" inserts nothing.
	 */
	InputFilter nameFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (source.charAt(i) == '\''|| source.charAt(i)==',') {
					return "";
				}
			}
			return null;
		}
	};

	/**
	 * The activity is kept as its own context so the anonymous listeners below can build intents
	 * and dialogs with it.
	 */
	public RoboPortfolioList() {
		context = this;
	}


	/**
	 * Null or empty arguments leave a blank row: the hint shows, there is no tag, and the percent
	 * field is empty. The percent field is added before the text view, and savePortfolio and
	 * onActivityResult tell the two apart by exact class name.
	 */
	private void addSymbolRow(String sTag,String sName,String sPercent) {
		LinearLayout mll = new LinearLayout(this);
		mll.setOrientation(LinearLayout.HORIZONTAL);
		// Row ids follow the number of rows already added, so each row gets its own id, and the
		// result handler updates every row whose id equals the returned one.
		final int subLayoutId = this.subCategoryLayout.getChildCount();
		mll.setId(subLayoutId);
		TextView tv1 = new TextView(this);
		tv1.setFilters(new InputFilter[] { nameFilter });
		tv1.setHint("Click here to select symbol");
		if (null != sName && !"".equals(sName)) {
			tv1.setText(sName);
		}
		if (null != sTag && !"".equals(sTag)) {
			tv1.setTag(sTag);
		}
		EditText et = new EditText(this);
		et.setFilters(new InputFilter[] { nameFilter });
		et.setHint("percent");
		et.setInputType(8194);
		if (null != sPercent && !"".equals(sPercent)) {
			et.setText(sPercent);
		}
        // Large and extra-large screens get bigger text and extra padding; other sizes keep the
        // defaults.
        int screenSize = getResources().getConfiguration().screenLayout &   Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
   screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
             
             et.setTextSize(24);
             tv1.setTextSize(18);
             tv1.setPadding(10, 0, 0, 0);
             mll.setPadding(10,10,10,10);
        }
		// onActivityResult looks for the row by the "sublayoutID" extra in the returned data, so
		// the row id sent here is what lets the picked symbol land in this row.
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(RoboPortfolioList.this.context,RoboETFExpandableList.class);
				Bundle extras = new Bundle();
				extras.putInt("sublayoutID",subLayoutId);
				i.putExtras(extras);
				RoboPortfolioList.this.startActivityForResult(i,0);
			}
		});
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mll.addView(et, lp1);
		mll.addView(tv1,lp2);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		this.subCategoryLayout.addView(mll, lp3);
	}

	/**
	 * Parses entries separated by ";", each split on ","; an entry with no comma is skipped. For
	 * example, "SPY,60;AGG,40" gives two rows tagged SPY and AGG with percents 60 and 40, each
	 * labelled with the looked-up name followed by the symbol in parentheses. A missing key adds
	 * no rows.
	 */
	private void loadPortfolio(String sName) {
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES",
				MODE_PRIVATE);
		String sSymbols = prefs.getString("ROBO_PORTFOLIO_" + sName, null);
		if (null == sSymbols) {
			return;
		}
		String[] sSymbolTemp = sSymbols.split(";");
		for (int i = 0; i < sSymbolTemp.length; i++) {
			String symbolwithAmount[] = sSymbolTemp[i].split(",");
			if (symbolwithAmount.length > 1) {
				String str = StockConstants.lookupFundName(symbolwithAmount[0],symbolwithAmount[0]) + "(" + symbolwithAmount[0] + ")";
				addSymbolRow(symbolwithAmount[0], str,symbolwithAmount[1]);
			}
		}
	}

	/**
	 * Returns 1 once the preferences are written, or 0 after showing an alert for the first check
	 * that fails. The name is trimmed before every check and before it is stored.
	 */
	private long savePortfolio() {
		SharedPreferences prefs = getSharedPreferences(
				"MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		String sPortfolioName = this.nameInput.getText().toString();
		if(null!=sPortfolioName)
		{
			
			sPortfolioName =sPortfolioName.trim();
		}
		String sNames = prefs.getString("ROBO_PORTFOLIO", null);
		
		ArrayList<String> Names = new ArrayList<String>();

		if ((sNames != null)) {
			String[] sNameTemp = sNames.split(",");
			Names = QuoteUtils.toArrayList(sNameTemp);
			// A name that already exists is allowed only when it equals the name this screen was
			// opened with, so an edit that keeps its name passes.
			if ((Names != null) && (Names.contains(sPortfolioName)) && (!sPortfolioName.equals(getIntent().getStringExtra("portfolio")))) {
				Dialog alertDialog = QuoteUtils.createDialog(this.context,
						null, getResources().getString(R.string.alert), -1,
						"This portfolio name exists. Please enter a new portfolio name.",
						getResources().getString(R.string.ok), null, null, null);
				alertDialog.show();
				return 0L;
			}
			
		} 
		
		LinearLayout lSubCategory = null;
		TextView tSubCategoryName = null;
		EditText tSubCategoryAmount = null;
		double dAmtTotal = 0.0D;
		int iSubCategory = this.subCategoryLayout.getChildCount();
		// Every row counts here, blank rows included, so one empty row is enough to get past this
		// check.
		if (("".equals(sPortfolioName)) || (iSubCategory == 0)) {
			Dialog alertDialog = QuoteUtils.createDialog(this.context,
					null, getResources().getString(R.string.alert), -1,
					"Please enter portfolio name or select at least one symbol.",
					getResources().getString(R.string.ok), null, null, null);
			alertDialog.show();
			return 0L;
		}
		// The comma would split the name inside the comma-joined name list. Colon and semicolon
		// are refused along with it.
		if((sPortfolioName!=null) && (sPortfolioName.indexOf("'")!=-1)){
			Dialog alertDialog = QuoteUtils.createDialog(this.context,
					null, getResources().getString(R.string.alert), -1,
					"Quotation mark is not allowed in the Portfolio Name",
					getResources().getString(R.string.ok), null, null, null);
			alertDialog.show();
			return 0L;
		}
		if(sPortfolioName.indexOf(":")!=-1 || sPortfolioName.indexOf(",")!=-1 || sPortfolioName.indexOf(";")!=-1){
			Dialog alertDialog = QuoteUtils.createDialog(this.context,
					null, getResources().getString(R.string.alert), -1,
					"Colon(:), Comma(,) or Semicolon(;) is not allowed in the Portfolio Name.",
					getResources().getString(R.string.ok), null, null, null);
			alertDialog.show();
			return 0L;
		}
		
		String sSymbols = "";
		// Every row's percent, with any "%" removed, is added to the total whether or not a symbol
		// was picked, so "25%" counts as 25.
		for (int i = 0; i < iSubCategory; i++) {
			lSubCategory = (LinearLayout) this.subCategoryLayout.getChildAt(i);
			int iSubCategoryItem = lSubCategory.getChildCount();
			String sSymbol = "";
			String sAmount = "";
			for (int j = 0; j < iSubCategoryItem; j++) {
				View vSubView = lSubCategory.getChildAt(j);
				if ("android.widget.EditText".equalsIgnoreCase(vSubView.getClass().getName())) {
					tSubCategoryAmount = (EditText) vSubView;
					sAmount = tSubCategoryAmount.getText().toString().replace("%","");
					dAmtTotal += QuoteUtils.parseDoubleSafe(sAmount);
				}
				if ("android.widget.TextView".equalsIgnoreCase(vSubView.getClass().getName())) {
					tSubCategoryName = (TextView) vSubView;
					if (tSubCategoryName.getTag() != null) {
						sSymbol = (String) tSubCategoryName.getTag().toString();
					}
				}
			}
			// Rows whose percent parses to zero are left out of the stored string, while a
			// non-zero percent with no symbol stops the save.
			if (QuoteUtils.parseDoubleSafe(sAmount).doubleValue() !=0.0D) {
				if ("".equals(sSymbol)) {
					Dialog alertDialog = QuoteUtils.createDialog(this.context,
							null, getResources().getString(R.string.alert), -1,
							"Please select a symbol for each percent.",
							getResources().getString(R.string.ok), null, null, null);
					alertDialog.show();
					return 0L;
				}
				// The first entry gets no leading ";". Rows SPY 60 and AGG 40 build
				// "SPY,60;AGG,40", the format loadPortfolio reads back.
				if ("".equals(sSymbols)) {
					sSymbols = sSymbol + "," + sAmount;
				} else {
					sSymbols = sSymbols + ";" + sSymbol + "," + sAmount;
				}
			}
		}
		// The sum must equal exactly 100 as a double: 60 + 40 passes, while 60 + 30 shows this
		// alert and nothing is written.
		if (dAmtTotal != 100.0D) {
			Dialog alertDialog = QuoteUtils.createDialog(this.context,
					null, getResources().getString(R.string.alert), -1,
					"The total percent of each portfolio should be equal to 100.",
					getResources().getString(R.string.ok), null, null, null);
			alertDialog.show();
			return 0L;
		}
		SharedPreferences.Editor edit = prefs.edit();
		// A renamed portfolio takes the old name's place, and the old symbol key goes.
		String sOldName = getIntent().getStringExtra("portfolio");
		if (sOldName != null && !sOldName.equals(sPortfolioName) && Names.contains(sOldName)) {
			Names.set(Names.indexOf(sOldName), sPortfolioName);
			edit.remove("ROBO_PORTFOLIO_" + sOldName);
		}
		// A new portfolio's name is appended to the end of the list; after a rename the new name
		// is already in the list, so it isn't added twice.
		if (!Names.contains(sPortfolioName)) {
			Names.add(sPortfolioName);
		}
		String sTemp = QuoteUtils.joinList(Names, ",");
		edit.putString("ROBO_PORTFOLIO", sTemp);
		edit.putString("ROBO_PORTFOLIO_" + sPortfolioName, sSymbols);
		// commit writes synchronously, so the stored data is in place before the save handler
		// finishes the activity.
		edit.commit();

		return 1L;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, which is the code addSymbolRow uses when it starts the
		// picker.
		switch (requestCode) {
		case 0: {
			// The returned symbol, name and row id are read only for this result code.
			if (-1 == resultCode) {
				LinearLayout lSubCategoryTemp = null;
				int iSubCategoryTemp = 0;
				int iSubCategory = subCategoryLayout.getChildCount();
				String stag = data.getStringExtra("symbol");
				String sName = data.getStringExtra("symbolName");
				// -1 is used when the extra is absent. It never matches a row, because row ids
				// start at 0.
				int sublayoutID = data.getIntExtra("sublayoutID", -1);
				for (int i = 0; i < iSubCategory; i++) {
					lSubCategoryTemp = (LinearLayout) subCategoryLayout
							.getChildAt(i);
					if (lSubCategoryTemp.getId() == sublayoutID) {
						iSubCategoryTemp = lSubCategoryTemp.getChildCount();
						for (int j = 0; j < iSubCategoryTemp; j++) {
							View vSubViewTemp = lSubCategoryTemp.getChildAt(j);
							// The exact class-name match skips the percent EditText, so only the
							// label and tag of the symbol view change.
							if (("android.widget.TextView".equalsIgnoreCase(vSubViewTemp
											.getClass().getName()))) {
								TextView tScript = (TextView) vSubViewTemp;
								tScript.setText(sName);
								tScript.setTag(stag);
							}
						}

					}
				}
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);

		if (getIntent().getStringExtra("portfolio") != null) {
			getWindow().setSoftInputMode(3);
		}
		
		setContentView(R.layout.robo_portfolio_add_edit);
		
		String sTitle = "Add Portfolio";
		setTitle(sTitle);
		
		this.nameInput = ((EditText) findViewById(R.id.mainCategory));
		this.nameInput.setFilters(new InputFilter[] { this.nameFilter });
		this.subCategoryLayout = ((LinearLayout) findViewById(R.id.subCategoryLayout));
		
		ImageView divider = (ImageView)findViewById(R.id.divider);
		divider.setImageBitmap(BitmapFactory.decodeResource(getResources(),android.R.drawable.divider_horizontal_bright));
		
		ImageButton addButton = (ImageButton) findViewById(R.id.addSubCategoryButton);
		addButton.setImageDrawable(getResources()
				.getDrawable(R.drawable.ic_input_add));
		addButton.setOnClickListener(new View.OnClickListener() {
	     		public void onClick(View v) {
				RoboPortfolioList.this.addSymbolRow(null,null,null);
			}
		});
		Button save = (Button) findViewById(R.id.categorySave);
		Button back = (Button) findViewById(R.id.categoryBack);
		Button delete = (Button) findViewById(R.id.categoryDelete);
		// A result of 0 means an alert is already showing, so the screen stays open for the user
		// to correct the input.
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long l = RoboPortfolioList.this.savePortfolio();
				if (l == 0L) {
					return;
				}
				// Only a result of 1 gets past these checks, sets the result and closes the
				// screen.
				if (l == -1L) {
					QuoteUtils.createDialog(RoboPortfolioList.this.context,
							null,RoboPortfolioList.this.getResources()
									.getString(R.string.alert), -1,"Unable to Save.", RoboPortfolioList.this
									.getResources().getString(R.string.ok), null,
							null, null).show();
					return;
				}
				Intent i = new Intent(
						RoboPortfolioList.this.context,RoboETFExpandableList.class);
				RoboPortfolioList.this.setResult(-1, i);
				RoboPortfolioList.this.finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(
						RoboPortfolioList.this.context,RoboETFExpandableList.class);
				RoboPortfolioList.this.setResult(0, i);
				RoboPortfolioList.this.finish();
			}
		});
		// The portfolio is removed under the name passed in the "portfolio" extra; when that extra
		// is absent, the name list is rewritten without changes.
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = RoboPortfolioList.this.getSharedPreferences(
								"MY_PORTFOLIO_TITLES",
								MODE_PRIVATE);
				String sPortfolioName = RoboPortfolioList.this.getIntent()
						.getStringExtra("portfolio");
				if(null!=sPortfolioName)
				{
					
					sPortfolioName =sPortfolioName.trim();
				}
				String sNames = prefs.getString("ROBO_PORTFOLIO", null);
				ArrayList<String> Names = new ArrayList<String>();
				if (sNames != null) {
					String[] sNameTemp = sNames.split(",");
					Names = QuoteUtils.toArrayList(sNameTemp);
					// The stored name list and the symbol key are both removed for the trimmed
					// name this screen was opened to edit, whatever the field now holds.
					Names.remove(sPortfolioName);
				}
				SharedPreferences.Editor edit = prefs.edit();
				String sTemp = QuoteUtils.joinList(Names, ",");
				edit.putString("ROBO_PORTFOLIO", sTemp);
				edit.remove("ROBO_PORTFOLIO_" + sPortfolioName);
				edit.commit();
				Intent i = new Intent(
						RoboPortfolioList.this.context,RoboETFExpandableList.class);
				RoboPortfolioList.this.setResult(-1, i);
				RoboPortfolioList.this.finish();
			}
		});
		// Edit mode depends on a non-empty "portfolio" extra: it sets the title, fills the name,
		// shows the delete button and loads the stored rows after all listeners are wired.
		String sPortfolioName = getIntent().getStringExtra("portfolio");
		if (sPortfolioName != null && !"".equals(sPortfolioName)) {
			sTitle = "Edit Portfolio";
			setTitle(sTitle);
			nameInput.setText(sPortfolioName);
			nameInput.setFilters(new InputFilter[] { nameFilter });
			delete.setVisibility(View.VISIBLE);
			loadPortfolio(sPortfolioName);
		}
	}

	/**
	 * The home button in the action bar behaves like the back key; every other item goes to the
	 * superclass.
	 */
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		 switch ( item.getItemId() )
		   {
		      case android.R.id.home:
		        	onBackPressed();
		        	return true;
		   }
		return super.onOptionsItemSelected(item);
	}
}
