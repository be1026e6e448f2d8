package com.ralbevex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

/** The runner's session on a given home folder, for helpers that a test makes in its own @Before and closes in its @After. */
public class HomeSession {

	public final ICS ics;
	private final Runner runner;

	public HomeSession(File home) throws Exception {
		System.setProperty("cs.home", home.getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
	}

	public void run(String... calls) {
		for (String call : calls) {
			runner.run(call);
		}
	}

	public int rows(String list) {
		IList l = ics.GetList(list);
		return l == null ? 0 : l.numRows();
	}

	public void close() {
		ics.close();
		System.clearProperty("cs.home");
	}
}
