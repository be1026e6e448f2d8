package com.ralbevex.auth.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Local identity resolver: through the runner's session, a user's credentials are resolved
 * after logging in with the configured account; an account that can't log in resolves nothing.
 */
public class IdentityJobTest extends RunnerSession {

	@Before
	public void given() {
		run(CM + "ftcmd=addrow tablename=SystemUsers id=u1 username=admin password=x acl=Browser,SiteGod",
				CM + "ftcmd=addrow tablename=SystemUsers id=u2 username=jane acl=Browser,Visitor",
				CM + "ftcmd=addrow tablename=SystemUserAttr id=u2 name=email value=jane@example.com");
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
