package com.ralbevex.auth.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/**
 * J29 (local identity resolver): through the runner's session, a user's credentials are resolved
 * after logging in with the configured account; an account that can't log in resolves nothing.
 */
public class IdentityJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private ICS ics;
	private Runner runner;

	@Before
	public void start() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		String cm = "COM.FutureTense.Interfaces.ICS#CatalogManager ";
		run(cm + "ftcmd=addrow tablename=SystemUsers id=u1 username=admin acl=Browser,SiteGod",
				cm + "ftcmd=addrow tablename=SystemUsers id=u2 username=jane acl=Browser,Visitor",
				cm + "ftcmd=addrow tablename=SystemUserAttr id=u2 name=email value=jane@example.com");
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
	public void aUsersCredentialsAreResolved() {
		run("c=com.ralbevex.auth.identity.CustomCsResolver#getCredentials identifier=jane username=admin password=x");
		Map<?, ?> c = (Map<?, ?>) ics.GetObj("c");
		assertEquals("u2", c.get("currentUser"));
		assertEquals("Browser, Visitor", c.get("currentACL"));
		assertEquals("jane@example.com", c.get("email"));
	}

	@Test
	public void anAccountThatCannotLogInResolvesNothing() {
		run("c=com.ralbevex.auth.identity.CustomCsResolver#getCredentials identifier=jane username=nobody password=x");
		assertNull(ics.GetObj("c"));
	}
}
