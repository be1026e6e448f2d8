/*
 * Holds one external client configuration entry (id, client id, subtype, property, action and
 * value) as a serializable bean. scatter and gather copy id, client id, property, action and value
 * to and from ICS variables named prefix plus a lowercase key. Subtype is set only through its
 * accessors. Null and empty values are treated alike in both directions.
 */
package com.zalralix.xcelerate.externalclients;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IExternalClientsConfigItem;

import java.io.Serializable;

public class ExternalClientsConfigItem implements Serializable, IExternalClientsConfigItem {

	/**
	 * Fixed serialization id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6465555379124598841L;
	private String id;
	private String clientId;
	private String subType;
	private String property;
	private String action;
	private String value;

	public ExternalClientsConfigItem() {
		super();
		id = null;
		clientId = null;
		subType = null;
		property = null;
		action = null;
		value = null;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Variable names are prefix plus key; for example, prefix 'item:' gives item:clientid.
	 */
	public void scatter(ICS ics, String prefix) {
		setVar(ics, prefix + "id", id);
		setVar(ics, prefix + "clientid", clientId);
		setVar(ics, prefix + "property", this.property);
		setVar(ics, prefix + "action", this.action);
		setVar(ics, prefix + "value", this.value);
	}

    public void gather(ICS ics, String prefix)
    {
        this.id = getVar(ics, prefix + "id");
        this.clientId = getVar(ics, prefix + "clientid");
        this.property = getVar(ics, prefix + "property");
        this.action = getVar(ics, prefix + "action");
        this.value = getVar(ics, prefix + "value");
    }
    
	/**
	 * Null is written as the empty string, so gather reads it back as null.
	 */
	private static void setVar(ICS ics, String varname, String value) {
		if (value != null)
			ics.SetVar(varname, value);
		else 
			ics.SetVar(varname, "");
	}

	/**
	 * A missing or empty variable comes back as null.
	 */
	private static String getVar(ICS ics, String varname) {
		String value = ics.GetVar(varname);
		if (value == null || value.length() == 0)
			return null;
		return value;
	}

	public String getClientId() {
		return this.clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getSubType() {
		return this.subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
	
	public String getProperty() {
		return this.property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
