/*
 * Declares one asset's replication record: its source id, type and name, the new id and name it
 * maps to, and a mode string.
 */
package com.zalralix.xcelerate.interfaces;

public interface IReplicatedAsset
{
    /**
     * The two mode codes this interface offers for setMode and getMode; nothing in the signature
     * keeps other strings out.
     */
    public final static String COPYMODE = "C";
    public final static String SHAREMODE = "S";

    // *****************************************************************
    // general

    public String getID();
    public void setID(String id);

    public void setSrcId(String srcId);
    public String getSrcId();
    public void setSrcAssetType(String srcAssetType);
    public String getSrcAssetType();

    public void setNewId(String newId);
    public String getNewId();
    public void setSrcName(String srcName);
    public String getSrcName();
    public void setNewName(String newName);
    public String getNewName();

    public void setMode(String mode);
    public String getMode();
}
