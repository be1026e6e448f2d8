package com.ralbevex.realtime.regen;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the page calls out of the URIs found in a page: the part after '?' (up to any '#') is split
 * into its parameters. A URI without a pagename parameter does not name a page and is not OK.
 */
public class SSUriHelper {

	private static final String PAGENAME = "pagename";

	/**
	 * Query string of the page in which the URIs were found; null when they come from elsewhere.
	 */
	private final String context;

	public SSUriHelper(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	/**
	 * Parses the query part of the URI into a new QueryString.
	 */
	public QueryString linkToMap(String uri) {
		return linkToMap(uri, new QueryString());
	}

	/**
	 * Parses the query part of the URI into the given QueryString and returns it. HTML-escaped
	 * ampersands ("&amp;amp;") separate parameters as plain ones do.
	 */
	public <T extends QueryString> T linkToMap(String uri, T into) {
		int q = (uri == null) ? -1 : uri.indexOf('?');
		if (q < 0) {
			into.setOK(false);
			return into;
		}
		String query = uri.substring(q + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		query = query.replace("&amp;", "&");
		try {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.addParameter(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		} catch (IllegalArgumentException e) {
			into.setOK(false);
			return into;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String pagename = into.getParameters().get(PAGENAME);
		into.setOK(pagename != null && pagename.length() > 0);
		return into;
	}
}
