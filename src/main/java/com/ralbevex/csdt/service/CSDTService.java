/*
 * Defines the base type for the command services. Each subclass implements execute against a
 * request context and a query object. Shared constants fix the date formats, the CGI variable that
 * carries an uploaded data store, and the markers that frame and delimit text responses.
 */
package com.ralbevex.csdt.service;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CSDTService {

	public static final String CSDT_DATE_FORMAT = "yyyy/MM/dd";
	public static final String CSDT_DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final String CSDT_VARNAME = "__CSDTDSItem";
	public static final String MERGE_NEEDED = "Merge Needed";
	public static final String ROWSEP = ":_:_:";
	public static final String BEGINMSG = "__BEGIN__";
	public static final String ENDMSG = "__END__";
	public static final String FIELDSEP = ":::___:::";

	public static Log _logger = LogFactory.getLog("com.ralbevex.csdt");

	public static final String REMOTE = "remote";

	/**
	 * Subclasses differ in where the main result goes: most set it on valObj through setResponse,
	 * while ExportService returns its text in the list; the list otherwise holds error or status
	 * messages.
	 */
	public abstract ArrayList<String> execute(ICS ics, ServiceQueryValueObject valObj);
}
