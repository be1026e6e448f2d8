package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Creates, stores, checks and runs replicates. verify reports problems through its return value
 * and the error buffer instead of throwing.
 */
public interface IReplicateManager
{
    // *****************************************************************
    // general
    public void install() throws AssetException;
    public void deinstall() throws AssetException;
    /**
     * Bare create. The overload below applies the listed publication rules and assigns prefixes.
     */
    public IReplicate create();

    // creates AND does auto assignment of prefixes if old plan prefixes match ones in new pubs
        // srcPubId is the publication this replicate is for
        // srcPubId is an existing XPublication id
        // newPubId is a different existing XPublication id
        // Cannot have same srcPubId and newPubId (use setSrcPrefix and setNewPrefix for that)
        // srcPubId and newPubId must have the same site
        // srcPubId must point to a valid plan definition as its root element
        // srcPubId and newPubId must point to root elements with identical xml definitions
            // (node codes must match)
        // newPrefix must not be in use by an asset that is somewhere in the tree (at all levels)
        // The other root element cannot be in use
    public IReplicate create(String srcPubId, String srcPrefix, String newPubId, String newPrefix);    
        
    /**
     * Only stores the replicate; replicate() is a separate call.
     */
    public void save(IReplicate replicate) throws AssetException;
        
    // Replicates an XCelerate publication using the information held in the
    // given replicate object.
    public void replicate(IReplicate replicate)
        throws AssetException;    
    
    /**
     * Keyed by publication ID, not by the replicate's own ID.
     */
    public void delete(String pubId) throws AssetException;    
        
    public IReplicate loadID(String pubId) throws AssetException;
    
    /**
     * Finds the replicate for a pair of source and new publication IDs.
     */
    public IReplicate loadPubIds(String srcPubId, String newPubId) throws AssetException;
    
    // Returns nested tables of any type of problem occurring with an asset
        // If IList is null, no problems
    public IList verify(IReplicate replicate, StringBuffer error);
}
