/*
 * Loads one site plan node by NODEID and returns seven of its properties as a single-row list.
 * worker loads the node under the name theAsset with SitePlanDispatcher.Load. It then issues one
 * SitePlanDispatcher.Get per column of LIST_COLUMNS and copies the ICS variable named after that
 * column into the row. ics.GetErrno is checked after the load and once after all the Gets, and the
 * row is published under LIST or, by default, proplist.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.commands.SitePlanDispatcher;

/**
 *
 * Render the properties of a site plan node
 *
 *
 */

public class SPGetProperties extends RAEBaseSeed {
    // Name Of this seed
    private static final String SEEDNAME = "< SPGetProperties ";

    private static final String NODEID = "NODEID";
    private static final String OUTPUT = "OUTPUT";
    private static final String FIELD = "FIELD";
    /**
     * Seven comma-separated column names; the loop in worker runs over indices 0 to 6, so adding
     * or removing a name here also means changing that bound.
     */
    private static final String LIST_COLUMNS = "nid,nparentid,nrank,otype,oid,oversion,ncode";

    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code) {

        int err;
        try {
            // Use a default property list name if none supplied
            String propList = getOptionalString(vIn, "LIST");
            if (propList == null)
                propList = "proplist";

            FTValList vNew = null;

            // Load the Site
            String theAsset = "theAsset";
            vNew = new FTValList();
            vNew.setValString(NODEID, getRequiredString(vIn, NODEID));
            vNew.setValString("NAME", theAsset);
            SitePlanDispatcher.Load(ics, vNew);

            err = ics.GetErrno();
            if (err != 0) {
                // Site Plan Load failure
                ERRMESG += SEEDNAME + "Site Plan Load failed";

                raeCode.setError(err);
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand( SEEDNAME);
                ics.LogMsg(ERRMESG + ERRNO + err);
                return raeCode.getString();
            }

            // Create a ListObject to handle the data
            String prop = "prop";
            String emptyString = "";
            ListObject listObj = new ListObject();
            listObj.setColumns(LIST_COLUMNS);
            // Only one row is started, so every setColumnValue below fills that same row.
            listObj.startNewRow();

            FTValList vNew1 = null;
            // issue a separate SitePlan.Get for each column
            int k=0;
            // For each index k, Get is asked for the field named by column k; for example, k = 0
            // requests nid and then reads the ICS variable nid. A missing variable leaves an empty
            // string in that cell instead of null.
            for (k=0; k<=6; k++) {
                vNew1 = new FTValList();
                vNew1.setValString("NAME", theAsset);
                vNew1.setValString("FIELD", listObj.getColumnName(k));
                SitePlanDispatcher.Get(ics, vNew1);
                if (ics.GetVar(listObj.getColumnName(k)) != null) {
                    listObj.setColumnValue(k, ics.GetVar(listObj.getColumnName(k)));
                } else {
                    listObj.setColumnValue(k, emptyString);
                }
                ics.RemoveVar(prop);
            }

            // Errno is read only once, after the last Get, not after each one.
            err = ics.GetErrno();
            if (err != 0) {// SitePlan Get failure
                ERRMESG += SEEDNAME + "SitePlan.Get failed";
                raeCode.setError(err);
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand( SEEDNAME);
                ics.LogMsg(ERRMESG + ERRNO + err);

                return raeCode.getString();

            } else {
                // Output List
                addListToOutput(ics, listObj.getList(), propList, "0");
                return sDone;
            }

        } catch (Exception e) {
            EXCPMESG += SEEDNAME + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand( SEEDNAME);
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();
        }
    }

    private static final String sDone = "<!--SPGetProperties worker done-->";

}
