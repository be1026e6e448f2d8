// Stand-in for the maker's basic library LocaleFactory: a Locale from a name such as "en_US".
package com.zalralix.basic.interfaces;

import java.util.Locale;

public class LocaleFactory
{
	/** The locale named language[_COUNTRY[_variant]]; the default locale for a null or empty name. */
	public static Locale getLocale(String name)
	{
		if (name == null || name.length() == 0)
			return Locale.getDefault();
		String[] parts = name.split("[_-]", 3);
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
