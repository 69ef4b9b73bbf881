/*
 * Asks the user for runtime permissions the activity lacks. requestPermission keeps only the
 * ungranted ones via addPermission and requests them directly, or, when descs is non-empty, only
 * after OK in a dialog built from descs. Results return to the activity under requestCode.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionDispatcher {
	/** 申请权限 */
	public static void requestPermission(final Activity cxt, final List<String> permissions, final List<String> descs, final int requestCode) {
		final List<String> permissionsList = new ArrayList<String>();
		for (int n = 0; n < permissions.size(); n++) {
			addPermission(cxt, permissionsList, permissions.get(n));
		}
		
		// When every permission is already granted, no request is made, so the activity gets no
		// result for requestCode.
		if (permissionsList.size() > 0) {
			if (descs.size() > 0) {
				String message = "You need to grant access to " + descs.get(0);
				// Only the next line is looped. For descs ["camera", "storage"] the message ends
				// "access to camera, storage", and one dialog follows.
				for (int i = 1; i < descs.size(); i++)
					message = message + ", " + descs.get(i);
					showMessageOKCancel(cxt, message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(cxt, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
						}
					});
			} else {
				ActivityCompat.requestPermissions(cxt, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
			}
		}
	}

	private static boolean addPermission(final Activity cxt, final List<String> permissionsList, final String permission) {
		if (ContextCompat.checkSelfPermission(cxt, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(cxt, permission))
				return false;
		}
		return true;
	}

	private static void showMessageOKCancel(final Activity cxt, final String message, final DialogInterface.OnClickListener okListener) {
		// Cancel has no listener, so it only closes the dialog and no request is made.
		new AlertDialog.Builder(cxt).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
	}
}
