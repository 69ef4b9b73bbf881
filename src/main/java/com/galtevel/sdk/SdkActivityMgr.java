/*
 * Keeps a static set of registered Sdk objects and forwards activity lifecycle events to each of
 * them. manage registers an Sdk. update is meant to be called from inside a lifecycle method: it
 * reads that caller's method name from a stack trace and then calls the matching Sdk method on
 * every registered object.
 */
package com.galtevel.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Manage all sdk update.
 */

public class SdkActivityMgr {
    private static final String TAG = SdkActivityMgr.class.getName();

    /**
     * A HashSet, so registering an equal object again adds nothing, and objects are notified in
     * the set's iteration order rather than in registration order.
     */
    private static Set<Sdk> sdks = new HashSet<Sdk>();

    public static void manage(Sdk sdk) {
        sdks.add(sdk);
    }

    public static void update(final Bundle bundle) {
        // Frame 1 of a fresh stack trace is the method that called update, such as an activity's
        // onResume. Only the bare name is compared, so update must be called directly from the
        // lifecycle method itself. A name that matches no branch does nothing.
        String caller = new Exception().getStackTrace()[1].getMethodName();

        Log.w(TAG, "Update by caller " + caller);
        for (Sdk sdk : sdks) {
            if (caller.equals("onCreate")) {
                sdk.onCreate(bundle);
            } else if (caller.equals("onStart")) {
                sdk.onStart();
            } else if (caller.equals("onRestart")) {
                sdk.onRestart();
            } else if (caller.equals("onResume")) {
                sdk.onResume();
            } else if (caller.equals("onPause")) {
                sdk.onPause();
            } else if (caller.equals("onStop")) {
                sdk.onStop();
            } else if (caller.equals("onDestroy")) {
                sdk.onDestroy();
            } else if (caller.equals("onNewIntent")) {
                // Only these two events read the bundle. They expect an "intent" parcelable, and
                // startActivityForResult also expects an int "requestCode", which Bundle.getInt
                // returns as 0 when it is absent.
                sdk.onNewIntent(bundle.getParcelable("intent"));
            } else if (caller.equals("startActivityForResult")) {
                Intent intent = bundle.getParcelable("intent");
                int requestCode = bundle.getInt("requestCode");
                sdk.startActivityForResult(intent, requestCode);
            }
        }
    }
}
