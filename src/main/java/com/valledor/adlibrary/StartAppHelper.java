/*
 * Wraps the ad SDK for one activity. The constructor initialises the SDK and may show a splash at
 * once, and showSlider creates the StartAppAd that the pause, resume and back methods forward to,
 * so those calls fail until showSlider has run. The context must be an Activity whenever a splash
 * or slider is shown.
 */
package com.valledor.adlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class StartAppHelper {
	private final String devId,appId;
	private Context context;
	private boolean showSplash;
	private Bundle bundle;
	private StartAppAd ad;
	public StartAppHelper(String devId,String appId,Context context,Bundle bundle,boolean showSplash) {
		this.devId = devId;
		this.appId = appId;
		this.context = context;
		this.bundle = bundle;
		this.showSplash = showSplash;
		initSdk();
	}
	public void initSdk() {
    	StartAppSDK.init(context, appId , devId, true);
    	if(showSplash)
    		StartAppAd.showSplash((Activity)context, bundle);
    }
	public void showSlider() {
    	StartAppAd.showSlider((Activity)context);
		ad = new StartAppAd(context);
    }
	
	public void pauseAd() {
		ad.onPause();
	}
	public void resumeAd() {
		ad.onResume();
	}
	public void handleBackPressed() {
		ad.onBackPressed();
	}
}
