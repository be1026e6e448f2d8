/*
 * Maps a command word, matched without regard to case, to a newly built instance of one of five
 * services. Every call creates a fresh object, so each request starts with the empty message lists
 * that those services keep in instance fields. The caller then runs execute on the result.
 */
package com.ralbevex.csdt.service.factory;

import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.impl.DeleteService;
import com.ralbevex.csdt.service.impl.ExportService;
import com.ralbevex.csdt.service.impl.ImportService;
import com.ralbevex.csdt.service.impl.ListCSService;
import com.ralbevex.csdt.service.impl.ListDSService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSDTServicefactory {

	public static final String EXPORT_COMMAND = "export";
	public static final String IMPORT_COMMAND = "import";
	public static final String LISTCS_COMMAND = "listcs";
	public static final String LISTDS_COMMAND = "listds";
	public static final String DELETE_COMMAND = "delete";
	private static Log _logger = LogFactory.getLog("com.ralbevex.csdt");

	/**
	 * A null cmd fails with NullPointerException on the first equalsIgnoreCase before any branch
	 * is chosen; "LISTDS" or "listds" both yield a ListDSService.
	 */
	public static CSDTService getService(String cmd) throws Exception {
		CSDTService service = null;
		if (cmd.equalsIgnoreCase(IMPORT_COMMAND)) {
			service = new ImportService();
			_logger.debug("Import service created");
		} else if (cmd.equalsIgnoreCase(EXPORT_COMMAND)) {
			service = new ExportService();
			_logger.debug("Export service created");
		} else if (cmd.equalsIgnoreCase(LISTCS_COMMAND)) {
			service = new ListCSService();
			_logger.debug("ListCS service created");
		} else if (cmd.equalsIgnoreCase(LISTDS_COMMAND)) {
			service = new ListDSService();
			_logger.debug("ListDS service created");
		} else if (cmd.equalsIgnoreCase(DELETE_COMMAND)) {
			service = new DeleteService();
			_logger.debug("Delete service created");
		} else {
			// Any other word, including an empty string, ends here, and the message carries the
			// command as given.
			throw new Exception("Service not supported : " + cmd);
		}
		return service;
	}
}
