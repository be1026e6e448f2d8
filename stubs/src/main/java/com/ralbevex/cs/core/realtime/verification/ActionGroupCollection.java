// Stand-in for the host's com.ralbevex.cs.core.realtime.verification.ActionGroupCollection: the outcome
// of verifying one resource; the project implements it.
package com.ralbevex.cs.core.realtime.verification;

public interface ActionGroupCollection {
}
