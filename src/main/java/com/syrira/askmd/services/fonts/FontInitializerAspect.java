/*
 * An AspectJ aspect that, before each activity's onCreate runs, passes the activity and one shared
 * TextViewInitializer to a new LayoutService.
 */
package com.syrira.askmd.services.fonts;

import android.app.Activity;

import com.syrira.askmd.services.layout.LayoutService;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class FontInitializerAspect
{
	private final TextViewInitializer _textViewInitializer = new TextViewInitializer();

	/**
	 * cflowbelow skips onCreate executions nested inside another onCreate, so a super.onCreate
	 * chain triggers the advice only once, for the outermost call.
	 */
	@Pointcut("execution(protected void android.app.Activity+.onCreate(android.os.Bundle)) && (!cflowbelow(execution(protected void android.app.Activity.onCreate(android.os.Bundle))) && target(activity))")
	void activityCreated(Activity activity)
	{
	}

	@Before("activityCreated(activity)")
	public void initializeFonts(Activity activity)
	{
		// Initialize all fonts of the activity
		new LayoutService(activity,
		                  _textViewInitializer);
	}
}
