/*
 * Builds version and build text for this component through BuildBase, and main prints it.
 */
package com.zalralix.xcelerate.util;

import com.ralbevex.cs.core.util.BuildBase;

public class FBuild extends BuildBase {

	// Build strings
	private final static String m_sBuild = "Build Date: Jan 20 2015 at 23:08:15 Build Number: 66 Revision:169143";

	public FBuild() {
		super(1998, "Oracle WebCenter Sites | Xcelerate", "11.1.1.8.0", "", m_sBuild);
	}

	/**
	 * A non-null component name gets a version string built for that name; null falls back to this
	 * class's own version().
	 */
	public static final String getVersion(final String sComponent) {
		if (sComponent != null)
			return version(2005, sComponent, "11.1.1.8.0", "", m_sBuild);
		return new FBuild().version();
	}

	public static void main(final String args[]) {
		System.out.println(new FBuild().version());
	}
}
