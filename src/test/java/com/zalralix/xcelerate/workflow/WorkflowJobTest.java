package com.zalralix.xcelerate.workflow;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/**
 * J8: through the runner's session the workflow tables are installed, two states and a process
 * whose step goes from one to the other are defined, and the process is listed back.
 */
public class WorkflowJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private ICS ics;
	private Runner runner;

	@Before
	public void start() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		// the directory stand-in's settings the user manager reads
		Files.write(new File(home.getRoot(), "dir.ini").toPath(),
				("username=uid\npeopleparent=ou=people\ngroupparent=ou=groups\nobjectclass=objectclass\n"
						+ "objectclassPerson=person\nobjectclassGroup=groupofuniquenames\nuniquemember=uniquemember\n").getBytes(StandardCharsets.UTF_8));
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		run("com.zalralix.xcelerate.common.EventManager#install",
				"workflowengine.Install ACLLIST=Browser",
				"workflowengine.CreateNewState OBJVARNAME=s1", "workflowstate.SetStateName NAME=s1 VALUE=Draft",
				"workflowengine.SetState OBJECT=s1",
				"workflowengine.CreateNewState OBJVARNAME=s2", "workflowstate.SetStateName NAME=s2 VALUE=Approved",
				"workflowengine.SetState OBJECT=s2",
				"workflowengine.GetAllStates PREFIX=st", "workflowstate.Scatter NAME=st0 PREFIX=draft",
				"workflowstate.Scatter NAME=st1 PREFIX=approved");
	}

	@After
	public void stop() {
		ics.close();
		System.clearProperty("cs.home");
	}

	private void run(String... calls) {
		for (String call : calls) {
			runner.run(call);
		}
	}

	@Test
	public void statesAndAProcessAreDefinedAndListed() {
		assertEquals("Draft", ics.GetVar("draftname"));
		assertEquals("Approved", ics.GetVar("approvedname"));
		run("workflowengine.CreateNewProcess OBJVARNAME=p", "workflowprocess.SetProcessName NAME=p VALUE=Review",
				"workflowprocess.AddStep NAME=p OBJVARNAME=step1", "workflowstep.SetName NAME=step1 VALUE=Approve",
				"workflowstep.SetStartState NAME=step1 VALUE=" + ics.GetVar("draftid"),
				"workflowstep.SetEndState NAME=step1 VALUE=" + ics.GetVar("approvedid"),
				"workflowengine.SetProcess OBJECT=p",
				"workflowengine.GetAllProcesses PREFIX=pr", "workflowprocess.Scatter NAME=pr0 PREFIX=x");
		assertEquals(0, ics.GetErrno());
		assertEquals("1", ics.GetVar("prTotal"));
		assertEquals("Review", ics.GetVar("xname"));
		assertEquals("Approve", ics.GetVar("xsteps0name"));
		assertEquals(ics.GetVar("draftid"), ics.GetVar("xsteps0startstate"));
		assertEquals(ics.GetVar("approvedid"), ics.GetVar("xsteps0endstate"));
	}
}
