/*
 * Holds one notification template (id, name, description, subject and body) and copies it to and
 * from ICS variables named prefix plus field name, treating null and empty alike in both
 * directions. The two translate methods fill the stored subject or body by replacing
 * Variables.<key> references with values from an FTValList.
 */
package com.zalralix.xcelerate.email;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.xcelerate.interfaces.IEmail;

import java.util.Vector;

public class Email implements IEmail {
	private String id = null;
	private String name = null;
	private String description = null;
	private String subject = null;
	private String body = null;

	/**
	 * Marker searched for in templates; translate compares parameter keys against the text that
	 * follows it.
	 */
	private static final String VARIABLES = "Variables.";

	public void scatter(ICS ics, String prefix) {
		setVar(ics, prefix + "id", id);
		setVar(ics, prefix + "name", name);
		setVar(ics, prefix + "description", description);
		setVar(ics, prefix + "subject", subject);
		setVar(ics, prefix + "body", body);
	}

	/**
	 * Null is written as the empty string, so a later gather turns it back into null.
	 */
	private static void setVar(ICS ics, String varName, String varValue) {
		if (varValue == null) {
			ics.SetVar(varName, "");
		} else {
			ics.SetVar(varName, varValue);
		}
	}

	public void gather(ICS ics, String prefix) {
		id = getVar(ics, prefix + "id");
		name = getVar(ics, prefix + "name");
		description = getVar(ics, prefix + "description");
		subject = getVar(ics, prefix + "subject");
		body = getVar(ics, prefix + "body");
	}

	/**
	 * A missing or empty variable gives null, so an empty form field clears the property.
	 */
	private static String getVar(ICS ics, String varName) {
		String x = ics.GetVar(varName);
		if (x == null || x.length() == 0)
			return null;
		return x;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public String getSubjectTemplate() {
		return subject;
	}

	public void setSubjectTemplate(String subject) {
		this.subject = subject;
	}

	public String getBodyTemplate() {
		return body;
	}

	public void setBodyTemplate(String body) {
		this.body = body;
	}

	public String translateSubjectTemplate(FTValList parameters) {
		return translate(subject, parameters);
	}

	public String translateBodyTemplate(FTValList parameters) {
		return translate(body, parameters);
	}

	// Replaces Variables.<key> references with the parameter values; unmatched references are kept as they are.
	private static String translate(String input, FTValList parameters) {
		if (input == null)
			return "";
		// Keys are tried in the order sortWords returns, and the first key that is a prefix of the
		// text after the marker wins; with keys user and username, that order decides which one
		// matches Variables.username.
		Vector vector = Utilities.sortWords(parameters.keysVector());
		int i = 0;
		StringBuffer sb = new StringBuffer();
		while (true) {
			int j = input.indexOf(VARIABLES, i);
			if (j == -1) {
				sb.append(input.substring(i));
				return sb.toString();
			}
			sb.append(input.substring(i, j));
			j += VARIABLES.length();
			int k;
			for (k = 0; k < vector.size(); k++) {
				String key = (String) vector.elementAt(k);
				// This is a prefix match: with the single key user=Ann, 'Hi Variables.username'
				// becomes 'Hi Annname'. The length test keeps substring inside the input.
				if (input.length() >= j + key.length() && key.equals(input.substring(j, j + key.length()))) {
					i = j + key.length();
					sb.append(parameters.getValString(key));
					break;
				}
			}

			// No key matched, so the marker is kept as text and scanning resumes right after it;
			// 'Variables.x' with no x parameter stays unchanged.
			if (k == vector.size()) {
				sb.append(VARIABLES);
				i = j;
			}
		}
	}
}
