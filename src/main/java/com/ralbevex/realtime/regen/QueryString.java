package com.ralbevex.realtime.regen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query string of a page to regenerate, kept as its parameters in the order they were read,
 * together with the depth to which the links found in the page are followed. toString gives the
 * URL-encoded form "name=value&name=value".
 */
public class QueryString {

	/**
	 * Flag that _checkSSFlag adds before a call; it does not make two query strings differ, so a
	 * page already called is not queued again for lack of it.
	 */
	private static final String SS_FLAG = "ft_ss";

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private int currentDepth;
	private boolean ok = true;

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public int getCurrentDepth() {
		return currentDepth;
	}

	public void setCurrentDepth(int depth) {
		this.currentDepth = depth;
	}

	/**
	 * False when the text it was read from could not be parsed into a page call.
	 */
	public boolean isOK() {
		return ok;
	}

	void setOK(boolean ok) {
		this.ok = ok;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(_encode(e.getKey())).append('=').append(_encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String _encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private Map<String, String> _withoutFlag() {
		Map<String, String> m = new LinkedHashMap<String, String>(parameters);
		m.remove(SS_FLAG);
		return m;
	}

	/**
	 * Equal when the parameters other than ft_ss are equal, whatever their order and depth.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof QueryString))
			return false;
		return _withoutFlag().equals(((QueryString) o)._withoutFlag());
	}

	@Override
	public int hashCode() {
		return _withoutFlag().hashCode();
	}
}
