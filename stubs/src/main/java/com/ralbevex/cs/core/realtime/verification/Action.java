// Stand-in for the host's com.ralbevex.cs.core.realtime.verification.Action: one action a verification
// proposes; the project implements it.
package com.ralbevex.cs.core.realtime.verification;

public interface Action {
	String getMessage();
}
