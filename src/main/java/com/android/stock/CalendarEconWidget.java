/*
 * Shows an economic calendar in a WebView built from a bundled HTML asset, with the list of
 * countries taken from saved preferences. onCreate reads the comma-separated currency codes and
 * the theme, puts the codes in place of the "country_currency" placeholder, and loadWebView
 * renders the result as the whole content view. The EDIT menu opens a dialog in which
 * CountryAdapter toggles codes in selectedList; OK sorts the codes, saves them and rebuilds the
 * page, while HELP explains the A, F and P abbreviations.
 */
package com.android.stock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CalendarEconWidget extends AppCompatActivity {
	private Context context = this;
	private WebView webView;
	int theme = 1;
	String html = "";
	/**
	 * Each entry is "Name:CODE"; only the part after the colon goes into selectedList and the
	 * saved preference.
	 */
	public static final String[] COUNTRIES = { "United States:USD",
			"Australia:AUD",
			"Canada:CAD",
			"China:CNY", 
		"European Union:EUR", "France:FRF", "Germany:DEM", "India:INR", "Italy:ITL", "Japan:JPY", "Mexico:MXN", "South Africa:ZAR",
		"Spain:ESP", "Switzerland:CHF", "United Kingdom:GBP"};
	/**
	 * These are the same entries with ";" and a drawable id appended. onCreate passes them to
	 * splitToMap with ";", and getView looks each icon up by its "Name:CODE" text, falling back to
	 * the help icon.
	 */
	public static final String[] COUNTRY_ICON_ENTRIES = { "United States:USD;"+R.drawable.f_us,
		"Australia:AUD;"+R.drawable.f_au,
		"Canada:CAD;"+R.drawable.f_ca,
		"China:CNY;"+R.drawable.f_cn, 
	"European Union:EUR;"+R.drawable.f_eu, "France:FRF;"+ R.drawable.f_fr, "Germany:DEM;"+R.drawable.f_de, "India:INR;"+ R.drawable.f_in,
	"Italy:ITL;"+R.drawable.f_it, "Japan:JPY;"+R.drawable.f_jp, "Mexico:MXN;"+R.drawable.f_mx, "South Africa:ZAR;"+R.drawable.f_za,
	"Spain:ESP;"+R.drawable.f_es, "Switzerland:CHF;"+ R.drawable.f_ch, "United Kingdom:GBP;"+R.drawable.f_gb};
	/**
	 * This default is used until a "default_country" preference has been saved.
	 */
	String selectedCountries = "USD,CAD,EUR";
	private ArrayList<String> selectedList = new ArrayList<String>();
	private Map<String,String> icons = new HashMap<String,String>();

	private ListView createCountryList() {
		ListView countryList = new ListView(this);
		CountryAdapter countryAdapter = new CountryAdapter(this,
				R.layout.row_country, COUNTRIES);
		countryList.setAdapter(countryAdapter);

		return countryList;
	}

	private void loadWebView() {
		// Each call builds a new WebView and replaces the content view, so reloading after an edit
		// discards the old view.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		if (this.theme == 0) {
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", "");
		this.setContentView(webView);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeHelper.applyWindowTheme(this, true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("Economic Calendar");

		SharedPreferences viewPrefs = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		selectedCountries = viewPrefs.getString("default_country", selectedCountries);
    	selectedList = QuoteUtils.splitToList(selectedCountries);

		this.theme = viewPrefs.getInt("THEME_INT", 1);
		String html1 = QuoteUtils.readAsset(this, "tradingview_econ_calendar.html");
		// String.replace swaps every occurrence, so by default the page receives "USD,CAD,EUR".
		html1 = html1.replace("country_currency", selectedCountries);

		if (this.theme == 0) {
			// Every "light" in the asset text is replaced, not only a theme setting.
			html1 = html1.replace("light", "dark");
		}

		html = html1;
		icons = QuoteUtils.splitToMap(COUNTRY_ICON_ENTRIES,";");

		loadWebView();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);

		menu.add(0, 0, 0, "HELP").setIcon(R.drawable.ic_action_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 0, "EDIT").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override 
	    public boolean onOptionsItemSelected(MenuItem item) { 
	        int id = item.getItemId(); 

	        // Ids 0 and 1 match the items added in onCreateOptionsMenu.
	        if (id == 0) {
				QuoteUtils.createDialog(CalendarEconWidget.this, null, "Symbols", android.R.drawable.ic_dialog_info, "A: Actual\n\nF: Forecast\n\nP: Prior",
						getResources().getString(R.string.ok), null, null, null).show();
	        	return true;
	        }else if (id == 1) {
				final SharedPreferences viewPrefs = this.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
                  builder.setTitle("Choose the country");
                  // Each dialog gets a new list whose checkmarks are read from selectedList.
                  builder.setView(createCountryList());
                  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                    	  // Reverse order puts the codes in descending order: [EUR, USD, CAD] is
                    	  // saved as "USD,EUR,CAD".
                    	  Collections.sort(selectedList, Collections.reverseOrder());
                    	  selectedCountries = QuoteUtils.joinList(selectedList, ",");
							final SharedPreferences.Editor preferenceEditor = viewPrefs.edit();
							preferenceEditor.putString("default_country", selectedCountries);
							// commit writes the preference synchronously before the page is
							// rebuilt.
							preferenceEditor.commit();
                    	  String html1 = QuoteUtils.readAsset(context, "tradingview_econ_calendar.html");
    		              html1 = html1.replace("country_currency", selectedCountries);
                    	  if(theme==0) {
                    		  html1 = html1.replace("light", "dark");
                    	  }
                    	  html = html1;
							loadWebView();
                      }
                  });
				  // Cancel only dismisses the dialog; codes toggled in it stay in selectedList
				  // until the next OK saves them.
				  builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int id) {
						  dialog.dismiss();
					  }
				  });
				  builder.show();

	        	return true;
	        } else if (id == android.R.id.home) {
	            onBackPressed();
	            return true;
	        }

	        return super.onOptionsItemSelected(item); 
	    } 

	public class CountryAdapter extends ArrayAdapter<String> {
		private String[] countries;
		private int layoutResId;

		public CountryAdapter(Context context, int resource,
				String[] countries) {
			// No list is passed to the superclass, so getCount and getView read countries
			// directly.
			super(context, resource);
			this.layoutResId = resource;
			this.countries = countries;
		}

		@Override
		public int getCount() {
			return countries.length;
		}
       
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(layoutResId, parent, false);
			}
			final CheckedTextView tv = (CheckedTextView) convertView
					.findViewById(R.id.text1);
			// The click handler flips the check itself and adds or removes the code, and the
			// contains checks keep selectedList free of duplicates.
			tv.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            CheckedTextView country = (CheckedTextView) v;
		            String country1[] = country.getText().toString().split(":");
		            if(country.isChecked()) {
		            	country.setChecked(false);
		            	if(selectedList.contains(country1[1])) {
		            		selectedList.remove(country1[1]);
		            	}
		            }else {
		            	country.setChecked(true);
		            	if(!selectedList.contains(country1[1])) {
		            		selectedList.add(country1[1]);
		            	}
		            }
		        }
		    });
			String country = countries[position];
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.icon);
			icon.setImageResource(QuoteUtils.toInt(icons.get(country), R.drawable.ic_action_help));
			tv.setText(country);
			String country1[] = country.split(":");
			// The checked state is set from selectedList on every bind, so a reused convertView
			// does not keep another row's check.
			if (selectedList.contains(country1[1])) {
				tv.setChecked(true);
			}else {
				tv.setChecked(false);
			}
			// Theme 1 alternates light row backgrounds by even and odd position; every other value
			// alternates dark ones.
			if(theme==1) {
				if(((position/2)*2)==position) {
					convertView.setBackgroundColor(Color.WHITE);
				}else {
					convertView.setBackgroundColor(407416319);
				}
			}else {
				if(((position/2)*2)==position) {
					convertView.setBackgroundColor(Color.BLACK);
				}else {
					convertView.setBackgroundColor(-14540254);
				}
			}
			}catch(Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

}
