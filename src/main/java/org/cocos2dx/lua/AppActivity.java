/*
 * Starts the game's Activity with the Google SDK registered in SdkActivityMgr, and turns AdMob on
 * only when Play services pass their check. Every life-cycle callback then goes through the one
 * SdkActivityMgr.update method, with a Bundle that is null unless the callback has arguments to
 * pass on.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.jump.R;
import com.galtevel.sdk.SdkActivityMgr;
import com.galtevel.sdk.google.GoogleSdk;

/**
 * The launcher Activity: registers the SDKs, sets up AdMob when Play services are there, and
 * hands each life-cycle call on to SdkActivityMgr.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first update below, so the SDK also receives onCreate.
        SdkActivityMgr.manage(GoogleSdk.shared());
        // Without Play services the check shows Google's dialog and AdMob is left unset, so later
        // ad calls have nothing to work with.
        if (GoogleSdk.shared().isApiValid(this)) {
            GoogleSdk.shared().setupAdMob(this, getString(R.string.admob_app_id));
        }
        SdkActivityMgr.update(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkActivityMgr.update(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkActivityMgr.update(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkActivityMgr.update(null);
    }

    @Override
    protected void onPause() {
        // On the way down the SDKs hear of the event before the super call; on the way up, after
        // it.
        SdkActivityMgr.update(null);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SdkActivityMgr.update(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SdkActivityMgr.update(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Intent travels under the key "intent", and the SDK receives the very same instance.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        SdkActivityMgr.update(bundle);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Forwarded before super, so the SDKs see the intent and request code before the Activity
        // starts the launch.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        bundle.putInt("requestCode", requestCode);
        SdkActivityMgr.update(bundle);
        super.startActivityForResult(intent, requestCode);
    }
}
