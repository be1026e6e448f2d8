/*
 * Declares a description of an asset type. It is read from and saved through ICS, and it can be
 * serialized to an ObjectOutput or to an FTVAL. Getters cover its text properties, URL descriptor
 * bytes and dependency list. Only asset type and uid have setters.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

import java.io.IOException;
import java.io.ObjectOutput;
import java.util.List;

public interface IAssetTypeDescriptor
	{
	/**
	 * abstract adds nothing on interface methods; every method declared here is abstract either
	 * way.
	 */
	public abstract FTVAL serializeToFTVAL() throws IOException;
	public abstract void read(ICS ics) throws AssetException;
	public abstract void save(ICS ics) throws AssetException;
	
	public abstract void serialize(ObjectOutput output) throws IOException;
	
	public abstract String getAssetType();
	public abstract void setAssetType(String assetType);
	public abstract String getPlural();
	public abstract String getLogic();
	public abstract String getDescription();
	public abstract String getUseSearchIndex();
	public abstract String getIndexFile();
	public abstract String getUrlDescriptorSpec();
	/**
	 * The trailing brackets after the parameter list are the old C-style array syntax, so this
	 * method returns byte[].
	 */
	public abstract byte getUrlDescriptorData()[];
	public abstract String getCanBeChild();
	public abstract String getUseDimension();
	public abstract String getUid();
	public abstract void setUid(String uid);
	public abstract List<String> getDependencies();
	}
