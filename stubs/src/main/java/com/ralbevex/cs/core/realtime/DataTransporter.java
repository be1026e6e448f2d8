// Stand-in for the host's com.ralbevex.cs.core.realtime.DataTransporter: moves a data store to the
// destination and calls services there; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.List;
import java.util.Map;

public interface DataTransporter {
	boolean ping(StringBuilder output);

	List<TransporterReply> remoteExecute(String command, Map<String, String> params);
}
