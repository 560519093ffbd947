package com.torladex.duckling.lockscreen.candy.crunch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.torladex.duckling.lockscreen.candy.crunch.extras.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("myLock", Context.MODE_PRIVATE);
	private final String market = "market://details?id=" + app.getPackageName();

	private ActivityController<LockSettings> open() {
		return Robolectric.buildActivity(LockSettings.class).setup();
	}

	private void click(LockSettings settings, String key) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithItsPreferencesAndStartsTheServiceOnlyOnce() {
		LockSettings settings = open().get();
		for (String key : new String[] { "gallery", "text", "rate", "moreapps", "recommend1", "sharing" })
			assertNotNull(key, settings.findPreference(key));
		assertTrue(((CheckBoxPreference) settings.findPreference("default")).isChecked());
		assertEquals(1, prefs.getInt("rateCount", 0));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		open();
		assertEquals(2, prefs.getInt("rateCount", 0));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void galleryPickStoresTheImageAndCancelGoesBackToDefault() {
		LockSettings settings = open().get();
		click(settings, "gallery");
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals("content://media/1", prefs.getString("gallery", null));
		assertEquals("Lockscreen Wallpaper Set", ShadowToast.getTextOfLatestToast());

		CheckBoxPreference byDefault = (CheckBoxPreference) settings.findPreference("default");
		byDefault.setChecked(false);
		pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(settings.findPreference("gallery").isEnabled());
		assertTrue(byDefault.isChecked());
		assertTrue(prefs.getBoolean("default", false));
	}

	@Test
	public void defaultSwitchTogglesTheGallery() {
		prefs.edit().putString("gallery", "content://media/1").commit();
		LockSettings settings = open().get();
		CheckBoxPreference byDefault = (CheckBoxPreference) settings.findPreference("default");
		assertFalse(settings.findPreference("gallery").isEnabled());
		byDefault.setChecked(false);
		assertTrue(settings.findPreference("gallery").isEnabled());
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

		byDefault.setChecked(true);
		assertFalse(settings.findPreference("gallery").isEnabled());
		assertNull(prefs.getString("gallery", null));
	}

	@Test
	public void customTextSummaryFollowsTheSavedText() {
		prefs.edit().putString("text", "Saved").commit();
		EditTextPreference text = (EditTextPreference) open().get().findPreference("text");
		assertEquals("Saved", text.getSummary());
		text.setText("Hello duck");
		assertEquals("Hello duck", text.getSummary());
	}

	@Test
	public void storeLinksAndSharing() {
		LockSettings settings = open().get();
		click(settings, "rate");
		assertEquals(market, nextStarted().getDataString());
		click(settings, "moreapps");
		assertEquals("market://search?q=pub:" + settings.getString(R.string.developer_package), nextStarted().getDataString());
		click(settings, "recommend1");
		assertEquals("market://details?id=" + settings.getString(R.string.recommend1_package), nextStarted().getDataString());

		click(settings, "sharing");
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(settings.getString(R.string.app_name) + ": " + market, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutNetworkEachLinkOnlyToasts() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LockSettings settings = open().get();
		for (String key : new String[] { "rate", "moreapps", "recommend1", "sharing" }) {
			ShadowToast.reset();
			click(settings, key);
			assertEquals(key, "Internet connection not available!!!", ShadowToast.getTextOfLatestToast());
			assertNull(key, nextStarted());
		}
	}

	@Test
	public void rateReminderAfterMoreThanEightOpens() {
		prefs.edit().putInt("rateCount", 7).commit();
		LockSettings settings = open().get();
		settings.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(settings.isFinishing());

		settings = open().get();
		settings.onBackPressed();
		assertEquals(0, prefs.getInt("rateCount", -5));
		assertEquals("Rate Us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(settings.isFinishing());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(settings.isFinishing());

		prefs.edit().putInt("rateCount", 9).commit();
		open().get().onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, prefs.getInt("rateCount", 0));
		assertEquals(market, nextStarted().getDataString());
		open();
		assertEquals(-1, prefs.getInt("rateCount", 0));
	}

	@Test
	public void adsFollowTheSettingsLifecycle() {
		ShadowLog.clear();
		ActivityController<LockSettings> controller = open();
		controller.get().onBackPressed();
		controller.pause();
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartApp"))
			calls.add(item.msg);
		String ids = app.getString(R.string.startapp_app_id) + " " + app.getString(R.string.startapp_dev_id);
		assertEquals(List.of("init " + ids, "splash", "slider", "resume", "back", "pause"), calls);
	}
}
