package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssetExportTarget;

/**
 * Store information about a AssetExportTarget.
 */
public class AssetExportTarget implements IAssetExportTarget
{
	/**
	 * Make a new AssetExportTarget
	 * @param targetID The target to associate with the object.
	 * @param assetType The asset type to associate with the object.
	 * @param assetID The asset ID to associate with the object.
	 */
    public AssetExportTarget(Long targetID, String assetType, Long assetID)
    {
        super();
        this.targetID = targetID;
        this.assetType = assetType;
        this.assetID = assetID;
    }
        
    // Scatter and gather methods for temporarily passing objects around 
    // using the ics object.

    /**
     * Scatter the object to the ics object with the given prefix.
     * @param ics The ICS object that will be used to store the object.
     * @param prefix A prefix string that will partition this object from 
     * others within the ics object.
     */
    public void scatter(ICS ics, String prefix)
    {
        // The variable names under the prefix must match gather. Null fields are written as empty
        // strings, which gather reads back as null.
        setVarLong(ics, prefix + "id", id);
        setVarLong(ics, prefix + "target", targetID);
        setVar(ics, prefix + "assettype", assetType);
        setVarLong(ics, prefix + "assetid", assetID);
        setVar(ics, prefix + "filename", fileName);
        setVar(ics, prefix + "path", path);
    }

    /**
    * Scatters a field to an ics variable.
    * @param ics The ics object.
    * @param prefix The variable name.
    */
    private static void setVarLong(ICS ics, String prefix, Long value)
    {
        if(value == null)
            ics.SetVar(prefix, "");
        else
            ics.SetVar(prefix, value.toString());
    }
    
    private static void setVar(ICS ics, String prefix, String value)
    {
        if(value == null)
            ics.SetVar(prefix, "");
        else
            ics.SetVar(prefix, value);
    }
    
    /**
     * This class assumes the object already exists. Preferably from calling 
     * create(). This will populate the data variables from the ICS object.
     * @param ics The ics object to get the data fields from.
     * @param prefix A unique string.  
     */
    public void gather(ICS ics, String prefix)
    {
        // Every field is overwritten, and it becomes null when its variable is empty or unset.
        id = getVarLong(ics, prefix + "id");
        targetID = getVarLong(ics, prefix + "target");
        assetType = getVar(ics, prefix + "assettype");
        assetID = getVarLong(ics, prefix + "assetid");
        fileName = getVar(ics, prefix + "filename");
        path = getVar(ics, prefix + "path");
    }

    /**
    * Gathers a field from an ics variable.
    * @param ics The ics object.
    * @param prefix The variable name.
    */
    private static Long getVarLong(ICS ics, String prefix)
    {
        String x = ics.GetVar(prefix);
        // Empty and unset variables both map to null, so an empty file name or path cannot survive
        // a round trip.
        if(x == null || x.length() == 0)
            return null;
        // A non-numeric value throws NumberFormatException.
        return new Long(x);
    }

    private static String getVar(ICS ics, String prefix)
    {
        String x = ics.GetVar(prefix);
        if(x == null || x.length() == 0)
            return null;
        return x;
    }
	/**
	 * All fields start null. Only id, fileName and path have setters, so the target, type and
	 * asset ID change only through the constructor or gather.
	 */
	private Long id = null;
    private Long targetID = null;
    private String assetType = null;
	private Long assetID = null;
	private String fileName = null;
	private String path = null;
	
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#getID()
	 */
	public Long getID()
	{
		return id;
	}

	public void setID(Long id) {
		this.id = id;	
	}
	
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#getAssetType()
     */
    public String getAssetType()
    {
        return assetType;
    }
    
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#getTargetID()
     */
    public Long getTargetID()
    {
        return targetID;
    }
    
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#getAssetID()
	 */
	public Long getAssetID()
	{
		return assetID;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#getFileName()
	 */
	public String getFileName()
	{
		return fileName;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#setFileName(java.lang.String)
	 */
	public void setFileName(String filename)
	{
		this.fileName = filename;
	}
	
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#getPath()
	 */
	public String getPath()
	{
		return path;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetExportTarget#setPath(java.lang.String)
	 */
	public void setPath(String p)
	{
		this.path = p;
	}


}
