/*
 * Looks up the user manager in the ICS object store under a fixed key. Only when that lookup fails
 * does it load the class named by the required property xcelerate.usermanagerclass, make an
 * instance with the ICS constructor and cache it. Reflection, constructor and type-check failures
 * all set errno to CLASS_NOT_FOUND and throw an AssetException naming the class.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class UserManagerFactory
{
    private static final String USERMANAGERNAME = "_USERMANAGER_";

    private UserManagerFactory()
    {
    }
    
    public static IUserManager make (ICS ics) throws AssetException
    {
        Object x = ics.GetObj(UserManagerFactory.USERMANAGERNAME);
        // A value of another type stored under this key is treated as missing and replaced.
        if (x == null || !(x instanceof IUserManager))
        {

            // Create user manager
            String className = XcelProperties.getRequiredProperty(ics, "xcelerate.usermanagerclass");
        
            try
            {
                Class c = Class.forName(className);

                Class[] argTypes = new Class[] { ICS.class };
                // getConstructor only finds a public constructor taking exactly one ICS; any other
                // signature fails with NoSuchMethodException into the catch below.
                Constructor constructor = c.getConstructor(argTypes);
                Object[] objects = new Object[] { ics };
                x = constructor.newInstance(objects);
                if (!(x instanceof IUserManager))
                {
                    throw new Exception("Class '" + className + "' doesn't implement IUserManager");
                }
            }
            catch (InvocationTargetException e)
            {
                // The constructor's own exception is unwrapped to print its trace.
                Throwable realException = e.getTargetException();
                realException.printStackTrace();
                
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
                
                throw new AssetException("User manager class '" + className + "' missing or not correct: " + e.getMessage(), false);
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
                throw new AssetException("User manager class '" + className + "' missing or not correct: " + e.getMessage(), false);
            }
            
            // Caching happens only on success, so an error here means the next make on this ICS
            // tries to build the manager again.
            ics.SetObj(UserManagerFactory.USERMANAGERNAME, x);
        }
        
        return (IUserManager) x;
    }
}
