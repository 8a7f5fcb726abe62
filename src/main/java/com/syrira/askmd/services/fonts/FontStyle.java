/*
 * Text styles selectable in font definitions, each with the lowercase name used in resource
 * strings. Two static indexes, by that name and by ordinal, back the lookups used when parsing
 * definitions and view attributes.
 */
package com.syrira.askmd.services.fonts;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public enum FontStyle
{
	NORMAL            ("normal"),
	CONDENSED         ("condensed"),
	ITALIC            ("italic"),
	CONDENSED_ITALIC  ("condensed-italic"),
	;

	private static final Map<String, FontStyle>     _fontStylesByName    = new HashMap<String, FontStyle>();
	private static final SparseArray<FontStyle> _fontStylesByOrdinal = new SparseArray<FontStyle>();
	/**
	 * Runs after every constant is constructed, so reading the constant fields reflectively yields
	 * the finished values. An exception is only printed, which leaves the indexes partly filled.
	 */
	static
	{
		try
		{
			Field[] fields = FontStyle.class.getDeclaredFields();
			for (Field field : fields)
				if (field.isEnumConstant())
				{
					FontStyle fontStyle = ((FontStyle)field.get(null));
					_fontStylesByName.put(fontStyle.name,     fontStyle);
					_fontStylesByOrdinal.put(fontStyle.ordinal(), fontStyle);
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private final String name;

	FontStyle(String name)
	{
		this.name = name;
	}

	public static boolean isNameValid(String name)
	{
		return _fontStylesByName.containsKey(name);
	}

	public static FontStyle fromName(String name)
	{
		// Exact, case-sensitive match; a null or unknown name returns null.
		return _fontStylesByName.get(name);
	}

	public static FontStyle fromOrdinal(int ordinal)
	{
		// Valid ordinals are 0 to 3 in declaration order, e.g. 2 gives ITALIC; anything else
		// returns null.
		return _fontStylesByOrdinal.get(ordinal);
	}
}
