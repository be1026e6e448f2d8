package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
* This class represents a list of participants on a list, associated by type
* The model of this class is that an asset has a list of participants, and each 
* participant has one or more roles.
*/
public interface IParticipantList
{
    /**
    * Name of the required users in a participantList in xml
    */
    public static final String REQUIRED = "required";

    /**
    * Name of the optional users in a participantList in xml
    */
    public static final String OPTIONAL = "optional";

    /**
     *   @param ics the ics object
     *   @param prefix the prefix for the serialized version of the object.
    */
    public void scatter(ICS ics, String prefix);
    // Pull this object from the ics data structure.
    public void gather(ICS ics, String prefix);
    /**
     * This method will return a deep copy of the Participant list object
     */
    public Object clone();

    /**
     * This method returns the list of participants who are required on this operation
     *
     * @return A list of the names of participants who are required on this operation
     */
    public IParticipants getRequired();


    /**
     * This method will return a list of participants who are optionally involved in this process  
     *
     */
    public IParticipants getOptional();
    
    /**
     * This method lets the designer add a required participant for this operation
     * to add a user, use the parameters ("user", user)
     * to add a role, use the parameters ("role", role)
     *
     * @param role the name of the participant who is required
     * @param name the id or role ID of the participant in this process
     */
    public void addRequired(String role, String name);

    /**
     * This method lets the designer add an optional participant for this operation
     * to add a user, use the parameters ("user", user)
     * to add a role, use the parameters ("role", role)
     *
     * @param role the name of the participant who is required
     * @param name the id or role ID of the participant in this process
     */
    public void addOptional(String role, String name);

    /**
     * This method lets the designer delete a required or optional participant for this operation
     * to add a user, use the parameters ("user", user)
     * to add a role, use the parameters ("role", role)
     *
     * @param role the name of the participant who is required
     * @param id the id or role ID of the participant in this process
     */
    public void delete(String role, String id);


    /**
     * This method lets the designer clear the list of required and optional participants on this operation
     */
    public void clear();

}
