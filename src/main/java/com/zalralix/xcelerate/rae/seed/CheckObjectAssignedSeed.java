package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * This seed allows you to find the workflow assignment/process for an object.
 * It also searches for AssignmentProcess table using parameters. This one can
 * only be used for an asset type
 * <p>
 * The following arguments are required:
 * <p>
 * <table border="1">
 * <tr>
 * <td bgcolor='#C0C0C0' width='20%'>
 * Variable</td>
 * <td bgcolor='#C0C0C0' width="95%">
 * Description</td>
 * </tr>
 * <tr>
 * <td width="20%"> ASSETTYPE</td>
 * <td width="95%"> The type of the asset</td>
 * </tr>
 * <tr>
 * <td width="20%"> ASSETNAME</td>
 * <td width="95%"> The name of the asset</td>
 * </tr>
 * <tr>
 * <td width="20%"> SITEID</td>
 * <td width="95%"> The SiteId of the Site</td>
 * </tr>
 * </table>
 * <p>
 * The following items are returned by this Seed and available for reading
 * from this seed:
 * <p>
 * <table border="1">
 * <tr>
 * <td bgcolor='#C0C0C0' width='20%'>
 * Variable</td>
 * <td bgcolor='#C0C0C0' width="95%">
 * Description</td>
 * </tr>
 * <tr>
 * <td width="20%"> active</td>
 * <td width="95%"> The active/inactive of this object (true/false). If the
 * object is active, rest of the params are present</td>
 * </tr>
 * <tr>
 * <td width="20%"> ASSIGNMENTID</td>
 * <td width="95%"> If object is 'active' this out variable will have the
 * assigment id of the object for that siteid/user combination</td>
 * </tr>
 * <tr>
 * <td width="20%"> PROCESSID</td>
 * <td width="95%"> If object is 'active' this out variable should have the
 * process id possibly used at defined time.</td>
 * </tr>
 * </table>
 *
 * @samplecall The following XML illustrates a sample call to the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE NAME="CheckObjectAssigned"> <ASSETTYPE VALUE="Page" /> <ASSETNAME
 *             VALUE="Terms of Service" /> <SITEID VALUE="1234" /> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplecall--> <!--samplereturn--> The following XML illustrates a
 *             sample return from the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE> <![CDATA[ <REASON VALUE="assignment found" /> <ERROR VALUE="0" />
 *             <CALL VALUE="CheckObjectAssigned" /> <PARAMS> <ASSIGNMENTID VALUE="-2303785578"
 *             /> <PROCESSID VALUE="-1662739921" /> <ACTIVE VALUE="true" /> </PARAMS> <RESULT
 *             VALUE="success" /> ]]> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplereturn-->
 */
public class CheckObjectAssignedSeed extends RAEBaseSeed {

    private static final String sDone = "<!--CheckObjectAssignedSeed worker done-->";
    /**
     * SEEDNAME holds the name of this seed, and is used to identify the
     * current point of control if raising an error. This should match
     * the seed classname.
     **/
    private static final String SEEDNAME=" CheckObjectAssignedSeed ";
    /** Name of the assetname argument **/
    private static final String assetname = "ASSETNAME";
    /** Name of assetList**/
    private static final String ASSETLIST="assetList";

    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    /**
     * Worker Implementation of this seed (protected). Intended to be
     * accessed from the superclass implementation of the ICS callable.
     */
    protected String worker(ICS ics, FTValList vIn,String[] listnames, ftStatusCode code) {
        // The catch block and the early failure branches all return, so active is definitely set
        // when the success code is reached.
        boolean active;
        try {
            //get all the params needed
            String assetType = getRequiredString(vIn, "ASSETTYPE");
            String assetName = getRequiredString(vIn, assetname);
            String siteID= getRequiredString(vIn, "SITEID");

            if (!checkSitePrivs(ics, siteID)) {
                return seedError("Current user has no privileges to specified site.",
                                 XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
            }
            String assetID = null;
            Long aID = null;
            // The lookup arguments are written into the caller's vIn, replacing any TYPE, FIELD1,
            // VALUE1 or LIST the caller supplied. AssetDispatcher.List then reads them from there.
            vIn.setValString("TYPE", assetType);
            vIn.setValString("FIELD1", "name");
            vIn.setValString("VALUE1", assetName);
            vIn.setValString("LIST", ASSETLIST);
            AssetDispatcher.List(ics, vIn);

            IList aList = ics.GetList(ASSETLIST, true);
            // No matching asset is reported as a failure with errno from ics. The "active" param
            // is not added on this path.
            if (null == aList || !aList.hasData()) {
                ERRMESG+= SEEDNAME + "Cannot find asset with name " + assetName + ". Probably does not exist";
                raeCode.setError(ics.GetErrno());
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand(SEEDNAME);
                return raeCode.getString();
            }
            // More than one asset with this name would make the id ambiguous, so this is reported
            // as a failure with error -12056 instead of picking one row.
            if (aList.numRows() !=1) {
                ERRMESG+= SEEDNAME + "Asset Name uniqueness not enforced ";
                raeCode.setError(XcelErrorCode.NAMESNONUNIQUE_ERROR);
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand(SEEDNAME);
                ics.LogMsg(ERRMESG+ERRNO+(XcelErrorCode.NAMESNONUNIQUE_ERROR));
                return raeCode.getString();
            }

            // The list holds exactly one row at this point, so the current row is that asset.
            assetID   = aList.getValue("id");
            aID=new Long(assetID);

            IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, assetType, aID);
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            active = we.checkObjectAssigned(iObject);
            if (active) {

                String processID= we.getObjectWorkflowProcess(iObject);
                IWorkflowableObject[] iObjects = new IWorkflowableObject[]{iObject};
                IUserManager um = UserManagerFactory.make(ics);
                // The assignment lookup is limited to the logged-in user. An object that is active
                // but assigned to someone else returns "active" true with no PROCESSID or
                // ASSIGNMENTID.
                String assignedUserId=um.getLoginUserID();
                boolean assigned = we.checkObjectAssignedToUser(iObject,assignedUserId);
                if (assigned) {
                    String [] sAssignedUserId = new String[]{assignedUserId};
                    // Only assignments with status 0 are requested.
                    Integer [] status = new Integer[]{new Integer(IWorkflowAssignment.STATUS_ACTIVE)};
                    // A non-numeric SITEID throws here and is reported through the catch block as
                    // a failure.
                    IWorkflowAssignment [] was = we.getFilteredAssignments(
                            new Long(siteID),
                            iObjects,
                            status,null,null,null,
                            null,null,
                            sAssignedUserId,
                            null, null,null,null,
                            null,
                            null,
                            null,null,
                            null,null,IWorkflowEngine.SORT_NONE,false
                    );
                    // If several assignments match, only the first one's id is returned. PROCESSID
                    // is added only when at least one assignment is found.
                    if ((was != null) && (was.length >= 1)){
                        String assignmentID=was[0].getID();
                        raeCode.addParam("PROCESSID",processID);
                        raeCode.addParam("ASSIGNMENTID",assignmentID);
                        raeCode.setCommand(SEEDNAME);
                    }
                }


            }
        } catch (Exception e) {
            EXCPMESG += SEEDNAME;
            EXCPMESG = EXCPMESG + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);
            ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();
        }

        // "success" is reported whenever no failure branch was hit, whether or not ASSIGNMENTID
        // and PROCESSID were added.
        raeCode.setError(ics.GetErrno());
        raeCode.setResult("success");
        raeCode.setCommand(SEEDNAME);
        raeCode.addParam("active", String.valueOf(active));
        return raeCode.getString() + " Is Active : " + String.valueOf(active) +
                "..." + sDone;
    }
}
