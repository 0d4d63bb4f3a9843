/*
 * Lets the user pick a Google account, saves it under GOOGLE_DRIVE_ACCOUNT in the
 * MY_PORTFOLIO_TITLES preferences, and builds a Drive client from it that the directory and
 * transfer button listeners work with. onCreate restores a saved account and shows the transfer
 * controls only when the client was built and the account is still on the device; otherwise it
 * forgets the saved name. A picked account comes back through onActivityResult, which rebuilds the
 * static driveService. Folder paths live as button text, are edited through showDirDialog, and
 * transferFile splits a path and hands the work to a TransferTask on a new thread.
 */
package com.android.stock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Google Drive Activity
 */
public class GoogleDriveJava extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Field of the most recent directory dialog; each buildDirLayout call replaces it, so it
	 * always refers to the latest dialog's input.
	 */
	EditText dirEditText;
	
	private LinearLayout driveLayout;
	Context context = this;
	
	private Button authButton;

    GoogleAccountCredential credential;

    /**
     * Bound to the looper of the thread that constructs the activity, which for an activity is the
     * main thread.
     */
    final Handler handler = new Handler();	
	
    @Override
	public void onCreate(android.os.Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Applied before setContentView so the inflated views pick up the chosen theme.
	    ThemeHelper.applyWindowTheme(this, true);
	    
		setContentView(R.layout.google_drive_java);
		setTitle("Google Drive");		
		
	    // Replaces this thread's policy with one that permits every operation, so blocking network
	    // or disk work on the main thread is not reported or rejected.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
		
	    android.content.SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
	    android.content.SharedPreferences.Editor editor = prefs.edit(); 

		try{					
			PlayServicesCallback playServicesCallback = new PlayServicesCallback(this);
			
			// A result of 0 means Play services are available; any other code only shows the
			// alert, and setup below still continues.
			if( com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != 0 ){
				QuoteUtils.createDialog(context, null, getResources().getString(R.string.alert), android.R.drawable.ic_dialog_alert, "Please update Google Play Store app to get Google Play services APK.", getResources().getString(R.string.ok), playServicesCallback, null, null).show();
			}
			
		    // Credential requests the full Drive scope; no account is attached until
		    // setSelectedAccountName is called.
		    credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE));	      
		    String driveAccount = prefs.getString("GOOGLE_DRIVE_ACCOUNT", null);
		    
		    authButton = (Button)findViewById(R.id.google_auth_button);
		    authButton.setOnClickListener(new AuthClickListener(this));
		    
		    driveLayout = (LinearLayout)findViewById(R.id.google_drive_layout);
		    
		    // A missing or empty saved name goes straight to the unselected state without touching
		    // preferences.
		    if( driveAccount != null && !"".equals(driveAccount)){
			    credential.setSelectedAccountName(driveAccount);
			    driveService = buildDriveService(credential);			    
			    
		    	// If the saved account was removed from the device, the name is deleted so the
		    	// next launch starts unselected.
		    	if( driveService != null && hasAccount(context, driveAccount) ){
			        authButton.setText(driveAccount);
				    driveLayout.setVisibility(LinearLayout.VISIBLE);
				} else {
					driveLayout.setVisibility(LinearLayout.GONE);
					authButton.setText(getResources().getString(R.string.choose_google_account));
					editor.remove("GOOGLE_DRIVE_ACCOUNT");
					editor.commit();
				}
			} else {
				driveLayout.setVisibility(LinearLayout.GONE);			    		    
				authButton.setText(getResources().getString(R.string.choose_google_account));
			}
		    
		    final Button dbDirBtn = (Button)findViewById(R.id.db_dir_button);
		    final Button csvDirBtn = (Button)findViewById(R.id.csv_dir_button);
		    
		    // The button text is the folder path itself; the defaults apply only when no path was
		    // saved.
		    dbDirBtn.setText(prefs.getString("DRIVE_DB_DIR", "stockquote/xml"));
		    
		    csvDirBtn.setText(prefs.getString("DRIVE_CSV_DIR", "stockquote/csv"));		    
		    
		    dbDirBtn.setOnClickListener(new DbDirClickListener(this, dbDirBtn));
		    
		    csvDirBtn.setOnClickListener(new CsvDirClickListener(this, csvDirBtn));	
		    
		    final Button upDbBtn = (Button)findViewById(R.id.upload_button);
		    final Button upCsv1Btn = (Button)findViewById(R.id.upload_csv_button);
		    final Button downDbBtn = (Button)findViewById(R.id.download_button);
		    final Button downCsv2Btn = (Button)findViewById(R.id.download_csv_button);
		    
		    // Each listener gets the directory button rather than a fixed string, so it can read a
		    // path changed later through the dialog.
		    upDbBtn.setOnClickListener(new UploadDbListener(this, dbDirBtn));
		    upCsv1Btn.setOnClickListener(new UploadCsvListener(this, csvDirBtn));
		    downDbBtn.setOnClickListener(new DownloadDbListener(this, dbDirBtn));
		    downCsv2Btn.setOnClickListener(new DownloadCsvListener(this, csvDirBtn));
		} catch (Exception ex) {
			// Any failure during setup leaves the screen in the unselected state and forgets the
			// saved account.
			ex.printStackTrace();
			driveLayout.setVisibility(LinearLayout.GONE);			    		    
			authButton.setText(getResources().getString(R.string.choose_google_account));
			editor.remove("GOOGLE_DRIVE_ACCOUNT");
			editor.commit();
		}
	}    
    
	/**
	 * Check whether specified account exists
	 */
	private static boolean hasAccount(Context context, String account){		
		// Scans every device account, ignoring names that are not email addresses, and stops at
		// the first case-insensitive match; no accounts or a null name give false.
		Account[] accounts = AccountManager.get(context).getAccounts();
        Account thisAccount;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String thisAccountName = null;
        boolean hasAccount = false;
        
		for( int i=0;i < accounts.length;i++){
			thisAccount = accounts[i];
			
			if( emailPattern.matcher(thisAccount.name).matches() ){
				thisAccountName = thisAccount.name;
				
				if( account != null && account.equalsIgnoreCase(thisAccountName) ){
					hasAccount = true;
					break;
				}
			}
		}
		
		return hasAccount;
	}
	
	/**
	 * Request 1 returns the picked account; an unsuccessful result of request 2 reopens the account picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    SharedPreferences.Editor editor = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit();
	    switch (requestCode) {
	    case 1:
	    	// A successful pick whose name is null breaks out without changing anything; a
	    	// cancelled pick or one without extras falls through to clearing the saved account.
	    	if( resultCode == RESULT_OK && data != null && data.getExtras() != null ){
	    		String accountName = data.getStringExtra("authAccount");
	    		
	    		if( accountName != null ){
	    			credential.setSelectedAccountName(accountName);
	    			// Rebuilt so the shared static client carries the newly selected account.
	    			driveService = buildDriveService(credential);
	    			authButton.setText(accountName);
	    			driveLayout.setVisibility(LinearLayout.VISIBLE);
	    			editor.putString("GOOGLE_DRIVE_ACCOUNT", accountName);
	    			editor.commit();
	    		}
	    		break;
	    	}
	    	driveLayout.setVisibility(LinearLayout.GONE);
	    	authButton.setText(getResources().getString(R.string.choose_google_account));
	    	editor.remove("GOOGLE_DRIVE_ACCOUNT");
	    	editor.commit();
	    	break;
	    case 2:
	    	if( resultCode != RESULT_OK ){
	    		// Reopens the picker under request 1, so its result is handled by the case above.
	    		startActivityForResult(credential.newChooseAccountIntent(), 1);
	    	}
	    	break;
	    default:
	    	break;
	    }
	}
	
	final void showDirDialog(final Button button, final String defaultDir, final String dirKey){
	    android.content.SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
	    android.content.SharedPreferences.Editor editor = prefs.edit(); 
	    // The editor is handed over uncommitted; saving the confirmed path under dirKey happens in
	    // DirConfirmListener.
	    DirConfirmListener dir_confirm_listener = new DirConfirmListener(this, button, editor, dirKey);
		String drive_dir = getResources().getString(R.string.drive_dir);
		String btnCancel = getResources().getString(R.string.cancel);
		String btnOK = getResources().getString(R.string.ok);
						
	    // Only the OK button has a listener; Cancel just closes the dialog.
	    QuoteUtils.createDialog(this, buildDirLayout(defaultDir), drive_dir, android.R.drawable.ic_dialog_info, null, btnOK, dir_confirm_listener, btnCancel, null).show();
	}
	
	/**
	 * Builds the layout with the directory input field.
	 */
	private LinearLayout buildDirLayout(final String defaultDir){
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		layout.setPadding(10,10,10,10);
		
		dirEditText = new EditText(this);
		dirEditText.setText(defaultDir);
		
		TextView dirTitle = new TextView(this);
		dirTitle.setText("(dir or dir/sub_dir)");
		dirTitle.setTextSize(16f);
		dirTitle.setTypeface(null, Typeface.ITALIC);			
		
		layout.addView(dirEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(dirTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		DirTextWatcher watcher = new DirTextWatcher(this); 
		dirEditText.addTextChangedListener(watcher);
		
		return layout;
	}
	
	/**
	 * Runs the Drive transfer for the given folder path on a background thread.
	 */
	void transferFile(final String folderName, final java.io.File file, final String dbFileName, final String action){
		// Shown before validation so both early exits can dismiss it; the last two flags make it
		// indeterminate and cancelable.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);			
		
		if( folderName == null || "".equals(folderName) ){	showMessage("Error"); progressDialog.dismiss(); return; }
			
		if( file == null ){	showMessage("Error"); progressDialog.dismiss(); return; }
		
		// Backslashes become slashes before splitting, so "a\\b/c" yields [a, b, c]; split drops
		// trailing empties ("x/" gives [x]) but a leading slash keeps an empty first element ("/x"
		// gives ["", x]).
		String[] dirArray = folderName.replace("\\", "/").split("/");						
		
		// Returns at once; the task receives the progress dialog along with the folder parts, file
		// name, file and action.
		new Thread(new TransferTask(this, dirArray, dbFileName, file, action, progressDialog)).start();
	}
	
	/**
	 * Static, so every instance and helper class sees the same client; null until an account has
	 * been set.
	 */
	static Drive driveService;
    
    private Drive buildDriveService(GoogleAccountCredential credential) {
    	// The credential supplies OAuth tokens for the selected account to each request made
    	// through this transport and Gson JSON factory.
    	return new Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .build();
    }
    
    public void showMessage(String msg){
    	// Posted to the UI thread so it can be called from the transfer thread.
    	runOnUiThread(new MessageRunnable(this, msg));
    }
	
	final void finishActivity(){
		finish();           
	}    
 	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = true;
	    switch (item.getItemId()) {
        case android.R.id.home:  
        	// The action bar home arrow behaves like the back button.
        	onBackPressed();
        	break;
	      default:
	        ret = super.onOptionsItemSelected(item);
	        break;
	    }
	    return ret;
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	  super.onConfigurationChanged(newConfig);			
    }		
}
