/*
 * Runs AppActivity under Robolectric with Play services faked by PlayServices. One test checks
 * that AdMob comes up; the other registers a recording Sdk and drives the Activity through a full
 * life cycle, checking that each callback reaches it once, in order, carrying the original
 * Intents.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.galtevel.sdk.Sdk;
import com.galtevel.sdk.SdkActivityMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startWithPlayServicesSetsUpAdMob() throws Exception {
        PlayServices.install();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // With Play services present, setup leaves a banner layout holding an AdView on the decor
        // view.
        assertTrue(JavaBridge.isGoogleApiValid());
        assertNotNull(PlayServices.bannerLayout(activity));
    }

    @Test
    public void eachLifeCycleCallReachesTheRegisteredSdk() throws Exception {
        final List<String> calls = new ArrayList<String>();
        final List<Intent> intents = new ArrayList<Intent>();
        // Registered before the Activity is built, so it is already in place when onCreate is
        // forwarded.
        SdkActivityMgr.manage(new Sdk() {
            public void enableDebugShow(boolean b) {}
            public void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
            public void onStart() { calls.add("onStart"); }
            public void onRestart() { calls.add("onRestart"); }
            public void onResume() { calls.add("onResume"); }
            public void onPause() { calls.add("onPause"); }
            public void onStop() { calls.add("onStop"); }
            public void onDestroy() { calls.add("onDestroy"); }
            public void onNewIntent(Intent intent) {
                calls.add("onNewIntent");
                intents.add(intent);
            }
            public void startActivityForResult(Intent intent, int requestCode) {
                calls.add("startActivityForResult " + requestCode);
                intents.add(intent);
            }
        });
        PlayServices.install();
        // setup() runs create, start and resume, which give the first three recorded calls.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Intent newIntent = new Intent("new");
        Intent forResult = new Intent("result");
        controller.newIntent(newIntent);
        controller.get().startActivityForResult(forResult, 7);
        // restart() runs onRestart and then onStart, which is why onStart appears twice in the
        // expected list.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals("[onCreate, onStart, onResume, onNewIntent, startActivityForResult 7, onPause, onStop,"
                + " onRestart, onStart, onResume, onPause, onStop, onDestroy]", calls.toString());
        // Index 0 is the onNewIntent argument and index 1 the startActivityForResult one; both
        // must be the exact objects passed in.
        assertSame(newIntent, intents.get(0));
        assertSame(forResult, intents.get(1));
    }
}
