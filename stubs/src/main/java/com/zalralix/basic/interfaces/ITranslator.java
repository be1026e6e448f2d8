// Stand-in for the maker's basic library ITranslator: looks up the localized text of a key and fills in its variables.
package com.zalralix.basic.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public interface ITranslator
{
	/** The text of key in locale (else in defaultLocale), its variables resolved from the ICS. */
	public String getTranslation(ICS ics, String locale, String key, String defaultLocale) throws AssetException;

	/** The text of key in locale (else in defaultLocale), its variables resolved from args. */
	public String getTranslation(FTValList args, String locale, String key, String defaultLocale) throws AssetException;
}
