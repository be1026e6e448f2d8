/*
 * Declares a single logger property, named by the LOG_NAME category, with a default of INFO in the
 * "Loggers" group. It is listed under the name "commons-logging.properties".
 */
package com.ralbevex.queue.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Descriptions of the logger properties used by the queue package.
 */
public class LogPropertyDescriptions implements DescriptionList {

	private static final String _GROUP="Loggers";
	/** The category for the queue logger */		
	public static final String LOG_NAME = "com.ralbevex.queue";


	private static final List<Description> _descrs = Arrays.asList( new Description[] {
			new Description(LOG_NAME,
					"This logger is used by asset related search. \n\n" +
					"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n" +
					"The default value is INFO.","INFO",_GROUP) });

	
	public Iterator iterator() {
		// The unmodifiable wrapper makes the iterator's remove throw
		// UnsupportedOperationException.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	public String name() {
		return "commons-logging.properties";
	}

}
