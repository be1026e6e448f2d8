package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.interfaces.RoleManagerFactory;

/**
 * Gives ICS elements access to the role manager. Every command makes its manager through
 * RoleManagerFactory from the current ICS context and returns null. Results go out through
 * setObject, setObjectArray or setList, and failures go to processException.
 */
public class RoleManagerDispatcher extends BaseDispatcher
{
    // Set of constants which help identify arguments which can be passed to
    // an ics element.
    protected static final String ACLLIST = "ACLLIST";
    protected static final String ASSETTYPE = "ASSETTYPE";
    protected static final String ASSETID = "ASSETID";
    protected static final String ID = "ID";
    protected static final String USER = "USER";
    protected static final String SITE = "SITE";

	/**
	 * Default Constructor.
	 */
	public RoleManagerDispatcher()
	{
		super();
	}
	
	/**
	 * Standard Constructor, instantiates the dispatcher with
	 * the given ics context and arguments to an ics element.
	 * @param ics current ICS context
	 * @param argList passed arguments from the ics web page
	 */
	public RoleManagerDispatcher(ICS ics,FTValList argList)
	{
		super(ics,argList);
	}
	
	/**
	 * acts as an interface to the install function of the role manager.
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
	public static String Install(ICS ics,FTValList argList)
	{
		RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics,argList);
		try
		{
			// A new manager is made on each call, and this class keeps no manager between
			// commands.
			IRoleManager roleManager = RoleManagerFactory.make(ics);

			roleManager.install();

			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Install");
		}
		return null;
	}
	
    /**
     * acts as an interface to the uninstall function of the role manager.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
	public static String Deinstall(ICS ics,FTValList argList)
	{
		RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics,argList);
		try
		{
			IRoleManager roleManager = RoleManagerFactory.make(ics);

			roleManager.deinstall();

			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"DeInstall");
		}
		return null;
	}
	
    /**
     * provides the create role functionality for the ics web page.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
	public static String Create(ICS ics,FTValList argList)
	{
		RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics,argList);
		try
		{
			IRoleManager roleManager = RoleManagerFactory.make(ics);

			// NAME is read before create runs. The new role is handed to the page with setObject,
			// and this method does not call save.
			dispatcher.setObject( roleManager.create( dispatcher.getRequiredString("NAME")));
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Create");
		}
		return null;
	}

    /**
     * provides the load role functionality for the ics web page.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
	public static String Load(ICS ics,FTValList argList)
	{
		RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics,argList);
		try
		{
			IRoleManager roleManager = RoleManagerFactory.make(ics);

			// The loaded role is passed to setObject exactly as load returns it.
			dispatcher.setObject( roleManager.load( dispatcher.getRequiredString("NAME")));
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Load");
		}
		return null;
	}

    /**
     * Provides an interface to save the current role.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
	public static String Save(ICS ics,FTValList argList)
	{
		RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics,argList);
		try
		{
			IRoleManager roleManager = RoleManagerFactory.make(ics);
			// getRequiredObject is called here without an argument name, unlike the replicate
			// Commence, which asks for OBJECT. The result must be an IRole, or the cast throws
			// into the catch.
			roleManager.save((IRole)dispatcher.getRequiredObject());
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Save");
		}
		return null;
	}

    /**
     *  provides an interface to delete a selected role.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
     public static String Delete(ICS ics,FTValList argList)
	{
		RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics,argList);
		try
		{
			IRoleManager roleManager = RoleManagerFactory.make(ics);

			// Deletion is keyed by NAME, the same argument that Create and Load take.
			roleManager.delete(dispatcher.getRequiredString( "NAME"));
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Delete");
		}
		return null;
	}
	
    /**
     * Retrieves all of the roles in the roleManager.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String GetAllRoles(ICS ics, FTValList argList)
    {
        RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics, argList);
        try
        {
            IRoleManager roleManager = RoleManagerFactory.make(ics);

            // This publishes the role objects themselves. GetRoleNames publishes only the names,
            // as a list.
            dispatcher.setObjectArray(roleManager.getAllRoles());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetAllRoles");
        }
        return null;
    }

    /**
     * Retrieves the names of all roles within this role manager.
     * @param ics current ICS context
     * @param argList arguments passed to the element from the web page
     * @return null
     */
    public static String GetRoleNames(ICS ics, FTValList argList)
    {
        RoleManagerDispatcher dispatcher = new RoleManagerDispatcher(ics, argList);
        try
        {
            IRoleManager roleManager = RoleManagerFactory.make(ics);

            dispatcher.setList(roleManager.getRoleNames());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetRoleNames");
        }
        return null;
    }

}
