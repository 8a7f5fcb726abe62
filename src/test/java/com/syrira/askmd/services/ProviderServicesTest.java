/*
 * Signs up, then calls the provider search, GeoNames and Brightcove clients end to end, using a
 * helper that turns each callback-based request into a blocking call. The checks cover the
 * specialty list, city and postal-code lookups, filling a tip with a video's metadata, and
 * uploading a video and reading back its URL and thumbnail.
 */
package com.syrira.askmd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.services.brightcove.BrightcoveClient;
import com.syrira.askmd.services.geonames.GeoNameService;
import com.syrira.askmd.services.syrira.ProviderSearchClient;
import com.syrira.askmd.services.syrira.ResponseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

/** The provider search, GeoNames and Brightcove clients reach the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProviderServicesTest
{
	/**
	 * Starts the request with a completion that asserts success and stores the result, then waits
	 * through AppRunner.idleUntil for up to 15000 ms until done is set; the one-element arrays let
	 * the anonymous class hand back values this method can read.
	 */
	private static ResponseResult call(Consumer<ServiceClientCompletion<ResponseResult>> request)
	{
		final ResponseResult[] answer = new ResponseResult[1];
		final boolean[] done = new boolean[1];
		request.accept(new ServiceClientCompletion<ResponseResult>()
		{
			@Override
			public void onCompletion(ServiceResultStatus status, int code, ResponseResult result)
			{
				assertEquals(ServiceResultStatus.SUCCESS, status);
				answer[0] = result;
				done[0] = true;
			}
		});
		assertTrue(AppRunner.idleUntil(() -> done[0], 15000));
		return answer[0];
	}

	@SuppressWarnings("unchecked")
	@Test
	public void specialtiesCitiesPostalCodeAndVideos() throws Exception
	{
		AppRunner.signUp();

		// Each result carries its data in the parameters map under a key chosen per call, which
		// needs an unchecked cast.
		List<Specialty> specialties = (List<Specialty>) call(c -> ProviderSearchClient.getSharedInstance().getSpecialties(c)).parameters.get("specialties");
		assertEquals(28, specialties.size());
		assertTrue(specialties.stream().anyMatch(s -> s.getName().equals("Cardiology") && s.isPopular()));

		List<City> cities = (List<City>) call(c -> GeoNameService.getSharedInstance().getCitiesMatchingInput("San", c)).parameters.get("cities");
		assertFalse(cities.isEmpty());
		// Every city returned must start with the input text, not just contain it.
		for (City city : cities)
			assertTrue(city.getName(), city.getName().startsWith("San"));
		// Coordinates are passed as strings, and the result comes back under zipCode.
		assertEquals("94102", call(c -> GeoNameService.getSharedInstance().getZipCodesMatchingCoordinates("37.79", "-122.40", c)).parameters.get("zipCode"));

		AskMDConfiguration config = new AskMDConfiguration("standin-published-read", "standin-published-write", "standin-user-read", "standin-user-write");
		HealthTip tip = new HealthTip("VCHealthTipType_Video", "t1", "", "Tip", "", "", "", "", "4100000000002");
		// Called with a tip, the metadata request fills the tip's name and length in place, and
		// the returned result is ignored.
		call(c -> BrightcoveClient.getSharedInstance().getVideoMetadata(tip, config, c));
		assertEquals("Sleep and Headaches", tip.getBrightcoveName());
		assertNotNull(tip.getBrightcoveLength());

		File video = File.createTempFile("video", ".mp4");
		// A small temporary file with a fixed header is enough for the upload.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// The upload returns the new video's id, which a second metadata call by id must resolve
		// to a URL and a thumbnail.
		String id = (String) call(c -> BrightcoveClient.getSharedInstance().createVideo(video.getPath(), config, c)).parameters.get("id");
		assertNotNull(id);
		ResponseResult stored = call(c -> BrightcoveClient.getSharedInstance().getVideoMetadata(id, config, c));
		assertNotNull(stored.parameters.get("videoUrl"));
		assertNotNull(stored.parameters.get("thumbnail"));
	}
}
