/*
 * Checks runtime permissions and asks Android, from an Activity or a Fragment, for any that are
 * not yet granted. The ordinal of a permissionCallbackId is used as the request code, so the
 * result callback can tell requests apart. A static flag marks a request in flight. While it is
 * set, missing permissions are not requested again, and the check reports true. verifyPermissions
 * reads the grant results that come back.
 */
package com.syrira.askmd.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionHelper {

    /**
     * Set to true when a request starts; this class never resets it.
     */
    public static boolean isRequestingPermissions = false;

    /**
     * Verify whether permission has been granted
     * @param grantResults
     * @return TRUE is permission is granted, FALSE otherwise
     */
    public static boolean verifyPermissions(int[] grantResults)
    {
    	// Starts false, so an empty result array counts as not granted. Example: GRANTED and
    	// DENIED give false at the second entry.
    	boolean granted = false;

    	// At least one result must be checked.
        if(grantResults.length >= 1)
        {
            // Verify that each required permission has been granted, otherwise return false.
            granted = true;
            for(int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                {
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }

    public static boolean getPermissionIfNeeded(Activity activity, String permission, permissionCallbackId callbackId, String rationale)
    {
        return getPermissionsIfNeeded(activity, new String[] { permission }, callbackId, rationale);
    }

    public static boolean getPermissionIfNeeded(Fragment fragment, String permission, permissionCallbackId callbackId, String rationale)
    {
        return getPermissionsIfNeeded(fragment, new String[] { permission }, callbackId, rationale);
    }

    /**
     * Returns true when nothing had to be requested and false when a request was started. The
     * answer arrives later in the Activity's permission-result callback, with callbackId's ordinal
     * as the request code. Only the missing permissions are requested: asking for camera and
     * location with camera granted requests location alone. An empty array requests nothing and
     * returns true.
     */
    public static boolean getPermissionsIfNeeded(Activity activity, String[] permissions, permissionCallbackId callbackId, String rationale)
    {
        boolean granted = true;

        // At least one permission must be checked.
        if( permissions.length >= 1)
        {
            List<String> permissionsRequiringUserConsent = new ArrayList<>();

            for (String permission : permissions)
            {
                // Check that android has permission granted
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED && !isRequestingPermissions)
                {
                    permissionsRequiringUserConsent.add(permission);
                }
            }

            if (!permissionsRequiringUserConsent.isEmpty())
            {
                // request permission via Android
                granted = false;
                isRequestingPermissions = true;
                ActivityCompat.requestPermissions(activity, permissionsRequiringUserConsent.toArray(new String[permissionsRequiringUserConsent.size()]), callbackId.ordinal());
            }
        }
        return granted;
    }

    /**
     * Checks permission state against the Fragment's Activity, but sends the request through the
     * Fragment, so the result is delivered to the Fragment.
     */
    private static boolean getPermissionsIfNeeded(Fragment fragment, String[] permissions, permissionCallbackId callbackId, String rationale)
    {
        boolean granted = true;

        // At least one permission must be checked.
        if( permissions.length >= 1)
        {
            List<String> permissionsRequiringUserConsent = new ArrayList<>();

            for (String permission : permissions)
            {
                // Check that android has permission granted
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED && !isRequestingPermissions)
                {
                    permissionsRequiringUserConsent.add(permission);
                }
            }

            if (!permissionsRequiringUserConsent.isEmpty())
            {
                // request permission via Android
                granted = false;
                isRequestingPermissions = true;
                fragment.requestPermissions(permissionsRequiringUserConsent.toArray(new String[permissionsRequiringUserConsent.size()]), callbackId.ordinal());
            }
        }
        return granted;
    }
    /**
     * Unique identifier for each permission
     */
    public enum permissionCallbackId
    {
        /**
         * The request codes are these ordinals, with REQUEST_IMAGE as 0; reordering or inserting
         * constants changes the codes sent to requestPermissions.
         */
        REQUEST_IMAGE,
        REQUEST_VIDEO,
        REQUEST_LOCATION,
        REQUEST_CALL_PHONE,
        REQUEST_MICROPHONE,
        REQUEST_READ_EXTERNAL,
        REQUEST_WRITE_EXTERNAL
    }
}
