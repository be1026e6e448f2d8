// Stand-in for the host's property Description: one property a module offers for its property
// file (name, what it does, default value, group).
package com.ralbevex.cs.core.properties;

public class Description {
	private final String name;
	private final String description;
	private final String defaultValue;
	private final String group;

	public Description(String name, String description, String defaultValue, String group) {
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
		this.group = group;
	}

	public String toString() {
		return group + ": " + name + "=" + defaultValue + " (" + description + ")";
	}
}
