/*
 * Keeps one workflow engine per ICS in its object store under a fixed key. On a miss it reads the
 * required property xcelerate.workflowengineclass, loads that class and calls its public ICS
 * constructor. It checks the result is an IWorkflowEngine and stores it. Every failure path prints
 * a trace, sets the CLASS_NOT_FOUND errno and throws an AssetException carrying the class name.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory to create the workflow engine object
 */

public class WorkflowEngineFactory
{
    private static final String WORKFLOWOBJECTNAME = "_WORKFLOWENGINE_";
    
    private WorkflowEngineFactory()
    {
    }
    
    /**
     * 
     * Creates a workflow engine, or returns the one already stored.
     */
    public static IWorkflowEngine make(ICS ics) throws AssetException
    {
        // A stored object that is not an IWorkflowEngine is ignored and overwritten after a fresh
        // build.
        Object x = ics.GetObj(WORKFLOWOBJECTNAME);

        //Create Workflow Object if it doesn't exist.
        if (x == null || !(x instanceof IWorkflowEngine))
        {
            String className = XcelProperties.getRequiredProperty(ics, "xcelerate.workflowengineclass");

            try
            {
                Class c = Class.forName(className);

                Class[] argTypes = new Class[] { ICS.class };
                // Needs a public constructor taking exactly one ICS; any other signature raises
                // NoSuchMethodException, which the general catch turns into an AssetException.
                Constructor constructor = c.getConstructor(argTypes);
                Object[] objects = new Object[] { ics };
                x = constructor.newInstance(objects);
                if (!(x instanceof IWorkflowEngine))
                {
                    // Thrown inside the try, so the general catch gives a wrong-type class the
                    // same errno and message as a missing one.
                    throw new Exception("Class '" + className + "' doesn't implement IWorkflowEngine");
                }
            }
            catch (InvocationTargetException e)
            {
                // The inner exception from the constructor is the one printed.
                Throwable realException = e.getTargetException();
                realException.printStackTrace();

                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);

                throw new AssetException("Workflow engine class '" + className + "' missing or not correct: "
                        + e.getMessage(), false);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                ics.SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
                throw new AssetException("Workflow engine class '" + className + "' missing or not correct: " +
                                         e.getMessage(), false);
            }

            // Reached only after a good build, so failed attempts cache nothing and the next call
            // repeats the load.
            ics.SetObj(WORKFLOWOBJECTNAME, x);
        }
        
        return (IWorkflowEngine)x;
    }
}
