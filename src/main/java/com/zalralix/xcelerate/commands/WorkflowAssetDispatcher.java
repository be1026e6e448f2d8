/*
 * Loads a workflowable asset into the dispatcher and reads back its object name, asset id and
 * asset type. Load builds the object in one of two ways: by name through
 * WorkflowableObjectFactory, or by asset type and id through WorkflowAssetFactory. It then stores
 * the object with setObject. The getters take an object from the required OBJECT argument, cast
 * it, and publish one value with setVar. Each call uses a new dispatcher; exceptions go to
 * processException, and the ICS error number is cleared only on success.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowableAsset;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;

public class WorkflowAssetDispatcher extends BaseDispatcher {
  protected static final String ID = "ID";
  protected static final String ASSETTYPE = "ASSETTYPE";
  protected static final String OBJECTNAME = "OBJECTNAME";

  public WorkflowAssetDispatcher() {
  }

  public WorkflowAssetDispatcher(ICS ics, FTValList argList) {
    super(ics, argList);
  }

  public static String Load(ICS ics, FTValList argList) {
    WorkflowAssetDispatcher dispatcher = new WorkflowAssetDispatcher(ics, argList);

    try {
      String objectname = dispatcher.getOptionalString(OBJECTNAME);

      // OBJECTNAME takes priority: when it is present, ASSETTYPE and ID are never read, so a call
      // with OBJECTNAME set and ID missing still loads. When it is absent, both ASSETTYPE and ID
      // are required.
      if (objectname != null) {
        IWorkflowableObject object = WorkflowableObjectFactory.make(ics, objectname);
        // instanceof is also false for null, so a null result from the factory is reported with
        // this same message.
        if (!(object instanceof IWorkflowableAsset)) {
          throw new Exception("Object '" + objectname + "' doesn't implement IWorkflowableAsset");
        }

        dispatcher.setObject((IWorkflowableAsset) object);
      } else {
        String assetType = dispatcher.getRequiredString(ASSETTYPE);
        Long assetID = dispatcher.getRequiredLong(ID);

        dispatcher.setObject(WorkflowAssetFactory.make(ics, assetType, assetID));
      }

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "Create");
    }

    return null;
  }

  public static String GetObjectName(ICS ics, FTValList argList) {
    WorkflowAssetDispatcher dispatcher = new WorkflowAssetDispatcher(ics, argList);

    try {
      // Casts only to IWorkflowableObject, so any workflowable object works here, asset or not.
      IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject("OBJECT");
      dispatcher.setVar(WorkflowableObjectFactory.getName(iObject));
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetObjectName");
    }

    return null;
  }

  public static String GetAssetId(ICS ics, FTValList argList) {
    WorkflowAssetDispatcher dispatcher = new WorkflowAssetDispatcher(ics, argList);

    try {
      // The cast is narrower than in GetObjectName, so an object that is workflowable but not an
      // asset fails here with a ClassCastException, which is reported through processException.
      IWorkflowableAsset iObject = (IWorkflowableAsset) dispatcher.getRequiredObject("OBJECT");
      // toString throws if getAssetID returns null; that exception is caught and reported like any
      // other, and no variable is set.
      dispatcher.setVar(iObject.getAssetID().toString());
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetAssetId");
    }

    return null;
  }

  public static String GetAssetType(ICS ics, FTValList argList) {
    WorkflowAssetDispatcher dispatcher = new WorkflowAssetDispatcher(ics, argList);

    try {
      IWorkflowableAsset iObject = (IWorkflowableAsset) dispatcher.getRequiredObject("OBJECT");
      dispatcher.setVar(iObject.getAssetType());
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetAssetType");
    }

    return null;
  }
}
