// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.DetailObject: a detail a messenger
// records; the project implements it.
package com.ralbevex.cs.core.realtime.messaging;

public interface DetailObject {
	DetailType getDetailType();
}
