/*
 * Hosts the physician filter screen. On first creation it puts a new PhysicianFilterFragment in
 * the filter container and takes the starting filter from the "PHYSICIAN_FILTER" intent extra. The
 * filter is saved under the same key and restored on recreation. The toolbar's home button steps
 * back through the fragment back stack before closing the screen.
 */
package com.syrira.askmd.activities.physicians;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.syrira.askmd.R;
import com.syrira.askmd.models.PhysicianFilter;

public class PhysicianFilterActivity extends PhysicianFilterFragmentContainerActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// The saved filter is restored before super.onCreate, so mFilter is already set when the
		// superclass recreates the saved fragments.
		if ( savedInstanceState != null )
		{
			mFilter = savedInstanceState.getParcelable( "PHYSICIAN_FILTER" );
		}

		super.onCreate( savedInstanceState );

		setContentView( R.layout.physicians_filter_activity );
		setToolBar( true );
		setActionBarTitle( getResources().getString( R.string.physician_filter_title ) );

		// Only on first creation; after recreation the fragment manager brings back the earlier
		// fragments, and mFilter keeps the restored value instead of the intent's.
		if ( savedInstanceState == null )
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment filterFragment = new PhysicianFilterFragment();
			fragmentTransaction.replace( R.id.filter_container, filterFragment )
				.commit();

			mFilter = ( PhysicianFilter ) getIntent().getParcelableExtra(
				"PHYSICIAN_FILTER" );
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putParcelable( "PHYSICIAN_FILTER", mFilter );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean returnValue = true;

		switch ( item.getItemId() )
		{
		case android.R.id.home:
			// Home pops one back stack entry if there is one; with an empty stack it finishes the
			// activity.
			if ( !getSupportFragmentManager().popBackStackImmediate() )
			{
				finish();
			}
			break;

		default:
			returnValue = super.onOptionsItemSelected( item );
			break;
		}

		return returnValue;
	}
}
