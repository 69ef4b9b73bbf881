/*
 * Starts AppActivity without installing fake Play services and checks that Google's dialog is
 * shown and the ad calls do nothing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Its own JVM: GoogleSdk keeps a Play services check that once passed. */
@RunWith(RobolectricTestRunner.class)
public class NoPlayServicesTest {

    @Test
    public void startWithoutPlayServicesShowsGooglesDialogAndKeepsAdsOff() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(JavaBridge.isGoogleApiValid());
        assertNull(PlayServices.bannerLayout(activity));
        // With AdMob never set up, the preload leaves no video loaded.
        JavaBridge.preloadAdMobRewardedVideo("unit-video");
        assertFalse(JavaBridge.isVideoLoaded());
    }
}
