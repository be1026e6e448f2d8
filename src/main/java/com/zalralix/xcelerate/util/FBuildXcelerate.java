/*
 * Builds this component's version text through BuildBase, and main prints it. m_bBeta caches the
 * BuildBase beta check when the class loads.
 */
package com.zalralix.xcelerate.util;

import com.ralbevex.cs.core.util.BuildBase;

public class FBuildXcelerate extends BuildBase {

	// Build string
	private final static String m_sBuild = "Unofficial engineering build by devuser on Aug 24 2011 at 10:46:45";
	public final static boolean m_bBeta = BuildBase.isBeta();

	public FBuildXcelerate() {
		super(1999, "Xcelerate", m_sBuild);
	}

	/**
	 * The argument is only checked for null. Its value is never passed on, so any non-null name
	 * gives the same result.
	 */
	public static final String getVersion(final String sComponent) {
		if (sComponent != null)
			return version(1999, "Xcelerate", m_sBuild);
		return new FBuildXcelerate().version();
	}

	public static void main(final String args[]) {
		System.out.println(new FBuildXcelerate().version());
	}
}
