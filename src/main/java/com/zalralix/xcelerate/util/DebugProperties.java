/*
 * Supplies a fixed, read-only list of logger descriptions under the name
 * commons-logging.properties, for callers that enumerate configurable properties through
 * DescriptionList. The list is static and filled once in the class initializer, so every instance
 * iterates the same six entries. Each entry has the level INFO and the group Loggers.
 */
package com.zalralix.xcelerate.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DebugProperties implements DescriptionList {

	protected static final String propertyFileName = "commons-logging.properties";
	protected static final String applicationsCategory = "Applications";

	public static final String xcelerateBase = "com.ralbevex.logging.cs.xcelerate";
	public static final String approvalLoggerName = "com.ralbevex.logging.cs.xcelerate.approval";
	public static final String templateLoggerName = "com.ralbevex.logging.cs.xcelerate.template";
	public static final String assetLoggerName = "com.ralbevex.logging.cs.xcelerate.asset";
	public static final String assetMakerLoggerName = "com.ralbevex.logging.cs.xcelerate.assetmaker";
	public static final String publishLoggerName = "com.ralbevex.logging.cs.xcelerate.publish";
	public static final String messagingLoggerName = "com.ralbevex.logging.cs.xcelerate.messaging";

	/**
	 * Shared by all instances. Only the static block below adds to it.
	 */
	private static List list = new ArrayList();

	public DebugProperties() {
	}

	public String name() {
		return propertyFileName;
	}

	public Iterator iterator() {
		// The unmodifiable wrapper stops callers from removing entries through the iterator.
		return Collections.unmodifiableList(list).iterator();
	}

	static {
		// Entries are added in this order, and iterator returns them in the same order.
		list.add(new Description(
				approvalLoggerName, "This is the logger for asset approval processing."
				, "INFO", "Loggers"));

		list.add(new Description(
				templateLoggerName,
				"This is the logger for Template, CSElement, and SiteEntry asset processing."
				, "INFO", "Loggers"));

		list.add(new Description(
				xcelerateBase, "This is the logger for generic xcelerate log messages."
				, "INFO", "Loggers"));

		list.add(new Description(
				assetLoggerName, "This is the logger for generic asset processing."
				, "INFO", "Loggers"));

		list.add(new Description(
				assetMakerLoggerName, "This is the logger for assetmaker processing."
				, "INFO", "Loggers"));

		list.add(new Description(
				publishLoggerName, "This logger captures publishing logs. (NOTE: DEBUG and TRACE settings produce a large quantity of logs and can impact adversely on performance)"
				, "INFO", "Loggers"));

	}

}
