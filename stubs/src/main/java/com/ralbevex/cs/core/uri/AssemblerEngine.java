// Stand-in for the host's AssemblerEngine: turns content server URLs back into Definitions.
// Plain stand-in: the host picks among the assemblers its request properties configure; here
// every URL is read by the query-string form of SatelliteTokenAssembler, whatever the properties.
package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.util.Properties;

public class AssemblerEngine {
	private final SatelliteTokenAssembler assembler = new SatelliteTokenAssembler();

	private AssemblerEngine() {
	}

	public static AssemblerEngine newInstance(Properties assemblerProps, Properties requestProps) {
		return new AssemblerEngine();
	}

	/** The Definition of the URL, or null when it cannot be read. */
	public Definition disassemble(URI uri, Definition.ContainerType container) {
		return assembler.disassemble(uri, container);
	}
}
