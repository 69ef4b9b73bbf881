/*
 * Drives JavaBridge's static ad calls on an AppActivity with faked Play services and checks what
 * reaches Lua, the log and the screen. The tests play the ad network by calling the rewarded-video
 * listener the SDK installed, and read results back from logs: PlayServices.lua for values sent to
 * Lua handles, the AdMob tag for the SDK's own messages. The screen qualifiers give a 360 by 640
 * dp display, which banner sizes depend on. The main looper is idled after bridge calls whose
 * effects are checked next, so any work they posted has run.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.RelativeLayout;

import com.galtevel.sdk.google.GoogleSdk;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The Lua bridge's ad calls, on a device with Play services; the ad network answers through the SDK's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class JavaBridgeAdsTest {
    /**
     * Log tag the SDK's AdMob code writes under.
     */
    private static final String ADMOB = "com.galtevel.sdk.google.AdMob";
    private AppActivity activity;
    private RewardedVideoAdListener network;

    @Before
    public void start() throws Exception {
        PlayServices.install();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A fixed ANDROID_ID makes the test-device id derived from it predictable.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The listener the SDK set on the shared rewarded-video ad; calling it imitates the ad
        // network.
        network = MobileAds.getRewardedVideoAdInstance(activity).getRewardedVideoAdListener();
    }

    private static RewardItem reward(final int amount) {
        return new RewardItem() {
            public String getType() { return "coins"; }
            public int getAmount() { return amount; }
        };
    }

    /**
     * Counts "Device id:" log lines; the tests expect one for each ad request made while test
     * devices are on.
     */
    private static int deviceIdLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ADMOB)) {
            count += item.msg.startsWith("Device id:") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void rewardedVideoEventsReachLua() {
        JavaBridge.enableAdTestDevice("true");
        // Handle 1 is the long-lived listener and receives every video event; handle 2, given to
        // display below, receives only the reward.
        JavaBridge.setRewardedVideoListener(1);
        JavaBridge.preloadAdMobRewardedVideo("unit-video");
        shadowOf(Looper.getMainLooper()).idle();
        network.onRewardedVideoAdLoaded();
        assertEquals(Arrays.asList("loaded"), PlayServices.lua(1));
        assertTrue(JavaBridge.isVideoLoaded());

        JavaBridge.displayAdMobRewardedVideo(2);
        network.onRewardedVideoStarted();
        network.onRewarded(reward(10));
        network.onRewardedVideoAdClosed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "started", "10", "closed"), PlayServices.lua(1));
        assertEquals(Arrays.asList("10"), PlayServices.lua(2));
        // Four values reach Lua before this fifth bridge log, which shows handle 2 is released
        // once used.
        assertEquals("function 2 released", ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).get(4).msg);
        assertFalse(JavaBridge.isVideoLoaded());
        // One request from the preload and one from the reload after the close.
        assertEquals("a close reloads the ad", 2, deviceIdLogs());

        // A failed load sends "loadedFail" to handle 1 as its fifth value.
        network.onRewardedVideoAdFailedToLoad(8);
        assertEquals("loadedFail", PlayServices.lua(1).get(4));
    }

    @Test
    public void bannersArePlacedSizedAndTakenOff() {
        // On the 360x640 dp screen, "1,0.1" asks for the full width and a tenth of the height: 360
        // by 64. LAYOUT_BOTTOM aligns the banner to the bottom of its layout.
        JavaBridge.displayAdBanner("unit-a", "1,0.1", "LAYOUT_BOTTOM");
        shadowOf(Looper.getMainLooper()).idle();
        AdView banner = (AdView) PlayServices.bannerLayout(activity).getChildAt(0);
        assertEquals("unit-a", banner.getAdUnitId());
        assertEquals(new AdSize(360, 64), banner.getAdSize());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // A named size is taken as is, and an empty position puts the banner at the top.
        JavaBridge.displayAdBanner("unit-b", "LARGE_BANNER", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is now the new banner, so the second call replaced the first.
        banner = (AdView) PlayServices.bannerLayout(activity).getChildAt(0);
        assertEquals(AdSize.LARGE_BANNER, banner.getAdSize());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        // AdMob's error code 2 is its network error, which the SDK logs as a readable message.
        banner.getAdListener().onAdFailedToLoad(2);
        assertEquals("The ad request was unsuccessful due to network connectivity.",
                ShadowLog.getLogsForTag(ADMOB).get(ShadowLog.getLogsForTag(ADMOB).size() - 1).msg);

        JavaBridge.stopCurrBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PlayServices.bannerLayout(activity));
    }

    @Test
    public void testDeviceRequestsNameTheDeviceByTheMd5OfAndroidId() {
        // Upper-case "TRUE" also turns test devices on.
        JavaBridge.enableAdTestDevice("TRUE");
        JavaBridge.displayAdBanner("unit-a", "BANNER", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The expected id is the upper-case MD5 hex of the ANDROID_ID set in start.
        assertEquals("Device id:3C086F596B4AEE58E1D71B3626FEFC87", ShadowLog.getLogsForTag(ADMOB).get(0).msg);

        JavaBridge.enableAdTestDevice("false");
        JavaBridge.displayAdBanner("unit-a", "BANNER", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Still one: after "false" the next request logs no device id.
        assertEquals(1, deviceIdLogs());
    }

    @Test
    public void debugShowTurnsTheEventToastsOnAndOff() {
        // With debug show on, each listener event also appears as a toast of its method name.
        GoogleSdk.shared().enableDebugShow(false);
        network.onRewardedVideoAdLoaded();
        assertEquals(0, ShadowToast.shownToastCount());

        GoogleSdk.shared().enableDebugShow(true);
        network.onRewardedVideoAdLoaded();
        assertEquals("onRewardedVideoAdLoaded", ShadowToast.getTextOfLatestToast());
    }
}
