/*
 * Maps each (style, weight) pair to a typeface, built from a string-array resource whose items are
 * an asset path optionally followed by '#' and one or two modifiers separated by '|'. The
 * constructor parses every item, loads each path once into a cache shared by all instances, and
 * stores the result under its pair. getTypeface only reads that map and returns null for a pair
 * the resource never defined.
 */
package com.syrira.askmd.services.fonts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Font
{
	//												     1               2              3               4           5
	private static final String DEFINITION_PATTERN              = "([^\\#]+)(\\#([a-z\\-]+)(\\|([a-z\\-]+))?)?";
	/**
	 * Group indices match the numbers above the pattern; e.g. "fonts/a.ttf#italic|bold" gives path
	 * "fonts/a.ttf", modifier 1 "italic" and modifier 2 "bold".
	 */
	private static final int    DEFINITION_OFFSET_PATH          = 1;
	private static final int    DEFINITION_OFFSET_MODIFIER_1    = 3;
	private static final int    DEFINITION_OFFSET_MODIFIER_2    = 5;

	private static final Pattern _definitionPattern = Pattern.compile(DEFINITION_PATTERN,
	                                                                  Pattern.CASE_INSENSITIVE);

	/**
	 * Static, so an asset path named by several font resources is loaded only once per process.
	 */
	private static final Map<String, Typeface> _typefaceCache = new HashMap<String, Typeface>();

	/**
	 * Android's Pair compares both members by equals, so a key built in getTypeface finds the
	 * stored entry; an item repeating a pair replaces the earlier one.
	 */
	private final Map<Pair<FontStyle, FontWeight>, Typeface> _typefaces = new HashMap<Pair<FontStyle, FontWeight>, Typeface>();

	Font(Context context,
		 int resourceId) throws IllegalArgumentException, Resources.NotFoundException
	{
		@SuppressWarnings("ConstantConditions")
		String[] definitions = context.getResources().getStringArray(resourceId);

		for (String definition : definitions)
		{
			// Parse typeface definition
			Matcher matcher = _definitionPattern.matcher(definition);
			// Fails on an empty item, a second '#', or modifier characters other than letters and
			// '-'.
			if (! matcher.matches())
				throw new IllegalArgumentException("Invalid font definition: " + definition);

			// Load typeface
			String path = matcher.group(Font.DEFINITION_OFFSET_PATH);

			Typeface typeface = _typefaceCache.get(path);
			if (typeface == null)
			{
				typeface = Typeface.createFromAsset(context.getResources().getAssets(), path);
				_typefaceCache.put(path, typeface);
			}

			// Parse typeface attributes
			String modifier1 = matcher.group(Font.DEFINITION_OFFSET_MODIFIER_1);
			String modifier2 = matcher.group(Font.DEFINITION_OFFSET_MODIFIER_2);

			FontStyle  fontStyle  = FontStyle.NORMAL;
			FontWeight fontWeight = FontWeight.REGULAR;

			// Modifiers may come in either order, and the first decides which kind the second must
			// be. Name lookups are case-sensitive although the pattern is not, and unknown names
			// keep the defaults: "bold|italic" gives ITALIC and BOLD, while "foo|bold" keeps
			// NORMAL and REGULAR.
			if (modifier1 != null)
			{
				if (FontStyle.isNameValid(modifier1))
				{
					fontStyle = FontStyle.fromName(modifier1);

					if ((modifier2 != null) && FontWeight.isNameValid(modifier2))
						fontWeight = FontWeight.fromName(modifier2);
				}
				else if (FontWeight.isNameValid(modifier1))
				{
					fontWeight = FontWeight.fromName(modifier1);

					if ((modifier2 != null) && FontStyle.isNameValid(modifier2))
						fontStyle = FontStyle.fromName(modifier2);
				}
			}

			// Save typeface
			_typefaces.put(new Pair<FontStyle, FontWeight>(fontStyle, fontWeight),
			               typeface);
		}
	}

	public Typeface getTypeface(FontWeight fontWeight)
	{
		return getTypeface(FontStyle.NORMAL, fontWeight);
	}

	public Typeface getTypeface(FontStyle fontStyle,
								FontWeight fontWeight)
	{
		return _typefaces.get(new Pair<FontStyle, FontWeight>(fontStyle, fontWeight));
	}
}
