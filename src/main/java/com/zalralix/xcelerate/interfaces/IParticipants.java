package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
* This class represents a list of participants on a parituclar part of a list
*/
public interface IParticipants
{
    /**
    * Name of the users in a ParticipantList in xml
    */
    public static final String USER = "user";

    /**
    * Name of the roles in a ParticipantList in xml
    */
    public static final String ROLE = "role";

    /**
     *   @param ics the ics object
     *   @param prefix the prefix for the serialized version of the object.
    */
    public void scatter(ICS ics, String prefix);
    // Pull this object from the ics data structure.
    public void gather(ICS ics, String prefix);

    /**
     * This method will return a dupe of this object
     */
    public Object clone();

    /**
     * This method lets the designer clear the list of participants/roles for 
     * the required or optional list
     */
    public void clear();

 
    /**
     * This method returns the list of participants for this list
     *
     * @return An array of Strings containing the list of participants for this list
     */
    public String[] getAllParticipants();

    /**
     * This method returns the list of roles for this participant list
     *
     * @return An array of Strings containing the list of roles for this participant list
     */
    public String[] getAllRoles();


    /**
     * This method lets designers add a user to the list of participants for 
     * the required or optional list
     *
     * @param role the name of the participant role
     * @param userid the id of the user to link to this role
     */
    public void addParticipant(String role, String userid);

    /**
     * This method lets designers remove a user from the list of participants for 
     * the required or optional list
     *
     * @param role the name of the participant role
     * @param userid the id of the user to link to this role
     */
    public void removeParticipant(String role, String userid);

    /**
     * This method lets designers look at the list of participants for 
     * the required or optional list
     *
     * @param role the name of the participant role
     * @return a list of userIDs that are on this role
     */
    public String[] getParticipantsForRole(String role);

    /**
     * This method lets designers set the list of participants for 
     * the required or optional list
     *
     * @param role the name of the participant role
     * @param userids  a list of userIDs that are on this role
     */
    public void setParticipantsForRole(String role, String[] userids);

    /**
     * This method lets designers check if a particular participant is on this role
     * @param role the name of the particular participant role
     * @param userid the id of the user to link to this role
     * @return true if the participant is in this role list.
     */
    public boolean doesParticipantHaveRole(String role, String userid);

}
