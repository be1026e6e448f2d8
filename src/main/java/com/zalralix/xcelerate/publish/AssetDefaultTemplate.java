package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate;

/**
 * Store information about a asset Default Template.
 */
public class AssetDefaultTemplate implements IAssetDefaultTemplate
{
    /**
     * Store the object information in a new AssetDefaultTemplate object.
     * @param targetID The ID of the target.
     * @param assetType The type of the asset associated to the target.
     * @param subtype The subtype of the asset associated with the target.
     */
    public AssetDefaultTemplate(Long targetID, 
                                String assetType,
                                String subtype)
    {
        super();
        this.targetID = targetID; 
        this.assetType = assetType; 
        this.subtype = subtype;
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
        setVar(ics, prefix + "subtype", subtype);
        // wrapperpage is neither scattered nor gathered, so a gathered object keeps whatever
        // wrapper page it already had.
        setVar(ics, prefix + "template", template);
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
        // Every field except wrapperpage is overwritten, and it becomes null when its variable is
        // empty or unset.
        id = getVarLong(ics, prefix + "id");
        targetID = getVarLong(ics, prefix + "target");
        assetType = getVar(ics, prefix + "assettype");
        subtype = getVar(ics, prefix + "subtype");
        template = getVar(ics, prefix + "template");
    }

    /**
    * Gathers a field from an ics variable.
    * @param ics The ics object.
    * @param prefix The variable name.
    */
    private static Long getVarLong(ICS ics, String prefix)
    {
        String x = ics.GetVar(prefix);
        // Empty and unset variables both map to null, so an empty string cannot survive a round
        // trip.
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
	 * All fields start null, which is the state create() returns.
	 */
	private Long id = null;
    private Long targetID = null;
    private String assetType = null;
	private String subtype = null;
	private String template = null;
	private String wrapperpage = null;
	
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate#getID()
	 */
	public Long getID()
	{
		return id;
	}

	public void setID(Long id) {
		this.id = id;	
	}
	
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate#getAssetType()
     */
    public String getAssetType()
    {
        return assetType;
    }
    
    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate#getTargetID()
     */
    public Long getTargetID()
    {
        return targetID;
    }
    
	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate#getSubtype()
	 */
	public String getSubtype()
	{
		return subtype;
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate#getDefaultTemplate()
	 */
	public String getDefaultTemplate()
	{
		return template;
	}

    /* (non-Javadoc)
     * @see com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate#setDefaultTemplate(java.lang.String)
     */
    public void setDefaultTemplate(String template)
    {
        this.template = template;
    }

	/**
	 * Returns the wrapper page.
	 */
	public String getWrapperPage()
	{
		return wrapperpage;
	}
	
	/**
	 * Sets the wrapper page.
	 */
	public void setWrapperPage(String wrapperpage) 
	{
		this.wrapperpage = wrapperpage;			
	}
}
