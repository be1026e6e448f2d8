package com.ralbevex.realtime.regen;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one regen call: the body and response code, and the links and pagelet markers
 * that a body handler found in the body.
 */
public class ResultPage {

	private final QueryString queryString;
	private String body;
	private int responseCode;
	private final List<QueryString> links = new ArrayList<QueryString>();
	private final List<QueryString> markers = new ArrayList<QueryString>();

	public ResultPage(QueryString queryString) {
		this.queryString = queryString;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public List<QueryString> getLinks() {
		return links;
	}

	public void addLink(Link link) {
		links.add(link);
	}

	public List<QueryString> getMarkers() {
		return markers;
	}

	public void addMarker(Pagelet marker) {
		markers.add(marker);
	}
}
