/*
 * Turns a name of the form class:descriptor into a live IWorkflowableObject. It does this by
 * building the class through its ICS constructor and then handing it the descriptor. getName
 * produces that same form from an object.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class WorkflowableObjectFactory
{
    private WorkflowableObjectFactory()
    {
    
    }
    
    public static IWorkflowableObject make (ICS ics, String objectName) throws AssetException
    {
        // Split at the first colon, so "pkg.Item:17:a" gives class pkg.Item and descriptor "17:a".
        // With no colon, substring(0, -1) throws StringIndexOutOfBoundsException before the try.
        int i = objectName.indexOf (":");
        String className = objectName.substring(0, i);
        String uniqueDescriptor = objectName.substring(i+1);


        try
        {
            Class c = Class.forName(className);
    
            Class[] argTypes = new Class[] { ICS.class };
            Constructor constructor = c.getConstructor(argTypes);
            Object[] objects = new Object[] { ics };
            Object x = constructor.newInstance(objects);
            if (!(x instanceof IWorkflowableObject))
            {
                throw new Exception("Class '" + className + "' doesn't implement IWorkflowableObject");
            }
            
            IWorkflowableObject wo = (IWorkflowableObject)x;
            
            // Must follow construction; the object is set up only from the descriptor, not from
            // constructor arguments.
            wo.setupFromUniqueDescriptor(uniqueDescriptor);
            
            return wo;
            
        }
        catch (AssetException e)
        {
            // AssetException from setup passes through untouched, without errno or rewrapping by
            // the catches below.
            throw e;
        }
        catch (InvocationTargetException e)
        {
            Throwable realException = e.getTargetException();
            realException.printStackTrace();
            ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
            throw new AssetException("Couldn't instantiate workflow object: '" + objectName + "': " + e.getMessage(), false);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
            throw new AssetException("Couldn't instantiate workflow object: '" + objectName + "': " + e.getMessage(), false);
       }
    }
    
    public static String getName (IWorkflowableObject object)
    {
        // Builds class name, colon, descriptor, the same shape make splits, so passing it to make
        // builds the same class and sets it up from this descriptor.
        return object.getClass().getName() + ":" + object.getUniqueDescriptor();
    }
}
