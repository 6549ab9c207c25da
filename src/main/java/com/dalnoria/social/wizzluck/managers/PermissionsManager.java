/*
 * Asks for the storage, location, phone-state, network-state and audio permissions and closes the
 * Activity if any is refused. requestPermissions checks each permission and, when one is missing,
 * requests all seven in one system dialog under REQUEST_PERMISSIONS_BIUDEE. The Activity must then
 * pass its onRequestPermissionsResult arguments to the method of the same name here to learn the
 * outcome. Every check compares ContextCompat.checkSelfPermission for the held Activity against
 * PERMISSION_GRANTED.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dalnoria.social.wizzluck.constants.IntentData;

public class PermissionsManager {

    private Activity activity;

    /**
     * The Activity is used for the permission checks, as the target of the request dialog and for
     * finish().
     */
    public PermissionsManager(
            Activity activity
    ) {
        this.activity = activity;
    }

    /**
     * Returns true only if the six checked permissions are already granted. Otherwise it opens
     * the system dialog and returns false; the real answer arrives later through
     * onRequestPermissionsResult.
     */
    public boolean requestPermissions() {

        boolean granted = true;

        // Six checks cover seven permissions because the location check needs both fine and coarse
        // location; one missing permission is enough to re-request the whole set.
        if (
                !checkReadStoragePermissionGranted()
                        || !checkWriteStoragePermissionGranted()
                        || !checkLocationPermissionGranted()
                        || !checkReadPhoneStatePermissionGranted()
                        || !checkNetworkStatePermissionGranted()
                        || !checkRecordAudioPermissionGranted()
                ) {

            ActivityCompat.requestPermissions(
                    activity,

                    new String[]{

                            android.Manifest.permission.ACCESS_NETWORK_STATE,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.RECORD_AUDIO,

                    },

                    IntentData.REQUEST_PERMISSIONS_BIUDEE
            );

            granted = false;

        }

        return granted;

    }

    public boolean onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults
    ) {

        // Stays false for any other request code, which leaves the Activity open.
        boolean granted = false;

        switch (requestCode) {

            case IntentData.REQUEST_PERMISSIONS_BIUDEE: {

                int grantedPermissions = 0;

                // grantResults is read in step with permissions by index; a result that is neither
                // granted nor denied is only skipped.
                for (int i = 0; i < permissions.length; i++){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                        grantedPermissions++;
                    } else if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }

                // Every entry must be granted: 6 of 7 finishes the Activity. An empty array, which
                // the platform can pass when the request is interrupted, gives 0 == 0 and returns
                // true.
                if(grantedPermissions == permissions.length){
                    System.out.println("Permissions granted!");
                    granted = true;
                } else {
                    System.out.println("Permissions blocked!");
                    activity.finish();
                }

            } break;

        }

        return granted;

    }

    private boolean checkNetworkStatePermissionGranted() {

        return (ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED);

    }

    private boolean checkRecordAudioPermissionGranted() {

        return (ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);

    }

    private boolean checkWriteStoragePermissionGranted() {

        return (ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

    }

    private boolean checkReadPhoneStatePermissionGranted() {

        return (ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);

    }

    private boolean checkReadStoragePermissionGranted() {

        return (ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Public, unlike the other checks; true only when fine and coarse location are both granted.
     */
    public boolean checkLocationPermissionGranted() {

        return (ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)

                && (ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

    }

}
