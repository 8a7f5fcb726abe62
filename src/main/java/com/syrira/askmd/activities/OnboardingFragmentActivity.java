/*
 * Base for onboarding screens that close themselves when a login broadcast arrives. onCreate
 * registers a local receiver for LOGIN_ACTION that calls finish, and onDestroy unregisters it so
 * the receiver does not outlive the activity.
 */
package com.syrira.askmd.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public abstract class OnboardingFragmentActivity extends BaseActivity
{
	// region Constants

	public static final String LOGIN_ACTION = "com.syrira.askmd.ACTION_LOGIN";

	// endregion

	// region Members

	private BroadcastReceiver mLoginReceiver;

	// endregion

	// region Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Any LOGIN_ACTION sent through this app's LocalBroadcastManager finishes every subclass
		// instance that is still registered.
		mLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// tear down this activity
				finish();
			}
		};


		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(LOGIN_ACTION);

		// Map the intent filter to the receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, intentFilter);
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);

		super.onDestroy();
	}

	// endregion
}
