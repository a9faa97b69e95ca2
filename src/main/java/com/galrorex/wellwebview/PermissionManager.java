/*
 * StartPermissionManager stores the listener in a static field and opens this activity with the
 * permission name as an extra. onCreate asks for it, and the result callback tells the listener
 * and closes the activity. Only one request can be pending, because a second start replaces the
 * stored listener.
 */
package com.galrorex.wellwebview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

//Asks the user for one runtime permission, then hands the answer to the listener and finishes
public class PermissionManager extends Activity {
    private static final String EXTRA_PERMISSION = "permission";
    private static final int REQUEST_CODE = 1;

    private static PermissionListener Listener;

    /**
     * Reads the state through UnityPlayer.currentActivity, so the host must have set it before
     * this is called.
     */
    public static boolean CheckProvidedPermission(String permission) {
        return UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void StartPermissionManager(PermissionListener listener, String permission) {
        Listener = listener;
        Intent i = new Intent(UnityPlayer.currentActivity, PermissionManager.class);
        i.putExtra(EXTRA_PERMISSION, permission);
        UnityPlayer.currentActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{getIntent().getStringExtra(EXTRA_PERMISSION)}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Clearing the field before calling lets a listener start a new request from inside its
        // callback without losing it.
        PermissionListener listener = Listener;
        Listener = null;

        if (listener != null) {
            // An empty result, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                listener.PermissionGranted();
            else
                listener.PermissionDenied();
        }
        finish();
    }
}
