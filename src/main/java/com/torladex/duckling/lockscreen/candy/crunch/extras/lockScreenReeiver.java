package com.torladex.duckling.lockscreen.candy.crunch.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torladex.duckling.lockscreen.candy.crunch.LockScreenAppActivity;

// screen off (registered by MyService): shows the lock screen; boot completed (manifest): starts MyService again
public class lockScreenReeiver extends BroadcastReceiver {
	public static boolean lockScreenActive = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (!lockScreenActive) {
				Intent lock = new Intent(context, LockScreenAppActivity.class);
				lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lock);
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, MyService.class));
		}
	}
}
