/* Stand-in for the StartApp ad SDK, which is not to be had here: no network, no ads; it logs each call under "StartApp". */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle bundle) {
		Log.i("StartApp", "splash");
	}

	public static void showSlider(Activity activity) {
		Log.i("StartApp", "slider");
	}

	public void onResume() {
		Log.i("StartApp", "resume");
	}

	public void onPause() {
		Log.i("StartApp", "pause");
	}

	public void onBackPressed() {
		Log.i("StartApp", "back");
	}
}
