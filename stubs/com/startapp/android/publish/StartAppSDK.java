/* Stand-in for the StartApp ad SDK, which is not to be had here: no network, no ads; it logs each call under "StartApp". */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
	public static void init(Context context, String appId, String devId, boolean returnAds) {
		Log.i("StartApp", "init " + appId + " " + devId);
	}
}
