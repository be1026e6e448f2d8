// Stand-in for the maker's services MessageCollectors: the collectors a service call reports its messages to; none of their members is called here.
package com.ralbevex.services.beans.response;

public class MessageCollectors {

	/** Collects the messages of saving assets. */
	public static class SaveAssetsMessageCollector {
	}
}
