package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/** 
 * Interface class for complex object table row that will contain
 * information about workflow actions and conditions.
 **/
public interface IWorkflowAction
{
    
    /** 
     * names in the name-value pair in the argument list of the associated complex object table row 
     * 
     */
    public static final String ID = "id", 
        ELEMENTNAME = "elementname",
        DESCRIPTION = "description",
        NAME = "name",
        ARGUMENTS = "arguments";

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
     * set the id
     *
     * @param id id
     */
    public void setID(String id);

    /**
     * set the uid
     *
     * @param uid uid
     */
    public void setUid(String uid);

    /**
     * get the id
     *
     * @return id id
     */
    public String getID();

    /**
     * get the uid
     *
     * @return String uid
     */
    public String getUid();

    /**
     * get the element name of the associated workflow action element 
     *
     * @return elementname element name for this action
     */
    public String getElementName();

    /**
     * get the name for this action element to display in workflow
     *
     * @return name of this action element to display in workflow
     */
    public String getName();

    /**
     * get the description for this workflow action
     *
     * @return description description for this workflow action as a String
     */
    public String getDescription();

    /**
     * set the element name of the associated workflow action element 
     *
     * @param element element name for this action
     */
    public void setElementName(String element);

    /**
     * set the name for this action element to display in workflow
     *
     * @param name name of this action element to display in workflow
     */
    public void setName(String name);

    /**
     * set the description for this workflow action
     *
     * @param  description description for this workflow action as a String
     */
    public void setDescription(String description);

    /**
     * get the arguments passed into this action element (in query string format:  
     * name1=value1&name2=value2)
     * 
     * @return String arguments passed into this action element
     */
    public String getArguments();

    /**
     * set the arguments passed into this action element (in query string format:  
     * name1=value1&name2=value2)
     * 
     */
    public void setArguments(String args);
}
