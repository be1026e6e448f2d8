// Stand-in for the host's com.ralbevex.cs.core.realtime.verification.ActionGroup: actions a verification
// proposes together, with their severity; the project implements it.
package com.ralbevex.cs.core.realtime.verification;

import java.util.List;

public interface ActionGroup {
	enum ActionSeverity {
		INFO, WARNING, FATAL
	}

	String getMessage();

	List<Action> getActions();
}
