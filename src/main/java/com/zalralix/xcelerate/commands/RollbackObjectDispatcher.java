package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRollbackObject;

/**
 * provides the interface to the rollbackobject object from the web page level of the application.
 */
public class RollbackObjectDispatcher extends BaseDispatcher
{
    public RollbackObjectDispatcher()
    {
		super();
    }

	/**
	 * Standard Constructor, instantiates the dispatcher with
	 * the given ics context and arguments to an ics element.
	 * @param ics current ICS context
	 * @param argList passed arguments from the ics web page
	 */
    public RollbackObjectDispatcher(ICS ics,FTValList argList)
    {
		super(ics,argList);
    }

    /**
     * Static interface method used for undo'ing an action
     * @param ics ICS context for this request
     * @param argList	All Arguments passed to this command
     * @return	 null
     */
    public static String UndoAction(ICS ics,FTValList argList)
    {
		RollbackObjectDispatcher dispatcher = new RollbackObjectDispatcher(ics,argList);
		try
		{
			// The rollback object comes from getInstanceObject. A different type fails the cast,
			// and errno is cleared only after undoAction returns normally.
			IRollbackObject rollbackObject = (IRollbackObject)dispatcher.getInstanceObject();
			rollbackObject.undoAction();

			ics.ClearErrno();
		}
		catch ( Exception e )
		{
		    dispatcher.processException(e,"UndoAction");
		}

		return null;

    }

}
