/*
 * Lets an SDK follow its host Activity: each abstract method mirrors one Activity callback and
 * takes the same arguments, and enableDebugShow switches the SDK's debug display on or off.
 */
package com.galtevel.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * An SDK that SdkActivityMgr hands the Activity's life cycle to.
 */
public abstract class Sdk {
    public abstract void enableDebugShow(boolean b);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);
}
