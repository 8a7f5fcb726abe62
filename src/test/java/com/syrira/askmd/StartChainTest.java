package com.syrira.askmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.common.SecurityPinActivity;
import com.syrira.askmd.activities.onboarding.WelcomeActivity;
import com.syrira.askmd.activities.splash.SplashActivity;
import com.syrira.askmd.managers.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The launcher's routing: signed out to the welcome screen, signed in to the main screen, and
 * with a PIN through the PIN wall.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest
{
	/**
	 * Lets the requests under way answer (the fetch chains that sign-up, log-in and the main screen
	 * start), so that none answers into a signed-out manager or a later test.
	 */
	public static void settle()
	{
		for (int i = 0; i < 10; i++)
		{
			AppRunner.idle(100);
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * AppRunner.signUp(), settled. The choreographer is paused first, as AppRunner.launch does:
	 * the animations of a screen left by an earlier test would keep an idle from ending.
	 */
	public static String signedIn()
	{
		ShadowChoreographer.setPaused(true);
		String email = AppRunner.signUp();
		settle();
		return email;
	}

	private static Intent routed(Activity splash)
	{
		AppRunner.idle(5000);
		return AppRunner.nextStarted(splash);
	}

	@Test
	public void launcherRoutesBySignInAndPin()
	{
		AppRunner.startServer();
		ProfileManager.getInstance().logout();
		while (AppRunner.nextStarted(null) != null)
			;
		Activity splash = AppRunner.launch(SplashActivity.class);
		assertEquals(WelcomeActivity.class.getName(), routed(splash).getComponent().getClassName());

		signedIn();
		splash = AppRunner.launch(SplashActivity.class);
		Activity main = AppRunner.launch(routed(splash));
		assertTrue(main instanceof MainActivity);
		assertEquals(ProfileManager.ProfileState.FETCHED, ProfileManager.getInstance().state);
		assertTrue(AppRunner.texts(main).toString().contains("Ann"));
		settle();

		ProfileManager.getInstance().setSecurityPinCode("2468");
		splash = AppRunner.launch(SplashActivity.class);
		Intent wall = routed(splash);
		Activity pin = AppRunner.launch(wall);
		assertTrue(pin instanceof SecurityPinActivity);
		((EditText) pin.findViewById(R.id.pinCodeField)).setText("2468");
		assertTrue(pin.isFinishing());
		shadowOf(splash).receiveResult(wall, shadowOf(pin).getResultCode(), null);
		assertEquals(MainActivity.class.getName(), AppRunner.nextStarted(splash).getComponent().getClassName());
		ProfileManager.getInstance().setSecurityPinCode(null);
	}
}
