// Stand-in for the host's satellite URL and page-tag service. The satellite server (remote page caching, assemblers,
// export naming) is not rebuilt: URLs are assembled plainly as <scheme>://<authority><ft.cgipath><servlet>?<args>#<fragment>,
// and a page tag inserts the page through the ICS.
package com.ralbevex.satellite;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.uri.Definition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Satellite {

	/** Name of the host's default blob reference class. */
	public static final String IREFERENCE_BLOB = "com.zalralix.xcelerate.publish.BlobRef";

	/** The container of that name; a servlet when none is named or the name is not known. */
	public static Definition.ContainerType getContainerType(String name) {
		for (Definition.ContainerType t : Definition.ContainerType.values()) {
			if (t.name().equalsIgnoreCase(name)) {
				return t;
			}
		}
		return Definition.ContainerType.SERVLET;
	}

	/** "true" or a satellite name sends URLs through the satellite server, anything else given straight to the content server; null when not given. */
	public static Definition.SatelliteContext getSatelliteContext(ICS ics, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		String n = name.toUpperCase(Locale.ENGLISH);
		return "TRUE".equals(n) || n.startsWith("SATELLITE") ? Definition.SatelliteContext.SATELLITE_SERVER
				: Definition.SatelliteContext.CONTENT_SERVER;
	}

	/** A URL is made for export when asked for by overridetype, or else when the page renders in export mode. */
	public static boolean getDoExport(ICS ics, String overridetype) {
		if (overridetype != null && overridetype.length() > 0) {
			return "export".equalsIgnoreCase(overridetype);
		}
		return "export".equalsIgnoreCase(ics.GetVar("rendermode"));
	}

	public static String getURL(ICS ics, String pageRefClass, boolean doExport, String scheme, String authority,
			Definition.AppType appType, Definition.ContainerType container, Definition.SatelliteContext satctx,
			Map args, String fragment, String assembler) {
		return url(ics, satctx == Definition.SatelliteContext.SATELLITE_SERVER ? "Satellite" : "ContentServer", scheme, authority, args, null, fragment);
	}

	public static String blobEndTag(ICS ics, String blobRefClass, boolean doExport, boolean urlOnly, String cachecontrol,
			String scheme, String authority, Definition.ContainerType container, Definition.SatelliteContext satctx,
			List parentList, Map args, String fragment, String assembler) {
		String extra = cachecontrol != null && cachecontrol.length() > 0 ? "cachecontrol=" + enc(cachecontrol) : null;
		return url(ics, "BlobServer", scheme, authority, args, extra, fragment);
	}

	/** Inserts the page into the output through the ICS; nothing is left for the caller to stream. */
	public static String pageEndTag(ICS ics, FTValList args, String pagename) {
		ics.InsertPage(pagename, args);
		return null;
	}

	private static String url(ICS ics, String servlet, String scheme, String authority, Map args, String extra, String fragment) {
		StringBuilder sb = new StringBuilder();
		if (authority != null && authority.length() > 0) {
			sb.append(scheme != null && scheme.length() > 0 ? scheme : "http").append("://").append(authority);
		}
		String cgipath = ics.GetProperty("ft.cgipath");
		sb.append(cgipath != null && cgipath.length() > 0 ? cgipath : "/cs/").append(servlet);
		char sep = '?';
		if (args != null) {
			for (Object o : args.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (e.getValue() == null) {
					continue;
				}
				sb.append(sep).append(enc(String.valueOf(e.getKey()))).append('=').append(enc(String.valueOf(e.getValue())));
				sep = '&';
			}
		}
		if (extra != null) {
			sb.append(sep).append(extra);
		}
		if (fragment != null && fragment.length() > 0) {
			sb.append('#').append(fragment);
		}
		return sb.toString();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
