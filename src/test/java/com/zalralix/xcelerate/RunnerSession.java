package com.zalralix.xcelerate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/** The runner's session on a temporary home folder, for the job tests of the users and sites area. */
public abstract class RunnerSession {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	protected ICS ics;
	/** What the runner printed: each call, its errno, variables and what it streamed. */
	protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Runner runner;

	@Before
	public void startSession() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(out));
	}

	@After
	public void stopSession() {
		ics.close();
		System.clearProperty("cs.home");
	}

	protected void run(String... calls) {
		for (String call : calls) {
			runner.run(call);
		}
	}
}
