/*
 * Lists physicians with their name, specialty and clinic. Each row has a call button, and tapping
 * the row opens the physician's detail screen. The adapter copies the given list once in its
 * constructor and does not change it afterward. Calls go through PhysicianCaller with isInfo
 * false, so they are tracked as calls from the nearby list. showCallDialog holds its own
 * confirm-and-call flow built on mContext.
 */
package com.syrira.askmd.activities.physicians;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class PhysicianClinicListAdapter extends BaseAdapter
{
private Context mContext;
private Activity mActivity;
private final LayoutInflater mInflater;

private List<Physician> mPhysicians;

/**
 * The context is cast to Activity, so it must be an Activity or construction throws
 * ClassCastException; a null list gives an empty adapter.
 */
public PhysicianClinicListAdapter( Context context, List<Physician> physicians )
{
    super();
    this.mActivity = (Activity)context;
    this.mContext = context;
    mInflater = LayoutInflater.from( mContext );
    mPhysicians = new ArrayList<Physician>();
    if ( physicians != null )
    {
        mPhysicians.addAll( physicians );
    }
}

@Override
public int getCount()
{
    return mPhysicians.size();
}

@Override
public Object getItem( int i )
{
    return mPhysicians.get( i );
}

@Override
public long getItemId( int i )
{
    return 0;
}

@Override
public View getView( int i, View view, ViewGroup viewGroup )
{
    final Object listElement = getItem( i );

    // If we can't reuse the view we were given, we'll have to inflate a new one
    if ( view == null || view.findViewById( R.id.text ) == null )
    {
        view = mInflater.inflate( R.layout.consultation_details_findphysician_list_item, viewGroup, false );
    }

    final Physician physician = (Physician) listElement;

    // Parts are joined with spaces and a comma: first name John, initial A, last name Smith and
    // suffix MD give "John A Smith, MD".
    String physicianTitleString = physician.firstName + " " + physician.middleInitial + " " + physician.lastName + ", " + physician.suffix;

    TextView physicianName = ( TextView ) view.findViewById( R.id.physicianName );
    physicianName.setText( physicianTitleString );
    TextView specialties = (TextView) view.findViewById(R.id.specialties);
    // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, so
    // "family medicine" shows as "Family Medicine".
    specialties.setText(WordUtils.capitalize(physician.specialty));
    TextView clinic = ( TextView ) view.findViewById( R.id.clinic );
    clinic.setText( physician.clinic );

    ImageButton callButton = ( ImageButton ) view.findViewById( R.id.callButton );
    // Both listeners are set again on every bind, so a recycled row acts on the physician it now
    // shows rather than on the one it showed before.
    callButton.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            PhysicianCaller.callPhysician( physician, (Activity)mContext, false );
        }
    } );

    view.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            // The tapped physician goes to PhysicianInfoActivity as the "PHYSICIAN" extra.
            Intent intent = new Intent( mContext, PhysicianInfoActivity.class );
            intent.putExtra( "PHYSICIAN", physician );
            mContext.startActivity( intent );
        }
    } );

    return view;
}

/**
 * Asks the user to confirm calling physicianFullName. On Yes it tracks a nearby phone event with
 * md.callname and md.callorg, then starts an ACTION_CALL intent to tel: plus the phone number,
 * dropping the attempt silently on SecurityException. No cancels the dialog.
 */
private void showCallDialog(final Physician physician, String physicianFullName)
{
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( mContext );
    dialogBuilder.setMessage( mContext.getResources().getString( R.string.call_confirmation, physicianFullName ) );
    final AlertDialog verifyCallDialog = dialogBuilder.create();
    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick( DialogInterface dialog, int which ) {
            switch ( which )
            {
                case DialogInterface.BUTTON_POSITIVE:
                    Hashtable<String, Object> data = new Hashtable<String, Object>();
                    data.put( "md.callname", physician.getFullName() );
                    data.put( "md.callorg", physician.clinic );
                    TrackingHelper.trackCustomEvents( TrackingHelper.CustomEvent.PHYSICIANS_NEARBY_PHONE_ICON, data );
                    Intent intent = new Intent( Intent.ACTION_CALL );
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    intent.setData( Uri.parse( "tel:" + physician.phoneNumber ) );
                    try
                    {
                        PhysicianClinicListAdapter.this.mContext.startActivity( intent );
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
