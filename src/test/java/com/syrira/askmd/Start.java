package com.syrira.askmd;

import android.app.Activity;

import com.syrira.askmd.activities.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start (README): starts the stand-in server, launches the manifest's launcher with the
 * real Application class, follows each activity it starts, prints each screen and, in native graphics
 * mode (the robolectric.graphicsMode that pom.xml passes), writes a PNG of it under target/screens/; then signs up an account and does the same again. Run through JUnitCore by `mvn -B -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		AppRunner.startServer();
		System.out.println("-- signed out");
		int screen = follow(1);
		System.out.println("-- signed in as " + AppRunner.signUp());
		follow(screen);
	}

	/** Launches the launcher and follows the activities it starts; returns the next screen number. */
	private static int follow(int screen) throws Exception
	{
		Activity activity = AppRunner.launch(SplashActivity.class);
		for (int last = screen + 4; activity != null && screen <= last; screen++)
		{
			AppRunner.idle(6000);
			String name = activity.getClass().getSimpleName();
			System.out.println("== screen " + screen + ": " + name);
			for (String text : AppRunner.texts(activity))
				System.out.println("   " + text.replace('\n', ' '));
			File png = new File("target/screens/" + screen + "-" + name + ".png");
			if (AppRunner.png(activity, png))
				System.out.println("   (" + png.getPath() + ")");
			activity = AppRunner.follow(activity);
		}
		return screen;
	}
}
