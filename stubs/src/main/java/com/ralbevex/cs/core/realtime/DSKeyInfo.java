// Stand-in for the host's com.ralbevex.cs.core.realtime.DSKeyInfo: what a data store tells about one
// of its keys; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.Date;

public interface DSKeyInfo {
	String getName();

	long getSize();

	String getNaturalName();

	Date getModifedDate();

	String getDescription();

	String getSites();

	String getElementFile();

	String getMainFile();

	String getStatusCode();
}
