package com.torladex.duckling.lockscreen.candy.crunch.extras;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

// keeps lockScreenReeiver registered for screen off while it runs
public class MyService extends Service {
	public static KeyguardManager.KeyguardLock keyguardLock;
	private lockScreenReeiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
				.newKeyguardLock("lock");
		receiver = new lockScreenReeiver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
