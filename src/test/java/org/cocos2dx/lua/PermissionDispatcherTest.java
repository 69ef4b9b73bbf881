/*
 * Checks PermissionDispatcher.requestPermission on a plain Activity where CAMERA is already
 * granted. Given descriptions, it first shows a dialog naming them all, and once OK is pressed
 * requests only the missing permissions with the given request code; given no descriptions it asks
 * at once; when nothing is missing it does neither.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDispatcherTest {
    /**
     * With CAMERA granted in start, RECORD_AUDIO is the only one of these still missing.
     */
    private static final List<String> WANTED = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void theDialogSaysWhyAndOkAsksForTheMissingOnes() {
        PermissionDispatcher.requestPermission(activity, WANTED, Arrays.asList("camera", "microphone"), 5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Descriptions are joined with ", " and all shown, camera included, even though it is
        // already granted.
        assertEquals("You need to grant access to camera, microphone",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is requested while the dialog waits for an answer.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        // Only the missing permission is requested: RECORD_AUDIO, not CAMERA.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void withoutDescriptionsTheyAreAskedForAtOnce() {
        PermissionDispatcher.requestPermission(activity, WANTED, Collections.<String>emptyList(), 6);
        // An empty description list skips the dialog and requests straight away.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void whenAllAreGrantedNothingHappens() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A non-empty description list still shows nothing once every permission is granted.
        PermissionDispatcher.requestPermission(activity, WANTED, Arrays.asList("camera"), 7);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
