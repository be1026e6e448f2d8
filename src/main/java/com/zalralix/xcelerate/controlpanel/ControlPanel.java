package com.zalralix.xcelerate.controlpanel;

import com.ralbevex.cs.core.uri.AssemblerEngine;
import com.ralbevex.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ControlPanel {

	private static final Log request_log = LogFactory.getLog("com.ralbevex.logging.cs.request");
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs");
	protected static Properties mProps;  
	private static AssemblerEngine mAssemblerEngine;

	static {
		// read the ServletRequest.properties
		final Properties props = getResourceAsProperties("ServletRequest.properties");
		if (null != props) {
			mProps = props;
		}
		else {
			request_log.error("Unable to read ServletRequest.properties in classpath");
			
		}
		mAssemblerEngine = AssemblerEngine.newInstance(mProps, mProps);

	}

	/**
	 * disassemble the URL into a Definition, using the AssemblerEngine
	 * configured from ServletRequest.properties.
	 * @param url the URL to disassemble
	 * @return the Definition, or null if the URL could not be parsed
	 */
	public static Definition disassemble(String url) {
		Definition definition= null;
		try {
			URI uri= new URI(url);
			definition = mAssemblerEngine.disassemble(uri,Definition.ContainerType.SERVLET);
		} catch (URISyntaxException e) {
			// No handling for URISyntaxException; null is returned.
		}
		return definition;
	}

	/**
	 * Get a named resource as a properties.  Will perform AccessController.doPrivileged(..).
	 * The resource is loaded through the thread's context class loader.
	 *
	 * @param name the name of the resource.
	 * @return null if the properties could not be loaded, else the loaded properties.
	 */
	private static Properties getResourceAsProperties(final String name) {
		Properties result = null;
		InputStream is = (InputStream) AccessController.doPrivileged
				( new PrivilegedAction() {
					public Object run() {
						final ClassLoader threadCL = Thread.currentThread().getContextClassLoader();
						return threadCL.getResourceAsStream(name);
					}
				});
		if (is != null) {
			try {
				result = new Properties();
				result.load(is);
			} catch (IOException e) {
				log.error("Failure loading properties file '" + name + "' from InputStream: " + e.toString());
				result = null;
			}

			try {
				is.close() ;
			} catch (IOException e) {
				try {
					is.close() ;
				} catch (IOException e2) {
					log.error("Failure closing InputStream on property file '" + name + "': " + e.toString());
				}
			}
		}
		return result;
	}
}
