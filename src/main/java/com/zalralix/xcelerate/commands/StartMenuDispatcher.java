/*
 * Exposes start-menu operations as static command entry points that each take an ICS context and
 * an FTValList of arguments. Each command builds a dispatcher over those two values and gets an
 * IStartMenu from StartMenuFactory for the same ICS. It reads its arguments through the inherited
 * getters, calls one IStartMenu method, then clears the ICS error number. Results go back through
 * ICS object variables or the inherited setList/setObjectArray, since every command returns null.
 * Any exception raised inside a command's try block goes to processException together with that
 * command's label.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * Dispatcher for start menu commands
 * 
 */
public class StartMenuDispatcher extends BaseDispatcher
{   
    /**
     * Key names for argList lookups through the inherited getters; most name string arguments,
     * while the three ...ARGUMENT keys are read as booleans.
     */
    protected final static String ACLLIST = "ACLLIST";
    protected final static String ASSETTYPE = "ASSETTYPE";
    protected final static String ASSETSUBTYPE = "ASSETSUBTYPE";
    protected final static String ID = "ID";
    protected final static String PUBID = "PUBID";
    protected final static String USER = "USER";
    protected final static String INPUTARGUMENTS = "INPUTARGUMENTS";
    protected final static String PROCESSARGUMENT = "PROCESSARGUMENT";
    protected final static String PARTICIPANTARGUMENT = "PARTICIPANTARGUMENT";
    protected final static String SITEARGUMENT = "SITEARGUMENT";
    protected final static String ITEMTYPE = "ITEMTYPE";
    /**
     * Names an object argument rather than a string; Publish casts the value it finds under this
     * key to MirrorQueue.
     */
    protected final static String MIRRORQUEUE = "MIRRORQUEUE";
    protected final static String SESSIONID = "SESSIONID";
    
    /**
     * Simple constructor
     */
    public StartMenuDispatcher()
    {
    }
    
    /**
     * Passes ics and argList to BaseDispatcher, which the getters, setters and processException
     * use; every command builds a fresh dispatcher per call, so no argument state is carried
     * between calls.
     */
    public StartMenuDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }
    
    /**
     * Install the start menu using the given ACL list
     * @param ics the ics context info
     * @param argList  the argument list
     * @return always returns null
     */
    public static String Install(ICS ics, FTValList argList)
    {        
        // Created before the try block so the catch block can hand the exception to
        // processException on this dispatcher.
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            // The menu is obtained again on each command from the current ICS context; no instance
            // is kept on the dispatcher.
            IStartMenu we = StartMenuFactory.make(ics);
            
            String sAclList = dispatcher.getRequiredString(ACLLIST);
            // The ACL list string is passed through unchanged; any parsing of it happens inside
            // install.
            we.install(sAclList);              
            // Reached only when the menu call returns normally; on an exception control jumps to
            // the catch block and this call is skipped.
            ics.ClearErrno();
        }
        catch (Exception e)        
        {
            // The label names the failing command for processException; it need not match the
            // method name exactly, as Deinstall passes "DeInstall".
            dispatcher.processException(e, "Install");
        }
        
        return null;   
    }
    
    /**
     * De-install the start menu
     * @param ics the ics context info
     * @param argList  the argument list
     * @return always returns null
     */
    public static String Deinstall(ICS ics, FTValList argList)
    {        
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            we.deinstall();
            ics.ClearErrno();
        }
        catch (Exception e)        
        {
            dispatcher.processException(e, "DeInstall");
        }
        
        return null;   
    }
    
    /**
     * Publish all the specified objects
     * @param ics the ics context info
     * @param argList  the argument list
     * @return always returns null
     */
    public static String Publish(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // The objects to mirror come from the key-less getRequiredStringArray overload, and
            // the queue from MIRRORQUEUE; a value that is not a MirrorQueue makes the cast throw
            // ClassCastException, which the catch block handles like any other failure.
            we.mirrorObjects(dispatcher.getRequiredStringArray(), 
                (MirrorQueue)dispatcher.getRequiredObject(MIRRORQUEUE));
            ics.ClearErrno();
        }
        catch (Exception e)        
        {
            dispatcher.processException(e, "Publish");
        }
        
        return null;   
    }
    
    /**
     * Save the mirrored objects of the given session
     * @param ics the ics context info
     * @param argList  the argument list
     * @return always returns null
     */
    public static String SaveObjects(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // Only the session id is read; which objects belong to that session is decided by
            // saveMirroredObjects.
            we.saveMirroredObjects(dispatcher.getRequiredString(SESSIONID));
            ics.ClearErrno();
        }
        catch (Exception e)        
        {
            dispatcher.processException(e, "SaveObjects");
        }
        
        return null;   
    }

    public static String Create(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // The new item is stored in the ICS object variable whose name the caller gives in
            // OBJVARNAME; Save reads an item back from the OBJECT argument and casts it to
            // IStartMenuItem.
            ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.createMenuItem());
            ics.ClearErrno();
        }
        catch (Exception e)        
        {
            dispatcher.processException(e, "Create");
        }
        
        return null;
    }
    
    public static String Load(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            
            // ID is optional and picks the lookup path below.
            String id = dispatcher.getOptionalString(ID);
            String objName = dispatcher.getRequiredString("OBJVARNAME");
            
            // With ID present the item is fetched by id and NAME and ITEMTYPE are never read, so
            // they may be absent; with ID absent both are read as required, e.g. NAME and ITEMTYPE
            // given without ID selects getMenuItemName.
            if ( id != null )
                ics.SetObj(objName, we.getMenuItem(id));
            else
            {
                // no id given: look the item up by name and type
                ics.SetObj(objName, 
                    we.getMenuItemName(dispatcher.getRequiredString("NAME"), dispatcher.getRequiredString(ITEMTYPE)));
            }
            
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Load");
        }
        
        return null;
    }
    
    public static String Find(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            
            // Only PUBID is required; the other filters are optional, and the three boolean flags
            // default to false when absent. The result goes out through setObjectArray, while
            // GetMatchingStartItems passes the same eight arguments but publishes its result
            // through setList.
            dispatcher.setObjectArray(we.getMatchingItems(dispatcher.getOptionalString(ITEMTYPE), 
                dispatcher.getOptionalString(ASSETTYPE),
                dispatcher.getOptionalString(ASSETSUBTYPE),
                dispatcher.getRequiredString(PUBID),
                dispatcher.getOptionalStringArray(INPUTARGUMENTS),
                dispatcher.getOptionalboolean(PROCESSARGUMENT, false), 
                dispatcher.getOptionalboolean(PARTICIPANTARGUMENT, false),        
                dispatcher.getOptionalboolean(SITEARGUMENT, false) ));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Find");
        }
        
        return null;
    }
    
    public static String Save(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // The OBJECT argument must hold an IStartMenuItem, such as one placed in an ICS
            // variable by Create or Load; any other type makes the cast throw.
            we.setMenuItem((IStartMenuItem)dispatcher.getRequiredObject("OBJECT"));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Save");
        }
        
        return null;
    }
    
    public static String Delete(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // Delete, DeleteProcess and DeleteParticipant all read the same required ID key and
            // differ only in the IStartMenu method they call.
            we.deleteItem(dispatcher.getRequiredString(ID));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Delete");
        }
        
        return null;
    }
    
    public static String DeleteProcess(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            we.deleteWorkflowProcess(dispatcher.getRequiredString(ID));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "DeleteProcess");
        }
        
        return null;
    }
    
    public static String DeleteParticipant(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            we.deleteWorkflowParticipant(dispatcher.getRequiredString(ID));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "DeleteParticipant");
        }
        
        return null;
    }
    
    public static String GetMatchingStartItems(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // Same argument set and defaults as Find, with the result delivered as a list via
            // setList.
            dispatcher.setList(we.getMatchingStartItems(dispatcher.getOptionalString(ITEMTYPE), 
                dispatcher.getOptionalString(ASSETTYPE),
                dispatcher.getOptionalString(ASSETSUBTYPE),
                dispatcher.getRequiredString(PUBID),
                dispatcher.getOptionalStringArray(INPUTARGUMENTS),
                dispatcher.getOptionalboolean(PROCESSARGUMENT, false), 
                dispatcher.getOptionalboolean(PARTICIPANTARGUMENT, false),        
                dispatcher.getOptionalboolean(SITEARGUMENT, false) ));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetMatchingStartItems");
        }
        
        return null;
    }
    
    public static String GetMatchingAssetTypes(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // Takes the same filters as GetMatchingStartItems minus ASSETTYPE and ASSETSUBTYPE,
            // since asset types are what this call returns.
            dispatcher.setList(we.getMatchingAssetTypes(dispatcher.getOptionalString(ITEMTYPE), 
                dispatcher.getRequiredString(PUBID),
                dispatcher.getOptionalStringArray(INPUTARGUMENTS),
                dispatcher.getOptionalboolean(PROCESSARGUMENT, false), 
                dispatcher.getOptionalboolean(PARTICIPANTARGUMENT, false),        
                dispatcher.getOptionalboolean(SITEARGUMENT, false) ));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetMatchingAssetTypes");
        }
        
        return null;
    }
    
    public static String GetAllStartItems(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // Unlike the matching commands, PUBID is optional here and all four filters may be
            // absent, and no input arguments or boolean flags are passed.
            dispatcher.setList(we.getAllStartItems(dispatcher.getOptionalString(ITEMTYPE), 
                dispatcher.getOptionalString(ASSETTYPE),
                dispatcher.getOptionalString(ASSETSUBTYPE),
                dispatcher.getOptionalString(PUBID) ));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetAllStartItems");
        }
        
        return null;
    }
    
    public static String GetMatchingProcessChoices(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // The required ID is the only input; the choices found for it are published through
            // setList.
            dispatcher.setList(we.getMatchingProcessChoices(dispatcher.getRequiredString(ID)));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetMatchingProcessChoices");
        }
        
        return null;
    }
    
    public static String GetMatchingParticipantChoices(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // Same shape as GetMatchingProcessChoices, asking the menu for participant choices for
            // the given ID.
            dispatcher.setList(we.getMatchingParticipantChoices(dispatcher.getRequiredString(ID)));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetMatchingParticipantChoices");
        }
        
        return null;
    }
    
    public static String GetMatchingArguments(ICS ics, FTValList argList)
    {
        StartMenuDispatcher dispatcher = new StartMenuDispatcher(ics, argList);
        
        try
        {
            IStartMenu we = StartMenuFactory.make(ics);
            // Same shape again; the list of arguments for the given ID is published through
            // setList.
            dispatcher.setList(we.getMatchingArguments(dispatcher.getRequiredString(ID)));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetMatchingArguments");
        }
        
        return null;
    }
    
}
