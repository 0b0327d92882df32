/*
 * Wraps Android runtime permission checks and requests for a fixed set of permissions, each
 * identified by an index into parallel arrays of manifest names and explanation strings.
 * requestPermission() does nothing if the permission is already granted; otherwise it either asks
 * directly or first shows a dialog whose OK button makes the request. The permission index doubles
 * as the request code, and checkPermissionResult() reads the single grant result that comes back.
 */
package com.miterix.ead21;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

/**
 *  Permissions maintains an array of permissions that may need to be requested by the application.
 */


public class Permissions {
    /**
     * Indices into manifestPermissions and explanations; both arrays must keep this order, and
     * NO_OF_PERMISSIONS must match their length.
     */
    public final static int READ_EXTERNAL=0;
    public final static int WRITE_EXTERNAL=1;
    public final static int RECORD_SOUND=2;

    public final static int NO_OF_PERMISSIONS = 3;

    public final static String manifestPermissions[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * String resource shown before requesting each permission; 0 means no dialog, so RECORD_SOUND
     * is requested directly whenever it is not yet granted.
     */
    public final static int explanations[] = {
            R.string.permission_write_external,
            R.string.permission_write_external,
            0};

    public static boolean hasPermission(Context context, int permission) {
        return (PermissionChecker.checkSelfPermission(context, manifestPermissions[permission])
                == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermission(Activity activity, int permission){
        String manifestPermission = manifestPermissions[permission];
        if (PermissionChecker.checkSelfPermission(activity, manifestPermission)
                != PackageManager.PERMISSION_GRANTED) {
            // The explanation dialog appears only when the platform says a rationale should be
            // shown and an explanation string exists.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, manifestPermission )
                && explanations[permission] != 0) {
                showExplanation(activity, permission);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{manifestPermission},
                        permission);
            }
        }
    }

    /**
     * The permissions array is not examined; the result counts as granted only when exactly one
     * result came back and it is granted, matching the single-permission requests made here.
     */
    public static boolean checkPermissionResult(String[] permissions, int[] grantResults) {
        return (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private static void showExplanation(final Activity activity, final int permission) {
        int explanation = explanations[permission];
        if (explanation != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.permission_title));
            builder.setMessage(activity.getString(explanation));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{manifestPermissions[permission]},
                            permission);
                }
            });
            builder.setIcon(R.drawable.ifx_permission);
            builder.show();
        }
    }


}
