/*
 * Hosts the settings screen backed by the "myLock" preferences that the lock screen activity
 * reads. onCreate builds the ad helper, bumps an open counter used for a rate prompt and starts
 * MyService on the very first run. It also binds click handlers that open market pages, share the
 * app or launch an image picker. The picked image URI is stored under "gallery": toggling
 * "default" either clears it or reopens the picker, and cancelling the picker falls back to the
 * default. The ad object inside the helper exists only after onStart calls showSlider, so pause,
 * resume and back handling rely on that order.
 */
package com.torladex.duckling.lockscreen.candy.crunch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.valledor.adlibrary.StartAppHelper;
import com.torladex.duckling.lockscreen.candy.crunch.extras.MyService;
import com.torladex.duckling.lockscreen.candy.crunch.extras.AppUtils;
import com.torladex.duckling.lockscreen.candy.crunch.extras.lockScreenReeiver;

public class LockSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Static, and assigned twice in onCreate. Both assignments refer to the "myLock" file.
	 */
	public static SharedPreferences prefs;
	AppUtils helper;
	private StartAppHelper adHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The constructor initialises the ad SDK and, because the last argument is true, shows a
		// splash straight away.
		adHelper = new StartAppHelper(getString(R.string.startapp_dev_id),getString(R.string.startapp_app_id),this, savedInstanceState, true);
		helper = new AppUtils(this);
		// Must run before addPreferencesFromResource, so the preference widgets persist into
		// "myLock", the file the lock screen reads, rather than the default preferences file.
		getPreferenceManager().setSharedPreferencesName("myLock");
		addPreferencesFromResource(R.layout.lock_settings);
		prefs = getPreferenceManager().getSharedPreferences();
		prefs.registerOnSharedPreferenceChangeListener(this);
		setContentView(R.layout.ad_view);
		prefs = getSharedPreferences("myLock", Context.MODE_PRIVATE);
		// Counts openings of this screen. A value of -1, written once the user follows the rate
		// dialog, fails the >=0 check, so counting stops for good. Otherwise nine openings bring
		// the count to 9, enough for onBackPressed to prompt.
		int rateVal = prefs.getInt("rateCount", 0);
		if(rateVal >= 0){
		Editor editor = prefs.edit();
		editor.putInt("rateCount", rateVal + 1);	
		editor.commit();
		}
		// "first" defaults to true, so MyService is started only on the first opening ever, after
		// which the flag is stored as false.
		if(prefs.getBoolean("first",true)) {
			
			startService(new Intent(this,MyService.class));
			Editor editor = prefs.edit();
			editor.putBoolean("first", false);
			editor.commit();
		}
		getPreferenceScreen().findPreference("rate").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preferenec) {
						// Each market link launches only when AppUtils reports a network;
						// otherwise a toast is shown. The click counts as handled either way,
						// since the handler returns true.
						if(helper.isNetworkAvailable())
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ getPackageName())));
						else
							Toast.makeText(LockSettings.this, "Internet connection not available!!!", Toast.LENGTH_LONG).show();
						return true;
					}
				});
		getPreferenceScreen().findPreference("moreapps").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preferenec) {
						if(helper.isNetworkAvailable())
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://search?q=pub:"
										+ getString(R.string.developer_package))));
						else
							Toast.makeText(LockSettings.this, "Internet connection not available!!!", Toast.LENGTH_LONG).show();
						return true;
					}
				});
		getPreferenceScreen().findPreference("recommend1").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preferenec) {
						if(helper.isNetworkAvailable())
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ getString(R.string.recommend1_package))));
						else
							Toast.makeText(LockSettings.this, "Internet connection not available!!!", Toast.LENGTH_LONG).show();
						return true;
					}
				});
		getPreferenceScreen().findPreference("sharing").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preferenec) {
						if(helper.isNetworkAvailable())
							helper.shareApp();
						else
							Toast.makeText(LockSettings.this, "Internet connection not available!!!", Toast.LENGTH_LONG).show();
						return true;
					}
				});
		// onActivityResult never checks request code 0, so any returned result is treated as an
		// image pick.
		getPreferenceScreen().findPreference("gallery").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preferenec) {
						Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
						intent.setType( "image/*" );
						startActivityForResult(intent, 0);
						return true;
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned content URI is stored as a string under "gallery" for the lock screen to
		// parse. A cancelled pick falls back to the default wallpaper: the picker entry is
		// disabled, the checkbox ticked and "default" saved as true. If "default" was false, the
		// change listener also clears "gallery".
		if(resultCode == RESULT_OK && data.getData() != null) {
			Editor editor = prefs.edit();
			editor.putString("gallery", data.getData().toString());
			editor.commit();
			Toast.makeText(this, "Lockscreen Wallpaper Set", Toast.LENGTH_SHORT).show();
		}
		else {
			findPreference("gallery").setEnabled(false);
			((CheckBoxPreference)findPreference("default")).setChecked(true);
			Editor editor = prefs.edit();
			editor.putBoolean("default", true);
			editor.commit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Fires for writes to "myLock", including those made by the checkbox and edit-text
		// widgets. Checking "default" removes "gallery", since putString with null removes the
		// key, so the lock screen uses its built-in background. Unchecking opens the picker right
		// away.
		if(key.equals("default")) {
			if(sharedPreferences.getBoolean(key, true)) {
				findPreference("gallery").setEnabled(false);
				Editor editor = prefs.edit();
				editor.putString("gallery", null);
				editor.commit();
			}
			else {
				findPreference("gallery").setEnabled(true);
				Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
				intent.setType( "image/*" );
				startActivityForResult(intent, 0);
			}
		}
		else if(key.equals("text")) {
			((EditTextPreference)findPreference("text")).setSummary(sharedPreferences.getString("text", "Type your custom text"));
		}
	}
	@Override
	public void onBackPressed() {
		// A rateCount above 8 turns the back press into the rate dialog and resets the counter to
		// 0, so the prompt returns after another nine openings. Otherwise the helper's back
		// handling runs before finish.
		if(prefs.getInt("rateCount", 0) > 8) {
			Editor editor = prefs.edit();
			editor.putInt("rateCount", 0);	
			editor.commit();
			showRateDialog(this);
		}
		else {
			adHelper.handleBackPressed();
			finish();
		}
	}
	@Override
	protected void onResume() {
		((EditTextPreference)findPreference("text")).setSummary(prefs.getString("text", "Type your custom text"));
		// "default" defaults to true, so the picker entry stays disabled until the checkbox is
		// cleared.
		findPreference("gallery").setEnabled(!prefs.getBoolean("default", true));
		adHelper.resumeAd();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// The listener is unregistered from the same preferences instance it was registered on in
		// onCreate.
		lockScreenReeiver.lockScreenActive = false;
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	/**
	 * Rating writes -1 to rateCount, which freezes the counter in onCreate so the prompt never
	 * appears again. Cancel runs the ad back handling and closes the screen like a plain back
	 * press.
	 */
	public void showRateDialog(Context c) {		
		AlertDialog.Builder adb = new AlertDialog.Builder(c);  
		adb.setTitle("Rate Us");   
		adb.setMessage("Rate our app if you like it !");  
		adb.setPositiveButton("Rate Us!", new DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface in, int v) {  
		if(helper.isNetworkAvailable()) {
			Editor editor = prefs.edit();
				editor.putInt("rateCount", -1);	
				editor.commit();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} else {
			Toast.makeText(LockSettings.this, "Internet connection not available!!!", Toast.LENGTH_LONG).show();
		}
		}});   
		adb.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface in, int v) {
			adHelper.handleBackPressed();
			finish();
		}});   
		AlertDialog ad = adb.create();  
		ad.show(); 
		}
	@Override
	protected void onPause() {
		super.onPause();
		adHelper.pauseAd();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// showSlider also creates the ad object that pauseAd, resumeAd and handleBackPressed use,
		// and onStart always runs before onResume.
		adHelper.showSlider();
		
	}
}
