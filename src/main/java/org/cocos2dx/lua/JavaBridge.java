/*
 * Static entry points that Lua scripts call to run banner and rewarded-video ads through the
 * GoogleSdk singleton, and to send ad results back to Lua function handles as strings. A rewarded
 * video is preloaded, checked with isVideoLoaded, then displayed. The handle passed to
 * displayAdMobRewardedVideo serves one reward and is then released. The handle given to
 * setRewardedVideoListener stays registered for every event.
 */
package org.cocos2dx.lua;

import com.google.android.gms.ads.reward.RewardItem;
import com.galtevel.sdk.google.AdMob;
import com.galtevel.sdk.google.GoogleSdk;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class JavaBridge {

	// check reward video
	public static boolean isVideoLoaded(){
		return GoogleSdk.shared().isVideoLoaded();
	}

	// 校验google参数是否正确
	public static boolean isGoogleApiValid(){
		return GoogleSdk.shared().isApiValid(null);
	}
	
	// 空实现，保留给 Lua 端调用
	public static void setupAdMod(final String app_id){
	}
	
	// 设置是否允许测试设备
	public static void enableAdTestDevice(String bString){
		// Matching ignores case, so "TRUE" or "True" turns test devices on and any other text
		// turns them off; a null argument throws NullPointerException.
		if(bString.toLowerCase().equals("true")){
			GoogleSdk.shared().enableAdTestDevice(true);
		}else{
			GoogleSdk.shared().enableAdTestDevice(false);
		}
	}
	
	public static void preloadAdMobRewardedVideo(String ad_id) {
		System.out.println("preloadAdMobRewardedVideo in JavaBridge");
		GoogleSdk.shared().preloadRewardedVideoAd(ad_id);
	}

	/** 显示横幅广告 */
	public static void displayAdBanner(String banner_id, String sizeDesc, String placeDesc) {
		GoogleSdk.shared().displayBannerAd(banner_id, sizeDesc, placeDesc);
	}

	/** 立即删除当前显示的 BannerId */
	public static void stopCurrBannerAd() {
		GoogleSdk.shared().stopCurrBannerId();
	}

	/** 展示视频广告 */
	public static void displayAdMobRewardedVideo(final int luaCallback) {
		GoogleSdk.shared().displayRewardedVideoAd(new AdMob.RewardedListener(){
			public void onVideoRewarded(RewardItem rewardItem){
				// The amount is sent as decimal text, so an amount of 10 reaches Lua as "10".
				// callbackToLua then releases the handle, so each display call needs a fresh
				// handle.
				callbackToLua(luaCallback,Integer.toString(rewardItem.getAmount()));
			}
		});
	}
	// 设置事件监听
	public static void setRewardedVideoListener(final int luaCallback){
		// Every event goes to the same Lua function as one string: the reward amount, "loaded",
		// "loadedFail", "closed" or "started". The handle is not released, so it serves each event.
		GoogleSdk.shared().setRewardedVideoListener(new AdMob.RewardedVideoEventListener() {

			@Override
			public void onVideoRewarded(RewardItem rewardItem) {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,Integer.toString(rewardItem.getAmount()));
			}

			@Override
			public void onVideoLoaded() {
				System.out.println("onVideoLoaded in JavaBridge");
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,"loaded");
			}

			@Override
			public void onVideoLoadedFail() {
				System.out.println("onVideoLoadedFail in JavaBridge");
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,"loadedFail");
			}

			@Override
			public void onVideoClosed() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,"closed");
			}

			@Override
			public void onVideoStarted() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,"started");
			}
			
		});
	}
	
	/**
	 * Calls the Lua function before releasing its handle, because the release ends this handle's
	 * use.
	 */
	private static void callbackToLua(int luafun,String msg){
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luafun, msg);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luafun);
	}
}
