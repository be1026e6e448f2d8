/*
 * Holds one asset's replication record: its source id, type and name, the id and name of its copy,
 * a mode, and a separate id field. Every setter stores its value as given, except setMode, which
 * restricts the mode to two values.
 */
package com.zalralix.xcelerate.sitebuilder;

import com.zalralix.xcelerate.interfaces.IReplicatedAsset;

/**
 * A replicated asset internal to a replicating process
 */
public class ReplicatedAsset implements IReplicatedAsset {
    /**
     * Separate from srcassetid; Replicate keys its entries by srcassetid and does not use this
     * field.
     */
    private String id = null;
    private String srcassetid = null;
    private String newassetid = null;
    private String srcname = null;
    private String newname = null;
    private String srcassettype = null;
    private String mode = null;

    /**
     * Constructor
     */
    public ReplicatedAsset() {
    }

    @Override
    public void setID(String ID) {
        this.id = ID;
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public void setSrcAssetType(String assettype) {
        this.srcassettype = assettype;
    }

    @Override
    public String getSrcAssetType() {
        return this.srcassettype;
    }

    @Override
    public void setSrcId(String srcid) {
        this.srcassetid = srcid;
    }

    @Override
    public String getSrcId() {
        return this.srcassetid;
    }

    @Override
    public void setNewId(String newid) {
        this.newassetid = newid;
    }

    @Override
    public String getNewId() {
        return this.newassetid;
    }

    @Override
    public void setSrcName(String name) {
        this.srcname = name;
    }

    @Override
    public String getSrcName() {
        return this.srcname;
    }

    @Override
    public void setNewName(String name) {
        this.newname = name;
    }

    @Override
    public String getNewName() {
        return this.newname;
    }

    @Override
    public void setMode(String m) {
        // if incorrect default to Copy mode
        if (m.equals("C") || m.equals("S")) {
            // Only "C" and "S" are stored as given; any other value, such as "X", is stored as
            // "C". getMode therefore returns null before the first call and one of these two
            // values afterwards.
            this.mode = m;
        } else {
            this.mode = "C";
        }
    }

    @Override
    public String getMode() {
        return this.mode;
    }

}
