// Stand-in for the host's com.ralbevex.cs.core.realtime.TransporterReply: what one destination answered
// to a remote call.
package com.ralbevex.cs.core.realtime;

public class TransporterReply {
	private final String from;

	private final String data;

	private final int errno;

	public TransporterReply(String from, String data, int errno) {
		this.from = from;
		this.data = data;
		this.errno = errno;
	}

	public String getFrom() {
		return from;
	}

	public String getData() {
		return data;
	}
}
