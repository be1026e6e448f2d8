/*
 * Publishes the description of the Engage logger as a DescriptionList and holds the shared
 * commons-logging Log for it.
 */
package com.ralbevex.engage.impl;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtil implements DescriptionList {
	public static Log ENGAGE_LOG = LogFactory.getLog("com.ralbevex.engage");
	
	private static final String _GROUP = "Loggers";
	
	/**
	 * Holds a single entry: the logger name, its help text, a default level of INFO and the
	 * Loggers group.
	 */
	private static final List<Description> descrs = Arrays
	.asList(
			new Description("com.ralbevex.engage",
					"This is a logger used by Engage engine. " +
					"DEBUG generally produces large amounts of log.\n\n" +
					"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n" +
					"The default value is INFO.",
					"INFO", _GROUP)								
			);
	public Iterator iterator() {
		// Callers get a read-only iterator over the one description.
		return Collections.unmodifiableList(descrs).iterator();
	}

	public String name() {
		return "commons-logging.properties";
	}
	
}
