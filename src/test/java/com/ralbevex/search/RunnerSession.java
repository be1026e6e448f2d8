package com.ralbevex.search;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/**
 * The runner's session on a home folder of its own; what the calls print is kept in out.
 */
public class RunnerSession extends TemporaryFolder {

	public ICS ics;
	public final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Runner runner;

	@Override
	protected void before() throws Throwable {
		super.before();
		System.setProperty("cs.home", getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(out, true));
	}

	@Override
	protected void after() {
		ics.close();
		System.clearProperty("cs.home");
		super.after();
	}

	/** Runs the calls in order; gives back the session object r. */
	public Object run(String... calls) {
		for (String call : calls) {
			runner.run(call);
		}
		return ics.GetObj("r");
	}
}
