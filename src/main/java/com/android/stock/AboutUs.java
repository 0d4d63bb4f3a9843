/*
 * Shows the app's About screen as a list of fixed labels, with the first label carrying the
 * installed version name when the package manager reports one. A click is matched to an action by
 * comparing the clicked row's text with the label array, so the array must hold the same text that
 * the list shows. Depending on the match, the click opens a web page, starts an email or share
 * chooser, or shows an information dialog. The toolbar home button goes back.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutUs extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Labels in display order; the click handler matches rows by position in this array, so its
	 * order decides which action each label gets.
	 */
	private String[] menuItems = {"Change Log/Version",
	                               "Send us feedback", "Words from developer",
								   "Frequently Asked Questions", "EULA",
								   "Share this app", "EZ Stock Quote for iOS",
                                    "Check update"};
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("About");
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            if (version != null) {
                // Changes the array entry itself rather than a copy, so the later comparison
                // against menuItems[0] matches the versioned text, for example "Change Log/Version
                // - v2.1".
                this.menuItems[0] = this.menuItems[0] + " - v" + version;
                setTitle("About - v" + version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Each row is a one-key map so the adapter can bind the "text" value to the text1 view of
		// each row layout.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (int i = 0; i < menuItems.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("text", QuoteUtils.normalizeValue(menuItems[i]));
			items.add(item);
		}
		ListView list = (ListView)findViewById(R.id.listview);
		list.setAdapter(new StripedRowAdapter(this, items,
				R.layout.simple_list_item_color, new String[] { "text" }, new int[] { R.id.text1 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView)view.findViewById(R.id.text1);
				// Actions are chosen by the visible text, compared case-insensitively, rather than
				// by position.
				String string = tv.getText().toString();
				if (menuItems[0].equalsIgnoreCase(string)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stockapp.example/versions"));
					startActivity(browserIntent);
					return;
				}
				else if (menuItems[1].equalsIgnoreCase(string)) {
                    // Stays empty if the version lookup throws, so the subject then starts with
                    // the app name alone.
                    String appVersion = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version = pInfo.versionName;
                        appVersion = "v" + version + " ";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The device details go into the message body, for example "Android: 13"
                    // followed by the maker and model on the next line.
                    String deviceInfo = "Android: " + Build.VERSION.RELEASE;
                    deviceInfo += "\nModel: " + Build.MANUFACTURER + " " + Build.MODEL +"\n";

					// Launch email
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@stockapp.example" });
					intent.putExtra(Intent.EXTRA_SUBJECT, appVersion + getResources().getString(R.string.app_name));
					intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
					// Uses the context field captured at construction, which refers to this
					// activity, so the chooser starts from the activity.
					Context context = AboutUs.this.context;
					context.startActivity(Intent.createChooser(intent, "Send mail..."));
				}
				// The feedback branch above has no return, so that click also reaches this lookup;
				// the comparisons below don't match the feedback label, so nothing else runs for
				// it.
				String developerWords = context.getResources().getString(R.string.developerWords);
				if (menuItems[2].equalsIgnoreCase(string)) {
					QuoteUtils.createDialog(context, null,
							"Thank You", android.R.drawable.ic_dialog_info,
							developerWords, "OK", null, null, null).show();
					return;
				}
				else if (menuItems[3].equalsIgnoreCase(string)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stockapp.example/faq"));
					startActivity(browserIntent);
				}
				else if (menuItems[4].equalsIgnoreCase(string)) {
					String eula = "In no event shall, Example Apps be liable for any damages (including, without limitation, lost profits, " +
							"business interruption, or lost information) rising out of any use of or inability to use this application. " +
							"In no event will Example Apps be liable for loss of data or for indirect, special, incidental, consequential " +
							"(including lost profit), or other damages, tort or otherwise. Example Apps shall have no liability with respect " +
							"to the content of the application or any part thereof, including but not limited to errors or omissions contained therein, " +
							"libel, infringements of rights of publicity, privacy, trademark rights, business interruption, " +
							"personal injury, loss of privacy, moral rights or the disclosure of confidential information.";
							
					QuoteUtils.createDialog(context, null,
							"EULA", android.R.drawable.ic_dialog_info,
							eula, "I agree", null, null, null).show();
				}
				else if (menuItems[5].equalsIgnoreCase(string)) {
					// Launch email
					Intent intent = new Intent(Intent.ACTION_SEND);
					// Unlike the feedback email, this share uses the text/plain type and sets no
					// recipient, so the chooser offers any app that accepts plain text.
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "See \"Stock Quote\" on your Android phone");
					intent.putExtra(Intent.EXTRA_TEXT, "Your friend has sent you the following Android application.\nhttps://play.google.com/store/apps/details?id=com.android.stock");
					Context context = AboutUs.this.context;
					context.startActivity(Intent.createChooser(intent, "Send mail..."));
				}
				else if (menuItems[6].equalsIgnoreCase(string)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://itunes.apple.com/us/app/ez-stock-quote/idYOUR_APP_ID?ls=1&mt=8"));
					startActivity(browserIntent);
				}
				else if (menuItems[7].equalsIgnoreCase(string)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.stock"));
					startActivity(browserIntent);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action bar home button behaves like the back button.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
