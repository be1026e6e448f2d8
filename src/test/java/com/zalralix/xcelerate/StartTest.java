package com.zalralix.xcelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * The runner's session runs the property job as a JSP tag class (through Base) and as the bare
 * property.get tag (through the tag registry to PropertyDispatcher), on a property file written here.
 */
public class StartTest extends RunnerSession {

	@Override
	protected void prepareHome(File dir) throws Exception {
		Files.write(new File(dir, "my.ini").toPath(), "greeting=hello world\n".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void tagClassAndTagReadTheProperty() {
		runner.run("com.zalralix.xcelerate.jsp.property.Get param=greeting inifile=my.ini varname=fromclass");
		assertEquals(0, ics.GetErrno());
		assertEquals("hello world", ics.GetVar("fromclass"));

		runner.run("property.get PARAM=greeting INIFILE=my.ini VARNAME=fromtag");
		assertEquals(0, ics.GetErrno());
		assertEquals("hello world", ics.GetVar("fromtag"));
	}

	@Test
	public void missingParamSetsErrnoAndNoVariable() {
		runner.run("property.get INIFILE=my.ini VARNAME=fromtag");
		assertEquals(-10004, ics.GetErrno());
		assertNull(ics.GetVar("fromtag"));

		runner.run("com.zalralix.xcelerate.jsp.property.Get inifile=my.ini varname=fromclass");
		assertEquals(-10004, ics.GetErrno());
		assertNull(ics.GetVar("fromclass"));
	}
}
