/*
 * Loads the export service class by name and keeps the live instance in the ICS object pool. The
 * class name comes from the xcelerate.exportservice property, with a built-in default.
 * createExportService builds, initializes and pools the service. getExportService returns the
 * pooled one, and clear removes it, so createExportService must run first.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.BaseExportService;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.Constructor;

/**
 * Implements methods to manage BaseExportService objects.
 */
public class ExportServiceFactory {

	private static final String DEFAULT_EXPORTSERVICE =
		"com.zalralix.xcelerate.publish.XcelExportService";

	private ExportServiceFactory() {
	}

	public static BaseExportService createExportService(
		ICS ics,
		Long target,
		IPubSession pubsess,
		String rootDir,
		String virtualDir)
		throws AssetException {

		BaseExportService service;

		// A null or empty property value falls back to DEFAULT_EXPORTSERVICE.
		String className =
			XcelProperties.getProperty(ics, "xcelerate.exportservice");
		if (className == null || className.length() == 0) {
			className = DEFAULT_EXPORTSERVICE;
		}

		try {
			Class c = Class.forName(className);

			// The class must have a public constructor taking a single ICS, or getConstructor
			// throws and the catch below reports it.
			Class[] args = { ICS.class };
			Constructor ct = c.getConstructor(args);

			Object[] argsObj = { ics };
			Object oObj = ct.newInstance(argsObj);
			// Throwing here sends a class of the wrong type through the same catch as a missing
			// class.
			if (!(oObj instanceof BaseExportService)) {
				throw new Exception(
					"Class "
						+ className
						+ " doesn't implement ExportService");
			}
			service = (BaseExportService) oObj;
			service.init(
				ics,
				target,
				pubsess,
				rootDir,
				virtualDir);
			// The service is pooled only after init succeeds, so a failed init leaves no new entry
			// under this key.
			ics.SetObj("_$exportservice", service);

		} catch (Exception e) {
			// Any failure in loading, constructing or init sets CLASS_NOT_FOUND as the ICS errno
			// and is rethrown as an AssetException carrying the original message.
			ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
			throw new AssetException(
				"Xcelerate ExportService class missing or not correct: "
					+ e.getMessage());
		}

		return service;
	}

	/**
	 * Does not create a service: if createExportService has not pooled one, this throws.
	 */
	public static BaseExportService getExportService(ICS ics) throws AssetException {

		Object x = ics.GetObj("_$exportservice");
		if (x == null || !(x instanceof BaseExportService)) {

			throw new AssetException("Can not get BaseExportService from object pool");
		}

		return (BaseExportService) x;
	}

	/**
	 * After this, getExportService throws until createExportService runs again.
	 */
	public static void clear(ICS ics) {
		ics.SetObj("_$exportservice", null);
	}
}
