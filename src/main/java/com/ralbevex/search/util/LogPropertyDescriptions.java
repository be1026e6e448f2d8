/*
 * Supplies the single property description for the search asset logger, listed under the Loggers
 * group of commons-logging.properties with INFO as its default level.
 */
package com.ralbevex.search.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList{

	private final static String _GROUP = "Loggers";
	/**
	 * Logger name to use for setting logging level
	 */
	public final  static String LOG_NAME = "com.ralbevex.search.asset";
	/**
	 * LOG_NAME matches the logger name that AssetQueueIndexSourceUtil and NameBasedDBConfig
	 * obtain.
	 */
	private final static List<Description> _descrs = Arrays
	.asList(new Description(LOG_NAME,
			"This logger is used by asset related search. \n\n"
					+ "Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"
					+ "The default value is INFO.", "INFO", _GROUP));
	
	public Iterator iterator() {
		// The unmodifiable wrapper keeps callers from removing entries through the iterator.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	public String name() {
		return "commons-logging.properties";
	}

}
