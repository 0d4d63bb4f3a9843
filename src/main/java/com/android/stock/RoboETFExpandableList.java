/*
 * Lets the user pick a fund symbol and return it to the calling activity. onCreate turns
 * StockConstants.vanguardGroups into an expandable list of categories and their funds. Tapping a
 * fund, or entering a symbol in the dialog opened from the action-bar item, puts symbol,
 * symbolName and the caller's sublayoutID into a result intent with RESULT_OK and finishes. The
 * dialog's text fields are held in fields set by buildInputLayout, which its OK listener reads
 * later.
 */
package com.android.stock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoboETFExpandableList extends AppCompatActivity {

	/**
	 * One map per category, holding its name under groupKey; the adapter reads these.
	 */
	List<Map<String, String>> groups;
	EditText symbolInput;
	EditText nameInput;
	private ExpandableListAdapter expandableAdapter;
	/**
	 * groupKey and childKey are the map keys the adapter uses to fill text1 in group and child
	 * rows.
	 */
	private String groupKey = "CATEGORY";
	private String childKey = "SUBCATEGORY";
	
	/**
	 * Builds the dialog body and stores the two EditText views in symbolInput and nameInput; each
	 * call replaces them, so the OK listener reads the fields of the dialog being shown.
	 */
	private LinearLayout buildInputLayout() {
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.VERTICAL);
		alertLayout.setPadding(5, 5, 5, 5);
		TextView symbolLabel = new TextView(this);
		symbolLabel.setText("Symbol");
		symbolLabel.setTextSize(16);
		symbolLabel.setPadding(5, 0, 0, 0);
		symbolInput = new EditText(this);
		TextView nameLabel = new TextView(this);
		nameLabel.setText("Name");
		nameLabel.setTextSize(16);
		nameLabel.setPadding(5, 0, 0, 0);
		nameInput = new EditText(this);
		alertLayout.addView(symbolLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		alertLayout.addView(symbolInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		alertLayout.addView(nameLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		alertLayout.addView(nameInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return alertLayout;
	}
	
	public void showCustomEtfDialog() {
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The symbol is uppercased and an empty name falls back to the symbol; e.g. symbol
				// "vti" with no name gives symbol "VTI" and symbolName "VTI(VTI)". An empty symbol
				// returns without setting a result, leaving this activity open.
				String symbol=symbolInput.getText().toString().toUpperCase();
				String symbolName=nameInput.getText().toString();
				if("".equals(symbolName)) {
					symbolName=symbol;
				}
				if("".equals(symbol)) {
					return;
				}
				Bundle bundle=new Bundle();
				Intent resultIntent=new Intent();
				bundle.putString("symbol", symbol);
				bundle.putString("symbolName", symbolName+"("+symbol+")");
				// sublayoutID is echoed from the launching intent, -1 if absent, so the caller can
				// tell which slot the choice is for.
				bundle.putInt("sublayoutID", getIntent().getIntExtra("sublayoutID", -1));
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		};
		Dialog alertDialog = QuoteUtils.createDialog(this, buildInputLayout(), "Choose Your Own ETF or Fund", -1, null,getResources().getString(R.string.ok), listener, getResources().getString(R.string.cancel), null);
		alertDialog.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.expendablelistview);
		setTitle("Vanguard ETF");
		
		ExpandableListView expandableListView=(ExpandableListView) findViewById(R.id.listview);
		Resources resource=expandableListView.getResources();
		Drawable divider = resource.getDrawable(android.R.drawable.divider_horizontal_bright);
		expandableListView.setDivider(divider);
		expandableListView.setChildDivider(divider);
		
		groups = new ArrayList<Map<String, String>>();
		final List<List<Map<String, String>>> childLists = new ArrayList<List<Map<String, String>>>();
		final String[] vgdFunds=StockConstants.vanguardGroups;
		// Each entry of vanguardGroups is split on ":"; vgdGroups holds the parts before it and
		// subGroupMap maps each group to the rest.
		String[] vgdGroups=QuoteUtils.firstPartOfEach(vgdFunds,":");
		final Map<String, String> subGroupMap=QuoteUtils.splitToMap(vgdFunds, ":");
		
		for(int i=0;i<vgdGroups.length;i++) {
			Map<String,String> group=new HashMap<String, String>();
			groups.add(group);
			group.put(groupKey, vgdGroups[i]);
			String key=vgdGroups[i];
			// The value is a comma-separated symbol list; a group with no map entry would leave
			// funds null and make the split throw.
			String funds=subGroupMap.get(key);
			String[] symbols=funds.split(",");
			List<Map<String, String>> tempChildList = new ArrayList<Map<String, String>>();
			for(int j=0;j<symbols.length;j++){
				Map<String, String> temp = new HashMap<String, String>();
				String symbol=symbols[j];
				// Each child shows the looked-up fund name followed by the symbol, e.g. "<name>
				// (VTI)", and keeps the bare symbol under "symbol" for the click handler.
				String fullName=StockConstants.lookupFundName(symbol, symbol);
				fullName +=" ("+symbols[j]+")";
				temp.put(childKey,fullName);
				temp.put("symbol", symbols[j]);
				tempChildList.add(temp);
			}
			childLists.add(tempChildList);
		}
		
	    // Group rows show groupKey and child rows show childKey, each in text1 of the platform's
	    // expandable list layouts.
	    expandableAdapter = new SimpleExpandableListAdapter(this, groups,
	    		android.R.layout.simple_expandable_list_item_1,
	    		new String[] { groupKey },
	    		new int[] { android.R.id.text1 },
	    		childLists,
	    		android.R.layout.simple_expandable_list_item_2,
	    		new String[] { childKey },
	    		new int[] { android.R.id.text1 }
	    		);
	    
	    expandableListView.setAdapter(expandableAdapter);
	    expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// childLists is indexed by the same group and child positions the adapter was
				// built from, so the clicked row's map is found directly; "SUBCATEGORY" is the
				// same key as childKey.
				String symbol=childLists.get(groupPosition).get(childPosition).get("symbol");
				String symbolName=childLists.get(groupPosition).get(childPosition).get("SUBCATEGORY");
				Bundle bundle=new Bundle();
				Intent resultIntent=new Intent();
				bundle.putString("symbol", symbol);
				bundle.putString("symbolName", symbolName);
				bundle.putInt("sublayoutID", getIntent().getIntExtra("sublayoutID", -1));
				resultIntent.putExtras(bundle);
				RoboETFExpandableList.this.setResult(RESULT_OK, resultIntent);
				finish();
				return false;
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		// Item id 0 is the add-symbol action handled in onOptionsItemSelected, and it always shows
		// in the action bar.
		menu.add(0,0,0,R.string.addSymbol).
		setIcon(R.drawable.ic_action_new).
		setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showCustomEtfDialog();
			return true;
		// The home button behaves like back, finishing without setting a result.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
