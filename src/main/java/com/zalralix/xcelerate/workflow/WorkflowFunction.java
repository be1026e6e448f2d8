package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowFunction;

import java.io.Serializable;

/**
 * Holds the id, name and description of a workflow function and copies them to and from ICS
 * variables. All fields start as null.
 */
public class WorkflowFunction implements Serializable, IWorkflowFunction
{
	/**
	 * A fixed value, so serialized instances stay readable for as long as the serial form of the
	 * fields is unchanged.
	 */
	private static final long serialVersionUID = -7778850326907650299L;
	private String      id = null;
    private String      name = null;
    private String      description = null;

    /**
     * Scatters the object information to the context.
     * @param ics      <code>ICS</code> to which the information is to be set for
     *                 use in element tags
     * @param prefix   String prefix to all the variables that are to be set
     */
    @Override
    public void scatter(ICS ics, String prefix)
    {
        // Variable names are the prefix followed by the field name, so prefix "fn:" gives fn:id,
        // fn:name and fn:description.
        setVar(ics, prefix + "id",        id);
        setVar(ics, prefix + "name",      name);
        setVar(ics, prefix + "description", description);
    }

    /**
     * Sets the supplied value in the context using the specified name.
     * @param ics      <code>ICS</code> to which the information is to be set for
     *                 use in element tags
     * @param fieldName name with which to set the info
     * @param value    String value to set
     */
    private static void setVar(ICS ics, String fieldName, String value)
    {
        // Null is written as the empty string, which getVar reads back as null.
        if (value == null)
            ics.SetVar(fieldName, "");
        else
            ics.SetVar(fieldName, value);
    }

    /**
     * Collects the object information from the context.
     * @param ics      <code>ICS</code> for information for use in element tags
     * @param prefix   String prefix to all the variables that are to be retrieved
     */
    @Override
    public void gather(ICS ics, String prefix)
    {
        // Every field is overwritten, so a variable that is missing or empty in the context clears
        // that field to null.
        id =         getVar(ics, prefix + "id");
        name =       getVar(ics, prefix + "name");
        description = getVar(ics, prefix + "description");
    }

    /**
     * Retrieves the specified item from the context.
     * @param ics      <code>ICS</code> for information for use in element tags
     * @param fieldName name of the info to retrieve
     * @return         String value if it exists and is not empty, null otherwise
     */
    private static String getVar(ICS ics, String fieldName)
    {
        String v = ics.GetVar(fieldName);
        // An empty value counts as absent, so a field that scatter wrote from null comes back as
        // null from gather.
        if (v != null && 0 != v.length())
            return v;
        return null;
    }

    /**
     * Sets the ID for the object.
     * @param id  String ID to set
     */
    public void setID(String id)
    {
        this.id = id;
    }

    /**
     * Retrieves the ID of the object.
     *
     * @return the String ID of the function (null if not yet set)
     */
    @Override
    public String getID()
    {
        return id;
    }

    /**
     * Retrieves the assigned name
     *
     * @return the name associated with the object
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Sets the assigned name
     *
     * @param name  name associated with the object
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Retrieves the description
     *
     * @return the description of the object
     */
    @Override
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Sets the description
     *
     * @param desc  description of the object
     */
    @Override
    public void setDescription(String desc)
    {
        this.description = desc;
    }
}
