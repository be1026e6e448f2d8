// Stand-in for the maker's basic library TranslatorFactory: a translator over the host's localized strings (ICS.getLocaleString), a text the locale lacks taken from the default locale; "Variables.name" in a text is replaced by the variable's value.
package com.zalralix.basic.interfaces;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public class TranslatorFactory
{
	private static final Pattern VARIABLE = Pattern.compile("Variables\\.(\\w+)");

	public static ITranslator make(final ICS ics)
	{
		return new ITranslator()
		{
			public String getTranslation(ICS context, String locale, String key, String defaultLocale) throws AssetException
			{
				return context.ResolveVariables(lookup(context, locale, key, defaultLocale));
			}

			public String getTranslation(FTValList args, String locale, String key, String defaultLocale) throws AssetException
			{
				return resolve(lookup(ics, locale, key, defaultLocale), args);
			}
		};
	}

	/** The text of key in locale, its variables resolved from args. */
	public static String translate(ICS ics, FTValList args, String locale, String key) throws AssetException
	{
		return make(ics).getTranslation(args, locale, key, null);
	}

	private static String lookup(ICS ics, String locale, String key, String defaultLocale) throws AssetException
	{
		String text = locale == null ? null : ics.getLocaleString(key, locale);
		// the host answers the key itself for a text the locale lacks
		if ((text == null || text.equals(key)) && defaultLocale != null)
			text = ics.getLocaleString(key, defaultLocale);
		if (text == null)
			throw new AssetException("No localized text for " + key + " in " + locale);
		return text;
	}

	private static String resolve(String text, FTValList args)
	{
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String value = args == null ? null : args.getValString(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
