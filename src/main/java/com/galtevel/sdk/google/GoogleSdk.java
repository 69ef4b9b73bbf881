/*
 * Adapts AdMob to the Sdk lifecycle base class as a lazily created singleton. isApiValid must
 * succeed once before the ad calls and the resume, pause and destroy hooks do anything, because
 * each of them checks the cached bApiValid flag and silently returns otherwise. The usual order is
 * therefore isApiValid, then setupAdMob, then loads and shows. The test-device and debug-toast
 * switches go straight to AdMob without that check, and the remaining lifecycle hooks only log.
 */
package com.galtevel.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galtevel.sdk.Sdk;

public class GoogleSdk extends Sdk {
    private final String TAG = GoogleSdk.class.getName();
    
    /**
     * The instance is created when shared() first touches this holder, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
    	public static GoogleSdk instance = new GoogleSdk();
    }
    
    private GoogleSdk() {
    }
    
    public static GoogleSdk shared() {
        return SingletonHolder.instance;
    }
    
    /**
     * Static, so the AdMob singleton is obtained when GoogleSdk's class initializes, independent
     * of shared().
     */
    public static AdMob adMob = AdMob.getInstance();
    
    private boolean bApiValid = false;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    /**
     * With a null context, returns the last cached result. bApiValid is only ever set to true, so
     * one success sticks.
     */
    public boolean isApiValid(Activity ctx) {
    	if (ctx == null) {
    		return bApiValid; 
		}

    	GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // A non-success result returns false without clearing bApiValid. If the user can resolve
        // the error, a dialog is shown that uses request code 9000 for its activity result.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
        	Log.w(TAG, "Don't support Google Api!!");
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
            	googleApiAvailability.getErrorDialog(ctx, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            return false;
        }
    	
    	bApiValid = true;
    	
    	return true;
    }

    /**
     * Returns false until isApiValid has succeeded, and AdMob's loaded flag after that.
     */
    public boolean isVideoLoaded() {
        if (bApiValid) {
            return adMob.isRewardedVideoLoaded();
        }
        else {
        	return false;
        }
    }

    public void setRewardedVideoListener(AdMob.RewardedVideoEventListener listener) {
    	if (bApiValid) {
	        adMob.setRewardedVideoListener(listener);
    	}
    }

    /**
     * Does nothing until isApiValid has succeeded, so that check has to come first. This call then
     * has to precede the other guarded calls, since they reach AdMob methods that assume init has
     * run.
     */
    public void setupAdMob(Activity ctx, String app_id) {
    	if (bApiValid) {
	        adMob.init(ctx, app_id);
    	}
    }

    public void preloadRewardedVideoAd(String ad_id) {
    	if (bApiValid) {
    		System.out.println("preloadAdMobRewardedVideo in google");
	        adMob.loadRewardedVideoAd(ad_id);
    	}
    }

    public void displayRewardedVideoAd(AdMob.RewardedListener callback) {
    	if (bApiValid) {
	        adMob.showRewardedVideo(callback);
    	}
    }
    /**
     * Not guarded by bApiValid, since it only sets a flag that is read when requests are built.
     */
    public void enableAdTestDevice(boolean b) {
    	adMob.enableAdTestDevice(b);
    }
    
    @Override
    public void enableDebugShow(boolean b ) {
    	adMob.enableDebugShow(b);
    }
    
    public void displayBannerAd(String banner_id, String sizeDesc, String placeDesc) {
    	if (bApiValid) {
	    	Log.d(TAG, "banner_id:" + banner_id + ",sizeDesc:" + sizeDesc + ",placeDesc:" +placeDesc);
	    	adMob.displayBannerAd(banner_id,sizeDesc,placeDesc);
    	}
    }

    /**
     * Detaches the banner without destroying it.
     */
    public void stopCurrBannerId() {
    	if (bApiValid) {
	    	adMob.removeBannerAdView();
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
    }


    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
    }


    @Override
    public void onRestart() {
        Log.d(TAG, "onRestart");
    }


    /**
     * Resume, pause and destroy are the only hooks that reach AdMob, and they rely on setupAdMob
     * having run after a successful isApiValid.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        if (bApiValid) {
        	adMob.resume();
        }
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        if (bApiValid) {
            adMob.pause();
        }
    }


    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (bApiValid) {
            adMob.destroy();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.d(TAG, "startActivityForResult");
    }

}
