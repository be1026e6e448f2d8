package com.ralbevex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/**
 * A runner's session on a new home folder, shared by the job and rules tests; a subclass
 * writes what the home needs in prepareHome and makes its data in its own @Before.
 */
public abstract class RunnerSession {

	protected static final String CM = "COM.FutureTense.Interfaces.ICS#CatalogManager ";

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	protected ICS ics;
	/** What the runner printed: each call, its errno, variables and what it streamed. */
	protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Runner runner;

	@Before
	public void startSession() throws Exception {
		prepareHome(home.getRoot());
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(out));
	}

	/** Writes the files the session's home needs before the session starts; none by default. */
	protected void prepareHome(File dir) throws Exception {
	}

	/** Writes the program's settings (futuretense_xcel.ini) into the folder with the lines added. */
	protected void settings(File dir, String lines) throws IOException {
		File ini = new File(dir, "futuretense_xcel.ini");
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("futuretense_xcel.ini")) {
			Files.copy(in, ini.toPath());
		}
		Files.write(ini.toPath(), ("\n" + lines).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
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
