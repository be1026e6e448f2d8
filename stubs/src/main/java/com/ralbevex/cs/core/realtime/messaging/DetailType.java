// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.DetailType: the kinds of detail
// objects a messenger records.
package com.ralbevex.cs.core.realtime.messaging;

public enum DetailType {
	PUBHISTORY
}
