/*
 * Shows a full-screen lock screen with a live clock, the date, a chosen background and custom
 * text, and unlocks when the arrow is dragged to the end of its track. onCreate wires the views,
 * two self-reposting clock Runnables, a call-state listener and the drag handler. onResume starts
 * the clocks and loads the "gallery" and "text" values that LockSettings writes to the shared
 * "myLock" preferences, and onPause stops the clocks. The static
 * lockScreenReeiver.lockScreenActive flag is set true in onResume and onPause, and false in
 * onStop, onDestroy and on unlock.
 */
package com.torladex.duckling.lockscreen.candy.crunch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torladex.duckling.lockscreen.candy.crunch.extras.MyService;
import com.torladex.duckling.lockscreen.candy.crunch.extras.AppUtils;
import com.torladex.duckling.lockscreen.candy.crunch.extras.lockScreenReeiver;

import java.util.Calendar;

public class LockScreenAppActivity extends Activity {

	private TextView minuteText, secondText, dateText;
	private RelativeLayout mainLayout;
	private SharedPreferences prefs;
	/**
	 * slideWidth and arrowWidth stay 0 until onWindowFocusChanged measures the views. screenWidth
	 * and screenHeight are the display size in pixels and are the target size of the background
	 * bitmap.
	 */
	private int screenWidth, screenHeight, slideWidth, arrowWidth;
	private ImageView slideArrow;
	private final String months[] = { "JANUARY", "FEBRUARY", "MARCH", "APRIL",
			"MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER",
			"NOVEMBER", "DECEMBER" };
	private Handler timeHandler, dateHandler;
	private Runnable timeUpdater, dateUpdater;
	private AppUtils imageLoader;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		// Calls disableKeyguard on the static keyguardLock held by MyService, so MyService must
		// have set that field before this activity is created, or this line throws.
		MyService.keyguardLock.disableKeyguard();
		imageLoader = new AppUtils(this);
		prefs = getSharedPreferences("myLock", Context.MODE_PRIVATE);
		slideArrow = (ImageView) findViewById(R.id.img_arrow);
		minuteText = (TextView) findViewById(R.id.txt_time_min);
		secondText = (TextView) findViewById(R.id.txt_time_sec);
		dateText = (TextView) findViewById(R.id.txt_date);
		mainLayout = (RelativeLayout) findViewById(R.id.rel_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		timeHandler = new Handler();
		timeUpdater = new Runnable() {

			@Override
			public void run() {
				Calendar cal = Calendar.getInstance();
				secondText.setText(String.valueOf(cal.get(Calendar.SECOND)));
				minuteText.setText(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))
						+ (cal.get(Calendar.MINUTE) < 10 ? ":0" : ":") + cal.get(Calendar.MINUTE));
				// Reposting itself every 1000 ms keeps the clock ticking until onPause removes the
				// callback. For example, 9:05:07 shows "9:05", with the minute padded, and "7" in
				// the seconds view, which is not padded.
				timeHandler.postDelayed(timeUpdater, 1000);
			}
		};
		dateHandler = new Handler();
		dateUpdater = new Runnable() {

			@Override
			public void run() {
				Calendar cal = Calendar.getInstance();
				dateText.setText(String.valueOf(cal.get(Calendar.DATE)) + " "
						+ months[cal.get(Calendar.MONTH)] + ", "
						+ String.valueOf(cal.get(Calendar.YEAR)));
				// Calendar.MONTH is zero-based, so it indexes months directly, and the text reads
				// day, month name, comma, year. After the first post in onResume it repeats only
				// every 86400000 ms, which is one day.
				dateHandler.postDelayed(dateUpdater, 86400000);
			}
		};
		// A failed registration is logged and the lock screen carries on without call handling.
		// telephonyManager may then be null, which onDestroy checks.
		try {
			phoneStateListener = new CallStateListener();
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Log.w("lock", "call state listener not registered", e);
		}
		slideArrow.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getX is relative to the arrow view. With slideWidth 400 and arrowWidth 80,
				// slidableWidth is 320: a move at x=150 plays a 500 ms slide from 150 back to 0,
				// so the arrow returns home, while a move at x=320 or beyond unlocks. Moves at
				// x<=0 do nothing.
				int currentX = (int) event.getX();
				int slidableWidth = slideWidth - arrowWidth;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (currentX < slidableWidth && currentX > 0) {
						TranslateAnimation trans = new TranslateAnimation(
								currentX, 0, 0, 0);
						trans.setDuration(500);
						slideArrow.startAnimation(trans);
					} else if (currentX >= slidableWidth) {
						// The flag is cleared and FLAG_DISMISS_KEYGUARD is added before finish,
						// which asks the window to dismiss a non-secure system keyguard as the
						// activity leaves.
						lockScreenReeiver.lockScreenActive = false;
						getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
						finish();
					}
				}
				// Every event returns true, ACTION_DOWN included, which keeps the view receiving
				// the ACTION_MOVE events that follow.
				return true;
			}
		});
	}

	/**
	 * Views have no size during onCreate, so the track and arrow widths are read here, after the
	 * window has been laid out and its focus changes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		RelativeLayout relSlide = (RelativeLayout) findViewById(R.id.rel_slide);
		slideWidth = relSlide.getWidth();
		arrowWidth = slideArrow.getWidth();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * When a call goes off-hook, whether answered or dialled, the lock screen finishes so the call
	 * is not hidden behind it. Ringing and idle states are ignored.
	 */
	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// result starts true, so the home branch only logs and still reports the key as consumed.
		// Any other key returns false, and super is never called.
		boolean result = true;
		// volume, power, camera and home keys are swallowed while locked
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_POWER
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.i("lock", "home pressed");
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		lockScreenReeiver.lockScreenActive = false;
		timeHandler.removeCallbacks(timeUpdater);
		dateHandler.removeCallbacks(dateUpdater);
		// LISTEN_NONE stops callbacks to the listener, and the null check covers a failed
		// registration in onCreate.
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		lockScreenReeiver.lockScreenActive = false;
		super.onStop();
	}

	/**
	 * Both Runnables repost themselves, so they must be removed here or they would keep running
	 * while the screen is hidden. lockScreenActive stays true while the activity is only paused.
	 */
	@Override
	protected void onPause() {
		lockScreenReeiver.lockScreenActive = true;
		timeHandler.removeCallbacks(timeUpdater);
		dateHandler.removeCallbacks(dateUpdater);
		super.onPause();
	}

	/**
	 * Runs on every return to the foreground. It reapplies the window flags, restarts both clocks
	 * and rereads the preferences, so a wallpaper or text changed in LockSettings appears on the
	 * next resume.
	 */
	@Override
	protected void onResume() {
		lockScreenReeiver.lockScreenActive = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		timeHandler.post(timeUpdater);
		dateHandler.post(dateUpdater);
		String background = prefs.getString("gallery", null);
		String customText = prefs.getString("text", null);
		// A missing "gallery" entry, which LockSettings removes when "default" is checked, falls
		// back to the bundled default_bg drawable through an android.resource URI. In both cases
		// the bitmap is requested at screen size, and extractThumbnail centre-crops it to exactly
		// screenWidth by screenHeight.
		if (background != null) {
			mainLayout.setBackgroundDrawable(new BitmapDrawable(
					ThumbnailUtils.extractThumbnail(imageLoader.loadBitmap(
							Uri.parse(background), screenWidth, screenHeight),
							screenWidth, screenHeight)));
		} else {
			mainLayout.setBackgroundDrawable(new BitmapDrawable(ThumbnailUtils
					.extractThumbnail(imageLoader.loadBitmap(
							Uri.parse("android.resource://"
									+ getString(R.string.package_name)
									+ "/drawable/default_bg"), screenWidth,
							screenHeight), screenWidth, screenHeight)));
		}
		if (customText != null) {
			TextView customTextView = (TextView) findViewById(R.id.txt_custom);
			customTextView.setText(customText);
		}
		super.onResume();
	}
}
