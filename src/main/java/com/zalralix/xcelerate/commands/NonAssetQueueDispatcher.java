package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.ResourceId;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.NonAssetQueue;

import java.util.List;

/**
 * Dispatchers for NonAssetQueue implementations
 */
public class NonAssetQueueDispatcher extends BaseDispatcher {
    protected final static String TYPE = "TYPE";
    protected final static String USERNAME = "USERNAME";
    protected final static String TARGETID = "TARGETID";
    protected final static String ID       = "ID";
      
	public NonAssetQueueDispatcher() {} 
    public NonAssetQueueDispatcher(ICS ics, FTValList argList) {
        super(ics, argList);
    }


    /**
     * Create a new NonAssetQueue
     * 
     * Arguments: 
     *   NAME: name of variable to hold the NonAssetQueue
     * 
     * Example:
     *    <CS:CreateNonAssetQueue NAME="resmq"/>
     * 
     * @param ics FutureTense CS environment object
     * @param vIn variable list of input attributes
     * @return null (not used)
     */
    public static String Create(ICS ics, FTValList vIn) {
        // Unlike the MirrorQueue Create, there is no status check. A new queue is always stored
        // under NAME, replacing whatever object was there.
        String thingName = vIn.getValString("NAME");
        if (thingName == null) {
            ics.LogMsg("Error in " + NonAssetQueueDispatcher.class.getName()
                    + ".Create(): missing argument " + "NAME");
            ErrorCode.Set(ics, -10004);
            return null;
        }

        ics.SetObj(thingName, new NonAssetQueue(ics));        
        return null;
    }

    /**
     * TARGETID, TYPE and ID are all required and are read before the queue is fetched, so a
     * missing argument is reported first. add takes them in the order target, id, type, which
     * differs from the order they are read.
     */
    public static String Add(ICS ics, FTValList argList) {
        NonAssetQueueDispatcher dispatcher = new NonAssetQueueDispatcher(ics, argList);
        try {
        	// target or publication id written to   
        	String target = dispatcher.getRequiredString(TARGETID);
            // resource type written to target
        	String type = dispatcher.getRequiredString(TYPE);
        	// resource id of thing being written to target
            String id = dispatcher.getRequiredString(ID);
            NonAssetQueue auxQ = (NonAssetQueue) dispatcher.getInstanceObject();
            auxQ.add(target, id, type);        		
            ics.ClearErrno();
        } catch (Exception e) {
           dispatcher.processException(e, "Add");
        }
        return null;
    }
    
    public static String Delete(ICS ics, FTValList argList) {
        NonAssetQueueDispatcher dispatcher = new NonAssetQueueDispatcher(ics, argList);
        try {
        	// target or publication id being written to   
        	String target = dispatcher.getRequiredString(TARGETID);
        
            NonAssetQueue auxQ = (NonAssetQueue) dispatcher.getInstanceObject();
            auxQ.deleteTarget(target);
            ics.ClearErrno();
        } catch (Exception e) {
           dispatcher.processException(e, "Delete");
        }
        return null;
    }
    
    public static String GetAll(ICS ics, FTValList argList) {
        NonAssetQueueDispatcher dispatcher = new NonAssetQueueDispatcher(ics, argList);
        try {
            // target or publication id being written to  
            String target = dispatcher.getRequiredString(TARGETID);

            // get the queue   
            NonAssetQueue auxQ = (NonAssetQueue) dispatcher.getInstanceObject();
            // turn the ResourceIds into rows of a list
            List<ResourceId> resList = auxQ.getAll(target);
            // Builds a two-column list with one row per ResourceId. restype comes from getType,
            // and resid from the ResourceId's own string form. When getAll returns no entries, the
            // columns are set but no rows are added.
            ListObject listObject = new ListObject();
            listObject.setColumns("restype,resid");
            for (ResourceId res : resList) {
                listObject.startNewRow();
                listObject.setColumnValue("restype", String.valueOf(res.getType()));
                listObject.setColumnValue("resid", String.valueOf(res));            	
            }
            // The list is handed to setList only after every row is filled. A failure partway
            // through goes to processException and no list is set.
            dispatcher.setList(listObject.getList());
            ics.ClearErrno();
        } catch (Exception e) {
           dispatcher.processException(e, "GetAll");
        }
        return null;
    }

}
