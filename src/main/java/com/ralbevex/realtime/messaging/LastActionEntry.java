/*
 * Holds a component's last action text, a progress string that starts as "0" and a status
 * character, and turns such an entry into XML and back through one shared XStream instance. The
 * static block sets the root element name to "LastActionEntry" and limits the types that
 * deserialize will build to null, primitives, String and this class.
 */
package com.ralbevex.realtime.messaging;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LastActionEntry {

	private String lastAction;
	private String progress = "0";
	private char status;
	private static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	public LastActionEntry() {

	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public String getLastAction() {
		return lastAction;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	/**
	 * Shared by serialize and deserialize, and set up once by the static block below before either
	 * can run.
	 */
	private static XStream xstream = new XStream();

	static {
		xstream.alias("LastActionEntry", LastActionEntry.class);
		// NONE clears every permitted type first, so only the types added after it are accepted
		// when XML is read.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { LastActionEntry.class, String.class });
	}

	public static String serialize(LastActionEntry entry) {
		String ser = null;
		ser = xstream.toXML(entry);
		return ser;
	}

	public static LastActionEntry deserialize(String ser) {

		LastActionEntry entry = null;
		entry = (LastActionEntry) xstream.fromXML(ser);
		return entry;
	}

}
