/*
 * Loads a notifiable implementation by class name through reflection and caches it in the context,
 * one instance per class name. The class needs a public constructor taking an ICS and must
 * implement INotifiable. Any load failure sets the context error number to CLASS_NOT_FOUND, prints
 * a stack trace and surfaces as an AssetException, and nothing is cached.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Class the provides a static 'make' method that will create a notifiable for invoking the class of your choice
 * 
 */

public class NotifiableFactory 
{

    /**
     * Prefix for the context object name; the class name is appended, so a class a.b.N is cached
     * under _Notifiable_a.b.N and different classes never share a slot.
     */
    protected static final String NOTENAME = "_Notifiable_" ;
    
    /**
     * Prevent construction
     */
    private NotifiableFactory()
    {
    }
    
    /**
     * Create a notifiable object using the specified class name
     */
    public static INotifiable make(ICS ics, String classname) throws AssetException
    {
        Object o = ics.GetObj(NOTENAME+classname) ;
        
        // A missing entry or one of another type triggers a fresh load that replaces whatever was
        // stored.
        if ((o==null) || !(o instanceof INotifiable))
        {
            try
            {
                Class c = Class.forName(classname) ;
                Class[] theArgs = new Class[1] ;
                theArgs[0] = ICS.class ;
                // getConstructor finds only a public constructor with exactly one ICS parameter;
                // if there is none it throws NoSuchMethodException, which the general catch below
                // handles.
                Constructor constructor = c.getConstructor(theArgs) ;
                Object[] objs = new Object[1] ;
                objs[0] = ics ;
                o = constructor.newInstance(objs) ;
                
                // The type check runs after construction, so the constructor of a class that is
                // not an INotifiable still executes before it is rejected.
                if (!(o instanceof INotifiable))
                {
                    throw new Exception("Class '" + classname +
                                        "' doesn't implement INotifiable") ;
                }
            }
            catch (InvocationTargetException e)
            {
                /**
                 * The spelled binding class threw an exception
                 */
                
                e.getTargetException().printStackTrace() ;
                // The InvocationTargetException wraps what the constructor itself threw, which is
                // why its target's stack trace is printed.
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND) ;
                throw new AssetException("Notifiable class '" +
                                         classname +
                                         "' missing or not correct: " +
                                         e.getMessage(),
                                         false) ;
            }
            catch (Exception e)
            {
                e.printStackTrace() ;
                // Covers class lookup, a missing constructor, access and instantiation errors, and
                // the not-INotifiable check above.
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND) ;
                throw new AssetException("Notifiable class '" +
                                         classname +
                                         "' missing or not correct: " +
                                         e.getMessage(),
                                         false) ;
            }
            // Reached only after a successful load, so a failed attempt leaves the slot unchanged
            // and the next call tries again.
            ics.SetObj(NOTENAME + classname,o) ;
        }
        return ((INotifiable) o) ;
    }
}
