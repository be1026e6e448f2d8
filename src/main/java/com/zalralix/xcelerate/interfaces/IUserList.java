package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * IUserList represents a list of User IDs
 *
 */
public interface IUserList
{
    /**
     * tags
     */
    public final static String USER = "user";

    /**
     * duplicate the object
     *
     * @return the duplicate UserList
     */
    public Object clone();

    /**
     * initialize from ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void scatter(ICS ics, String prefix);

    /**
     * put into ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void gather(ICS ics, String prefix);

    /**
     * clear list
     */
    public void clear();

    /**
     * get user
     *
     * @return all user IDs as an array of Strings
     */
    public String[] get();

    /**
     * add a user id to the list
     *
     * @param userID user ID
     */
    public void add(String userID);

    /**
     * delete a user id in the list
     *
     * @param userID user ID
     */
    public void delete(String userID);
}
