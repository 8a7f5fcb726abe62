package com.syrira.askmd.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.StartChainTest;
import com.syrira.askmd.entities.AppStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ApplicationManager's state machine, driven by the woven @ObservableField writes: the
 * token and the connectivity decide the state, and each write of the state is heard once.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest
{
	@Test
	public void tokenAndConnectivityDriveTheState()
	{
		final String email = StartChainTest.signedIn();
		final ApplicationManager app = ApplicationManager.instance;
		final ProfileManager profiles = ProfileManager.getInstance();
		assertEquals(AppStatus.ONLINE, app.applicationState);
		final List<Object> heard = new ArrayList<>();
		ObservableListener listener = (sender, field, name, oldValue, newValue) -> heard.add(newValue);
		app.addObservableListener(listener, 1);

		// Signing out clears the token and writes UNAUTHENTICATED once.
		profiles.logout();
		assertEquals(Collections.singletonList(AppStatus.UNAUTHENTICATED), heard);
		assertNull(SettingsManager.instance.syriraToken);
		assertNull(profiles.profile);

		// A log-in sets the token again: ONLINE, with the profile fetched.
		profiles.loginWithEmail(email, "Secret123", null, null);
		assertTrue(AppRunner.idleUntil(() -> profiles.state == ProfileManager.ProfileState.FETCHED, 20000));
		assertEquals(AppStatus.ONLINE, app.applicationState);
		assertEquals(email, profiles.profile.email);

		// Losing the network while signed in turns the state OFFLINE, and back.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		NetworkManager.instance.update();
		assertEquals(AppStatus.OFFLINE, app.applicationState);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		NetworkManager.instance.update();
		assertEquals(AppStatus.ONLINE, app.applicationState);
		app.removeObservableListener(listener, 1);
	}
}
