/*
 * Supplies the role manager for a context: the implementing class is named by the required
 * property xcelerate.rolemanagerclass, instantiated by reflection through a public ICS
 * constructor, and cached under a fixed object name. Later calls reuse the cached instance, so a
 * change to the property only takes effect for a context that has none yet. Every load failure
 * sets CLASS_NOT_FOUND and throws AssetException.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Class that makes a IRoleManager
 * 
 */

public class RoleManagerFactory
{
	/**
	 * Standard ICS object name to use for stocking role managers
	 */
	
    private static final String ROLEMANAGERNAME = "_ROLEMANAGER_";
    
    /**
     * Private
     */
    
    private RoleManagerFactory()
    {
    }
    
    /**
     * Create a role manager object if one has not been created already
     */
    
	public static IRoleManager make(ICS ics) throws AssetException
	{
		Object o = ics.GetObj(ROLEMANAGERNAME);
		// Reload when the slot is empty or holds something that is not an IRoleManager.
		if ((o == null) || !(o instanceof IRoleManager))
        {
            /**
             * Instantiate a new RoleManager class that was spelled
             */
            
            String classname = XcelProperties.getRequiredProperty(ics,
                                                                  "xcelerate.rolemanagerclass");
           
            // The property is read outside this try, so an exception from reading it reaches the
            // caller without the error number being set here.
            try
            {
                Class c = Class.forName(classname) ;
                Class[] theArgs = new Class[1] ;
                theArgs[0] = ICS.class ;
                // Requires a public constructor with a single ICS parameter; other constructors
                // are ignored.
                Constructor constructor = c.getConstructor(theArgs) ;
                Object[] objs = new Object[1] ;
                objs[0] = ics ;
                o = constructor.newInstance(objs) ;
                // Checked after construction, so a wrong class is still instantiated before the
                // general catch rejects it.
                if (!(o instanceof IRoleManager))
                {
                    throw new Exception("Class '" + classname +
                                        "' doesn't implement IRoleManager") ;
                }
            }
            catch (InvocationTargetException e)
            {
                /**
                 * The spelled binding class threw an exception
                 */
                
                e.getTargetException().printStackTrace() ;
                // Constructor failures arrive wrapped; the wrapped cause's stack trace is printed
                // before conversion to AssetException.
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND) ;
                throw new AssetException("Role manager class '" + classname + "' missing or not correct: " + e.getMessage(),
                                         false) ;
            }
            catch (Exception e)
            {
                e.printStackTrace() ;
                // Handles a missing class or constructor, access and instantiation errors, and the
                // interface check above.
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND) ;
                throw new AssetException("Role manager class '" + classname + "' missing or not correct: " + e.getMessage(),
                                         false) ;
            }
            // Cached only on success, so a failed load is retried on the next call.
            ics.SetObj(ROLEMANAGERNAME,o) ;
		}
		return ((IRoleManager) o) ;
	}
}
