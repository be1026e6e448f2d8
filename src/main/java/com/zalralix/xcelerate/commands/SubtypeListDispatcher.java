/*
 * Exposes ISubtypeList operations as static commands that take the ICS context and an FTValList of
 * arguments. Each of the six commands builds its own dispatcher, casts the instance object to
 * ISubtypeList and reads its required arguments. It then calls one list method and calls
 * ClearErrno only if nothing threw. Otherwise the exception goes to processException with a
 * command label, and every command returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISubtypeList;

public class SubtypeListDispatcher extends BaseDispatcher {
    protected final static String SUBTYPE = "SUBTYPE";
    protected final static String REQUIRED = "REQUIRED";
    protected final static String ID = "ID";
    
    public SubtypeListDispatcher() {
    }
    
    public static String getSubTypeName(ICS ics, FTValList ftvl) {
        SubtypeListDispatcher dispatcher = new SubtypeListDispatcher(ics, ftvl);
         
        try {
            ISubtypeList ws =(ISubtypeList) dispatcher.getInstanceObject();

            // NAME is read as an object, not a string, and is cast to ISubtypeList before being
            // passed to getSubTypeName. The result goes to setList rather than setVar.
            dispatcher.setList(ws.getSubTypeName((ISubtypeList) dispatcher.getRequiredObject("NAME")));
            
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "getSubTypeName");
        }        
        
        return null;            
    } 
          
    public SubtypeListDispatcher(ICS ics, FTValList ftvl) {
        super(ics, ftvl);
    }
    
    public static String AddSubs(ICS ics, FTValList ftvl) {
        SubtypeListDispatcher dispatcher = new SubtypeListDispatcher(ics, ftvl);
         
        try {
            ISubtypeList we =(ISubtypeList) dispatcher.getInstanceObject();
            // Java evaluates arguments left to right, so SUBTYPE is read before REQUIRED; if
            // reading SUBTYPE throws, REQUIRED is never read and addSubs is not called.
            we.addSubs(dispatcher.getRequiredString(SUBTYPE), dispatcher.getRequiredString(REQUIRED));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "AddSubs");
        }        
        
        return null;    
    }
    
    public static String AddType(ICS ics, FTValList ftvl) {
        SubtypeListDispatcher dispatcher = new SubtypeListDispatcher(ics, ftvl);
         
        try {
            ISubtypeList we =(ISubtypeList) dispatcher.getInstanceObject();
            // Only SUBTYPE is read here, in contrast to AddSubs, which needs both arguments.
            we.addType(dispatcher.getRequiredString(SUBTYPE));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "AddType");
        }        
        
        return null;    
    }
    
    public static String AddRequired(ICS ics, FTValList ftvl) {
        SubtypeListDispatcher dispatcher = new SubtypeListDispatcher(ics, ftvl);
         
        try {
            ISubtypeList we =(ISubtypeList) dispatcher.getInstanceObject();
            we.addRequired(dispatcher.getRequiredString(REQUIRED));
            ics.ClearErrno();
        } catch (Exception e) {
            // The label passed here is "Add Required", with a space, rather than the method name.
            dispatcher.processException(e, "Add Required");
        }
        
        return null;        
    }
    
    public static String Scatter(ICS ics, FTValList ftvl) {
        SubtypeListDispatcher dispatcher = new SubtypeListDispatcher(ics, ftvl);
         
        try {
            ISubtypeList we =(ISubtypeList) dispatcher.getInstanceObject();
            // The PREFIX argument name is written as a literal here instead of a named constant.
            we.scatter(ics, dispatcher.getRequiredString("PREFIX"));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "Scatter");
        }
        
        return null;
    }
    
    public static String Gather(ICS ics, FTValList ftvl) {
        SubtypeListDispatcher dispatcher = new SubtypeListDispatcher(ics, ftvl);
         
        try {
            ISubtypeList we =(ISubtypeList) dispatcher.getInstanceObject();
            // Reads the same PREFIX argument as Scatter and calls gather instead of scatter.
            we.gather(ics, dispatcher.getRequiredString("PREFIX"));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "Gather");
        }        
        
        return null;            
    }
}
