/*
 * Runs the two build mains through a Runner while System.out is swapped for an in-memory stream,
 * then checks the captured text for the version, build-number and engineering-build lines.
 */
package com.zalralix.xcelerate.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/** The runner starts FBuild and FBuildXcelerate, which print their version lines. */
public class FBuildTest {

	@Test
	public void mainsPrintTheVersionLines() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		ICS ics = Factory.newCS();
		try {
			// The swap must happen before the Runner is built, because the Runner is handed
			// System.out. The finally block restores the real stdout and closes the context even
			// when a run throws.
			System.setOut(new PrintStream(printed, true));
			Runner runner = new Runner(ics, System.out);
			runner.run("com.zalralix.xcelerate.util.FBuild");
			runner.run("com.zalralix.xcelerate.util.FBuildXcelerate");
		} finally {
			System.setOut(stdout);
			ics.close();
		}
		String out = printed.toString();
		assertTrue(out, out.contains("11.1.1.8.0") && out.contains("Build Number: 66"));
		assertTrue(out, out.contains("Unofficial engineering build by devuser"));
	}
}
