/*
 * Font weights from thinnest to heaviest, each with the lowercase name used in resource strings.
 * Two static indexes, by that name and by ordinal, let font definitions be parsed by name and view
 * attributes be resolved by ordinal.
 */
package com.syrira.askmd.services.fonts;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public enum FontWeight
{
	THIN     ("thin"),
	LIGHT    ("light"),
	SEMILIGHT("semilight"),
	REGULAR  ("regular"),
	MEDIUM   ("medium"),
	SEMIBOLD ("semibold"),
    BOLD     ("bold"),
	EXTRABOLD("extrabold"),
	BLACK    ("black"),
	;

	private static final Map<String, FontWeight>     _fontWeightsByName    = new HashMap<String, FontWeight>();
	private static final SparseArray<FontWeight> _fontWeightsByOrdinal = new SparseArray<FontWeight>();
	/**
	 * Runs after all constants exist, so the reflective field reads return them. A failure is only
	 * printed, and lookups then miss.
	 */
	static
	{
		try
		{
			Field[] fields = FontWeight.class.getDeclaredFields();
			for (Field field : fields)
				if (field.isEnumConstant())
				{
					FontWeight fontWeight = ((FontWeight)field.get(null));
					_fontWeightsByName.put(fontWeight.name,     fontWeight);
					_fontWeightsByOrdinal.put(fontWeight.ordinal(), fontWeight);
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private final String name;

	FontWeight(String name)
	{
		this.name = name;
	}

	public static boolean isNameValid(String name)
	{
		return _fontWeightsByName.containsKey(name);
	}

	public static FontWeight fromName(String name)
	{
		// Case-sensitive: "Bold" returns null, as do null and unknown names.
		return _fontWeightsByName.get(name);
	}

	public static FontWeight fromOrdinal(int ordinal)
	{
		// Ordinals follow declaration order, 0 for THIN through 8 for BLACK, e.g. 3 gives REGULAR;
		// other values return null.
		return _fontWeightsByOrdinal.get(ordinal);
	}
}
