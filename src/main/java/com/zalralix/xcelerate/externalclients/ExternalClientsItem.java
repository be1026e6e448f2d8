/*
 * Holds one external client record (id, client application, asset type, asset type id and
 * publication id) as a serializable bean. It copies the record to and from ICS variables named
 * prefix plus a lowercase key. scatter writes id, clientapp, assettype and pubid. gather reads
 * those back, filling both assetType and assetTypeId from the same assettype variable.
 */
package com.zalralix.xcelerate.externalclients;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IExternalClientsItem;

import java.io.Serializable;

public class ExternalClientsItem implements Serializable, IExternalClientsItem {

	private static final long serialVersionUID = -4620710921275552722L;
	private String id;
	private String clientApp;
	private String assetType;
	private String pubId;
	private String assetTypeId;

	public ExternalClientsItem() {
		super();
		id = null;
		clientApp = null;
		assetType = null;
		pubId = null;
		assetTypeId = null;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void scatter(ICS ics, String prefix) {
		setVar(ics, prefix + "id", id);
		setVar(ics, prefix + "clientapp", clientApp);
		setVar(ics, prefix + "assettype", this.assetType);
		setVar(ics, prefix + "pubid", this.pubId);				
	}

    public void gather(ICS ics, String prefix)
    {
        this.id = getVar(ics, prefix + "id");
        this.clientApp = getVar(ics, prefix + "clientapp");
        this.assetType = getVar(ics, prefix + "assettype");
        this.assetTypeId = getVar(ics, prefix + "assettype");
        this.pubId = getVar(ics, prefix + "pubid");
    }
    
	/**
	 * Null is written as the empty string, which getVar reads back as null.
	 */
	private static void setVar(ICS ics, String varname, String value) {
		if (value != null)
			ics.SetVar(varname, value);
		else 
			ics.SetVar(varname, "");
	}

	/**
	 * Long counterpart of setVar: null becomes the empty string, and any other value its decimal
	 * text.
	 */
	private static void setVarLong(ICS ics, String varname, java.lang.Long value) {
		if (value == null)
			ics.SetVar(varname, "");
		else
			ics.SetVar(varname, value.toString());
	}

	private static String getVar(ICS ics, String varname) {
		String value = ics.GetVar(varname);
		if (value == null || value.length() == 0)
			return null;
		return value;
	}

	/**
	 * A missing or empty variable gives null. Other text is parsed by the Long constructor, which
	 * throws NumberFormatException for non-numeric input such as 'abc'.
	 */
	private static java.lang.Long getVarLong(ICS ics, String varname) {
		String value = getVar(ics, varname);
		if (value == null)
			return null;
		else
			return new java.lang.Long(value);
	}
	
	public String getClientApp() {
		return this.clientApp;
	}

	public void setClientApp(String clientApp) {
		this.clientApp = clientApp;
	}

	public String getAssetType() {
		return this.assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getPubId() {
		return this.pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}
}
