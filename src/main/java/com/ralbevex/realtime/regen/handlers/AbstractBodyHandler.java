package com.ralbevex.realtime.regen.handlers;

import com.ralbevex.realtime.regen.ResultPage;
import com.ralbevex.realtime.regen.SSUriHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class AbstractBodyHandler.
 */
public abstract class AbstractBodyHandler implements Visitor<ResultPage> {

	/** The log. */
	protected final Log log = LogFactory.getLog(getClass());
	/** The uri helper. */
	protected final SSUriHelper uriHelper;

	/**
	 * Instantiates a new abstract body handler.
	 * 
	 * @param uriHelper
	 *            the uri helper
	 */
	public AbstractBodyHandler(SSUriHelper uriHelper) {
		// Stored without a null check; subclasses read it through this final protected field.
		this.uriHelper = uriHelper;
	}

}
