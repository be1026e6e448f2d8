package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * IStartMenuItem represents a Start Menu Item in the collaboration &
 * workflow framework
 */
public interface IStartMenuItem
{
    /**
     * Tag names for the menu item's fields, shared by every implementation. These are compile-time
     * constants, so a changed value only reaches code that is recompiled against this interface.
     */
    public static final String ID            = "id";
    /**
     * Tag for the value read by getName and written by setName.
     */
    public static final String NAME          = "name";
    /**
     * Tag for the text held by getDescription and setDescription.
     */
    public static final String DESCRIPTION   = "description";

    // asset types to add new assets
    public static final String ASSETTYPE     = "assettype";
    /**
     * Tag for the subtype that goes with ASSETTYPE. get/setAssetSubtype keep it as a separate
     * string from the asset type.
     */
    public static final String ASSETSUBTYPE  = "assetsubtype";

    // process input form
    public static final String PROCESSINPUT  = "processinput";

    // participant input form
    public static final String PARTICIPANTINPUT = "participantinput";

    // site input form
    public static final String SITEINPUT     = "siteinput";

    // sites that can access this menu item
    public static final String LEGALSITES    = "legalsites";

    // roles who can access this menu item
    public static final String LEGALROLES    = "legalroles";

    // legal arguments who can access this menu item
    public static final String LEGALARGS     = "legalargs";

    /**
     * Tag for the IProcessList held by get/setWorkflowChoices. The tag says processes where the
     * accessors say workflow choices.
     */
    public static final String PROCESSES     = "processes";
    /**
     * Tag for the IParticipantList held by get/setParticipantChoices. The form code that goes with
     * it is under PARTICIPANTINPUT.
     */
    public static final String PARTICIPANTS  = "participants";
    /**
     * Tag for the sites offered by get/setSiteChoices. LEGALSITES also holds an ISiteList, but it
     * limits which sites can access the item, so the two are not interchangeable.
     */
    public static final String SITES         = "sites";

    // arguments to pass
    public static final String ARGUMENTS     = "arguments";

    // workflow parameters
    public static final String ITEMTYPE      = "itemtype";

    // values for filling in the menu item form
    public static final int NOT_ALLOWED      = 0;
    /**
     * One of the three codes for an input form, with NOT_ALLOWED at 0 and REQUIRED at 2. The
     * process, participant and site input form accessors take a plain int, so their signatures let
     * through any other number.
     */
    public static final int ALLOWED          = 1;
    /**
     * The highest code. Compare against these names rather than the raw numbers 0, 1 and 2.
     */
    public static final int REQUIRED         = 2;

    /** 
     * clone the object
     */
    public Object clone();

    /**
     * initializes this object from the values found in the argument list
     * at the given prefix
     *
     * @param ics IC
     * @param prefix prefix in the IC for these values
     */
    public void scatter(ICS ics, String prefix);

    /**
     * packs the values for this object into the argument list at the
     * given prefix
     *
     * @param ics IC
     * @param prefix prefix in the IC for these values
     */
    public void gather(ICS ics, String prefix);

    /** 
     * gets the id of this object
     *
     * @returns the ID of this object as a String
     */
    public String getID();

    /**
     * sets the id of this object
     *
     * @param id ID in String format
     */
    public void setID(String id);

    /** 
     * gets the uid of this object
     *
     * @returns the UID of this object as a String
     */
    public String getUid();

    /** 
     * sets the uid of this object
     *
     * @param uid item uid in string format
     */
    public void setUid(String uid);

    /**
     * gets the name of this item
     *
     * @return name of this item in String format
     */
    public String getName();

    /**
     * sets the name of this item
     *
     * @param name name of this item in String format
     */
    public void setName(String name);

    /**
     * gets the description of this item
     *
     * @return description of this item in String format
     */
    public String getDescription();

    /**
     * sets the description of this item
     *
     * @param description description of this item in String format
     */
    public void setDescription(String description);

    /**
     * gets the assettype of this menu item
     *
     * @return assettype of this menu item in String format
     */
    public String getAssetType();

    /**
     * sets the assettype of this menu item
     *
     * @param assettype assettype of this menu item in String format
     */
    public void setAssetType(String assettype);

    /**
     * gets the assetsubtype of this menu item
     *
     * @return assetsubtype of this menu item in String format
     */
    public String getAssetSubtype();

    /**
     * sets the assetsubtype of this menu item
     *
     * @param assetsubtype assetsubtype of this menu item in String format
     */
    public void setAssetSubtype(String assetsubtype);

    /**
     * gets the legal sites of this item
     *
     * @return legal sites of this item in ISiteList format
     */
    public ISiteList getLegalSites();

    /**
     * sets the legal sites of this item
     *
     * @param legalSites legal sites of this menu item in LegalSites format
     */
    public void setLegalSites(ISiteList legalSites);

    /**
     * gets the legal roles of this item
     *
     * @return legal roles of this item in IRoles format
     */
    public IRoleList getLegalRoles();

    /**
     * sets the legal roles of this item
     *
     * @param legalRoles legal roles of this menu item in LegalRoles format
     */
    public void setLegalRoles(IRoleList legalRoles);

    /**
     * gets the form for gathering process input
     *
     * @return form for gathering process input
     */
    public int getProcessInputForm();

    /**
     * sets the form for gathering process input
     *
     * @param processInputForm form for gathering process input
     */
    public void setProcessInputForm(int processInputForm);

    /**
     * gets the form for gathering participants input
     *
     * @return form for gathering participants input
     */
    public int getParticipantInputForm();

    /**
     * sets the form for gathering participants input
     *
     * @param participantInputForm form for gathering participants input
     */
    public void setParticipantInputForm(int participantInputForm);

    /**
     * gets the form for gathering site/affinity input
     *
     * @return form for gathering site/affinity input
     */
    public int getSiteAffinityInputForm();

    /**
     * sets the form for gathering site/affinity input
     *
     * @param siteAffinityInputForm form for gathering site/affinity input
     */
    public void setSiteAffinityInputForm(int siteAffinityInputForm);

    /**
     * gets a list of allowed arguments to pass
     *
     * @return list of allowed arguments as IInputArgs
     */
    public IInputArgList getLegalArguments();

    /**
     * sets the list of allowed arguments to pass
     *
     * @param arguments list of allowed arguments as IInputArgs
     */
    public void setLegalArguments(IInputArgList arguments);

    /**
     * gets the workflowChoices
     *
     * @return the workflowChoices
     */
    public IProcessList getWorkflowChoices();

    /**
     * sets the workflowChoices
     *
     * @param workflowChoices the workflowChoices
     */
    public void setWorkflowChoices(IProcessList workflowChoices);

    /**
     * gets the participantChoices
     *
     * @return the participantChoices
     */
    public IParticipantList getParticipantChoices();
    
    /**
     * sets the participantChoices
     *
     * @param participantChoices the participantChoices
     */
    public void setParticipantChoices(IParticipantList participantChoices);

    /**
     * gets the siteChoices
     *
     * @return the siteChoices
     */
    public ISiteList getSiteChoices();

    /**
     * sets the siteChoices
     *
     * @param siteChoices the siteChoices
     */
    public void setSiteChoices(ISiteList siteChoices);

    /**
     * gets a list of argument names and values to pass
     *
     * @return list of argument names and values
     */
    public IArgumentList getArguments();

    /**
     * sets the list of argument names and values found in arguments
     *
     * @param arguments list of argument names and values
     */
    public void setArguments(IArgumentList arguments);

    /**
     * gets the itemtype of the workflow item created with this menu item
     *
     * @return itemtype of this menu item in String format
     */
    public String getItemType();

    /**
     * sets the itemtype of the workflow item created with this menu item
     *
     * @param itemtype itemtype of this menu item in String format
     */
    public void setItemType(String itemtype);
}
