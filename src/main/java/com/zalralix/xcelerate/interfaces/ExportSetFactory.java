/*
 * Creates a new IExportSet on each call. The class is named by the xcelerate.exportset property
 * and falls back to a built-in default when that property is null or empty. Nothing is cached in
 * the ICS object pool.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IExportSet;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Creates the configured IExportSet implementation.
 */
public class ExportSetFactory {

	private static final String DEFAULT_EXPORTSET =
		"COM.FutureTense.Export.DefaultExportSet";

	private ExportSetFactory() {
	}

	public static IExportSet createExportSet(ICS ics)
		throws AssetException {

		IExportSet export;

		String className =
			XcelProperties.getProperty(ics, "xcelerate.exportset");

		if (className == null || className.length() == 0) {
			className = DEFAULT_EXPORTSET;
		}
		try {
			Class c = Class.forName(className);
			// Needs a public no-argument constructor; a missing class or constructor throws, and
			// the catch below handles it.
			Object o = c.newInstance();
			// A class that loads but does not implement IExportSet is reported through the same
			// catch.
			if (!(o instanceof IExportSet)) {
				throw new Exception(
					"Class " + className + " doesn't implement IExportSet");
			}
			export = (IExportSet) o;

		} catch (Exception e) {
			// Every failure sets CLASS_NOT_FOUND as the ICS errno before it is rethrown as an
			// AssetException.
			ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
			throw new AssetException(
				"Xcelerate ExportSet class missing or not correct: "
					+ e.getMessage());
		}
		return export;
	}
}
