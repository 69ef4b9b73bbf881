/*
 * Helpers shared by the ad tests. install makes the Robolectric device look as if Google Play
 * services and the Play Store are present; bannerLayout finds the banner container the SDK
 * attaches to the decor view; lua rebuilds, from the bridge's log lines, what each Lua handle
 * received.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Does the host's part: puts Google Play services on the Robolectric device. */
final class PlayServices {
    static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] cert;
        // The certificate is read from the test classpath; if the resource is missing, in is null
        // and the read fails.
        try (InputStream in = PlayServices.class.getResourceAsStream("/google-release-cert.der")) {
            cert = in.readAllBytes();
        }
        // Both packages get the same signature, version code and enabled flag.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 12451000;
            info.signatures = new Signature[] {new Signature(cert)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            // Each call creates a fresh temporary data directory.
            info.applicationInfo.dataDir = Files.createTempDirectory("gms").toString();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Binding to the advertising-id service is refused instead of left pending.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** The banner's layout on the decor view, or null when none is attached. */
    static RelativeLayout bannerLayout(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Only child 0 is checked, so a RelativeLayout holding an AdView at any other index is
            // not found.
            if (decor.getChildAt(i) instanceof RelativeLayout
                    && ((RelativeLayout) decor.getChildAt(i)).getChildAt(0) instanceof AdView) {
                return (RelativeLayout) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** The strings that reached the Lua function behind a handle, in order. */
    static List<String> lua(int handle) {
        List<String> values = new ArrayList<String>();
        // The trailing space keeps handle 1 from matching "function 12 <- ..."; release and
        // warning lines do not match at all.
        String prefix = "function " + handle + " <- ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) {
                values.add(item.msg.substring(prefix.length()));
            }
        }
        return values;
    }
}
