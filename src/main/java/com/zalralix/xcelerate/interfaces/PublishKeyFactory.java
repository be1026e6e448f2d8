package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Class for making an IPublishKey object for an object of a certain
 * type and ID
 * 
 */

public class PublishKeyFactory 
{
    /**
     * Prevent construction
     */
    private PublishKeyFactory()
    {
    }
    
    /**
     * Create an object of a publish key class and set it with a unique string
     * 
     * @param ics the context we are running from
     * @param objectUniqueName class name and unique string for the object, separated by a colon
     * @return IPublishKey object for the key described
     * @throws AssetException if something goes wrong
     */
    
    public static IPublishKey make(ICS ics, String objectUniqueName) throws AssetException
    {
        // The class name of the object that we are going to instantiate is the
        // uniqueName until the first colon
        
     	int colonPos = objectUniqueName.indexOf(":") ;
		// Splits at the first colon only: "a.b.Key:x:y" gives class "a.b.Key" and unique string
		// "x:y". Without a colon, substring throws StringIndexOutOfBoundsException here, outside
		// the try, so it is not wrapped.
		String classNameStr = objectUniqueName.substring(0,colonPos) ;
		String uniqueString = objectUniqueName.substring(colonPos + 1) ;
		
        try
        {
            // A new key is built on every call; nothing is cached. The class needs a public
            // constructor taking one ICS.
            Class c = Class.forName(classNameStr) ;
            Class[] theArgs = new Class[1] ;
            theArgs[0] = ICS.class ;
            Constructor constructor = c.getConstructor(theArgs) ;
            Object[] objs = new Object[1] ;
            objs[0] = ics ;
            Object o = constructor.newInstance(objs) ;
            
            if (!(o instanceof IPublishKey))
            {
                throw new Exception("Class " + classNameStr +
                                    " doesn't implement IPublishKey") ;
            }
            IPublishKey pk = (IPublishKey) o ;
            // An AssetException thrown here passes through the first catch unchanged instead of
            // being wrapped.
            pk.initializeFromUniqueString(uniqueString) ;
            return (pk) ;
        }
        catch (com.zalralix.basic.interfaces.AssetException e)
        {
            throw (e) ;
        }
        catch (InvocationTargetException e)
        {
            /**
             * The spelled binding class threw an exception
             */
            
            e.getTargetException().printStackTrace() ;
            ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND) ;
            throw new com.zalralix.basic.interfaces.AssetException("Couldn't instantiate publish key object: " +
                                                                     objectUniqueName + ": " +
                                                                     e.getMessage(),false) ;
        }
        catch (Exception e)
        {
            e.printStackTrace() ;
            ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND) ;
            throw new com.zalralix.basic.interfaces.AssetException("Couldn't instantiate publish key object: " +
                                                                     objectUniqueName + ": " +
                                                                     e.getMessage(),false) ;
        }
    }
	
	/**
	 * Make the IPublishKey the value of classname for the underlying type plus the colon and the unique string for it
	 * @param obj object we are interested in
	 * @return fully qualified name of the IPublishKey object (type:string)
	 */
	public static String getName(IPublishKey obj)
	{
		// Produces the classname:string form that make() parses. make(ics, getName(k)) therefore
		// builds a key of the same class from the same unique string.
		return (obj.getClass().getName() + ":" + obj.getUniqueString()) ;
	}
}
