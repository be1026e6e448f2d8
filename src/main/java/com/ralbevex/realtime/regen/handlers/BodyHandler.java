package com.ralbevex.realtime.regen.handlers;

import com.ralbevex.realtime.regen.Link;
import com.ralbevex.realtime.regen.Pagelet;
import com.ralbevex.realtime.regen.ResultPage;
import com.ralbevex.realtime.regen.SSUriHelper;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans the body of a page returned with status 200 for the pages it reaches: every href="..."
 * attribute whose URI names a page becomes a Link, every pagelet marker
 * &lt;pagelet src="..."&gt; (embedded page whose cached copy is kept apart) becomes a Pagelet.
 * URIs that name no page are skipped.
 */
public class BodyHandler extends AbstractBodyHandler {

	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern PAGELET = Pattern.compile(
			"<pagelet\\s+[^>]*src\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	public BodyHandler(SSUriHelper uriHelper) {
		super(uriHelper);
	}

	public void visit(ResultPage page) {
		String body = page.getBody();
		if (page.getResponseCode() != HttpURLConnection.HTTP_OK || body == null) {
			return;
		}
		Matcher m = HREF.matcher(body);
		while (m.find()) {
			Link link = uriHelper.linkToMap(m.group(1), new Link());
			if (link.isOK()) {
				page.addLink(link);
			} else if (log.isDebugEnabled()) {
				log.debug("Link " + m.group(1) + " in " + uriHelper.getContext() + " names no page");
			}
		}
		m = PAGELET.matcher(body);
		while (m.find()) {
			Pagelet marker = uriHelper.linkToMap(m.group(1), new Pagelet());
			if (marker.isOK()) {
				page.addMarker(marker);
			} else if (log.isDebugEnabled()) {
				log.debug("Pagelet marker " + m.group(1) + " in " + uriHelper.getContext() + " names no page");
			}
		}
	}
}
