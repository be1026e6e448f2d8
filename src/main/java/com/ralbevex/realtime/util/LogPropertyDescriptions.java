/*
 * Supplies a fixed, one-entry description list of logger settings for the commons-logging
 * properties file, built once when the class loads.
 */
package com.ralbevex.realtime.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The Class LogPropertyDescriptions.
 */
public class LogPropertyDescriptions implements DescriptionList {

	/** The Constant GROUP_LOGGERS. */
	private static final String GROUP_LOGGERS = "Loggers";

	/** The Constant REALTIME_LOGGER. */
	public static final String REALTIME_LOGGER = "com.ralbevex.logging.cs.realtime";

	/** The list. */
	private static List list;

	static {
		list = new ArrayList();
		// Registers the realtime logger with INFO as its default level, under the Loggers group.
		list.add(new Description(REALTIME_LOGGER, "This is logger used by real time publishing module.",
				"INFO", GROUP_LOGGERS));
	}

	/**
	 * 
	 * @see com.ralbevex.cs.core.properties.DescriptionList#iterator()
	 */
	
	public Iterator iterator() {
		// The unmodifiable wrapper makes the iterator's remove() throw, so callers cannot alter
		// the shared static list.
		return Collections.unmodifiableList(list).iterator();
	}

	/**
	 * 
	 * @see com.ralbevex.cs.core.properties.DescriptionList#name()
	 */
	
	public String name() {
		return "commons-logging.properties";
	}

}
