/*
 * Returns the site's workflow assignments that match the optional filters in the input, as a list
 * in the seed output. The worker first checks the user's privileges on SITEID. It then reads each
 * filter from its input variable and passes them in one call to the workflow engine's
 * getFilteredAssignments. Each returned assignment becomes one row of a 19-column ListList, and
 * that list is added to the output under LIST, or "mylist" if LIST is absent. An empty result is
 * reported as a failure, and exceptions are recorded on the shared raeCode and EXCPMESG fields.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListList;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableAsset;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
* Get list of workflow assignments matching the given filters.
*
* Required Input Variables:
* SITEID       This site id.
*
* Optional Input Variables:
* ASSETTYPE            This asset type.
* ASSETID              This asset id; also requires asset type.
* ASSIGNEDDATEAFTER    Assigned after this date.
* ASSIGNEDDATEBEFORE   Assigned before this date.
* ASSIGNEDTO           List of assigned users.
* NOTASSIGNEDTO        List of users this object must not be assigned to.
* ASSIGNEDBY           List of assigners.
* DESCENDING           Sends list of assignments in descending order?; default false.
* DEADLOCKED           Only return deadlocked assignments?  Not passed means "don't care".
* DISPOSEDDATEAFTER    Disposed after this date.
* DISPOSEDDATEBEFORE   Disposed before this date.
* DISPOSER             list of dispositioners.
* DISPOSITION          List of dispositions.
* GROUPID              List of group ids.
* LIST                 List name for saving the output.
* NOTGROUPID           List of group ids this object must not be assigned to.
* OVERDUE              Whether the workflow is overdue - not passed means "don't care".
* OVERDUEHOURSLIST     Hours overdue.
* SORTSTYLE            Possible values include: assigneddate, deadline.
* STATEID              Only return assignments belonging to these states.
* STATUS               List of statuses.
* NOTSTATUS            List of statuses to exclude.
*
* <pre>
* Output Variables:
* RESULT: success/failure
* ERROR: If RESULT is failure contains descriptive error information.
* </pre>
*
*/
public class AssignmentsFilteredListSeed extends RAEBaseSeed
{
   /**
    * Execute the AssignmentsFilteredListSeed batch seed.
    */
   public String Execute(FTValList vIn, FTValList vOut)
   {
       return super.Execute(vIn, vOut);
   }

   private static final String sDone = "<!--AssignmentsFilteredListSeed worker done-->";
   private static final String SEEDNAME = " AssignmentsFilteredListSeed worker done ";

   /**
    * Names of the input variables holding the filters; the worker uses each one as a key into vIn.
    */
   protected static final String ASSIGNEDDATEBEFORE = "ASSIGNEDDATEBEFORE";
   protected static final String ASSIGNEDDATEAFTER = "ASSIGNEDDATEAFTER";
   protected static final String ASSIGNEDTO = "ASSIGNEDTO";
   protected static final String NOTASSIGNEDTO = "NOTASSIGNEDTO";
   protected static final String ASSIGNEDBY = "ASSIGNEDBY";
   protected static final String DEADLOCKED = "DEADLOCKED";
   protected static final String DISPOSEDDATEAFTER = "DISPOSEDDATEAFTER";
   protected static final String DISPOSEDDATEBEFORE = "DISPOSEDDATEBEFORE";
   protected static final String DISPOSER = "DISPOSER";
   protected static final String DESCENDING = "DESCENDING";
   protected static final String SORTSTYLE = "SORTSTYLE";
   protected static final String DISPOSITION = "DISPOSITION";
   protected static final String GROUPID = "GROUPID";
   protected static final String NOTGROUPID = "NOTGROUPID";
   protected static final String OVERDUE = "OVERDUE";
   protected static final String OVERDUEHOURSLIST = "OVERDUEHOURSLIST";
   protected static final String STATEID = "STATEID";
   protected static final String STATUS = "STATUS";
   protected static final String NOTSTATUS = "NOTSTATUS"; 

    protected String worker(ICS ics, FTValList vIn, String [] listnames,
                            ftStatusCode code)
    {
        try
        {
            String site=getRequiredString(vIn,"SITEID");
            
           // The privilege check uses the raw SITEID string before it is parsed. An unauthorised
           // user therefore gets the privilege error even when SITEID is not numeric.
           if( ! checkSitePrivs(ics,site)) {
              return seedError("Current user has no privileges to specified site.",
                            XcelErrorCode.USER_NOTAUTHORISED_FORSITE, 
                            getClass().getName());
           }            
           // A non-numeric SITEID throws NumberFormatException here, and the outer catch turns it
           // into a failure.
           Long siteID = new Long(site);            
            String assetType = getOptionalString(vIn, "ASSETTYPE");            
            String assetID = getOptionalString(vIn, "ASSETID");
            Long aID = null;

         // The asset id is parsed only when ASSETID is present; a non-numeric value goes to the
         // outer catch.
         if(assetID != null)
            aID = new Long(assetID);

         // Each filter read here is passed to the engine as it is; the worker itself does no
         // filtering.
         Integer[] iStatus = getOptionalIntegerArray(vIn,STATUS);
         Integer[] iNotStatus= getOptionalIntegerArray(vIn,NOTSTATUS);
         Integer[] iDisposition=   getOptionalIntegerArray(vIn, DISPOSITION);
         String[] sStateId = getOptionalStringArray(vIn, STATEID);
         String[] sGroupId = getOptionalStringArray(vIn, GROUPID);
         String[] sNotGroupId = getOptionalStringArray(vIn, NOTGROUPID);
         String[] sAssignedUserId= getOptionalStringArray(vIn,ASSIGNEDTO);
         String[] sNotAssignedUserId= getOptionalStringArray(vIn,NOTASSIGNEDTO);
         String[] sAssignerUserId= getOptionalStringArray(vIn, ASSIGNEDBY);
         String[] sDisposerUserId= getOptionalStringArray(vIn, DISPOSER);
         String sAssignedDateBefore =  getOptionalString(vIn, ASSIGNEDDATEBEFORE);
         String sAssignedDateAfter = getOptionalString(vIn, ASSIGNEDDATEAFTER);
         String sDisposedDateBefore = getOptionalString(vIn, DISPOSEDDATEBEFORE);
         String sDisposedDateAfter = getOptionalString(vIn, DISPOSEDDATEAFTER);
         Integer[] overdueHours= getOptionalIntegerArray(vIn,OVERDUEHOURSLIST);
         boolean descending= getOptionalBoolean(vIn, DESCENDING, false);
         // A missing SORTSTYLE gives SORT_NONE, and an unrecognised value gives -1, which is
         // passed on to the engine unchanged.
         int sortstyle = styleToInt(getOptionalString(vIn, SORTSTYLE));
         // if the input parameter is not passed then it is explicitly set to null to mean
         // don't care
         Boolean bOverdue;
         // Any exception from the one-argument getOptionalBoolean gives null, so the engine
         // applies no overdue filter.
         try {
            bOverdue = new Boolean(getOptionalBoolean(vIn,OVERDUE));
         }
         catch (Exception e) {
            bOverdue = null;
        }
         Boolean bDeadlocked;
         // Uses the same rule as OVERDUE: if reading DEADLOCKED throws, the deadlock filter stays
         // null.
         try {
            bDeadlocked = new Boolean(getOptionalBoolean(vIn,DEADLOCKED));
         }
         catch (Exception e) {
            bDeadlocked = null;
        }
         String walist = getOptionalString(vIn, "LIST");
            if(walist == null)
                walist = "mylist";

         IWorkflowableObject[] iObjects = null;

         // Only when ASSETID is given are the results limited to that one object; otherwise
         // iObjects stays null and assignments for every object are considered.
         if(assetID != null)
         {
            IWorkflowableObject iObject;
            iObject = WorkflowAssetFactory.make(ics,assetType,aID);
            iObjects = new IWorkflowableObject[1];
            iObjects[0] = iObject;
      	 }

         IWorkflowEngine we = WorkflowEngineFactory.make(ics);

         // The 21 arguments are positional and many share a type, so reordering them still
         // compiles but changes which filter each value drives.
         IWorkflowAssignment[] was =  we.getFilteredAssignments(siteID, iObjects,iStatus,iNotStatus,iDisposition,sStateId,sGroupId,sNotGroupId,sAssignedUserId, sNotAssignedUserId, sAssignerUserId,  sDisposerUserId,sAssignedDateBefore, sAssignedDateAfter,sDisposedDateBefore, sDisposedDateAfter,  bOverdue, overdueHours, bDeadlocked, sortstyle, descending);
         // An empty result counts as a failure. ERRMESG is appended to, so repeated failures on
         // one instance pile up in the reason.
         if(was== null || was.length ==0) {
            ERRMESG += " AssignmentsFilteredListSeed worker done  No Data returned ";
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(ERRMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" AssignmentsFilteredListSeed worker done ");
            ics.LogMsg(ERRMESG+ERRNO+ics.GetErrno());
            return raeCode.getString();
         }
         // The column index used in each setValue call below is the position of that column's name
         // in this array, so 19 must equal colNames.length.
         String[] colNames = {"id","assigneruserid"  ,"assigeduserid","stateid","groupid","queuedstepid", "groupstepid","assigndate","dispositiondate","deadline","dispositionuserid","status","disposition","groupdeadline", "groupcomment", "assignmentcomment","dispositioncomment","assettype","assetid"};
         ListList listObj = new ListList(19,colNames,was.length);
      	 	int rowcount;
      	 	// Every cell is set to "" first, so a getter that returns null leaves an empty string
      	 	// in its cell. For example, 3 assignments give 57 cells set before any real value.
      	 	for (rowcount=0; rowcount < was.length; rowcount++)
   	 	for (int j=0; j < 19; j++)
	     		listObj.setValue (j,rowcount,"");
         for (rowcount=0; rowcount < was.length; rowcount++)
      	 {		
         if (was[rowcount].getID() != null)
         		listObj.setValue (0,rowcount,was[rowcount].getID());
      		if(was[rowcount].getAssignerUserID()!=null)
         		listObj.setValue(1,rowcount, was[rowcount].getAssignerUserID());
     			if(was[rowcount].getAssignedUserID()!=null)
         		listObj.setValue(2,rowcount,was[rowcount].getAssignedUserID());

     			if(was[rowcount].getStateID()!=null)
         		listObj.setValue(3,rowcount,was[rowcount].getStateID());
     			if(was[rowcount].getGroupID()!=null)
         		listObj.setValue(4,rowcount,was[rowcount].getGroupID());
     			if(was[rowcount].getQueuedWorkflowStepID()!=null)
         		listObj.setValue(5,rowcount,was[rowcount].getQueuedWorkflowStepID());

     			if(was[rowcount].getGroupedWorkflowStepID()!=null)
         		listObj.setValue(6,rowcount,was[rowcount].getGroupedWorkflowStepID());

     			if(was[rowcount].getAssignDate()!=null)
         		listObj.setValue(7,rowcount,was[rowcount].getAssignDate());
     			if(was[rowcount].getDispositionDate()!=null)
         		listObj.setValue(8,rowcount,was[rowcount].getDispositionDate());
     			// Deadline, status and disposition are primitives, so they are always written, as
     			// decimal strings.
     			listObj.setValue(9,rowcount, Long.toString(was[rowcount].getDeadline()));
     			if(was[rowcount].getDispositionUserID()!=null)
         		listObj.setValue(10,rowcount,was[rowcount].getDispositionUserID());
     			listObj.setValue(11,rowcount,Integer.toString(was[rowcount].getStatus()));
     			listObj.setValue(12,rowcount,Integer.toString(was[rowcount].getDisposition()));
     			if(was[rowcount].getGroupedDeadline()!=null)
         		listObj.setValue(13,rowcount,was[rowcount].getGroupedDeadline().toString());
     			if(was[rowcount].getGroupedComment()!=null)
         		listObj.setValue(14,rowcount,was[rowcount].getGroupedComment());
     			if(was[rowcount].getAssignmentComment()!=null)
         		listObj.setValue(15,rowcount,was[rowcount].getAssignmentComment());
     			if(was[rowcount].getDispositionComment()!=null)
         		listObj.setValue(16,rowcount,was[rowcount].getDispositionComment());

                        // Non-asset workflow objects raise ClassCastException on the cast. They
                        // still get a row, with placeholder text as the type and the object's
                        // unique descriptor as the id.
                        IWorkflowableObject wo = was[rowcount].getAssignedObject();
                        try {
                           IWorkflowableAsset wa = (IWorkflowableAsset) wo;
                           listObj.setValue(17, rowcount, wa.getAssetType());
                           listObj.setValue(18, rowcount, wa.getAssetID().toString());
                        }
                        catch (ClassCastException e) {
                           listObj.setValue(17, rowcount, "Could not be cast as an Asset");
                           listObj.setValue(18, rowcount, wo.getUniqueDescriptor());
                        }

         }
         // ListList is used directly as an IList for the output call.
         IList list=listObj;

            addListToOutput(ics, list, walist, "0");
            return sDone;
      }catch ( Exception e )
        {
            EXCPMESG += " AssignmentsFilteredListSeed worker done "+e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" AssignmentsFilteredListSeed worker done ");
            ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();
        }
  }
  /**
   * Maps the names "active", "notactive", "queued" and "abstain" to the matching
   * IWorkflowAssignment status constants. The match is case-sensitive, so for example "Queued"
   * returns null, as do null and any unknown name.
   */
  protected static Integer mapStatusToInteger(String status) {
     if (status == null)
        return null;
     else
     if (status.equals("active"))
        return new Integer(IWorkflowAssignment.STATUS_ACTIVE);
     else
     if (status.equals("notactive"))
        return new Integer(IWorkflowAssignment.STATUS_NOTACTIVE);
     else
     if (status.equals("queued"))
        return new Integer(IWorkflowAssignment.STATUS_QUEUED);
     else
     if (status.equals("abstain"))
        return new Integer(IWorkflowAssignment.STATUS_ABSTAIN);
     else
        return null;
  }
   /**
    * Maps a SORTSTYLE name to an engine sort constant. Null gives SORT_NONE, "assigneddate" and
    * "deadline" give their constants, and anything else, including a different case, gives -1.
    */
   protected static int styleToInt(String style) {
      if (style == null)
         return IWorkflowEngine.SORT_NONE;
      else
      if (style.equals("assigneddate"))
         return IWorkflowEngine.SORT_ASSIGNEDDATE;
      else
      if (style.equals("deadline"))
         return IWorkflowEngine.SORT_DEADLINE;
      else
         return -1;
   }
}
