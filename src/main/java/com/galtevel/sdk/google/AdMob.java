/*
 * Wraps Google Mobile Ads for one activity as a lazily created singleton, with a banner added over
 * the window's decor view and a rewarded video ad. init must run first: it stores the activity,
 * initializes the SDK, creates the rewarded video instance with its listener and places a first
 * banner, and resume, pause and destroy dereference both without checks. Loading and showing are
 * posted to the UI thread. Listener inner classes turn SDK callbacks into logs, optional toasts,
 * the mbVideoLoaded flag and calls to two caller-supplied interfaces, and a closed video starts a
 * reload with the last ad unit id.
 */
package com.galtevel.sdk.google;

import android.app.Activity;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galtevel.sdk.util.Utils;

public class AdMob {
    public static final int ADS_FMT_BANNER = 0x1;
    public static final int ADS_FMT_INTERSTITIAL = 0x2;
    public static final int ADS_FMT_NATIVE = 0x4;
    public static final int ADS_FMT_VIDEO = 0x8;

    /**
     * Created by the first getInstance call and shared by every caller after that.
     */
    private static AdMob singleton = null;

    private final String TAG = AdMob.class.getName();
    private Activity mContext;

    /**
     * The ad unit id of the last rewarded load that was actually issued. It is reused to reload
     * after a video closes and stays empty until the first load.
     */
    private String curAdMobId = "";

    //test mode
    private boolean mbCurTest = false;
    /**
     * Toasts from debugShow are on by default; enableDebugShow(false) turns them off.
     */
    public boolean mbDebugShow = true;
    /**
     * Set true when the SDK reports a loaded rewarded video, and cleared when a video closes or
     * leaves the app. A failed load does not change it.
     */
    public boolean mbVideoLoaded = false;

    /**
     * The current banner. It is null until init runs and is replaced by every placeBannerAdView
     * call.
     */
    private AdView adView = null;
    /**
     * A RelativeLayout added to the decor view that holds the banner, so the banner can be aligned
     * to the top or bottom of the window.
     */
    private RelativeLayout adviewLayout = null;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Replaced by each showRewardedVideo call and receives only the reward callback.
     */
    private RewardedListener mRewardedListener = null;
    /**
     * Receives load, start, close, failure and reward events. It is independent of
     * mRewardedListener, and both receive onRewarded.
     */
    private RewardedVideoEventListener mVideoRewardedListener = null;
    
    /**
     * Indexed directly by the SDK error code, so the order matters: entries 0 to 3 correspond to
     * internal error, invalid request, network error and no fill.
     */
    private String adRequestErrMsg[] = {"Something happened internally; for instance, an invalid response was received from the ad server.",
            "The ad request was invalid; for instance, the ad unit ID was incorrect.",
            "The ad request was unsuccessful due to network connectivity.",
            "The ad request was successful, but no ad was returned due to lack of ad inventory."};

    /**
     * Private, so instances only come from getInstance.
     */
    private AdMob() {
    }

    /**
     * The outer check skips the lock once the object exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static AdMob getInstance() {
        if (AdMob.singleton == null) {
            synchronized (AdMob.class) {
                if (AdMob.singleton == null) {
                    AdMob.singleton = new AdMob();
                }
            }
        }
        return AdMob.singleton;
    }

    /**
     * Call this before any method that touches mContext, mRewardedVideoAd or adView. The listener
     * is attached before any load is requested. Unlike displayBannerAd, this first banner is
     * placed on the calling thread rather than posted to the UI thread.
     */
    public void init(Activity ctx, String app_Id) {
    	mContext = ctx;
    	MobileAds.initialize(ctx, app_Id);
    	
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(new AdRewardedVideoListener());
        adView = placeBannerAdView(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    
    /**
     * Forwards the activity's resume to both ads, and throws if init has not run.
     */
    public void resume() {
    	mRewardedVideoAd.resume(mContext);
    	adView.resume();
    }
    
    public void pause() {
    	mRewardedVideoAd.pause(mContext);
    	adView.pause();
    }
    
    public void destroy() {
    	mRewardedVideoAd.destroy(mContext);
    	adView.destroy();
    }

    /**
     * Only requests built after this call are affected. While it is on, each request registers
     * this device's hashed id as a test device.
     */
    public void enableAdTestDevice(boolean b) {
        mbCurTest = b;
    }

    public void enableDebugShow(boolean b) {
        mbDebugShow = b;
    }

    public boolean isRewardedVideoLoaded() {
        return mbVideoLoaded;
    }

    /**
     * Passes ANDROID_ID through Utils.md5 and upper-cases the result. This is the string that
     * test-mode requests pass to addTestDevice.
     */
    protected String getDeviceID() {
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Utils.md5(android_id).toUpperCase();
    }

    /**
     * Needs mContext for the toast, so it must not run before init.
     */
    protected void debugShow(String msg) {
        if (mbDebugShow)
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only codes 0 to 3 have a message. Any other code is logged by its number.
     */
    protected void printAdErrorMsg(int errCode) {
        // For example, code 2 logs the network message, while 7 or -1 logs "The ad request failed
        // with error code 7." or "... -1.".
        if (errCode >= 0 && errCode < adRequestErrMsg.length) {
            Log.e(TAG, adRequestErrMsg[errCode]);
        } else {
            Log.e(TAG, "The ad request failed with error code " + errCode + ".");
        }
    }

    /**
     * Each call replaces the previous banner. The old AdView is destroyed and its wrapper layout
     * removed before a new AdView and layout are added, so at most one banner is attached. The
     * decor view is assumed to be a FrameLayout. Returns null when there is no context.
     */
    protected AdView placeBannerAdView(int place) {
    	// The local result stays null unless mContext is set, which gives the documented null
    	// return.
    	AdView adView = null;
        if (mContext != null) {
        	// The old view is destroyed first, then its wrapper is detached. The adviewLayout
        	// field is then reused for the new wrapper.
        	if(this.adView != null){
        		this.adView.destroy();
        		((FrameLayout)mContext.getWindow().getDecorView()).removeView(adviewLayout);
        	}
        	this.adView = new AdView(mContext);
        	this.adView.setAdListener(new AdBannerListener());
        	adviewLayout = new RelativeLayout(mContext);
        	((FrameLayout)mContext.getWindow().getDecorView()).addView(adviewLayout);
        	
        	// Width in pixels of the default display; the banner spans this full width and takes
        	// its content height.
        	Display display = mContext.getWindowManager().getDefaultDisplay();
        	Point pt = new Point();
        	display.getSize(pt);
        	RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(pt.x,RelativeLayout.LayoutParams.WRAP_CONTENT);
   
            // Any value other than ALIGN_PARENT_BOTTOM aligns the banner to the top.
            if (place == RelativeLayout.ALIGN_PARENT_BOTTOM) {
            	adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }else{
            	adViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }              
            adviewLayout.addView(this.adView, adViewParams);
            adView = this.adView;
        }
        return adView;
    }
    
    /**
     * Only detaches the wrapper layout. The AdView is neither paused nor destroyed here, and the
     * next placeBannerAdView call still destroys it.
     */
    public void removeBannerAdView() {
    	mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    if(adView != null){
                        ((FrameLayout)mContext.getWindow().getDecorView()).removeView(adviewLayout);
                    }
                }
            }
        });

    }

    /**
     * A placeDesc of exactly "LAYOUT_BOTTOM" gives a bottom banner, and any other value gives a
     * top banner. sizeDesc is one of several forms: an AdSize constant name, blank for BANNER,
     * FULL_WIDTH, or a pair of screen fractions.
     */
    public void displayBannerAd(final String ad_Id, final String sizeDesc, final String placeDesc) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Each call places a fresh AdView, so the ad unit id and size set below go onto a
            	// view that has neither yet.
            	if(placeDesc.equals("LAYOUT_BOTTOM")){
            		placeBannerAdView(RelativeLayout.ALIGN_PARENT_BOTTOM);	
            	}else{
            		placeBannerAdView(RelativeLayout.ALIGN_PARENT_TOP);	
            	}
            	
                final AdRequest adRequest;
                if (mbCurTest) {
                    final String deviceId = getDeviceID();
                    Log.d(TAG, "Device id:" + deviceId);
                    adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                // This is the adView field that placeBannerAdView has just replaced, not a local.
                adView.setAdUnitId(ad_Id);
                // A blank or whitespace-only sizeDesc falls back to BANNER; a null sizeDesc would
                // throw here.
                if(sizeDesc.trim().equals("")||sizeDesc.equals("BANNER")){
                	adView.setAdSize(AdSize.BANNER);
                }else if(sizeDesc.equals("LARGE_BANNER")){
                	adView.setAdSize(AdSize.LARGE_BANNER);
                }
                else if(sizeDesc.equals("MEDIUM_RECTANGLE")){
                	adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                }else if(sizeDesc.equals("FULL_BANNER")){
                	adView.setAdSize(AdSize.FULL_BANNER);
                }else if(sizeDesc.equals("LEADERBOARD")){
                	adView.setAdSize(AdSize.LEADERBOARD);
                }else if(sizeDesc.equals("SMART_BANNER")){
                	adView.setAdSize(AdSize.SMART_BANNER);
                }else if(sizeDesc.equals("FULL_WIDTH")){
                	// Using FULL_WIDTH as the width asks the SDK for the full screen width, with
                	// the height fixed at 50 dp.
                	AdSize adSize =  new AdSize(AdSize.FULL_WIDTH, 50);
                	adView.setAdSize(adSize);
                }else{
                	// Treats sizeDesc as "widthFraction,heightFraction" of the screen in dp.
                	// Example: a 1080x1920 pixel screen at density 3.0 is 360x640 dp, so "0.5,0.1"
                	// gives an AdSize of 180x64. A value with no comma or with non-numbers throws.
                	Display display = mContext.getWindowManager().getDefaultDisplay();
                	Point pt = new Point();
                	display.getSize(pt);
                	Log.d(TAG, "w:" + pt.x + ",h:" + pt.y);
                	String size[]=sizeDesc.split(",");
                	float scale = mContext.getResources().getDisplayMetrics().density;
                	// Adding 0.5f before the int cast rounds the pixel-to-dp result to the nearest
                	// value instead of truncating it.
                	int w = (int) (pt.x/scale+0.5f); 
                	int h = (int) (pt.y/scale+0.5f);
                	Log.d(TAG, "w:" + w + ",h:" + h);
                	w = (int) (Double.valueOf(size[0])*w);
                	h = (int) (Double.valueOf(size[1])*h);
                	Log.d(TAG, "w:" + w + ",h:" + h);
                	AdSize adSize =  new AdSize(w, h);
                	adView.setAdSize(adSize);
                }
                adView.loadAd(adRequest);
            }
        });
    }

    /**
     * Skips the request while a video is already loaded, so curAdMobId keeps the id of the ad that
     * is loaded. Also called from onRewardedVideoAdClosed to fetch the next video.
     */
    public void loadRewardedVideoAd(final String ad_Id) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mRewardedVideoAd.isLoaded()) {
                    curAdMobId = ad_Id;

                    final AdRequest adRequest;
                    if (mbCurTest) {
                        final String deviceId = getDeviceID();
                        Log.d(TAG, "Device id:" + deviceId);
                        adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
                    } else {
                    	System.out.println("preloadAdMobRewardedVideo in admos");
                        adRequest = new AdRequest.Builder().build();
                    }
                    mRewardedVideoAd.loadAd(ad_Id, adRequest);
                }
            }
        });
    }

    /**
     * The listener is stored before the post, so it is already in place when onRewarded fires. If
     * no video is loaded, nothing is shown and no callback follows, but the listener still
     * replaces the previous one.
     */
    public void showRewardedVideo(RewardedListener listener) {
        mRewardedListener = listener;

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });
    }

    /**
     * Set once and kept across shows, unlike the per-show RewardedListener.
     */
    public void setRewardedVideoListener(RewardedVideoEventListener listener) {
        mVideoRewardedListener = listener;
    }


    //********* inner classes *************//

    public class AdBannerListener extends AdListener {
        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
        }

        /**
         * Failures are the only banner event acted on; they are logged through printAdErrorMsg.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            printAdErrorMsg(errorCode);
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when the ad is displayed.
        }

        @Override
        public void onAdLeftApplication() {
            // Code to be executed when the user has left the app.
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the ad is closed.
        }
    }

    /**
     * An inner rather than static class, so it reads and writes this AdMob's flag, last id and
     * listeners.
     */
    public class AdRewardedVideoListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            debugShow("onRewardedVideoAdLoaded");
            // The flag is set before notifying, so isRewardedVideoLoaded already returns true
            // inside onVideoLoaded.
            mbVideoLoaded = true;
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            debugShow("onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            debugShow("onRewardedVideoStarted");
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            debugShow("onRewardedVideoAdClosed");
            // Clears the flag and requests the next video with the last id before the listener is
            // told, so a listener that checks isRewardedVideoLoaded sees false.
            mbVideoLoaded = false;
            loadRewardedVideoAd(curAdMobId);
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoClosed();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // Clears the flag but, unlike the close callback, starts no reload.
            mbVideoLoaded = false;
            debugShow("onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            debugShow("onRewardedVideoAdFailedToLoad");
            // Leaves mbVideoLoaded unchanged and does not retry the load.
            printAdErrorMsg(errorCode);
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoLoadedFail();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            debugShow("onRewardedVideoCompleted");
        }

        @Override
        public void onRewarded(RewardItem reward) {
            debugShow("onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
            // Both listeners receive the reward, with the event listener called first.
            if (mVideoRewardedListener != null) {
                mVideoRewardedListener.onVideoRewarded(reward);
            }

            if (mRewardedListener != null) {
                mRewardedListener.onVideoRewarded(reward);
            }
        }
    }

    //********* interfaces *************//
    public interface RewardedListener {
        /**
         * Called when a user has finished watching a video ad.
         */
        public abstract void onVideoRewarded(RewardItem reward);
    }

    /**
     * Installed through setRewardedVideoListener and kept until it is replaced, whereas
     * RewardedListener is passed with each showRewardedVideo call.
     */
    public interface RewardedVideoEventListener {
        /**
         * Called when an ad is loaded and ready to be displayed.
         */
        public abstract void onVideoLoaded();

        /**
         * Called when an ad fails to load.
         */
        public abstract void onVideoLoadedFail();

        /**
         * Called when a user has finished watching a video ad.
         */
        public abstract void onVideoRewarded(RewardItem reward);

        /**
         * Called when the video ad starts playing.
         */
        public abstract void onVideoStarted();

        /**
         * Called when the video ad is closed.
         */
        public abstract void onVideoClosed();
    }
}
