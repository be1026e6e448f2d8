/*
 * Gives one tree-tab manager per ICS. make checks a fixed key in the ICS object store. When
 * nothing of the right type is there, it loads the class named by the required property
 * xcelerate.treetabmanagerclass and builds it through its public ICS constructor. It then stores
 * the result under that key. Any failure while loading, building or type-checking sets the
 * CLASS_NOT_FOUND errno and ends in an AssetException.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TreeTabManagerFactory
{
    private static final String TREETABMANAGERNAME = "_TREETABMANAGER_";

    private TreeTabManagerFactory()
    {
    }
    
    public static ITreeTabManager make (ICS ics) throws AssetException
    {
        Object x = ics.GetObj(TreeTabManagerFactory.TREETABMANAGERNAME);
        // An object of the wrong type under the key counts as absent and is overwritten below.
        if (x == null || !(x instanceof ITreeTabManager))
        {

            // Create tree tab manager
            String className = XcelProperties.getRequiredProperty(ics, "xcelerate.treetabmanagerclass");
        
            try
            {
                Class c = Class.forName(className);

                Class[] argTypes = new Class[] { ICS.class };
                // The class needs a public constructor with one ICS parameter; without it
                // getConstructor throws NoSuchMethodException, which the general catch handles.
                Constructor constructor = c.getConstructor(argTypes);
                Object[] objects = new Object[] { ics };
                x = constructor.newInstance(objects);
                // This throws inside the try, so a class of the wrong type reaches the general
                // catch and gets the same errno and message.
                if (!(x instanceof ITreeTabManager))
                {
                    throw new Exception("Class '" + className + "' doesn't implement ITreeTabManager");
                }
            }
            catch (InvocationTargetException e)
            {
                // The wrapper holds what the constructor itself threw; that inner trace is
                // printed, while the AssetException text uses the wrapper's message.
                Throwable realException = e.getTargetException();
                realException.printStackTrace();
                
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
                
                throw new AssetException("Tree tab manager class '" + className + "' missing or not correct: " + e.getMessage(), false);
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
                throw new AssetException("Tree tab manager class '" + className + "' missing or not correct: " + e.getMessage(), false);
            }
            
            // Stored only after a successful build, so a failed attempt leaves the key unset and
            // the next call tries again.
            ics.SetObj(TreeTabManagerFactory.TREETABMANAGERNAME, x);
        }
        
        return (ITreeTabManager) x;
    }
}
