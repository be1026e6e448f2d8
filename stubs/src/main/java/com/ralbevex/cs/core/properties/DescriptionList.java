// Stand-in for the host's DescriptionList: the property Descriptions a module offers, and the
// name of the property file they go to.
package com.ralbevex.cs.core.properties;

import java.util.Iterator;

public interface DescriptionList {
	@SuppressWarnings("rawtypes")
	Iterator iterator();

	String name();
}
