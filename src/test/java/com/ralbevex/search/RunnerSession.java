package com.ralbevex.search;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/**
 * The runner's session on a home folder of its own, whose settings name a folder for the files
 * that tables keep (xcelerate.defaultbase); what the calls print is kept in out.
 */
public class RunnerSession extends TemporaryFolder {

	public ICS ics;
	public final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Runner runner;

	@Override
	protected void before() throws Throwable {
		super.before();
		System.setProperty("cs.home", getRoot().getPath());
		Properties p = new Properties();
		p.load(getClass().getResourceAsStream("/futuretense_xcel.ini"));
		p.setProperty("xcelerate.defaultbase", newFolder("upload").getPath());
		try (FileOutputStream o = new FileOutputStream(new File(getRoot(), "futuretense_xcel.ini"))) {
			p.store(o, null);
		}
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
