// Stand-in for the host's BuildBase: the version line of a product or component, built from
// what its subclass hands in (first year, name, version, patch, build). isBeta() follows the
// system property cs.beta.
package com.ralbevex.cs.core.util;

import java.util.Calendar;

public class BuildBase {
	private final int year;
	private final String product;
	private final String version;
	private final String patch;
	private final String build;

	public BuildBase(int year, String product, String version, String patch, String build) {
		this.year = year;
		this.product = product;
		this.version = version;
		this.patch = patch;
		this.build = build;
	}

	public BuildBase(int year, String product, String build) {
		this(year, product, null, null, build);
	}

	public String version() {
		return version(year, product, version, patch, build);
	}

	public static String version(int year, String product, String build) {
		return version(year, product, null, null, build);
	}

	/** e.g. "Name 1.2.3 p1, Build Date: ..., Copyright (c) 1998-2026" */
	public static String version(int year, String product, String version, String patch, String build) {
		StringBuilder sb = new StringBuilder(String.valueOf(product));
		if (null != version && version.length() > 0) {
			sb.append(' ').append(version);
		}
		if (null != patch && patch.length() > 0) {
			sb.append(' ').append(patch);
		}
		if (null != build && build.length() > 0) {
			sb.append(", ").append(build);
		}
		int now = Calendar.getInstance().get(Calendar.YEAR);
		sb.append(", Copyright (c) ").append(year);
		if (now > year) {
			sb.append('-').append(now);
		}
		return sb.toString();
	}

	public static boolean isBeta() {
		return Boolean.getBoolean("cs.beta");
	}
}
