package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * This is a rae seed exposing the getAvailableGroups method
 * of the IWorkflowEngine interface.
 * This method takes two optional inputs
 * <UL>
 *  <LI>LIST (List where results are dumped, default is "mylist")</LI>
 *  <LI>SITEID (SiteID, defaults to null)</LI>
 * </UL>
 * * The output will be in the following format:
 *<ul>
 *  <li>A list with the name as supplied in the LIST input, with the following columns</li>
 *    <li> A list of all available Groups is returned in the requested output list.  The following
 *         fields are returned</li>
 *           <li>id (Character form of the Group id)</li>
 *           <li>name (Name of the group)</li>
 *           <li>processid (Name of the specific process in which group is defined)</li>
 *         </ul>
 */
public class GetAvailableGroupsSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--GetAvailableGroupsSeed worker done-->";
    private static final String SEEDNAME = " GetAvailableGroupsSeed ";

    @Override
    public String Execute(FTValList vIn, FTValList vOut)
        {
	    return super.Execute(vIn,vOut);
        }

    /**
     * Lists the workflow groups available for SITEID, or for a null site when SITEID is absent, as
     * id, name and processid rows.
     */
    protected String worker(ICS ics,FTValList vIn,String[] listnames,ftStatusCode code)
        {
	    try
                {
                    String site = getOptionalString(vIn,"SITEID");
                    Long siteID = null;
                    if(site != null)
                        {
                            // A non-numeric SITEID throws here, and the catch below turns it into
                            // a failure status.
                            siteID = new Long(site);
                        }
	            String wglist = getOptionalString(vIn,"LIST");
                    if(wglist == null)
                        {
                            wglist = "mylist";
                        }
                    IWorkflowEngine we = WorkflowEngineFactory.make(ics);
                    IWorkflowGroup[] wgs = we.getAvailableGroups(siteID);
                    // Only a null array counts as a failure. An empty array still produces an
                    // empty list under the requested name.
                    if(wgs == null)
                        {
                            ERRMESG = ERRMESG + SEEDNAME + " No Data returned ";
                            raeCode.setError(ics.GetErrno());
                            raeCode.setReason(ERRMESG);
                            raeCode.setResult("failure");
                            raeCode.setCommand(SEEDNAME);
                            ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
                            return raeCode.getString();
                        }
		    // The list is sized to the number of groups, and row n holds the group at index n.
		    TripleStringList listObj = new TripleStringList(wgs.length,"id", "name","processid");
                    for (int rowcount = 0; rowcount<wgs.length;rowcount++)
                        {
                            listObj.setRow(rowcount,wgs[rowcount].getID(),wgs[rowcount].getName(),wgs[rowcount].getWorkflowProcessID());
                        }
                    IList list = (IList)listObj;
                    // The list goes out under the LIST name, or "mylist" when LIST is absent.
                    addListToOutput(ics,list,wglist,"0");
		}//end try
		catch(Exception e)
                    {
                        EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
                        raeCode.setError(ics.GetErrno());
                        raeCode.setReason(EXCPMESG);
                        raeCode.setResult("failure");
                        raeCode.setCommand(SEEDNAME);
                        ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
                        e.printStackTrace();
                        return raeCode.getString();
		    }

		return sDone;
        }//end worker()
}//end class
