package com.syrira.askmd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.services.syrira.ResponseResult;

import standin.StandInServer;

/**
 * Drives the app the way a person would under Robolectric: starts the stand-in server, launches
 * activities, lets the main looper and the app's network threads run, follows started activities
 * and reads what a screen shows.
 */
public final class AppRunner
{
	private AppRunner()
	{
	}

	/**
	 * Starts the stand-in server once per JVM and points the app's service clients at it. URL.getContent
	 * answers with the response's stream, as on Android (the JVM's own handlers make image/* an image
	 * producer); the factory can be set once per JVM only.
	 */
	public static void startServer()
	{
		ShadowChoreographer.setPaused(true);
		StandInServer.start();
		try
		{
			URLConnection.setContentHandlerFactory(type -> new ContentHandler()
			{
				@Override
				public Object getContent(URLConnection connection) throws IOException
				{
					return connection.getInputStream();
				}
			});
		}
		catch (Error alreadySet)
		{
		}
	}

	private static int _accounts;

	/** A new e-mail address, so that each test has an account of its own on the stand-in server. */
	public static String newEmail()
	{
		return "person" + System.nanoTime() + "." + (++_accounts) + "@example.com";
	}

	/**
	 * Signs up a new account the way SignUpActivity does (sign up, local profile, app profile) and
	 * waits until its profile is fetched; returns the e-mail address. Its password is "Secret123".
	 */
	public static String signUp()
	{
		startServer();
		// Lets answers to an earlier person's requests land before the profile changes hands.
		for (int i = 0; i < 20; i++)
		{
			idle(100);
			sleep(50);
		}
		final String email = newEmail();
		final ProfileManager manager = ProfileManager.getInstance();
		final boolean[] done = new boolean[1];
		manager.signUpWithEmail(email, "94103", "Ann", "Lee", "Secret123", null, null, null, null,
				new ServiceClientCompletion<ResponseResult>()
				{
					@Override
					public void onCompletion(ServiceResultStatus status, int code, ResponseResult result)
					{
						if (status != ServiceResultStatus.SUCCESS)
							throw new IllegalStateException("sign-up failed: " + code);
						manager.createLocalProfile("Ann", "Lee", email, "94103");
						// Called once the profile, its medical info and user are fetched.
						manager.createProfileWithCompletion(new ServiceClientCompletion<ResponseResult>()
						{
							@Override
							public void onCompletion(ServiceResultStatus status, int code, ResponseResult result)
							{
								done[0] = true;
							}
						});
					}
				});
		if (!idleUntil(() -> done[0] && manager.profile != null
				&& manager.state == ProfileManager.ProfileState.FETCHED, 60000))
			throw new IllegalStateException("profile not fetched after sign-up");
		return email;
	}

	/** Runs the main looper for the given time of the app's clock, letting network threads answer. */
	public static void idle(long millis)
	{
		long step = 50;
		for (long t = 0; t < millis; t += step)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			sleep(2);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper until the condition holds, for at most the given time of the app's clock. */
	public static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis)
	{
		for (long t = 0; t < millis; t += 100)
		{
			if (condition.getAsBoolean())
				return true;
			idle(100);
			// Real time too, for the network threads of a busy machine.
			sleep(20);
		}
		return condition.getAsBoolean();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent)
	{
		// The health check's heartbeat animation restarts itself every 10 ms; with a running
		// choreographer each frame would move the clock on and an idle would never end.
		ShadowChoreographer.setPaused(true);
		try
		{
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			return controller.get();
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> type)
	{
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity intent that the app or the given activity started, or null. */
	public static Intent nextStarted(Activity from)
	{
		Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent;
	}

	/** Follows the next started activity of the given one: launches it and returns it. */
	public static Activity follow(Activity from)
	{
		Intent intent = nextStarted(from);
		if (intent == null || intent.getComponent() == null)
			return null;
		return launch(intent);
	}

	/** Waits for the app to start an activity of the given class, skipping others, and launches it. */
	public static <T extends Activity> T follow(Class<T> type)
	{
		Intent[] found = new Intent[1];
		if (!idleUntil(() -> {
			for (Intent i = nextStarted(null); i != null && found[0] == null; i = nextStarted(null))
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
					found[0] = i;
			return found[0] != null;
		}, 10000))
			throw new AssertionError("not started: " + type.getSimpleName());
		return launch(found[0]);
	}

	/** The texts of the visible text views of an activity, in layout order. */
	public static List<String> texts(Activity activity)
	{
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}

	/** Draws the activity's window into a PNG file in native graphics mode; says whether it did. */
	public static boolean png(Activity activity, File file) throws Exception
	{
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE)
			return false;
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return true;
	}
}
