/*
 * Asks for one of two storage permissions, picked by request code, and calls the caller's
 * PermissionGrant once it is granted. requestPermission calls back at once if the permission is
 * already held; otherwise it starts the system request. The activity must then pass its
 * onRequestPermissionsResult to requestPermissionsResult with the same grant, which calls back on
 * a grant or shows a denial toast.
 */
package com.xs.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Asks for a permission by request code and tells the grant to the caller.
 */
public class PermissionUtils {
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    private static String getPermission(int requestCode) {
        // Any code other than 7 maps to the write permission, not only 8.
        return requestCode == CODE_READ_EXTERNAL_STORAGE ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    /**
     * Already granted: tells the grant at once; otherwise asks Android, which answers in the
     * activity's onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        String permission = getPermission(requestCode);
        // checkSelfPermission and requestPermissions are Activity methods from API 23 on.
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            activity.requestPermissions(new String[] { permission }, requestCode);
        }
    }

    /**
     * Reads only the first result, because each request here asks for exactly one permission.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults, PermissionGrant grant) {
        // An empty result array, which an interrupted request can give, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            Toast.makeText(activity, "Permission denied: " + getPermission(requestCode), Toast.LENGTH_SHORT).show();
        }
    }
}
