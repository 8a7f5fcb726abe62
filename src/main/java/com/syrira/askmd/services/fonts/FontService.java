/*
 * A single eager instance caches one Font per array resource id, so each definition is parsed only
 * on the first request. Every call goes through the application context.
 */
package com.syrira.askmd.services.fonts;

import android.content.Context;
import android.util.SparseArray;

import com.syrira.askmd.AskMDApplication;

public class FontService
{
	public static final FontService instance = new FontService();

	private final SparseArray<Font> _fonts = new SparseArray<Font>();

	private FontService()
	{
		// Instance creation is allowed only within the class (singleton)
	}

	public Font getFont(String name)
	{
		Context context    = AskMDApplication.instance.getApplicationContext();
		// The name is resolved as an "array" resource in the application's own package.
		int resourceId = context.getResources().getIdentifier(name,
		                                                      "array",
		                                                      context.getPackageName());

		// Retrieve the font using its resource identifier
		return getFont(resourceId);
	}

	public Font getFont(int resourceId)
	{
		// On a miss, a Font is built and stored; construction errors reach the caller and nothing
		// is cached.
		Font font = _fonts.get(resourceId);
		if (font == null)
		{
			Context context = AskMDApplication.instance.getApplicationContext();

			font = new Font(context,
			                resourceId);

			_fonts.put(resourceId,
			           font);
		}

		return font;
	}
}
