/*
 * Starts a phone call to a physician after a CALL_PHONE permission check and a Yes/No
 * confirmation. callPhysician records an analytics event, stores the physician in static fields of
 * FindPhysiciansListFragment, and asks PermissionHelper for the permission. Only when that reports
 * the permission is already held does it go on to showCallDialog. The dialog's Yes button logs a
 * tracking event whose name and keys depend on isInfo, then starts an ACTION_CALL intent; No
 * cancels the dialog.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.consultation.FindPhysiciansListFragment;
import com.syrira.askmd.managers.AnalyticsManager;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Hashtable;

public class PhysicianCaller
{
    public static void callPhysician( final Physician physician, final Activity activity, final boolean isInfo )
    {
    	AnalyticsManager.trackEvent( "Find a Physician", activity );

        // The rationale text goes to PermissionHelper for use when it asks the user.
        final String rationale = activity.getString( R.string.phone_permission_rationale );
        // Read by ConsultationDetailsActivity once the permission asked for here is granted.
        FindPhysiciansListFragment._physicianToCall = physician;
        FindPhysiciansListFragment._physicianToCallName = physician.getFullName();

        // When the permission is not held yet, this returns false and the method ends without
        // showing the dialog.
        boolean hasPermission = PermissionHelper.getPermissionIfNeeded( activity,
                android.Manifest.permission.CALL_PHONE, PermissionHelper.permissionCallbackId.REQUEST_CALL_PHONE,
                rationale );

        if ( hasPermission )
        {
        	showCallDialog(physician, activity, isInfo);
        }
    }

    private static void showCallDialog(final Physician physician, final Activity activity, final boolean isInfo)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( activity );
        dialogBuilder.setMessage( activity.getString( R.string.call_confirmation, physician.getFullName() ) );
        final AlertDialog verifyCallDialog = dialogBuilder.create();
        // One listener serves both buttons and tells them apart by the which argument.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch ( which )
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Hashtable<String, Object> data = new Hashtable<String, Object>();
                        TrackingHelper.CustomEvent event;
                        // isInfo true picks the PHYSICIANS_INFO event and keys, and false picks
                        // the PHYSICIANS_NEARBY ones; both record the full name and clinic.
                        if (isInfo) {
                            event = TrackingHelper.CustomEvent.PHYSICIANS_INFO_PHONE_ICON;
                            data.put( "md.physicians_info_call_name", physician.getFullName() );
                            data.put( "md.physicians_info_call_org", physician.clinic );
                        } else {
                            event = TrackingHelper.CustomEvent.PHYSICIANS_NEARBY_PHONE_ICON;
                            data.put( "md.physicians_nearby_call_name", physician.getFullName() );
                            data.put( "md.physicians_nearby_call_org", physician.clinic );
                        }
                        TrackingHelper.trackCustomEvents( event, data );
                        Intent intent = new Intent( Intent.ACTION_CALL );
                        // FLAG_ACTIVITY_NEW_TASK lets the call activity start in its own task.
                        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        // The tel: URI is built straight from phoneNumber, so "555-0100" becomes
                        // tel:555-0100.
                        intent.setData( Uri.parse( "tel:" + physician.phoneNumber ) );
                        // If the system refuses the call with a SecurityException, the click ends
                        // quietly with no call and no message.
                        try
                        {
                            activity.startActivity( intent );
                        } catch ( SecurityException e )
                        {
                            return;
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
        verifyCallDialog.setButton( DialogInterface.BUTTON_POSITIVE, "Yes", buttonListener );
        verifyCallDialog.setButton( DialogInterface.BUTTON_NEGATIVE, "No", buttonListener );
        verifyCallDialog.show();
    }
}
