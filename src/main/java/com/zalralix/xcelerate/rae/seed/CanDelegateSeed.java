package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Check if an assignment can be delegated by the user, and then get a list of
 * candidates to whom the assignment May be delegated This seed is <strong>
 * characterized</strong> by its ability to return whether or not the assignment
 * can be delegated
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
 * <td width="20%"> ASSIGNMENTID</td>
 * <td width="95%"> The identifier for the assignment for whom want to get the
 * list of delegatees</td>
 * </tr>
 * <tr>
 * <td width="20%"> SITEID</td>
 * <td width="95%"> The SiteId of the Site</td>
 * </tr>
 * <tr>
 * <td width="20%"> ASSETTYPE</td>
 * <td width="95%"> The ASSETTYPE of the asset</td>
 * </tr>
 * <tr>
 * <td width="20%"> ASSETID</td>
 * <td width="95%"> The ASSETID of the asset</td>
 * </tr>
 * </table>
 * <p>
 * The following arguments are optional:
 * <p>
 * <table border="1">
 * <tr>
 * <td bgcolor='#C0C0C0' width='20%'>
 * Variable</td>
 * <td bgcolor='#C0C0C0' width="95%">
 * Description</td>
 * </tr>
 * <tr>
 * <td width="20%"> LIST</td>
 * <td width="95%"> The name of the list where the list of delegatees will be
 * stored.</td>
 * </tr>
 * </table>
 * <p>
 * The following items are returned into the ICS by this Seed needs to be read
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
 * <td width="20%"> LIST</td>
 * <td width="95%"> The name of the list where the list of delegatees will be
 * stored. The following will need to be read from that list:
 * </td>
 * </tr>
 * <tr>
 * <td width="20%"> id</td>
 * <td width="95%"> the identifier for the delegatee</td>
 * </tr>
 * <tr>
 * <td width="20%"> name</td>
 * <td width="95%"> the name of the delegatee</td>
 * </tr>
 * </table>
 *
 * @samplecall The following XML illustrates a sample call to the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE NAME="CanDelegate"> <ASSIGNMENTID VALUE="-1442872747" />
 *             <LIST VALUE="delegateeList" /> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplecall--> <!--samplereturn--> The following XML illustrates a
 *             sample return from the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE> <|[CDATA] <REASON VALUE="user not administrator of this site" /> <ERROR
 *             VALUE="0" /> <CALL VALUE="CanDelegate" /> <PARAMS /> <RESULT
 *             VALUE="success" /> ]|> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplereturn-->
 */
public class CanDelegateSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--CanDelegateSeed worker done-->";
    /**
     * SEEDNAME holds the name of this seed, and is used to identify the
     * current point of control if raising an error. This should match
     * the seed classname.
     **/
    private static final String SEEDNAME=" CanDelegateSeed ";
    /** Name of the ASSIGNMENTID argument **/
    private static final String assignmentid = "ASSIGNMENTID";
    private static final String NO_DELEGATEES="No delegatees found.";

    /**
     * Standard ICS-callable entry point; delegates to the superclass.
     *
     * @param vIn Call arguments to this seed as supplied by ICS
     * @param vOut Return arguments from this seed
     **/
    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    /**
     * Worker implementation of this seed (protected). Intended to be
     * accessed from the superclass implementation of the ICS callable.
     **/
    protected String worker(ICS ics, FTValList vIn,String[] listnames, ftStatusCode code) {

        try {
            String assignmentID = getRequiredString(vIn, assignmentid);
            String siteID= getRequiredString(vIn, "SITEID");
            String assetType= getRequiredString(vIn, "ASSETTYPE");
            String assetID= getRequiredString(vIn, "ASSETID");
            // A non-numeric ASSETID throws here, before the privilege check. The catch below
            // reports it as a failure, so a malformed id fails even for a user with no rights to
            // the site.
            Long aID=new Long(assetID);

            // A failed privilege check returns early through seedError with code -12061. It does
            // not touch raeCode and does not append the done marker.
            if (!checkSitePrivs(ics, siteID)) {
                return seedError("Current user has no privileges to specified site.",
                                 XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
            }

            // If LIST is absent, the delegatee list is stored under "mylist".
            String wflist = getOptionalString(vIn, "LIST");
            if (wflist == null) {
                wflist = "mylist";
            }

            IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, assetType, aID);
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IResultReason rval = we.checkLegalFunction(siteID,iObject,"delegate",false);

            // Only a result whose string form is exactly "true" counts as legal. Any other value
            // leads to the "Function is Illegal" branch.
            if (String.valueOf(rval.getResult()).equals("true")) {

                String [] delegatees=null;
                delegatees = we.getDelegateeCandidates(siteID, assignmentID);

                // A null candidate array and an empty one are handled the same way. No list is
                // written, the reason is NO_DELEGATEES, the result stays "success", and
                // "candelegate" is false.
                if ((delegatees != null) &&(delegatees.length != 0)) {
                    // One row per candidate, with columns "id" and "name". The name is looked up
                    // separately for each id through the user manager.
                    DoubleStringList listObj = new DoubleStringList(delegatees.length,"id","name");
                    IUserManager um = UserManagerFactory.make(ics);
                    for (int i=0; i<delegatees.length; i++) {
                        listObj.setRow(i, delegatees[i], um.getUserName(delegatees[i]));
                    }
                    IList list = (IList) listObj;
                    addListToOutput(ics,list,wflist,"0");
                    raeCode.setError(ics.GetErrno());
                    raeCode.setResult("success");
                    raeCode.setCommand(SEEDNAME);
                    raeCode.addParam("candelegate", "true");
                } else {
                    raeCode.setError(ics.GetErrno());
                    raeCode.setReason(NO_DELEGATEES);
                    raeCode.setResult("success");
                    raeCode.setCommand(SEEDNAME);
                    raeCode.addParam("candelegate","false");
                }
            } else {
                raeCode.setError(ics.GetErrno());
                raeCode.setReason("Function is Illegal");
                raeCode.setResult("success");
                raeCode.setCommand(SEEDNAME);
                raeCode.addParam("candelegate","false");
            }
        } catch (Exception e) {
            // The failure path returns without the done marker. Only a normal completion ends with
            // sDone.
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
        return raeCode.getString() + sDone;

    }
}
