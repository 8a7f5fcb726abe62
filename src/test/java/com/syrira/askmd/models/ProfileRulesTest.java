package com.syrira.askmd.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.managers.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The profile's rules: height and weight kept in metric and shown in feet, inches and pounds; the time since the last visit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest
{
	@Test
	public void heightAndWeightConversions()
	{
		SecondaryProfile profile = new SecondaryProfile("Kim", 1.80, 68.0, null, null);
		assertEquals(Arrays.asList(5, 11, 150), Arrays.asList(profile.heightInFt(), profile.heightInIn(), profile.weightInLbs()));
		profile.setHeightInInches(72);
		profile.setWeightInLbs(140);
		assertEquals(1.8288, profile.heightInMeters, 1e-9);
		assertEquals(63.5029318, profile.weightInKg, 1e-6);
		assertEquals(Arrays.asList(6, 0, 140), Arrays.asList(profile.heightInFt(), profile.heightInIn(), profile.weightInLbs()));
		profile.heightInMeters = 1.5;
		assertEquals(Arrays.asList(4, 11), Arrays.asList(profile.heightInFt(), profile.heightInIn()));
	}

	/** Each answer to "time since the last visit" is saved and comes back on a fresh fetch of the medical info. */
	@Test
	public void timeSinceLastVisitBuckets()
	{
		AppRunner.signUp();
		ProfileManager manager = ProfileManager.getInstance();
		for (VitalStats.TimeSinceLastVisitType type : VitalStats.TimeSinceLastVisitType.values())
		{
			manager.profile.vitalStats.timeSinceLastVisit = type;
			boolean[] done = new boolean[2];
			manager.editAndUpdateMedicalInfoOnly(manager.profile, (status, code, result) -> done[0] = true);
			assertTrue(AppRunner.idleUntil(() -> done[0], 20000));
			manager.profile.vitalStats = new VitalStats();
			manager.updateMedicalInfoWithCompletion(success -> done[1] = success);
			assertTrue(AppRunner.idleUntil(() -> done[1], 20000));
			assertEquals(type, manager.profile.vitalStats.timeSinceLastVisit);
		}
	}
}
