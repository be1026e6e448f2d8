/*
 * Holds one alias record (id, name, description, local path) plus its satellite id-to-path map,
 * and copies it to and from ICS variables. scatter writes each field under a caller-given prefix
 * and passes the satellite map that prefix plus "satpaths". gather reads the same names back, so
 * scattering and then gathering with one prefix returns the same values, with null coming back as
 * null.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAlias;
import com.zalralix.xcelerate.interfaces.IAliasSatellite;

import java.io.Serializable;

public class Alias implements IAlias, Serializable {
	private static final long serialVersionUID = -9112690228324634956L;

	private String id = null;

	private String name = null;

	private String description = null;

	private String localPath = null;

	/**
	 * Starts as an empty map, so scatter and gather have a target before any setSatellites call.
	 */
	private IAliasSatellite aliasSatellite = new AliasSatellite();

	private static final String EMPTY = "";
	
	/*
	 * scatter all the fields of this object out to the proper variables names,
	 * using the prefix appropriately
	 */
	public void scatter(ICS ics, String prefix) {
		setVar(ics, prefix + "id", id);
		setVar(ics, prefix + "name", name);
		setVar(ics, prefix + "description", description);
		setVar(ics, prefix + "localpath", localPath);
		aliasSatellite.scatter(ics, prefix + "satpaths");
	}
	
	/**
	 * A null field is written as the empty string, which getVar below turns back into null.
	 */
	private static final void setVar(final ICS ics, final String var, final String value) {
		if (value == null) {
			ics.SetVar(var, EMPTY);
		} else {
			ics.SetVar(var, value);
		}
	}

	/*
	 * gather all the fields of this object from the proper variables names,
	 * using the prefix appropriately
	 */
	public void gather(ICS ics, String prefix) {
		id = getVar(ics, prefix + "id");
		name = getVar(ics, prefix + "name");
		description = getVar(ics, prefix + "description");
		localPath = getVar(ics, prefix + "localpath");
		aliasSatellite.gather(ics, prefix + "satpaths");
	}
	
	/**
	 * A missing variable and an empty one both read as null. For example, a null description is
	 * scattered as "" and gathered as null again.
	 */
	private static final String getVar(final ICS ics, final String var) {
		final String rval = ics.GetVar(var);
		if ((rval == null) || (rval.length() == 0)) {
			return null;
		}
		return rval;
	}
	
	/*
	 * The following are accessors for the internal alias information.
	 */
	public void setID(String s) {
		id = s;
	}

	public String getID() {
		return id;
	}

	public void setName(String s) {
		name = s;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String s) {
		description = s;
	}

	public String getDescription() {
		return description;
	}

	public void setLocalPath(String s) {
		localPath = s;
	}

	public String getLocalPath() {
		return localPath;
	}

	public IAliasSatellite getSatellites() {
		return aliasSatellite;
	}
	
	public void setSatellites(IAliasSatellite as) {
		aliasSatellite = as;
	}
}
